/*
 * Robolectric tests drive the suitability checks that PbEligibilityManager runs after a stock
 * login. Each test logs one account in and answers the dialogs in the order the flow raises them.
 * setUp clears every login, writes two login preferences and starts a fresh main activity that
 * hosts the dialogs and the pages started for a result. stockLogin returns the cid that later
 * calls to startProcessEligibility, processMsg and getUserByCid key on. Each answer call waits for
 * its own dialog before clicking, so a sequence of them also checks the order of the steps.
 */
package com.galrero.pbmobile.trade.eligibility;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The suitability checks after a stock login, against the trade stand-in's accounts
 * (stubs/data/trade_account_details.json): 100002 goes through every step, 100003 must take the
 * risk test, the server never answers 100004's evaluation query; 100001's checks pass quietly.
 */
@RunWith(RobolectricTestRunner.class)
public class PbEligibilityManagerTest {

    /**
     * Recreated in every setUp; the risk test page is started for a result from it, so
     * riskTestPage reads its queue and receiveResult delivers results to it.
     */
    private PbFirstMainActivity host;

    @Before
    public void setUp() {
        // Logging everything out first means no user from an earlier test is still current when
        // the new login starts.
        logoutAll();
        // Both values are written before startMain, so pages opened later read these values rather
        // than any left by an earlier test.
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        host = startMain().get();
    }

    private int stockLogin(String account) throws Exception {
        login(startLogin(host), "0", account, "123456");
        // The check needs a current user whose account matches, so a user of another account still
        // being current does not count as done.
        Callable<Boolean> loggedIn = () -> PbJYDataManager.getInstance().getCurrentUser() != null
                && account.equals(PbJYDataManager.getInstance().getCurrentUser().getAccount());
        // The || short-circuits, so a second or third wait runs only if the one before it returned
        // false, allowing up to three waitUntil timeouts.
        assertTrue(waitUntil(loggedIn) || waitUntil(loggedIn) || waitUntil(loggedIn)); // the first login of a run is slow
        return PbJYDataManager.getInstance().getCurrentCid();
    }

    private void answer(String shown, String button) throws Exception {
        // The expected text is also the failure message, so a dialog that never appears is named
        // in the report.
        assertTrue(shown, waitUntil(() -> dialogShows(shown)));
        clickDialogButton(button);
    }

    /** The built-in risk test page, opened by the page on top for result 1001. */
    private ShadowActivity.IntentForResult riskTestPage() {
        // Started-for-result intents with other request codes are skipped until one with 1001
        // turns up or the queue is empty. Entries are consumed, so a second call only sees pages
        // started after the first.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(host).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != 1001);
        assertNotNull(started);
        return started;
    }

    @Test
    public void stockLoginRunsTheStepsInOrderAndSendsEachAnswer() throws Exception {
        int cid = stockLogin("100002");
        // Each answer waits for its dialog, so a step raised out of order makes the wait fail
        // before any click.
        answer("不匹配", "我已知晓");                       // inadequacy report, acknowledged (20011)
        answer("请确认您已知晓本业务的风险", "确认");        // supplementary info, agreed (20004)
        assertTrue(waitUntil(() -> dialogShows("越级交易风险确认书"))); // risk levels (20007)
        Dialog risk = ShadowDialog.getLatestDialog();
        // The box must be ticked and the looper idled before the confirm click, since the dialog
        // keeps its confirm view disabled until the tick reaches it.
        risk.findViewById(R.id.cb_risk_confirm).performClick();
        idle();
        risk.findViewById(R.id.tv_confirm).performClick(); // cross-level confirmation (20008)
        answer("请阅读并确认适当性告知书", "确认");          // notice (9134), agreed (9135)
        answer("您的身份证将于30天后到期", "确认");          // ID expiry (6406)

        // The server kept every answer: checking again shows only the ID notice.
        PbEligibilityManager.getInstance().startProcessEligibility(cid);
        assertTrue(waitUntil(() -> dialogShows("您的身份证将于30天后到期")));
        // None of the earlier dialogs' texts may be showing on the second pass.
        assertFalse(dialogShows("不匹配") || dialogShows("请确认您已知晓") || dialogShows("越级交易") || dialogShows("告知书"));
    }

    @Test
    public void riskTestPageResultContinuesOrForcesLogoutByTheQuitCode() throws Exception {
        int cid = stockLogin("100003");
        answer("您尚未进行风险测评", "确认");
        ShadowActivity.IntentForResult page = riskTestPage();
        // The page must be the built-in risk evaluation page given by this url extra.
        assertEquals("web0/modules/PbRiskEvaluatingPage/page.html", page.intent.getStringExtra("url"));
        // RESULT_OK on request 1001 lets the flow go on to the next check.
        shadowOf(host).receiveResult(page.intent, Activity.RESULT_OK, null);
        answer("您的身份证已过期", "确认");                   // the checks went on (6406)

        PbEligibilityManager.getInstance().startProcessEligibility(cid);
        answer("您尚未进行风险测评", "确认");
        page = riskTestPage();
        // RESULT_CANCELED on the same request ends the login instead of continuing.
        shadowOf(host).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        // Idling runs the posted logout before the user lookup.
        idle();
        assertNull(PbJYDataManager.getInstance().getUserByCid(cid)); // quit code 1: logged out
    }

    @Test
    public void aMissingReplyStopsTheFlowAfterItsTimeout() throws Exception {
        int cid = stockLogin("100004");
        // 170 steps of 100 ms make 17 s, one second more than the two delays noted; idling each
        // step lets the timeout posted on the main looper run.
        for (int i = 0; i < 170; i++) {   // 1 s before the first request, 15 s for the unanswered 20001
            Thread.sleep(100);
            idle();
        }
        // A reply arriving now is no longer taken: no reminder is shown.
        JSONObject evaluation = new JSONObject();
        evaluation.put("672", "1");
        JSONArray rows = new JSONArray();
        rows.add(evaluation);
        JSONObject reply = new JSONObject();
        reply.put("1", "0");
        reply.put("data", rows);
        Bundle data = new Bundle();
        data.putInt("moduleId", 90002);
        data.putInt("functionNO", 20001);
        data.putInt("reservId", cid);
        data.putSerializable("jData", reply);
        Message msg = Message.obtain();
        msg.what = 1000;
        msg.setData(data);
        PbEligibilityManager.getInstance().processMsg(msg);
        idle();
        // A reply still taken would raise the risk test reminder, so its absence shows the
        // timed-out request was dropped.
        assertFalse(dialogShows("您尚未进行风险测评"));
    }

    private Activity openPage(int pageId, Class<? extends Activity> cls) {
        startedActivities();
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, host, new Intent(), false));
        // setup takes the page built from the started intent through create, start and resume, so
        // its queries are already sent when it is returned.
        return Robolectric.buildActivity(cls, started(startedActivities(), cls)).setup().get();
    }

    private static String info(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_eligibility_info)).getText().toString();
    }

    @Test
    public void myEligibilityAndNoticePagesShowTheServersAnswers() throws Exception {
        stockLogin("100001");
        // Twenty steps of 100 ms give the quiet checks of 100001 two seconds to end before any
        // page is opened.
        for (int i = 0; i < 20; i++) {   // the checks after login end quietly first
            Thread.sleep(100);
            idle();
        }
        // Page ids 820010 and 820020 reach their activities only through PbUIManager's command,
        // which openPage then builds from the started intent.
        final Activity mine = openPage(820010, PbMyEligibilityActivity.class);
        assertTrue(waitUntil(() -> info(mine).contains("积极型")));

        final Activity notice = openPage(820020, PbEligibilityNotifyActivity.class);
        assertTrue(waitUntil(() -> info(notice).contains("您的风险等级为C4")));
        notice.findViewById(R.id.btn_eligibility_agree).performClick();
        // The agree button finishes the notice page at once, with no further wait.
        assertTrue(notice.isFinishing());
    }
}
