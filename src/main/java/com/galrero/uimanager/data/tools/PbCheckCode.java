/*
 * Generates a login check image. Each createBitmap call picks four random decimal digits, stores
 * them as the current code, and paints them over a light grey 120 by 48 bitmap. Each digit gets
 * its own random dark colour and a small vertical jitter, and three random lines cross the image.
 * The app shares one instance, so getCode always answers for the latest image, and a second
 * createBitmap replaces the code of an image that may still be on screen.
 */
package com.galrero.uimanager.data.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The picture verify code of the trade login: createBitmap draws a new random 4-digit code,
 * getCode returns the code last drawn.
 */
public class PbCheckCode {
    private static final int WIDTH = 120;
    private static final int HEIGHT = 48;
    private static final int LENGTH = 4;
    private static PbCheckCode sInstance;

    private final Random mRandom = new Random();
    /**
     * Empty until the first createBitmap, so a check made before any image is drawn compares
     * against "".
     */
    private String mCode = "";

    public static synchronized PbCheckCode getInstance() {
        if (sInstance == null) {
            sInstance = new PbCheckCode();
        }
        return sInstance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(mRandom.nextInt(10));
        }
        // Stored before drawing, so the digits painted and the code kept always match; a leading 0
        // is kept because the code is text.
        mCode = sb.toString();

        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(230, 230, 230));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(30);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            // Channels below 150 keep the digits darker than the grey background of 230.
            paint.setColor(Color.rgb(mRandom.nextInt(150), mRandom.nextInt(150), mRandom.nextInt(150)));
            // Digits sit 26 px apart starting at x 12 (12, 38, 64, 90); the baseline is 34 plus a
            // jitter from -4 to 3.
            canvas.drawText(String.valueOf(mCode.charAt(i)), 12 + i * 26, 34 + mRandom.nextInt(8) - 4, paint);
        }
        for (int i = 0; i < 3; i++) {
            paint.setColor(Color.rgb(mRandom.nextInt(200), mRandom.nextInt(200), mRandom.nextInt(200)));
            canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
        }
        return bmp;
    }

    public String getCode() {
        return mCode;
    }
}
