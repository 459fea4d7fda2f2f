/*
 * Runs PriderexDidSdk.init twice through a callback that stores whichever message arrives. The
 * first call passes no server address, so the SDK's default service answers. The second passes an
 * address nothing listens on. The first reply must succeed with a device id made of "PD" and 30
 * hex digits; the second must ask for a retry.
 */
package com.priderex.caesar.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galrero.uimanager.data.ocrsdk.IdentTestSupport;
import com.priderex.caesar.sdk.common.SdkState;
import com.priderex.caesar.sdk.common.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/** Device id from the device-id service (the address of the manifest setting), and without a network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PriderexDidSdkTest {
    private Application app;
    private PriderexDidMessage result;

    private final PriderexDidCallback callback = new PriderexDidCallback() {
        @Override
        public void onSuccess(PriderexDidMessage message) {
            result = message;
        }

        @Override
        public void onError(PriderexDidMessage message) {
            result = message;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = IdentTestSupport.setUp();
        // SessionManager.serverUrl is static, so it is cleared to keep an address from an earlier
        // test out of this one.
        SessionManager.serverUrl = null;
    }

    private PriderexBaseContext context(String serverUrl) {
        PriderexBaseContext context = new PriderexBaseContext(app);
        context.setAppId("pbmobile");
        context.setAppKey("pbmobile");
        // A null serverUrl leaves the address to the SDK's default.
        context.setServerUrl(serverUrl);
        return context;
    }

    @Test
    public void initReportsTheServiceDeviceIdThenANetworkErrorWhenTheServerIsGone() throws Exception {
        PriderexDidSdk.getInstance().init(context(null), "session-1", callback);
        IdentTestSupport.waitFor(() -> result != null);
        assertEquals(result.getMessage(), PriderexDidMessage.CODE_SUCCESS, result.getCode());
        assertTrue(result.getMessage(), result.getMessage().matches("PD[0-9a-f]{30}"));

        // a new device's session also registers it; init is free again once both replies are in
        IdentTestSupport.waitFor(() -> !SdkState.initializing);
        int closedPort;
        // Port 0 makes the system pick a free port. Closing the socket then leaves that port with
        // no listener, so the second init cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // This is cleared so the wait below sees only the second init's reply.
        result = null;
        PriderexDidSdk.getInstance().init(context("http://127.0.0.1:" + closedPort + "/did"), "session-2", callback);
        IdentTestSupport.waitFor(() -> result != null);
        assertEquals(PriderexDidMessage.CODE_RETRY_REQUIRED, result.getCode());
    }
}
