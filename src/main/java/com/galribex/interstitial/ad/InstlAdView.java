/*
 * Requests one interstitial ad, downloads its image, lays it out and sends display reports. The
 * constructor fills an AdRequest from device and manager data and starts a FetchAdTask thread.
 * That thread parses the response into AdInfo objects, keeps the first one, loads its image bytes
 * and posts code 0 for ready or 1 for failure, the two codes handleMessage turns into listener
 * callbacks. reportImpression later builds a signed body from the same AdRequest and the saved
 * response and hands it to ReportTask, which posts it and retries on a shared timer. parseAdList
 * may rewrite the static click and display endpoints, so every instance shares them.
 */
package com.galribex.interstitial.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galribex.interstitial.AdInstlConfigManager;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.AdInstlTargeting;
import com.galribex.interstitial.e.AdUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstlAdView extends AdViewBase {
	/**
	 * Static and mutable: parseAdList replaces both this and displayUrl with a base taken from an
	 * ad's su value, and that change affects later reports from all instances.
	 */
	public static String clickUrl = "http://ads.example/agent/click";
	private static String displayUrl = "http://ads.example/agent/display";
	private static String getAdUrl = "http://ads.example/agent/getAd";
	private AdInstlManager adManager = null;
	public AdInfo adInfo = null;
	private ArrayList adList = null;
	public byte[] adImageBytes = null;
	private Bitmap adBitmap = null;
	private Context context = null;
	public AdRequest adRequest = null;
	public AdResponseInfo adResponse = null;
	/**
	 * Maps each report body to the number of times it has been retried. It is created lazily and
	 * touched only under the ReportTask.class lock.
	 */
	private static HashMap reportMaps;
	private int textSize = 0;
	private AdInstlReportManager adReportManager;
	/**
	 * Fetched once per instance and passed to the AdInstlReportManager that reportImpression
	 * creates lazily.
	 */
	private WeakReference adInstlMgr = AdInstlReportManager.getAdInstlManager();
	/**
	 * Always reports itself as focused, whatever the real focus is, so TextView behavior that
	 * waits for focus, such as marquee scrolling, acts as if the view had focus.
	 */
	final class FocusableTextView extends TextView
	{
		public FocusableTextView(Context context)
		{
			super(context);
		}
		
		@Override
		public boolean isFocused()
		{
			return true;
		}
	}
	
	/**
	 * Background job started by the constructor; it runs the network request off the calling
	 * thread and writes its outcome into the outer view's fields.
	 */
	final class FetchAdTask implements Runnable {
		private String content;
		private String requestUrl;
		private String result;
		private InstlAdView adView;

		public FetchAdTask(String content, String requestUrl) {
			this.adView = InstlAdView.this;
			this.content = content;
			this.requestUrl = requestUrl;
		}

		public final void run() {
			// A null result means the request failed, and it is reported as GET_AD_FAILED in the
			// else branch at the end.
			this.result = InstlAdView.resolveString(this.requestUrl, this.content);
			if (this.result != null) {
				this.adView.adResponse = InstlAdView.parseAdResponse(this.result);
				// Any non-zero res takes this branch, but parseAdResponse copies the ad link only
				// when res is exactly 1; for other values the link stays unset, and the task
				// returns below without posting a message.
				if (this.adView.adResponse.getResult() != 0) {
					this.adView.adList = this.adView.parseAdList(this.adView.adResponse.getLink());
				} else {
					this.adView.postMessage(1, this.adView.adResponse.getContent());// 失败,并输出错误信息
				}
				// This check is also reached after a failure message has been posted; the list is
				// still null then, so the task stops here without a second message.
				if ((this.adView.adList == null) || (this.adView.adList.isEmpty()))
					return;
				// Only the first ad is used, even when the server sent several.
				this.adView.adInfo = ((AdInfo) this.adView.adList.get(0));

				if (!this.adView.loadAdImage()) {
					this.adView.postMessage(1, "CREATE_BITMAP_FAILED");
					return;
				}

				// Only type 3 signals readiness; type 1 and every other type load the image but
				// post no message, so the listener is not called.
				switch (this.adView.adInfo.getAdType()) {
				case 3:
					this.adView.postMessage(0, "OK");
					break;
				case 1:
				default:
					break;
				}
			} else {
				this.adView.postMessage(1, "GET_AD_FAILED");
			}
		}
	}
	/**
	 * Builds the whole request and starts the fetch thread before the constructor returns. adWidth
	 * and adHeight are read here, so whatever values the superclass constructor left in them go
	 * into the as parameter.
	 */
	public InstlAdView(AdInstlManager adManager, int rationType, boolean testMode) 
	{
		super(adManager);
		this.adManager = adManager; 
		this.context = this.adManager.activityReference;
		

		 int[] size = AdUtils.getScreenSize(this.getContext());
		 
		 
			AdInstlReportManager reportManager = AdInstlManager.reportMgr;
			
			  long currentTime = AdUtils.currentTimeSeconds();
			  String[] locationCoordinates = AdUtils.getLocationCoords(this.context);
			
			  this.adRequest = new AdRequest();
			  this.adRequest.setAppId(this.adManager.keyAdView);
			  this.adRequest.setAdCount(1);
			  this.adRequest.setScreenType(1);
			  this.adRequest.setSystemType(0);
			  this.adRequest.setConfigVersion(AdInstlConfigManager.configVer);
			  this.adRequest.setSdkVersion(117);
			  this.adRequest.setAppName(reportManager.appName);
			  this.adRequest.setBundleId(reportManager.bundle);
			  this.adRequest.setDeviceKey(reportManager.keyDev);
			  this.adRequest.setServiceProvider(reportManager.servicePro);
			  this.adRequest.setTimestamp(String.valueOf(currentTime));
			  // A rationType of 997 sends rotation 0; every other value sends 1.
			  if(rationType== 997)
			  {
				  this.adRequest.setRotation(0);
			  }
			  else
			  {
				  this.adRequest.setRotation(1);
			  }
			  this.adRequest.setDeviceBrand(AdUtils.getModel());
			  this.adRequest.setDeviceType(AdUtils.getManufacturer());
			  this.adRequest.setSourceType(3);
			  this.adRequest.setNetType(AdUtils.getNetworkType(this.context));
			  this.adRequest.setTablet(AdUtils.isTablet(this.context));
			  
			  // Without a location fix, latitude and longitude are never set, and the query sends
			  // whatever their getters return.
			  if (locationCoordinates != null) {
			    this.adRequest.setLatitude(URLEncoder.encode(locationCoordinates[0]));
			    this.adRequest.setLongitude(URLEncoder.encode(locationCoordinates[1]));
			  }
			  // tm is 0 in the NORMAL run mode and 1 in any other mode.
			  if (AdInstlTargeting.getRunMode() == AdInstlTargeting.RunMode.NORMAL)
			    this.adRequest.setTimeMode(0);
			  else {
			    this.adRequest.setTimeMode(1);
			  }

			  this.adRequest.setAdSize(new StringBuilder(String.valueOf(this.adWidth)).append("x").append(this.adHeight).toString());

			  // The token is computed before the resolution is set, so whatever computeSignature
			  // reads, the resolution is still unset at that moment.
			  String token = computeSignature(this.adRequest);
			  this.adRequest.setToken(token);
			  this.adRequest.setResolution(new StringBuilder(String.valueOf(size[0])).append("x")
						.append(size[1]).toString());
		

		
		// Only the device type, device brand and, earlier, the coordinates are URL-encoded; the
		// app name, bundle id and the other values are concatenated as they are. FetchAdTask takes
		// the body first and the endpoint second.
		new Thread(new FetchAdTask("bi=" + this.adRequest.getBundleId() + "&an=" + this.adRequest.getAppName() + "&aid=" + this.adRequest.getAppId() + "&sv=" + this.adRequest.getSdkVersion() + "&cv=" + this.adRequest.getConfigVersion() + "&sy=" + this.adRequest.getSystemType() + "&st=" + this.adRequest.getScreenType() + "&as=" + this.adRequest.getAdSize() + "&ac=" + this.adRequest.getAdCount() + "&tm=" + this.adRequest.getTimeMode() + "&se=" + this.adRequest.getServiceProvider() + "&ti=" + this.adRequest.getTimestamp() + "&ud=" + this.adRequest.getDeviceKey() + "&to=" + this.adRequest.getToken() + "&ro=" + this.adRequest.getRotation() + 
				"&re=" + this.adRequest.getResolution() + "&dt=" + URLEncoder.encode(this.adRequest.getDeviceType()) + "&db=" + URLEncoder.encode(this.adRequest.getDeviceBrand()) + "&lat=" + this.adRequest.getLatitude() + "&lon=" + this.adRequest.getLongitude() + "&nt=" + this.adRequest.getNetType() + "&src=" + this.adRequest.getSourceType() + "&du=" + this.adRequest.getTablet(), getAdUrl)).start();
	}
	
	/**
	 * Produces the form body for a display report, not a URL. It overwrites the shared adRequest
	 * timestamp and recomputes the token, so ti and to come from the same moment. sgt and agt come
	 * from this.adResponse. adl is added only when sgt is 1 and a landing URL exists, and agl only
	 * when agt is 1 and agentUrl is non-null. Any exception, for example adResponse still being
	 * null, makes it return null, and ReportTask ignores a null body.
	 */
	public final String buildReportUrl(AdInfo adInfo, AdRequest adRequest,
			String agentUrl) {
		long currentTime = AdUtils.currentTimeSeconds();
		adRequest.setTimestamp(String.valueOf(currentTime));
		String params = null;
		try {
			params = "adi=" + adInfo.getAdInstlId() + "&ai="
					+ adInfo.getAdId() + "&bi=" + adRequest.getBundleId() + "&sv="
					+ adRequest.getSdkVersion() + "&st=" + adRequest.getScreenType()
					+ "&cv=" + adRequest.getConfigVersion() + "&aid="
					+ adRequest.getAppId() + "&sy=" + adRequest.getSystemType()
					+ "&as=" + adRequest.getAdSize() + "&tm="
					+ adRequest.getTimeMode() + "&se="
					+ adRequest.getServiceProvider() + "&ud="
					+ adRequest.getDeviceKey() + "&ti=" + currentTime + "&to="
					+ computeSignature(adRequest) + "&ro="
					+ adRequest.getRotation() + "&src=" + adInfo.getSource()+"&sgt="+this.adResponse.getMonitor()+"&agt="+this.adResponse.getAdType();
			if(this.adResponse.getMonitor()==1&& adInfo.getAdLandingUrl() != null)
			{
				params+="&adl="+URLEncoder.encode(adInfo.getAdLandingUrl());
			}
			if(this.adResponse.getAdType()==1&& agentUrl != null)
			{
				params+="&agl="+URLEncoder.encode(agentUrl);
			}
			return params;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Posts one report body and retries it every 30 seconds until the server accepts it or the
	 * retry cap is reached. The body string itself identifies the report, and reportMaps counts
	 * attempts per body. Trace: the first run stores 0 and posts; retries move the count to 1, 2
	 * and 3, posting each time; the next retry finds 3, removes the entry and stops, so there are
	 * at most four posts.
	 */
	public static final class ReportTask implements Runnable {
		// One timer thread holds the retries of every report.
		private static final Timer timer = new Timer();
		String url = null;
		String content = null;

		public ReportTask(String content, String url) {
			this.url = url;
			this.content = content;
		}

		public final void run() {
			try {
				if (this.content == null)
					return;
				// The lock covers only the counter update; the HTTP post below runs outside it, so
				// concurrent reports do not wait on each other's network calls.
				synchronized (ReportTask.class) {
					if (InstlAdView.reportMaps == null)
						InstlAdView.reportMaps = new HashMap();
					if (!InstlAdView.reportMaps.isEmpty()) {
						if (InstlAdView.reportMaps.containsKey(this.content)) {
							int cnt = ((Integer) InstlAdView.reportMaps.get(this.content))
									.intValue();
							if (cnt == 3) {
								InstlAdView.reportMaps.remove(this.content);
								return;
							}
							InstlAdView.reportMaps.put(this.content, cnt + 1);
						} else {
							InstlAdView.reportMaps.put(this.content, 0);
						}
					} else {
						InstlAdView.reportMaps.put(this.content, 0);
					}
				}
				// Created before the post so that either retry path below can schedule it; when it
				// fires, it runs a fresh ReportTask with this body and URL.
				ReportRetryTask task = new ReportRetryTask(this);
				String responseBody = AdUtils.httpPost(this.url, this.content);
				JSONObject jsonObject;
				// No response body, for example after a network failure, schedules a retry.
				if (responseBody == null) {
					timer.schedule(task, 30000L);
				} else {
					jsonObject = new JSONObject(responseBody);
					// A non-zero res or the test model message counts as accepted and ends
					// retrying; the body's entry stays in reportMaps.
					if ((jsonObject.optInt("res", 0) != 0)
							|| (jsonObject.optString("mg", "")
									.equals("test model")))
						return;
					timer.schedule(task, 30000L);
				}
			} catch (JSONException e) {
				// A response that cannot be parsed is logged and not retried.
				AdUtils.logError("", e);
			}
		}
	}

	/**
	 * Turns the JSON array from the response's ad field into AdInfo objects. A parse error stops
	 * the loop and returns the ads read so far, which may be an empty list; only a null input
	 * returns null. Each ad's source comes from adResponse, so parseAdResponse must have run
	 * first.
	 */
	private ArrayList parseAdList(String listStr) {
		if (listStr == null) {
			return null;
		}
		JSONObject jsonObject;
		ArrayList adInfos = new ArrayList();
		JSONArray monitors;
		String api;
		try {
			JSONArray adArray = new JSONArray(listStr);
			for (int i = 0; i < adArray.length(); ++i) {
				jsonObject = adArray.getJSONObject(i);
				AdInfo adInfo = new AdInfo();
				jsonObject.optString("aic", null);
				adInfo.setAdId(jsonObject.optString("ai", null));
				JSONArray apis = jsonObject.optJSONArray("api");
				if ((apis != null) && (apis.length() > 0)) {
					adInfo.setApiUrl(apis.getString(0));
				}
				adInfo.setAdLink(jsonObject.optString("al", null));
				jsonObject.optString("abi", null);
				adInfo.setAdBgColor(jsonObject.optString("abc", null));
				adInfo.setAdTextColor(jsonObject.optString("atc", null));
				jsonObject.optString("ast", null);
				jsonObject.optString("ati", null);
				adInfo.setAdType(jsonObject.optInt("at", 0));
				adInfo.setAdInstlId(jsonObject.optString("adi", null));
				jsonObject.optString("ate", null);
				adInfo.setReportUrl(jsonObject.optString("su", null));
				adInfo.setImageUrl(jsonObject.optString("giu", null));
				adInfo.setClickAction(jsonObject.optInt("act", 0));
				jsonObject.optString("apn", null);
				adInfo.setAdLandingUrl(jsonObject.optString("adl", null));
				adInfo.setSource(adResponse.getSource());
				jsonObject.optString("dan", null);
				jsonObject.optString("dai", null);
				jsonObject.optString("dpn", null);
				jsonObject.optInt("das", 0);
				
				monitors = jsonObject.optJSONArray("mon");
				if(monitors!=null&&monitors.length()>0){
					// Only the first monitor object is used.
					JSONObject monitor = monitors.getJSONObject(0);
					adInfo.setMonitorStartUrl(monitor.optString("s", null));
					adInfo.setMonitorCompleteUrl(monitor.optString("c", null));
				}
				// This changes shared state: a non-empty su loses one trailing slash and becomes
				// the base of the static endpoints, so base/ becomes base/ssp/click and
				// base/ssp/display. When several ads carry su, the last one wins.
				if (adInfo.getReportUrl() != null
						&& !adInfo.getReportUrl().equals("")) {
					api = adInfo.getReportUrl();
					if (api.endsWith("/")) {
						api = api.substring(0, api.length() - 1);
					}
					InstlAdView.clickUrl = api + "/ssp/click";
					InstlAdView.displayUrl = api + "/ssp/display";
				}
				// Removes JSON quotes and brackets in case the value arrives as serialized array
				// text; loadAdImage later splits it on commas.
				if (adInfo.getApiUrl() != null
						&& !adInfo.getApiUrl().equals("")) {
					adInfo.setApiUrl(adInfo.getApiUrl()
							.replace("\"", "").replace("[", "")
							.replace("]", ""));
				}
				// Colors arrive without a leading #, so ff0000 becomes #ff0000, the form
				// Color.parseColor accepts in handleMessage.
				if (adInfo.getAdBgColor() != null
						&& !adInfo.getAdBgColor().equals("")) {
					adInfo.setAdBgColor("#"
							+ adInfo.getAdBgColor().replace("\"", ""));
				}
				if (adInfo.getAdTextColor() != null
						&& !adInfo.getAdTextColor().equals("")) {
					adInfo.setAdTextColor("#"
							+ adInfo.getAdTextColor().replace(
									"\"", ""));
				}


				adInfos.add(adInfo);
			}
		} catch (Exception e) {
			AdUtils.logError("", e);
		}
		return adInfos;
	}

	/**
	 * Only res 1 fills the source, link, sgt and agt fields; any other value keeps just the res
	 * code and the mg text, which FetchAdTask forwards as the failure message. Malformed JSON is
	 * logged, and a response with no fields set is returned, never null.
	 */
	private static AdResponseInfo parseAdResponse(String str) {
		AdResponseInfo adResponse = new AdResponseInfo();
		try {
			JSONObject jsonObject = new JSONObject(str);
			int result = jsonObject.optInt("res", 0);
			
			if (result == 1) {
				adResponse.setResult(result);
				adResponse.setSource(jsonObject.optInt("src", 0));
				jsonObject.optInt("co", 0);
				adResponse.setLink(jsonObject.optString("ad", null));
				jsonObject.optString("la", null);
				adResponse.setMonitor(jsonObject.optInt("sgt", 0));
				adResponse.setAdType(jsonObject.optInt("agt", 0));
			} else {
				adResponse.setResult(result);
				adResponse.setContent(jsonObject.optString("mg", null));
			}
		} catch (JSONException e) {
			AdUtils.logError("", e);
		}
		return adResponse;
	}

	/**
	 * Builds the image address as imageUrl plus the first comma-separated apiUrl entry; imageUrl
	 * base/ with apiUrl a.png,b.png loads base/a.png. An empty or blank apiUrl, or any exception
	 * while loading, reading or closing, returns false, which FetchAdTask reports as
	 * CREATE_BITMAP_FAILED.
	 */
	public final boolean loadAdImage() {
		try {
			if (this.adInfo.getApiUrl() == null
					|| this.adInfo.getApiUrl().trim().equals("")) {
				return false;
			}
			String[] temp = this.adInfo.getApiUrl().split(",");
			InputStream inputStream = AdUtils.loadImage(context,
					this.adInfo.getImageUrl() + temp[0]);
			adImageBytes = readStream(inputStream);
			inputStream.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies the whole stream into memory in 100-byte reads until read reports the end of the
	 * stream; the caller closes the stream.
	 */
	private static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[100];
		int len = 0;
		while ((len = inStream.read(buffer, 0, 100)) > 0) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		return data;
	}
	
	@Override
	public final void handleMessage(Message message) {
		// -2 is RelativeLayout's WRAP_CONTENT; a positive adWidth replaces it as the fixed width
		// of the image and text views.
		int length = -2;
		if (this.adInfo != null) {
			if (this.adWidth > 0)
				length = this.adWidth;
			
			Context context =  adManager.activityReference.getApplicationContext();
			RelativeLayout.LayoutParams layoutLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(length, -2);
			RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(length, -2);
			RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
			RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
			
			layoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
			ImageView imageView = new ImageView(context);
			FocusableTextView titleView = new FocusableTextView(context);
			FocusableTextView descView = new FocusableTextView(context);
			ImageView iconView = new ImageView(context);
			ImageView closeView = new ImageView(context);
			
			// Fixed ids let the close view's layout rules refer to the image view as 10001.
			imageView.setId(10001);
			titleView.setId(10002);
			descView.setId(10003);
			iconView.setId(10004);
			closeView.setId(10005);
			
			titleView.setTextSize(16);
			descView.setTextSize(14);
			
			// The # prefix added in parseAdList makes these strings valid Color.parseColor input;
			// a malformed value throws out of handleMessage.
			if (adInfo.getAdTextColor() != null
					&& !adInfo.getAdTextColor().equals("")) {
					titleView.setTextColor(Color.parseColor(adInfo
							.getAdTextColor()));
					descView.setTextColor(Color.parseColor(adInfo
							.getAdTextColor()));
			}
			if (adInfo.getAdBgColor() != null
					&& !adInfo.getAdBgColor().equals("")) {
					setBackgroundColor(Color.parseColor(adInfo
							.getAdBgColor()));
			}
			// Only type 3 gets the close button and the background image; the close view is placed
			// at the image view's top-left corner.
			switch (adInfo.getAdType()) {
			case 3:
				String image = "/com/galribex/interstitial/assets/instl_bg.png";
				String closeImage = "/com/galribex/interstitial/assets/banner_close.png";
				// Screens with a density above 1.6 use the larger close image.
				if (AdUtils.getDensity(adManager.activityReference) > 1.6)
					closeImage = "/com/galribex/interstitial/assets/banner_close_300.png";
				InputStream closeStream = this.getClass().getResourceAsStream(closeImage);
				BitmapDrawable imageDrawable = new BitmapDrawable(closeStream);
				
				closeView.setClickable(true);
				closeView.setBackgroundDrawable(imageDrawable);
				closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 10001);
				closeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,10001);
				
				layoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);				
				
				addView(imageView, layoutLayoutParams);
				addView(closeView, closeLayoutParams);
				InputStream backgroundStream = this.getClass().getResourceAsStream(image);
				BitmapDrawable backgroundDrawable = new BitmapDrawable(backgroundStream);
				setBackgroundDrawable(backgroundDrawable);
				try {
					closeStream.close();
					backgroundStream.close();
				} catch (IOException e) {
				}
			}
			setId(10006);
		}
		
		// The views are built before the message code is checked, so a failure message also
		// triggers layout once an ad has been parsed.
		switch (message.what) {
		case 1:
			// A null obj becomes the text null through String.valueOf, and only an empty string is
			// replaced with UNKNOW_ERROR. The listener is called from finally, so it still fires
			// if the conversion throws.
			String content="";
			try {
				content = String.valueOf(message.obj);
				if (content.equals(""))
					content = "UNKNOW_ERROR";
			} catch (Exception ex) {
			} finally {
				if (onAdListener != null)
					onAdListener.onConnectFailed(this, content);
			}
			break;
		// Success reaches the listener only for ad type 3, matching the only case in which
		// FetchAdTask posts code 0.
		case 0:
			switch (adInfo.getAdType()) {
			case 3:
				if (onAdListener != null)
					onAdListener.onReceivedAd(this);
				break;
			}
			break;
		}
	}
	
	
	/**
	 * Counts the impression, fires extra tracking requests for source 2, posts the display report
	 * with retries, then notifies the AdInstlReportManager. Does nothing before an ad has been
	 * parsed, and swallows all exceptions.
	 */
	public final void reportImpression()
	{
		try {
			if (this.adInfo == null) {
				return;
			}

			AdUtils.impressionCount +=1;

			if (adInfo.getSource() == 2) {
				new Thread(new Runnable() {
					public void run() {
						// The tracking GETs run on their own thread and read adResponse when it
						// starts; sgt 1 hits the landing URL, and agt 1 hits the monitor start
						// URL.
						if (adResponse != null) {
							if (adResponse.getMonitor() == 1&& adInfo.getAdLandingUrl() != null) {
								AdUtils.httpGet(adInfo.getAdLandingUrl(),"");
							}
							if (adResponse.getAdType() == 1&& adInfo.getMonitorStartUrl() != null) {
								AdUtils.httpGet(adInfo.getMonitorStartUrl(),"");
							}
						}
					}
				}).start();
			}

			// displayUrl is read at this point, so it reflects any endpoint set by parseAdList.
			// The monitor start URL is passed as agentUrl and appears as agl when agt is 1.
			new Thread(new ReportTask(this.buildReportUrl(adInfo, this.adRequest,adInfo.getMonitorStartUrl()), InstlAdView.displayUrl)).start();

			// Created once and reused for later impressions of this view.
			if (this.adReportManager == null) {
				this.adReportManager = new AdInstlReportManager(
						this.adInstlMgr);
			}
			
			this.adReportManager.reportImpression();
			
		} catch (Exception e) {
		}
	}
	
	
}
