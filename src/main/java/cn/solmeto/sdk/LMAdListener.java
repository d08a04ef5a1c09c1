/*
 * Callbacks a SolmetoView makes to its host app: an ad received or failed with an error code, a
 * full screen shown or dismissed, and the user leaving the app.
 */
package cn.solmeto.sdk;

/**
 * Callbacks of a SolmetoView to the app that hosts it.
 */
public interface LMAdListener {

	public void onAdReceived(SolmetoView adView);

	public void onFailedToReceiveAd(SolmetoView adView, int errorCode);

	public void onPresentScreen(SolmetoView adView);

	public void onDismissScreen(SolmetoView adView);

	public void onLeaveApplication(SolmetoView adView);
}
