/*
 * Does its work in the constructor and keeps nothing. After the guards it opens the first
 * appLoadArr entry from the app's assets, decodes it and sets it on the given ImageView. Every
 * step that fails returns early and leaves the view's current picture.
 */
package com.galrero.pbmobile.startup.startupadv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galrero.uimanager.data.PbAppInfo;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.InputStream;

/**
 * Shows the startup picture: the first of the configured start images (app info "appLoadArr",
 * an asset path) when there is one and the app runs on its own; otherwise the layout's own
 * picture stays.
 */
public class StartupImgLoader {

    public StartupImgLoader(Activity activity, ImageView imageView, boolean isModular) {
        // In modular mode nothing is loaded, whatever the app info holds.
        if (activity == null || imageView == null || isModular) {
            return;
        }
        PbAppInfo appInfo = PbGlobalData.getInstance().getPbAppInfo();
        if (appInfo == null || appInfo.appLoadArr == null || appInfo.appLoadArr.length == 0) {
            return;
        }
        String path = appInfo.appLoadArr[0];
        if (path == null || path.isEmpty()) {
            return;
        }
        InputStream in = null;
        try {
            in = activity.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; the view then keeps its
            // picture.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // no such picture: the default one stays
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
