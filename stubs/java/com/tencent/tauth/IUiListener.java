/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (Tencent Open SDK, not served from
 * Maven Central): the answer of a QQ request.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
