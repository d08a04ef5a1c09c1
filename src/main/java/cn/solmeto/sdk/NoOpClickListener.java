/*
 * Dialog button listener whose onClick body is empty, so the dialog's default dismissal is the
 * only effect.
 */
package cn.solmeto.sdk;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing.
 */
class NoOpClickListener implements android.content.DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialoginterface, int which) {

    }

	final BrowserActivity activity;

	NoOpClickListener(BrowserActivity browseractivity) {
		super();
		activity = browseractivity;
	}
}
