/*
 * Drives PbBindAccountManager through binding a trade account after a trade login. The popup and
 * progress pages are captured as started intents rather than shown. setUp starts PbStubServer,
 * points PbGlobalData at this test's application and sets the page classes first, because the
 * manager starts those pages from the context kept in PbGlobalData. bindAndWait starts a binding
 * and drains started intents until the popup appears or the status becomes bound. answerPopup then
 * builds the popup activity and clicks one of its dialog buttons, while the manager's status and
 * the cloud token are polled with PbTestWait. The public static helpers let other tests reach a
 * certified or bound state.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.PbTestWait;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbCloudBindProgressActivity;
import com.galrero.pbmobile.trade.yun.PbCloudBindDialogActivity;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.stubserver.PbStubServer;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager.BindStatus;
import com.galrero.uimanager.data.cloudtrade.httputils.CloudTradeInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding the futures trade account to the cloud-trade stand-in after a trade login, with the
 * popup and progress pages, the popup's register button, and the cloud lists.
 */
@RunWith(RobolectricTestRunner.class)
public class PbCloudBindTest {
    private PbBindAccountManager manager;

    @Before
    public void setUp() throws Exception {
        PbStubServer.start();
        useThisTestsApplication();
        manager = PbBindAccountManager.getInstance();
        // as PbStartupActivity sets them
        manager.setPopupActivity(PbCloudBindDialogActivity.class);
        manager.setProgressActivity(PbCloudBindProgressActivity.class);
        manager.setBlockingProgressEnable(true);
    }

    /**
     * The app is set up once per test JVM (PbGlobal.init); the managers start pages from the
     * context kept then, so it must be this test's application.
     */
    public static void useThisTestsApplication() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PbGlobalData.getInstance().initAppComm(app, app.getString(R.string.IDS_APP_VERSION_INFO));
    }

    /**
     * Saves a token directly, without certifying against the service. The expired-token test
     * relies on the token saved this way being refused as expired.
     */
    private static void certify(String token) {
        JSONObject user = new JSONObject();
        user.put("token", token);
        user.put("userId", 100001);
        user.put("tokenBeginTime", 20240101000000000L);
        user.put("tokenActiveTime", 120);
        user.put("loginName", "13800000000");
        user.put("pwd", "123456");
        user.put("loginType", "0");
        PbGlobalData.getInstance().setCloudCertifyTokenInfo(user);
    }

    /** The trade login of a futures account (login type 8) as the login page leaves it. */
    private static void futuresLogin(String accountType) throws Exception {
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, module);
        final PbTradeRequestService trade = (PbTradeRequestService) module.mModuleObj;
        // The cid is returned at once. The login only counts as done once WTGetEncryptPwd gives a
        // positive value for it, so the wait comes before the user is registered.
        final int cid = trade.WTLogin(0, 0, "8".getBytes(), accountType.getBytes(), "800001".getBytes(),
                "123456".getBytes(), 0, "");
        assertTrue(PbTestWait.until(() -> trade.WTGetEncryptPwd(cid, null, 0) > 0));
        PbUser user = new PbUser("8", accountType, "800001");
        user.setCid(cid);
        PbJYDataManager.getInstance().addUserAndTradeData(user, new PbTradeData(module), cid);
        PbJYDataManager.getInstance().setCurrentCid(cid);
    }

    private static List<Intent> startedPages() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so this both reads and empties
        // the queue. bindAndWait calls it once first only to discard pages started earlier.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    private static Intent popupOf(List<Intent> intents) {
        for (Intent intent : intents) {
            // Takes the first PbCloudBindDialogActivity intent, or returns null if none was
            // started.
            if (intent.getComponent().getClassName().equals(PbCloudBindDialogActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Opens the popup page and clicks one of its dialog buttons. */
    private static void answerPopup(Intent popup, int buttonId) {
        // setup takes the activity through create, start and resume so it shows its dialog.
        // getLatestDialog then returns that dialog. If the button id is not in the dialog, the
        // cast and click throw NullPointerException.
        Robolectric.buildActivity(PbCloudBindDialogActivity.class, popup).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(buttonId)).performClick();
    }

    /** Starts a binding and waits for the popup it opens, or the bound status. */
    private static List<Intent> bindAndWait() throws Exception {
        return bindAndWait(true);
    }

    private static List<Intent> bindAndWait(boolean enabledPopup) throws Exception {
        final PbBindAccountManager manager = PbBindAccountManager.getInstance();
        startedPages();
        manager.startBindingAccount(enabledPopup);
        final List<Intent> intents = new ArrayList<>();
        // Intents are collected across polls because each startedPages call empties the queue.
        PbTestWait.until(() -> {
            intents.addAll(startedPages());
            // Either outcome ends the wait, since an account that is already bound starts no
            // popup.
            return popupOf(intents) != null || manager.getBindStatus() == BindStatus.BINDED_STATUS;
        });
        return intents;
    }

    /** The cloud certification of the saved account (for the notice tests too). */
    public static void certifyWithTheSavedAccount() throws Exception {
        // a token left by an earlier test is not the stand-in's: the wait below is for a new one
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        // onUserConfirmRegister certifies with the saved market-data user. The token is then
        // polled because it is only filled once certification completes.
        PbGlobalData.getInstance().setHQUserInfo("13800000000", "123456", false, 0);
        PbBindAccountManager.getInstance().onUserConfirmRegister();
        assertTrue(PbTestWait.until(() -> !TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken())));
    }

    /** Certified, logged in to the futures account and bound (for the notice tests). */
    public static void bindFuturesAccount() throws Exception {
        PbBindAccountManager.getInstance().setPopupActivity(PbCloudBindDialogActivity.class);
        certifyWithTheSavedAccount();
        futuresLogin("0");
        Intent popup = popupOf(bindAndWait());
        // No popup means the account was already bound. Otherwise the positive button confirms the
        // binding.
        if (popup != null) {
            answerPopup(popup, R.id.btn_alert_pos);
        }
        assertTrue(PbTestWait.until(() -> PbBindAccountManager.getInstance().getBindStatus() == BindStatus.BINDED_STATUS));
    }

    @Test
    public void registerButtonOfTheExpiredTokenPopupCertifies() throws Exception {
        certify("expired0");
        futuresLogin("0");
        List<Intent> intents = bindAndWait();
        Intent popup = popupOf(intents);
        assertNotNull(popup);
        // The popup carries the failure text under auth_errMsg, and the manager's status records
        // the expired token.
        assertFalse(TextUtils.isEmpty(popup.getStringExtra("auth_errMsg")));
        assertEquals(BindStatus.AUTH_TOKEN_EXPIRED, manager.getBindStatus());

        answerPopup(popup, R.id.btn_alert_neg); // 重新连接
        // Success means a token that is non-empty and differs from expired0, which can only come
        // from a new certification.
        assertTrue(PbTestWait.until(() -> !"expired0".equals(PbGlobalData.getInstance().getCloudCertifyToken())
                && !TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken())));
    }

    private static boolean showsProgress(List<Intent> intents) {
        for (Intent intent : intents) {
            // A progress intent with dismissProgress set only closes the page, so it does not
            // count as showing progress.
            if (intent.getComponent().getClassName().equals(PbCloudBindProgressActivity.class.getName())
                    && !intent.getBooleanExtra("dismissProgress", false)) {
                return true;
            }
        }
        return false;
    }

    private static String cloudUrl(String resource) {
        // The URL is built from the cloud trade URL, then android/, then the JGID, then the
        // resource path.
        return PbGlobalData.getInstance().getCloudTradeUrl() + "android/" + PbGlobalData.getInstance().getJGID() + "/" + resource;
    }

    /** Removes the futures bindings left by other tests, as the cloud pages' unbind does. */
    private static void unbindFutures() throws Exception {
        // The HTTP calls run on a single-thread executor, and get() blocks until they finish. The
        // test therefore continues only after all deletions, and any failure is rethrown wrapped
        // in ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> {
            JSONObject list = (JSONObject) JSONValue.parse(CloudTradeInterface.getRegHttpConn(cloudUrl("binding/list?loginType=8")).get(null));
            // a user not registered with the cloud service yet has no bindings ("用户未注册")
            if (list.get("result") != null) {
                for (Object binding : (JSONArray) list.get("result")) {
                    // Each binding is deleted by its BINDID field.
                    CloudTradeInterface.deleteBinding(((JSONObject) binding).getAsString(PbBindAccountManager.BINDID)).delete(null, null);
                }
            }
            return null;
        }).get();
    }

    private static void addCondition(String type, String conditionValue) throws Exception {
        final JSONObject condition = new JSONObject();
        condition.put("type", type);
        condition.put("conditionValue", conditionValue);
        // The condition is filed under the manager's current user id, so the binding must be
        // complete before this is called.
        condition.put("bindID", PbBindAccountManager.getInstance().getUserId());
        final String url = cloudUrl("condition/detail");
        String reply = Executors.newSingleThreadExecutor()
                .submit(() -> CloudTradeInterface.getRegHttpConn(url).post(condition, null)).get();
        // The reply text doubles as the assertion message, so a failure shows what came back.
        assertTrue(reply, reply.contains("\"code\":\"0\""));
    }

    @Test
    public void futuresLoginBindsTheAccountAndTheCloudListsComeBack() throws Exception {
        // Certifying and clearing earlier futures bindings makes the first binding below a new
        // one, which is what the popup text check expects.
        certifyWithTheSavedAccount();
        unbindFutures();

        // new binding: progress page, then the popup; 绑定 binds
        futuresLogin("0");
        List<Intent> intents = bindAndWait();
        assertTrue(showsProgress(intents));
        Intent popup = popupOf(intents);
        assertEquals("是否绑定当前交易账号", popup.getStringExtra("dialog_content"));
        answerPopup(popup, R.id.btn_alert_pos);
        assertTrue(PbTestWait.until(() -> manager.getBindStatus() == BindStatus.BINDED_STATUS));
        assertFalse(TextUtils.isEmpty(manager.getUserId()));

        // already bound: no popup, the listener is told
        final boolean[] complete = {false};
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        manager.setOnBindSuccessfulListener(() -> complete[0] = true);
        futuresLogin("0");
        assertNull(popupOf(bindAndWait()));
        assertTrue(PbTestWait.until(() -> complete[0]));

        // another account of the same login type: the popup offers to replace; the user cancels
        futuresLogin("1");
        popup = popupOf(bindAndWait());
        // Account type 1 under the same login type 8 makes the popup offer a replacement, flagged
        // by isReplace.
        assertTrue(popup.getBooleanExtra("isReplace", false));
        answerPopup(popup, R.id.btn_alert_neg);
        assertEquals(BindStatus.USER_CANCEL, manager.getBindStatus());

        // the login's binding no longer asks once cancelled; one started with the popup not blocked
        // asks again, and 替换 deletes the old binding and binds this one
        assertEquals("用户已取消绑定", popupOf(bindAndWait(true)).getStringExtra("errMsg"));
        // With enabledPopup false, the earlier cancel no longer suppresses the popup, so the
        // replace offer appears again.
        popup = popupOf(bindAndWait(false));
        answerPopup(popup, R.id.btn_alert_pos);
        assertTrue(PbTestWait.until(() -> manager.getBindStatus() == BindStatus.BINDED_STATUS));

        // the cloud lists: untriggered alerts as contracts, undone stop orders matched by leg
        addCondition(CloudTradeInterface.TYPE_ALERT, "{\"Stock\":\"{\\\"MarketID\\\":\\\"3000\\\",\\\"PBCode\\\":\\\"cu2501\\\"}\"}");
        // One leg on SHFE cu2501 with Direction 0 and TodayFlag 1. The lookup with "0","1" below
        // finds it, while the one with "0","0" finds nothing.
        addCondition(CloudTradeInterface.TYPE_ZSZY, "{\"AttachObject\":[{\"Contract\":{\"ExchangeCode\":\"SHFE\",\"ContractCode\":\"cu2501\"},\"Direction\":\"0\",\"TodayFlag\":\"1\",\"Qty\":1}]}");
        final List<Object> alerts = new ArrayList<>();
        // Results arrive through the callback. Errors are ignored, so if no list arrives the wait
        // below fails.
        manager.queryUnTriggerAlert(new PbBindAccountManager.OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> list) {
                alerts.addAll(list);
            }

            @Override
            public void onQueryError(Throwable throwable) {
            }
        });
        assertTrue(PbTestWait.until(() -> !alerts.isEmpty()));
        List<String> alerted = new ArrayList<>();
        for (Object alert : alerts) {
            // Each untriggered alert comes back as a PbCodeInfo, so contracts are compared by
            // ContractID.
            alerted.add(((PbCodeInfo) alert).ContractID);
        }
        assertTrue(alerted.toString(), alerted.contains("cu2501"));

        final PbYunJYManager yun = PbYunJYManager.getInstance(null);
        // The stop-order list fills after the query returns, so its size is polled until the
        // single leg appears.
        yun.queryYunConditions(2);
        assertTrue(PbTestWait.until(() -> yun.getYunTradeZSZYJArrayWithCC("SHFE", "cu2501", "0", "1").size() == 1));
        assertEquals(0, yun.getYunTradeZSZYJArrayWithCC("SHFE", "cu2501", "0", "0").size());
    }
}
