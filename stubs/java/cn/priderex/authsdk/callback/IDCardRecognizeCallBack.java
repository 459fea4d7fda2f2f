package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.IdCardInfo;

/**
 * Stands in for the Priderex auth SDK's ID-card recognition callback: code 0 with the card's
 * fields, otherwise an error code and message.
 */
public interface IDCardRecognizeCallBack {
    void onIDCardRecognize(IdCardInfo idCardInfo, int code, String msg);
}
