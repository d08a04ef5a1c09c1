/*
 * Displays one decoded bitmap, scaled into a top-left rectangle of the image size, inside a view
 * whose measured size comes from the display size. setDisplaySize asks for a new layout, while
 * setGifImage and setImageSize only redraw. Nothing is drawn until a bitmap has decoded.
 */
package com.galribex.interstitial.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the ad image, drawn at the image size inside a view of the display size.
 */
public class GifView extends View {

	private Bitmap bitmap = null;
	private int displayWidth = 0;
	private int displayHeight = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;

	public GifView(Context context) {
		super(context);
	}

	/**
	 * The stream may already have been read by the caller, so it is reset to its start first.
	 */
	public void setGifImage(InputStream is) {
		try {
			is.reset();
		} catch (IOException e) {
		}
		// decodeStream gives null for data it cannot decode, which onDraw treats as nothing to
		// draw. A failed reset leaves decoding to start at the stream's current position.
		bitmap = BitmapFactory.decodeStream(is);
		invalidate();
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		requestLayout();
	}

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(displayWidth, widthMeasureSpec),
				resolveSize(displayHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// Until setImageSize is called the target rectangle is 0x0, so the bitmap is not
			// visible.
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, imageWidth, imageHeight), null);
		}
	}
}
