/*
 * When the video ends, the pending video is cleared with false and then the ad view is closed, in
 * that order.
 */
package cn.fennoza.ads.android;

import android.media.MediaPlayer;

// A video that expanded the ad closes it when it ends
final class ExpandVideoListener implements MediaPlayer.OnCompletionListener
{
	private final AdExpandView view;

	ExpandVideoListener(AdExpandView view, VideoManager videoManager) {
		this.view = view;
	}

	public void onCompletion(MediaPlayer mp) {
		AdExpandView.clearPendingVideo(view, false);
		view.close();
	}
}
