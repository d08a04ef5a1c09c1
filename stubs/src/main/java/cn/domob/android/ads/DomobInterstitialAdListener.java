// Stand-in for the cn.domob.android.ads SDK: the listener a DomobInterstitialAd calls back on the main thread.
package cn.domob.android.ads;

public interface DomobInterstitialAdListener {
	void onInterstitialAdReady();

	void onInterstitialAdFailed(DomobAdManager.ErrorCode code);

	void onInterstitialAdPresent();

	void onInterstitialAdClicked(DomobInterstitialAd ad);

	void onInterstitialAdLeaveApplication();

	void onLandingPageOpen();

	void onLandingPageClose();

	void onInterstitialAdDismiss();
}
