/*
 * Callbacks an app implements to hear that an interstitial showed, was clicked or closed.
 */
package com.galribex.interstitial;

/**
 * App-facing callbacks: an interstitial was shown, clicked or closed.
 */
public interface AdInstlInterface {
	public void onDisplayAd();

	public void onClickAd();

	public void onAdDismiss();
}
