/*
 * Robolectric tests of the main activity. Its bottom tab bar is built from the level-0 navigator,
 * and a tap on a tab swaps the shown fragment and the global current page. A jump requested by the
 * home page's web bridge reaches the already running main page through onNewIntent. Two back
 * presses finish the activity, and a connectivity broadcast shows or hides the offline banner.
 * Each test builds the activity with setup() and drains the main looper after every action, so its
 * assertions see the work that action queued.
 */
package com.galrero.pbmobile.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.selfstock.PbSelfStockFragment;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.startup.PbStartupActivityTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.sdk.functionnavi.FunctionNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbFirstMainActivityTest {

    /**
     * Returns the position in mNavMenuList whose mPageId matches, or -1 when none does. Callers
     * use that index on the bar's children directly, which holds only while the bar lists its tabs
     * in mNavMenuList order. A -1 would make getChildAt return null, and the click on it would
     * throw.
     */
    private int tabIndex(PbFirstMainActivity a, int pageId) {
        for (int i = 0; i < a.mNavMenuList.size(); i++) {
            if (a.mNavMenuList.get(i).mPageId == pageId) return i;
        }
        return -1;
    }

    /** Each tab's placeholder fill (its left edge, clear of the tab's name). */
    private static List<Integer> tabColours(ViewGroup bar) {
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The casts assume every bar child is an ImageView holding a BitmapDrawable; any other
            // child type throws ClassCastException here.
            Bitmap b = ((BitmapDrawable) ((ImageView) bar.getChildAt(i)).getDrawable()).getBitmap();
            colours.add(b.getPixel(2, b.getHeight() / 2));
        }
        return colours;
    }

    @Test
    public void tabsComeFromNavigatorAndSwitchFragments() {
        PbFirstMainActivity a = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        PbMainNavigator nav = PbGlobalData.getInstance().getAppNavigatorByLevel(0);
        // With no level-0 navigator in the global data, the bar is expected to hold five tabs.
        int expected = nav != null ? nav.mNavigatorArray.size() : 5;
        ViewGroup panel = (ViewGroup) a.findViewById(R.id.llayout_bottom_panel);
        ViewGroup bar = (ViewGroup) panel.getChildAt(0);
        assertEquals(expected, bar.getChildCount());
        List<Integer> before = tabColours(bar);
        // Putting the colours into a set drops duplicates, so a set as large as the tab count
        // proves no two tabs share a fill.
        assertEquals("every tab its own placeholder", expected, new HashSet<>(before).size());
        bar.getChildAt(tabIndex(a, 803000)).performClick();
        // Drains the work queued by the click, so the page and fragment checks below see the
        // switch rather than the previous tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(803000, PbBaseMainActivity.CURRENT_PAGE);
        assertTrue(a.mCurrentFragment instanceof PbSelfStockFragment);
        List<Integer> after = tabColours(bar);
        assertEquals(expected, new HashSet<>(after).size());
        // The same tab's fill is compared before and after its click, so the checked state must
        // draw in a different colour from the unchecked one.
        assertNotEquals("checked apart from unchecked", before.get(tabIndex(a, 803000)), after.get(tabIndex(a, 803000)));
    }

    @Test
    public void homePageMarketButtonShowsTheMarketTabInTheOneMainPage() throws Exception {
        // the app's start: the launcher page opens the main page on its home tab
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        // The flag is set before the build so the startup activity takes its first-launch path.
        Robolectric.buildActivity(PbStartupActivity.class).setup();
        // Polls until the startup page has started the next activity; the assertion fails if the
        // wait gives up.
        assertTrue(PbStartupActivityTest.until(PbStartupActivityTest::pageStarted));
        Context app = RuntimeEnvironment.getApplication();
        // The main page is built from the exact intent the startup page started, so it opens on
        // the tab the launcher chose.
        ActivityController<PbFirstMainActivity> main = Robolectric.buildActivity(PbFirstMainActivity.class,
                shadowOf((android.app.Application) app).getNextStartedActivity()).setup();
        PbHomeFragment home = (PbHomeFragment) main.get().mCurrentFragment;

        // the home page's 行情 button: pbNavigator.jumpTo('pageId=801301')
        ((FunctionNavigator) shadowOf(home.getPbWebView()).getJavascriptInterface("pbNavigator")).jumpTo("pageId=801301");
        Intent jump = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(PbFirstMainActivity.class.getName(), jump.getComponent().getClassName());
        // Robolectric starts no activity itself: with the manifest's launch mode Android pauses the running
        // main page and hands it the jump (onNewIntent); the standard mode would open a second one on its home tab
        assertNotEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager().getActivityInfo(jump.getComponent(), 0).launchMode);
        main.pause().newIntent(jump).resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The jump to 801301 lands on page 801000 with a PbHQBaseFragment shown, in the same
        // activity instance rather than a new one.
        assertEquals(801000, PbBaseMainActivity.CURRENT_PAGE);
        assertTrue(main.get().mCurrentFragment instanceof PbHQBaseFragment);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        PbFirstMainActivity a = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only arms the exit, so the activity is still running afterwards.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(a.isFinishing());
        // The second press comes with no clock advance in between, well inside the two-second
        // window, so it finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineBannerFollowsConnection() {
        PbFirstMainActivity a = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored later; setting it to null makes the
        // manager report no active network.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The receiver only reacts to the broadcast, so changing the shadow's network alone would
        // leave the banner as it was.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_hq_connect_state).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The banner is hidden with INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_hq_connect_state).getVisibility());
    }
}
