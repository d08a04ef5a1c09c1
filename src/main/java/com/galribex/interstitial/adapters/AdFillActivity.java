/*
 * Untitled full-screen activity that shows the InstlAdView held in AdFillAdapter's static
 * adFillView, and finishes at once when that field is null. Tapping the view's close button
 * finishes it, but the back key does not. onDestroy clears the static field, so a later launch
 * with no new view finishes immediately.
 */
package com.galribex.interstitial.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galribex.interstitial.ad.InstlAdView;

/** AdFill SDK */
public class AdFillActivity extends Activity implements View.OnClickListener {

	private ImageView closebtn = null;
	private InstlAdView adFillView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		adFillView = AdFillAdapter.adFillView;
		if (adFillView == null) {
			finish();
			return;
		}

		setContentView(adFillView);

		closebtn = (ImageView) AdFillAdapter.adFillView
				.findCloseButton(10005);
		if (null != closebtn) {
			closebtn.setOnClickListener(this);
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super keeps Activity's own back handling from
			// running, so only the close button leaves.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		AdFillAdapter.adFillView = null;
	}

	public void onClick(View v) {
		finish();
	}
}
