/*
 * Receives the outcome of a request on the worker thread and wraps it in Messages to a main-looper
 * Handler. These are turned back into the onStart, onSuccess, onFailure and onFinish callbacks on
 * the main thread. Success messages carry an Object[] of status and text, failure messages an
 * Object[] of throwable and text. Subclasses change the payload in sendResponseMessage and read it
 * back in handleSuccessMessage and handleFailureMessage.
 */
package com.galrero.commutils.httputils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Callbacks of a PbAsyncHttpClient request, run on the main thread: onStart, onSuccess(String) /
 * onSuccess(int, String), onFailure(Throwable[, String]), onFinish. The worker thread sends them as
 * messages; subclasses may override handleMessage around the dispatch.
 */
public class PbAsyncHttpResponseHandler {
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;

    private final Handler mHandler;

    public PbAsyncHttpResponseHandler() {
        // Bound to the main looper, so callbacks run there whichever thread built the handler.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PbAsyncHttpResponseHandler.this.handleMessage(msg);
            }
        };
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    /**
     * The default two-argument forms drop the extra argument and call the simpler callback, so
     * overriding either form works.
     */
    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Throwable error) {
    }

    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    /** Called on the worker thread with the whole reply. */
    protected void sendResponseMessage(int statusCode, String contentType, byte[] body) {
        // Redirect and error statuses (300 and above) count as failures carrying the status in a
        // PbHttpResponseException.
        if (statusCode >= 300) {
            // Failure text uses the platform default charset, success text UTF-8.
            String text = body == null ? null : new String(body);
            sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{new PbHttpResponseException(statusCode, "HTTP " + statusCode), text}));
        } else {
            String text = null;
            try {
                text = body == null ? null : new String(body, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                text = new String(body);
            }
            sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, text}));
        }
    }

    protected void sendFailureMessage(Throwable e, String content) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, content}));
    }

    protected void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    protected void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    /**
     * Runs on the main thread; the casts rely on the Object[] layouts that the send methods build.
     */
    protected void handleMessage(Message msg) {
        Object[] response;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                handleSuccessMessage((Integer) response[0], response[1]);
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                handleFailureMessage((Throwable) response[0], response[1]);
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            default:
                break;
        }
    }

    protected void handleSuccessMessage(int statusCode, Object content) {
        onSuccess(statusCode, (String) content);
    }

    protected void handleFailureMessage(Throwable e, Object content) {
        // Content that isn't a String, such as a subclass's byte array, arrives as null.
        onFailure(e, content instanceof String ? (String) content : null);
    }

    protected void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    protected Message obtainMessage(int what, Object obj) {
        // Message.obtain reuses pooled messages aimed at this handler.
        return Message.obtain(mHandler, what, obj);
    }

    /** A reply with an HTTP error status. */
    public static class PbHttpResponseException extends java.io.IOException {
        /**
         * The HTTP status of the reply, such as 404.
         */
        public final int statusCode;

        public PbHttpResponseException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }
}
