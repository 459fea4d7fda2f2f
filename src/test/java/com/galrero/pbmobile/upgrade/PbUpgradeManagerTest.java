/*
 * Tests the upgrade check the startup page runs, with one version list per test. startWith copies
 * the data files into a new temp directory and writes upgrade_versions.json there with the given
 * VerList. It points the pb.stubs.data property at that directory, and start builds
 * PbStartupActivity. The upgrade manager's UI handler is then replaced by recorder, which collects
 * what 103 messages as progress and sets left on what 102. Tests poll with waitFor for a dialog or
 * for left, click dialog buttons and check texts, the started link, progress order and the skipped
 * version. The property is restored after each test.
 */
package com.galrero.pbmobile.upgrade;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upgrade check as the startup page runs it, against the upgrade module stand-in with a
 * version list per test (stubs/data copied, upgrade_versions.json replaced).
 */
@RunWith(RobolectricTestRunner.class)
public class PbUpgradeManagerTest {

    /**
     * One app entry of VerList; %s fills Method, which the tests set to "0" for the optional
     * update and "1" for the forced one.
     */
    private static final String APP = "{\"Type\":\"0\",\"Method\":\"%s\",\"RemoteVer\":\"3.8.0.0\",\"VerDate\":\"20241220\","
            + "\"VersionNote\":\"新版本\",\"Info\":\"http://127.0.0.1:18080/app\"}";

    /**
     * Each entry is arg1 and obj joined by a space, for example "45 下载资源...", or "65 null" when
     * obj is null.
     */
    private final List<String> progress = new ArrayList<>();
    /**
     * Set by a what 102 message; tests clear it before a second check.
     */
    private boolean left;
    /**
     * Bound to the main looper, so recorded messages arrive only while a test idles it.
     */
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 103) {
                progress.add(msg.arg1 + " " + msg.obj);
            } else if (msg.what == 102) {
                left = true;
            }
        }
    };
    private String oldDataDir;

    @Before
    public void keepDataDir() {
        oldDataDir = System.getProperty("pb.stubs.data");
        // Set true before each test; the two-start tests set it again before their second start.
        PbStartupActivity.isStartupActivityFirstLaunched = true;
    }

    @After
    public void restoreDataDir() {
        // Clears the property when none was set before, because System.setProperty throws on a
        // null value.
        if (oldDataDir == null) {
            System.clearProperty("pb.stubs.data");
        } else {
            System.setProperty("pb.stubs.data", oldDataDir);
        }
    }

    /** Starts the startup page with this version list; the upgrade's UI messages go to the recorder. */
    private void startWith(String verList) throws Exception {
        // A new directory per call keeps one test's files apart from another's.
        File dir = Files.createTempDirectory("pbstubs").toFile();
        // Copies from the property value saved before the test, or stubs/data when there was none,
        // so a list written by an earlier call is never the source.
        File[] data = new File(oldDataDir == null ? "stubs/data" : oldDataDir).listFiles();
        for (File f : data) {
            // Only plain files are copied; subdirectories are skipped.
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
            }
        }
        // An empty verList gives "VerList":[], the case with nothing newer.
        Files.write(new File(dir, "upgrade_versions.json").toPath(), ("{\"AppVersion\":\"3.7.0\",\"ResVersion\":\"1.0.0.0\","
                + "\"LocalVer\":\"1.0.0.1\",\"VerList\":[" + verList + "]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("pb.stubs.data", dir.getPath());
        start();
    }

    /** Starts the startup page as a new start of the app does (no earlier answer to the resource dialog kept). */
    private void start() {
        // PbUpgradeManager is reached through getInstance and outlives the page, so userChoice is
        // put back to 0 before each start.
        PbUpgradeManager.getInstance().userChoice = 0;
        Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // The recorder replaces the upgrade UI handler after setup; idling 200 ms then runs the
        // startup page's delayed steps.
        PbUpgradeManager.getInstance().setUIHandler(recorder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 8 s and returns false rather than throwing, so the caller's assertTrue
        // reports the timeout.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing; a dismissed one gives null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void noNewerVersionGoesStraightOn() throws Exception {
        startWith("");
        assertTrue(waitFor(() -> left));
        // With nothing newer, the page goes on without showing any dialog.
        assertNull(shownDialog());
    }

    @Test
    public void optionalUpdateOffersSkipUpdateAndRemembersDoNotRemind() throws Exception {
        // with a normal resource update too: skipping the app goes on to the resource dialog
        startWith(String.format(APP, "0") + ",{\"Type\":\"1\",\"Method\":\"0\",\"RemoteVer\":\"1.0.0.1\",\"VersionNote\":\"资源\"}");
        assertTrue(waitFor(() -> shownDialog() != null));
        Dialog dialog = shownDialog();
        assertEquals("发现新版本", text(dialog, R.id.tv_alert_title));
        assertEquals("跳过", text(dialog, R.id.btn_alert_pos));
        assertEquals("更新", text(dialog, R.id.btn_alert_neg));
        CheckBox remind = (CheckBox) dialog.findViewById(R.id.cb_alert_check);
        assertEquals("不再提示本次更新", remind.getText().toString());
        // Ticking the box before 跳过 makes the app's remote version be stored under
        // UpdateAvoidVersion.
        remind.setChecked(true);
        dialog.findViewById(R.id.btn_alert_pos).performClick();
        // The wait needs a different dialog, because the skipped one can still be the latest.
        assertTrue(waitFor(() -> shownDialog() != null && shownDialog() != dialog));
        Dialog resource = shownDialog();
        assertEquals("发现新资源", text(resource, R.id.tv_alert_title));
        resource.findViewById(R.id.btn_alert_pos).performClick(); // 跳过
        assertTrue(waitFor(() -> left));
        assertEquals("3.8.0.0", PbPreferenceEngine.getInstance().getString(
                PbGlobalData.getInstance().getAppPreferenceName(), "UpdateAvoidVersion", ""));

        // the next check of the same version does not ask again
        left = false;
        // A second check of the same app version sets left without showing a dialog: the latest
        // dialog is still the resource one.
        PbUpgradeManager.getInstance().loadAppUpdateInfo();
        assertTrue(waitFor(() -> left));
        assertEquals(resource, ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdate() throws Exception {
        startWith(String.format(APP, "1"));
        assertTrue(waitFor(() -> shownDialog() != null));
        Dialog dialog = shownDialog();
        // The forced update hides the skip button and the checkbox, leaving only 更新.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_alert_pos).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cb_alert_check).getVisibility());
        assertEquals("更新", text(dialog, R.id.btn_alert_neg));
        dialog.findViewById(R.id.btn_alert_neg).performClick();
        // 更新 starts an ACTION_VIEW intent for the entry's Info link, while the dialog stays open
        // and left stays false after idling.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/app", view.getDataString());
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!left);
    }

    @Test
    public void resourceUpdateRunsItsStepsWithProgress() throws Exception {
        startWith("{\"Type\":\"1\",\"Method\":\"1\",\"RemoteVer\":\"1.0.0.1\",\"VersionNote\":\"资源\"}");
        assertTrue(waitFor(() -> left));
        // A Method "1" resource entry runs without a dialog: progress must show download at 45,
        // then upgrade at 55, and a 65 step without text.
        assertTrue(progress.toString(), progress.contains("45 下载资源..."));
        assertTrue(progress.toString(), progress.indexOf("55 升级资源...") > progress.indexOf("45 下载资源..."));
        assertTrue(progress.toString(), progress.contains("65 null"));
        assertNull(shownDialog());
    }

    @Test
    public void silentResourceIsDownloadedOnceAndNotAgainAtTheNextStart() throws Exception {
        // A Method "2" resource is downloaded at the first start, as progress 45 shows.
        startWith("{\"Type\":\"1\",\"Method\":\"2\",\"RemoteVer\":\"1.0.0.2\",\"VersionNote\":\"资源\"}");
        assertTrue(waitFor(() -> left));
        assertTrue(progress.toString(), progress.contains("45 下载资源..."));

        progress.clear();
        left = false;
        // The second start uses the same data directory, and the resource is not downloaded again.
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        start();
        assertTrue(waitFor(() -> left));
        assertFalse(progress.toString(), progress.contains("45 下载资源..."));
    }

    @Test
    public void appliedResourceIsNotOfferedAgainAtTheNextStart() throws Exception {
        startWith("{\"Type\":\"1\",\"Method\":\"0\",\"RemoteVer\":\"1.0.0.2\",\"VersionNote\":\"资源\"}");
        assertTrue(waitFor(() -> shownDialog() != null));
        Dialog dialog = shownDialog();
        // A Method "0" resource dialog offers 立即更新. Applying it records step 55, and the next
        // start shows no dialog.
        assertEquals("立即更新", text(dialog, R.id.btn_alert_neg));
        dialog.findViewById(R.id.btn_alert_neg).performClick();
        assertTrue(waitFor(() -> left));
        assertTrue(progress.toString(), progress.contains("55 升级资源..."));

        left = false;
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        start();
        assertTrue(waitFor(() -> left));
        assertNull(shownDialog());
    }
}
