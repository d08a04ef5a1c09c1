/*
 * Shows an interstitial ad image full-screen and reports touches on it. onCreate reads the image
 * bytes and ad parameters from the launching Intent, decodes a Bitmap to size the ad, builds three
 * nested RelativeLayouts holding a GifView and a close button, and sets them as the content view.
 * getLayoutSize fills sizeMap and initLayout reads it, so the first must run before the second,
 * both at creation and on configuration change. onTouch serves both views and tells them apart by
 * view id: an ad touch sends click reports and then acts on the ad link by rationType and act,
 * while the close button finishes the activity.
 */
package com.galribex.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.AdInstlWebView;
import com.galribex.interstitial.DownloadService;
import com.galribex.interstitial.ad.AdViewBase;
import com.galribex.interstitial.ad.InstlAdView;
import com.galribex.interstitial.view.GifView;
import com.galribex.interstitial.e.AdUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class KyAdBaseActivity extends Activity implements View.OnTouchListener{
	/**
	 * Decoded from the Intent's image bytes; its pixel size drives the scaling in getLayoutSize
	 * and the edge test in isMissTouch.
	 */
	private Bitmap tempBitmap = null;
	private byte[] buffer = null;

	private ImageView closebtn = null;

	private RelativeLayout parentLayout = null;
	private RelativeLayout centerLayout = null;
	private RelativeLayout contentLayout = null;
	
	private GifView gifView = null;
	private InputStream gifIs = null;

	/**
	 * These ids let onTouch route events and let the close button be placed relative to the ad
	 * view, so the two must stay distinct.
	 */
	private static final int INSTLID = 0x4E21;
	private static final int CLOSEBTNID = 0x4E22;
	/**
	 * Read once in onCreate; stays 0 when the reflective lookup fails.
	 */
	private int statusBarHeight = 0;

	/**
	 * Maps the keys below to Integer pixel sizes; initLayout unboxes them, so getLayoutSize must
	 * have stored every key first.
	 */
	private HashMap sizeMap = new HashMap();
	private static String SCREENWIDTH = "screenWidth";
	private static String SCREENHEIGHT = "screenHeight";
	private static String FRAMEWIDTH = "frameWidth";
	private static String FRAMENHEIGHT = "frameHeight";
	private static String INSTLWIDTH = "instlWidth";
	private static String INSTLNHEIGHT = "instlHeight";
	/**
	 * These ad parameters are static, so all instances share them and they hold the values from
	 * the most recently created one.
	 */
	private static String adLink = null;
	private static int act = 0;
	private static int agt = 0;
	private static int source = 0;
	private static String mon_c = null;
	private static int rationType = 0;
	private Intent intent;
	private String content;
	private AdInstlReportManager adReportManager;
	/**
	 * Obtained in onCreate and handed to the report manager built on the first ad touch.
	 */
	private WeakReference adInstlMgr;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		adInstlMgr=AdInstlReportManager.getAdInstlManager();
		intent = getIntent();
		buffer = intent.getByteArrayExtra("buffer");
		// Without image bytes there is nothing to show, so the activity closes before any layout
		// is built.
		if (buffer == null) {
			finish();
			return;
		}
		gifIs = new ByteArrayInputStream(buffer);
		// The decoded bitmap is used only for its size; getLayoutSize and isMissTouch read it, so
		// both rely on this decode producing a Bitmap.
		tempBitmap = BitmapFactory.decodeStream(gifIs);
		content = intent.getStringExtra("content");
		adLink = intent.getStringExtra("adLink");
		act = intent.getIntExtra("act", 0);
		agt = intent.getIntExtra("agt", 0);
		source = intent.getIntExtra("source", 0);
		mon_c = intent.getStringExtra("mon_c");
		rationType = intent.getIntExtra("rationType", 0);
		statusBarHeight = getStatusBarHeight(this);
		parentLayout = new RelativeLayout(this);
		centerLayout = new RelativeLayout(this);
		contentLayout = new RelativeLayout(this);
		gifView = new GifView(this);
		closebtn = new ImageView(this);
		gifView.setId(INSTLID);
		closebtn.setId(CLOSEBTNID);
		// Sizes must be computed before initLayout, which reads them from sizeMap.
		getLayoutSize();
		initLayout();
		gifView.setGifImage(gifIs);
		gifView.setOnTouchListener(this);
		setContentView(parentLayout);
	}

	private void initLayout() {
		// Clearing all three layouts lets this run again on configuration change; adding a view
		// that still has a parent would throw IllegalStateException.
		contentLayout.removeAllViews();
		centerLayout.removeAllViews();
		parentLayout.removeAllViews();		
		
		// The content box and the ad view take the scaled image size, while the center frame below
		// takes the margin-reduced frame size; all are centered.
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams((Integer)sizeMap.get(INSTLWIDTH), (Integer)sizeMap.get(INSTLNHEIGHT));
		contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
		contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((Integer)sizeMap.get(INSTLWIDTH), (Integer)sizeMap.get(INSTLNHEIGHT));
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams((Integer)sizeMap.get(FRAMEWIDTH), (Integer)sizeMap.get(FRAMENHEIGHT));
		centerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
	
	
		parentLayout.addView(centerLayout,centerParams);
		
		
		centerLayout.addView(contentLayout, contentParams);
		gifView.setDisplaySize((Integer)sizeMap.get(INSTLWIDTH), (Integer)sizeMap.get(INSTLNHEIGHT));
		gifView.setImageSize((Integer)sizeMap.get(INSTLWIDTH), (Integer)sizeMap.get(INSTLNHEIGHT));
		
		contentLayout.addView(gifView,imageParams);
		// Semi-transparent gray (alpha 0xAA) fills the screen around the frame.
		parentLayout.setBackgroundColor(0xAA444444);
		
		// The close button goes into the same layout as gifView so its alignment rules can refer
		// to the ad view's id.
		addCloseBtn(contentLayout);
}
	
	
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Screen size changes on rotation, so sizes are recomputed before the layout is rebuilt;
		// statusBarHeight keeps its value from onCreate.
		getLayoutSize();
		initLayout();
}
	private void getLayoutSize() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int width = tempBitmap.getWidth();
		int height = tempBitmap.getHeight();
		
		/*
		 * 屏幕四周留出1/16的白边
		 */
		int instlSizeW = screenWidth * 15 / 16;
		// The height margin is one sixteenth of the width, not of the height, and room for the
		// status bar is also taken off.
		int instlSizeN = (screenHeight - screenWidth/16 -statusBarHeight);
		int rw = 0 ;
		int rh = 0 ;
		// Scales by whichever side overflows more, so the image fits the frame with its aspect
		// ratio kept, growing or shrinking. E.g. screen 1080x1920, status bar 72, bitmap 600x500:
		// frame 1012x1781; 600/1012 ≈ 0.593 beats 500/1781 ≈ 0.281, so both sides divide by 0.593,
		// giving about 1012x843.
		if (((float)width / (float)instlSizeW) > ((float)height / (float)instlSizeN)) {
			float scale = (float)width / (float)instlSizeW;
			rw = (int) (width / scale);
			rh = (int) (height / scale);
		} else {
			float scale = (float)height / (float)instlSizeN;
			rw = (int) (width / scale);
			rh = (int) (height / scale);
		}
		sizeMap.put(SCREENWIDTH, screenWidth);
		sizeMap.put(SCREENHEIGHT, screenHeight);
		sizeMap.put(FRAMEWIDTH, instlSizeW);
		sizeMap.put(FRAMENHEIGHT, instlSizeN);
		sizeMap.put(INSTLWIDTH, rw);
		sizeMap.put(INSTLNHEIGHT, rh);
	}

	public int getStatusBarHeight(Context context) {

		int statusBarHeight = 0;
		try {
			// Looks up the resource id of the internal status bar dimension by reflection; any
			// exception is caught and the result stays 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	
	
	private void addCloseBtn(RelativeLayout mainLayout) {
		String closeImage = "/com/galribex/interstitial/assets/banner_close.png";
		// Screens with density above 1.6 get the larger close image.
		if (AdUtils.getDensity(this) > 1.6) {
			closeImage = "/com/galribex/interstitial/assets/banner_close_300.png";
		}
		BitmapDrawable closeDrawable = null;
		// Loaded from the classpath beside the classes, not from Android resources.
		InputStream closeIs = getClass().getResourceAsStream(closeImage);
		closeDrawable = new BitmapDrawable(closeIs);
		try {
			closeIs.close();
		} catch (IOException e) {
		}
		closebtn.setClickable(true);
		closebtn.setOnTouchListener(this);
		closebtn.setBackgroundDrawable(closeDrawable);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Pins the close button to the top-right corner of the ad view.
		closeParams.addRule(RelativeLayout.ALIGN_RIGHT, INSTLID);
		closeParams.addRule(RelativeLayout.ALIGN_TOP, INSTLID);
		mainLayout.addView(closebtn, closeParams);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the superclass, so the activity's default back handling does not
		// start; other keys take the normal path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Returns 0 for a touch inside the inner 15/16 area and 1 near the edges. Bounds use the
	 * bitmap's own pixel size, not the displayed size: for a 600x500 bitmap the inner area is x
	 * 37..562, y 31..468.
	 */
	private int isMissTouch(MotionEvent event){
		float x = event.getX();
		float y = event.getY();
		/*
		 * 图片的四边留出1/16的范围为误点击
		 */
		if(x >= tempBitmap.getWidth()/16 && x <= (tempBitmap.getWidth()*15/16) && y >= tempBitmap.getHeight()/16 && y <= (tempBitmap.getHeight()*15/16)){
			return 0;
		}else{
			return 1;
		}		
	}

	public boolean onTouch(View view, MotionEvent event) {
		// Exceptions thrown while reporting or navigating are swallowed, so a failure here does
		// not crash the activity.
		try {
			// Routes by the ids set in onCreate; both views register this listener, and each
			// delivered touch event is handled without checking its action.
			switch (view.getId()) {
			case INSTLID:
				// Created on the first ad touch and reused afterwards.
				if(adReportManager==null){
					adReportManager=new AdInstlReportManager(adInstlMgr);
				}
				adReportManager.reportClick();
				// The report runs on its own thread, with the miss-touch flag appended as the ca
				// parameter.
				new Thread(new InstlAdView.ReportTask(content +"&ca="+isMissTouch(event),InstlAdView.clickUrl)).start();
				if (rationType==998) {
					// The monitor request is sent off the UI thread, and only when all three
					// conditions hold.
					if (source == 2 && agt == 1 && mon_c != null){
					new Thread(new Runnable() {
						@Override
						public void run() {
							AdUtils.httpGet(mon_c, "");
						}
					}).start();
					}
					// act 2 hands the link to DownloadService; act 1 opens it in AdInstlWebView as
					// a new task; other values do nothing here.
					if (act == 2) {
						Intent dl_intent = new Intent(KyAdBaseActivity.this,
								DownloadService.class);
						dl_intent.putExtra("adview_url", adLink);
						startService(dl_intent);
					} else if (act == 1) {
						Intent _intent = new Intent(this,
								AdInstlWebView.class);
						Bundle b = new Bundle();
						b.putString("adviewurl", adLink);
						_intent.putExtras(b);
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);
					}
				}else if (rationType==997) {
					AdViewBase.openUrl(adLink);
				}
				break;
			case CLOSEBTNID:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		// Returning false leaves the event unconsumed, so the views' own touch handling still
		// runs.
		return false;
	}

}
