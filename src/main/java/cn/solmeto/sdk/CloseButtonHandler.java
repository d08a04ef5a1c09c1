/*
 * Adds a red CLOSE button to the top right of the player activity each time a message arrives;
 * DelayedCloseThread sends that message after its delay. A click calls the player's onClose before
 * finish.
 */
package cn.solmeto.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.solmeto.sdk.util.LMActionHandler;

/**
 * Shows the close button over the player; a click closes the player.
 */
public class CloseButtonHandler extends Handler {
	final LMActionHandler player;

	public CloseButtonHandler(LMActionHandler player) {
		super();
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message may arrive after the player was closed, so nothing is added to an activity
		// that is finishing.
		if (player.isFinishing()) {
			return;
		}
		Button close = new Button(player);
		close.setText("CLOSE");
		close.setTextColor(Color.WHITE);
		close.setBackgroundColor(Color.RED);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				player.onClose();
				player.finish();
			}
		});
		// addContentView lays the button over the existing content instead of replacing it.
		player.addContentView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}
}
