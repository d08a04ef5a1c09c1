// Stand-in for the com.adwo.adsdk SDK: the listener an AdDisplayer calls back on the main thread.
package com.adwo.adsdk;

public interface FullScreenAdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(ErrorCode code);

	void onLoadAdComplete();

	void onAdDismiss();
}
