/*
 * Click listener that asks the browser activity to show its alert for the activity's own url
 * field, ignoring the clicked view.
 */
package cn.solmeto.sdk;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * link click listener
 */
class AlertClickListener implements OnClickListener {

    public void onClick(View view) {
        this.activity.showAlert(this.activity.url);
    }

    final BrowserActivity activity;

    AlertClickListener(BrowserActivity browseractivity) {
        super();
        activity = browseractivity;
    }
}
