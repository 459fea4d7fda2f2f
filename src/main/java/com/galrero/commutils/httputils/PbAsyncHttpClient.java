/*
 * Sends GET and POST requests with HttpURLConnection on a shared thread pool and reports each one
 * to a PbAsyncHttpResponseHandler. The public methods only build the final URL or body. send then
 * runs the whole exchange on a worker, raising the start message, then a response or failure
 * message, then always a finish message; the handler passes these on to the main thread.
 */
package com.galrero.commutils.httputils;

import android.content.Context;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP: each request runs through HttpURLConnection on a worker thread; the handler's
 * callbacks arrive on the main thread.
 */
public class PbAsyncHttpClient {
    /**
     * A cached pool shared by all clients, so each request runs on its own worker thread and the
     * calling thread does not wait for it.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * Milliseconds, used for both connecting and reading; it is read when the worker opens the
     * connection.
     */
    private int mTimeout = 10 * 1000;

    public PbAsyncHttpClient() {
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void get(String url, PbAsyncHttpResponseHandler handler) {
        get(url, null, handler);
    }

    public void get(String url, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        String full = url;
        if (params != null) {
            String q = params.getParamString();
            if (!q.isEmpty()) {
                full = url + (url.contains("?") ? "&" : "?") + q;
            }
        }
        send("GET", full, null, null, handler);
    }

    public void post(String url, PbRequestParams params, PbAsyncHttpResponseHandler handler) {
        // Without params the POST still sends an empty body; the form text is encoded in the
        // platform default charset.
        byte[] body = params == null ? new byte[0] : params.getParamString().getBytes();
        send("POST", url, body, "application/x-www-form-urlencoded", handler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, PbAsyncHttpResponseHandler handler) {
        byte[] body = new byte[0];
        if (entity != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                entity.writeTo(bos);
                body = bos.toByteArray();
            } catch (Exception e) {
                // When the entity cannot be written the handler gets only a failure, with no start
                // or finish message, and nothing is sent.
                handler.sendFailureMessage(e, null);
                return;
            }
        }
        send("POST", url, body, contentType, handler);
    }

    private void send(final String method, final String url, final byte[] body, final String contentType,
                      final PbAsyncHttpResponseHandler handler) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendStartMessage();
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(mTimeout);
                    conn.setReadTimeout(mTimeout);
                    conn.setRequestMethod(method);
                    // GET passes a null body and so never opens an output stream; POST always
                    // does, even when the body is empty.
                    if (body != null) {
                        conn.setDoOutput(true);
                        if (contentType != null) {
                            conn.setRequestProperty("Content-Type", contentType);
                        }
                        OutputStream os = conn.getOutputStream();
                        os.write(body);
                        os.flush();
                        os.close();
                    }
                    int status = conn.getResponseCode();
                    // Status 400 and above read the error stream, which can be null; the reply
                    // then stays an empty array.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    byte[] reply = new byte[0];
                    if (in != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            bos.write(buf, 0, n);
                        }
                        in.close();
                        reply = bos.toByteArray();
                    }
                    if (handler != null) {
                        // The status decides success or failure inside the handler, not here.
                        handler.sendResponseMessage(status, conn.getContentType(), reply);
                    }
                } catch (Exception e) {
                    if (handler != null) {
                        // Bad URLs, timeouts and read errors all arrive here with no reply text.
                        handler.sendFailureMessage(e, null);
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // The finish message follows in every case, after the response or failure
                    // message.
                    if (handler != null) {
                        handler.sendFinishMessage();
                    }
                }
            }
        });
    }
}
