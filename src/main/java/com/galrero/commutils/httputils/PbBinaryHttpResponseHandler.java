/*
 * Delivers the reply body as raw bytes. A reply fails when its status is 300 or above or when its
 * Content-Type doesn't match the allowed list, which defaults to JPEG and PNG images.
 */
package com.galrero.commutils.httputils;

/**
 * Response handler that hands the reply over as bytes: onSuccess(int, byte[]) / onSuccess(byte[]).
 * A reply whose Content-Type is not one of the allowed types fails.
 */
public class PbBinaryHttpResponseHandler extends PbAsyncHttpResponseHandler {
    private String[] mAllowedContentTypes = new String[]{"image/jpeg", "image/png"};

    public PbBinaryHttpResponseHandler() {
        super();
    }

    public PbBinaryHttpResponseHandler(String[] allowedContentTypes) {
        this();
        if (allowedContentTypes != null) {
            // A null list keeps the JPEG/PNG default.
            mAllowedContentTypes = allowedContentTypes;
        }
    }

    public void onSuccess(byte[] binaryData) {
    }

    public void onSuccess(int statusCode, byte[] binaryData) {
        onSuccess(binaryData);
    }

    public void onFailure(Throwable error, byte[] binaryData) {
        // The default byte form turns the body into text with the platform charset and calls the
        // String failure callback.
        onFailure(error, binaryData == null ? null : new String(binaryData));
    }

    @Override
    protected void sendResponseMessage(int statusCode, String contentType, byte[] body) {
        if (statusCode >= 300) {
            sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{new PbHttpResponseException(statusCode, "HTTP " + statusCode), body}));
            return;
        }
        // A missing Content-Type header is never allowed.
        if (!isAllowed(contentType)) {
            sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{new PbHttpResponseException(statusCode, "Content-Type not allowed: " + contentType), body}));
            return;
        }
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, body}));
    }

    private boolean isAllowed(String contentType) {
        if (contentType == null) {
            return false;
        }
        // Spaces are removed, so "image/png; charset=x" becomes "image/png;charset=x", which
        // starts with "image/png;" and passes.
        String ct = contentType.replace(" ", "");
        for (String allowed : mAllowedContentTypes) {
            String a = allowed.replace(" ", "");
            // Each allowed entry also acts as a regular expression, so "image/.*" accepts every
            // image type.
            if (ct.equalsIgnoreCase(a) || ct.toLowerCase().startsWith(a.toLowerCase() + ";")
                    || a.toLowerCase().startsWith(ct.toLowerCase() + ";") || ct.matches(allowed)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void handleSuccessMessage(int statusCode, Object content) {
        onSuccess(statusCode, (byte[]) content);
    }

    @Override
    protected void handleFailureMessage(Throwable e, Object content) {
        // Byte or null payloads go to the byte callback; anything else goes to the parent's String
        // handling.
        if (content instanceof byte[] || content == null) {
            onFailure(e, (byte[]) content);
        } else {
            super.handleFailureMessage(e, content);
        }
    }
}
