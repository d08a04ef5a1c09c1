package cn.solmeto.sdk;

public class UrlConfig {
	public static String fwHost = "http://fw.sdk.example";
	public static String apiHost = "http://api.sdk.example";
	public static String adservingHost = "http://adserving.sdk.example";
	public static String callbackHost = "http://api.sdk.example";
	public static String alertMessage = "";
	public static String dataDirPrefix = "/data/data/";
	public static String lmmobDir = "/lmmob/";
	public static String lmmobFilesDir = "/lmmob/files/";
	public static String sdcardLmmobDir = "/sdcard/lmmob/";
	/**
	 * Computed once when the class initializes, so a later change to sdcardLmmobDir does not move
	 * downloadDir.
	 */
	public static String downloadDir = sdcardLmmobDir + "download/";
	
	public static String getFwUrl(){
		return fwHost + "/getfw";
	}
	
	public static String getAddScoreUrl(){
		return fwHost + "/score/addscore";
	}
	
	public static String getQueryStatUrl() {
		return adservingHost + "/querystat";
	}
	
	public static String getScoreUrl() {
		return apiHost + "/score/getscore";
	}
	
	public static String getReduceScoreUrl() {
		return apiHost + "/score/reducescore";
	}
	
	public static String getCallbackAdScoreUrl(){
		return callbackHost + "/callbackadscore";
	}
	
	public static String getSlUrl() {
		return fwHost + "/getsl";
	}
	
}
