/*
 * Builds the error notifications that queue and login code send to the UI. packErrorMsg turns a
 * function number and an SDK error code into a Bundle holding the function number, the error's
 * enum name and its numeric value as text. sendErrPack wraps that Bundle in a message with what
 * 1000 and sends it to the handler's target; it drops the call when the handler or code is null or
 * the code is the no-error value.
 */
package com.galrero.uimanager.data.qualerex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

public class PbErrPackage {
        /**
         * These function numbers tell the UI which event a what-1000 message reports: connect,
         * close, error or a queue update.
         */
        public static final String ON_CONNECT = "101003";
        public static final String ON_CLOSE = "101005";
        public static final String ON_ERROR = "101004";
        public static final String ON_QUEUE_UPDATE = "101006";

        private PbErrPackage() {
        }

        public static Bundle packErrorMsg(String funNo, CRVIDEOSDK_ERR_DEF errCode) {
            Bundle data = new Bundle();
            int errorValue = errCode.value();
            String errorName = errCode.name();
            data.putString("functionNO", funNo);
            data.putString("error", errorName);
            data.putString("errCode", String.valueOf(errorValue));
            return data;
        }

        public static void sendErrPack(String funNo, CRVIDEOSDK_ERR_DEF errCode, Handler handler) {
            if (handler == null || errCode == null) return;
            // Dropping the success code lets callers pass every SDK result straight through
            // without checking it first.
            if (errCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) return;
            Bundle data = packErrorMsg(funNo, errCode);
            Message msg = handler.obtainMessage();
            msg.what = 1000;
            msg.setData(data);
            msg.sendToTarget();
        }
    }
