/*
 * Makes request builders for a url, optionally with headers, and closes streams and connections
 * once a request is done. The variants with headers all start from the one-argument getHttpConn,
 * so an empty url gives null from each of them.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Makes request builders and closes what a request opened.
 */
public class PbHttpUtils {

    /**
     * A builder for url, or null when the url is empty or no connection can be opened.
     */
    public static BaseHttpBuilder getHttpConn(String url) {
        // An empty or null url gives null without any attempt to build.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A failure during construction is printed and turned into null, so callers check the
        // result for null instead of catching.
        try {
            return new HttpBuilder(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A builder for url carrying each entry of headers as a request header.
     */
    public static BaseHttpBuilder getHttpConn(String url, Map<String, String> headers) {
        BaseHttpBuilder builder = getHttpConn(url);
        // Headers are added only when a builder was made, and a null map adds none.
        if (builder != null && headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    public static BaseHttpBuilder getHttpConn(String url, String headerName, String headerValue) {
        BaseHttpBuilder builder = getHttpConn(url);
        if (builder != null) {
            builder.setRequestProperty(headerName, headerValue);
        }
        return builder;
    }

    /**
     * Closes every stream given and disconnects every connection given; nulls are skipped.
     */
    public static void closeStream(Object... items) {
        if (items == null) {
            return;
        }
        // Each item is handled on its own, so a failure on one is printed and the rest are still
        // closed or disconnected.
        for (Object item : items) {
            try {
                // Closeable is checked first; an item that is neither type is skipped, and so is
                // null, since instanceof is false for null.
                if (item instanceof Closeable) {
                    ((Closeable) item).close();
                } else if (item instanceof HttpURLConnection) {
                    ((HttpURLConnection) item).disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
