/*
 * When playback ends, the video's frame is taken out of its parent if it is still attached, and
 * the ad view is set visible.
 */
package cn.fennoza.ads.android;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// A video over the activity removes its layer and shows the ad again when it ends
final class OverlayVideoListener implements MediaPlayer.OnCompletionListener
{
	private final AdExpandView view;
	private final FrameLayout layout;

	OverlayVideoListener(AdExpandView view, FrameLayout layout) {
		this.view = view;
		this.layout = layout;
	}

	public void onCompletion(MediaPlayer mp) {
		if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
		view.setVisibility(View.VISIBLE);
	}
}
