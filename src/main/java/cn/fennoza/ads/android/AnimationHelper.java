/*
 * Reveals the web view under a snapshot image, either at once or with a 500 ms fade or slide. It
 * then hides the snapshot, frees its bitmap and clears the animating flag of the AdExpandView that
 * holds it.
 */
package cn.fennoza.ads.android;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

// The transition from the snapshot of the old content to the new content
final class AnimationHelper
{
	static void log(String message) {
		Log.d("DemoAds", message);
	}

	// type 1 fades the new content in, 2 slides it in from the right, anything else switches at once
	static void animate(final ImageView snapshot, AdWebView webView, int type) {
		// The web view is shown first so the animation has a visible view to run on; the snapshot
		// stays until finish runs.
		webView.setVisibility(View.VISIBLE);
		Animation animation;
		if (type == 1) {
			animation = new AlphaAnimation(0f, 1f);
		} else if (type == 2) {
			// Starts one full width of its own to the right and ends in its normal place.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		} else {
			finish(snapshot);
			return;
		}
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			// finish runs only at the end of the animation, so the view's animating flag stays
			// true for the whole 500 ms.
			public void onAnimationEnd(Animation a) {
				finish(snapshot);
			}
		});
		webView.startAnimation(animation);
	}

	// Hides the snapshot and lets the ad view expand again
	private static void finish(ImageView snapshot) {
		snapshot.setVisibility(View.GONE);
		snapshot.setImageBitmap(null);
		// The flag is cleared only when the snapshot's direct parent is an AdExpandView.
		if (snapshot.getParent() instanceof AdExpandView) {
			((AdExpandView) snapshot.getParent()).animating = false;
		}
	}
}
