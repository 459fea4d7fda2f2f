package com.galrero.uimanager.data.ocrsdk.callbacks;

/**
 * Callback for a failed OCR authentication; the argument carries the failure text.
 */
public interface OnAuthFailed {
    /**
     * When the ocr. authentication failed, this callback will be called.
     * @param errormsg
     */
    void onAuthFailed(String errormsg);
}
