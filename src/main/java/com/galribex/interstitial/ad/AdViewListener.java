package com.galribex.interstitial.ad;

/**
 * Callbacks for the events of an ad view.
 *
 */
public interface AdViewListener {

    /**
     * Called after the AdView has received a new ad.
     *
     * @param AdView
     */
    public void onReceivedAd(f AdView);

    /**
     * Called after the AdView failed to connect.
     *
     * @param AdView
     * @param error
     */
    public void onConnectFailed(f AdView, String error);

}
