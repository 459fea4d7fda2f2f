/*
 * Callers implement both methods to receive the outcome of a request.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

/**
 * Result of a synchronous request of {@link BaseHttpBuilder}: the body and the HTTP code, or an
 * error when the request failed.
 */
public interface IOnHttpRespond {
    void onMsgReceived(String msg, int responseCode);

    void onError();
}
