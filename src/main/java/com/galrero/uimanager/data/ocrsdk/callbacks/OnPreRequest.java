package com.galrero.uimanager.data.ocrsdk.callbacks;

/**
 * Callback fired before the network request is sent.
 */
public interface OnPreRequest {
    /**
     * Before the network request is processed, this callback will be called.
     */
    void onPreRequest();
}
