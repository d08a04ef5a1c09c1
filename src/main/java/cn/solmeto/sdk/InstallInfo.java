/*
 * Plain mutable holder passed between the download service, DownloadHandler and InstallInfoStore.
 * It has getters and setters only, with no checks, so every field may be null or 0 until set. The
 * store persists all fields but requestType, requestNum, requestMethodName and content.
 */
package cn.solmeto.sdk;

/**
 * One request or download handed to the DownloadService: where it goes, how it is sent, where the
 * file is saved, which app and ad unit it belongs to, its retry count and its download state.
 */
public class InstallInfo {
	private String packageName;
	private int requestType;
	private String requestAction;
	private String url;
	private String displayName;
	/**
	 * The retry count, raised by one for each delayed retry in DownloadHandler.
	 */
	private int requestNum;
	private String savePath;
	private String fileName;
	/**
	 * The HTTP method name; "GET" for the downloads that JsRequestHandler starts.
	 */
	private String requestMethodName;
	private String content;
	/**
	 * The URL taken from the ad's reportUrl when JsRequestHandler starts an install.
	 */
	private String reportUrl;
	private String adUnitId;
	/**
	 * Matches the store's state column; DownloadHandler writes 3 for a finished download, and the
	 * store's comment names 4 and 5.
	 */
	private int state;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public String getRequestAction() {
		return requestAction;
	}

	public void setRequestAction(String requestAction) {
		this.requestAction = requestAction;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getRequestNum() {
		return requestNum;
	}

	public void setRequestNum(int requestNum) {
		this.requestNum = requestNum;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getRequestMethodName() {
		return requestMethodName;
	}

	public void setRequestMethodName(String requestMethodName) {
		this.requestMethodName = requestMethodName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Leaves out displayName, requestNum, the method, content, reportUrl and adUnitId, so logs
	 * show only where the file comes from and goes.
	 */
	public String toString() {
		return "InstallInfo[packageName=" + packageName + ", url=" + url + ", requestType=" + requestType
				+ ", requestAction=" + requestAction + ", savePath=" + savePath + ", fileName=" + fileName
				+ ", state=" + state + "]";
	}
}
