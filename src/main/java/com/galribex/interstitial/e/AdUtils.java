/*
 * Gathers the SDK's shared static helpers: URL templates built from two host names, TEST-only
 * logging, cached screen density and size, blocking HTTP GET and POST, an image loader with a disk
 * cache, URL opening, and device, network and location probes. Several results are cached in
 * static fields on the first call and never refreshed. The network methods block and return null
 * on failure rather than throwing, so callers must run them off the main thread and check for
 * null.
 */
package com.galribex.interstitial.e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.AdInstlWebView;
import com.galribex.interstitial.DownloadService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utils class for INSTL AD.
 */
public final class AdUtils {
	
	/**
	 * Only the report host can change, through initUrls; configHost is always the value given
	 * here.
	 */
	private static String reportHost = "report.ads.example";
	private static String configHost = "config.ads.example";
	private static Location lastLocation = null;
	// config/report urls
	public static String configUrl = null;
	public static String displayUrl = null;
	public static String clickUrl = null;
	public static String reportUrl = null;
	static {
		// Runs when the class loads, so the templates exist before any caller formats them.
		initUrls(reportHost);
	}
	
	/**
	 * The parameter shadows the field, so a call puts the new host into the three report templates
	 * while the reportHost field keeps its first value.
	 */
	public static void initUrls(String reportHost) {
		// Every %d must get an int, or String.format throws IllegalFormatConversionException; %s
		// accepts any object.
		configUrl = "http://" + configHost + "/agent/adinstl_config.php" +
		"?appid=%s&appver=%s&client=0&simulator=%d&location=%s&sdkver=%s";
		displayUrl = "http://" + reportHost + "/agent/adinstl_display.php" +
		"?appid=%s&nid=%s&type=%d&uuid=%s&country_code=%s&appver=%s&client=0&simulator=%d&keydev=%s&time=%s&sdkver=%s&configVer=%s";
		clickUrl = "http://" + reportHost + "/agent/adinstl_click.php" +
		"?appid=%s&nid=%s&type=%d&uuid=%s&country_code=%s&appver=%s&client=0&simulator=%d&keydev=%s&time=%s&sdkver=%s&configVer=%s";
		reportUrl = "http://" + reportHost + "/agent/adinstl_report.php" +
		"?keyAdView=%s&keyDev=%s&typeDev=%s&osVer=%s&resolution=%s&servicePro=%s&netType=%s&channel=%s&platform=%s&time=%s&sdkver=%s&configVer=%s";
	}
	
	public static int impressionCount = 0;
	public static int modeEnabled = 1;
	public static double scaleRatio = 0.0;
	
	/**
	 * 
	 * @param debugString
	 * @param throwable
	 */
	public static void logWarn(String debugString, Throwable throwable) {
		// In NORMAL mode this and the other log methods do nothing, so errors passed to them go
		// unseen.
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
			Log.w("AdInstl SDK v1.1.7", debugString, throwable);
		}
	}
	
	/**
	 * 
	 * @param debugString
	 */
	public static void logDebug(String debugString) {
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
			Log.d("AdInstl SDK v1.1.7", debugString);
		}
	}
	
	/**
	 * 
	 * @param debugString
	 * @param throwable
	 */
	public static void logError(String debugString, Throwable throwable) {
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) { 
			Log.e("AdInstl SDK v1.1.7", debugString, throwable);
		}
	}
	
	/**
	 * 
	 * @param debugString
	 */
	public static void logInfo(String debugString) {
		if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.TEST) {
			Log.i("AdInstl SDK v1.1.7", debugString);
		}
	}

	// cached density
	private static double cachedDensity = -1.0;

	/**
	 * Get density of current Activity instance.
	 * 
	 * @return double
	 */
	public static double getDensity(Activity activity) {
		// -1.0 marks not yet computed; after the first call the value is kept for the process,
		// whichever activity is passed later.
		if (cachedDensity == -1.0) {
			try {
				int targetSdkVersion = activity.getPackageManager().
					getApplicationInfo(activity.getPackageName(), 0).targetSdkVersion;
				// Apps targeting an SDK below 4 get 1.0, and so does any failure in the lookup.
				if (targetSdkVersion < 4) { // compatible with old version Android
					cachedDensity = 1.0;
				} else {
					DisplayMetrics m = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(m);
					cachedDensity = m.density;
				}
			} catch (Exception ex) {
				Log.i("AdInstl SDK v1.1.7", ex.toString());
				cachedDensity = 1.0;
			}
		}
		return cachedDensity;
	}

	/**
	 * scale [pixel, target]
	 * 
	 * @param pixel
	 * @param target
	 * @return scaled value in pixel
	 */
	public static int scale(int pixel, double target) {
		int scaled = 1;
		// A positive target multiplies and truncates toward zero: scale(50, 1.5) gives 75 and
		// scale(33, 1.5) gives 49. Zero or a negative target returns pixel unchanged.
		if (target > 0.0) {
			scaled = (int) (target * pixel);
		} else {
			scaled = (int) pixel;
		}
		return scaled;
	}

	// cached screenSize
	private static int[] screenSize = null;

	/**
	 * Get screen size: width, height.
	 * 
	 * @return int[]
	 */
	public static int[] getScreenSize(Context context) {
		// The size from the first call is returned from then on, so a later rotation that swaps
		// width and height is not reflected.
		if (screenSize != null) {
			if (screenSize.length > 1) {
				return screenSize;
			}
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeigth = wm.getDefaultDisplay().getHeight();
		screenSize = new int[] { screenWidth, screenHeigth };
		return screenSize;
	}
	
	
	/**
	 * 日志写入日志文件
	 */
	public static void writeLog(String fileName, String content) {
		// Appends one timestamped line to adview_log/fileName.txt on external storage, creating
		// the directory and file on first use; an IOException is only printed. A new
		// SimpleDateFormat per call avoids sharing that class, which is not thread-safe, across
		// threads.
		Date date = new Date();
		
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String time = sdf.format(date);
        content = time+" "+content;
        File logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
        		+File.separator+"adview_log");
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		File logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
        		+File.separator+"adview_log"+File.separator+fileName+".txt");
		
		try {
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			FileWriter fw = new FileWriter(logFile,true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(content);
			bw.newLine();
			// Closing the BufferedWriter already closes fw, so the second close has no further
			// effect.
			bw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get Current time in seconds.
	 * @return long
	 */
	public static long currentTimeSeconds() {
		// Integer division truncates: 1999 ms gives 1 second.
		long ret = System.currentTimeMillis();
		ret = ret / 1000;
		return ret;
	}
	
	/**
	 * Http GET
	 * @param urlString
	 * @param paramString
	 * @return
	 */
	public static String httpGet(String urlString, String paramString) {
		String retString = null;
		URL url = null;
		HttpURLConnection conn = null;
		try {
			// Callers pass the query without its '?', which is added here. The text is used as
			// given, so its values must already be URL-encoded.
			url = new URL( urlString + "?" + paramString );
			conn = (HttpURLConnection) url.openConnection(); // 得到http链接通道
			conn.setDoInput(true);
			conn.setRequestMethod("GET"); // 下面几个属性相当于http请求头信息
			conn.setUseCaches(false);
			// Connecting and each read are limited to 20 seconds apiece.
			conn.setConnectTimeout(20 * 1000); // 超时
			conn.setReadTimeout(20 * 1000);
			int responseCode = conn.getResponseCode();
			
			// Any non-200 reply gives null, and so does any exception, which is logged only in
			// TEST mode.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				retString = readStream(inputStream);
			} else {
				retString = null;
			}
		} catch (Exception e) {
			AdUtils.logError("", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return retString;
	}
	
	/**
	 * Http POST
	 * @param urlString
	 * @param params
	 * @return String if succ. null if failed.
	 */
	public static String httpPost(String urlString, String params) {
		String retString = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null) {
				conn.setConnectTimeout(25 * 1000);
				conn.setReadTimeout(25 * 1000);
				conn.setUseCaches(false);
				// With null params no method is set, so the request goes out as a GET with no
				// body.
				if (params != null) {
					conn.setRequestMethod("POST");
					// Content-Length counts characters while the body is written as bytes of the
					// default charset, so params must be plain ASCII form text for the two to
					// agree.
					conn.setRequestProperty("Content-Length",
							String.valueOf(params.length()));
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.setDoOutput(true);
					conn.setDoInput(true);
					DataOutputStream out = new DataOutputStream(conn
							.getOutputStream());
					out.write(params.getBytes());
					out.flush();
					out.close();
				}
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();
					retString = readStream(inputStream);
				}
			}
		} catch (IOException ex) {
			AdUtils.logInfo(ex.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return retString;
	}
	
	/**
	 * Load Image from URL.
	 * Note1: internet access requires 'android.permission.INTERNET'.
	 * Note2: storage access requires 'android.permission.WRITE_EXTERNAL_STORAGE'.
	 * Note3: create a directory 'Adview/ad' under external storage, say /external/Adview/ad
	 * @param urlString
	 * @return
	 */
	public static InputStream loadImage(Context ctx, String urlString) {
		InputStream ret = null;
		try {
			URL url = new URL(urlString);
			SharedPreferences pfs = ctx.getSharedPreferences(
					"imagemodifysince", Context.MODE_PRIVATE
			);
			// Zero means no conditional request. A stored time is used only when external storage
			// is mounted and both the directory and the file already exist.
			long ifModifiedSince = 0;
			// The cache file and its preference key are both the last path segment, so two URLs
			// ending in the same name share one entry.
			String fileName = 
				urlString.substring(urlString.lastIndexOf("/") + 1);
			File saveDir = 
				new File(Environment.getExternalStorageDirectory(), "Adview/ad/");
			File localFile = new File(saveDir.getPath(), fileName);
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
				if (saveDir.exists()) {
					if (localFile.exists()) {
						ifModifiedSince = pfs.getLong(fileName, 0);
					}
				} else {
					// On a first run the directory is created but ifModifiedSince stays 0, so the
					// image is downloaded in full.
					saveDir.mkdirs();
				}
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (ifModifiedSince > 0) {
				connection.setIfModifiedSince(ifModifiedSince);
			}
			connection.setDoInput(true);
			connection.connect();
			int code = connection.getResponseCode();
			// This is 0 when the server sends no Last-Modified header; storing 0 makes the next
			// call skip the conditional request.
			long lastModified = connection.getLastModified();
			// 304 means the copy saved earlier is still current, so that file is returned without
			// another download.
			if(code == HttpURLConnection.HTTP_NOT_MODIFIED){
				ret = new FileInputStream(localFile);
			} else if (code == 200) {
				InputStream inputStream = connection.getInputStream();
				// If the cache directory does not exist, the raw network stream is returned as is
				// and the caller must close it; the connection is not disconnected on that path.
				ret  = inputStream;
				if (saveDir.exists()) {
					FileOutputStream outputStream= new FileOutputStream(localFile);
					// The network stream is read from here on: if that fails, nothing is
					// returned rather than the rest of the image.
					ret = null;
					try {
						byte buffer[]=new byte[1024*8];
						int temp = 0;
						while((temp = inputStream.read(buffer)) != -1){
							outputStream.write(buffer, 0, temp);
						}
						outputStream.flush();
					} finally {
						outputStream.close();
						inputStream.close();
						connection.disconnect();
					}
					// The time is kept only once the whole image is in the file, so a broken
					// download is fetched again and never answered as not modified.
					SharedPreferences.Editor editor = pfs.edit();
					editor.putLong(fileName, lastModified);
					editor.commit();
					
					InputStream inst = new FileInputStream(localFile);
					ret = inst;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Statuses other than 200 and 304 leave ret null, and exceptions are printed and also give
		// null.
		return ret;
	}
	
	/**
	 * Stream
	 * @param inputStream
	 * @return String
	 * @throws IOException
	 */
	private static String readStream(InputStream inputStream) throws IOException {
	    // readLine strips line breaks and nothing is put back between lines, so a two-line body a,
	    // b comes back as ab. The bytes are always decoded as UTF-8.
	    StringBuilder output = new StringBuilder();
	    BufferedReader reader = new BufferedReader(
	            new InputStreamReader(inputStream, "UTF-8"));
	    String line = reader.readLine();
	    while (line != null) {
	         output.append(line);
	         line = reader.readLine();
	    }
	    return output.toString();
	}
	
	/**
	 * Open Url.
	 * @param url
	 * @param ctx
	 */
	public static void openUrl(String url, Context ctx) {
		// Chosen only by the lowercased URL ending in .apk: x.apk?v=2 goes to the web view
		// instead.
		if (url.toLowerCase().endsWith(".apk")) {
        	Intent i = new Intent(ctx, DownloadService.class);
        	i.putExtra("adview_url", url);
        	ctx.startService(i);
        } else {
			Intent i = new Intent(ctx, AdInstlWebView.class);
        	Bundle b = new Bundle();
    		b.putString("adviewurl", url);
    		i.putExtras(b);
    		// NEW_TASK is needed because ctx may be an application context, which cannot start an
    		// activity without it.
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		ctx.startActivity(i);
        }
	}
	
	/**
	 * get model.
	 * @return
	 */
	public static String getModel() {
		// Only spaces are removed, so a model reported as Nexus 5 becomes Nexus5; other characters
		// stay.
		String ret = Build.MODEL.replace(" ", "");
		return ret;
	}
	
	/**
	 * get Manufacturer
	 * @return
	 */
	public static String getManufacturer() {
		String ret = Build.MANUFACTURER.replace(" ", "");
		return ret;
	}
	
	public static String getNetworkType(Context ctx) {
		String ret = "UNKNOWN";
		ConnectivityManager cm = 
			(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return ret;
		}
		// 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; any other type stays UNKNOWN,
		// as does having no active network.
		if (ni.getType() == 0) {
			ret = "2G/3G";
		} else if (ni.getType() == 1) {
			ret = "WIFI";
		}
		return ret;
	}
	
	/**
	 * isTablet
	 * @return
	 */
	public static int isTablet(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = ctx.getResources().getDisplayMetrics();
		int mPhysicalWidth = dm.widthPixels; // 物理宽素
		int mPhysicalHeight = dm.heightPixels; // 物理高素
		float heightPixels = (float)mPhysicalHeight;
		float widthPixels = (float)mPhysicalWidth;
		float densityDpi = (float)dm.densityDpi;
		// Inches are the pixel diagonal over densityDpi: 1200x1920 at 240 gives about 2264 / 240 ≈
		// 9.4, so 1, and 720x1280 at 320 gives about 1469 / 320 ≈ 4.6, so 0. densityDpi is the
		// density bucket, so this is an estimate.
		double sqrtSquare = Math.sqrt(Math.pow(widthPixels,2) + Math.pow(heightPixels,2));
		double sizeOfInch = sqrtSquare / densityDpi;
		if(sizeOfInch >=7.0){
			return 1;//为平板
		}
		return 0;//非平板
	}
	
	/**
	 * get location coords lat,lon
	 * @param cts
	 * @return
	 */
	public static String[] getLocationCoords(Context cts) {
		String[] coords = new String[2];
		LocationManager mlocManager = (LocationManager) cts.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// getBestProvider with enabledOnly true returns null when no matching provider is enabled,
		// and the method then returns null before any lookup.
		criteria.setCostAllowed(false);
		criteria.setAccuracy(Criteria.ACCURACY_FINE);//精确
		criteria.setPowerRequirement(Criteria.POWER_LOW);//电量要求低
		String bestProvider = mlocManager.getBestProvider(criteria,true);
		if(bestProvider == null) return null;
		if (mlocManager != null && bestProvider != null) {
			// A provider with no fix yet gives null and the method returns null; the static
			// lastLocation is overwritten on every call that gets this far.
			lastLocation = mlocManager.getLastKnownLocation(bestProvider);
		}
		if(lastLocation != null){
			coords[0] = lastLocation.getLatitude()+"";
			coords[1] = lastLocation.getLongitude()+"";
		}else{
			return null;
		}
		return coords;
	}
}
