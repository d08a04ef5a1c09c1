/*
 * Builds the feature controllers for one web view and exposes them, plus its own annotated
 * methods, to page script. The constructor creates the location, network, sensor, display, phone,
 * SDK and player controllers. From API 17 it also registers each of them as a named JavaScript
 * bridge. setLmmobView then passes the ad view and its listener to the SDK and player controllers.
 * init gathers device, display and SDK values into one fireChangeEvent call and injects it, so it
 * needs the controllers built in the constructor and a web view with a size. The other methods are
 * entry points through which the page opens links and maps, forwards requests, toggles listeners
 * and shows alerts.
 */
package cn.solmeto.sdk.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import cn.solmeto.sdk.Devices;
import cn.solmeto.sdk.IMWebView;
import cn.solmeto.sdk.SolmetoView;
import cn.solmeto.sdk.JsRequestHandler;
import cn.solmeto.sdk.LMAdListener;
import cn.solmeto.sdk.LogUtil;
import cn.solmeto.sdk.UidHolder;

import java.util.Hashtable;

/**
 *@note SDK功能模块的控制管理器.
 * 此类继承了LMController控制模块,
 * 主要作用是获取具体的各子功能控制器,
 * 再由该控制管理类主要用为ImmobileView提供接口..
 */
public class LMCtrMgr extends LMController 
{
	/**
	 * 手机控制器.
	 */
	private LMPhoneController phoneController;
	
	/**
	 * 网络控制器.
	 */
	private LMNetworkController networkController;
	
	/**
	 * 传感器控制器.
	*/
	private LMSensorController sensorController;
	
	/**
	 * SDK源码控制器.
	 */
	private LMSDKController sdkController;
	
	/**
	 * 显示功能模块下控制器.
	 */
	private LMDisplayController displayController;
	
	/**
	 * 地理控制器.
	 */
     private LMLocationController locationController;
    /**
     * 播放器控制器.
     */
	public LMPlayerController mLMPlayerController;
	
	/**
	 * lmmobView.
	 */
	private SolmetoView lmmobView;

	/**
	 * Set from the ad view in setLmmobView or through setLMadListener; each callback is skipped
	 * while it is null.
	 */
	private LMAdListener lmAdListener;

	private String logTag = "LMCtrMgr";

	
	/**
	 * On API 17 and later the web view is used directly to register the bridges, so it must be
	 * non-null there.
	 */
	public LMCtrMgr(IMWebView imobWebView,Context context) 
	{
		super(imobWebView, context);
		LogUtil.logDebug(this.logTag, "LMCtrMgr(IMWebView view, Context context) -- the view is:"+imobWebView);
		if(imobWebView!=null){
			LogUtil.logDebug(this.logTag, "LMCtrMgr(IMWebView view, Context context) -- the webview width is:"+imobWebView.getLmmobWidth());
		}
		locationController = new LMLocationController(imobWebView, context);
		//
		networkController = new LMNetworkController(imobWebView, context);
        //
		sensorController = new LMSensorController(imobWebView, context);
		//
		displayController = new LMDisplayController(imobWebView, context);
		//
		phoneController = new LMPhoneController(imobWebView, context);
		//
		sdkController = new LMSDKController(context);
		//
		mLMPlayerController = new LMPlayerController(imobWebView, context,lmmobView);
		
		// From 17 (JELLY_BEAN_MR1) on, page script reaches only the @JavascriptInterface methods; below it,
		// every public method would be reachable, so the bridges are not added there.
		if (android.os.Build.VERSION.SDK_INT >= 17)
		{
			// Each second argument is the global name through which page script reaches that
			// controller.
			imobWebView.addJavascriptInterface(phoneController, "LMPhoneControllerBridge");
			imobWebView.addJavascriptInterface(locationController, "LMLocationControllerBridge");
			imobWebView.addJavascriptInterface(networkController, "LMNetworkControllerBridge");
			imobWebView.addJavascriptInterface(displayController, "LMDisplayControllerBridge");
			imobWebView.addJavascriptInterface(sensorController, "LMSensorControllerBridge");
			imobWebView.addJavascriptInterface(sdkController, "LMSDKControllerBridge");
			imobWebView.addJavascriptInterface(mLMPlayerController, "LMPlayerControllerBridge");
		}
	
	}
	/**
	 * 设置lmmobView.
	 * @param lmmobView
	 */
	public void setLmmobView(SolmetoView lmmobView)
	{
		this.lmmobView = lmmobView;
		// Keeps the SDK controller's view reference in step with this one.
		if (sdkController != null)
		{
			sdkController.setLmmobView(this.lmmobView);
		}
		
		if (this.lmmobView != null)
		{
			// A listener taken from the ad view replaces any set earlier by setLMadListener; with
			// a null view the earlier listener is kept.
			this.lmAdListener = this.lmmobView.getLmAdListener();
		}
		
		// The player controller receives the listener and the view even when they are null.
		mLMPlayerController.setLMAdListener(this.lmAdListener);	
		mLMPlayerController.setLmmobView(this.lmmobView);
	}
	
	@SuppressWarnings("rawtypes")
    public void setLMadListener(LMAdListener adListener){
		// Null is ignored, so this method cannot clear a listener already set.
		if(adListener!=null){
			this.lmAdListener=adListener;
			mLMPlayerController.setLMAdListener(this.lmAdListener);	
		}	
	}
	  
  public void appOriChange(){
    // Forwards app orientation changes to the sensor controller when it exists.
    if(sensorController!=null){
      sensorController.appOriChange();
    }
  }
	
	/***
	 * 初始化
	 */
	@SuppressWarnings("rawtypes")
  public void init(float scale, String killcfg, Hashtable attr) 
	{
	    // The account name from attr is appended before encoding: uid "abc" with account "bob"
	    // encodes "abcbob". A missing name adds nothing, and a null attr leaves the uid unchanged.
	    String uidString = Devices.uid;
		
		LogUtil.logDebug(this.logTag, "init() -- the uid is:"+uidString+";attrlist:"+attr);
	    if(attr!=null){
	    	String accountName = (String) attr.get("accountname");
	    	if(accountName == null){
	    		accountName = "";
	    	}
	    	uidString = uidString+accountName;
	    }
	    
	   LogUtil.logDebug(this.logTag, "init() -- the uid is:"+uidString+";attrlist:"+attr);
		
	    String encodeUid = Devices.encodeUid(uidString);  
		LogUtil.logDebug(this.logTag, "init() -- the uid base64 is:"+encodeUid);
		// The encoded uid is stored in UidHolder and also placed in the injected script as "UID".
		UidHolder.setUid(encodeUid);
		
		uidString=encodeUid;
		LogUtil.logDebug(this.logTag, "init() -- the uid urlencode is:"+uidString);
		
		//webview宽和高.
		int screenHeight = this.webView.getHeight();
		int screenWidth = this.webView.getWidth();
		
		  LogUtil.logDebug(this.logTag, "init() -- the lmWebView.getLayoutParams().width is:"
				                   +screenWidth+"; the lmWebView.getLayoutParams().height is:"
				                   +screenHeight);
		    
		   // getWidth reads 0 before the view is laid out; in that case both dimensions come from
		   // getLmmobWidth and getLmmobHeight instead.
		   if(screenWidth==0){
		    	screenWidth=this.webView.getLmmobWidth();
		    	screenHeight=this.webView.getLmmobHeight();
		    }
		    
		   LogUtil.logDebug(this.logTag, "init() -- the lmWebView.getLayoutParams().width is:"
                   +screenWidth+"; the lmWebView.getLayoutParams().height is:"
                   +screenHeight);
		    
		// Converts pixels to density-independent units, rounding to the nearest value: 481 px at
		// density 1.5 gives 320.67 + 0.5, which truncates to 321.
		screenWidth = (int) ((screenWidth/Devices.density) + 0.5);
		screenHeight = (int) ((screenHeight/Devices.density) + 0.5);
	 
		LogUtil.logDebug(this.logTag, "init() -- the lmWebView.getLayoutParams().width is:"
                +screenWidth+"; the lmWebView.getLayoutParams().height is:"
                +screenHeight);
		
		
		int webViewX = this.webView.getViewX();
		int webViewY = this.webView.getViewY();
		
		// The position is converted the same way, so the default position and the size share
		// units.
		webViewX=(int) ((webViewX/Devices.density) + 0.5);
		webViewY=(int) ((webViewY/Devices.density) + 0.5);	
		
		
		// All values are concatenated into one object literal. getSupports contributes the
		// supports list. The immobSDK object carries the density, the killcfg string, device
		// identifiers and SDK values, each as a quoted string.
		String injectJS = "window.immobview.fireChangeEvent({ " +
			"state: 'default', " +
			"network: '"+networkController.getNetwork()+"',"+
			
			/*位于窗口webview的长宽.*/
			" size: "+displayController.getSize()+","+
			
			/*webview可以扩展到的最大尺寸*/
			" maxSize: "+displayController.getMaxSize()+","+
			" screenSize: "+displayController.getScreenSize()+","+
			" defaultPosition: { x:"+webViewX+", y: "+webViewY+", width: "+screenWidth+", height: "+screenHeight+" },"+ 
			" orientation:"+sensorController.getOrientation()+","+
			"appOrientation:"+Devices.getAppOrientation(context)+","+
			getSupports()+
			",\"immobSDK\":{\"UA\":"+"\""+sdkController.getUA()+"\""+
			",\"TimeZone\":"+"\""+sdkController.getTimeZone()+"\""+
			",\"DENSITY\":"+"\""+scale+"\""+
			",\"FWCFG\":"+"\""+killcfg+"\""+
			",\"MAC\":"+"\""+Devices.mac+"\""+
			",\"IMEI\":"+"\""+Devices.imei+"\""+
			",\"IMSI\":"+"\""+Devices.imsi+"\""+
			",\"SECKEY\":"+"\""+sdkController.getSeckey(context,sdkController.getMAC(),sdkController.getIMEI())+"\""+
			",\"UID\":"+"\""+uidString+"\""+
			",\"CEL\":"+"\""+Devices.cel+"\""+
			",\"WBV\":"+"\""+Devices.wbv+"\""+
			",\"ACL\":"+"\""+Devices.acl+"\""+
			",\"PRS\":"+"\""+Devices.prs+"\""+
			",\"ALS\":"+"\""+Devices.als+"\""+
			",\"PHONE_BRAND\":\""+Devices.phoneBrand+"\""+
			",\"PHONE_MODELS\":\""+Devices.phoneModels+"\""+
			",\"PHONE_OS\":\""+Devices.phoneOs+"\""+
			",\"PHONE_VERSION\":"+"\""+sdkController.getOSVersion()+"\""+	
			",\"ADUnitID\":"+"\""+sdkController.getADUnitID()+"\""+	 
			",\"SDKVersion\":"+"\""+sdkController.getSDKVersion()+"\""+	
			",}});";
		
		LogUtil.logWarning("LMCtrMgr", "init: the lmView is:"+lmmobView);
		LogUtil.logWarning("LMCtrMgr", "init: injection: "+injectJS);
		
		// Each call to init injects the script again, firing another change event in the page.
		webView.injectJavaScript(injectJS);
	}
	
	/**
	 * 获取当前view的状态.
	 */
	@JavascriptInterface
	public String getState() 
	{
		if (this.webView != null) 
		{
			// The view state comes back in lower case; without a web view the result is null.
			return this.webView.getViewState().toString().toLowerCase();
		}
		return null;
	}
	
	/**
	 * 功能:封闭打开新的链接.
	 */
	@JavascriptInterface
	public void open(String url) 
	{
		LogUtil.logInfo(this.logTag, "open() -- the url is:"+url);
		if (this.webView != null) 
		{
			// With a web view the URL goes to it; the external-browser path below runs only
			// without one.
			this.webView.open(url);
		}
		else
		{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			// Tries the stock browser activity first and falls back to any VIEW handler.
			// onLeaveApplication fires only when the first start succeeds, because the fallback
			// path returns early whether or not it succeeds.
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			try 
			{
				this.context.startActivity(intent);
			} 
			catch (ActivityNotFoundException e) 
			{			
				LogUtil.logException(e);
				Intent it = new Intent();
				it.setAction("android.intent.action.VIEW");
				it.setData(uri);
				try
				{
					this.context.startActivity(it);
				}
				catch (ActivityNotFoundException e1) 
				{
					LogUtil.logException(e1);
					
					// 没有州览器时需提示.
					if(this.lmmobView!=null){
						this.lmmobView.showAlert("不能打开浏览器，因为浏览器找不到!");
					}
				} 
				catch (Exception e1) 
				{
					LogUtil.logException(e1);
					if(lmmobView!=null)
					{
						this.lmmobView.showAlert("不能打开浏览器，因为浏览器找不到!");
					}		
				}	
				// Returning here skips the leave-application callback below.
				return;
			}	
		
			if (this.lmmobView != null && lmAdListener != null) 
			{
				lmAdListener.onLeaveApplication(this.lmmobView);
			}	
		}
	}
	
	/**
	 * 功能:当新开一个窗口页面时的处理.
	 */
	@JavascriptInterface
	public void open(String url, boolean isExternalBrowser) 
	{
		LogUtil.logInfo(this.logTag, "open() -- the url is:"+url+",the b is:"+isExternalBrowser
				+";  lmAdListener:"+this.lmAdListener);
		if (this.webView != null) 
		{
			// Without a web view this overload does nothing.
			this.webView.open(url, isExternalBrowser);
		}
	}
	
	/**
	 *新建地图页面时的处理功能.
	 */
	@JavascriptInterface
	public void openMap(String poi, boolean isFullScreen) 
	{
		// poi must be non-null; the trimmed string is parsed as the URI for every path below.
		String POI = poi.trim();
		LogUtil.logInfo(this.logTag, "openMap() -- poi is:"+POI+"; isFullScreen:"+isFullScreen);
		 // Full-screen mode uses a generic VIEW intent, reports onPresentScreen on success and
		 // shows an alert when no activity handles the URI.
		 if(isFullScreen) 
		 {
			try 
			{	
				final Intent intentFullScreen = 
					new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(POI));
				LogUtil.logInfo(this.logTag, "openMap() -- begin start page.... Uri.parse(POI):"+Uri.parse(POI));
				
				intentFullScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentFullScreen);
				if(this.lmAdListener!=null && lmmobView != null)
				{
					this.lmAdListener.onPresentScreen(lmmobView);
				}
			}
			catch (ActivityNotFoundException e)
			{
				LogUtil.logException(e);		
				if(lmmobView!=null)
				{
					this.lmmobView.showAlert("不能打开地图，因为找不到系统软件!");
				}
			}	
		}
		else 
		{
			try
			    {			
				// Probes for the named maps package; GET_UNINSTALLED_PACKAGES also matches a
				// package removed with its data kept. NameNotFoundException sends control to the
				// generic full-screen fallback.
				context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", PackageManager.GET_UNINSTALLED_PACKAGES);
					
				LogUtil.logWarning("LMCtrMgr", "DemoActivity the google maps is exist");
				final Intent normalIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(POI));		
				normalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				normalIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				
				LogUtil.logInfo(this.logTag, "openMap() -- begin start com.google.android.maps.MapsActivity page.... Uri.parse(POI):"+Uri.parse(POI));
					
				// The explicit component opens the URI in that maps activity, and a successful
				// start reports onLeaveApplication rather than onPresentScreen.
				normalIntent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
				this.context.startActivity(normalIntent);		
					
				if(this.lmAdListener!=null && lmmobView != null)
				{
					this.lmAdListener.onLeaveApplication(lmmobView);
				}
		
			} 
			catch (NameNotFoundException e) 
			{			
			  LogUtil.logException(e);
			  try 
				{	
				  	LogUtil.logWarning("LMCtrMgr", "DemoActivity the google maps is not exist");
					final Intent intentFullScreen = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(POI));
					
					intentFullScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentFullScreen);
					if(this.lmAdListener!=null && lmmobView != null)
					{
						this.lmAdListener.onPresentScreen(lmmobView);
					}
				}
				catch (ActivityNotFoundException e1) {
					LogUtil.logException(e1);
					if(lmmobView!=null)
					{
						this.lmmobView.showAlert("不能打开地图，因为找不到系统软件!");
					}
				}			
			}
			catch (ActivityNotFoundException e) {
				LogUtil.logException(e);
				if(lmmobView!=null)
				{
					this.lmmobView.showAlert("不能打开地图，因为找不到系统软件!");
				}
			}
		}	
	}
	
	/**
	 * 功能:网络请求处理(比如安装软件,发短来,打电话,记录日程等).
	 */
	@SuppressWarnings("rawtypes")
	@JavascriptInterface
  public boolean request(String toJson, String responseCallback) 
	{
		LogUtil.logDebug("LMCtrMgr"+"_request","JS run request");
		
		// Hands the JSON, context, callback name and web view to JsRequestHandler; the method
		// returns false whatever the outcome.
		JsRequestHandler.handleRequest(toJson, context, responseCallback, this.webView);
		return false;
	}
	
	/**
	 * 功能:活跃性功能处理.
	 */
	@JavascriptInterface
	public void activate(String event) 
	{
		LogUtil.logInfo(this.logTag, "activate() -- event:"+event);
		// event must be non-null; unknown names are ignored, and both orientation names start the
		// same sensor listener.
		if (event.equals("networkChange")) 
		{
			networkController.startNetworkListener();
		}
		else if (event.equals("locationChange")) 
		{
			this.locationController.startLocationListener();
		}
		else if (event.equals("headingChange")) 
		{
			sensorController.startHeadingListener();
		} 
		else if (event.equals("tiltChange")) 
		{
			sensorController.startTiltListener();
		}
		else if (event.equals("shake")) 
		{
			sensorController.startShakeListener();
		}    
		else if(event.equals("orientationChange")||event.equals("appOrientationChange")) 
		{
			sensorController.startOrientation();
		}
	}
	
	/**
	 *功能:停活性功能 .
	 */
	@JavascriptInterface
	public void deactivate(String event) 
	{
		// Mirrors activate, except that "locationChange" stops every location listener rather than
		// a single one.
		if (event.equals("networkChange")) 
		{
			networkController.stopNetworkListener();
		}
		else if (event.equals("locationChange")) 
		{
			this.locationController.stopAllListeners();
		}
		else if (event.equals("headingChange")) 
		{
			sensorController.stopHeadingListener();
		}
		else if (event.equals("tiltChange")) 
		{
			sensorController.stopTiltListener();
		}
		else if (event.equals("shake")) 
		{
			sensorController.stopShakeListener();
		}
		else if(event.equals("orientationChange")||event.equals("appOrientationChange")) 
		{
			sensorController.stopOrientation();
		}
	}
	
	/**
	 * 功能:停止所有的功能活动,
	 * 任但功能活动的注册监听事件都会
	 *被映取掉,不再作监听.
	 * 这样可以释放资源,优化性能.
	 */
	public void stopAllListeners() 
	{
		// Stops the location, network and sensor listeners; the display, phone and player
		// controllers are not touched.
		locationController.stopAllListeners();
		networkController.stopAllListeners();
		sensorController.stopAllListeners();
	}
	
	/**
	 * 显示提示信息.
	 */
	@JavascriptInterface
	public void showAlert(String message) 
	{
		LogUtil.logWarning(this.logTag, "showAlert() -- the lmView is:"+this.lmmobView+";the msg is:"+message);
		// Without an ad view the message is logged and dropped.
		if (this.lmmobView != null) 
		{
			this.lmmobView.showAlert(message);
		}
	}
}
