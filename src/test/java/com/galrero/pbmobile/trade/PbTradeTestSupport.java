/*
 * Shared steps that drive the trade tests through the real UI on Robolectric's paused main looper.
 * They open the main page on its trade tab, log in through the form, type on the in-app keyboard
 * popups, collect the intents of started activities, and find texts and buttons in dialogs. Most
 * steps end with idle(), so posted work has run before the caller asserts. Two statics carry state
 * across tests: the last main page controller and the time of the last login. startMain and
 * logoutAll use them to keep one test's leftovers from reaching the next test.
 */
package com.galrero.pbmobile.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbSecondMainActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/** Shared steps of the trade login tests: the main page's trade tab, touches, keyboard keys, dialogs, waiting. */
public class PbTradeTestSupport {

    /**
     * This is the main page the previous startMain call built. startMain closes it before building
     * a new one.
     */
    private static ActivityController<PbFirstMainActivity> lastMain;

    /**
     * The main page (600001) as the startup opens it, on its 交易 tab (902000): the login form first. The main page
     * is singleTask, so the one a test opened before is closed first (its pages would still take page 902000's
     * messages).
     */
    public static ActivityController<PbFirstMainActivity> startMain() {
        // (one of an earlier test belongs to that test's application, which is gone)
        if (lastMain != null && lastMain.get().getApplication() == RuntimeEnvironment.getApplication()
                && !lastMain.get().isDestroyed()) {
            // The page is closed before a new one is built, so only one main page handles page
            // 902000's messages.
            lastMain.pause().stop().destroy();
        }
        // setup() takes the activity through create, start and resume.
        ActivityController<PbFirstMainActivity> main = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        lastMain = main;
        tab(main.get(), 902000);
        return main;
    }

    /** Taps the tab of page pageId in a main page's bottom bar (the second main page's: the level-1 navigator's). */
    public static void tab(PbBaseMainActivity main, int pageId) {
        // The bar's first child holds one view per navigator item, in the same order as the items,
        // so index i is both the item and the tab. If no item has the page id, nothing is clicked.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);
        int level = main instanceof PbSecondMainActivity ? 1 : 0;
        // The second main page's bar is built from the level-1 navigator, and the first main
        // page's from level 0.
        List<PbMainNavigatorItem> items = PbGlobalData.getInstance().getAppNavigatorByLevel(level).mNavigatorArray;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).mPageId == pageId) {
                bar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** The fragment of cls the activity shows, or null. */
    public static <T extends Fragment> T shown(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // isVisible() leaves out fragments that stay attached but hidden, such as those of
            // other tabs.
            if (cls.isInstance(f) && f.isVisible()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    public static PbTradeLoginFragment startLogin(PbFirstMainActivity main) {
        return shown(main, PbTradeLoginFragment.class);
    }

    /** The main page on its trade tab, logged in through the tab's login form; returns the guide the tab then shows. */
    public static PbTradeGuideFragment loginOnTheTradeTab(String loginType, String account) throws Exception {
        PbFirstMainActivity main = startMain().get();
        login(startLogin(main), loginType, account, "123456");
        Callable<Boolean> guideShown = () -> shown(main, PbTradeGuideFragment.class) != null;
        // Three waits give the guide up to about 15 s to appear before the login counts as failed.
        if (!(waitUntil(guideShown) || waitUntil(guideShown) || waitUntil(guideShown))) { // the first login of a run is slow
            throw new AssertionError("no trade guide after the login");
        }
        return shown(main, PbTradeGuideFragment.class);
    }

    /** When the form's last login was sent (System.nanoTime). */
    private static long lastLoginSent;

    /**
     * The trade session store is a process-wide singleton: each test starts logged out. A login's suitability
     * check sends its first request a second later to the page then on top, so that time is let pass first: the
     * answer for an account logged out by then would clear the next test's login form.
     */
    public static void logoutAll() {
        // Waits until 1.3 s after the last login, a second plus a margin. parkNanos can return
        // early, so the loop checks the time again. A value of 0 means no login has been sent yet.
        while (lastLoginSent != 0 && System.nanoTime() - lastLoginSent < 1_300_000_000L) {
            LockSupport.parkNanos(lastLoginSent + 1_300_000_000L - System.nanoTime());
        }
        // logoutAccount changes the stored list, so the loop goes over a copy.
        for (PbUser user : new ArrayList<PbUser>(PbJYDataManager.getInstance().getAlreadyLoginUserArray())) {
            PbJYDataManager.getInstance().logoutAccount(user.getCid());
        }
        PbJYDataManager.getInstance().clearCurrentCid();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (module answers arrive from other threads), at most 5 s. */
    public static boolean waitUntil(Callable<Boolean> cond) throws Exception {
        // 250 rounds of 20 ms give about 5 s. The looper is idled before each check, so answers
        // posted from other threads are handled first.
        for (int i = 0; i < 250; i++) {
            idle();
            if (cond.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap, which reaches the touch
        // listeners that show the in-app keyboards.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static void keys(PopupWindow keyboard, int... ids) {
        for (int id : ids) {
            // The keys are found in the popup's content view. idle() runs once, after the last
            // key.
            keyboard.getContentView().findViewById(id).performClick();
        }
        idle();
    }

    public static View view(PbTradeLoginFragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Started activities since the last call, in order. */
    public static List<Intent> startedActivities() {
        List<Intent> list = new ArrayList<Intent>();
        Intent i;
        // getNextStartedActivity() takes each intent off the queue, so a second call returns only
        // newer intents.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            list.add(i);
        }
        return list;
    }

    public static Intent started(List<Intent> intents, Class<?> cls) {
        for (Intent i : intents) {
            // Only explicit intents match, and the first match in start order is returned.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Picks a login type through the type page (request 10 → result 11) as the user does. */
    public static void chooseLoginType(PbTradeLoginFragment f, String loginType) {
        startedActivities();
        view(f, R.id.rlayout_jiaoyileixing).performClick();
        Intent request = started(startedActivities(), PbTradeLeiXingActivity.class);
        List<?> types = (List<?>) request.getSerializableExtra("LoginTypeList");
        // The result carries the type's index in the list the type page would have shown. A type
        // that is not configured gives -1.
        Intent result = new Intent().putExtra("LoginTypeIndex", types.indexOf(loginType));
        f.onActivityResult(10, 11, result);
        idle();
    }

    /** Logs in through the form: type, account, password by the in-app digit keyboard, picture code. */
    public static void login(PbTradeLoginFragment f, String loginType, String account, String password) {
        chooseLoginType(f, loginType);
        ((EditText) view(f, R.id.edit_zhanghu)).setText(account);
        ((EditText) view(f, R.id.edit_mima)).setText("");
        touch(view(f, R.id.edit_mima));
        for (char c : password.toCharArray()) {
            keys(f.mPbDigitKeyboard, digitKey(c));
        }
        ((EditText) view(f, R.id.edit_yanzhengma)).setText(PbCheckCode.getInstance().getCode());
        view(f, R.id.btn_trade_login).performClick();
        // The time is recorded after the click, so logoutAll waits from the moment the login was
        // sent.
        lastLoginSent = System.nanoTime();
        idle();
    }

    public static int digitKey(char c) {
        int[] ids = {R.id.digit_btn_0, R.id.digit_btn_1, R.id.digit_btn_2, R.id.digit_btn_3, R.id.digit_btn_4,
                R.id.digit_btn_5, R.id.digit_btn_6, R.id.digit_btn_7, R.id.digit_btn_8, R.id.digit_btn_9};
        // Maps a digit to its key; for example '5' gives index 5. Any other character lands
        // outside the array and throws.
        return ids[c - '0'];
    }

    /** True when a showing dialog holds a text view containing text. */
    public static boolean dialogShows(String text) {
        return findInDialogs(text, false) != null;
    }

    public static void clickDialogButton(String label) {
        // Buttons must match exactly, so a label like 确认(3) does not count as 确认.
        View v = findInDialogs(label, true);
        if (v == null) {
            throw new AssertionError("no dialog button " + label);
        }
        v.performClick();
        idle();
    }

    private static View findInDialogs(String text, boolean exact) {
        // Only dialogs that are showing and have a window are searched, and the first match in
        // shown order is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                View v = find(d.getWindow().getDecorView(), text, exact);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static View find(View v, String text, boolean exact) {
        // Only visible text views can match. The search goes depth first and returns the first
        // match in child order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            String s = ((TextView) v).getText().toString();
            if (exact ? s.equals(text) : s.contains(text)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text, exact);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
