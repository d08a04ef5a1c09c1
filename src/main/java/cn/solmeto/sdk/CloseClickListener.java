/*
 * Click listener that finishes the browser activity and then logs the close click through LogUtil,
 * whose methods do nothing.
 */
package cn.solmeto.sdk;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Closes the browser and logs the click.
 */
class CloseClickListener implements OnClickListener {

    public void onClick(View view) {
        this.activity.finish();
        LogUtil.logInfo(this.activity.className, "onClick() -- closebutton click");
    }

	final BrowserActivity activity;
	CloseClickListener(BrowserActivity browseractivity) {
		super();
		activity = browseractivity;
	}
}
