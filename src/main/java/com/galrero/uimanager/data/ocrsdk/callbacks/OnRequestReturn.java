package com.galrero.uimanager.data.ocrsdk.callbacks;

/**
 * Callback fired once the network request has returned.
 */
public interface OnRequestReturn {
    /**
     * When the network request returns, this callback will be called.
     */
    void onRequestReturn();
}
