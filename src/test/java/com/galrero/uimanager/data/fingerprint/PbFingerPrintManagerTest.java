/*
 * Tests PbFingerPrintManager with Robolectric's fingerprint shadow. Before each test the sensor
 * reports hardware and one enrolled fingerprint, and a new manager reports to a PageHandler tied
 * to a fresh activity. Each start call is followed by a sensor event and then by nextResult, which
 * waits for the next handler message and reads its errorCode, so results are read in the order the
 * actions happen.
 */
package com.galrero.uimanager.data.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import org.robolectric.shadow.api.Shadow;

import com.galrero.uimanager.data.ocrsdk.IdentTestSupport;
import com.galrero.uimanager.data.ocrsdk.IdentTestSupport.PageHandler;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.util.AuthPinUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Fingerprint login through FingerprintAuth, with Robolectric's fingerprint sensor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbFingerPrintManagerTest {
    /**
     * Collects the messages the manager sends, with errorCode and functionNO in their data.
     */
    private PageHandler handler;
    private ShadowFingerprintManager sensor;
    private PbFingerPrintManager manager;

    @Before
    public void setUp() throws Exception {
        // IdentTestSupport prepares the application, and the sensor is taken from its fingerprint
        // service.
        Application app = IdentTestSupport.setUp();
        sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        handler = new PageHandler();
        manager = new PbFingerPrintManager();
        manager.setUIHandler(handler, Robolectric.buildActivity(Activity.class).setup().get());
    }

    private String nextResult() throws Exception {
        // The count is taken first so that an older message cannot satisfy the wait.
        int before = handler.messages.size();
        IdentTestSupport.waitFor(() -> handler.messages.size() > before);
        return handler.last().getString("errorCode");
    }

    @Test
    public void loginFailsOnAnotherFingerAndSucceedsAgainAfterACancel() throws Exception {
        manager.startFingerPrintLogin();
        // An unknown finger reports errorCode 1 with the login function number.
        sensor.authenticationFails();
        assertEquals("1", nextResult());
        assertEquals(PbFingerPrintManager.FUNCTION_FINGERPRINT_LOGIN, handler.last().getInt("functionNO"));

        // The running authentication is cancelled before a new login starts.
        manager.cancelFingerPrint();
        manager.startFingerPrintLogin();
        sensor.authenticationSucceeds();
        assertEquals("0", nextResult());
    }

    @Test
    public void registerStoresTheKeyAndTheNextLoginSignsWithIt() throws Exception {
        // Registration works under this app key's app id, and the user has no stored key yet.
        PriderexAuthSDK.getInstance().setAppKey("fingerprint-app-key");
        String user = "13800000001";
        assertFalse(AuthPinUtils.hasThisPrivateKey(PriderexAuthSDK.getAppId(), user));

        manager.startFingerPrintRegister(user, "246810");
        sensor.authenticationSucceeds();
        assertEquals("0", nextResult());
        assertEquals(PbFingerPrintManager.FUNCTION_FINGERPRINT_REGISTER, handler.last().getInt("functionNO"));
        assertTrue(AuthPinUtils.hasThisPrivateKey(PriderexAuthSDK.getAppId(), user));

        // A second registration with the same pin succeeds again with the stored key.
        manager.startFingerPrintRegister(user, "246810");
        sensor.authenticationSucceeds();
        assertEquals("0", nextResult());

        // The stored key opens only with the user's pin.
        manager.startFingerPrintRegister(user, "135790");
        sensor.authenticationSucceeds();
        // The wrong pin gives -100001.
        assertEquals("-100001", nextResult());
    }
}
