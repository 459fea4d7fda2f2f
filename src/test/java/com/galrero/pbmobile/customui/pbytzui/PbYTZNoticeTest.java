/*
 * Follows cloud notices from three entry points to what the user sees. Notices arrive as online
 * pushes screened by PbHandler, as messages the push module keeps while its service is stopped, or
 * as XG broadcasts to the app's receiver. The tests track them to the
 * PbYTZDialogManagementActivity dialog, to posted notifications, to detail web pages and to the
 * message centre. setUp starts PbStubServer, switches PbCloudBindTest to this test's application
 * and fetches the push module by name, which each test then drives directly. Started pages are
 * taken from Robolectric's queue through nextPage. Web pages are checked through the scripts
 * PbScriptsShadow records, and bridge objects are called the way the page scripts would call them.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.galrero.h5browser.PbPageScript;
import com.galrero.h5browser.PbScriptsShadow;
import com.galrero.h5browser.PbTestWait;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.selfstock.WatchTestSupport;
import com.galrero.pbmobile.settings.PbUserFragment;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.pbmobile.ytz.PbYunTradeConst;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbCloudBindTest;
import com.galrero.uimanager.sdk.functionnavi.FunctionNavigator;
import com.galrero.yuntzmodule.PbYunTZRequestService;
import com.tencent.android.tpush.XGPushBaseReceiver;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud notices: online pushes of the push module, the notice screen and its buttons, notices
 * waiting at launch, XG registration and XG messages in the foreground and background, a notice's
 * detail page and the message centre.
 */
@RunWith(RobolectricTestRunner.class)
public class PbYTZNoticeTest {
    /**
     * The counter is static and shared by every test in the class, starting at 7000. Each message
     * takes the next id, so no two messages in a run share one.
     */
    private static int nextId = 7000;
    private PbYunTZRequestService push;
    private Context app;

    @Before
    public void setUp() throws Exception {
        PbStubServer.start();
        PbCloudBindTest.useThisTestsApplication();
        app = RuntimeEnvironment.getApplication();
        // The module is looked up by its registered name and cast, so the tests can stop its
        // service, store messages and read its parameters.
        push = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
    }

    /** A push server message: "p" = market,code,direction,name,status,price,quantity. */
    private static JSONObject message(int type, String p, String level) {
        JSONObject m = new JSONObject();
        m.put("id", String.valueOf(nextId++));
        m.put("type", String.valueOf(type));
        m.put("title", "云消息" + type);
        // The placeholders index the comma-separated fields of p from zero. With p
        // "3000,cu2501,0,沪铜2501,24,75100,1", {3} becomes 沪铜2501 and {5} becomes 75100, as the
        // message-centre test asserts.
        m.put("content", "{3} 价格 {5}");
        m.put("p", p);
        // A null level is stored as a null value; xgMessage then leaves the key out of the XG
        // payload.
        m.put("l", level);
        return m;
    }

    private static Intent nextPage(final Class<?> page) throws Exception {
        // A one-element array lets the lambda hand back the intent it found.
        final Intent[] found = {null};
        PbTestWait.until(() -> {
            Intent intent;
            // Every poll drains the whole queue of started intents and keeps the last match.
            // Intents for other pages are thrown away, and found stays null if the wait ends
            // first.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(page.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A push of module 90007 as every page's handler screens it first. */
    private static void onlinePush(JSONObject jData) {
        // A fresh PbHandler receives message 1002 with the push module's id and the data.
        // preHandleMessage is called directly, so the screening runs synchronously on the test
        // thread.
        PbHandler handler = new PbHandler();
        Message msg = handler.obtainMessage(1002);
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", PbYunTZRequestService.MODULE_ID);
        bundle.putSerializable("jData", jData);
        msg.setData(bundle);
        handler.preHandleMessage(msg);
    }

    private static Dialog showNotices(ActivityController<PbYTZDialogManagementActivity> controller, Intent intent) {
        // The first delivery builds a new screen. With a controller, the intent goes to the
        // running screen through newIntent. Either way, the latest dialog is returned as the one
        // that call produced.
        if (controller == null) {
            Robolectric.buildActivity(PbYTZDialogManagementActivity.class, intent).setup();
        } else {
            controller.newIntent(intent);
        }
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void onlinePushOfType5PopsTheNoticeScreenWhoseButtonsOpenDetailOrQuickOrder() throws Exception {
        PbCloudBindTest.certifyWithTheSavedAccount();
        Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        onlinePush(message(PbYunTradeConst.PB_YTZ_EARLY_WARNING, "3000,cu2501,0,沪铜2501,24,75000,1", "1"));
        Intent notice = nextPage(PbYTZDialogManagementActivity.class);
        assertNotNull(notice);
        Dialog dialog = showNotices(null, notice);
        // The left button starts the detail page, whose intent carries the contract code taken
        // from field 1 of p.
        click(dialog, R.id.btn_ytz_left); // 查看
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cu2501", detail.getStringExtra("code"));

        // The same push is sent again to get a fresh screen for the right button.
        onlinePush(message(PbYunTradeConst.PB_YTZ_EARLY_WARNING, "3000,cu2501,0,沪铜2501,24,75000,1", "1"));
        dialog = showNotices(null, nextPage(PbYTZDialogManagementActivity.class));
        click(dialog, R.id.btn_ytz_right); // 下单: the quick order page, or first the trade login
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // When no page was started, the trade account is not logged in and an alert asks first;
        // its positive button then starts the login page.
        if (order == null) { // 交易账号未登录，是否去登录？
            click(ShadowDialog.getLatestDialog(), R.id.btn_alert_pos);
            order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(order);
    }

    @Test
    public void types4And6OpenTheConditionOrStopProfitListAfterTheBindCheck() throws Exception {
        PbCloudBindTest.bindFuturesAccount();
        Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        // With a bound futures account and level "1", the right button leads to the mobile
        // condition list. The level-"2" stop-profit notice below leads to the PC list.
        onlinePush(message(PbYunTradeConst.PB_YTZ_CONDITION_TRANSACTION, "SHFE,cu2501,0,沪铜2501,27,75000,1", "1"));
        click(showNotices(null, nextPage(PbYTZDialogManagementActivity.class)), R.id.btn_ytz_right); // 去处理
        assertEquals(PbYunTradeConst.PB_YTZ_URL_CONDITION_MOBILE_LIST,
                nextPage(PbWebViewNoNativeTitleActivity.class).getStringExtra("url"));

        onlinePush(message(PbYunTradeConst.PB_YTZ_SUSPEND_GAINS_LOSSES, "SHFE,cu2501,0,沪铜2501,28,75000,1", "2"));
        click(showNotices(null, nextPage(PbYTZDialogManagementActivity.class)), R.id.btn_ytz_right);
        assertEquals(PbYunTradeConst.PB_YTZ_URL_ZSZY_PC_LIST,
                nextPage(PbWebViewNoNativeTitleActivity.class).getStringExtra("url"));
    }

    @Test
    public void noticesWaitingAtLaunchPageInOneDialogAndTheCapDismissesTheOldest() throws Exception {
        // While the service is stopped, pushed messages are kept by the module instead of being
        // delivered, so both wait for the home page to ask at start.
        push.StopPushService();
        push.PushMessage(message(PbYunTradeConst.PB_YTZ_EARLY_WARNING, "3000,cu2501,0,沪铜2501,24,75000,1", "1"));
        push.PushMessage(message(PbYunTradeConst.PB_YTZ_EARLY_WARNING, "3000,cu2505,0,沪铜2505,24,76000,1", "1"));
        // the home page asks for the waiting notices when it starts
        Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        Intent notices = nextPage(PbYTZDialogManagementActivity.class);
        // Both kept notices arrive together in one intent list.
        assertEquals(2, notices.getParcelableArrayListExtra(PbNotificationWrapper.NOTIFICATION_LIST_KEY).size());

        ActivityController<PbYTZDialogManagementActivity> screen =
                Robolectric.buildActivity(PbYTZDialogManagementActivity.class, notices).setup();
        Dialog oldest = ShadowDialog.getLatestDialog();
        // One pager page per notice; the indicator is visible here with two notices.
        assertEquals(2, ((ViewPager) oldest.findViewById(R.id.vp_ytz_notification)).getAdapter().getCount());
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.tv_ytz_indicator).getVisibility());

        List<Dialog> later = new ArrayList<>();
        // Three more single-notice intents go to the same running screen through newIntent. After
        // them the first dialog is gone and the last one shows, which is how the cap drops the
        // oldest.
        for (int i = 0; i < 3; i++) {
            // pareseOnlinePush builds the bean from a message the same way an online push would.
            PbNotificationBean bean = PbYTZUtils.pareseOnlinePush(message(PbYunTradeConst.PB_YTZ_EARLY_WARNING, "3000,cu2501,0,沪铜2501,24,75000,1", "1"));
            Intent intent = new Intent().putParcelableArrayListExtra(PbNotificationWrapper.NOTIFICATION_LIST_KEY,
                    new ArrayList<>(Collections.singletonList(bean)));
            later.add(showNotices(screen, intent));
        }
        assertFalse(oldest.isShowing());
        assertTrue(later.get(2).isShowing());
    }

    @Test
    public void xgRegistrationReportsTheDeviceParametersToThePushModule() throws Exception {
        final PbYTZSystemParamManager manager = PbYTZSystemParamManager.getInstance();
        manager.registerXg();
        // XG registration finishes asynchronously, so the parameters are read only after the token
        // is set.
        assertTrue(PbTestWait.until(() -> manager.xgToken != null));
        JSONObject params = push.getParams();
        // Parameter 102 must contain the XG token, and 103 the value getJGID returns.
        assertTrue(params.getAsString("102"), params.getAsString("102").contains(manager.xgToken));
        assertTrue(params.getAsString("103"), params.getAsString("103").contains(PbGlobalData.getInstance().getJGID()));
        assertNotNull(params.getAsString("101"));
    }

    private void setForeground(boolean foreground) {
        // The ActivityManager shadow reports a single process with the app's package name and the
        // chosen importance. Code reading the running processes therefore sees the app in the
        // foreground or background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** An XG pass-through message as the SDK broadcasts it to the app's receiver. */
    private void xgMessage(JSONObject m) {
        JSONObject custom = new JSONObject();
        // The custom content joins id and type with a comma and carries p along. The level is
        // added only when set, so a null level is omitted rather than sent as text.
        custom.put("k", m.getAsString("id") + "," + m.getAsString("type"));
        custom.put("p", m.getAsString("p"));
        if (m.get("l") != null) {
            custom.put("l", m.getAsString("l"));
        }
        // setPackage limits the broadcast to the app's own receivers.
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra("title", m.getAsString("title"))
                .putExtra("content", m.getAsString("content"))
                .putExtra("custom_content", custom.toJSONString())
                .setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        // Idling runs the receiver and whatever it posts before the test inspects the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a tap on the notification posted last opens (the last of its intents). */
    private Intent lastNotificationTap() {
        // Reads the notification posted last and the intents its content PendingIntent holds. The
        // last of these is the activity that ends up on top when tapped.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        Intent[] taps = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntents();
        return taps[taps.length - 1];
    }

    /** A notice (type 1, category 1) that the push server keeps for the user, with the time it gives it. */
    private JSONObject keptNotice() {
        // A system-info message without p, whose fields are overwritten with a fixed title, time
        // and text. Pushing it while the service is stopped makes the module keep it, so
        // getMsgInfo can answer later.
        JSONObject m = message(PbYunTradeConst.PB_YTZ_SYSTEM_INFO, null, "1");
        m.put("category", "1");
        m.put("title", "系统升级通知");
        m.put("time", "2025-01-02 09:30:00");
        m.put("content", "交易系统今晚20:00升级");
        push.StopPushService();
        push.PushMessage(m);
        return m;
    }

    /** Waits for a call of the page's callback holding every part. */
    private static void awaitCallback(WebView page, String... parts) {
        // PbScriptsShadow records every script the web view is given. The wait passes once any
        // callback script contains all the parts.
        WatchTestSupport.await("callback with " + Arrays.toString(parts), () -> PbScriptsShadow.of(page).stream()
                .anyMatch(js -> js.startsWith("javascript:callback(") && Arrays.stream(parts).allMatch(js::contains)));
    }

    @Test
    @Config(shadows = PbScriptsShadow.class)
    public void aTappedNoticeNotificationOpensItsDetailPageWithTitleTimeAndContent() throws Exception {
        // The main page is already running, so the notification tap reaches it through newIntent.
        ActivityController<PbFirstMainActivity> main = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        JSONObject notice = keptNotice();
        // In the background, the XG message posts a notification instead of opening the notice
        // screen.
        setForeground(false);
        xgMessage(notice);
        // Simulates leaving and returning through the tap: pause, stop, deliver the intent, then
        // restart and resume.
        main.pause().stop().newIntent(lastNotificationTap()).restart().resume();
        PbHybridBaseActivity detail = PbTestWait.openPage(nextPage(PbWebViewNoNativeTitleActivity.class));
        String id = notice.getAsString("id");
        // The detail URL carries the message id and category 1 after the question mark.
        assertEquals("file:///android_asset/web1/modules/message/view/detail.html?" + id + "&1",
                shadowOf(detail.getPbWebView()).getLastLoadedUrl());
        // the page's script asks the push module for that message
        ((PbEngine) PbTestWait.bridge(detail.getPbWebView(), "pbE")).getMsgInfo(Integer.parseInt(id), 1);
        awaitCallback(detail.getPbWebView(), "\"functionNO\":112", "\"title\":\"系统升级通知\"",
                "\"time\":\"2025-01-02 09:30:00\"", "\"content\":\"交易系统今晚20:00升级\"");
    }

    @Test
    @Config(shadows = PbScriptsShadow.class)
    public void theMessageCentreOfMineListsTheUsersMessagesAndAnOpenedAlertShowsItsPricesAndIsReadOnReturn() throws Exception {
        // From the Mine tab, the navigator bridge's jumpTo with pageId 905003 starts the
        // message-centre page.
        PbUserFragment mine = WatchTestSupport.openTab(805001, PbUserFragment.class);
        ((FunctionNavigator) PbTestWait.bridge(mine.getPbWebView(), "pbNavigator")).jumpTo("pageId=905003");
        PbHybridBaseActivity centre = PbTestWait.openPage(nextPage(PbWebViewNoNativeTitleActivity.class));
        WebView web = centre.getPbWebView();
        assertEquals("file:///android_asset/web1/modules/message/index.html", shadowOf(web).getLastLoadedUrl());
        // a cloud-trade alert the push server keeps for the user
        JSONObject alert = message(PbYunTradeConst.PB_YTZ_EARLY_WARNING, "3000,cu2501,0,沪铜2501,24,75100,1", "1");
        // Category 2 makes the alert appear in the category-"2" header query below.
        alert.put("category", "2");
        alert.put("content", "{3} 最新价 {5} 已触发预警");
        push.StopPushService();
        push.PushMessage(alert);
        String id = alert.getAsString("id");
        // the page's script asks for the headers of the cloud-trade messages (then each row's message, as the detail page does)
        PbEngine pbE = PbTestWait.bridge(web, "pbE");
        pbE.queryMsgHead("{\"category\":\"2\"}");
        // Before it is opened, the alert is listed with readed "0".
        awaitCallback(web, "\"functionNO\":111", "\"msgId\":\"" + id + "\"", "\"readed\":\"0\"");

        // its row opens the detail page, whose script asks for the message, shows it and marks it read
        String detail = "file:///android_asset/web1/modules/message/view/detail.html?" + id + "&" + PbYunTradeConst.PB_YTZ_EARLY_WARNING;
        web.loadUrl(detail);
        pbE.getMsgInfo(Integer.parseInt(id), PbYunTradeConst.PB_YTZ_EARLY_WARNING);
        // callbackWith returns the matching callback script; the "javascript:" prefix is cut so
        // the detail page's script can evaluate it.
        String shown = PbTestWait.callbackWith(web, "\"functionNO\":112", "\"msgId\":\"" + id + "\"").substring("javascript:".length());
        // The page script fills the content from p: {3} becomes 沪铜2501 and {5} becomes 75100.
        assertEquals("沪铜2501 最新价 75100 已触发预警", PbPageScript.text(detail, shown, "out"));
        // Replays through the web view the calls the detail page's script makes with this answer.
        // The query below then shows the message as read.
        PbPageScript.call(web, PbPageScript.run(detail, shown));

        // back on the message centre, its script asks again: read
        web.loadUrl("file:///android_asset/web1/modules/message/index.html");
        pbE.queryMsgHead("{\"category\":\"2\"}");
        // The same header query now reports readed "1".
        awaitCallback(web, "\"functionNO\":111", "\"msgId\":\"" + id + "\"", "\"readed\":\"1\"");
    }

    @Test
    public void xgPushShowsTheDialogInTheForegroundAndANotificationOpeningTheAppInTheBackground() throws Exception {
        PbCloudBindTest.bindFuturesAccount();
        ActivityController<PbFirstMainActivity> main = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        // In the foreground, the XG message must open the notice screen rather than post a
        // notification.
        setForeground(true);
        xgMessage(message(PbYunTradeConst.PB_YTZ_EARLY_WARNING, "3000,cu2501,0,沪铜2501,24,75000,1", "1"));
        assertNotNull(nextPage(PbYTZDialogManagementActivity.class));

        setForeground(false);
        // A null level means the XG payload has no "l" key.
        xgMessage(message(PbYunTradeConst.PB_YTZ_CONDITION_TRANSACTION, "SHFE,cu2501,0,沪铜2501,24,75000,1", null));
        // its text is filled from the message's p, as the dialog's is
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        String text = String.valueOf(posted.get(posted.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
        // The notification text is the content with its placeholders filled, so field 3 of p
        // appears and "{3}" does not remain.
        assertTrue(text, text.contains("沪铜2501") && !text.contains("{3}"));
        Intent open = lastNotificationTap();
        assertEquals(PbFirstMainActivity.class.getName(), open.getComponent().getClassName());
        // The tap targets the main page and carries the message's type in the extra yunMsgType.
        assertEquals("4", open.getStringExtra("yunMsgType"));

        // tapping it opens the app with the notice, handed to the running main page (its launch mode is
        // singleTask): bound, so the condition list follows
        main.pause().stop().newIntent(open).restart().resume();
        // With the account bound and no level, the condition notice leads to the PC condition
        // list.
        assertEquals(PbYunTradeConst.PB_YTZ_URL_CONDITION_PC_LIST,
                nextPage(PbWebViewNoNativeTitleActivity.class).getStringExtra("url"));
    }
}
