package com.galrero.pbmobile.qualerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.qualerex.PbQualerexManagerTest;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.tool.QualerexEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The video call screen (805010) the agent's call opens: entering the meeting, the controls, and the
 * two ways a call ends. The app starts as it does (PbGlobal registers the page).
 */
@RunWith(RobolectricTestRunner.class)
public class PbVideoActivityTest {

    private final ArrayList<Bundle> pageMessages = new ArrayList<Bundle>();
    private Activity page;
    private Handler pageHandler;
    private ActivityController<PbVideoActivity> controller;
    private PbVideoActivity video;
    private QualerexVideoMeeting meeting;

    @Before
    public void openVideoScreen() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        pageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1000)
                    pageMessages.add(new Bundle(msg.getData()));
            }
        };
        PbQualerexManager.getInstance().setUIHandler(pageHandler, page);
        PbQualerexManager.getInstance().QualerexLogin(PbQualerexManagerTest.LOGIN);
        idle(2 * QualerexEngine.QUEUE_STEP_MS + 1000);
        Intent intent = shadowOf(page).getNextStartedActivity();

        controller = Robolectric.buildActivity(PbVideoActivity.class, intent).setup();
        video = controller.get();
        idle(500);
        meeting = QualerexVideoMeeting.getInstance();
    }

    @After
    public void tearDown() {
        if (!video.isDestroyed())
            controller.pause().stop().destroy();
        PbQualerexManager.getInstance().logout();
        PbQualerexManager.getInstance().setUIHandler(null, null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Button button(int id) {
        return (Button) video.findViewById(id);
    }

    private void click(int id) {
        button(id).performClick();
        idle(100);
    }

    private void choose(int buttonId, int item) {
        click(buttonId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        idle(100);
    }

    @Test
    public void entersTheMeetingWorksTheControlsAndHangsUp() {
        String me = meeting.getMyUserID();
        assertEquals(ASTATUS.AOPEN, meeting.getAudioStatus(me));
        assertEquals(VSTATUS.VOPEN, meeting.getVideoStatus(me));
        assertEquals(2, meeting.getDefaultVideo(me)); // the front camera
        assertEquals(video.getString(R.string.close_mic), button(R.id.btn_mic).getText().toString());
        assertEquals(me, ((PbYUVVideoView) video.findViewById(R.id.yuv_self)).getUsrVideoId().userId);
        assertEquals(QualerexEngine.AGENT_ID, ((PbYUVVideoView) video.findViewById(R.id.yuv_peer)).getUsrVideoId().userId);

        click(R.id.btn_mic);
        assertEquals(ASTATUS.ACLOSE, meeting.getAudioStatus(me));
        assertEquals(video.getString(R.string.open_mic), button(R.id.btn_mic).getText().toString());
        click(R.id.btn_camera);
        assertEquals(VSTATUS.VCLOSE, meeting.getVideoStatus(me));
        assertEquals(video.getString(R.string.open_camera), button(R.id.btn_camera).getText().toString());
        click(R.id.btn_camera);
        assertEquals(VSTATUS.VOPEN, meeting.getVideoStatus(me));
        click(R.id.btn_switchcamera);
        assertEquals(1, meeting.getDefaultVideo(me));

        // a rotation inflates the screen again; the mode and size choices stay usable
        video.onConfigurationChanged(new Configuration(video.getResources().getConfiguration()));
        choose(R.id.btn_videomode, 1);
        assertEquals(25, meeting.getVideoCfg().maxQuality);
        assertEquals(video.getString(R.string.mode_quality), button(R.id.btn_videomode).getText().toString());
        choose(R.id.btn_videosize, 11);
        assertEquals(VIDEO_SIZE_TYPE.VSIZE_SZ_720, meeting.getVideoCfg().sizeType);
        assertEquals("1280*720", button(R.id.btn_videosize).getText().toString());

        click(R.id.btn_closecamera);
        assertTrue(video.isFinishing());
        controller.pause();
        PbQualerexManager.getInstance().setUIHandler(pageHandler, page); // the H5 page is back in front
        controller.stop().destroy();
        idle(100);

        Bundle end = pageMessages.get(pageMessages.size() - 1);
        assertEquals("101005", end.getString("functionNO"));
        assertEquals("-1", end.getString("status"));
        assertEquals("", meeting.getMyUserID());
    }

    @Test
    public void agentHangingUpShowsTheDialogAndLeaves() {
        QualerexEngine.getInstance().agentHangsUp();
        idle(100);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(video.getString(R.string.call_hanguped), shadowOf(dialog).getMessage().toString());
        assertFalse(video.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(video.isFinishing());
    }
}
