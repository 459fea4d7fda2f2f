/*
 * Checks that the auth data the register page sends to the startup activity's handler becomes the
 * global certify token and login name. The stub server has to be running before the activity is
 * built. The first-launch flag is set before building so the activity stays on its startup path.
 */
package com.galrero.pbmobile.startup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The startup register page's auth data (H5 request 5000) leads to certification and login. */
@RunWith(RobolectricTestRunner.class)
public class PbStartupRegisterPageTest {

    @Test
    public void authDataFromRegisterPageLogsIn() throws Exception {
        PbStubServer.start();
        // the process's first start (a later one opens the main page at once)
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        PbStartupActivity activity = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // Runs the work that setup queued on the main looper, so the test's message is handled
        // after that work and not among it.
        ShadowLooper.idleMainLooper();
        Handler handler = activity.startHandler;
        Message msg = handler.obtainMessage(5000);
        Bundle data = new Bundle();
        data.putString("PbKey_H5_Home_Auth_Data",
                "{\"returnFlag\":0,\"token\":\"reg-token\",\"loginName\":\"13800000000\",\"userId\":\"100001\",\"loginType\":\"0\","
                        + "\"tokenBeginTime\":20240101000000000,\"tokenActiveTime\":120}");
        msg.setData(data);
        // dispatchMessage calls the handler on this thread, so the asserts below read its effect
        // without another idle.
        handler.dispatchMessage(msg);
        assertEquals("reg-token", PbGlobalData.getInstance().getCloudCertifyToken());
        assertEquals("13800000000", PbGlobalData.getInstance().getLoginName());
    }
}
