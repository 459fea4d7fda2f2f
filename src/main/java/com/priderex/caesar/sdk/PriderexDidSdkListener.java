/*
 * Receives each finished request of a session from SessionManager and counts SdkState.pendingCount
 * down. Only the result that arrives while the count still equals its starting value, two for a
 * new device and one otherwise, goes to the owner's callback; later results only decrement. When
 * the count reaches zero the busy state is cleared and the owner drops this listener, so the next
 * session builds a new one.
 */
package com.priderex.caesar.sdk;

import android.content.IntentFilter;

import com.priderex.caesar.sdk.common.SdkState;
import com.priderex.caesar.sdk.common.SessionManager;
import com.priderex.caesar.sdk.common.StatusListener;
import com.priderex.caesar.sdk.events.EventTracker;
import com.priderex.caesar.sdk.receiver.NetworkChangeReceiver;
import com.priderex.caesar.sdk.telemetry.log.SdkLogger;

import java.util.Date;

class PriderexDidSdkListener implements StatusListener {

    private PriderexDidSdk owner;

    PriderexDidSdkListener(PriderexDidSdk pds) {
        owner = pds;
    }

    @Override
    public void onObtainFailed(int errorCode, String reason) {
        if (owner.callback != null && owner.started) {
            // Example: a new-device session starts at 2, so the result seen at count 2 is reported
            // and the one at count 1 is not.
            if ((SdkState.pendingCount == 2 && owner.newDevice) || (SdkState.pendingCount == 1 && !owner.newDevice)) {
                PriderexDidMessage didMessage = new PriderexDidMessage();
                didMessage.setCode(errorCode);
                didMessage.setMessage(reason);
                EventTracker.getInstance().track("did obtainFailed" + reason);
                owner.callback.onError(didMessage);
                owner.callback = null;
            }
        }
        SdkState.pendingCount--;
        if (SdkState.pendingCount <= 0) {
            SdkState.initializing = false;
            // Clamps the count so an extra decrement cannot leave it negative for the next
            // session's increment.
            SdkState.pendingCount = 0;
            PriderexDidSdk.statusListener = null;


            // 特定的失败状态码触发网络监听
            if (owner.enabled
                    && (errorCode == 105
                    || errorCode == 105
                    || errorCode == 108
                    || errorCode == 109
                    || errorCode == 107)) {
                // Registers only when the owner is enabled, the failure carries a retry code and
                // no receiver is registered yet; any exception from registering is swallowed.
                try {
                    if (!owner.receiverRegistered) {
                        owner.getClass().getCanonicalName();
                        SdkLogger.info();
                        owner.connectivityReceiver = new NetworkChangeReceiver(owner);
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        owner.context.getContext().registerReceiver(owner.connectivityReceiver, filter);
                        owner.receiverRegistered = true;
                    }
                } catch (Exception e) {
                }

            }


        }
    }

    @Override
    public void onObtainSucceeded(String did) {
        if (owner.callback != null && owner.started) {
            if ((SdkState.pendingCount == 2 && owner.newDevice) || (SdkState.pendingCount == 1 && !owner.newDevice)) {
                new StringBuilder("return data to customer (from server)").append(new Date().toString());
                SdkLogger.debug();
                PriderexDidMessage didMessage = new PriderexDidMessage();
                didMessage.setCode(PriderexDidMessage.CODE_SUCCESS);
                didMessage.setMessage(did);
                EventTracker.getInstance().track("did obtainSucceed");
                owner.callback.onSuccess(didMessage);
                owner.callback = null;
                // Flushes as soon as the caller has the id, and again when the last pending
                // request finishes.
                SessionManager.getInstance().flush();
            }
        }
        SdkState.pendingCount--;
        if (SdkState.pendingCount <= 0) {
            SdkState.initializing = false;
            SdkState.pendingCount = 0;
            SessionManager.getInstance().flush();
            PriderexDidSdk.statusListener = null;
        }

    }

}
