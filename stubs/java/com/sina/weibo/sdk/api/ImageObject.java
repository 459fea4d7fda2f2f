/*
 * Stand-in for the Sina Weibo share SDK's com.sina.weibo.sdk.api.ImageObject (not served from
 * Maven Central): an image in a Weibo message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject extends BaseMediaObject {

    public byte[] imageData;

    /** The image goes into the message as JPEG bytes. */
    public final void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
