package com.galrero.uimanager.data.qualerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.uimanager.PbCoreTestSupport;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;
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
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Video account opening, as the H5 page drives it: log in and queue, the agent's call, stop and
 * log out. The video engine is the stand-in in stubs/ (QualerexEngine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbQualerexManagerTest {

    public static final String LOGIN =
            "{\"queueId\":\"1\",\"phone\":\"13800000000\",\"idcard\":\"110101199001011234\",\"name\":\"张三\"}";

    /** Opens for page 805010 when the app's own registration (PbGlobal: PbVideoActivity) has not run. */
    public static class VideoScreen extends Activity {
    }

    private final ArrayList<Bundle> pageMessages = new ArrayList<Bundle>();
    private Activity page;

    @Before
    public void setUp() {
        PbCoreTestSupport.start();
        if (PbUIManager.getInstance().getUIListener(805010) == null)
            PbUIManager.getInstance().regUIListener(805010, VideoScreen.class, new PbUIListener());
        page = Robolectric.buildActivity(Activity.class).setup().get();
        PbQualerexManager.getInstance().setUIHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1000)
                    pageMessages.add(new Bundle(msg.getData()));
            }
        }, page);
    }

    @After
    public void tearDown() {
        PbQualerexManager.getInstance().logout();
        PbQualerexManager.getInstance().setUIHandler(null, null);
    }

    private Bundle last(String functionNO) {
        Bundle found = null;
        for (Bundle b : pageMessages)
            if (functionNO.equals(b.getString("functionNO")))
                found = b;
        return found;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loginQueuesReportsPositionThenStopAndLogoutEndTheSession() {
        assertEquals(0, PbQualerexManager.getInstance().QualerexLogin(LOGIN));
        idle(1500);

        assertEquals("0", last("101003").getString("errorCode"));
        assertEquals("13800000000|张三|110101199001011234", PbVideoSDKHelper.getInstance().getLoginUserID());
        assertEquals(1, QualerexQueue.getInstance().getQueuingInfo().queID);
        assertEquals("2", last("101006").getString("position"));

        PbQualerexManager.getInstance().stopQueuing("1");
        idle(3 * QualerexEngine.QUEUE_STEP_MS);
        assertEquals(0, QualerexQueue.getInstance().getQueuingInfo().queID);
        assertNull(shadowOf(page).getNextStartedActivity());

        PbQualerexManager.getInstance().logout();
        assertNull(PbVideoSDKHelper.getInstance().getLoginUserID());
        assertEquals("", QualerexVideoMeeting.getInstance().getMyUserID());
    }

    @Test
    public void agentCallIsAcceptedAndOpensTheVideoScreen() {
        PbQualerexManager.getInstance().QualerexLogin(LOGIN);
        idle(2 * QualerexEngine.QUEUE_STEP_MS + 1000);

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PbUIManager.getInstance().getUIListener(805010).mActivityClass.getName(),
                started.getComponent().getClassName());
        VideoSessionInfo session = QualerexQueue.getInstance().getSessionInfo();
        assertEquals(session.meetingID, started.getIntExtra("meetID", 0));
        assertNotNull(started.getStringExtra("password"));
        assertEquals(session.callID, PbVideoSDKHelper.getInstance().getCallId());
        assertEquals(QualerexEngine.AGENT_ID, PbVideoSDKHelper.getInstance().getPeerUserId());
    }

    /** A native result is named by its code, not by its position in the enum (602 is "busy"). */
    @Test
    public void callFailureReportsTheErrorByItsCode() {
        PbQualerexManager.getInstance().QualerexLogin(LOGIN);
        idle(500);

        PbMgrCallback.getInstance().callFail("call9", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ERR_BUSY, "");
        idle(100);

        Bundle err = last("101004");
        assertNotNull(err);
        assertEquals("CRVIDEOSDK_ERR_BUSY", err.getString("error"));
        assertEquals("602", err.getString("errCode"));
    }
}
