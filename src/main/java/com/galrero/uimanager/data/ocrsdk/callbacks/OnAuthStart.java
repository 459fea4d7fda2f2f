package com.galrero.uimanager.data.ocrsdk.callbacks;

/**
 * Callback fired when OCR authentication starts, with a message for display.
 */
public interface OnAuthStart {
    /**
     * When the ocr. authentication process start, this callback will be called.
     * @param message
     */
    void onAuthStart(String message);
}
