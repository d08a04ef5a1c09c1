/*
 * Completion callback for the player activity, driven by its loop and exitOnComplete flags.
 */
package cn.solmeto.sdk;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import cn.solmeto.sdk.util.LMActionHandler;

/**
 * At the end of playback: plays again when looping, or closes the player when it is to exit.
 */
public class MediaCompletionListener implements OnCompletionListener {
	final LMActionHandler player;

	public MediaCompletionListener(LMActionHandler player) {
		this.player = player;
	}

	public void onCompletion(MediaPlayer mp) {
		// Looping takes priority, so with both flags set the clip restarts and the player stays.
		// With neither set, playback stops and the player stays open.
		if (player.loop) {
			mp.start();
		} else if (player.exitOnComplete) {
			player.onClose();
			player.finish();
		}
	}
}
