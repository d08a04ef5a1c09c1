// Part of the stand-ins: the stand-in SDKs' client for the stand-in server's inventory. It asks for an ad
// on a background thread, answers on the main thread, and shows a filled ad full screen with a Close button.
package stubserver;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Inventory {

	/** One request to the inventory. */
	public interface Request {
		/** The address to ask, built on the background thread: when it throws, the request failed. */
		String url() throws Exception;

		/** On the main thread: the HTTP status, or -1 when the request failed, and on 200 the body's first line. */
		void answer(int status, String line);
	}

	private Inventory() {
	}

	/** Asks the request's address on a background thread and hands the answer to it through main. */
	public static void ask(final Handler main, final Request request) {
		new Thread(new Runnable() {
			public void run() {
				int status;
				String line = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
					status = conn.getResponseCode();
					if (status == 200) {
						line = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).readLine();
					}
					conn.disconnect();
				} catch (Exception e) {
					status = -1;
				}
				final int code = status;
				final String received = line;
				main.post(new Runnable() {
					public void run() {
						request.answer(code, received);
					}
				});
			}
		}).start();
	}

	/** A full-screen dialog, not yet shown, holding the ad's view and over it a Close button that dismisses it. */
	public static Dialog dialog(Context context, View ad, FrameLayout.LayoutParams params) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(ad, params);
		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		dialog.setContentView(frame);
		return dialog;
	}
}
