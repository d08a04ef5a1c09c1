/*
 * Sleeps for DELAY ms (3 s) on its own thread, then posts to the player's closeButtonHandler,
 * which adds the button on that handler's thread.
 */
package cn.solmeto.sdk;

import cn.solmeto.sdk.util.LMActionHandler;

/**
 * Waits a moment after the video starts, then has the player show its close button.
 */
public class DelayedCloseThread extends Thread {
	static final long DELAY = 3000;
	final LMActionHandler player;

	public DelayedCloseThread(LMActionHandler player) {
		this.player = player;
	}

	@Override
	public void run() {
		try {
			sleep(DELAY);
		} catch (InterruptedException e) {
			// An interrupt cancels the timer, so no button appears.
			return;
		}
		player.closeButtonHandler.sendEmptyMessage(0);
	}
}
