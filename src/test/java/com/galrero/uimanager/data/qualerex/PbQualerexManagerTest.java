/*
 * Advances simulated time on the main looper instead of waiting in real time. PbScriptsShadow
 * records every script the web view runs. lastReport scans those scripts for the page callback of
 * one functionNO, so each step checks what the page would have been told. Queue timings are given
 * in multiples of QualerexEngine.QUEUE_STEP_MS.
 */
package com.galrero.uimanager.data.qualerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galrero.h5browser.PbScriptsShadow;
import com.galrero.h5browser.PbTestWait;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.qualerex.PbVideoActivity;
import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;
import com.qualerex.tool.QualerexEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Video account opening, as an H5 page of the app drives it through its pbE bridge: log in and queue,
 * the agent's call, stop and log out; what the session reports reaches the page's callback. The video
 * engine is the stand-in in stubs/ (QualerexEngine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PbScriptsShadow.class)
public class PbQualerexManagerTest {

    /**
     * queueId "1" becomes queue id 1, and phone, name and idcard together make up the login user
     * id.
     */
    public static final String LOGIN =
            "{\"queueId\":\"1\",\"phone\":\"13800000000\",\"idcard\":\"110101199001011234\",\"name\":\"张三\"}";

    private ActivityController<PbWebViewNoNativeTitleActivity> controller;
    private PbWebViewNoNativeTitleActivity page;
    private PbEngine pbE;

    /** The app's H5 page activity, as a link to an H5 page opens it; the page in front takes the session's reports. */
    public static ActivityController<PbWebViewNoNativeTitleActivity> openH5Page() {
        ActivityController<PbWebViewNoNativeTitleActivity> c = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class,
                new Intent().putExtra("url", "file:///android_asset/web1/modules/main/index.html")).setup();
        // This gives the page 200 ms of looper time to load before the bridge is looked up.
        idle(200);
        return c;
    }

    @Before
    public void setUp() {
        controller = openH5Page();
        page = controller.get();
        // This is the bridge object the page's script reaches as pbE.
        pbE = PbTestWait.bridge(page.getPbWebView(), "pbE");
    }

    @After
    public void tearDown() {
        // Logging out before the activity is destroyed ends any session the test left behind in
        // the objects reached through getInstance, which later tests reuse.
        pbE.qualerexLogout();
        controller.pause().stop().destroy();
    }

    /**
     * The last call of the page's callback that reports functionNo, or "" (every call is looked at: a market-data
     * reply of an earlier login may reach the page too).
     */
    public static String lastReport(PbWebViewNoNativeTitleActivity page, String functionNo) {
        String found = "";
        for (String js : PbScriptsShadow.of(page.getPbWebView())) {
            // The match is on the literal text "functionNO":"<code>", and each later match
            // replaces an earlier one, so the last report wins.
            found = js.contains("\"functionNO\":\"" + functionNo + "\"") ? js : found;
        }
        return found;
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward and runs every task due in that span, so
        // delayed callbacks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loginQueuesReportsPositionThenStopAndLogoutEndTheSession() {
        assertEquals(0, pbE.qualerexLogin(LOGIN));
        // This gives the login and the first queue report time to reach the page.
        idle(1500);

        String queue = lastReport(page, "101006");
        assertTrue(queue, queue.contains("\"position\":\"2\""));
        // The login user id joins phone, name and idcard with '|'.
        assertEquals("13800000000|张三|110101199001011234", PbVideoSDKHelper.getInstance().getLoginUserID());
        assertEquals(1, QualerexQueue.getInstance().getQueuingInfo().queID);

        pbE.qualerexStopQueuing("1");
        // Three queue steps let the stop take effect. queID 0 then means no queue is held, and no
        // video screen has been opened.
        idle(3 * QualerexEngine.QUEUE_STEP_MS);
        assertEquals(0, QualerexQueue.getInstance().getQueuingInfo().queID);
        assertNull(shadowOf(page).getNextStartedActivity());

        pbE.qualerexLogout();
        // Logout clears both the helper's user id (to null) and the meeting's own id (to an empty
        // string).
        assertNull(PbVideoSDKHelper.getInstance().getLoginUserID());
        assertEquals("", QualerexVideoMeeting.getInstance().getMyUserID());
    }

    @Test
    public void agentCallIsAcceptedAndOpensTheVideoScreen() {
        pbE.qualerexLogin(LOGIN);
        // Two queue steps plus a second bring the agent's call, which is accepted and opens
        // PbVideoActivity.
        idle(2 * QualerexEngine.QUEUE_STEP_MS + 1000);

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PbVideoActivity.class.getName(), started.getComponent().getClassName());
        VideoSessionInfo session = QualerexQueue.getInstance().getSessionInfo();
        // The screen receives the session's meeting id and a password, while the helper keeps the
        // call id and the agent as its peer.
        assertEquals(session.meetingID, started.getIntExtra("meetID", 0));
        assertNotNull(started.getStringExtra("password"));
        assertEquals(session.callID, PbVideoSDKHelper.getInstance().getCallId());
        assertEquals(QualerexEngine.AGENT_ID, PbVideoSDKHelper.getInstance().getPeerUserId());
    }

    /** A native result is named by its code, not by its position in the enum (602 is "busy"). */
    @Test
    public void callFailureReportsTheErrorByItsCode() {
        pbE.qualerexLogin(LOGIN);
        // Half a second lets the login finish before the failure is injected.
        idle(500);

        // The failure goes straight into the callback object, as the video SDK would report it.
        PbMgrCallback.getInstance().callFail("call9", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ERR_BUSY, "");
        idle(600);

        String err = lastReport(page, "101004");
        assertTrue(err, err.contains("\"error\":\"CRVIDEOSDK_ERR_BUSY\"") && err.contains("\"errCode\":\"602\""));
    }
}
