package com.galribex.interstitial.ad;

/**
 * Callbacks for the events of an ad view.
 *
 */
public interface AdViewListener {

    /**
     * Called after the AdView has received a new ad.
     *
     * @param adView
     */
    public void onReceivedAd(AdViewBase adView);

    /**
     * Called after the AdView failed to connect.
     *
     * @param adView
     * @param error
     */
    public void onConnectFailed(AdViewBase adView, String error);

}
