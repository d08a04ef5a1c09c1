/*
 * Hosts an ad web view inside a RelativeLayout and acts as the JavaScript bridge for it. The
 * bridge methods, called from page script, check or parse their arguments, pack them into a Bundle
 * and post a numbered message to handler, and the static handle methods read bundles with those
 * same keys to expand, collapse, resize, play media, open a browser or report errors. Results go
 * back to the page through evaluateScript, as javascript: URLs that call window.srmaibridge event
 * functions. The static activeMode, guarded by updateMode, is shared by all instances, so only one
 * ad holds the expanded mode at a time, while expandContainer and expandDialog record which
 * expanded form is showing until collapse, resetView or onDetachedFromWindow tear it down.
 */
package cn.fennoza.ads.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AdExpandView extends RelativeLayout implements JsBridge
{
	/**
	 * The ad content; it is nulled on detach, so later callers either check it or go through
	 * evaluateScript, which skips a null view.
	 */
	AdWebView webView = null;
	/**
	 * Added before webView, so webView draws above it; it holds a bitmap of the old content while
	 * a new url loads.
	 */
	ImageView snapshotView;
	
	final void setListener(ExpandListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The context must be an Activity, because it is cast to one here and again whenever
	 * orientation is locked, a dialog is created or dimensions are converted.
	 */
	AdExpandView(Context context, AdWebView adWebView){
		super(context);
		
		// tracker has no initializer, so a fresh AdTracker is created here and then shared with
		// the web view.
		if(tracker == null)
		{
			tracker = new AdTracker();
		}
		
		// Recorded before any lock, so that lockOrientation(false, ...) can restore it later.
		originalOrientation = ((Activity)context).getRequestedOrientation();
		density = UrlUtils.getDensity(context);
		
		webView = adWebView;
		// webViewListener and handler are field initializers, which Java runs after super(context)
		// and before this body, so they already exist here.
		webView.setWebViewListener(webViewListener);
		webView.setTracker(tracker);
		
		snapshotView = new ImageView(context);
		// Adding the snapshot first and the web view second puts the web view on top.
		addView(snapshotView);
		addView(webView);
		
		// Initialize the video manager with the application context
		VideoManager.getInstance(getContext().getApplicationContext());
	}

	// Mode 2 only checks for an active mode; any other mode is taken if it is not already active
	synchronized static boolean updateMode(int newMode)
	{
		// Trace: with activeMode 0, updateMode(1) stores 1 and returns false, so expand goes on,
		// and a second expand then gets true and returns early. handleExpand's updateMode(2)
		// returns true while activeMode is nonzero, which is its condition to proceed.
		// updateMode(0) stores 0 and returns false, which frees the mode. The static synchronized
		// lock orders these calls across instances and bridge threads.
		boolean alreadyActive = true;
		
		// Mode 2 never writes activeMode; it only reads it.
		if(newMode == 2)
		{
			if(activeMode == 0)
			{
				alreadyActive = false;
			}
		}
		else
		{
			if(activeMode != newMode)
			{
				activeMode = newMode;
				alreadyActive = false;
			}
		}
		
		return alreadyActive;
	}
	
	/**
	 * Tears down in order: the web view's bridge state is released, expanded layers are removed,
	 * the shared mode is freed, video owned by this web view is stopped, and only then is the web
	 * view destroyed, because isOwnedBy compares against it.
	 */
	@Override
	protected final void onDetachedFromWindow()
	{
		if(webView != null)
		{
			AdUtils.release(webView);
		}
		
		if(snapshotView != null)
		{
			snapshotView = null;
		}
		
		if(expandContainer != null)
		{
			// Resets the shared mode so that another ad can expand after this one leaves the
			// window.
			if(activeMode != 0) activeMode = 0;
			expandContainer.removeAllViews();
			lockOrientation(false, 0, 0, 0, 0, 0, 0);
			expandContainer = null;
		}
		
		if(expandDialog != null)
		{
			if(activeMode != 0) activeMode = 0;
			expandDialog.dismiss();
			expandDialog = null;
		}
		
		// The isCreated check avoids creating the VideoManager singleton just to tear it down.
		if(VideoManager.isCreated()) 
		{
			VideoManager  vdm = VideoManager.getInstance(getContext());
			// Only playback owned by this web view is stopped; another ad's video keeps running.
			if(vdm.isOwnedBy(webView))
			{
				vdm.stop();
			}
		}
		
		if(webView != null) 
		{
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		
		if(handler != null)
		{
			handler = null;
		}
		
		// Clearing these leaves no default or pending-animation state behind if the view is
		// attached again.
		baseUrl = null;
		viewState = 0;
		animatePending = false;
		super.onDetachedFromWindow();
	}
	
	/**
	 * Shrinks the web view back to the default size and puts it back into this view. If it already
	 * sits here nothing is moved; otherwise it is first removed from its current parent, the
	 * expand container or dialog, since addView throws IllegalStateException for a child that
	 * still has a parent.
	 */
	final void attachWebView(){
		if(webView != null) {
			webView.setSize(defaultWidth, defaultHeight);
		}
		
		ViewGroup parent = (ViewGroup)webView.getParent();
		if(parent != null)
		{
			if(parent instanceof AdExpandView)
			{
				return;
			}
			else
			{
				parent.removeView(webView);
			}
		}
		
		addView(webView);
	}
	
	// use for collapse, generate event -> changeState
	final void collapse(){
		// Nothing to undo when neither expanded form exists.
		if(expandContainer == null && expandDialog == null) return;
		
		// Stop playing Video that may be initiated from mraid
		if(pendingVideo) 
		{
			// Video started for the expanded state is stopped so that it does not keep playing
			// over the collapsed banner.
			VideoManager.getInstance(getContext()).stop();
			pendingVideo = false;
		}
		
		// expandMode 1 is the overlay layer and 2 the full screen dialog, as handleExpand sets
		// them.
		switch(expandMode) {
			case 1:
				if(expandContainer != null) {
					expandContainer.removeAllViews();
					// The container is removed from its parent, the activity content frame it was
					// added to.
					ViewGroup container = (ViewGroup) expandContainer.getParent();
					container.removeView(expandContainer);
					expandContainer = null;
					// The orientation lock from handleExpand is lifted by restoring
					// originalOrientation.
					lockOrientation(false, 0, 0, 0, 0, 0, 0);
				}
				break;
			case 2:
				if(expandDialog != null) {
					expandDialog.dismiss();
					expandDialog = null;
				}
				break;
			default:
				break;
		}
		
		// This runs after the container or dialog is gone, so the web view gets a new parent here.
		attachWebView();
		
		// For a 320 by 50 default this sends fireChangeEvent({ size: { width: 320, height: 50},
		// state: 'default'}).
		evaluateScript(new StringBuilder("window.srmaibridge.fireChangeEvent({ size: { width: ").append(defaultWidth).append(", height: ").append(defaultHeight).append("}, state: 'default'").append("});").toString());

		expandMode = 1;
		viewState = 0;
		// Frees the shared mode so that a later expand call can claim it again.
		updateMode(0);
		
		// The listener hears about both the closed expansion and the app resuming, pairing the
		// onAppSuspend given by handleExpand.
		if(listener != null)
		{
			listener.onCloseExpand();
			listener.onAppResume();
		}
	}
	
	/**
	 * Runs script in the page by loading it as a javascript: URL; after the web view is released
	 * the script is silently dropped.
	 */
	private void evaluateScript(String script){
		if(webView != null)
			webView.loadUrl(new StringBuilder("javascript:").append(script).toString());
	}

	/**
	 * Stores the ad's configuration and then asks for baseUrl to be loaded. Every field set here
	 * is read later by open, the media methods or the video reporting in openBrowser and
	 * handleExpand.
	 */
	final void loadContent(String baseUrl, int defaultWidth, int defaultHeight, String clickUrl,
			int adType, String referrer, String basicUrl, List trackers, String locationReportUrl, int openTarget, int pubId){
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
		
		// An empty click url becomes null, so that open treats it as having no fallback and raises
		// an error.
		if("".equals(clickUrl))
		{
			clickUrl = null;
		}
		
		this.baseUrl = baseUrl;
		this.fallbackUrl = clickUrl;
		this.referrer = referrer;
		this.pingUrl = basicUrl;
		this.trackingUrls = trackers;
		this.trackingUrl = locationReportUrl;
		this.openTarget = openTarget;
		this.trackingId = pubId;
		this.adType = adType;

		// Posts code 2 with the key "url", the one handleLoadUrl reads.
		Message msg = new Message();
		msg.what = 2;
		Bundle data = msg.getData();
		data.putString("url", baseUrl);
		handler.sendMessage(msg);
	}
	
	/**
	 * Forces an orientation only when an expanded rectangle would run off the screen, and leaves
	 * activities already fixed to landscape or portrait as they are. Note the parameter order:
	 * availableHeight comes before availableWidth.
	 */
	final void lockOrientation(boolean lock, int x, int y, int availableHeight, int availableWidth, int newWidth, int newHeight){
		if(lock) {
			if(originalOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					|| originalOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				return;
			}
			
			// Example: y 100, height 500, available height 480 gives 100 + 500 - 480 = 120, which
			// is over 0, so portrait is requested. The width is only checked when the height fits,
			// and a rectangle that fits both ways changes nothing.
			boolean over_y = y + newHeight - availableHeight > 0;
			boolean over_x = x + newWidth - availableWidth > 0;

			if(over_y) {
				((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if(over_x) {
				((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				return;
			}			
		} else {
			((Activity)getContext()).setRequestedOrientation(originalOrientation);
		}
	}

	/**
	 * Cleared by clearFirstLoad.
	 */
	boolean firstLoad = true;

	/**
	 * Shared by every instance: 0 means no ad holds the mode, and 1 is claimed by expand. Reset by
	 * updateMode(0), resetView and onDetachedFromWindow.
	 */
	static int activeMode = 0;

	/**
	 * 0 is default, 1 is resized and 2 is expanded, as handleCloseResized, handleResize and
	 * handleExpand set it. handleUseCustomClose and handlePlayVideo check for 2.
	 */
	int viewState = 0;
	/**
	 * Set by handleLoadUrl when a snapshot is shown and consumed once by handleAnimation.
	 */
	boolean animatePending;
	/**
	 * Set by handleAnimation; while it is true, expand delays its message by 800 ms. handleExpand
	 * clears it.
	 */
	boolean animating;

	int expandMode = 1;
	int defaultWidth;
	int defaultHeight;

	/**
	 * Base for resolving relative media urls in playAudio and playVideo; null means urls are used
	 * as given.
	 */
	private String baseUrl;
	/**
	 * Used by open when the page passes an invalid url; null after loadContent gets an empty click
	 * url.
	 */
	String fallbackUrl = null;
	String referrer = null;
	/**
	 * Base for the rck, fck and sck pings built in open.
	 */
	private String pingUrl = null;
	String trackingUrl = null;
	List trackingUrls = null;
	int trackingId = 0;
	int adType = 0;
	
	int originalOrientation;
	RelativeLayout expandContainer = null;
	ExpandDialog expandDialog = null;

	ExpandListener listener;
	private WebViewListener webViewListener = new WebViewCallback(this);
	AdTracker tracker;
	private int openTarget;
	
	float density;

	Handler handler = new ExpandHandler(this);
	
	String lastUrl = null;

	/**
	 * 0 means the platform version has not been read yet; handleLoadUrl fills it in on first use.
	 */
	int sdkVersion = 0;

	/**
	 * True while a video is tied to the expanded state, either prepared to start on expand or
	 * playing in it. collapse, openBrowser and clearPendingVideo clear it.
	 */
	boolean pendingVideo = false;
	
	/**
	 * Claims the shared mode before parsing, so two quick calls cannot both expand; any parse
	 * failure below gives the mode back through updateMode(0), so that a bad request does not
	 * block later ones.
	 */
	@Override
	@JavascriptInterface
	public final void expand(final String dimensions, String url, String properties){
		if (updateMode(1)) return;

		try{
			JSONObject dimensionsJson = new JSONObject(dimensions);
			JSONObject propertiesJson = new JSONObject(properties);

			final ExpandDimensions expandDimensions = (ExpandDimensions) JsonParser.parse(dimensionsJson, ExpandDimensions.class);
			final ExpandProperties expandProperties = (ExpandProperties) JsonParser.parse(propertiesJson, ExpandProperties.class);
					
			// Code 0 carries the keys handleExpand reads: expand_dimensions, expand_url and
			// expand_properties.
			Message msg = handler.obtainMessage(0);
			Bundle data = new Bundle();
			data.putParcelable("expand_dimensions", expandDimensions);
			data.putString("expand_url", url);
			data.putParcelable("expand_properties", expandProperties);
			msg.setData(data);
			
			// While a transition animation runs, the expand is retried 800 ms later instead of
			// being posted now.
			if(animating) { // Wait for the running animation to finish
				handler.sendMessageDelayed(msg, 800L);
				return;
			}
			
			handler.sendMessage(msg);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			updateMode(0);
		} catch (NullPointerException e) {
			e.printStackTrace();
			updateMode(0);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			updateMode(0);
		} catch (InstantiationException e) {
			e.printStackTrace();
			updateMode(0);
		} catch (JSONException e) {
			e.printStackTrace();
			updateMode(0);
		}
	}
	
	@Override
	@JavascriptInterface
	public final void close(){
		// Code 1 with no data.
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Set by open to ignore repeated clicks; cleared on its early exits, after its openTarget 1
	 * path and at the end of openBrowser.
	 */
	boolean opening = false;

	boolean firstShow = true;

	@Override
	@JavascriptInterface
	public final void open(String url, boolean showBack, boolean showForward, boolean showRefresh){
		// A second open while one is in progress returns at once.
		if (opening) return;
		opening = true;

		if(tracker != null) tracker.setClickTime(System.currentTimeMillis());
		
		int type = openTarget;
		String resolvedUrl = null;
		
		// A valid url is used as is. Otherwise fallbackUrl is opened, with a click sent and a ping
		// chosen by markers in the page's url.
		if(URLUtil.isValidUrl(url)) {
			resolvedUrl = url;
		} else {
			if(fallbackUrl == null) {
				opening = false;
				// opening is cleared first so that a later valid call is not blocked.
				raiseError("Invalid url", "open");
				return;
			}
			
			resolvedUrl = fallbackUrl;
			
			String basicUrl = pingUrl;
			
			if(basicUrl != null) {
				int seperatorIndex = basicUrl.indexOf("?");
				if(seperatorIndex == -1) {
					basicUrl += "?";
				} else {
					if(seperatorIndex != basicUrl.length()-1) {
						basicUrl += "&";
					}
				}
			}

			UrlUtils.sendClick(fallbackUrl, referrer);
			
			// rck=1 and sck=1 ping and then go on to open the fallback; fck=1 pings and stops
			// without opening anything.
			if(url.contains("rck=1")) {
				basicUrl += "rck=1";
				if(pingUrl != null) UrlUtils.ping(basicUrl);
			} else if(url.contains("fck=1")) {
				basicUrl += "fck=1";
				if(pingUrl != null) UrlUtils.ping(basicUrl);
				opening = false;
				return;
			} else if(url.contains("sck=1")) {
				basicUrl += "sck=1";
				if(pingUrl != null) UrlUtils.ping(basicUrl);
			}
		}
		
		// Try to replace resolvedUrl
		if(tracker != null) {
			String newUrl = tracker.replaceUrl(resolvedUrl);
			if(newUrl != null) {
				resolvedUrl = newUrl;
			}
		}
		
		// Ad types 2 and 3 skip openTarget and post code 18 with only the url.
		if (adType == 3 || adType == 2) {
			Message msg = handler.obtainMessage(18);
			Bundle data = new Bundle();
			data.putString("url", resolvedUrl);
			msg.setData(data);
			handler.sendMessage(msg);
			return;
		}
	
		// openTarget 0 posts code 8 for the in-app browser, with the keys openBrowser reads; 1
		// hands the url to UrlUtils.openApp and reports the click at once.
		switch (type) {
		case 0:
			Message msg = handler.obtainMessage(8);
			Bundle data = new Bundle();
			data.putString("url", resolvedUrl);
			data.putBoolean("open_show_back", showBack);
			data.putBoolean("open_show_forward", showForward);
			data.putBoolean("open_show_refresh", showRefresh);
			msg.setData(data);
			handler.sendMessage(msg);
			return;

		case 1:
			try {
				UrlUtils.openApp(getContext(), resolvedUrl);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			if(listener != null)
				listener.onClick();
			if(tracker != null)
				tracker.reportClick();
			opening = false;
			
			return;

		default:
			return;
		}
	}
	
	@JavascriptInterface
	public final void raiseError(String err, String action){
		Message msg = handler.obtainMessage(9);
		Bundle data = new Bundle();
		data.putString("message", err);
		data.putString("action", action);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	@Override
	@JavascriptInterface
	public final void hide(){
		AnimationHelper.log("Hide!");
		// Code 10 with no data.
		handler.sendEmptyMessage(10);
	}
	
	@Override
	@JavascriptInterface
	public final void show(){
		// Code 11 with no data.
		handler.sendEmptyMessage(11);
	}

	@Override
	@JavascriptInterface
	public final void showAlert(String message){
		Log.e("DemoAds", message);
	}
	
	@Override
	@JavascriptInterface
	public final void createEvent(String date, String title, String body, String url, String positiveAction) {
		AdUtils.createEvent(getContext(), date, title, body, url, positiveAction);
	}

	@Override
	@JavascriptInterface
	public final void makeCall(String number) {
		// A number the normalizer rejects comes back as null and is reported to the page instead
		// of being dialled.
		number = AdUtils.normalizePhoneNumber(number);
		if(number == null) 
		{
			raiseError("Bad Phone Number", "makeCall");
		}
		else
		{
			AdUtils.makeCall(getContext(), number);
		}
	}

	@Override
	@JavascriptInterface
	public final void sendMail(String recipient, String subject, String body) {
		AdUtils.sendMail(getContext(), recipient, subject, body);
	}

	@Override
	@JavascriptInterface
	public final void sendSMS(String phoneNum, String body) {
		AdUtils.sendSms(getContext(), phoneNum, body);
	}
	
	@Override
	@JavascriptInterface
	public final void openMap(String url, boolean showCurrentLocation) {
		// Uses the same code 8 browser message as open, with back and forward shown and refresh
		// hidden.
		Message msg = handler.obtainMessage(8);
		Bundle data = new Bundle();
		data.putString("url", url);
		data.putBoolean("open_show_back", true);
		data.putBoolean("open_show_forward", true);
		data.putBoolean("open_show_refresh", false);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	@JavascriptInterface
	public final void playAudio(String audioUrl, boolean backupImage, boolean autoPlay, boolean loop, int[] startStyle, String stopStyle, String doneBubbleStyle) {
		// Makes sure the manager exists, then returns silently while VideoManager reports an
		// active type other than 0.
		VideoManager.getInstance(getContext());
		if(VideoManager.getActiveType() != 0) return;
		
		// Relative audio urls are resolved against the ad's base url.
		if(baseUrl != null)
			audioUrl = UrlUtils.resolveUrl(baseUrl, audioUrl);
		
		PlayerProperties playerProperties = new PlayerProperties();
		playerProperties.setProperties(false, backupImage, autoPlay, false, loop, startStyle, stopStyle, doneBubbleStyle, false);
		
		Bundle bundle = new Bundle();
		bundle.putString("action", ACTION.PLAY_AUDIO.toString());
		bundle.putString("expand_url", audioUrl);
		bundle.putParcelable("player_properties", playerProperties);
		
		// Code 13, with the keys handlePlayAudio reads.
		Message msg = handler.obtainMessage(13);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	@JavascriptInterface
	public final void playVideo(String videoUrl, boolean inline, boolean directPlay, boolean autoPlay, boolean loop, boolean startMuted, int[] startStyle, String stopStyle, String doneBubbleStyle) {
		// As in playAudio, nothing happens while another media type is active.
		VideoManager.getInstance(getContext());
		if(VideoManager.getActiveType() != 0) return;
		
		if(baseUrl != null)
			videoUrl = UrlUtils.resolveUrl(baseUrl, videoUrl);
	
		ExpandDimensions dimensions = null;
		// startStyle[0] of -1 means no position; otherwise entries 0 to 3 are x, y, width and
		// height, for example {10, 20, 300, 200}, and are converted to screen dimensions against
		// the web view. The array needs four entries unless the first is -1.
		if(startStyle[0] != -1) {
			ExpandDimensions position = new ExpandDimensions();
			position.x = startStyle[0];
			position.y = startStyle[1];
			position.width = startStyle[2];
			position.height = startStyle[3];
			dimensions = JsonParser.toScreenDimensions(position, (Activity)getContext(), webView);
		}
		
		// The check runs after base url resolution, so a relative url that resolves to a valid one
		// is accepted.
		if(!URLUtil.isValidUrl(videoUrl))
		{
			raiseError("Invalid url", "playVideo");
			return;
		}
		
		// Code 12; expand_dimensions is only included when a position was given, and
		// handlePlayVideo's overlay path needs it.
		Message msg = handler.obtainMessage(12);
		PlayerProperties properties = new PlayerProperties();
		properties.setProperties(inline, directPlay, autoPlay, true, loop, startStyle, stopStyle, doneBubbleStyle, startMuted);
				
		Bundle data = new Bundle();
		data.putString("expand_url", videoUrl);
		data.putString("action", ACTION.PLAY_VIDEO.toString());
		data.putParcelable("player_properties", properties);
		if(dimensions != null)
			data.putParcelable("expand_dimensions", dimensions);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	@Override
	@JavascriptInterface
	public final void resize(int width, int height) {
		// Code 14, with the resize_width and resize_height keys handleResize reads.
		Message msg = handler.obtainMessage(14);
		Bundle data = new Bundle();
		data.putInt("resize_width", width);
		data.putInt("resize_height", height);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	@JavascriptInterface
	public final void activate(String event) {
		// State change events for video and audio, compared ignoring case, are not forwarded;
		// every other event is.
		if(!event.equalsIgnoreCase("videoStateChange") 
		&& !event.equalsIgnoreCase("audioStateChange")) {
			AdUtils.activateEvent(webView, event);
		}
	}

	@Override
	@JavascriptInterface
	public final void deactivate(String event) {
		AdUtils.deactivateEvent(webView, event);
	}

	@Override
	@JavascriptInterface
	public final void useCustomClose(boolean useCustomClose) {
		// Code 16; handleUseCustomClose ignores it unless the ad is expanded.
		Message msg = handler.obtainMessage(16);
		Bundle data = new Bundle();
		data.putBoolean("custom", useCustomClose);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	@Override
	@JavascriptInterface
	public final void playVideoOperate(String operate) {
		// Code 15; the key must stay spelled as handleMediaOperate reads it.
		Message msg = handler.obtainMessage(15);
		Bundle data = new Bundle();
		data.putString("meidaStates", operate);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	@JavascriptInterface
	public final void playAudioOperate(String operate) {
		// Posts the same code 15 message as playVideoOperate.
		Message msg = handler.obtainMessage(15);
		Bundle data = new Bundle();
		data.putString("meidaStates", operate);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	@Override
	@JavascriptInterface
	public final void request(String url, String action) {
		// Only the "proxy" action is handled; the url is fetched and ProxyCallback is given this
		// view and the url, the values handleProxyResponse reads back.
		if("proxy".equalsIgnoreCase(action)) {
			HttpRequest http = new HttpRequest(0);
			http.setCallback(new ProxyCallback(this, url));
			http.send(url, url, null, 20000);
		}
	}

	@Override
	@JavascriptInterface
	public final void setShakeProperties(int intensity, int interval) {
		// ShakeDetector is set through a static call, so the values apply beyond this view.
		ShakeDetector.setProperties(intensity, interval);
	}

	// Opens the url in an in-app browser dialog
	static void openBrowser(AdExpandView view, Bundle data) {
		// Shows the bundle's url in a dialog with no web view passed in. If the dialog cannot be
		// created, nothing opens and no click is reported, but opening is still cleared.
		DialogFactory.init();
		DialogOptions options = new DialogOptions();
		ExpandDialog dialog = DialogFactory.create((Activity) view.getContext(), options, 0, 2, null);
		if (dialog != null) {
			// A pending expanded video has its duration and position reported, is stopped, and the
			// ad collapses before the browser appears.
			if (view.pendingVideo) {
				view.pendingVideo = false;
				VideoManager videoManager = VideoManager.getInstance(view.getContext());
				int position = videoManager.getPosition();
				long duration = videoManager.getDuration();
				UrlUtils.reportPlayback(view.trackingUrl, String.valueOf(duration), String.valueOf(position), "2");
				videoManager.stop();
				view.collapse();
			}
			boolean showBack = data.getBoolean("open_show_back");
			boolean showForward = data.getBoolean("open_show_forward");
			boolean showRefresh = data.getBoolean("open_show_refresh");
			String url = data.getString("url");
			// The browser dialog follows the activity's original orientation, not one locked by an
			// expansion.
			dialog.setOrientation(view.originalOrientation);
			dialog.loadContent(url, null, null, 0, null, null, 0, 0, 0);
			dialog.setNavigation(showBack, showForward, showRefresh);
			dialog.show();
			if (view.tracker != null) {
				view.tracker.reportClick();
			}
			if (view.listener != null) {
				view.listener.onClick();
				view.listener.onAppSuspend();
			}
		}
		// Cleared on both paths, so the next open call is accepted.
		view.opening = false;
	}

	// Expands the ad either into a full screen dialog or into a layer over the activity content
	static void handleExpand(AdExpandView view, Bundle data) {
		// An expansion already showing is left as it is.
		if (view.expandContainer != null || view.expandDialog != null) {
			return;
		}
		// Both parcelables are read without null checks, so the bundle from expand must carry
		// them.
		ExpandDimensions dimensions = data.getParcelable("expand_dimensions");
		String url = data.getString("expand_url");
		ExpandProperties properties = data.getParcelable("expand_properties");
		URLUtil.isValidUrl(url);
		int x = dimensions.x;
		int y = dimensions.y;
		int height = dimensions.height;
		int width = dimensions.width;
		boolean useBackground = properties.useBackground;
		int backgroundColor = 0;
		if (properties.useBackground) {
			// Alpha goes into the top byte: opacity 0.5 gives (int) 127.5 = 127, so color 0x000000
			// becomes 0x7F000000. The cast applies to the product, and the shift binds tighter
			// than the OR.
			backgroundColor = properties.backgroundColor | (int) (properties.backgroundOpacity * 255.0F) << 24;
		}
		int screenWidth = SMAdBannerView.screenWidth;
		int screenHeight = SMAdBannerView.screenHeight;
		// A size matching the screen in either orientation counts as full screen; on a 720 by 1280
		// screen, a request of 1280 by 720 also does.
		boolean fullScreen = screenWidth == width && screenHeight == height || screenWidth == height && screenHeight == width;
		// Any negative field forces full screen at the screen size.
		if (dimensions.x < 0 || dimensions.y < 0 || dimensions.height < 0 || dimensions.width < 0) {
			fullScreen = true;
			width = screenWidth;
			height = screenHeight;
		}
		// Goes on only while a mode is claimed, normally by the expand that posted this message.
		if (updateMode(2)) {
			if (view.pendingVideo) {
				UrlUtils.reportExpand(view.trackingUrl, view.trackingId);
			}
			view.animating = false;
			if (fullScreen) {
				// Full screen moves the web view into a dialog, and expandMode 2 makes collapse
				// dismiss that dialog.
				view.expandMode = 2;
				view.removeView(view.webView);
				DialogFactory.init();
				DialogOptions options = new DialogOptions();
				view.expandDialog = DialogFactory.create((Activity) view.getContext(), options, 0, 0, view.webView);
				if (view.expandDialog != null) {
					view.expandDialog.setSize(width, height);
					view.expandDialog.show();
				}
			} else {
				// The overlay path may lock orientation, then wraps the web view in a container
				// padded by x and y, so it appears at that offset inside the activity content
				// frame.
				view.lockOrientation(true, x, y, screenHeight, screenWidth, width, height);
				view.expandMode = 1;
				FrameLayout layout = (FrameLayout) view.getRootView().findViewById(android.R.id.content);
				view.removeView(view.webView);
				view.expandContainer = new RelativeLayout(view.getContext());
				if (useBackground) {
					view.expandContainer.setBackgroundColor(backgroundColor);
				}
				view.webView.setSize(width, height);
				view.expandContainer.addView(view.webView);
				view.expandContainer.setPadding(x, y, 0, 0);
				layout.addView(view.expandContainer);
			}
			// Reports the dimensions as received from the page, not the width and height adjusted
			// above.
			view.evaluateScript(new StringBuilder("window.srmaibridge.fireChangeEvent({ size: { width: ").append(dimensions.width)
					.append(", height: ").append(dimensions.height).append("},state: 'expanded'").append(" });")
					.toString());
			VideoManager.setExpandSize(width, height);
			// A video that handlePlayVideo prepared before expansion is placed under the web view,
			// filling the parent; the web view is brought in front so the ad's own controls stay
			// above it. Without a parent the method returns here, before the close button and
			// state are set.
			if (view.pendingVideo) {
				ViewGroup parent = (ViewGroup) view.webView.getParent();
				if (parent == null) {
					return;
				}
				VideoManager videoManager = VideoManager.getInstance(view.getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				parent.addView(videoManager, params);
				parent.bringChildToFront(view.webView);
				videoManager.setCompletionListener(new ExpandVideoListener(view, videoManager));
				videoManager.showAndPlay();
			}
			// The default close button is added unless the ad draws its own.
			if (!properties.useCustomClose) {
				AdUtils.setupCloseButton(view.webView, view, false);
			}
			// Marks the ad expanded, which lets handleUseCustomClose act and makes handlePlayVideo
			// play at once.
			view.viewState = 2;
			if (view.listener != null) {
				view.listener.onExpand();
				view.listener.onAppSuspend();
			}
		}
	}

	/**
	 * Changes this view's layout params in place; a missing key keeps the current value. The web
	 * view and the page get the new size, and the state becomes resized.
	 */
	static void handleResize(AdExpandView view, Bundle data) {
		view.viewState = 1;
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = data.getInt("resize_height", layoutParams.height);
		layoutParams.width = data.getInt("resize_width", layoutParams.width);
		view.webView.setSize(layoutParams.width, layoutParams.height);
		view.evaluateScript(new StringBuilder("window.srmaibridge.fireChangeEvent({ size: { width: ").append(layoutParams.width)
				.append(", height: ").append(layoutParams.height).append("},state: 'resized'").append("});").toString());
	}

	static void handleClose(AdExpandView view, Bundle data) {
		view.collapse();
	}

	/**
	 * Reverses handleResize: the page is told default, the layout params go back to the default
	 * size, and the web view is made visible again.
	 */
	static void handleCloseResized(AdExpandView view, Bundle data) {
		String script = new StringBuilder("window.srmaibridge.fireChangeEvent({  size: { width: ").append(view.defaultWidth)
				.append(", height: ").append(view.defaultHeight).append("},state: 'default'").append("});").toString();
		Log.d("DemoAds", new StringBuilder("closeResized: injection: ").append(script).toString());
		view.evaluateScript(script);
		view.viewState = 0;
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = view.defaultHeight;
		layoutParams.width = view.defaultWidth;
		view.webView.setVisibility(View.VISIBLE);
		view.webView.setSize(view.defaultWidth, view.defaultHeight);
	}

	// Shows a snapshot of the current content while the new url loads
	static void handleLoadUrl(AdExpandView view, Bundle data) {
		String url = data.getString("url");
		Bitmap snapshot = null;
		// A snapshot is only taken when the transition mode is not 0.
		if (SMAdBannerView.getTransitionMode() != 0 && view.webView != null) {
			View source = view.webView;
			source.buildDrawingCache();
			source.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
			Bitmap drawingCache = source.getDrawingCache();
			if (drawingCache != null) {
				// The cache is copied because it is destroyed on the next line.
				snapshot = Bitmap.createBitmap(drawingCache);
				source.destroyDrawingCache();
			}
		}
		// The snapshot is shown centred at the default size while the web view stays invisible;
		// animatePending lets handleAnimation animate between them.
		if (snapshot != null) {
			view.snapshotView.setImageBitmap(snapshot);
			ViewGroup.LayoutParams layoutParams = view.snapshotView.getLayoutParams();
			layoutParams.width = view.defaultWidth;
			layoutParams.height = view.defaultHeight;
			view.snapshotView.setLayoutParams(layoutParams);
			view.snapshotView.setScaleType(ImageView.ScaleType.CENTER);
			view.snapshotView.setVisibility(View.VISIBLE);
			if (view.webView != null) {
				view.webView.setVisibility(View.INVISIBLE);
			}
			view.animatePending = true;
		}
		if (view.webView != null) {
			view.webView.setSize(view.defaultWidth, view.defaultHeight);
		}
		if (view.webView != null) {
			WebView target = view.webView;
			if (view.sdkVersion == 0) {
				// Build.VERSION.SDK is a string, parsed once and cached.
				view.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			}
			// Before API 7 the same http url is reloaded instead of loaded again
			if (view.sdkVersion < 7) {
				// On these versions a null url returns before anything is loaded.
				if (url == null) {
					return;
				}
				if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
					if (view.lastUrl != null) {
						if (url.equalsIgnoreCase(view.lastUrl)) {
							target.reload();
							return;
						}
					}
					view.lastUrl = url;
					target.loadUrl(view.lastUrl);
					return;
				}
				view.lastUrl = null;
			}
			target.loadUrl(url);
		}
	}

	static void handleAnimation(AdExpandView view, Bundle data) {
		// Runs at most once per snapshot; type comes from the key startAnimation posts.
		if (view.animatePending) {
			AnimationHelper.log("Start Animation");
			int type = data.getInt("type");
			view.animating = true;
			AnimationHelper.animate(view.snapshotView, view.webView, type);
			view.animatePending = false;
		}
	}

	/**
	 * Runs fireErrorEvent("message", "action") in the page through webView directly, not
	 * evaluateScript, so it needs a live web view.
	 */
	static void handleError(AdExpandView view, Bundle data) {
		String message = data.getString("message");
		String action = data.getString("action");
		String script = new StringBuilder("window.srmaibridge.fireErrorEvent(\"").append(message).append("\", \"")
				.append(action).append("\")").toString();
		view.webView.loadUrl("javascript:" + script);
	}

	/**
	 * The view is hidden before the page is told, and handleShow reverses the order.
	 */
	static void handleHide(AdExpandView view, Bundle data) {
		view.webView.setVisibility(View.INVISIBLE);
		view.evaluateScript("window.srmaibridge.fireChangeEvent({ state: 'hidden' });");
	}

	static void handleShow(AdExpandView view, Bundle data) {
		view.evaluateScript("window.srmaibridge.fireChangeEvent({ state: 'default' });");
		view.webView.setVisibility(View.VISIBLE);
	}

	// Plays a video full screen, over the expanded ad or at the given position over the content of the window that shows the ad
	static void handlePlayVideo(AdExpandView view, Bundle data) {
		// The VideoManager singleton is used as the player view for every path below.
		VideoManager videoManager = VideoManager.getInstance(view.getContext());
		PlayerProperties properties = data.getParcelable("player_properties");
		ExpandDimensions dimensions = data.getParcelable("expand_dimensions");
		String url = data.getString("expand_url");
		// Only one web view may own the player; when another holds it, the busy state is reported
		// and nothing plays.
		if (!videoManager.tryAcquire(view.webView)) {
			videoManager.reportBusy(VideoManager.getActiveType(), view.webView);
			return;
		}
		// Full screen playback runs without inline mode or controls.
		if (properties.isFullscreen()) {
			properties.inline = false;
			properties.showControl = false;
			// When not expanded, the source is set with autoplay and marked pending, and the page
			// hears 'prepared'; handleExpand later attaches and plays it.
			if (view.viewState != 2) {
				properties.autoPlay = true;
				videoManager.setSource(properties, url);
				view.pendingVideo = true;
				view.webView.loadUrl("javascript:window.srmaibridge.fireChangeEvent({videoState: 'prepared'});");
				return;
			}
			// When expanded, the player is attached under the web view in its current parent and
			// started now.
			videoManager.setSource(properties, url);
			ViewGroup parent = (ViewGroup) view.webView.getParent();
			if (parent != null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				parent.addView(videoManager, params);
				parent.bringChildToFront(view.webView);
				videoManager.setCompletionListener(new InlineVideoListener(view));
				view.pendingVideo = true;
				videoManager.showAndPlay();
			}
		} else {
			if (properties.useExternalPlayer()) {
				UrlUtils.openExternal(view.getContext(), url, "video/*");
				return;
			}
			VideoManager player = VideoManager.getInstance(view.getContext());
			player.setSource(properties, url);
			// Needs expand_dimensions, which playVideo only adds when startStyle[0] is not -1.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dimensions.width, dimensions.height);
			params.topMargin = dimensions.y;
			params.leftMargin = dimensions.x;
			player.setLayoutParams(params);
			FrameLayout layout = new FrameLayout(view.getContext());
			FrameLayout content = (FrameLayout) view.webView.getRootView().findViewById(android.R.id.content);
			content.addView(layout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			layout.addView(player);
			// This view is hidden while the overlay plays; OverlayVideoListener is given the frame
			// layout.
			view.setVisibility(View.INVISIBLE);
			player.setCompletionListener(new OverlayVideoListener(view, layout));
			player.showAndPlay();
		}
	}

	// Plays audio through a 1x1 player view
	static void handlePlayAudio(AdExpandView view, Bundle data) {
		// The 1 by 1 player is added to this view's parent, so the view must be attached when this
		// runs.
		PlayerProperties properties = data.getParcelable("player_properties");
		String url = data.getString("expand_url");
		VideoManager videoManager = VideoManager.getInstance(view.getContext());
		videoManager.setSource(properties, url);
		videoManager.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		((ViewGroup) view.getParent()).addView(videoManager);
		videoManager.play();
	}

	static void handleMediaOperate(AdExpandView view, Bundle data) {
		String state = data.getString("meidaStates");
		VideoManager.getInstance(view.getContext()).operate(state);
	}

	static void handleUseCustomClose(AdExpandView view, Bundle data) {
		// Only acts while the ad is expanded, which is when the close button exists.
		if (view.viewState == 2) {
			boolean custom = data.getBoolean("custom");
			AdUtils.setupCloseButton(view.webView, view, custom);
		}
	}

	/**
	 * JSONObject.quote turns the url and the response into JavaScript string literals; a null
	 * response sends nothing.
	 */
	static void handleProxyResponse(AdExpandView view, Bundle data) {
		String response = data.getString("response");
		String url = data.getString("url");
		if (response != null) {
			view.evaluateScript(new StringBuilder("window.srmaibridge.fireResponseEvent(").append(JSONObject.quote(url))
					.append(",").append(JSONObject.quote(response)).append(")").toString());
		}
	}

	/**
	 * Sets firstLoad to false and always returns false, whatever value is passed.
	 */
	static boolean clearFirstLoad(AdExpandView view, boolean value) {
		view.firstLoad = false;
		return false;
	}

	// Stops media, puts the web view back into this view and drops any expanded state
	static void resetView(AdExpandView view) {
		// Restarts tracking with a fresh start time.
		if (view.tracker != null) {
			view.tracker.reset();
			view.tracker.setStartTime(System.currentTimeMillis());
		}
		if (VideoManager.isCreated()) {
			VideoManager videoManager = VideoManager.getInstance(view.getContext());
			if (videoManager.isOwnedBy(view.webView)) {
				videoManager.stop();
			}
		}
		if (view.webView != null) {
			AdUtils.release(view.webView);
		}
		// attachWebView removes the web view from the container or dialog first, so those can then
		// be dropped.
		view.attachWebView();
		if (view.expandContainer != null) {
			((ViewGroup) view.expandContainer.getParent()).removeView(view.expandContainer);
			view.expandContainer = null;
			// The shared mode is reset directly, without going through updateMode.
			activeMode = 0;
		}
		if (view.expandDialog != null) {
			view.expandDialog.dismiss();
			view.expandDialog = null;
			activeMode = 0;
		}
		view.expandMode = 1;
		view.viewState = 0;
	}

	/**
	 * Lets code holding only the view run page script through the private evaluateScript.
	 */
	static void runScript(AdExpandView view, String script) {
		view.evaluateScript(script);
	}

	static void startAnimation(AdExpandView view, int type) {
		// Code 4 with the key "type", the one handleAnimation reads.
		Message msg = new Message();
		msg.what = 4;
		Bundle data = msg.getData();
		data.putInt("type", type);
		view.handler.sendMessage(msg);
	}

	/**
	 * Clears pendingVideo and always returns false, whatever value is passed.
	 */
	static boolean clearPendingVideo(AdExpandView view, boolean value) {
		view.pendingVideo = false;
		return false;
	}
}
