package com.galrero.uimanager.data.ocrsdk.callbacks;

/**
 * Callback fired when OCR authentication succeeds, with a message for display.
 */
public interface OnAuthSuccess {
    /**
     * When the ocr. authentication succeeded, this callback will be called.
     * @param message
     */
    void onAuthSuccess(String message);
}
