/*
 * Tests log a stock account in on the trade tab, wait for the guide page to load, and jump to page
 * 820000 through the navigator bridge on its web view. The activity is built from the intent that
 * jump started, so each test goes through the same path a user would. setUp clears every login and
 * writes the same two login preferences before each test. One test reads, edits and saves the
 * details and checks that a fresh page reads the saved number back; the other covers an empty
 * answer and no answer, each ending with the exit button finishing the page.
 */
package com.galrero.pbmobile.trade.personalinfo;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.PbTestWait;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.sdk.functionnavi.FunctionNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Personal info (820000) of the stock account logged in on the trade tab, against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PbPersonalInfoActivityTest {

    @Before
    public void setUp() {
        logoutAll();
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
    }

    /** Logged in on the trade tab, from the stock guide page's 个人信息 (a page jump to 820000). */
    private PbPersonalInfoActivity open(String account) throws Exception {
        WebView stockPage = loginOnTheTradeTab("0", account).getPbWebView();
        // Idling 100 ms, more than the 75 ms delay, makes the guide's page load happen before its
        // url is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the guide loads its page 75 ms later
        assertTrue(shadowOf(stockPage).getLastLoadedUrl().endsWith("web0/modules/stock/index.html"));
        ((FunctionNavigator) PbTestWait.bridge(stockPage, "pbNavigator")).jumpTo("pageId=820000");
        // The jump starts the activity from the application, so the intent is read from the
        // application's queue, not from an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbPersonalInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PbPersonalInfoActivity.class, intent).setup().get();
    }

    private static String text(PbPersonalInfoActivity page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    @Test
    public void queriesShowsEditsAndSavesTheDetails() throws Exception {
        final PbPersonalInfoActivity page = open("100001");
        assertEquals("正在查询用户信息...", ShadowToast.getTextOfLatestToast());
        // The modify button is enabled only once the details have arrived, so it serves as the
        // signal that the reply was shown.
        assertTrue(waitUntil(() -> page.findViewById(R.id.btn_modify).isEnabled()));
        assertEquals("上海市浦东新区世纪大道100号", text(page, R.id.et_address));
        assertEquals("200120", text(page, R.id.et_post_code));
        // The phone field stays read-only until modify is pressed, and is read-only again after a
        // successful save.
        assertFalse(page.findViewById(R.id.et_cellphone_number).isEnabled());

        page.findViewById(R.id.btn_modify).performClick();
        idle();
        assertTrue(page.findViewById(R.id.et_cellphone_number).isEnabled());
        ((EditText) page.findViewById(R.id.et_cellphone_number)).setText("13900139000");
        page.findViewById(R.id.btn_save).performClick();
        assertTrue(waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.findViewById(R.id.et_cellphone_number).isEnabled());

        // A new page, built without an intent, queries again; the saved number showing there
        // proves the server kept it.
        final PbPersonalInfoActivity again = Robolectric.buildActivity(PbPersonalInfoActivity.class).setup().get();
        assertTrue(waitUntil(() -> "13900139000".equals(text(again, R.id.et_cellphone_number))));
    }

    @Test
    public void emptyDetailsAndNoAnswerShowTheirDialogs() throws Exception {
        PbPersonalInfoActivity empty = open("100002");
        assertTrue(waitUntil(() -> dialogShows("用户信息为空")));
        clickDialogButton("退出");
        assertTrue(empty.isFinishing());

        // The login is cleared before the second account so the next open starts from the trade
        // tab's login again.
        logoutAll();
        PbPersonalInfoActivity silent = open("100004");
        boolean shown = false;
        // Twelve one-second steps leave two seconds beyond the page's limit; the loop stops at the
        // first step the dialog shows.
        for (int i = 0; i < 12 && !shown; i++) {   // the page gives up after 10 s
            Thread.sleep(1000);
            idle();
            shown = dialogShows("查询用户信息失败");
        }
        assertTrue(shown);
        clickDialogButton("退出");
        assertTrue(silent.isFinishing());
    }
}
