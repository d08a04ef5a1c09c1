/*
 * Hosts an HTML ad in an Android WebView and lets page script drive it through an LMCtrMgr bridge:
 * open links, expand, resize, hide, show, close and play media. Most public entry points only pack
 * their arguments into a Message for the shared handler, and the do* methods do the work later.
 * Each state change ends by injecting a window.immobview.fireChangeEvent script so the page learns
 * its new state and size. viewState, the saved size and position, and the hidden and saved states
 * are shared across these paths, and saveCurrentState runs before a resize or expand so that
 * closeResized and resetContents can restore the geometry. An expand with a URL creates a second
 * IMWebView that links back to this one through previousWebView, and static helpers open links in
 * a browser or pass mailto: and tel: links to system apps.
 */
package cn.solmeto.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.webkit.CacheManager;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.solmeto.sdk.controller.LMCtrMgr;
import cn.solmeto.sdk.controller.LMPlayerController;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the focus and global-layout listener interfaces with empty bodies, so registering
 * itself as a global layout listener in initialize only keeps a listener that does nothing.
 */
public final class IMWebView extends WebView implements OnFocusChangeListener, OnGlobalLayoutListener{
	private boolean useCustomClose = false;
	private boolean modal = false;
	private boolean lockOrientation = false;
	/**
	 * When false, setLMBackGroundColor only stores the color, and doExpand and expandResize do not
	 * paint the container.
	 */
	private boolean useBackground = true;
	/**
	 * Stored without alpha; doExpand and expandResize combine it with backgroundOpacity to build
	 * the container color.
	 */
	private int backgroundColor = 0;

	String tag = this.getClass().getSimpleName();
	LMAdListener lmadListener = null;

	private LMCtrMgr ctrMgr = null;
	/**
	 * Static, so all instances share the language set by the most recently constructed view; the
	 * static openNewBrowser reads it for its localized messages.
	 */
	public static String language = null;

	private GestureDetector gestureDetector;
	
	/**
	 * viewState is the state reported to the page, viewStateBeforeHidden is the visible state that
	 * restoreViewState returns to, and savedViewState is the state captured by saveCurrentState
	 * and restored by closeResized.
	 */
	protected ViewState viewState = ViewState.DEFAULT;
	private ViewState viewStateBeforeHidden = ViewState.DEFAULT;
	private ViewState savedViewState = ViewState.DEFAULT;

	public static final String DIMENSIONS = "expand_dimensions";

	public static final String PLAYER_PROPERTIES = "player_properties";

	public static final String EXPAND_URL = "expand_url";

	/**
	 * Size in pixels; the setters take dp and multiply by Devices.density.
	 */
	private int lmmobWidth;
	private int lmmobHeight;
	/**
	 * Pixel offsets applied as the parent's left and top padding, or as the margins of a view
	 * created by addNewWebView.
	 */
	private int viewX;
	private int viewY;

	/**
	 * Geometry captured by saveCurrentState from a state that is neither RESIZED nor EXPANDED, and
	 * written back by closeResized and resetContents.
	 */
	private int savedWidth;
	private int savedHeight;
	private int savedX;
	private int savedY;

	/**
	 * Scaled by 255 into the top byte of the container color, so it is expected to lie between 0
	 * and 1.
	 */
	private float backgroundOpacity;

	private int childIndex;

	/**
	 * Set on the first attach so savedLayoutHeight and savedLayoutWidth hold the first layout size
	 * and are never overwritten.
	 */
	private boolean layoutSaved;
	private int savedLayoutHeight;
	private int savedLayoutWidth;

	/**
	 * Kept only for saveState, which stores it under "ad_path".
	 */
	private String localFilePath;

	/**
	 * State held at the moment of the latest doHide, which can also be HIDDEN or CLOSE; doShow
	 * reports it back to the page.
	 */
	private ViewState hiddenViewState;
	
	SolmetoView lmmobView = null;

	private String adId = null;
	
	//保留上一个showing的webview;
	private IMWebView previousWebView = null;
	
	//激活expand时open的webview
	IMWebView newWebView;
	/**
	 * True on a view created by addNewWebView. It makes doExpand return early and makes
	 * closeExpanded remove this view instead of shrinking it.
	 */
	public boolean isOpenNewWebView	 = false;

	/**
	 * Stays false until initJS has run once; while false, doHide and doShow skip their script
	 * injection and initJS skips bridge initialization.
	 */
	boolean initJSAble = false;

	/**
	 * When true, touches bypass the gesture detector and reach the WebView unchanged.
	 */
	boolean touchBlocked = false;

	/**
	 * Passed on through setScrollAble to a view created by addNewWebView.
	 */
	boolean scrollable = false;
	
	public static final int VISIABLITYTYPE_MYSELF = 1;

	/**
	 * Sets the shared language before initialize runs, so the static helpers use the current
	 * default locale.
	 */
	public IMWebView(Context context,String adId) {
		super(context);
		
		this.adId  = adId;
		language = Locale.getDefault().getLanguage();
		initialize();
	}

	public boolean isClose() {
		LogUtil.logInfo(tag, "isClose()  -- mViewState is:" + viewState);
		if (viewState == ViewState.CLOSE){
			return true;
		}
		return false;
	}

	public void open(String url) {
		LogUtil.logInfo(tag, "open() -- url:" + url);
		open(url, false);
	}

	/**
	 * Both arguments travel in the message bundle under "url" and "isExternalBroswer", so the
	 * navigation happens when the handler processes the message and not on the caller's stack.
	 */
	public void open(String url, boolean isExternalBroswer) {
		Message mMessage = new Message();
		mMessage.what = 100025;
		mMessage.getData().putString("url", url);
		mMessage.getData().putBoolean("isExternalBroswer", isExternalBroswer);
		handler.sendMessage(mMessage);
    }
	
	final void doOpen(String url, boolean isExternalBroswer){
		LogUtil.logInfo(tag, "open() -- the url is:" + url + "; isExternalBroswer is:" + isExternalBroswer);
		url = this.resolveFwUrl(url);
		LogUtil.logInfo(tag, "doOpen() -- url is:" + url);

		if (!isExternalBroswer) {
			Intent aIntent = new Intent();
			aIntent.setClass(this.getContext(), BrowserActivity.class);
			Bundle mBundle = new Bundle();

			mBundle.putString("url", url);
			aIntent.putExtras(mBundle);
			this.getContext().startActivity(aIntent);
			// 点击开始跳转
			if (lmadListener != null){
				lmadListener.onLeaveApplication(lmmobView);
			}

		} else {
			if (openNewBrowser(this.getContext(), url)){
				if (lmadListener != null){
					lmadListener.onLeaveApplication(lmmobView);
				}
			}
		}
	}

	public int getLmmobWidth() {
		return this.lmmobWidth;
	}

	/**
	 * Converts dp to pixels rounded to the nearest int; for example, 320 dp at density 1.5 stores
	 * 480.
	 */
	public void setLmmobWidth(int widthInDp) {
		LogUtil.logInfo(tag, "getWidth():"+this.getWidth() +";this.width:"+this.lmmobWidth);
		this.lmmobWidth = Math.round(widthInDp * Devices.density);
		LogUtil.logInfo(tag, "setLmmobWidth() -- the width is:" + widthInDp + "; the x is:" + this.viewX + ";mDensity is:" + Devices.density);
	}

	/**
	 * Centers the ad horizontally: the free width in dp is halved in integer arithmetic and then
	 * scaled to pixels. A 320 dp screen and a 300 dp ad give (20 / 2) * 1.5 = 15 px at density
	 * 1.5.
	 */
	public void setLmmobX(int adWidthInDp) {
		this.viewX = Math.round(((Devices.screenWidth - adWidthInDp) / 2 ) * Devices.density);
		LogUtil.logInfo(tag, "setLmmobX(): Devices.sw:" + (Devices.screenWidth * Devices.density) + "; x:" + this.viewX + ";width:" + adWidthInDp);
	}

	/**
	 * Uses the same centering rule as setLmmobX on the vertical axis: a 480 dp screen and a 250 dp
	 * ad give 115 dp, or 230 px at density 2.
	 */
	public void setLmmobY(int adHeightInDp) {
		this.viewY = Math.round((Devices.screenHeight - adHeightInDp) / 2 * Devices.density);
		LogUtil.logInfo(tag, "setLmmobY(): Devices.sh:" + (Devices.screenHeight * Devices.density) + "; y:" + this.viewY + ";height:" + adHeightInDp);
	}

	public int getLmmobHeight() {
		return this.lmmobHeight;
	}

	public void setLmmobHeight(int heightInDp) {
		LogUtil.logInfo(tag, "getHeight():"+this.getHeight() +";this.height:"+this.lmmobHeight);
		this.lmmobHeight = Math.round(heightInDp * Devices.density);
		LogUtil.logInfo(tag, "setLmmobHeight() -- the height is:" + heightInDp + "; the y is:" + this.viewY + "; Devices.sh:" + Devices.screenHeight);
	}

	/**
	 * Queues the script instead of running it, so scripts are applied in posting order when the
	 * handler processes them.
	 */
	public void injectJavaScript(String str) {
		LogUtil.logInfo(tag, "injectJavaScript() -- the str is:" + str);
		Message injectMsg = this.handler.obtainMessage(100038);
		injectMsg.getData().putString("javascriptStr", str);
		this.handler.sendMessage(injectMsg);
	}

	/**
	 * Runs the script as a javascript: URL; a null script is ignored, and an exception from
	 * loadUrl is logged instead of thrown.
	 */
	void loadJavascript(String js) {
		try {
			if (js != null) {
				super.loadUrl("javascript:" + js);
			}
		} catch (Exception ex) {

			Log.e(tag, "super webkit is null,so can't loadUrl!");
		}
	}

	public boolean getUseCustomClose() {
		return this.useCustomClose;
	}

	public void setUseCustomClose(boolean useCustomClose) {
		this.useCustomClose = useCustomClose;
	}

	public boolean isModal() {
		return this.modal;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	public boolean lockOrientation() {
		return this.lockOrientation;
	}

	public void setLockOrientation(boolean lockOrientation) {
		this.lockOrientation = lockOrientation;
	}

	public boolean useBackground() {
		return this.useBackground;
	}

	public void setUseBackground(boolean useBackground) {
		this.useBackground = useBackground;
	}

	public int getBackgroundColor() {
		return this.backgroundColor;
	}

	/**
	 * Always stores the color so a later expand can use it, but paints this view only when
	 * useBackground is on.
	 */
	public void setLMBackGroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		if (this.useBackground) {
			this.setBackgroundColor(backgroundColor);
		}
	}

	public float backgroundOpacity() {
		return this.backgroundOpacity;
	}

	public void setBackgroundOpacity(float backgroundOpacity) {
		this.backgroundOpacity = backgroundOpacity;
	}

	/**
	 * An empty or blank url shows a localized toast and returns false. Otherwise the stock browser
	 * component is targeted explicitly, and if it is not installed, a plain ACTION_VIEW intent
	 * lets the system pick a handler. Returns true only when one of the startActivity calls did
	 * not throw; every other failure shows the not-found toast and ends at false.
	 */
	public static boolean openNewBrowser(Context context, String url) {
		LogUtil.logInfo("web", "open browser -- url:" + url);
		if (url == null || "".equals(url.trim())) {
			String localizedText = MessageTable.getMessage(language, "messagedata_lmerror_urlnull");
			String localizedText2 = MessageTable.getMessage(language, "messagedata_lmerror_notopenweb");

			Toast.makeText(context, localizedText + localizedText2,
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			Intent browserIntent = new Intent();
			browserIntent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			browserIntent.setData(uri);
			// The explicit component sends the link to that browser and not to whatever app claims
			// the URL.
			browserIntent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");

			String localizedText = MessageTable.getMessage(language, "messagedata_lmerror_notfindsyswebbrower");
			try {
				context.startActivity(browserIntent);
				return true;
			} catch (ActivityNotFoundException anf) {
				LogUtil.logException(anf);
				// The second attempt has no class name, so any app registered for the URI can take
				// it.
				try {
					Intent browserIntent2 = new Intent();
					browserIntent2.setAction(Intent.ACTION_VIEW);
					browserIntent2.setData(uri);
					context.startActivity(browserIntent2);
					return true;

				} catch (ActivityNotFoundException anf2) {
					LogUtil.logException(anf2);
					Toast.makeText(context, localizedText,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					LogUtil.logException(e);
					Toast.makeText(context, localizedText,
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				LogUtil.logException(e);
				Toast.makeText(context, localizedText,
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	public void hide() {
		LogUtil.logInfo(tag, "hide()");
		handler.sendEmptyMessage(100016);
	}

	/**
	 * hiddenViewState keeps the state from before this call. viewStateBeforeHidden changes only
	 * when the view was EXPANDED, RESIZED or DEFAULT, so hiding an already hidden view keeps the
	 * state that show will restore. The view goes GONE even before the bridge is initialized, but
	 * the page hears about it only once initJSAble is true.
	 */
	protected void doHide(int reason) {
		LogUtil.logInfo(tag, "doHide() -- mViewState is:" + viewState);
		hiddenViewState = viewState;
		switch(this.viewState) {
		case EXPANDED:
		case RESIZED:
		case DEFAULT:
			viewStateBeforeHidden = viewState;
			viewState = ViewState.HIDDEN;
			break;
		case HIDDEN:
		case CLOSE:
		}

		this.setVisibility(View.GONE);
		if(!initJSAble){
			return;
		}
		String injection = "window.immobview.fireChangeEvent({ state: '"
			+ viewState.toString().toLowerCase() + "' });";
		this.injectJavaScript(injection);
	}

	public void show() {
		LogUtil.logInfo(tag, "show()");
		handler.sendEmptyMessage(100017);
	}
	
	/**
	 * Restores visibility first. Only after JS init does it notify onPresentScreen and report
	 * hiddenViewState, the state captured by the latest doHide, falling back to the current state
	 * when nothing has been hidden yet.
	 */
	protected void doShow() {
		restoreViewState();
		LogUtil.logInfo(tag, "lmadListener() -- lmadListener is:" + lmadListener + ";  initJSAble:" + initJSAble);
		if(!initJSAble){
			return;
		}
		if (lmadListener != null){
			lmadListener.onPresentScreen(lmmobView);
		}
		String injection = null;
		LogUtil.logInfo(tag, "doShow() -- hiddenState:" + hiddenViewState);
		if (hiddenViewState != null){
			injection = "window.immobview.fireChangeEvent({ state: '"
				+ hiddenViewState.toString().toLowerCase() + "' });";
		} else {
			injection = "window.immobview.fireChangeEvent({ state: '" + viewState.toString().toLowerCase() + "' });";
		}
		this.injectJavaScript(injection);
	}

	/**
	 * Only HIDDEN and CLOSE are restored, to viewStateBeforeHidden. A visible view is left as it
	 * is, so a second call changes nothing.
	 */
	protected void restoreViewState() {
		if (viewState == ViewState.HIDDEN || viewState == ViewState.CLOSE) {
			// Restore the view state.
			LogUtil.logWarning(tag, "setViewState");
			viewState = viewStateBeforeHidden;
			setVisibility(View.VISIBLE);
			this.requestFocus();
		}
	}
	
	/**
	 * Clears initJSAble on both this view and lmmobView, so the next page load must run initJS
	 * again. Only an lmmobView whose ad type is 2 is told to reload its framework.
	 */
	final void requestNextAd(){
		LogUtil.logInfo(tag, "requestnextAd() -- the lmmobView is:" + lmmobView);
		if (lmmobView != null){
			final int adtype = lmmobView.getAdtype();
			initJSAble = false;
			lmmobView.setInitJsAble(initJSAble);
			if (adtype == 2) {
				lmmobView.setAdR(false);
				lmmobView.reloadFramework();
			}
		}
	}

	/**
	 * Ignores the call once the state is CLOSE; otherwise the close runs when the handler
	 * processes the message.
	 */
	public void close() {
		LogUtil.logInfo(tag, "close() -- the mViewState is:" + viewState.toString());
		LogUtil.logInfo(tag, "close() -- this is:" + this);
		if (viewState == ViewState.CLOSE){
			LogUtil.logInfo(tag, "close() -- the mViewState is close so can't do again~~");
			return;
		}

		handler.sendEmptyMessage(100015);
	}

	/**
	 * Fills the caller's array with this view's window coordinates, so loc must have at least two
	 * slots.
	 */
	public void getADLocationInWindow(int[] loc) {
		this.getLocationInWindow(loc);
		final int x = loc[0];
		final int y = loc[1];
		LogUtil.logInfo(tag, "getLocationInWindow() -- the x is:" + x + ";  the y is:" + y);
	}

	/**
	 * The message and action travel in the bundle and are processed later on the handler.
	 */
	public void raiseError(String message, String action) {
		final Message msg = this.handler.obtainMessage(100023);
		Bundle hash = new Bundle();
		hash.putString("message", message);
		hash.putString("action", action);
		msg.setData(hash);
		this.handler.sendMessage(msg);
	}

	/**
	 * On the view that was expanded, it returns to DEFAULT: any child view is removed, the saved
	 * size and offsets are restored, and the page receives the default size in pixels, whereas
	 * doExpand reports dp. On a view created by addNewWebView, it instead removes itself and
	 * reactivates the view that opened it.
	 */
	protected synchronized void closeExpanded() {
		LogUtil.logInfo(tag, "closeExpanded() -- isOpenNewWebView is:" + isOpenNewWebView);
		if (!isOpenNewWebView){
			viewState = ViewState.DEFAULT;
			this.removeExpandedView();
			this.resetContents();
			final String injectStr = "window.immobview.fireChangeEvent({ state: '"
					+ ViewState.DEFAULT.toString().toLowerCase() + "',"
					+ " size: " + "{"
					+ " width: " + this.lmmobWidth + ", "
					+ "height: " + this.lmmobHeight + "}"
					+ "});";
			LogUtil.logWarning(tag, "closeExpanded: injection44444444444: " + injectStr);
			this.injectJavaScript(injectStr);
		}else{
			removeNewWebView();
		}
	}

	/**
	 * Removes whatever child is last in the parent, then drops the reference. Does nothing when no
	 * child view was created.
	 */
	protected void removeExpandedView(){
		if (this.newWebView != null){
			ViewGroup vg = (ViewGroup) (this.getParent());
			if (vg != null) {
				vg.removeViewAt(vg.getChildCount() - 1);
			}
			this.newWebView = null;
		}
	}
	
	/**
	 * Makes the opener visible again and clears its open-new flag, so that its own closeExpanded
	 * takes the shrinking branch. It then calls close on the opener and detaches this view from
	 * its parent.
	 */
	protected void removeNewWebView(){
		LogUtil.logWarning(tag,"removeNewWebView: remove curr view and show preView ,and the preWebView is:" + previousWebView);
		final ViewGroup vg = (ViewGroup)this.getParent();
		LogUtil.logInfo(tag, "removeNewWebView() -- the parent is:" + vg);
		if (previousWebView != null){
			previousWebView.setVisibility(View.VISIBLE);
			previousWebView.setOpenNewWebView(false);
			previousWebView.close();
		}
		if (vg != null){
			vg.removeView(this);
		}
	}

	/**
	 * Puts back the state and size captured by saveCurrentState. The chained assignment updates
	 * both the layout params and the lmmob fields, and the page receives the restored size in
	 * pixels.
	 */
	protected void closeResized() {
		viewState = savedViewState;
		LogUtil.logInfo(tag, "closeResized() -- mViewState_beforeHiddenState is:" + viewStateBeforeHidden);
		lmmobWidth = this.getLayoutParams().width = savedWidth;
		lmmobHeight = this.getLayoutParams().height = savedHeight;
		this.requestLayout();

		final String injectStr = "window.immobview.fireChangeEvent({ state: '"
			+ viewState.toString().toLowerCase() + "',"
			+ " size: " + "{"
			+ " width: " + this.lmmobWidth + ", "
			+ "height: " + this.lmmobHeight + "}"
			+ "});";
		LogUtil.logWarning(tag, "closeResized: injection: " + injectStr);
		this.injectJavaScript(injectStr);
	}

	/**
	 * stateStr is quoted inside the script, but packageName is inserted as it stands, so the
	 * caller must pass a valid JavaScript literal such as a quoted string.
	 */
	public void adwallchange(String stateStr, String packageName){
		final String injectStr = "window.immobview.fireChangeEvent({ state:'"
			+ stateStr + "',"
			+ "packagename:" + packageName
			+ "});";
		LogUtil.logWarning(tag, "adwallchange: injection: " + injectStr);
		this.injectJavaScript(injectStr);
	}

	/**
	 * The url goes under EXPAND_URL, which doExpand reads back.
	 */
	public void expand(String url) {
		LogUtil.logInfo(tag, "expand() -- the url is:" + url);
		Message msg = this.handler.obtainMessage(100018);
		Bundle data = new Bundle();
		data.putString(EXPAND_URL, url);
		msg.setData(data);
		this.handler.sendMessage(msg);
	}

	public void expand() {
		LogUtil.logInfo(tag, "ep_rsi");
		Message msg = this.handler.obtainMessage(100042);
		this.handler.sendMessage(msg);
	}

	/**
	 * Saves the geometry first so a resize from DEFAULT can be undone later. When an expanded
	 * child view exists, the parent's last child is removed. DEFAULT and EXPANDED both become
	 * RESIZED, while HIDDEN and CLOSE keep their state, although the page is still told resized.
	 */
	void doResize(Message msg) {
		this.saveCurrentState();
		if(viewState==ViewState.EXPANDED&&newWebView!=null)
		{
			ViewGroup vg = (ViewGroup) (this.getParent());
			LogUtil.logInfo(tag, "doResize() -- vg:" + vg);
			if (vg != null){
				LogUtil.logInfo(tag, "doResize() -- vg.getChildCount():" + vg.getChildCount());
			}
			vg.removeViewAt(vg.getChildCount() - 1);
			newWebView = null;
		}
		if (viewState == ViewState.DEFAULT || viewState == ViewState.EXPANDED){
			viewState = ViewState.RESIZED;
		}
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// The values arrive from resize already in pixels; when a key is missing, the current
		// layout size is kept.
		lp.height = msg.getData().getInt("resize_height", lp.height);
		lp.width = msg.getData().getInt("resize_width", lp.width);
		final String injectStr = "window.immobview.fireChangeEvent({ state: '"
				+ ViewState.RESIZED.toString().toLowerCase() + "'," +
				" size: { width: " + lp.width + ", " + "height: " + lp.height + "}"
				+ "});";
		LogUtil.logInfo(tag, "doResize() -- the injection is:" + injectStr);
		this.injectJavaScript(injectStr);
		this.requestLayout();	
	}

	/**
	 * Skips the capture while RESIZED or EXPANDED, so chained resize and expand calls keep the
	 * geometry from before the first of them. For example, a 320x50 DEFAULT view resized to
	 * 320x250 and then expanded still restores 320x50.
	 */
	public void saveCurrentState() {
		LogUtil.logInfo(tag, "saveCurrentState() -- the mViewState:" + viewState);
		if(viewState!=ViewState.RESIZED&&viewState!=ViewState.EXPANDED)
		{
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			savedViewState = viewState;
			savedWidth = lp.width;
			savedHeight = lp.height;
 			savedX = this.viewX;
 			savedY = this.viewY;
 			LogUtil.logInfo(tag, ("saveCurrentState() -- the x:" + viewX + "; the y:" + viewY));
		}
	}

	void doExpand(Bundle b) {
		LogUtil.logInfo(tag, "doExpand() -- width:" + this.lmmobWidth+";height:"+this.lmmobHeight);
		IMWebView webView = null;
		LogUtil.logWarning(tag, "doExpand: lmmobView: " + lmmobView +",mViewState is:" + viewState);
		if (viewState == ViewState.EXPANDED)
		{
			return;
		}
		String url = b.getString(EXPAND_URL);
		if (isOpenNewWebView){
			return;
		}
		if (url != null
				&& (URLUtil.isValidUrl(url)|| url.trim().toLowerCase().startsWith("fw://")|| url.trim().toLowerCase().startsWith("file://"))){
			url = this.resolveFwUrl(url);
			LogUtil.logInfo(tag, "doExpand() -- the url is:" + url);
			webView = this.addNewWebView(url);
			newWebView = webView;
			if( webView != null){
				LogUtil.logWarning(tag, "doexpand -- the height222222222="+webView.getLayoutParams().height+"width="+webView.getLayoutParams().width);
				LogUtil.logWarning(tag, "doexpand -- the height222222222="+webView.isOpenNewWebView);
			}

		} else {
			final FrameLayout currAdRootView = this.changeContentArea();
			if (useBackground && currAdRootView != null){
				// The opacity becomes the alpha byte, OR-ed with a color that should carry no
				// alpha of its own: opacity 0.5 gives 127 << 24, so black becomes 0x7F000000.
				currAdRootView.setBackgroundColor((((int) (backgroundOpacity * 255)) << 24 | backgroundColor));
			}
			LogUtil.logInfo(tag, "doexpand() -- useBackground:" + useBackground + "; the color is:" + (((int) (backgroundOpacity * 255)) << 24 | backgroundColor));
		}
		// addNewWebView sets isOpenNewWebView on the child, so this branch uses the child's
		// requested layout size, which can be MATCH_PARENT (-1); otherwise this view's last
		// measured size is used.
		if (webView != null && webView.isOpenNewWebView){
			lmmobHeight = webView.getLayoutParams().height;
			lmmobWidth = webView.getLayoutParams().width;
			LogUtil.logWarning(tag, "doexpand -- the height5555555552="+lmmobHeight+"width="+lmmobWidth);

		}else{
			lmmobHeight = this.getHeight();
			lmmobWidth = this.getWidth();
			
			LogUtil.logWarning(tag, "doexpand -- the height="+lmmobHeight+"width="+lmmobWidth);
		}
		// Converts pixels back to dp for the page; for example, 480 px at density 1.5 reports 320.
		int dWidth = Math.round(lmmobWidth / Devices.density);
		int dHeight = Math.round(lmmobHeight / Devices.density);

		StringBuilder injectStr = new StringBuilder();
		injectStr.append("window.immobview.fireChangeEvent({ state: 'expanded',");
		injectStr.append(" size: { width: " + dWidth + ", ");
		injectStr.append("height: " + dHeight + "}");
		injectStr.append(" });");
		this.injectJavaScript(injectStr.toString());

		if (viewState == ViewState.DEFAULT || viewState == ViewState.RESIZED ){
			viewState = ViewState.EXPANDED;
		}
		if (webView != null){
			LogUtil.logInfo(tag, "doExpand() -- view.ViewState is:" + webView.getViewState());
		}
		
		LogUtil.logWarning(tag, "doExpand: lmmobView: " + lmmobView);
	}
	
	/**
	 * Does the same in-place enlargement as the non-URL branch of doExpand, but reports nothing to
	 * the page and leaves viewState unchanged.
	 */
	final void expandResize(){
		LogUtil.logInfo(tag, "expandResize()");
		final FrameLayout currAdRootView = this.changeContentArea();
		if (useBackground && currAdRootView != null){
			currAdRootView.setBackgroundColor((((int) (backgroundOpacity * 255)) << 24 | backgroundColor));
		}
		this.lmmobHeight = this.getHeight();
		this.lmmobWidth = this.getWidth();
	}

	private String resolveFwUrl(String url) {
		if(url==null)
			url ="";
		if (url.trim().toLowerCase().startsWith("fw://")) {
			url = url.replace("fw://", "");
			if (!url.startsWith("/")) {
				url = "/" + url;
			}
			url = "file://"+ FileUtil.getAppDataPath(this.getContext(), SolmetoView.adUnitID) + url;
		}
		return url;
	}

	public void setLmadListener(LMAdListener listener) {
		this.lmadListener = listener;
		if (ctrMgr != null) {
			ctrMgr.setLMadListener(listener);
		}
	}

	/**
	 * Replaces the manager created in initialize; the object already registered with
	 * addJavascriptInterface stays the first manager.
	 */
	public void setMgr(LMCtrMgr mgr) {
		this.ctrMgr = mgr;
	}

	/**
	 * Converts the requested dp size to pixels before queuing, so doResize works in pixels: 300 by
	 * 250 at density 2 becomes 600 by 500.
	 */
	public void resize(int width, int height) {
		LogUtil.logInfo(tag, "resize() -- width is:" + width + "; height:" + height + "; density is:" + Devices.density);
		Message msg = this.handler.obtainMessage(100014);
		Bundle data = new Bundle();
		data.putInt("resize_width", Math.round(width * Devices.density));
		data.putInt("resize_height", Math.round(height * Devices.density));
		msg.setData(data);
		this.handler.sendMessage(msg);
	}

	/**
	 * Applies lmmobWidth and lmmobHeight to the layout params and positions the view through the
	 * parent's padding. The parent is cast to FrameLayout, so it must be one; null is returned
	 * when there is no parent.
	 */
	private FrameLayout changeContentArea() {
		ViewGroup vg = (ViewGroup) (this.getParent());
		LogUtil.logInfo(tag, ("changeContentArea() -- backGround add this, width is:" + lmmobWidth + "; height:" + lmmobHeight + ", x:" + viewX + "; y:" + viewY));
		this.getLayoutParams().width = lmmobWidth;
		this.getLayoutParams().height = lmmobHeight;
		
		
		if (vg != null) {
			vg.setPadding(this.viewX, this.viewY, 0, 0);
		}
		this.invalidate();		
		return (FrameLayout) vg;
	}

	/**
	 * Restores the size and offsets saved by saveCurrentState. If the hierarchy holds a view with
	 * id 100, this view is taken out of the wrapper with id 101, the wrapper is removed from the
	 * content frame, and the view goes back into the placeholder's parent at childIndex in place
	 * of the placeholder.
	 */
	public void resetContents() {
		LogUtil.logInfo(tag, "resetContents()");

		// Remove the webview from the view hierarchy if it's been added
		final FrameLayout rootView = (FrameLayout) this.getRootView()
				.findViewById(android.R.id.content);
		final FrameLayout adWebViewWrapper = (FrameLayout) this.getRootView()
				.findViewById(101);

		final FrameLayout placeHolder = (FrameLayout) this.getRootView()
				.findViewById(100);

		lmmobWidth = this.getLayoutParams().width = savedWidth;
		lmmobHeight = this.getLayoutParams().height = savedHeight;

		this.viewX = savedX;
		this.viewY = savedY;
		LogUtil.logInfo(tag, ("resetContents() -- x:" + viewX + "; y:" + viewY));
		LogUtil.logInfo(tag, "resetContents() -- width:" + lmmobWidth + "; height:" + lmmobHeight);
		//设置外围的padding, 实现用户自定义坐标需求
		if (this.getParent() != null) {
			((ViewGroup) this.getParent()).setPadding(this.viewX, this.viewY, 0, 0);
		}
		if (placeHolder != null) {
			final ViewGroup parent = (ViewGroup) placeHolder
					.getParent();
			adWebViewWrapper.removeView(this);
			rootView.removeView(adWebViewWrapper);
			this.resetLayout();
			parent.addView(this, this.childIndex);
			parent.removeView(placeHolder);
		}
		
		this.requestLayout();
		LogUtil.logInfo(tag, "resetContents() -- width:" + lmmobWidth + "; height:" + lmmobHeight);
	}

	/**
	 * Applies the layout size captured on first attach, if one was captured, and makes the view
	 * visible again.
	 */
	private void resetLayout() {
		LogUtil.logInfo(tag, "resetLayout() -- mState:" + viewState.toString());
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		if (layoutSaved) {
			lp.height = savedLayoutHeight;
			lp.width = savedLayoutWidth;
		}

		this.setVisibility(View.VISIBLE);
		this.requestLayout();
	}

	/**
	 * Captures the layout size only on the first attach, so later detach and reattach cycles
	 * cannot overwrite the original with an enlarged size.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogUtil.logDebug(tag, "onAttachedToWindow() -- lmmobView is:" + lmmobView);
		if (!layoutSaved) {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			savedLayoutHeight = lp.height;
			savedLayoutWidth = lp.width;
			layoutSaved = true;
		}
	}

	/**
	 * When the detector consumes a gesture, the event is rewritten to ACTION_CANCEL before the
	 * WebView sees it, so the page does not act on it as well.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchBlocked) {
			if (gestureDetector.onTouchEvent(ev)) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Every detach empties the WebView cache directory.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.logDebug(tag, "onDetachedFromWindow()");
		clearCacheFiles();
	}
	
	/**
	 * Reloads only the path that saveState stored under "ad_path" and returns null, so no back and
	 * forward history is restored.
	 */
	public WebBackForwardList restoreState(Bundle inState) {
		this.loadUrl(inState.getString("ad_path"));
		return null;
	}
	
	/**
	 * Saves only localFilePath, not the WebView's history.
	 */
	public WebBackForwardList saveState(Bundle outState) {
		
		outState.putString("ad_path", localFilePath);
		return null;
	}

	/**
	 * Builds a new LMPlayerController on every call; the url and properties come from the bundle
	 * keys that playAudio fills.
	 */
	private void doPlayAudio(Bundle b) {
		String url = b.getString(EXPAND_URL);
		String propertiesStr = b.getString(PLAYER_PROPERTIES);

		LMPlayerController controller = new LMPlayerController(this, this.getContext());
		controller.playAudio(url, propertiesStr);
	}
	
	public void playAudioImpl(Bundle b){
		this.doPlayAudio(b);
	}

	/**
	 * playAudio and playVideo post their data under the same EXPAND_URL and PLAYER_PROPERTIES keys
	 * that doPlayAudio reads.
	 */
	public void playAudio(String url, String properties) {
		Message msg = this.handler.obtainMessage(100022);
		msg.getData().putString(EXPAND_URL, url);
		msg.getData().putString(PLAYER_PROPERTIES, properties);
		this.handler.sendMessage(msg);
	}

	public void playVideo(String url, String properties) {
		Message msg = this.handler.obtainMessage(100021);
		msg.getData().putString(EXPAND_URL, url);
		msg.getData().putString(PLAYER_PROPERTIES, properties);
		this.handler.sendMessage(msg);
	}

	public ViewState getViewState() {
		return viewState;
	}

	/**
	 * Every clearView also undoes an expansion or resize, stops the bridge listeners and restores
	 * the layout from the first attach.
	 */
	@Override
	public void clearView() {
		super.clearView();
		LogUtil.logInfo(tag, "clearView()");
		reset();
	}

	/**
	 * Only EXPANDED and RESIZED are unwound; DEFAULT, HIDDEN and CLOSE go straight to stopping
	 * listeners and restoring the layout.
	 */
	private void reset() {
		LogUtil.logInfo(tag, "reset() -- mViewState is:" + viewState.toString());
		if (viewState == ViewState.EXPANDED){
			this.closeExpanded();
		} else if (viewState == ViewState.RESIZED){
			this.closeResized();
		}
		
		this.invalidate();

		if (ctrMgr != null) {
			ctrMgr.stopAllListeners();
		}
		this.resetLayout();
	}	

	/**
	 * Read back only by saveState.
	 */
	public void setmLocalFilePath(String url) {
		this.localFilePath = url;
	}

	public void setViewX(int x) {
		this.viewX = x;
		LogUtil.logDebug(tag, "setViewX() -- x is:" + x);
	}

	public void setViewY(int y) {
		this.viewY = y;
		LogUtil.logDebug(tag, "setViewY() -- y is:" + y);
	}

	public int getViewX() {
		return viewX;
	}

	public int getViewY() {
		return viewY;
	}

	/**
	 * Both flags travel in the message bundle and take effect when the handler processes it.
	 */
	public void setScrollAble(boolean scrollAble, boolean expand) {
		LogUtil.logDebug(tag, "setScrollAble() -- scrollAble is:" + scrollAble + "; expand is:" + expand);
		final Message msg = this.handler.obtainMessage(100037);
		msg.getData().putBoolean("scrollable", scrollAble);
		msg.getData().putBoolean("expand", expand);
		this.handler.sendMessage(msg);
	}

	/**
	 * Deletes the files directly under the cache base directory and then the directory itself;
	 * File.delete does not remove a non-empty subdirectory, so the directory remains if any are
	 * left.
	 */
	public void clearCacheFiles() {
		File cacheFileBaseDir = CacheManager.getCacheFileBaseDir();
		if (cacheFileBaseDir != null && cacheFileBaseDir.exists()
				&& cacheFileBaseDir.isDirectory()) {
			File[] files = cacheFileBaseDir.listFiles();
			for (File f : files) {
				f.delete();
			}
			cacheFileBaseDir.delete();
		}
	}

	/** Handle messages between JS and Java **/
	private Handler handler = new MessageHandler(this);

	public void setLmmobView(SolmetoView lmmobView) {
		this.lmmobView = lmmobView;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		return ;
	}

	public void onGlobalLayout() {
		return ;
	}

	/**
	 * Returns null for a null or blank url. Otherwise it builds a child IMWebView with the same
	 * adId, sized from lmmobWidth and lmmobHeight and offset by viewX and viewY. The child gets
	 * its own LMCtrMgr and a link back to this view, and is wrapped in a full-size FrameLayout
	 * inserted as the parent's second child. It starts GONE and begins loading at once.
	 */
	private IMWebView addNewWebView(String url){
		LogUtil.logInfo(tag, "addNewWebView() -- the url is:" + url);
		LogUtil.logWarning(tag, "addNewWebView() -- width="+lmmobWidth+"height="+lmmobHeight+"; x:" + viewX + "; y:" + viewY);
		if (url != null && !"".equals(url.trim())){
			if (url.trim().toLowerCase().startsWith("fw://")){
				url = url.replace("fw://", "");
				url = "file://" + FileUtil.getAppDataPath(this.getContext(), this.adId) +"/"+ url;
			}
			FrameLayout backGround = new FrameLayout(this.getContext());
			final IMWebView view = new IMWebView(this.getContext(), this.adId);
			
			backGround.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			backGround.setPadding(this.viewX, this.viewY, 0, 0);

			// Zero means no size was set, so the child fills its wrapper.
			if (lmmobWidth == 0){
				lmmobWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			if (lmmobHeight == 0){
				lmmobHeight = ViewGroup.LayoutParams.MATCH_PARENT;
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lmmobWidth, lmmobHeight);
			lp.setMargins(this.viewX, this.viewY, 0, 0);
			view.setLayoutParams(lp);
			view.setLmmobView(lmmobView);
			view.getCtrMgr().setLmmobView(lmmobView);
			// The child's setters take dp and multiply by density again, so a 480 px height at
			// density 1.5 becomes 320 dp and then 480 px.
			view.setLmmobHeight(Math.round(lmmobHeight / Devices.density));
			view.setLmmobWidth(Math.round(lmmobWidth / Devices.density));
			view.setFocusableInTouchMode(true);
			view.getSettings().setJavaScriptEnabled(true);
			view.setViewX(viewX);
			view.setViewY(viewY);
			view.setScrollAble(this.scrollable, false);
			LogUtil.logInfo(tag, "addNewWebView() -- the webView height is:" + view.getLmmobHeight() + "; the webview width is:" + view.getLmmobWidth() + "; the  x is:" + view.getViewX() + "; the webView y is:" + view.getViewY());
			LogUtil.logInfo(tag, "addNewWebView() -- the webView.getViewState() is:" + view.getViewState());

			// Replaces the manager the child created in its own constructor; the bridge registered
			// there keeps that first manager.
			final LMCtrMgr viewMgr = new LMCtrMgr(view, this.getContext());
			viewMgr.setLmmobView(lmmobView);
			view.setMgr(viewMgr);
			
			//收集上一次打开的webview，
			view.setPreviousWebView(this);
			// The back link lets the child's removeNewWebView reach this view, and the flag sends
			// the child's closeExpanded down that path.
			view.setOpenNewWebView(true);
			final ViewGroup vg = (ViewGroup) this.getParent();
			backGround.addView(view, lp);
			// Index 1 places the wrapper right after the parent's first child.
			vg.addView(backGround, 1);
			view.setVisibility(View.GONE);
			
			view.loadUrl(url);
			view.getSettings().setUseWideViewPort(true);
			// Switches the window to adjust-resize so the soft keyboard shrinks the layout instead
			// of covering the page; the cast requires the context to be an Activity.
			view.requestFocus();
			((Activity)view.getContext()).getWindow()
			.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			return view;
		}
		return null;

	}

	/**
	 * Makes the background fully transparent, turns off scrolling and scroll bars, and stores the
	 * WebView user agent in Devices.userAgent. It also enables JavaScript and creates the bridge
	 * manager before the clients and layout listener are attached.
	 */
	private void initialize() {
		LogUtil.logInfo(tag, "initialize()");
		this.setScrollContainer(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(Color.parseColor("#00000000"));
		gestureDetector = new GestureDetector(new GestureListener(this));
		Devices.userAgent = this.getSettings().getUserAgentString();
		this.getSettings().setJavaScriptEnabled(true);
		ctrMgr = new LMCtrMgr(this, this.getContext());
		// Below 17 (JELLY_BEAN_MR1) page script could reach every public method of the bridge: see LMCtrMgr.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			this.addJavascriptInterface(ctrMgr, "LMCtrMgrBridge");
		}
		this.setWebViewClient(new WebViewClientImpl(this));
		this.setWebChromeClient(new WebChromeClientImpl(this));
		this.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * Reads conf.data from the ad's data folder, rewrites its "server" section with the UrlConfig
	 * hosts under the keys fw, api, stat and advt, and turns double quotes into single quotes. The
	 * first call after construction or requestNextAd only sets initJSAble. Bridge initialization
	 * and onPresentScreen happen on a later call, once initJSAble is already true and ctrMgr
	 * exists. Content from a missing file is passed on as null.
	 */
	protected void initJS() {
		LogUtil.logInfo(tag, "initJS() -- the webView state:" + this.getVisibility() + ";  the viewState is:" + this.getViewState());
		LogUtil.logInfo(tag, "initJS() -- the webView height is:" + this.getHeight() + "; the webView width is:" + this.getWidth());
		String path = FileUtil.getAppDataPath(this.getContext(), adId) + "/" + "conf.data";
		String content = FileUtil.readFileText(path);
		LogUtil.logInfo(tag, "initJS() -- content is:" + content);
		if (content != null) {			
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			replaceMap.put("fw",UrlConfig.fwHost);
			
			replaceMap.put("api", UrlConfig.apiHost);
			replaceMap.put("stat", UrlConfig.adservingHost);
			replaceMap.put("advt", UrlConfig.callbackHost);
			
			JSONObject object = null;
			try {
				object = ConfigParser.parseConfig(content, "server", replaceMap);
				if (object != null) {
					content = object.toString();
				}
				LogUtil.logInfo(tag, "initJs() -- the content is:" + content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			content = content.replace("\"", "'");
		}
		LogUtil.logWarning(tag, "initJs() -- the initJSAble is:" + initJSAble + "; the mgr is:" + ctrMgr);
		
		if (ctrMgr != null && initJSAble) {
			
			lmmobView.saveFwState(2);
			lmmobView.setJsInitStartTime(System.currentTimeMillis());
			ctrMgr.init(Devices.density, content, lmmobView.getProperties());

			if(lmadListener!= null)
				lmadListener.onPresentScreen(lmmobView);
		}
		
		initJSAble = true;
	}

	public void addJavascriptObject(Object object, String name) {
		this.addJavascriptInterface(object, name);
	}

	protected LMCtrMgr getCtrMgr() {
		return ctrMgr;
	}
	
	protected void setOpenNewWebView(boolean isOpen){
		isOpenNewWebView = isOpen;
	}
	
	protected IMWebView getNewWebView(){
		return newWebView;
	}
	
	protected void setPreviousWebView(IMWebView webView){
		previousWebView = webView;
	}

	public void setInitJSAble(boolean initJSAble) {
		this.initJSAble = initJSAble;
	}
	
	public boolean isInitJsable(){
		return initJSAble;
	}
	
	public LMCtrMgr getmgr(){
		return ctrMgr;
		
	}
	
	/**
	 * Opens mailto: and tel: links; other links are not handled.
	 * @param context ：上下文
	 * @param url the link to open
	 * @return false if the link is not a mailto: or tel: link or cannot be opened
	 */
	public static boolean startLocal(Context context, String url) {
		if(context==null)
		{
			Log.e("Limei", "the context is null.so can't open the url...");	
			return false;
		}
			
		LogUtil.logInfo("Limei","url:" + url);
		
		String lang = Locale.getDefault().getLanguage();
		LogUtil.logInfo("Limei","the language is:" + lang);
		// A null or blank url shows the url-null toast and returns false; a url that is neither
		// mailto: nor tel: returns false with no message.
		if (url != null && !"".equals(url.trim())) {
			if (url.startsWith("mailto:")||url.startsWith("tel:")) {
				//email
				String errorMessage = "";
				String action = Intent.ACTION_VIEW;
				// mailto: uses ACTION_SEND, while tel: uses the CALL action, which needs the
				// CALL_PHONE permission checked below.
				if(url.startsWith("mailto:")){
					errorMessage = MessageTable.getMessage(lang, "message_nomail");
					action=Intent.ACTION_SEND;
				
				}
				else 
				if(url.startsWith("tel:"))// to set phone
				{
					action="android.intent.action.CALL";
			    	errorMessage = MessageTable.getMessage(lang, "message_nophone");
			    	boolean isValid=false;
			    	try{
			    		//check the permission whether has callphone
				    	if(context.checkCallingOrSelfPermission("android.permission.CALL_PHONE")==PackageManager.PERMISSION_GRANTED)
				    	{
				    		isValid=true;
				    	}
				    }catch(Exception e){
				    	e.printStackTrace();
				    }
			    	// Without CALL_PHONE, a toast is shown and false is returned before any intent
			    	// starts.
			    	if(!isValid)
			    	{
			    		Toast.makeText(context, MessageTable.getMessage(lang, "message_nophonepermission"),Toast.LENGTH_SHORT).show();
			    		return false;
			    	}
				}
				Intent intent = new Intent(action,Uri.parse(url));
				try {
					//email
					if(url.startsWith("mailto:"))
					{
						// The recipient is everything between mailto: and the first question mark.
						String st = url.replace("mailto:", "");
						if(st != null && !"".equals(st.trim())){
							if(st.contains("?")){
								st = st.substring(0, st.indexOf("?"));
							}
						}
						String cc = "";
						String bcc = "";
						String subject = "";
						String body = "";

						// With no question mark, indexOf gives -1 and the whole url, starting with
						// mailto:, is scanned, so no parameter is found.
						String nopre = url.substring(url.indexOf("?") + 1);
						LogUtil.logInfo("limei", "nopre:" + nopre);
						if(nopre != null && !"".equals(nopre.trim())){
							String s[] = nopre.split("&");
							LogUtil.logInfo("limei", "params:" + s.length);	
							if(s != null){
								for(int i =0 ; i < s.length ; i++){
									String ss = s[i];
									LogUtil.logInfo("limei", "ss:" + ss);	
									if(ss != null && !"".equals(ss.trim())){
										ss = ss.trim();
										String show="";
										if(ss.startsWith("cc")){
											String ds = ss.substring(ss.indexOf("=")+1);
											// A decode failure keeps the raw text for that field
											// and shows a toast once the pair is handled.
											try{
												ds = java.net.URLDecoder.decode(ds, "UTF-8");
											}catch(Exception e){
												LogUtil.logException(e);
												show = "解析抄达地址出错!";
											}
											cc = ds;
										}
										if(ss.startsWith("bcc")){
											String ds = ss.substring(ss.indexOf("=")+1);
											try{
												ds = java.net.URLDecoder.decode(ds, "UTF-8");
											}catch(Exception e){
												LogUtil.logException(e);
												show = "解析bcc出错!";
											}
											bcc = ds;
										}
										if(ss.startsWith("subject")){
											String ds = ss.substring(ss.indexOf("=")+1);
											try{
												ds = java.net.URLDecoder.decode(ds, "UTF-8");
											}catch(Exception e){
												LogUtil.logException(e);
												show = "解析主题出错!";
											}
											subject = ds;
										}
										if(ss.startsWith("body")){
											String ds = ss.substring(ss.indexOf("=")+1);
											try{
												ds = java.net.URLDecoder.decode(ds, "UTF-8");
											}catch(Exception e){
												LogUtil.logException(e);
												show = "解析邮件内容出错!";
											}
											body = ds;
										}
										if(show != null && !"".equals(show)){
											LogUtil.showToast(context, show);
										}
									}
								}
							}
						}
						LogUtil.logInfo("limei", "st is:" + st);
						LogUtil.logInfo("limei", "cc is:" + cc);
						LogUtil.logInfo("limei", "bcc is:" + bcc);
						LogUtil.logInfo("limei", "subject is:" + subject);
						LogUtil.logInfo("limei", "body is:" + body);
						
						// Empty cc and bcc values are still sent as one-element arrays holding an
						// empty string.
						intent.setType("plain/text");
						LogUtil.logInfo("limei", "the receiver is:" + st);
						intent.putExtra(
								Intent.EXTRA_EMAIL,
								new String[] { st });
						intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
						intent.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
					
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						intent.putExtra(Intent.EXTRA_TEXT, body);
						

					}
					
					context.startActivity(intent);
					
				} catch (ActivityNotFoundException anf) {
					LogUtil.logException(anf);
					if (errorMessage != null && !"".equals(errorMessage)) {
						Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtil.logException(e);
				}
				// Returns true once the intent has been attempted, even when no app took it; a
				// missing app only produces the localized toast.
				return true;
			} else {
				return false;
			}
		} else {
			Toast.makeText(context, MessageTable.getMessage(lang, "messagedata_lmerror_urlnull"), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

}
