package cn.priderex.authsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.priderex.authsdk.util.MELog;
import cn.priderex.authsdk.util.SDKConfig;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the Priderex auth SDK's request sender: posts each request's JSON to
 * SDKConfig.BASE_URL + its path off the main thread and answers on the main thread.
 */
public class HttpRequestSender {
    /** The failure happened on the device (no reply from the server). */
    public static final int FROM_DEVICE = 1;
    public static final int FROM_SERVER = 0;

    private static final ExecutorService pool = Executors.newSingleThreadExecutor();

    private final HttpRequestCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequestSender(Context context, HttpRequestCallback callback) {
        this.callback = callback;
    }

    public void send(final HttpRequest request) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    Object reply = JSONValue.parse(post(SDKConfig.BASE_URL + request.getPath(), request.getBody().toJSONString()));
                    ok = reply instanceof JSONObject;
                    if (ok) {
                        request.parse((JSONObject) reply);
                    }
                } catch (Exception e) {
                    MELog.e("HttpRequestSender", request.getPath() + ": " + e);
                    ok = false;
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (success) {
                            callback.onHttpRequestSuccess(request, FROM_SERVER);
                        } else {
                            callback.onHttpRequestError(request, FROM_DEVICE);
                        }
                    }
                });
            }
        });
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
