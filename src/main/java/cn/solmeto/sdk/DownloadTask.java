/*
 * Runs one HTTP request on an AsyncTask and reports how it ended to a Handler. The constructor
 * opens the connection at once. The post body, save path and file name must be set before execute,
 * whose optional params supply the notification objects and context. In the background,
 * performRequest sends either the body or a Range header. Then, by mode, it either streams the
 * answer into a .tmp file that is renamed on success (modes 0 and 2) or reads it as text (mode 1).
 * Every path records an errorCode and responseContent, which onPostExecute hands to
 * ResultMessenger with an InstallInfo built from the request fields.
 */
package cn.solmeto.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class DownloadTask extends AsyncTask {
	private Handler handler = null;
	/**
	 * Set when setup or the request fails; performRequest then returns at once and the download
	 * loop stops reading.
	 */
	private boolean aborted = false;

	private URL url = null;

	private String urlString = null;

	private HttpURLConnection connection = null;

	private int connectTimeout = 10 * 1000;
	private int readTimeout = 10 * 1000;

	private String requestMethod = "GET";

	/**
	 * Chooses what performRequest does with a 2xx answer: 0 and 2 save it to a file, 1 reads it as
	 * text.
	 */
	private int mode = 0;

	private String postContent = null;

	private String savePath = null;

	private String fileName = null;

	private String logTag = "SdkNet";

	private int minFreeSpace = 20;

	/**
	 * Stays -1 until something records an outcome; handleResult sends no message while it is still
	 * -1.
	 */
	private int errorCode = -1;

	private String requestTag = null;

	private String responseContent = null;

	private boolean notificationEnabled = false;

	private Notification notification;
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent = null;

	/**
	 * Total length stored at STATUS_INIT and used as the divisor for percentage updates.
	 */
	private float maxProgress = 0;
	private Context context = null;

	private String notificationTitle = null;
	private int notificationId = 0;
	private int requestNum = 0;

	private String adId;
	/**
	 * Time of the last posted notification; progress updates closer than 1000 ms to it are
	 * dropped.
	 */
	private long lastNotifyTime = 0;
	private long lastProgressTime = 0;

	public DownloadTask(Handler handler, String urlString, int mode, String notificationTitle,
			String requestTag, int requestNum, Context context, String adId) {
		this.handler = handler;
		this.urlString = urlString;

		this.mode = mode;
		this.notificationTitle = notificationTitle;
		this.requestTag = requestTag;
		this.requestNum = requestNum;
		this.context = context;
		this.adId = adId;
		LogUtil.logInfo(logTag, "SdkNet()");
		// Runs during construction, so the connection takes the requestMethod and timeouts in
		// force now; a later setRequestMethod reaches only logging and buildResult.
		initConnection();
	}

	public void enableNotification() {
		notificationEnabled = true;
	}

	private void initConnection() {
		try {
			LogUtil.logInfo(logTag, "init()");
			// A null or blank URL marks the task aborted with code 100000 before any connection
			// exists, so performRequest does nothing and handleResult still reports the error.
			if (this.urlString == null || "".equals(this.urlString.trim())) {
				this.aborted = true;
				this.errorCode = 100000;
				this.responseContent = "LMError:下载地址为空!";
				return;
			}
			LogUtil.logInfo(logTag, "init() -- the url is:" + this.urlString);
			this.url = new URL(this.urlString);
			// When Devices.useWapProxy returns true for the context, the connection goes through a
			// fixed HTTP proxy on port 80 instead of connecting directly.
			if (Devices.useWapProxy(context)) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						"10.0.0.172", 80));
				this.connection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				this.connection = (HttpURLConnection) url.openConnection();
			}
			this.connection.setInstanceFollowRedirects(true);
			this.connection.setConnectTimeout(connectTimeout);
			this.connection.setReadTimeout(readTimeout);
			this.connection.setRequestMethod(requestMethod);
			this.connection.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
		} catch (MalformedURLException e) {
			// A bad URL and a failed open are both reported as 100001 and abort the task.
			LogUtil.logException(e);
			this.aborted = true;
			this.errorCode = 100001;
			this.responseContent = "LMError:与服务器建立连接失败!";
		} catch (IOException e) {
			LogUtil.logException(e);
			this.aborted = true;
			this.errorCode = 100001;
			this.responseContent = "LMError:与服务器建立连接失败!";
		}
	}

	private void writeRequestBody() throws IOException {
		LogUtil.logInfo(logTag, "writeContent() -- the content is:"
				+ this.postContent);

		File saveTmpFile = new File(this.savePath, this.fileName + ".tmp");
		LogUtil.logInfo(logTag, "writeContent() -- the (savePath+fileName) is:"
				+ this.savePath + this.fileName);
		LogUtil.logInfo(logTag,
				"writeContent() -- the httpUrlConnection reqMethod is:"
						+ this.connection.getRequestMethod());
		// A non-blank post body is sent as UTF-8 with its byte length; otherwise no body is
		// written and the request asks only for the part not yet saved.
		if (this.postContent != null && !"".equals(this.postContent.trim())) {
			OutputStream os2Server = null;
			byte[] contentInBytes2Server = this.postContent.getBytes("UTF-8");

			this.connection.setDoInput(true);
			this.connection.setDoOutput(true);
			this.connection.addRequestProperty("Content-Length",
					Integer.toString(contentInBytes2Server.length));
			this.connection.addRequestProperty("Content-Type", "text/xml");
			this.connection.connect();
			os2Server = this.connection.getOutputStream();
			os2Server.write(contentInBytes2Server);
			os2Server.flush();
			os2Server.close();
		} else {
			// The .tmp file left by an earlier run sets the resume offset: with 1000 bytes already
			// saved, the header becomes bytes=1000-.
			long savedFileSize = saveTmpFile.length();
			this.connection
					.addRequestProperty("Range", "bytes=" + savedFileSize + "-");
			LogUtil.logInfo(logTag, "writeContent() -- Range bytes:" + savedFileSize);
			this.connection.connect();
		}
		LogUtil.logInfo(logTag, "writeContent() -- start print http header..."
				+ "; the request method is:" + this.requestMethod);
		logHeaders();
		LogUtil.logInfo(logTag, "writeContent() -- end print http header...");
	}

	@Override
    protected Object doInBackground(Object[] params) {
		return executeInBackground(params);
	}
	
	public void performRequest() {
		LogUtil.logInfo(logTag, "run()");
		// Returns without touching the network if initConnection failed, since errorCode and
		// responseContent already hold the setup error.
		if (this.aborted) {
			return ;
		}
		try {
			writeRequestBody();
			int responseCode = this.connection.getResponseCode();

			LogUtil.logInfo(logTag, "run() -- the responseCode is:" + responseCode);
			// Any status outside 200–299 goes to setErrorMessage, which has its own text for 403,
			// 404, 408, 500 and 504 and a generic text with the code for the rest.
			if (responseCode >= 200 && responseCode < 300) {
				switch (mode) {
				case 0:
				case 2:
					download();
					break;
				case 1:
					// Mode 1 keeps the whole body as responseContent under code 100008, and
					// handleResult passes it on.
					String parseContent = readResponseBody();
					this.errorCode = 100008;
					this.responseContent = parseContent;
					LogUtil.logInfo(logTag, "run() -- the responseContent is:"
							+ this.responseContent);
					break;
				}
			} else {
				setErrorMessage(responseCode, null);
			}
		} catch (SocketTimeoutException e) {
			// These two catches must stay ahead of the IOException one, because both types are
			// IOExceptions and would otherwise be reported as 100005; a timeout is reported like
			// an HTTP 504.
			LogUtil.logDebug(logTag, "SocketTimeoutException");
			LogUtil.logException(e);
			setErrorMessage(504, null);
			this.aborted = true;
		} catch (SocketException e) {
			LogUtil.logDebug(logTag, "SocketException");
			setErrorMessage(100002, null);
			LogUtil.logException(e);
			this.aborted = true;
		}catch (UnsupportedEncodingException e) {
			LogUtil.logDebug(logTag, "UnsupportedEncodingException");
			LogUtil.logException(e);
			setErrorMessage(100003, null);
			this.aborted = true;
		} catch (IOException e) {
			LogUtil.logDebug(logTag, "IOException");
			setErrorMessage(100005, null);
			LogUtil.logException(e);
			this.aborted = true;
		} catch (RuntimeException e) {
			// The RuntimeExceptions thrown by download carry their error text, which code 100006
			// turns into the reported message.
			LogUtil.logDebug(logTag, "RuntimeException");
			setErrorMessage(100006, e);
			LogUtil.logException(e);
			this.aborted = true;
		} catch (Exception e) {
			LogUtil.logException(e);
			setErrorMessage(100030, e);
		}
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	private void download() throws IOException {
		LogUtil.logInfo(logTag, "download() -- the savePath is:" + this.savePath);
		// A missing save path or file name throws a RuntimeException whose message reaches
		// responseContent through performRequest.
		if (this.savePath == null || "".equals(this.savePath.trim())) {
			throw new RuntimeException("LMError:下载文件保存的路径为空!");
		}

		File savePathFile = new File(this.savePath);
		if (!savePathFile.exists()) {
			LogUtil.logInfo(logTag,
					"download() -- the savePath is not exist ,start create..");
			savePathFile.mkdirs();
			LogUtil.logInfo(logTag,
					"download() -- the savePath is not exist ,create success.. exist is:"
							+ savePathFile.exists());
		}
		LogUtil.logInfo(logTag, "download() -- the savePath exist is:"
				+ savePathFile.exists());

		if (this.fileName == null || "".equals(this.fileName.trim())) {
			throw new RuntimeException("LMError:下载文件保存的文件名为空!");
		}
		InputStream is2read = this.connection.getInputStream();

		if (is2read == null) {
			throw new RuntimeException("LMError:从服务器端获取数据出错!");
		}
		LogUtil.logInfo(logTag, "download() -- the fileName is:" + this.fileName);
		File saveFile = new File(savePathFile, this.fileName + ".tmp");
		LogUtil.logInfo(logTag, "download() -- the saveFile is:"
				+ saveFile.getAbsolutePath());
		// only a partial answer (206) continues the saved part; a whole answer rewrites it
		OutputStream os2save = new FileOutputStream(saveFile,
				this.connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
		byte[] buffer = new byte[1 * 1024];

		int saveFileSize;
		saveFileSize = 0;
		// Opening the stream above has already created the file, or truncated it on a non-206
		// answer, so this length is the resumed byte count on 206 and 0 otherwise.
		if (saveFile.exists()) {
			LogUtil.logInfo(logTag, "download() -- the tmp file is exist!");
			saveFileSize = (int) saveFile.length();
		}
		int fileSize = 0;
		// This is the length of this answer only, -1 when unknown; a Content-Range header below
		// replaces it with the full size.
		int responseLength = this.connection.getContentLength();
		LogUtil.logInfo(logTag, "download() -- the content length is:"
				+ responseLength);

		// The Immobheader value is stored under the ad id and the sk header under key sk before
		// any data is written; a missing sk removes the stored value.
		String clickUrl = this.connection.getHeaderField("Immobheader");
		String sk = this.connection.getHeaderField("sk");
		LogUtil.logDebug(logTag, "download() -- the sk is:" + sk);
		saveClickUrl(this.adId, "SolmetoHeader_", clickUrl);
		saveToPreferences("sk", sk);
		logHeaders();
		LogUtil.logWarning(logTag, "download() -- the clickUrl is:" + clickUrl);

		// A length of -2 stops here with code 100021 and leaves the .tmp file as it is.
		if (responseLength == -2) {
			this.errorCode = 100021;
			os2save.flush();
			is2read.close();
			os2save.close();
			return;
		}
		String rangelength = this.connection.getHeaderField("Content-Range");
		LogUtil.logInfo(logTag, "download() -- rangelength is:" + rangelength);
		// Takes the total after the last slash: for bytes 1000-4999/5000, responseLength becomes
		// 5000, so progress counts against the whole file; a non-numeric total keeps the earlier
		// length.
		if (rangelength != null && !"".equals(rangelength.trim())) {
			if (rangelength.contains("/")) {
				int lastIndex = rangelength.lastIndexOf("/");
				try {
					String lengthStr = rangelength.substring(lastIndex + 1);
					responseLength = Integer.valueOf(lengthStr);
				} catch (NumberFormatException e) {
					LogUtil.logException(e);
				}
			}

		}
		LogUtil.logInfo(logTag,
				"download() -- start@@@ write the data to local~ the fileLength is:"
						+ responseLength);

		// The storage type tells FileUtil.checkStorageSpace which storage to test against
		// minFreeSpace before each write.
		int storageType = getStorageType();
		if (storageType == -1) {
			throw new RuntimeException("LMError:下载文件保存的路径为空!");
		}
		String contentType = this.connection.getContentType();
		LogUtil.logInfo(logTag, "download() -- contentType:" + contentType);
		// The body is saved as a file only when both a content type and a request tag exist, and
		// for the requestFrameWork tag only when the type is application/zip; anything else is
		// read as text below.
		boolean b = contentType != null
				&& this.requestTag != null
				&& !(this.requestTag.equals("requestFrameWork") && 
						!contentType.equals("application/zip")) ;
		if (b) {
			updateNotification(STATUS_INIT, responseLength);
			// Reads 1 KB at a time until the stream ends or aborted is set, checking free space
			// before each write.
			while ((fileSize = is2read.read(buffer)) != -1 && !this.aborted) {
				// The count includes resumed bytes: 2000 new bytes on top of 1000 resumed gives
				// 3000 of 5000, shown as 60%.
				saveFileSize += fileSize;
				if (FileUtil.checkStorageSpace(storageType, this.minFreeSpace)) {
					os2save.write(buffer, 0, fileSize);
					updateNotification(STATUS_PROGRESS, saveFileSize);
				} else {
					// Zeroing the count makes the code after the loop delete the .tmp file instead
					// of renaming it.
					saveFileSize = 0;
					LogUtil.logDebug(logTag,
							"download() -- the free space is not enough");
					updateNotification(STATUS_FINISH, 0);
					String errorMessage = "LMError:亲，下载失败！\r\n内存卡空间不足!";
					if (this.mode == 1) {
						errorMessage = "LMError:亲，下载失败！\r\n手机内存空间不足!";
					}
					setErrorMessage(100010, errorMessage);
					break;
				}
			}

			LogUtil.logInfo(logTag, "download() -- end@@@ write the data to local");

			is2read.close();
			os2save.flush();
			os2save.close();

			this.connection.disconnect();

			// A positive count replaces any file already holding the target name with the .tmp
			// file and records code 100008. Otherwise the .tmp file is deleted and errorCode keeps
			// what was set, -1 if nothing was.
			if (saveFileSize > 0) {
				File f = new File(savePathFile, this.fileName);
				LogUtil.logInfo(logTag,
						"download() -- f is:" + f.getAbsolutePath());
				if (f.exists()) {
					f.delete();
				}
				saveFile.renameTo(f);
				this.errorCode = 100008;
				updateNotification(STATUS_FINISH, 0);
				LogUtil.logInfo(logTag,
						"download() -- the file name is:"
								+ saveFile.getAbsolutePath());
			} else {
				saveFile.delete();
			}
		} else {
			// When the answer is not saved, its text goes through ConfigParser: status 0 or 2
			// extracts the content, JSON that fails to parse becomes a fixed error text, and the
			// result is reported under code 100015.
			String readContent = readResponseBody();
			LogUtil.logInfo(logTag, "download() -- the str is:" + readContent);
			try {
				int flag = ConfigParser.parseStatus(readContent);
				if (flag == 0 || flag == 2) {
					readContent = ConfigParser.parseContent(1, readContent);
				}
			} catch (JSONException e) {
				LogUtil.logException(e);
				readContent = "LMError:暂时没有合适的广告内容!";
			}

			this.responseContent = readContent;
			setErrorMessage(100015,
					this.responseContent);
			os2save.flush();
			is2read.close();
			os2save.close();
		}
	}
	
	private void saveClickUrl(String adId, String tag, String clickUrl) {
		LogUtil.logInfo(logTag, "setClickUrl() -- the adid is:" + adId
				+ ";  the context is:" + context + "; the url is:" + clickUrl);
		// Nothing is stored without a context and a non-blank ad id; the key joins tag and ad id,
		// so tag SolmetoHeader_ and id 42 give SolmetoHeader_42 in AdProperties.
		if (context == null || adId == null || "".equals(adId.trim())) {
			return;
		}
		String saveName = "AdProperties";
		SharedPreferences sp = context.getSharedPreferences(saveName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		String saveKey = tag + adId;
		LogUtil.logWarning(logTag, "setClickUrl() -- the key is:" + saveKey);
		editor.putString(saveKey, clickUrl);
		editor.commit();
	}
	
	private void saveToPreferences(String key, String data) {
		LogUtil.logInfo(logTag, "key:" + key + ";  data:" + data);
		String name = "LMmobData";

		// The ad id check guards this write too, although the key does not include the ad id; null
		// data removes the key instead of storing it.
		if (context == null || this.adId == null || "".equals(this.adId.trim())) {
			return;
		}

		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		if (data == null) {
			sp.edit().remove(key).commit();
		} else {
			sp.edit().putString(key, data).commit();
		}
	}

	/**
	 * Joins lines with no separators, so a body of a, newline, b becomes ab; the connection is
	 * disconnected once reading ends or fails.
	 */
	private String readResponseBody() throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				this.connection.getInputStream(), "UTF-8"));
		String line = null;
		if (br != null) {
			StringBuilder sb = new StringBuilder();
			try {
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				br.close();
				this.connection.disconnect();
			}
			return sb.toString();
		}
		this.connection.disconnect();
		return null;
	}

	/**
	 * Maps a code to message text and always overwrites both errorCode and responseContent; 100007
	 * and 100008 leave the text null.
	 */
	private void setErrorMessage(int what, Object obj) {
		String msg = null;
		switch (what) {
		case -1:
			msg = "LMError:服务器响应出错!";
			break;
		case 404:
			msg = "LMError:访问路径出错!";
			break;
		case 500:
			msg = "LMError:服务器出错!";
			break;
		case 408:
		case 504:
			msg = "LMError:网络连接超时!";
			break;
		case 403:
			msg = "LMError:亲，连接服务出错！\r\n请求被服务器禁止!";
			break;
		case 100002:
			msg = "LMError:亲，下载失败！\r\n网络出现异常!";
			break;
		case 100003:
			msg = "LMError:亲，下载失败！\r\n字符编码出错!";
			break;
		case 100005:
			msg = "LMError:亲，下载失败！\r\n操作文件出错!";
			break;
		case 100006:
			// For 100006 the exception's own message is used, which for download's checks is
			// already its error text.
			if (null != obj) {
				RuntimeException e = (RuntimeException) obj;
				msg = e.getMessage();
			} else {
				msg = "LMError:未知错误! ErrorCode:" + this.errorCode;
			}
			break;
		case 100007:
		case 100008:
			break;
		case 100009:
			msg = "LMError:亲，下载失败！\r\n请求的地址端口号有错误!";
			break;
		case 100010:
			msg = "LMError:亲，下载失败！\r\n内存卡空间不足!";
			// A supplied object replaces the default text, so download's own message wins.
			if (null != obj) {
				msg = String.valueOf(obj);
			}
			break;
		case 100015:
			msg = "LMError:下载数据失败!";
			if (null != obj) {
				msg = String.valueOf(obj);
			}
			break;
		case 100030:
			msg = "LMError:未知错误!";
			break;
		default:
			msg = "LMError:未知错误! ErrorCode:" + what;
			break;
		}
		this.errorCode = what;
		this.responseContent = msg;
		LogUtil.logInfo(
				logTag,
				"handlerMessage() -- the responseContent:"
						+ this.responseContent);
	}

	/**
	 * 返回存放广告位置，0代表SD卡，1代表手机内存 ,-1代表savepath为null
	 */
	private int getStorageType() {
		if (this.savePath == null || "".equals(this.savePath.trim())) {
			return -1;
		}
		int type;
		// For example, /data/data/x/files gives 1 and /sdcard/ads gives 0.
		if (this.savePath.startsWith("/data/data")) {
			type = 1;
		} else {
			type = 0;
		}
		return type;
	}

	public void setRequestMethod(String requestMethod) {
		LogUtil.logInfo(logTag,
				"setRequestMethodName() -- the requestMethodName is:"
						+ requestMethod.toUpperCase());
		// Accepts GET or POST in any letter case with surrounding blanks; any other value throws.
		if (requestMethod == null
				|| (!requestMethod.trim().toUpperCase().equals("GET") && !requestMethod
						.toUpperCase().trim().equals("POST"))) {
			throw new RuntimeException("LMError:http请求服务器方式不合法!");
		}
		this.requestMethod = requestMethod;
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		handleProgress((Integer[]) values);
	}


	/**
	 * Cancels the notification first, then sends a message only when errorCode was set, paired
	 * with the InstallInfo from buildResult.
	 */
	protected void handleResult(Void result) {
		super.onPostExecute(result);
		updateNotification(STATUS_FINISH, 0);
		if (this.errorCode == -1) {
			LogUtil.logDebug(logTag, "onPostExecute() -- the what is:"
					+ this.errorCode + ";  the error is:"
					+ this.responseContent);
			return;
		}
		LogUtil.logDebug(logTag, "onPostExecute() -- the what is:" + this.errorCode
				+ ";  the error is:" + this.responseContent);
		ResultMessenger.sendMessage(this.errorCode, this.handler, this.responseContent, 
				buildResult());
	}
	
	@Override
    protected void onPostExecute(Object result) {
		handleResult((Void)result);
	}

	protected void handleProgress(Integer... values) {
		super.onProgressUpdate(values);
	}

	protected Void executeInBackground(Object... params) {
		// A non-empty params array must hold Notification, NotificationManager, PendingIntent and
		// Context in that order; this context replaces the one passed to the constructor.
		if (params != null && params.length > 0) {
			notification = (Notification) params[0];
			notificationManager = (NotificationManager) params[1];
			pendingIntent = (PendingIntent) params[2];
			context = (Context) params[3];
		}
		LogUtil.logInfo(logTag, "doInBackground -- context is:" + context);
		performRequest();
		return null;
	}
	
	private static final int STATUS_INIT = 0;
	private static final int STATUS_PROGRESS = 1;
	private static final int STATUS_FINISH = 2;
	/**
	 * Does nothing unless enableNotification was called. STATUS_INIT stores the total even when
	 * the 1000 ms throttle skips posting. STATUS_PROGRESS posts saved/total*100 at most once per
	 * second. STATUS_FINISH cancels the notification without any throttle.
	 */
	private void updateNotification(int status, float progress) {
		if (!notificationEnabled) {
			return;
		}
		switch (status) {
		case STATUS_INIT:
			LogUtil.logInfo(logTag, "sendMessage() -- init the progressbar");
			this.maxProgress = progress;
			if (System.currentTimeMillis() - lastNotifyTime < 1000)
				return;
			if (notification != null && notificationManager != null
					&& context != null && pendingIntent != null) {
				notification.setLatestEventInfo(context,
						this.notificationTitle, "已下载:" + 0 + "%", pendingIntent);
				notification.when = System.currentTimeMillis();
				notificationManager.notify(this.notificationId, notification);
				lastNotifyTime = System.currentTimeMillis();
			}
			break;
		case STATUS_PROGRESS:
			lastProgressTime = System.currentTimeMillis();
			if (lastProgressTime - lastNotifyTime < 1000)
				return;
			if (notification != null && notificationManager != null
					&& context != null && pendingIntent != null) {
				int progressValue = (int) (progress / this.maxProgress * 100);
				notification.setLatestEventInfo(context,
						this.notificationTitle, "已下载:" + progressValue + "%",
						pendingIntent);
				notificationManager.notify(this.notificationId, notification);
				lastNotifyTime = lastProgressTime;
			}
			break;
		case STATUS_FINISH:
			if (null != notificationManager) {
				notificationManager.cancel(this.notificationId);
			}
			break;
		}
	}

	/**
	 * Packs the request settings into the InstallInfo sent along with every reported result.
	 */
	private InstallInfo buildResult() {
		InstallInfo info = new InstallInfo();
		info.setDisplayName(this.notificationTitle);
		info.setContent(this.postContent);
		info.setRequestMethodName(this.requestMethod);
		info.setUrl(this.urlString);
		info.setRequestType(this.mode);
		info.setSavePath(this.savePath);
		info.setFileName(this.fileName);
		info.setRequestAction(this.requestTag);
		info.setRequestNum(this.requestNum);
		info.setAdUnitId(this.adId);
		return info;
	}

	/**
	 * Treats the network as available when the active network is, or else when the mobile network
	 * is; only when neither is and showToast is true does it show MessageTable's text for the
	 * default language as a short toast.
	 */
	public static boolean checkNetworkAvailable(Context context,
			boolean showToast) {
		Locale local = Locale.getDefault();
		String language = local.getLanguage();
		String messageNetwork = MessageTable.getMessage(language,
				"messagedata_checknetwork");
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mgr.getActiveNetworkInfo();
		boolean isNetworkAvailable = false;
		if (mNetworkInfo != null) {
			isNetworkAvailable = mNetworkInfo.isAvailable();
		}
		if (!isNetworkAvailable) {
			NetworkInfo mobileNetworkInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetworkInfo != null) {
				isNetworkAvailable = mobileNetworkInfo.isAvailable();
			}
		}
		if (!isNetworkAvailable && showToast) {
			Toast.makeText(context, messageNetwork, Toast.LENGTH_SHORT).show();
		}
		return isNetworkAvailable;
	}

	/**
	 * 打印请求返回的 HTTP 头信息.
	 */
	private void logHeaders() {
		// Logs each header under its own name as the tag, joining repeated values with no
		// separator; the null key is skipped.
		if (this.connection != null) {
			Map<String, List<String>> headers = this.connection
					.getHeaderFields();
			if (headers == null) {
				LogUtil.logDebug(logTag,
						"printHeaders() -- the headers is null;");
				return;
			}
			Set<String> headerFieldsSet = headers.keySet();
			Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();
			while (hearerFieldsIter.hasNext()) {
				String headerFieldKey = hearerFieldsIter.next();
				if (headerFieldKey != null) {
					List<String> headerFieldValue = headers.get(headerFieldKey);
					StringBuffer sbValue = new StringBuffer();
					if (headerFieldValue != null) {
						for (int i = 0; i < headerFieldValue.size(); i++) {
							sbValue.append(headerFieldValue.get(i));
						}
					}
					LogUtil.logWarning(headerFieldKey, sbValue.toString());
				}
			}
		}
	}
}
