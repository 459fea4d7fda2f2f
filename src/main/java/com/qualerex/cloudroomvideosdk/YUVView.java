/*
 * Converts planar YUV frames to ARGB bitmaps and paints them centred on black. update and clear
 * publish through the volatile mFrameBmp from any thread, and postInvalidate makes onDraw pick up
 * the latest bitmap on the UI thread.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.ScreenShareImg;

/**
 * Base of the views that show video frames. update() takes a YUV420P frame (from any thread),
 * turns it into a picture and redraws; without a frame the view draws the RGB picture that
 * getDrawingImg() gives, or black. The picture is scaled to fit, keeping its aspect ratio.
 */
public abstract class YUVView extends View {

	/**
	 * Volatile because update and the clear runnable write it off the UI thread while onDraw reads
	 * it.
	 */
	private volatile Bitmap mFrameBmp = null;
	/**
	 * Reused on every draw so onDraw does not allocate a rectangle each time.
	 */
	private final Rect mDstRect = new Rect();

	/**
	 * Drops the current picture; subclasses post it to their frame thread so it runs after the
	 * frames queued before it.
	 */
	protected Runnable mClearRunnable = new Runnable() {
		@Override
		public void run() {
			mFrameBmp = null;
			postInvalidate();
		}
	};

	public YUVView(Context context) {
		super(context);
	}

	public YUVView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows a YUV420P frame of w x h pixels; a buffer shorter than w*h*3/2 is ignored.
	 */
	public void update(byte[] yuv, int w, int h) {
		// The length check guards the plane reads below; for example w=4, h=2 needs 12 bytes: 8 of
		// Y, then 2 of U and 2 of V.
		if (yuv == null || w <= 0 || h <= 0 || yuv.length < w * h * 3 / 2)
			return;
		int frameSize = w * h;
		int[] argb = new int[frameSize];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int y = yuv[j * w + i] & 0xff;
				// Each 2x2 block of pixels shares one chroma sample; for example w=8, j=3, i=5
				// gives 1*4+2 = 6.
				int uvIdx = (j >> 1) * (w >> 1) + (i >> 1);
				int u = (yuv[frameSize + uvIdx] & 0xff) - 128;
				int v = (yuv[frameSize + frameSize / 4 + uvIdx] & 0xff) - 128;
				// Fixed-point coefficients scaled by 1024 and shifted back by 10; with u=v=0 every
				// channel equals y, so y=100 gives grey 100,100,100.
				int r = clamp(y + ((1436 * v) >> 10));
				int g = clamp(y - ((352 * u + 731 * v) >> 10));
				int b = clamp(y + ((1815 * u) >> 10));
				argb[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		mFrameBmp = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		postInvalidate();
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	/**
	 * Runs the runnable at once on the calling thread, not queued behind frames.
	 */
	public void clear() {
		mClearRunnable.run();
	}

	/**
	 * The RGB picture to show while no YUV frame has been given, or null.
	 */
	protected abstract ScreenShareImg getDrawingImg();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		// Read once into a local so a concurrent clear cannot null it between the check and the
		// draw.
		Bitmap bmp = mFrameBmp;
		if (bmp == null) {
			ScreenShareImg img = getDrawingImg();
			// The exact length test keeps createBitmap from getting a pixel array that does not
			// match width times height.
			if (img != null && img.rgbDat != null && img.rgbDat.length > 0
					&& img.rgbDat.length == img.rgbWidth * img.rgbHeight)
				bmp = Bitmap.createBitmap(img.rgbDat, img.rgbWidth, img.rgbHeight, Bitmap.Config.ARGB_8888);
		}
		if (bmp == null || getWidth() <= 0 || getHeight() <= 0)
			return;
		// The tighter axis sets the scale; for example a 640x360 frame in a 1080x1920 view gets
		// 1.6875 and is drawn 1080x607 at left 0, top 656.
		float scale = Math.min((float) getWidth() / bmp.getWidth(), (float) getHeight() / bmp.getHeight());
		int dw = (int) (bmp.getWidth() * scale);
		int dh = (int) (bmp.getHeight() * scale);
		int left = (getWidth() - dw) / 2;
		int top = (getHeight() - dh) / 2;
		mDstRect.set(left, top, left + dw, top + dh);
		canvas.drawBitmap(bmp, null, mDstRect, null);
	}
}
