package cn.priderex.authsdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the Priderex auth SDK's helpers: JPEG bytes of a picture, and the request
 * signature: HMAC-SHA256 with the app key over the fields sorted by name as "k=v&k=v", in hex.
 */
public class SDKUtil {

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static String getAuthSignature(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes("UTF-8"), "HmacSHA256"));
            return AuthSo.toHex(mac.doFinal(sb.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            MELog.e("SDKUtil", "signature: " + e);
            return "";
        }
    }
}
