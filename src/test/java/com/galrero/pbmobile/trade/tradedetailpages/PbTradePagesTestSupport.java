/*
 * Shared Robolectric helpers for the trade page tests. Every login path first turns off the order
 * confirm dialog and logs out all accounts. It logs the market-data side in as a visitor only when
 * name table 3100 is missing. login() speaks to the trade module directly through a page
 * registered under SETUP_PAGE whose handler collects reply messages, then makes the account
 * current. loginThroughForm() walks the main page and the login form instead, and builds the order
 * page from the intent the login starts. Pages built here are kept in OPENED until closeOpened()
 * destroys them. The view helpers find list rows by text or order number after laying the list
 * out.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import static com.galrero.uimanager.PbCoreTestSupport.hq;
import static com.galrero.uimanager.PbCoreTestSupport.trade;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.minidev.json.JSONObject;

/**
 * Steps shared by the trade page tests: market-data login, a logged-in trade account of the stand-in,
 * the trade page of a page id, waiting for module answers, list rows. Dialogs: PbTradeTestSupport.
 */
public class PbTradePagesTestSupport {
    /**
     * Page id under which setupPage registers its collecting listener; the set-up requests name it
     * as their page.
     */
    private static final int SETUP_PAGE = 799998;

    public static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (module answers come from other threads), at most 15 s. */
    public static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
        // 750 rounds of idle plus a 20 ms sleep give at least 15 s before the AssertionError; the
        // sleep lets other threads post their replies between rounds.
        for (int i = 0; i < 750; i++) {
            idle();
            // Boolean.TRUE.equals lets a condition return null without throwing.
            if (Boolean.TRUE.equals(cond.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** A page on top whose handler keeps the module messages (for the set-up requests). */
    private static ArrayList<Message> setupPage() {
        // Each call makes a new list. Messages are copied with Message.obtain because the looper
        // recycles a message once handleMessage returns.
        final ArrayList<Message> messages = new ArrayList<Message>();
        PbUIListener listener = new PbUIListener();
        PbUIManager.getInstance().regUIListener(SETUP_PAGE, null, listener);
        listener.regHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        PbUIManager.getInstance().registerTop(SETUP_PAGE);
        return messages;
    }

    /**
     * Market-data login (name tables loaded), then the stand-in account of loginType logged in and made the
     * current connection as the login page does; no confirm dialog before orders and cancels.
     */
    public static int login(String loginType, String account) throws Exception {
        final ArrayList<Message> messages = loggedOutWithMarketData();
        // The returned cid names the connection. The reply is recognised as a message with what
        // 1000, functionNO 6011 and a reservId equal to cid.
        final int cid = trade().WTLogin(SETUP_PAGE, SETUP_PAGE, loginType.getBytes(), "0".getBytes(), account.getBytes(),
                "123456".getBytes(), 0, "{}");
        waitUntil("login reply", () -> {
            for (Message m : messages) {
                if (m.what == 1000 && m.getData().getInt("functionNO") == 6011 && m.getData().getInt("reservId") == cid) {
                    return true;
                }
            }
            return false;
        });
        // The trade data and the user are built by hand, registered under cid and made current, so
        // pages built afterwards find a logged-in account without the login page.
        PbTradeData data = new PbTradeData(null);
        data.cid = cid;
        data.zjzh = account;
        data.mTradeLoginFlag = true;
        PbUser user = new PbUser(loginType, "0", account);
        user.setCid(cid);
        PbJYDataManager.getInstance().addUserAndTradeData(user, data, cid);
        PbJYDataManager.getInstance().setCurrentCid(cid);
        return cid;
    }

    /** No confirm dialog before orders and cancels, no trade account logged in, the market-data login done. */
    private static ArrayList<Message> loggedOutWithMarketData() throws Exception {
        // Turns off the confirm dialog before orders and cancels; tests that need it turn it on
        // again afterwards.
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", false);
        PbTradeTestSupport.logoutAll();
        final ArrayList<Message> messages = setupPage();
        // Logs in only when name table 3100 is missing, so later calls in the same run skip it;
        // the wait needs both 3100 and 1090.
        if (!PbHQDataManager.getInstance().isNameTableExist((short) 3100)) {
            hq().HQLogin(SETUP_PAGE, SETUP_PAGE, 0, "{\"visitor\":\"1\"}");
            waitUntil("name tables", () -> PbHQDataManager.getInstance().isNameTableExist((short) 3100)
                    && PbHQDataManager.getInstance().isNameTableExist((short) 1090));
        }
        return messages;
    }

    /** Sends an order straight to the trade stand-in; waits for its reply and returns the order number. */
    public static String order(int cid, String market, String code, int direction, String price, int amount) throws Exception {
        final ArrayList<Message> messages = setupPage();
        // The order is a JSON object keyed by numeric field ids, filled from the arguments with
        // field 117 fixed at "0". It is sent as function 6021 on connection cid.
        JSONObject json = new JSONObject();
        json.put("54", market);
        json.put("63", code);
        json.put("112", String.valueOf(direction));
        json.put("117", "0");
        json.put("129", price);
        json.put("130", String.valueOf(amount));
        final int requestNo = trade().WTRequest(SETUP_PAGE, SETUP_PAGE, cid, 6021, json.toJSONString());
        // A one-element array, so the lambda can hand the number out.
        final String[] orderNo = new String[1];
        waitUntil("order reply", () -> {
            for (Message m : messages) {
                // The reply is matched by requestNO; the order number is field 65 of the first
                // entry in its data array.
                if (m.what == 1000 && m.getData().getInt("requestNO") == requestNo) {
                    JSONObject r = (JSONObject) m.getData().getSerializable("jData");
                    orderNo[0] = ((JSONObject) ((net.minidev.json.JSONArray) r.get("data")).get(0)).getAsString("65");
                    return true;
                }
            }
            return false;
        });
        return orderNo[0];
    }

    /**
     * Controllers of the pages built here, in opening order, until closeOpened destroys them.
     */
    private static final ArrayList<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * As a user comes in: the main page (after the startup's visitor market-data login), its trade tab, the login
     * form filled in and sent (PbTradeTestSupport.login); returns the trade page the login opens, built from the
     * intent it starts. No confirm dialog before orders and cancels.
     */
    public static PbTradeDetailActivity loginThroughForm(String loginType, String account) throws Exception {
        loggedOutWithMarketData();
        // Both login-config preferences are fixed before the main page starts, so every run begins
        // the form from the same state.
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        ActivityController<PbFirstMainActivity> main = PbTradeTestSupport.startMain();
        OPENED.add(main);
        PbTradeTestSupport.startedActivities();
        PbTradeTestSupport.login(PbTradeTestSupport.startLogin(main.get()), loginType, account, "123456");
        final Intent[] page = new Intent[1];
        waitUntil("the trade page the login opens", () -> {
            for (Intent i : PbTradeTestSupport.startedActivities()) {
                // Keeps the last intent for the order page that carries a pageId; once one is
                // found, page[0] stays set across polls.
                page[0] = i.hasExtra("pageId") && PbTradeDetailActivity.class.getName().equals(i.getComponent().getClassName()) ? i : page[0];
            }
            return page[0] != null;
        });
        // Building from that intent gives the page the page id and extras the login chose; setup()
        // then takes it through create, start and resume.
        ActivityController<PbTradeDetailActivity> controller = Robolectric.buildActivity(PbTradeDetailActivity.class, page[0]);
        OPENED.add(controller);
        return controller.setup().get();
    }

    public static PbTradeDetailActivity open(int pageId) {
        // Builds a page from a page id alone, without a login; it uses whatever account is
        // current.
        ActivityController<PbTradeDetailActivity> controller =
                Robolectric.buildActivity(PbTradeDetailActivity.class, new Intent().putExtra("pageId", pageId));
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** Closes the pages a test opened, so no layout pass of theirs runs into the next test's setup. */
    public static void closeOpened() {
        for (ActivityController<?> controller : OPENED) {
            // Takes each page through pause, stop and destroy in that order.
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static View bottomFragmentView(PbTradeDetailActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        return f == null ? null : f.getView();
    }

    private static void layoutAll(ListView lv) {
        // Measures and lays the list out at 1080 by 40000 px, so every adapter row that fits in
        // that height becomes a child view to search.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 40000);
    }

    /** The list row (laid out) whose text contains s, or null. */
    public static View row(ListView lv, String s) {
        // A child matches when any visible TextView inside it contains s; rows beyond the laid-out
        // 40000 px are not found.
        layoutAll(lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (find(lv.getChildAt(i), s, false) != null) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of the order list whose data row has order number orderNo (field 65), or null. */
    public static View orderRow(ListView lv, String orderNo) {
        // A missing list or adapter, as before the bottom fragment is ready, returns null so that
        // waits keep polling.
        if (lv == null || lv.getAdapter() == null) {
            return null;
        }
        layoutAll(lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Adapter items must be JSONObjects; the child is found by subtracting the first
            // visible position from the adapter index.
            if (orderNo.equals(((JSONObject) lv.getAdapter().getItem(i)).getAsString("65"))) {
                return lv.getChildAt(i - lv.getFirstVisiblePosition());
            }
        }
        return null;
    }

    public static View find(View v, String s, boolean exact) {
        // Searches depth first. A visible TextView matches by equals or contains; hidden TextViews
        // are skipped, but a ViewGroup's children are searched whatever the ViewGroup's own
        // visibility.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(s) : t.contains(s)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), s, exact);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
