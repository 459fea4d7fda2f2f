/*
 * Exercises PbLogin's cloud certification account calls and the certification started through
 * PbHandler, all against PbStubServer. The account calls run off the main thread through offMain
 * and are checked by the returnFlag of their JSON reply. Handler certification is checked by the
 * token it stores in PbGlobalData. When the server gives no answer, it is checked by the alert
 * dialog it shows instead.
 */
package com.galrero.uimanager.sdk.pbcloudcertify;

import android.os.Bundle;
import android.os.Message;

import com.galrero.h5browser.PbTestWait;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.sdk.PbSDK;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Cloud certification against the HTTP stand-in: PbLogin account calls and PbHandler.certifyCloud. */
@RunWith(RobolectricTestRunner.class)
public class PbCloudCertifyTest {

    @Before
    public void setUp() throws Exception {
        PbStubServer.start();
    }

    private static String offMain(Callable<String> call) throws Exception {
        // The call runs on a fresh single-thread executor, and get() blocks until it returns,
        // rethrowing any failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static int returnFlag(String reply, String key) {
        JSONObject o = (JSONObject) JSONValue.parse(reply);
        // Login replies nest the flag under "loginUser", while other replies carry it at the top
        // level, so callers pass null for those.
        if (key != null) o = (JSONObject) o.get(key);
        return o.getAsNumber("returnFlag").intValue();
    }

    @Test
    public void loginGoodAndWrongPasswordAndRegister() throws Exception {
        final PbLogin login = PbSDK.login();
        String ok = offMain(() -> login.loginCloudCertifyServerWithUserAccount("13800000000", "123456", "dev"));
        assertEquals(0, returnFlag(ok, "loginUser"));
        // A good login also stores the token in PbGlobalData.
        assertNotNull(PbGlobalData.getInstance().getCloudCertifyToken());
        String bad = offMain(() -> login.loginCloudCertifyServerWithUserAccount("13800000000", "wrong", "dev"));
        assertEquals(-1, returnFlag(bad, "loginUser"));

        // Registration goes in this order: a graphic code and its codeId are needed to ask for an
        // OTP, and the OTP is needed to register. The new account then logs in with returnFlag 0.
        JSONObject code = (JSONObject) JSONValue.parse(offMain(login::requestGraphicVerifyCode));
        String otpReply = offMain(() -> login.requestOTPforRegisterByCode("13900000001",
                code.getAsString("code"), code.getAsString("codeId")));
        String otp = ((JSONObject) JSONValue.parse(otpReply)).getAsString("OTP");
        assertEquals(0, returnFlag(offMain(() -> login.registerCloudCertifyAccount("13900000001", "pw1", otp, "dev")), null));
        assertEquals(0, returnFlag(offMain(() -> login.loginCloudCertifyServerWithUserAccount("13900000001", "pw1", "dev")), "loginUser"));
    }

    private static void certify(PbHandler handler) {
        // Tests hand a message with what 2000 and a jData of err 0 to preHandleMessage to start
        // certification.
        Message msg = handler.obtainMessage(2000);
        Bundle bundle = new Bundle();
        JSONObject jData = new JSONObject();
        jData.put("err", 0);
        bundle.putSerializable("jData", jData);
        msg.setData(bundle);
        handler.preHandleMessage(msg);
    }

    @Test
    public void certifyCloudStoresTheToken() throws Exception {
        PbHandler handler = new PbHandler();
        // Clearing first ensures the token the wait sees comes from this certification.
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        // The certification runs with the account and password set here.
        PbGlobalData.getInstance().setHQUserInfo("13800000000", "123456", false, 0);
        certify(handler);
        assertTrue(PbTestWait.until(() -> PbGlobalData.getInstance().getCloudCertifyToken() != null
                && !PbGlobalData.getInstance().getCloudCertifyToken().isEmpty()));
    }

    @Test
    public void certificationThatGetsNoAnswerShowsTheAlertInsteadOfAskingAgain() throws Exception {
        PbGlobalData g = PbGlobalData.getInstance();
        // cloudCertifyUrl is private, so reflection replaces it with a stub-server path that gives
        // no answer.
        Field url = PbGlobalData.class.getDeclaredField("cloudCertifyUrl");
        url.setAccessible(true);
        String served = g.getCloudCertifyURL();
        url.set(g, PbStubServer.url("/certification_WebService/gone"));
        try {
            // An activity in front gives the alert a window to show in.
            Robolectric.buildActivity(PbSelfStockEditActivity.class).setup();
            g.setHQUserInfo("13800000000", "123456", false, 0);
            // as a page's handler, which hands each message to preHandleMessage first
            certify(new PbHandler() {
                @Override
                public void handleMessage(Message msg) {
                    preHandleMessage(msg);
                }
            });
            assertTrue(PbTestWait.until(() -> PbTradeTestSupport.dialogShows("认证失败！")));
        } finally {
            // PbGlobalData is reached through getInstance and reused by later tests, so the served
            // address is restored even when the assertion fails.
            url.set(g, served);
        }
    }
}
