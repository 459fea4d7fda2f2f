/*
 * Shared setup for the identity and SDK tests. setUp initialises the platform controller, unpacks
 * the config and hands the application to the global data. When enabled, it also hands the
 * application to the Priderex SDK, then resets StandIn and starts PbStubServer. Replies come back
 * as handler messages, which PageHandler records, and waitFor turns the asynchronous work into a
 * blocking check.
 */
package com.galrero.uimanager.data.ocrsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.platform.PbPlatMainController;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexBase;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.StandIn;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test plumbing of the identity tests: config, stub server, a recording page handler, waiting. */
public final class IdentTestSupport {
    private IdentTestSupport() {
    }

    /** The [OCR] config unpacked from pbres.zip, the Priderex SDK on this test's application. */
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The controller is initialised before copyPbresConf, which is called on it.
        PbPlatMainController.getInstance().initialize(app);
        PbPlatMainController.getInstance().copyPbresConf("1", "0", "pbres.zip", true);
        PbGlobalData.getInstance().setApplicationContext(app);
        // The SDK gets a context and init only when PrideRexBase.isEnabled is true.
        if (PrideRexBase.isEnabled) {
            PriderexAuthSDK.getInstance().setContext(app);
            PriderexAuthSDK.getInstance().init();
        }
        StandIn.reset();
        PbStubServer.start();
        return app;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep give the 10 s limit. Each round idles the main looper
        // first, so posted messages are delivered before the condition is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** A page handler that keeps the bundles of the messages it gets. */
    public static class PageHandler extends Handler {
        public final List<Message> messages = new ArrayList<>();

        public PageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so both the message and
            // its bundle are copied before being kept.
            Message copy = Message.obtain(msg);
            copy.setData(new Bundle(msg.getData()));
            messages.add(copy);
        }

        public Bundle last() {
            // This throws on an empty list, so callers wait for a message first.
            return messages.get(messages.size() - 1).getData();
        }
    }
}
