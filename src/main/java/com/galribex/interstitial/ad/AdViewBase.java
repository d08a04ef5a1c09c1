/*
 * Gives every interstitial view a size tier taken from the screen width and a handler that feeds
 * posted messages to the subclass's handleMessage. It also provides static helpers to fetch, sign
 * and open URLs. The constructor stores the manager in a static field that openUrl reads, so those
 * helpers rely on at least one view having been built. Subclasses implement handleMessage and use
 * postMessage to hand work to the thread that built them.
 */
package com.galribex.interstitial.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.e.AdUtils;
import com.galribex.interstitial.e.Md5Hasher;

/**
 * Base class of the interstitial ad views.
 *
 */
public abstract class AdViewBase extends RelativeLayout {

    /**
     * Static and shared by every instance, so constructing any AdViewBase replaces the manager that openUrl
     * uses for all of them.
     */
    private static AdInstlManager manager;

    /**
     * Overwritten from the manager on every openUrl call; it holds the application context, never
     * an activity.
     */
    private static Context context;

    //Listener for ad callbacks
    public AdViewListener onAdListener = null;
    //Dimensions of the ad component
    public int adHeight = 50;
    /**
     * Both defaults are overwritten in the constructor, whose three width branches cover every
     * value.
     */
    public int adWidth = 320;
    private Thread thread = null;

    abstract public void handleMessage(Message msg);

    /**
     * Message handler that passes every posted message to handleMessage(Message)
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            AdViewBase.this.handleMessage(msg);
        }
    };

    public static String resolveString(final String url, final String params) {

        // A named wrapper over AdUtils.httpGet, so it returns null on a non-200 reply or any
        // failure.
        return AdUtils.httpGet(url, params);
    }

    /**
     * MD5 signature over the request fields and a key that depends on the rotation
     *
     * @param adReq
     * @return
     */
    public static String computeSignature(AdRequest adReq) {
        // Null fields are not skipped: concatenation writes them as the text null, so a request
        // missing its timestamp still gets a signature, just a different one.
        String strTmp;
        // Rotation 0 selects the portrait key and any other value selects the landscape key, so
        // the same request signs differently per orientation.
        if (adReq.getRotation() == 0) {
            strTmp = "PORTRAIT_SIGN_KEY_PLACEHOLDER";
        } else {
            strTmp = "LANDSCAPE_SIGN_KEY_PLACEHOLDER";
        }
        // The field order is part of the signed string, so reordering these terms changes every
        // signature.
        return Md5Hasher.md5(String.valueOf(adReq.getBundleId()) + adReq.getAppId() + adReq.getAdSize()
                + adReq.getDeviceKey() + adReq.getTimestamp() + strTmp);

    }

    public AdViewBase(AdInstlManager manager) {
        // The view is built on the application context rather than on the activity itself.
        super(manager.activityReference.getApplicationContext());
        AdViewBase.manager = manager;
        // Only screenSize[0] picks the tier: up to 480 gives 320x50, 481 to 727 gives 480x75, and
        // 728 or more gives 720x108.
        int[] screenSize = AdUtils.getScreenSize(manager.activityReference);
        if (screenSize[0] <= 480) {
            adHeight = 50;
            adWidth = 320;
        } else if (screenSize[0] < 728) {
            adHeight = 75;
            adWidth = 480;
        } else if (screenSize[0] >= 728) {
            adHeight = 108;
            adWidth = 720;
        }
        // scale with a target of 0.0 returns its input unchanged, so a 480x75 tier stays 480x75
        // with no density scaling.
        adHeight = AdUtils.scale(adHeight, 0.0);
        adWidth = AdUtils.scale(adWidth, 0.0);
    }

    /**
     * Encode and send a message to the message handler including a custom "what" int and a String
     *
     * @param what
     * @param str
     */
    public final void postMessage(int what, String str) {
        Message msg = new Message();
        msg.obj = str;
        msg.what = what;
        // The message is handled later on the looper of the thread that built this view, not
        // inside this call; once the view has left its window there is no handler and it is dropped.
        Handler target = handler;
        if (target != null) {
            target.sendMessage(msg);
        }
    }

    /**
     * Open a URL that starts with "http"
     *
     * @param url
     */
    public static void openUrl(String url) {
        // Uses the static manager, so an AdViewBase must have been constructed before this is called.
        context = manager.activityReference.getApplicationContext();
        // URLs shorter than four characters, or not starting with lowercase "http", are dropped
        // silently; "https" passes because only four characters are compared.
        if (url.length() >= 4) {
            String prefix = url.substring(0, 4);
            if (prefix.compareTo("http") == 0) {
                // AdUtils.openUrl sends links ending in .apk to DownloadService and every other
                // link to AdInstlWebView.
                AdUtils.openUrl(url, context);
            }
        }
    }

    public final void setOnAdListener(AdViewListener listener) {

        onAdListener = listener;
    }

    /**
     * Finds the child with the close button id 10005; the argument is not used.
     *
     * @return View The child holding the close button, or null
     */
    public final View findCloseButton(int aid) {

        View v = null;
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are checked, and the first match wins.
            if (getChildAt(i).getId() == 10005) {
                v = getChildAt(i);
                break;
            }
        }
        return v;
    }

    /**
     * After this the handler stays null and nothing recreates it, so a view attached again drops
     * every later postMessage.
     */
    @Override
    protected void onDetachedFromWindow() {
        //free reference
        handler = null;
    }

}
