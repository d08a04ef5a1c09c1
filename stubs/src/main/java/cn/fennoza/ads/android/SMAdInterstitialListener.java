// Stand-in for the FennoZa ad SDK's entry class SMAdInterstitialListener: what an interstitial tells its host.
package cn.fennoza.ads.android;

public interface SMAdInterstitialListener {
	void onReceiveAd(SMAdInterstitial ad);

	void onFailedToReceiveAd(SMAdInterstitial ad, SMRequestEventCode code);

	void onAttachedToScreen(SMAdInterstitial ad);

	void onDetachedFromScreen(SMAdInterstitial ad);

	void onClickAd();
}
