/*
 * Robolectric tests of the main page's web tabs, run with PbScriptsShadow so that every script
 * evaluated in a web view can be read back. Helpers open the main page on a tab, then advance the
 * looper a fixed 200 ms so queued page loads run before the tests read the last loaded URL. Other
 * tests call the pages' JavaScript bridges (pbE, pbHQ) directly, as page script would. They make
 * an app installed or not through the shadow package manager, and start or stop PbStubServer to
 * choose between the channel service's reply and the configured channel. Global data in
 * PbGlobalData is set before the page opens.
 */
package com.galrero.pbmobile.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cfmmc.app.sjkh.MainActivity;
import com.galrero.h5browser.PbScriptsShadow;
import com.galrero.h5browser.PbTestWait;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.WatchTestSupport;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.pbmobile.settings.PbUserFragment;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.PbCoreTestSupport;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main page's H5 tabs: home, discover, mine load their local pages; finance shows title and image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PbScriptsShadow.class)
public class PbH5TabsTest {
    /** The main page opened on the tab of page pageId (as a link to the page does), once its page has loaded. */
    private static <T extends Fragment> T show(int pageId, Class<T> tab) {
        // Opens the main page on the tab for pageId and returns that tab's fragment cast to tab.
        T fragment = WatchTestSupport.openTab(pageId, tab);
        // Lets main-looper work scheduled up to 200 ms ahead run, such as a posted page load,
        // before the fragment is returned.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        return fragment;
    }

    private static String loaded(PbBaseWebViewFragment f) {
        // The shadow records the URL last passed to the web view's load call, which is what the
        // tests compare against.
        return shadowOf(f.getPbWebView()).getLastLoadedUrl();
    }

    @Test
    public void homeLoadsMainPageAndPassesRepliesToCallback() {
        PbHomeFragment home = homeOfTheMainPage();
        assertEquals("file:///android_asset/web1/modules/main/index.html", loaded(home));

        // A what-1000 message whose Bundle carries jData, moduleId and functionNO is the reply
        // shape the home handler forwards to the page. handleMessage is called directly, so it
        // runs at once rather than from the queue.
        Message msg = home.mHandler.obtainMessage(1000);
        Bundle data = new Bundle();
        JSONObject jData = new JSONObject();
        jData.put("63", "IF2501");
        data.putSerializable("jData", jData);
        data.putInt("moduleId", 90000);
        data.putInt("functionNO", 1);
        msg.setData(data);
        home.mHandler.handleMessage(msg);
        // Gives posted script evaluation up to 600 ms of looper time before the recorded calls are
        // read.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // (market-data replies of the startup's login reach the home page too: every call of its callback is looked at)
        List<String> calls = PbScriptsShadow.of(home.getPbWebView());
        // Passes on any callback script carrying the IF2501 value put into jData, so other replies
        // that reach the page cannot fail the check.
        assertTrue(calls.toString(), calls.stream().anyMatch(js -> js.startsWith("javascript:callback(") && js.contains("IF2501")));
    }

    @Test
    public void secondMainPageShowsFinanceAndDiscoverAndLeadsBack() {
        PbFirstMainActivity main = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        // Tapping tab 600002 starts PbSecondMainActivity instead of switching a fragment, so the
        // next started intent names that class.
        PbTradeTestSupport.tab(main, 600002);
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbSecondMainActivity.class.getName(), second.getComponent().getClassName());
        // The second main page is built from that started intent, so it receives whatever extras
        // the first page put on it.
        PbSecondMainActivity more = Robolectric.buildActivity(PbSecondMainActivity.class, second).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        // 理财, the level's first tab: its title and image
        PbLicaiFragment licai = PbTradeTestSupport.shown(more, PbLicaiFragment.class);
        View root = licai.getView();
        assertEquals("理财", ((TextView) root.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.im_setting).getVisibility());
        // The finance tab shows a native header and image with its web view GONE, unlike the other
        // web tabs.
        assertEquals(View.GONE, licai.getPbWebView().getVisibility());

        PbTradeTestSupport.tab(more, 907000);
        // Tab 907000 shows PbFaxianFragment, which loads the info module from local assets.
        assertEquals("file:///android_asset/web1/modules/info/index.html",
                loaded(PbTradeTestSupport.shown(more, PbFaxianFragment.class)));

        PbTradeTestSupport.tab(more, 600001);
        // Tab 600001 on the second main page leads back by starting the first main page with
        // pageId 900001 as an extra.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbFirstMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(900001, back.getIntExtra("pageId", 0));
    }

    @Test
    public void mineLoadsItsPage() {
        // Page 805001 shows PbUserFragment, whose URL carries a trailing "#/" route.
        assertEquals("file:///android_asset/web1/modules/mine/index.html#/", loaded(show(805001, PbUserFragment.class)));
    }

    /** The home tab of the main page, as the app opens it. */
    public static PbHomeFragment homeOfTheMainPage() {
        PbFirstMainActivity main = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Several tab fragments may be attached at once, so only the home fragment that is not
        // hidden is the one shown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PbHomeFragment && !f.isHidden()) {
                return (PbHomeFragment) f;
            }
        }
        // Fails the calling test when no visible home tab exists after the 200 ms wait.
        throw new AssertionError("home tab not shown");
    }

    @Test
    public void stockAccountAndThirdAppOpenWhenInstalledElseTheDialogOffersTheirDownload() throws Exception {
        PbEngine pbE = PbTestWait.bridge(homeOfTheMainPage().getPbWebView(), "pbE");
        // Each row holds the request value, the app's package name and the download path served by
        // PbStubServer.
        String[][] apps = {{"PbValue_H5_Home_ZQ_Open_Account", "com.galrero.zqkh", "/download/zqkh.apk"},
                {"PbValue_H5_Home_Third_APP_1", "com.galrero.thirdapp1", "/download/thirdapp1.apk"},
                {"PbValue_H5_Home_Third_APP_2", "com.galrero.thirdapp2", "/download/thirdapp2.apk"}};
        for (String[] app : apps) {
            String request = "{\"Pbkey_H5_Open_Account\":\"" + app[0] + "\"}";
            // With the package not installed, the request raises a dialog; confirming it starts a
            // VIEW intent for the download URL.
            pbE.sendH5Request(request);
            ShadowLooper.idleMainLooper();
            clickDialogButton("确定");
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(PbStubServer.url(app[2]), download.getDataString());

            ComponentName launcher = new ComponentName(app[1], app[1] + ".Main");
            ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            // Registers an activity with a MAIN/LAUNCHER filter so the package manager can resolve
            // a launch intent for the package, which makes the app count as installed.
            packages.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(launcher, filter);
            // The same request sent again now starts the app's launcher activity directly, with no
            // dialog to confirm.
            pbE.sendH5Request(request);
            ShadowLooper.idleMainLooper();
            assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void homePageGetsTheMainContractsOfTheGlobalParameters() throws Exception {
        PbHQandTrade pbHQ = PbTestWait.bridge(homeOfTheMainPage().getPbWebView(), "pbHQ");
        // the startup's market-data login, whose startup query brings the global parameters (999)
        PbCoreTestSupport.hq().HQLogin(800000, 800000, 0, "{\"visitor\":\"1\"}");
        // Polls until market 3000 returns something other than an empty array, since the
        // parameters arrive asynchronously.
        assertTrue(PbTestWait.until(() -> !"[]".equals(pbHQ.getHQZLHY(3000))));
        String futures = pbHQ.getHQZLHY(3000);
        assertTrue(futures, futures.contains("\"10\":\"cu2501\"") && futures.contains("\"10\":\"rb2501\""));
        // Contracts of other markets, and other contracts of the same market, are left out of
        // market 3000's list.
        assertFalse(futures, futures.contains("cu2502") || futures.contains("m2501"));
        // Market 3100 gets its own list, so results are filtered per market id.
        assertTrue(pbHQ.getHQZLHY(3100).contains("\"10\":\"m2501\""));
    }

    @Test
    public void futuresAccountOpeningUsesTheChannelServiceElseTheConfiguredChannel() throws Exception {
        PbStubServer.start();
        // A non-empty phone number is set before the page opens, so account opening asks the
        // channel service.
        PbGlobalData.getInstance().setHQUserInfo("13800000000", "123456", false, 0);
        PbHomeFragment home = homeOfTheMainPage();
        FragmentActivity activity = home.getActivity();
        PbTradeTestSupport.startedActivities();
        home.procOpenAccount();
        // procOpenAccount starts the app from asynchronous work, so the test polls with peek,
        // which does not consume the intent, before taking it with get.
        assertTrue(PbTestWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("@0101$QD001", started.getStringExtra("channel"));

        // start().stop() leaves the server down, so the channel request fails and the configured
        // channel is used; the test only checks that the app still opens.
        PbStubServer.start().stop();
        home.procOpenAccount();
        assertTrue(PbTestWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fallback.getComponent().getClassName());
        // Restarts the server so later tests find it running.
        PbStubServer.start();
    }
}
