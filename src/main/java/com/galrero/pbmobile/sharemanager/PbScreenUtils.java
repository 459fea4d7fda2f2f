/*
 * Captures the window of the top activity into a PNG in the app's cache directory for sharing.
 * screenshot draws the decor view into a new bitmap, writes it under a fixed file name and frees
 * the bitmap whether or not the write worked.
 */
package com.galrero.pbmobile.sharemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galrero.pbmobile.PbActivityStack;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screenshots for sharing.
 */
public class PbScreenUtils {

    /**
     * One fixed name, so each directory holds at most one screenshot at a time.
     */
    private static final String SCREENSHOT_FILE = "pb_share_screenshot.png";

    /**
     * Draws the window of the top activity into a PNG file and returns the file's path, or null
     * when no activity is open or the file cannot be written. Each call overwrites the last
     * screenshot.
     */
    public static String screenshot() {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            // Not laid out yet: the screen size is used.
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
        }
        // ARGB_8888 takes four bytes per pixel, so for example 1080 by 1920 needs about 8 MB, held
        // only until the finally block.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Kept on external storage when there is some, so that the app shared to can read it.
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        File file = new File(dir, SCREENSHOT_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Recycled in finally, so the pixels are freed on the failure path as well; the bitmap
            // must not be used after this point.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }
}
