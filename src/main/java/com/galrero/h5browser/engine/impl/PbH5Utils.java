/*
 * Small static helpers used by the H5 side, each independent of the others and holding no state.
 * queryModule asks the platform controller for a module, which fills in a PbModuleObject passed to
 * it. The other helpers close connections and streams, restart the app through its launch intent,
 * turn zero-terminated bytes into text, copy the query parameters of a link into a Bundle, and
 * open either a chat link or the phone dialer.
 */
package com.galrero.h5browser.engine.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.PbPlatMainController;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

/**
 * Helpers of the H5 side: module look-up, stream closing, app restart, "pobo:" links, dialing.
 */
public class PbH5Utils {

    /** The service object of a platform module (e.g. "PbModuleHQ"), or null. */
    public static Object queryModule(String moduleName) {
        // The controller fills this holder as an out-parameter, and its mModuleObj field is handed
        // back exactly as the controller left it.
        PbModuleObject object = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(moduleName, 0, object);
        return object.mModuleObj;
    }

    public static void closeConnection(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Null arrays and null elements are skipped, and each close runs in its own try block. A
     * failing stream is only logged, so the streams after it are still closed.
     */
    public static void closeStream(Closeable... streams) {
        if (streams == null) {
            return;
        }
        for (Closeable c : streams) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Restarts the app from its launcher page. */
    public static void reboot(Activity activity) {
        if (activity == null) {
            return;
        }
        // Returns null when the package has no launcher activity. In that case nothing is started,
        // but the activity below is still finished.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK empties the existing task, so the launcher page
            // starts as the only page rather than on top of the old ones.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /** The text of a zero-terminated buffer. */
    public static String getValidStr(byte[] data) {
        if (data == null) {
            return "";
        }
        // Counts up to the first zero byte, or to the end when there is none. For example, {0x41,
        // 0x42, 0, 0x43} gives len 2 and the text "AB".
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        try {
            return new String(data, 0, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data, 0, len);
        }
    }

    /**
     * Puts the parameters of a "pobo:path?k=v&k2=v2" link into the bundle: "pageId" as an int (-1
     * when absent), the others as decoded strings.
     */
    public static void putIntoBundle(String url, Bundle bundle) {
        // Written before any early return, so the bundle always holds pageId, even for a null link
        // or a link with no '?'. The bundle itself must be non-null.
        bundle.putInt("pageId", -1);
        if (url == null) {
            return;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return;
        }
        // The link is split on '&' before decoding, so an encoded "%26" stays inside its value. A
        // later duplicate key overwrites an earlier one.
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Skips pairs with no '=' (eq is -1, as in "flag") and pairs with an empty key (eq is
            // 0, as in "=x").
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            try {
                // Only the value is decoded, not the key, and '+' becomes a space. If decoding
                // throws, the raw value is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("pageId".equals(key)) {
                try {
                    // For example, "pageId=12" stores 12, while "pageId=abc" falls to the catch
                    // and stores -1.
                    bundle.putInt(key, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    bundle.putInt(key, -1);
                }
            } else {
                bundle.putString(key, value);
            }
        }
    }

    /**
     * Customer service: "qq:NUMBER" opens a QQ chat, anything else is a phone number for the dialer.
     */
    public static void dailQQorPhone(String phoneOrQQ, Context context) {
        if (TextUtils.isEmpty(phoneOrQQ) || context == null) {
            return;
        }
        Intent intent;
        // The prefix match ignores case, so "QQ:12345" takes this branch and uin becomes "12345".
        if (phoneOrQQ.toLowerCase().startsWith("qq:")) {
            String uin = phoneOrQQ.substring(3);
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", uin)));
        } else {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneOrQQ));
        }
        // A start from a non-Activity context needs NEW_TASK, because such a context has no task
        // to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "请安装QQ", Toast.LENGTH_SHORT).show();
        }
    }
}
