/*
 * Boots the app inside a Robolectric test in the same order as the real startup, then gives tests
 * a page whose Handler records every UI message so they can wait for module replies. start must
 * run before page, hq, trade or hqLogin, because those rely on the platform controller having
 * started its modules and on the UI manager's loop running. Module answers reach the page through
 * the main looper. waitFor drives that looper and polls a condition. reply and hqLogin build their
 * conditions from the page's recorded list, which is always accessed while holding the Page's
 * lock.
 */
package com.galrero.uimanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The app's start as PbGlobal does it (config unpacked, modules started, message loop running,
 * config read), a page whose Handler records the module messages, and waiting for them.
 */
public class PbCoreTestSupport {

    /** A page registered with the UI manager and on top: its Handler keeps every message. */
    public static class Page {
        public final int id;
        /**
         * Filled by the Handler built in page() and read by find, reply and the hqLogin condition.
         * Every access locks the Page, so adding and scanning never overlap.
         */
        public final ArrayList<Message> messages = new ArrayList<Message>();

        Page(int id) {
            this.id = id;
        }

        /** The first message of kind what (1000, 1002, 1004 ...) for module and function (-1 any). */
        public synchronized Bundle find(int what, int module, int function) {
            // Scans in arrival order and returns the data of the earliest match, so an older
            // answer wins over a newer one. It returns null when nothing matches yet, which
            // waitFor treats as "keep waiting". For example, find(1000, 90002, 6011) accepts any
            // request number.
            for (Message m : messages) {
                Bundle b = m.getData();
                if (m.what == what && (module < 0 || b.getInt("moduleId") == module)
                        && (function < 0 || b.getInt("functionNO") == function)) {
                    return b;
                }
            }
            return null;
        }

        /** The reply of a request: message 1000 of the module with that request number. */
        public synchronized Bundle reply(int module, int requestNo) {
            for (Message m : messages) {
                // Both moduleId and requestNO must match, so a reply from another module that
                // carries the same number is skipped.
                if (m.what == 1000 && m.getData().getInt("moduleId") == module && m.getData().getInt("requestNO") == requestNo) {
                    return m.getData();
                }
            }
            return null;
        }
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // Preferences and the controller are initialised before pbres.zip is unpacked. The module
        // config path is set before startModule, and the UI loop is started before initAppComm
        // reads the app config.
        PbPreferenceEngine.getInstance().init(app);
        PbPlatMainController.getInstance().initialize(app);
        PbPlatMainController.getInstance().copyPbresConf(null, null, "pbres.zip", true);
        PbPlatMainController.getInstance().setModuleConfPath(PbGlobalData.CONF_PATH);
        PbPlatMainController.getInstance().startModule();
        PbUIManager.getInstance().startLoop();
        PbGlobalData.getInstance().initAppComm(app, "1.0.0");
        return app;
    }

    /** The app started, a page on top, and market data logged in. */
    public static Page startLoggedIn(int pageId) throws Exception {
        start();
        Page page = page(pageId);
        hqLogin(page);
        return page;
    }

    public static Page page(int id) {
        final Page page = new Page(id);
        PbUIListener listener = new PbUIListener();
        // The listener is registered under the page id and then gets the recording Handler.
        // registerTop then makes this id the top page.
        PbUIManager.getInstance().regUIListener(id, null, listener);
        listener.regHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles msg once handleMessage returns, so a copy is kept.
                // Message.obtain(msg) also copies the data Bundle.
                Message copy = Message.obtain(msg);
                synchronized (page) {
                    page.messages.add(copy);
                }
            }
        });
        PbUIManager.getInstance().registerTop(id);
        return page;
    }

    /** Runs the main looper until cond holds (module answers come from other threads), at most 5 s. */
    public static <T> T waitFor(Callable<T> cond) throws Exception {
        // 250 rounds of 20 ms sleep give the 5 s limit. Each round first runs pending main-looper
        // messages, so Handler deliveries reach the page before cond is checked.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = cond.call();
            // Any non-null result other than Boolean.FALSE ends the wait. A condition can
            // therefore return true or the found object itself, such as a Bundle.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer in time");
    }

    public static PbHQService hq() {
        PbModuleObject obj = new PbModuleObject();
        // queryModule stores the module registered as PbModuleHQ in obj.mModuleObj. The cast
        // throws ClassCastException if something else is stored there.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, obj);
        return (PbHQService) obj.mModuleObj;
    }

    public static PbTradeRequestService trade() {
        PbModuleObject obj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, obj);
        return (PbTradeRequestService) obj.mModuleObj;
    }

    /** Market-data login as the startup does it, once per run: waits for the logged-in status 20. */
    public static void hqLogin(final Page page) throws Exception {
        // Once name table 3000 is loaded, the login is skipped, so later tests in the same JVM
        // reuse the first login instead of logging in again.
        if (PbHQDataManager.getInstance().isNameTableExist((short) 3000)) {
            return;
        }
        // Status 20 is only looked for among the 1004 messages recorded on this page, so the page
        // must be registered before the login is sent.
        hq().HQLogin(800000, 800000, 0, "{\"visitor\":\"1\"}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (page) {
                    for (Message m : page.messages) {
                        if (m.what == 1004 && m.getData().getInt("status") == 20) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /** Waits for the 1000 reply of requestNo from module. */
    public static Bundle reply(final Page page, final int module, final int requestNo) throws Exception {
        return waitFor(new Callable<Bundle>() {
            public Bundle call() {
                return page.reply(module, requestNo);
            }
        });
    }
}
