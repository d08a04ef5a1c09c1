/*
 * The message code alone picks the callback: what 100008 goes to handleScoreReceived and any other
 * value to handleScoreFailed, so an unknown code counts as a failure.
 */
package cn.solmeto.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the replies of the score requests to AdUtility on the main thread.
 */
public class ScoreHandler extends Handler {

	public ScoreHandler() {
		super(Looper.getMainLooper());
	}

	public void handleMessage(Message msg) {
		if (msg.what == 100008) {
			AdUtility.handleScoreReceived(msg);
		} else {
			AdUtility.handleScoreFailed(msg);
		}
	}
}
