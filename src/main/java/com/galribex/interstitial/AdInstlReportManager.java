/*
 * Builds tracking URLs for interstitial ads and sends each one as a fire-and-forget HTTP GET.
 * getAppInfo and getScreenInfo fill the public device and app fields. appReport, countImpression
 * and countClick format those values or a ReportData into a URL template and queue a
 * PingUrlRunnable on one static single-thread scheduler. A lazily created singleton supplies
 * keyDev to every ReportData. Instances built with a manager reference capture the active ration
 * for reportClick and reportImpression. The Context and the listener are static, so whichever
 * instance sets them sets them for all.
 */
package com.galribex.interstitial;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galribex.interstitial.d.AdItem;
import com.galribex.interstitial.e.AdUtils;
import com.galribex.interstitial.e.DeviceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdInstlReportManager {
    /**
     * Held weakly so this object does not keep the AdInstlManager alive; callers must check get()
     * for null.
     */
    private WeakReference adInstlMgr = null;

    public String keyDev = new String("000000000000000");

    public String typeDev = new String("SDK");

    public String osVer = new String("2.1-update1");

    public String resolution = new String("320*480");

    public String servicePro = new String("46000");

    public String netType = new String("2G/3G");

    public String channel = new String("unknown");

    public String platform = new String("android");

    public String appName;
    public String bundle;

    /**
     * Per-instance guard, so each instance sends appReport at most once.
     */
    private boolean reported = false;

    // Shared by every instance, so one thread sends all pings.
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    
    /**
     * Captured once in the public constructor; stays null on the singleton, which makes its
     * reportClick and reportImpression do nothing.
     */
    private AdItem activeRation;

    private static AdInstlReportManager instance = null;

    /**
     * Written by getAppInfo and read by ReportData through getAppVersion, so getAppInfo must run
     * with a non-null context before any ReportData is built.
     */
    private static Context context;

    /**
     * Static, so setting it through any instance replaces the listener for all instances.
     */
    private static AdInstlInterface instlInterface;

	 /**
	  * Reads only the singleton's reference, so it is null until getInstance has run and
	  * setAdInstlManager was called on that singleton.
	  */
	 public static WeakReference getAdInstlManager() {
        if (instance == null) {
            return null;
        }
        if (instance.adInstlMgr == null) {
            return null;
        }
        return instance.adInstlMgr;
    }

    public void setAdInstlManager(AdInstlManager adIntlMgr) {
        this.adInstlMgr = new WeakReference<AdInstlManager>(adIntlMgr);
    }
    
    public void setInstlInterface(AdInstlInterface instlInter) {
    	instlInterface = instlInter;
    }
    
    public void notifyADDismiss() {
    	if(null != instlInterface) {
    		instlInterface.onAdDismiss();
    	}
    }

    private AdInstlReportManager() {

    }

    /**
     * Instances built here are not the singleton. The active ration is read once from
     * AdInstlManager.adInstlConfigManager, which must already be set.
     */
    public AdInstlReportManager(WeakReference<AdInstlManager> adIntlMgr) {
        super();
        this.adInstlMgr = adIntlMgr;
    	// The ration is copied here, so later changes in the config manager are not seen by this
    	// instance.
    	activeRation=AdInstlManager.adInstlConfigManager.getRation();
    }

    public static AdInstlReportManager getInstance() {
        if (instance == null) {
            instance = new AdInstlReportManager();
        }
        return instance;
    }

    private void sendReport(final String reportUrl, ReportData reportData) {

        // The template's placeholders are filled in exactly this argument order, ending with the
        // current time in seconds, the fixed "117" value and the config version.
        final String finalUrl = String.format(reportUrl, reportData.adKey, reportData.rationId, reportData.type,
                reportData.deviceId, reportData.countryCode, reportData.appVersion, reportData.simulator, reportData.keyDev,
                AdUtils.currentTimeSeconds(), "117", AdInstlConfigManager.configVer);
        // A zero delay still queues the ping: with one pool thread, pings run one at a time in
        // submission order, off the caller's thread.
        scheduler.schedule(new PingUrlRunnable(finalUrl), 0, TimeUnit.SECONDS);
    }

    public void countImpression(ReportData reportData) {
        // The ping is only queued when onDisplayAd runs, so the listener is told before the
        // request is actually sent.
        sendReport(AdUtils.displayUrl, reportData);
        if (null != instlInterface) {
        	instlInterface.onDisplayAd();
        }
    }

    public void countClick(ReportData reportData) {
        sendReport(AdUtils.clickUrl, reportData);
        if (null != instlInterface) {
        	instlInterface.onClickAd();
        }
    }

    public void appReport(String keyAdView) {

        // Later calls return here even if the first HTTP request failed, because the flag does not
        // depend on the result.
        if (reported) {
            return;
        }
        AdUtils.logDebug("reportReport");        
        // The model name is URL-encoded here; the other values are inserted as they stand.
        String url = String.format(AdUtils.reportUrl, keyAdView, keyDev, URLEncoder.encode(typeDev), osVer, resolution, servicePro, netType,
                channel, platform, AdUtils.currentTimeSeconds(), "117",AdInstlConfigManager.configVer);
        scheduler.schedule(new PingUrlRunnable(url), 0, TimeUnit.SECONDS);
        reported = true;

    }

    public void getScreenInfo(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // For example, a 720 by 1280 display gives "720*1280".
        resolution = new String(Integer.toString(metric.widthPixels) + "*" + Integer.toString(metric.heightPixels));
    }

    public void getAppInfo(Context context) {
        if (null == context) {
            return;
        }

        this.context=context;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return;
        }
        // If the device ID is null or empty, the previous keyDev value is kept.
        String dev = tm.getDeviceId();
        if (null != dev && dev.length() > 0) {
            keyDev = new String(dev);
        }
        typeDev = new String(android.os.Build.MODEL);
        // Spaces are stripped so the value fits in a URL, e.g. "Nexus 5" becomes "Nexus5".
        typeDev = typeDev.replaceAll(" ", "");
        osVer = new String(android.os.Build.VERSION.RELEASE);
        osVer = osVer.replaceAll(" ", "");
        int simState = tm.getSimState();
        // The operator code is read only when the SIM is ready; otherwise servicePro keeps its
        // previous value.
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String svcPro = tm.getSimOperator();
            if (null != svcPro && svcPro.length() > 0) {
                servicePro = new String(svcPro);
            }
        }
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // Wi-Fi is the fallback: no active network, or any type name other than "mobile", reports
        // "Wi-Fi".
        netType = new String("Wi-Fi");
        if (null != netInfo) {
            String typeName = netInfo.getTypeName();
            if (typeName.equalsIgnoreCase("mobile")) {
                netType = new String("2G/3G");
            }
        }
        channel=getChannel(context);
        bundle=context.getPackageName();
        appName=getAppName(context);
   
    }



    /**
     * The result is always either a name from DeviceInfo.markets or "OTHER".
     */
    private static String getChannel(Context context) {
        String pkage = context.getPackageName();
        String cls = context.getClass().getName();
        PackageManager packageManager =context.getPackageManager();
        Bundle metaData = null;
        String channel="";
        try {
            // The lookup uses the context's own class name, so it finds an entry only when that
            // class is a declared activity; otherwise the exception is ignored.
            ActivityInfo activityInfo = packageManager.getActivityInfo(new ComponentName(pkage, cls), PackageManager.GET_META_DATA);
            metaData = activityInfo.metaData; 
            if( null != metaData ){
                channel = metaData.getString("AdView_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
        	
        }      
  
        try {
            // The application check runs second, so any non-null application meta-data bundle
            // replaces the activity result, even when that bundle has no channel key.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkage, PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
            if( null != metaData ){
                channel = metaData.getString("AdView_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        if(null !=channel && 0!=channel.length()){
            int i;
            // Exact, case-sensitive match against the known market names; the loop leaves i equal
            // to the array length when none matches.
            for (i = 0; i < DeviceInfo.markets.length; i++) {
                if (channel.compareTo(DeviceInfo.markets[i]) == 0) {
                    break;
                }
            }
            if (i >= DeviceInfo.markets.length) {
                channel = "OTHER";
            }
        }else{
            channel="OTHER";
        }
        return channel;
    }

    /**
     * Returns the app label URL-encoded as UTF-8, e.g. "My App" becomes "My+App".
     */
    private static String getAppName(Context context){
        PackageInfo info;
        String appName=null;
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appName=info.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
        } catch (Exception e) {
        }
        String appnameEncoder="";
        try {
            // An empty string is returned only if the encoder throws UnsupportedEncodingException.
            appnameEncoder = URLEncoder.encode(appName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return appnameEncoder;
    }
    
	/**
	 * 点击上报
	 */
	public void reportClick(){  
		
		// Nothing is sent and the listener is not called when this instance has no ration.
		if (null != activeRation) {
			countClick(new ReportData(
					AdInstlManager.adInstlConfigManager.keyAdView,
					activeRation.description, activeRation.type,AdInstlManager.adInstlConfigManager.mSimulator));
		}
	}
	
	/**
	 *  展现上报
	 */
	public void reportImpression(){  
	
			if (null != activeRation) {
				countImpression(new ReportData(
						AdInstlManager.adInstlConfigManager.keyAdView,
						activeRation.description, activeRation.type,AdInstlManager.adInstlConfigManager.mSimulator));
			}
	}

    /**
     * Only the ad key, ration id, type and simulator flag come from the caller; the other fields
     * are read from shared state at construction.
     */
    public static class ReportData {
        public String adKey;
        public String rationId;
        public int type;
        public String deviceId;
        public String countryCode;
        public String appVersion;
        public int simulator;
        public String keyDev;

        public ReportData(String adKey, String rationId, int type,int simulator) {
            super();
            this.adKey = adKey;
            this.rationId = rationId;
            this.type = type;

            // Device ID and keyDev both come from the singleton, not from the instance that sends
            // the report, so getAppInfo must have run on the singleton for a real ID to appear.
            AdInstlReportManager instance = AdInstlReportManager.getInstance();
            this.deviceId = instance.keyDev;
            this.countryCode = "+86";
            this.simulator=simulator;
            this.keyDev=instance.keyDev;
            // This reads the static context, which getAppInfo must already have set.
            this.appVersion=getAppVersion(context);

        }
    }

    static final class PingUrlRunnable implements Runnable {
        private String url = null;

        public PingUrlRunnable(String url) {
            this.url = url;
        }

        public final void run() {
            // Each ping uses its own client; the response body is never read.
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            try {
                client.execute(get);
            } catch (ClientProtocolException e) {
                AdUtils.logError("Caught ClientProtocolException in PingUrlRunnable", e);
            } catch (IOException e) {
                AdUtils.logError("Caught IOException in PingUrlRunnable", e);
            }
            // The connection manager is shut down after a success and after either caught
            // exception alike.
            client.getConnectionManager().shutdown();
        }
    }

    static String getAppVersion(Context context)
    {
        // "0.0" is returned only when the package lookup fails; on success the installed
        // versionName is returned as is.
        String appVersion = "0.0";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }
}
