/*
 * Drives PbStartupActivity through the app's startup chain up to the start of PbFirstMainActivity,
 * and through its no-network and timeout dialogs. Module statuses arrive from other threads while
 * the page reacts on the main looper. The static until helper therefore advances the main looper
 * and real time in 20 ms steps, for up to 30 s. Before each test, the first-launch flag is set,
 * leftover market-data statuses are let through and the starts they caused are cleared. One test
 * wraps the platform's UI callback in a proxy that hides market-data statuses, and always restores
 * the real callback.
 */
package com.galrero.pbmobile.startup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.hqunit.PbHQService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.data.PbUICallbackInterface;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbStartupActivityTest {

    @org.junit.Before
    public void firstLaunch() throws Exception {
        // The flag is static, so it is set again each time; otherwise a previous test's value
        // would carry over.
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        // a market-data login an earlier class started may still be answering: its statuses land
        // now, not on this test's startup page, and what they start is cleared
        final boolean[] answered = {false};
        // Once the controller has run this task, queued 100 ms ahead, the real sleep and looper
        // time that follow give main-thread work from earlier statuses another 100 ms before the
        // recorded starts are cleared.
        PbPlatMainController.getInstance().post(() -> answered[0] = true, 100);
        until(() -> answered[0]);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void appInitCopiesConfigStartsModulesAndRegistersPages() {
        Context app = RuntimeEnvironment.getApplication();
        // By the time a test runs, app initialisation has already copied files/pbres, loaded the
        // market-data module and registered listeners for 600001 and 800000.
        assertTrue(new File(app.getFilesDir(), "pbres").isDirectory());
        PbModuleObject hq = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hq);
        assertNotNull(hq.mModuleObj);
        assertNotNull(PbUIManager.getInstance().getUIListener(600001));
        assertNotNull(PbUIManager.getInstance().getUIListener(800000));
    }

    @Test
    public void startupChainReachesMainPageWithProgressTexts() throws Exception {
        PbStartupActivity activity = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        TextView hint = (TextView) activity.findViewById(R.id.pb_modular_progress_hint);
        final List<String> hints = new ArrayList<>();
        // every text the hint shows, also those replaced within the same message
        hint.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void afterTextChanged(android.text.Editable s) { hints.add(s.toString()); }
        });
        // The failure message lists every hint seen, which shows where the chain stopped.
        assertTrue("main page not reached; hints " + hints, until(PbStartupActivityTest::pageStarted));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbFirstMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(hints.toString(), hints.contains("正在检查资源更新"));
        assertTrue(hints.toString(), hints.contains("行情服务器准备就绪..."));
        // The last hint stays on the page after the main page has been started.
        assertEquals("进入主页...", hint.getText().toString());
    }

    /** Runs the main looper, its clock moving so delayed messages (the 100 ms update check) run, until the condition holds (30 s at most). */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 20 ms and runs what falls due, and the real 20 ms
            // sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static boolean pageStarted() {
        // Peeks rather than takes, so the intent stays for the caller to read with
        // getNextStartedActivity.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    @Test
    public void noNetworkShowsDialogAndWaits() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the startup page see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(PbStartupActivity.class).setup();
        // 500 ms of looper time lets the check run and the dialog appear, and no activity is
        // started while it waits.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("无可用网络,请检查网络", ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The timeout timer's message (MSG_TIMEOUT), sent now rather than after its 60 s; returns the dialog it shows. */
    private static Dialog timeout(PbStartupActivity activity) throws Exception {
        // startHandler is private, so it is read by reflection. The idle runs the message at once,
        // and the dialog it shows must carry the timeout text.
        Field f = PbStartupActivity.class.getDeclaredField("startHandler");
        f.setAccessible(true);
        ((Handler) f.get(activity)).sendEmptyMessage(12);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请求数据超时！", ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
        return dialog;
    }

    @Test
    public void loginFailureDialogOffersReloginAndExit() throws Exception {
        ActivityController<PbStartupActivity> startup = Robolectric.buildActivity(PbStartupActivity.class).setup();
        PbStartupActivity activity = startup.get();
        Dialog dialog = timeout(activity);
        // The positive button logs in again, and the negative one exits and finishes the page.
        assertEquals("重新登录", ((TextView) dialog.findViewById(R.id.btn_alert_pos)).getText().toString());
        TextView exit = (TextView) dialog.findViewById(R.id.btn_alert_neg);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        assertTrue(activity.isFinishing());
        // closed as Android closes a finished page, so the disconnect's status finds it no longer listening
        startup.pause().stop().destroy();
    }

    @Test
    public void reloginAfterAMarketDataTimeoutReachesTheMainPage() throws Exception {
        // the market-data server is silent: the statuses of its connection do not reach the app
        final PbUICallbackInterface server = PbPlatMainController.getInstance().getUICallback();
        final boolean[] silent = {true};
        // While silent is set, the proxy answers ModulCurStatus for the market-data module id with
        // TRUE and drops that status; every other call, such as a status for another module id, is
        // forwarded to the real callback.
        PbPlatMainController.getInstance().setUICallback((PbUICallbackInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PbUICallbackInterface.class}, (proxy, method, args) ->
                        silent[0] && method.getName().equals("ModulCurStatus") && (int) args[0] == PbHQService.MODULE_ID
                                ? Boolean.TRUE : method.invoke(server, args)));
        try {
            PbStartupActivity activity = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
            final TextView hint = (TextView) activity.findViewById(R.id.pb_modular_progress_hint);
            // The hint confirms the chain is waiting on the market-data connection before the
            // timeout is forced.
            assertTrue(until(() -> "正在连接行情服务器...".equals(hint.getText().toString())));
            Dialog dialog = timeout(activity);
            silent[0] = false; // the server answers again
            dialog.findViewById(R.id.btn_alert_pos).performClick(); // 重新登录
            assertTrue("main page not reached; startup at " + hint.getText(), until(PbStartupActivityTest::pageStarted));
            assertEquals(PbFirstMainActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restored even when the test fails; otherwise later tests would keep the proxy.
            PbPlatMainController.getInstance().setUICallback(server);
        }
    }
}
