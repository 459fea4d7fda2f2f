/*
 * Joins the five authentication and request callbacks into one interface, so a single listener can
 * receive the start, success and failure events and the before-request and after-request events.
 */
package com.galrero.uimanager.data.ocrsdk.callbacks;

public interface OnIDAuth
        extends
        OnAuthFailed,
        OnAuthStart,
        OnAuthSuccess,
        OnPreRequest,
        OnRequestReturn
{
    @Override
    void onAuthFailed(String errormsg);

    @Override
    void onAuthStart(String message);

    @Override
    void onAuthSuccess(String message);

    @Override
    void onPreRequest();

    @Override
    void onRequestReturn();
}
