/*
 * Test helpers that drive the app's own singletons on a paused Robolectric main looper. await
 * polls a condition while running queued main-thread work. startApp repeats the startup sequence,
 * and setWatchlist, openTab, openMarketTab and openDetailPage build on it to reach a given screen.
 * Most helpers need startApp to have run, because they read the name tables and the watchlist
 * store it prepares. touch, swipe and drag build MotionEvent sequences that share one down time,
 * layout forces a 1080-wide size so views have positions to hit, and codes and keys turn both
 * sides of a watchlist comparison into the same market|contract strings.
 */
package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Waiting on the module stand-ins, setting the watchlist, opening the watchlist and 行情 tabs, touches. */
public final class WatchTestSupport {

    /**
     * Polled by await up to 500 times in its loop, plus once more for the final assertion, so any
     * work the check itself does runs on every poll.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * Bounded wait: each round advances the main looper by 10 ms of virtual time and sleeps 10 ms
     * of real time. This lets posted main-thread tasks and other threads both make progress. Five
     * hundred rounds give about five seconds of each before the final idle and the assertion,
     * which fails with what as its message.
     */
    public static void await(String what, Condition condition) {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the polling early but still falls through to the final
                // assertion instead of propagating.
                break;
            }
        }
        // Runs the tasks that are due now, so whatever the last poll triggered has finished before
        // the assertion and before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.holds());
    }

    /**
     * What the startup page does before the main page opens: app data read (headers, menus, my
     * quotes), visitor market-data login, and the watchlist store set up once logged in.
     */
    public static void startApp() {
        // Order matters: global app data and the my-quotes data get the application first. Login
        // is started only when name table 3000 is missing, and initSelfData runs only after that
        // table exists. A second call skips the login because the table is already present.
        Application app = RuntimeEnvironment.getApplication();
        PbGlobalData.getInstance().initAppPrivate(app);
        PbMineHQDataManager.getInstance().setContextAndData(app);
        if (!PbHQDataManager.getInstance().isNameTableExist((short) 3000)) {
            PbRegisterManager.getInstance().doLogin(false);
        }
        await("name tables", () -> PbHQDataManager.getInstance().isNameTableExist((short) 3000));
        PbRegisterManager.getInstance().initSelfData();
    }

    public static PbNameTableItem item(int market, String code) {
        // Waits for this market's name table to load before looking the code up in it, so callers
        // need not know whether startApp's login has finished.
        await("name table " + market, () -> PbHQDataManager.getInstance().getNameTable((short) market) != null);
        return PbHQDataManager.getInstance().getNameTableItem((short) market, code);
    }

    /** Replaces the stored watchlist (market, code pairs) and waits for the store's reply. */
    public static void setWatchlist(Object... marketsAndCodes) {
        // startApp comes first because item needs the name tables and updateSelfStock needs the
        // store that initSelfData sets up.
        startApp();
        ArrayList<PbNameTableItem> wanted = new ArrayList<PbNameTableItem>();
        // Arguments alternate an Integer market and a String code: (3000, "cu2501", 3100, "m2501")
        // gives two items. An odd count reads past the end, and a market that is not an Integer
        // fails the cast.
        for (int i = 0; i < marketsAndCodes.length; i += 2) {
            wanted.add(item((Integer) marketsAndCodes[i], (String) marketsAndCodes[i + 1]));
        }
        PbSelfStockManager.getInstance().updateSelfStock(-1, -1, "3", null, wanted);
        // The lists are compared in order as market|code strings, so the wait ends only when the
        // store holds exactly these contracts in this order.
        await("watchlist stored", () -> codes().equals(keys(wanted)));
    }

    public static List<String> codes() {
        ArrayList<String> out = new ArrayList<String>();
        // Iterates over a copy of the store's list, so the loop reads a snapshot rather than the
        // live list.
        for (PbCodeInfo c : new ArrayList<PbCodeInfo>(PbSelfStockManager.getInstance().getSelfStockList())) {
            // Uses the same key format as keys so the two lists compare with equals; market 3000
            // with cu2501 becomes "3000|cu2501".
            out.add(c.MarketID + "|" + c.ContractID);
        }
        return out;
    }

    public static List<String> keys(List<PbNameTableItem> items) {
        ArrayList<String> out = new ArrayList<String>();
        for (PbNameTableItem i : items) {
            out.add(i.MarketID + "|" + i.ContractID);
        }
        return out;
    }

    public static PbHQService hq() {
        // Asks the platform controller for the module registered as PbModuleHQ, which it fills
        // into module.mModuleObj. The cast fails if that object is not a PbHQService.
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, module);
        return (PbHQService) module.mModuleObj;
    }

    /** The main activity opened on its watchlist tab (page 803000). */
    public static PbSelfStockFragment openWatchlist() {
        return openTab(803000, PbSelfStockFragment.class);
    }

    /** The main activity opened on the tab of page pageId (as a link to the page does), and that tab. */
    public static <T extends Fragment> T openTab(int pageId, Class<T> tab) {
        // Starts the activity normally, then delivers pageId as a new intent between pause and
        // resume, the lifecycle order in which a running activity receives one.
        ActivityController<PbFirstMainActivity> c = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        c.pause();
        c.newIntent(new Intent().putExtra("pageId", pageId));
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the first fragment of the requested class that is not hidden, so the tab actually
        // switched to wins over other instances still held by the manager.
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && !f.isHidden()) {
                return tab.cast(f);
            }
        }
        throw new AssertionError("tab " + pageId + " not shown");
    }

    /** The main activity opened by its 行情 bottom tab (page 801000), which shows My quotes first. */
    public static PbFirstMainActivity openMarketTab() {
        // Unlike openTab, this runs startApp before building the activity. The tab switch itself
        // goes through PbTradeTestSupport.tab with page 801000.
        startApp();
        PbFirstMainActivity a = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        PbTradeTestSupport.tab(a, 801000);
        return a;
    }

    /** The market page the main activity shows. */
    public static PbHQBaseFragment shownMarket(PbFirstMainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PbHQBaseFragment && !f.isHidden()) {
                return (PbHQBaseFragment) f;
            }
        }
        throw new AssertionError("行情 tab not shown");
    }

    /** Picks a market (期货, 现货, ...) in the title's market picker of the 行情 tab; returns its board. */
    public static PbHQBaseFragment pickMarket(PbFirstMainActivity a, String name) {
        // Tapping the title opens an alert dialog that lists the markets. The item clicked is the
        // position of name in PbHQBaseFragment.sHQitems.
        shownMarket(a).getView().findViewById(R.id.tv_public_head_middle_name).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(PbHQBaseFragment.sHQitems.indexOf(name));
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up the shown fragment again after the pick instead of reusing the earlier one.
        return shownMarket(a);
    }

    /** The contract detail a tap on its row opens, on the board picked from the 行情 tab's title. */
    public static PbMarketDetailActivity openDetail(String market, String code) {
        return openDetailPage(market, code).get();
    }

    /** openDetail's page, with its controller to take it through pause and resume */
    public static ActivityController<PbMarketDetailActivity> openDetailPage(String market, String code) {
        // Follows the real flow: open 行情, pick the board, wait for the code's row, and tap its
        // name area. The detail activity is then built from the intent the tap started, because
        // Robolectric records started activities instead of launching them.
        PbFirstMainActivity a = openMarketTab();
        ListView lv = (ListView) pickMarket(a, market).getView().findViewById(R.id.listView_right);
        await(code + " row drawn", () -> rowOf(lv, code) != null);
        rowOf(lv, code).findViewById(R.id.nameLayout).performClick();
        Intent tapped = shadowOf(a).getNextStartedActivity();
        ActivityController<PbMarketDetailActivity> detail = Robolectric.buildActivity(PbMarketDetailActivity.class, tapped).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** The 最新 (last price, first column on every board) cell of a board's data row as drawn. */
    public static String priceCell(ListView lv, int row) {
        // Converts a data-row index to a child index, since headers come first and only visible
        // positions have children. For row 3 with one header and first visible position 2, the
        // child index is 2. The result is null when that row is off screen.
        View v = lv.getChildAt(row + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
        return v == null ? null : ((TextView) ((LinearLayout) v.findViewById(R.id.hv_item)).getChildAt(0)).getText().toString();
    }

    /** The row on screen that shows the code, or null. */
    public static View rowOf(ListView lv, String code) {
        // Searches only attached children, so a row scrolled out of view is not found. Rows
        // without an item1_code view are skipped.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView c = (TextView) lv.getChildAt(i).findViewById(R.id.item1_code);
            if (c != null && code.equals(c.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Runs first with the quote caches emptied and holding them, so the market-data answers reach
     * the cache only after first has drawn what it shows (as over a real connection).
     */
    public static <T> T beforeQuotesArrive(Supplier<T> first) {
        // Locks the three quote caches in a fixed order and clears them. Any other thread that
        // synchronizes on these same caches waits until first returns, so first sees them empty.
        PbHQDataManager m = PbHQDataManager.getInstance();
        synchronized (m.getHQData_Other()) {
            synchronized (m.getHQData_QQ()) {
                synchronized (m.getHQData_QHQQ()) {
                    m.getHQData_Other().clear();
                    m.getHQData_QQ().clear();
                    m.getHQData_QHQQ().clear();
                    return first.get();
                }
            }
        }
    }

    /** A touch held long enough to be a long press. */
    public static final long LONG_TOUCH = ViewConfiguration.getLongPressTimeout() + 100;

    /** A finger put on the middle of v's part on screen, held for holdMs and lifted, dispatched to the window. */
    public static void touch(View v, long holdMs) {
        // Aims at the centre of the visible part, not of the whole view, so a partly clipped view
        // is still hit. The assertion fails when no part of v is visible.
        Rect shown = new Rect();
        assertTrue("on screen", v.getGlobalVisibleRect(shown));
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        // Dispatches to the root view, so the event passes through the normal hierarchy and any
        // parent interception.
        View window = v.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper by holdMs lets delayed callbacks, such as a long-press check, fire
        // while the finger is down. LONG_TOUCH exceeds the long-press timeout by 100 ms for this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible items of the row menu opened last. */
    public static ArrayList<TextView> menu() {
        // Takes the latest popup recorded by the application shadow. Hidden children are left out,
        // and every visible child must be a TextView or the cast fails.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("row menu shown", window != null && window.isShowing());
        ArrayList<TextView> items = new ArrayList<TextView>();
        ViewGroup content = (ViewGroup) window.getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                items.add((TextView) content.getChildAt(i));
            }
        }
        return items;
    }

    /** A finger drawn across v at height y from fromX to toX in steps of 20 px. */
    public static void swipe(View v, float fromX, float toX, float y) {
        // Unlike touch, events go straight to v, so fromX, toX and y are in v's own coordinates.
        // All events share the down time, and each move adds 20 ms.
        long down = SystemClock.uptimeMillis();
        long t = down;
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The step's sign follows toX - fromX, and moves stop once less than 20 px remain. From
        // 500 to 420, moves come at 480, 460 and 440, and the up lands at 420. When fromX equals
        // toX the step is 0 and no move is sent.
        float step = Math.signum(toX - fromX) * 20;
        for (float x = fromX + step; Math.abs(toX - x) >= 20; x += step) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    public static void layout(View v) {
        // Uses the default height of 1920 with the fixed width of 1080.
        layout(v, 1920);
    }

    public static void layout(View v, int height) {
        // Exact specs force this size whatever the layout params say, and the layout call places v
        // at the origin, so children get positions for hit-testing and getChildAt lookups.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
    }

    /** Drags list row from (by its drag_handle, at the row's right end) onto row to. */
    public static void drag(ListView lv, int from, int to) {
        // from and to are adapter positions turned into child indexes. Both rows must be on
        // screen, or the lookups return null.
        View row = lv.getChildAt(from - lv.getFirstVisiblePosition());
        View target = lv.getChildAt(to - lv.getFirstVisiblePosition());
        View handle = row.findViewById(com.galrero.pbmobile.R.id.drag_handle);
        // x is the handle's centre, taken as lying at the list's right edge; each y is the centre
        // of a row in list coordinates.
        float x = lv.getWidth() - handle.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x,
                row.getTop() + row.getHeight() / 2f, 0));
        // A single move jumps from the source row straight to the target row's centre 50 ms after
        // the down, and the finger lifts there 50 ms later.
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x,
                target.getTop() + target.getHeight() / 2f, 0));
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x,
                target.getTop() + target.getHeight() / 2f, 0));
    }

    public static int dataCount(ListView lv) {
        // The adapter count includes header views, so these are subtracted; footers are not.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    /**
     * Only static helpers, so the class cannot be instantiated.
     */
    private WatchTestSupport() {
    }
}
