/*
 * Tests of the video call screen: before each test an H5 page logs in through its pbE bridge, the
 * looper clock is advanced so QualerexEngine's queued steps and the agent's call run, and the
 * activity the page then starts becomes the video screen under test. The tests drive the controls
 * and read the resulting audio, video and config states back from the QualerexVideoMeeting
 * instance. Every wait is done by advancing the main looper's clock, so posted and delayed work
 * runs in order without real time passing. The teardown destroys both screens and logs out, so
 * each test starts without a meeting.
 */
package com.galrero.pbmobile.qualerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.Button;

import com.galrero.h5browser.PbScriptsShadow;
import com.galrero.h5browser.PbTestWait;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The video call screen (805010) the agent's call opens: entering the meeting, the controls, and the
 * two ways a call ends. An H5 page of the app logs in through its pbE bridge and the agent calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PbScriptsShadow.class)
public class PbVideoActivityTest {

    /**
     * The H5 page's controller; it stays alive under the video screen and receives the end-of-call
     * report.
     */
    private ActivityController<PbWebViewNoNativeTitleActivity> pageController;
    private ActivityController<PbVideoActivity> controller;
    private PbVideoActivity video;
    /**
     * The meeting instance is read after the screen is set up, once login and entry have run.
     */
    private QualerexVideoMeeting meeting;

    @Before
    public void openVideoScreen() {
        pageController = PbQualerexManagerTest.openH5Page();
        PbEngine pbE = PbTestWait.bridge(pageController.get().getPbWebView(), "pbE");
        pbE.qualerexLogin(PbQualerexManagerTest.LOGIN);
        // Waits two of the engine's queue steps plus a second, long enough for the login and the
        // agent's call to reach the page.
        idle(2 * QualerexEngine.QUEUE_STEP_MS + 1000);
        // The intent the page started carries the call's extras into the video activity built
        // below.
        Intent intent = shadowOf(pageController.get()).getNextStartedActivity();

        // setup runs create, start and resume, then a further 500 ms lets the screen enter the
        // meeting.
        controller = Robolectric.buildActivity(PbVideoActivity.class, intent).setup();
        video = controller.get();
        idle(500);
        meeting = QualerexVideoMeeting.getInstance();
    }

    @After
    public void tearDown() {
        // entersTheMeetingWorksTheControlsAndHangsUp already destroys the video screen, so the
        // controller steps are skipped then.
        if (!video.isDestroyed())
            controller.pause().stop().destroy();
        // Logging out after each test means the next test's login starts without a meeting.
        PbQualerexManager.getInstance().logout();
        pageController.pause().stop().destroy();
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock by ms and runs every task due by then,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Button button(int id) {
        return (Button) video.findViewById(id);
    }

    private void click(int id) {
        button(id).performClick();
        // Each click is followed by 100 ms so the handler work it posts has run before the next
        // assertion.
        idle(100);
    }

    private void choose(int buttonId, int item) {
        click(buttonId);
        // The button opens a list dialog; the item is chosen by its index in that list.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        idle(100);
    }

    @Test
    public void entersTheMeetingWorksTheControlsAndHangsUp() {
        // The screen enters the meeting with microphone and camera open and shows both its own and
        // the agent's video.
        String me = meeting.getMyUserID();
        assertEquals(ASTATUS.AOPEN, meeting.getAudioStatus(me));
        assertEquals(VSTATUS.VOPEN, meeting.getVideoStatus(me));
        assertEquals(2, meeting.getDefaultVideo(me)); // the front camera
        assertEquals(video.getString(R.string.close_mic), button(R.id.btn_mic).getText().toString());
        assertEquals(me, ((PbYUVVideoView) video.findViewById(R.id.yuv_self)).getUsrVideoId().userId);
        assertEquals(QualerexEngine.AGENT_ID, ((PbYUVVideoView) video.findViewById(R.id.yuv_peer)).getUsrVideoId().userId);

        // Each control toggles the meeting's state and swaps its label to the opposite action.
        click(R.id.btn_mic);
        assertEquals(ASTATUS.ACLOSE, meeting.getAudioStatus(me));
        assertEquals(video.getString(R.string.open_mic), button(R.id.btn_mic).getText().toString());
        click(R.id.btn_camera);
        assertEquals(VSTATUS.VCLOSE, meeting.getVideoStatus(me));
        assertEquals(video.getString(R.string.open_camera), button(R.id.btn_camera).getText().toString());
        click(R.id.btn_camera);
        assertEquals(VSTATUS.VOPEN, meeting.getVideoStatus(me));
        click(R.id.btn_switchcamera);
        // Switching the camera moves the default video from 2 to 1.
        assertEquals(1, meeting.getDefaultVideo(me));

        // a rotation inflates the screen again; the mode and size choices stay usable
        video.onConfigurationChanged(new Configuration(video.getResources().getConfiguration()));
        // Mode item 1 sets the meeting's maxQuality to 25 and the label to mode_quality; size item
        // 11 sets 720 lines and the label 1280*720.
        choose(R.id.btn_videomode, 1);
        assertEquals(25, meeting.getVideoCfg().maxQuality);
        assertEquals(video.getString(R.string.mode_quality), button(R.id.btn_videomode).getText().toString());
        choose(R.id.btn_videosize, 11);
        assertEquals(VIDEO_SIZE_TYPE.VSIZE_SZ_720, meeting.getVideoCfg().sizeType);
        assertEquals("1280*720", button(R.id.btn_videosize).getText().toString());

        // The close button hangs up and finishes the screen.
        click(R.id.btn_closecamera);
        assertTrue(video.isFinishing());
        // The lifecycle follows Android's order when a finished screen leaves: it pauses, the page
        // underneath resumes, then the finished screen stops and is destroyed.
        controller.pause();
        pageController.pause().resume(); // the H5 page is back in front
        controller.stop().destroy();
        idle(600);

        // The page's last 101005 report must carry status -1, and the meeting's user id is empty
        // after leaving.
        String end = PbQualerexManagerTest.lastReport(pageController.get(), "101005");
        assertTrue(end, end.contains("\"status\":\"-1\""));
        assertEquals("", meeting.getMyUserID());
    }

    @Test
    public void agentHangingUpShowsTheDialogAndLeaves() {
        // When the agent hangs up, the screen shows the call_hanguped dialog and stays open until
        // its positive button is clicked.
        QualerexEngine.getInstance().agentHangsUp();
        idle(100);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(video.getString(R.string.call_hanguped), shadowOf(dialog).getMessage().toString());
        assertFalse(video.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(video.isFinishing());
    }

    @Test
    public void fillsTheScreenWithNoStatusBarPaddingAboveTheVideo() {
        // The content view has no top padding, so the video starts at the screen's top edge.
        assertEquals(0, video.findViewById(android.R.id.content).getPaddingTop());
    }
}
