package com.galrero.pbmobile.trade.personalinfo;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Personal info (820000) of the logged-in stock account, against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PbPersonalInfoActivityTest {

    @Before
    public void setUp() {
        logoutAll();
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
    }

    private PbPersonalInfoActivity open(String account) throws Exception {
        login(startLogin(startMain().get()), "0", account, "123456");
        Callable<Boolean> loggedIn = () -> PbJYDataManager.getInstance().getCurrentUser() != null
                && account.equals(PbJYDataManager.getInstance().getCurrentUser().getAccount());
        assertTrue(waitUntil(loggedIn) || waitUntil(loggedIn) || waitUntil(loggedIn)); // the first login of a run is slow
        return Robolectric.buildActivity(PbPersonalInfoActivity.class).setup().get();
    }

    private static String text(PbPersonalInfoActivity page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    @Test
    public void queriesShowsEditsAndSavesTheDetails() throws Exception {
        final PbPersonalInfoActivity page = open("100001");
        assertEquals("正在查询用户信息...", ShadowToast.getTextOfLatestToast());
        assertTrue(waitUntil(() -> page.findViewById(R.id.btn_modify).isEnabled()));
        assertEquals("上海市浦东新区世纪大道100号", text(page, R.id.et_address));
        assertEquals("200120", text(page, R.id.et_post_code));
        assertFalse(page.findViewById(R.id.et_cellphone_number).isEnabled());

        page.findViewById(R.id.btn_modify).performClick();
        idle();
        assertTrue(page.findViewById(R.id.et_cellphone_number).isEnabled());
        ((EditText) page.findViewById(R.id.et_cellphone_number)).setText("13900139000");
        page.findViewById(R.id.btn_save).performClick();
        assertTrue(waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.findViewById(R.id.et_cellphone_number).isEnabled());

        final PbPersonalInfoActivity again = Robolectric.buildActivity(PbPersonalInfoActivity.class).setup().get();
        assertTrue(waitUntil(() -> "13900139000".equals(text(again, R.id.et_cellphone_number))));
    }

    @Test
    public void emptyDetailsAndNoAnswerShowTheirDialogs() throws Exception {
        PbPersonalInfoActivity empty = open("100002");
        assertTrue(waitUntil(() -> dialogShows("用户信息为空")));
        clickDialogButton("退出");
        assertTrue(empty.isFinishing());

        logoutAll();
        PbPersonalInfoActivity silent = open("100004");
        boolean shown = false;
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
