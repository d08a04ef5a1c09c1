/*
 * Shows the URL from the launching Intent's "url" extra in a WebView, above a bottom toolbar built
 * entirely in code with back, forward, spinner/reload, open-in-browser and close controls. Toolbar
 * images come from hex-text PNG strings turned into Bitmaps by bitmapFromByte and imageByte, and
 * the forward arrows are the back arrows rotated 180 degrees. Views get fixed integer IDs, and ID
 * 100 anchors the web view above the toolbar. Sizes are fractions of the screen in pixels, and the
 * whole layout slides in once on creation. Cookie syncing follows the activity's pause and resume.
 */
package cn.solmeto.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class BrowserActivity extends Activity {

	String className = getClass().getSimpleName();

	/**
	 * Static and overwritten on each onCreate with the default locale's language code; it selects
	 * the close image and the alert strings.
	 */
	public static String language = null;
	private int screenWidth, screenHeight;
	AnimationSet animation = null;
	String url = null;

	/**
	 * Field initializers run before onCreate, which works because bitmapFromByte only decodes
	 * bytes and needs no context; the result is null if decoding fails.
	 */
	Bitmap backDisabledBitmap = bitmapFromByte(EncodedPngImages.arrowDisabledImage);
	Bitmap backEnabledBitmap = bitmapFromByte(EncodedPngImages.arrowEnabledImage);
	/**
	 * Filled in onCreate by rotating the back bitmaps.
	 */
	Bitmap forwardEnabledBitmap;
	Bitmap forwardDisabledBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A 180-degree rotation turns the back arrow into a forward arrow; the filter flag smooths
		// the copy.
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		forwardEnabledBitmap = Bitmap.createBitmap(backEnabledBitmap, 0, 0,
				backEnabledBitmap.getWidth(), backEnabledBitmap.getHeight(), matrix,
				true);
		forwardDisabledBitmap = Bitmap.createBitmap(backDisabledBitmap, 0, 0,
				backDisabledBitmap.getWidth(), backDisabledBitmap.getHeight(), matrix, true);

		language = Locale.getDefault().getLanguage();

		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the Intent carries no extras, so the launching code must
		// supply "url".
		url = extras.getString("url");
		Log.d("BrowserActivity", "BrowserActivity_url=" + url);

		// Pixel size of the default display; every create*Params helper reads these, so they must
		// be set before any of them runs.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		final RelativeLayout parentLayout = new RelativeLayout(this);

		WebView webView = new WebView(this);

		LinearLayout bottomBar = new LinearLayout(this);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setId(100);
		// Five children, each with weight 20, fill the sum of 100 and share the spare width
		// equally.
		bottomBar.setWeightSum(100f);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Keeps the web view ending at the top edge of the toolbar, which has ID 100.
		webViewParams.addRule(RelativeLayout.ABOVE, 100);

		bottomBar.setBackgroundDrawable(new BitmapDrawable(
				bitmapFromByte(EncodedPngImages.bottomBarImage)));
		parentLayout.addView(webView, webViewParams);
		RelativeLayout.LayoutParams bottomBarParams = createBottomBarParams();
		bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parentLayout.addView(bottomBar, bottomBarParams);

		LinearLayout.LayoutParams smallButtonLayoutParams = createSmallButtonParams();
		smallButtonLayoutParams.weight = 20;
		smallButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		ImageView backButton = new ImageView(this);
		backButton.setId(103);
		bottomBar.addView(backButton, smallButtonLayoutParams);
		backButton.setImageBitmap(backDisabledBitmap);
		backButton.setOnClickListener(new BackClickListener(this));

		ImageView forwardButton = new ImageView(this);
		forwardButton.setBackgroundColor(Color.TRANSPARENT);
		forwardButton.setId(102);
		smallButtonLayoutParams = createSmallButtonParams();
		smallButtonLayoutParams.weight = 20;
		smallButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		bottomBar.addView(forwardButton, smallButtonLayoutParams);
		forwardButton.setOnClickListener(new ForwardClickListener(this));

		FrameLayout progressFrameLayout = new FrameLayout(this);
		progressFrameLayout.setId(104);
		smallButtonLayoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		smallButtonLayoutParams.weight = 20;
		smallButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		smallButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		bottomBar.addView(progressFrameLayout, smallButtonLayoutParams);

		// A small indeterminate spinner shares a FrameLayout with the reload icon, so one toolbar
		// slot can show either.
		ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		progressBar.setId(105);
		progressBar.setIndeterminate(true);
		progressBar.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams progressBarParams = createProgressBarParams();
		progressBarParams.gravity = Gravity.CENTER;

		progressFrameLayout.addView(progressBar, progressBarParams);

		ImageView reloadImage = new ImageView(this);
		reloadImage.setBackgroundColor(Color.TRANSPARENT);
		reloadImage.setId(106);
		reloadImage.setImageBitmap(bitmapFromByte(EncodedPngImages.reloadImage));

		FrameLayout.LayoutParams overLayLayoutParams = createOverlayParams();
		reloadImage.setLayoutParams(overLayLayoutParams);
		overLayLayoutParams.gravity = Gravity.CENTER;
		progressFrameLayout.addView(reloadImage, overLayLayoutParams);
		// The reload icon starts hidden on top of the spinner.
		reloadImage.setVisibility(View.INVISIBLE);
		reloadImage.setOnClickListener(new ReloadClickListener(this));

		ImageView openIcon = new ImageView(this);
		openIcon.setImageBitmap(bitmapFromByte(EncodedPngImages.openInBrowserImage));
		openIcon.setBackgroundColor(Color.TRANSPARENT);

		smallButtonLayoutParams = createIconButtonParams();
		smallButtonLayoutParams.weight = 20;
		smallButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		bottomBar.addView(openIcon, smallButtonLayoutParams);
		openIcon.setOnClickListener(new AlertClickListener(this));

		ImageView closeButton = new ImageView(this);
		// "zh" picks the Chinese close image, any other non-null language the default image, and
		// null also the Chinese one.
		if (language != null && language.equals("zh")) {
			closeButton.setImageBitmap(bitmapFromByte(EncodedPngImages.closeImageZh));
		} else if (language != null) {
			closeButton.setImageBitmap(bitmapFromByte(EncodedPngImages.closeImage));
		} else {
			closeButton.setImageBitmap(bitmapFromByte(EncodedPngImages.closeImageZh));
		}
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		smallButtonLayoutParams = createWideButtonParams();
		smallButtonLayoutParams.weight = 20;
		smallButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		bottomBar.addView(closeButton, smallButtonLayoutParams);
		closeButton.setOnClickListener(new CloseClickListener(this));

		// createInstance must come before getInstance; onPause and onResume stop and restart the
		// same sync.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		LogUtil.logDebug(className, "load the url... url is:" + url);
		webView.loadUrl(url);
		webView.setId(101);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		setContentView(parentLayout);
		// Builds the animation field, which stays null until here and is started on the next line.
		initAnimation();
		parentLayout.startAnimation(animation);
		webView.setWebChromeClient(new BrowserChromeClient(this));
	}

	public void showAlert(final String url) {
		String prompt = MessageTable.getMessage(language,
				"messagedata_prompt");
		String sure = MessageTable.getMessage(language,
				"messagedata_sure");
		String cancel = MessageTable.getMessage(language,
				"messagedata_cancel");
		String message = MessageTable.getMessage(language,
				"message_openwebview");

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// The confirm label sits on the negative button and carries OpenUrlClickListener with the
		// URL; the cancel label sits on the positive button.
		b.setTitle(prompt).setMessage(message)
				.setNegativeButton(sure, new OpenUrlClickListener(this, url))
				.setPositiveButton(cancel, new NoOpClickListener(this)).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	private void initAnimation() {
		// Slides the layout from DeviceInfo.slideDistance pixels below its final place up to its
		// place over 600 ms.
		TranslateAnimation trans = new TranslateAnimation(0.0f, 0.0f,
				DeviceInfo.slideDistance, 0.0f);
		trans.setDuration(600l);
		animation = new AnimationSet(true);
		animation.addAnimation(trans);
	}

	private LinearLayout.LayoutParams createSmallButtonParams() {
		// For a 720x1280 screen: width (int)(720*0.05625)=40, height (int)(1280*0.0417)=53.
		int width = (int) (screenWidth * 0.05625);
		int height = (int) (screenHeight * 0.0417);
		return new LinearLayout.LayoutParams(width, height);
	}

	private FrameLayout.LayoutParams createOverlayParams() {
		int width = (int) (screenWidth * 0.059);
		int height = (int) (screenHeight * 0.041);
		return new FrameLayout.LayoutParams(width, height);
	}

	private FrameLayout.LayoutParams createProgressBarParams() {
		// A square sized from width alone, e.g. (int)(720*0.062)=44 on a 720-pixel-wide screen.
		int size = (int) (screenWidth * 0.062);
		return new FrameLayout.LayoutParams(size, size);
	}

	private LinearLayout.LayoutParams createIconButtonParams() {
		int width = (int) (screenWidth * 0.075);
		int height = (int) (screenHeight * 0.0375);
		return new LinearLayout.LayoutParams(width, height);
	}

	private LinearLayout.LayoutParams createWideButtonParams() {
		int width = (int) (screenWidth * 0.125);
		int height = (int) (screenHeight * 0.046);
		return new LinearLayout.LayoutParams(width, height);
	}

	private RelativeLayout.LayoutParams createBottomBarParams() {
		int width = RelativeLayout.LayoutParams.FILL_PARENT;
		// Full width and 9% of the height, e.g. (int)(1280*0.09)=115.
		int height = (int) (screenHeight * 0.09);
		return new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * 将十六进制文本表示的图片转为 bitmap
	 *
	 * @param byteData
	 *            十六进制文本
	 */
	public Bitmap bitmapFromByte(String byteData) {
		byte[] data = imageByte(byteData);
		// An empty array returns null here; a null array reaches data.length inside the try, where
		// the exception is caught and null is returned, so every failure ends in null.
		if (data != null && data.length <= 0) {
			return null;
		}

		try {
			// decodeByteArray returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将十六进制文本表示的图片转为byte数组
	 *
	 * @param byteData
	 *            十六进制文本
	 */
	public byte[] imageByte(String byteData) {
		if (null == byteData || byteData.length() == 0) {
			return null;
		}
		byte[] resultByteArray = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream(1024);

			// Each pair of characters becomes one byte, high digit first: "4F" gives 4*16+15=79.
			// An odd length makes raw[i+1] go out of bounds; the catch then leaves the result
			// null.
			byte[] raw = byteData.getBytes();
			int n = raw.length;
			for (int i = 0; i < n; i += 2) {
				byteArrayOutputStream.write(hexDigitValue(raw[i]) * 16
						+ hexDigitValue(raw[(i + 1)]));
			}
			resultByteArray = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (byteArrayOutputStream != null)
					byteArrayOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resultByteArray;
	}

	private int hexDigitValue(byte paramByte) {
		int cResult = 0;
		// Only '0'-'9' (48-57) map to 0-9 and 'A'-'F' (65-70) to 10-15; lowercase letters and any
		// other byte map to 0 with no error.
		if ((paramByte >= 48) && (paramByte <= 57)) {
			cResult = paramByte - 48;
		} else if ((paramByte >= 65) && (paramByte <= 70)) {
			cResult = 10 + (paramByte - 65);
		}
		return cResult;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.logDebug(className, "onDestroy");
	}

}
