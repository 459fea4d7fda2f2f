/*
 * Boots the launcher activity under Robolectric with PbStubServer running, then steps the main
 * looper until the startup either shows a dialog or starts another activity. Every change of the
 * startup screen's progress text is echoed through a TextWatcher. When an activity is started, it
 * is built from the same intent, and its class is compared with the one PbUIManager holds for
 * 600001. The test then prints the page's header title (or the activity title) and the level-0
 * navigator's tabs through tabName. It only prints to standard out and asserts nothing; a dialog
 * or the timeout ends it early.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbMainNavgatorManager;
import com.galrero.pbmobile.home.PbMainNavigatorModel;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): `mvn -q test -Dtest=AppStartMain`. Starts the application and the
 * launcher activity under Robolectric with the stand-ins of stubs/ (the HTTP one started here), follows the startup chain and
 * prints the page it reaches, its title and its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartMain {

    @Test
    public void start() throws Exception {
        // the HTTP stand-in (cloud certification, cloud trade, account opening, OCR, news ...)
        PbStubServer.start();
        System.out.println("[start] HTTP stand-in on " + PbStubServer.url("/"));
        System.out.println("[start] application " + RuntimeEnvironment.getApplication().getClass().getName());
        // setup() runs the full create, start and resume sequence, so the startup chain begins
        // posting work on the main looper here.
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        Intent next = null;
        // The hint view is final so the anonymous watcher can capture it, and the timeout message
        // can read its last text.
        final TextView hint = (TextView) startup.findViewById(R.id.pb_modular_progress_hint);
        // each progress text, also one replaced by the next within the same message
        hint.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
            // Runs after every edit, so a text that is replaced within one looper message is still
            // printed once per value.
            @Override public void afterTextChanged(android.text.Editable s) {
                System.out.println("[start] progress: " + s);
            }
        });
        // A 60-second wall-clock deadline; each pass advances the looper clock 20 ms and sleeps 20
        // ms of real time, so there are at most about 1500 passes.
        long end = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < end) {
            // the looper's clock moves with the loop, so delayed messages (the 100 ms update check) run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // getLatestDialog may return an earlier dialog that was already dismissed, so only a
            // showing one ends the run; no page is opened after it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[start] dialog: " + dialogText(dialog));
                return;
            }
            // getNextStartedActivity removes the intent from Robolectric's queue, so it is read
            // once per pass, and a non-null value ends the loop.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        if (next == null) {
            System.out.println("[start] no page reached (startup still at: " + hint.getText() + ")");
            return;
        }
        // The activity class is resolved by reflection from the intent's component, so whichever
        // page the chain chose is built with that same intent and its extras.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity page = Robolectric.buildActivity(cls, next).setup().get();
        // Runs the messages the page posted during setup before its views and the static
        // CURRENT_PAGE are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the startup opens page 600001 (the main page, PbUIManager registers it to its class)
        boolean mainPage = PbUIManager.getInstance().getUIListener(600001).mActivityClass == cls;
        System.out.println("[start] page reached: " + cls.getSimpleName()
                + (mainPage ? " (main page 600001" : " (page ?") + ", tab " + PbBaseMainActivity.CURRENT_PAGE + ")");
        // The header view may be absent from the page's layout, in which case findViewById gives
        // null and the activity title is printed instead.
        TextView title = (TextView) page.findViewById(R.id.tv_public_head_middle_name);
        System.out.println("[start] title: " + (title != null ? title.getText() : page.getTitle()));
        // Tabs come from the level-0 navigator model; nothing is printed when the model or its
        // menu list is null.
        PbMainNavigatorModel model = PbMainNavgatorManager.getInstance().getNavigatorModelByLevel(0);
        if (model != null && model.getNavMenuList() != null) {
            StringBuilder tabs = new StringBuilder();
            for (PbMainNavigatorItem item : model.getNavMenuList()) {
                // The separator is added only once the builder already has text, giving output
                // such as "自选(803000), 行情(801000)".
                tabs.append(tabs.length() > 0 ? ", " : "").append(tabName(item.mPageId)).append('(').append(item.mPageId).append(')');
            }
            System.out.println("[start] tabs: " + tabs);
        }
    }

    /**
     * Collects the alert's title, message and both button texts, each in brackets, for example
     * "[title][msg][ok]". An id that the dialog's layout lacks gives null, which fails instanceof
     * and is skipped, and so are hidden views.
     */
    private static String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tv_alert_title, R.id.tv_alert_msg, R.id.btn_alert_pos, R.id.btn_alert_neg}) {
            View v = dialog.findViewById(id);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                sb.append('[').append(((TextView) v).getText()).append(']');
            }
        }
        return sb.toString();
    }

    /**
     * Maps known page ids to fixed labels, with several ids sharing one label; any unknown id
     * falls back to "页面".
     */
    private static String tabName(int pageId) {
        switch (pageId) {
            case 700001: case 900001: return "首页";
            case 803000: return "自选";
            case 801000: return "行情";
            case 802000: case 902000: return "交易";
            case 705001: case 805001: return "我的";
            case 906000: return "理财";
            case 907000: return "发现";
            case 600002: return "更多";
            default: return "页面";
        }
    }
}
