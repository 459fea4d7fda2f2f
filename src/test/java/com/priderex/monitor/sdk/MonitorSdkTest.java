/*
 * Checks MonitorSdk.verify against the monitor service's verdict and checkEnvironment's local
 * checks, with the app marked debuggable. Each side of the callback stores its last message in its
 * own field. JUnit makes a new instance for each test, so both fields start null.
 */
package com.priderex.monitor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.galrero.uimanager.data.ocrsdk.IdentTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The monitor service's verdict on what the SDK posts, and the local environment checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MonitorSdkTest {
    private Application app;
    private MonitorMessage success;
    private MonitorMessage error;

    private final MonitorCallback callback = new MonitorCallback() {
        @Override
        public void onSuccess(MonitorMessage monitorMessage) {
            success = monitorMessage;
        }

        @Override
        public void onError(MonitorMessage monitorMessage) {
            error = monitorMessage;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = IdentTestSupport.setUp();
        // Marking the app debuggable is what verify reports as debugMode and checkEnvironment as
        // debugDetected.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    private MonitorContext context() {
        MonitorContext context = new MonitorContext();
        context.setContext(app);
        return context;
    }

    @Test
    public void verifyReturnsTheServiceVerdict() throws Exception {
        // The key and secret are static on MonitorContext, so they hold for every context built
        // afterwards.
        MonitorContext.setAppKey("pbmobile");
        MonitorContext.setAppSecret("pbmobile-secret");
        MonitorSdk.getInstance().verify(context(), callback);
        IdentTestSupport.waitFor(() -> success != null || error != null);
        // Correct credentials give code 1000 and level 2.
        assertEquals(1000, success.code);
        assertTrue(success.debugMode);
        assertEquals(2, success.level);

        // With a wrong secret the reply goes to onError with code 1002. success still holds the
        // first reply, so the wait checks only error.
        MonitorContext.setAppSecret("wrong");
        MonitorSdk.getInstance().verify(context(), callback);
        IdentTestSupport.waitFor(() -> error != null);
        assertEquals(1002, error.code);
    }

    @Test
    public void checkEnvironmentReportsTheLocalChecks() throws Exception {
        MonitorSdk.getInstance().checkEnvironment(context(), callback);
        IdentTestSupport.waitFor(() -> success != null);
        assertEquals("Monitor", success.type);
        assertTrue(success.debugDetected);
        // None of the other detections may fire in this environment.
        assertFalse(success.soHookDetected || success.dexHookDetected || success.hijackDetected || success.repackageDetected);
    }
}
