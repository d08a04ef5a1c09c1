/*
 * On completion it only clears the pending video, unlike ExpandVideoListener, which also closes
 * the ad view.
 */
package cn.fennoza.ads.android;

import android.media.MediaPlayer;

// A video over the expanded ad leaves the ad expanded when it ends
final class InlineVideoListener implements MediaPlayer.OnCompletionListener
{
	private final AdExpandView view;

	InlineVideoListener(AdExpandView view) {
		this.view = view;
	}

	public void onCompletion(MediaPlayer mp) {
		AdExpandView.clearPendingVideo(view, false);
	}
}
