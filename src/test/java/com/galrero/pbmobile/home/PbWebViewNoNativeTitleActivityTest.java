/*
 * Runs PbWebViewNoNativeTitleActivity under Robolectric, with PbScriptsShadow recording the
 * scripts each PbWebView is asked to run. Pages are opened straight from an intent, or through
 * navPage from the intent the main page's home fragment starts after a visitor request.
 * Robolectric records started activities without launching them, so each one is built by hand. The
 * page's side is played by calling the objects registered as JavaScript interfaces, found through
 * bridge. Results are read from recorded callback scripts, loaded urls, toasts, dialogs and
 * started intents.
 */
package com.galrero.pbmobile.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.cfmmc.app.sjkh.MainActivity;
import com.galrero.h5browser.PbScriptsShadow;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbWSImpl;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.selfstock.WatchTestSupport;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.stubserver.PbStubServer;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The generic H5 page activity (pages 900005/800001). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PbScriptsShadow.class)
public class PbWebViewNoNativeTitleActivityTest {

    /**
     * Setup runs create, start and resume, and the 200 ms idle then runs work the page posted to
     * the main looper in that time, such as its url load, before the activity is returned.
     */
    private static PbWebViewNoNativeTitleActivity open(Intent intent) {
        ActivityController<PbWebViewNoNativeTitleActivity> c =
                Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return c.get();
    }

    private static Intent page(String url) {
        Intent intent = new Intent();
        // A null url leaves the extra out entirely, which is the case where the page loads
        // nothing.
        if (url != null) intent.putExtra("url", url);
        return intent;
    }

    /** From the app's main page: its home page asks to verify the visitor's account (验证账号); page 800001 opens in front. */
    private static ActivityController<PbWebViewNoNativeTitleActivity> navPage(ActivityController<PbFirstMainActivity> main) {
        PbHomeFragment home = PbTradeTestSupport.shown(main.get(), PbHomeFragment.class);
        // Plays the home page's script by sending the visitor flag through the pbE bridge; the
        // idle lets the handling posted to the main looper start the next activity.
        bridge(home.getPbWebView(), "pbE", PbEngine.class).sendH5Request("{\"PbKey_Home_isVisitor\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PbWebViewNoNativeTitleActivity.class.getName(), started.getComponent().getClassName());
        // Pausing the main page first copies the order Android uses when another activity comes in
        // front, so lifecycle code in the main page runs as it would on a device.
        main.pause();
        // Robolectric only records startActivity, so the recorded intent is built and set up by
        // hand to bring the nav page up.
        ActivityController<PbWebViewNoNativeTitleActivity> c = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, started).setup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return c;
    }

    /**
     * Builds a fresh main page on each call and returns only the nav page; the main page's
     * controller is dropped.
     */
    private static PbWebViewNoNativeTitleActivity navPage() {
        return navPage(Robolectric.buildActivity(PbFirstMainActivity.class).setup()).get();
    }

    private static <T> T bridge(PbWebView webView, String name, Class<T> type) {
        // Returns the object the page registered with addJavascriptInterface under that name; the
        // cast throws ClassCastException if an object of another type was registered.
        return type.cast(shadowOf(webView).getJavascriptInterface(name));
    }

    /** Waits for a call of the page's callback with text containing part, and returns that script. */
    private static String callback(PbWebView page, String part) {
        // A one-element array is used because the lambda cannot assign a local variable.
        final String[] found = new String[1];
        WatchTestSupport.await("callback with " + part, () -> {
            // Every recorded script is checked on each poll, so when several match, the latest in
            // the list wins; once set, found stays non-null and the wait ends.
            for (String js : PbScriptsShadow.of(page)) {
                if (js.startsWith("javascript:callback(") && js.contains(part)) {
                    found[0] = js;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void back(Activity a) {
        // Only the key-down event is sent, straight to onKeyDown, which is where the page reacts
        // to back.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void h5(PbWebViewNoNativeTitleActivity a, String key, String value) {
        // Message 5000 carries one key and value in its data bundle. Passing it to handleMessage
        // directly runs the page's handling at once on the test thread instead of queueing it on
        // mHandler.
        Message msg = a.mHandler.obtainMessage(5000);
        Bundle b = new Bundle();
        b.putString(key, value);
        msg.setData(b);
        a.handleMessage(msg);
    }

    @Test
    public void loadsLocalAndHttpPagesAndStandsAnIntentWithoutUrl() {
        PbWebViewNoNativeTitleActivity local = open(page("web0/modules/condition/index.html#/mobileList/1"));
        assertEquals("file:///android_asset/web0/modules/condition/index.html#/mobileList/1",
                shadowOf(local.getPbWebView()).getLastLoadedUrl());
        PbWebViewNoNativeTitleActivity web = open(page(PbStubServer.url("/echo")));
        assertEquals(PbStubServer.url("/echo"), shadowOf(web.getPbWebView()).getLastLoadedUrl());
        assertNull(shadowOf(open(page(null)).getPbWebView()).getLastLoadedUrl());
    }

    @Test
    public void backInfoDoublePressGoesToH5() {
        Intent intent = page("web1/modules/info/index.html");
        intent.putExtra("backInfo", "1");
        PbWebViewNoNativeTitleActivity a = open(intent);
        // Two presses in a row: after the second, the last script the page ran must call
        // backCallback with '2'.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(a.getPbWebView()).getLastEvaluatedJavascript().contains("backCallback('2')"));
    }

    @Test
    public void h5RequestsToastAndAccountOpeningOnce() throws Exception {
        PbWebViewNoNativeTitleActivity a = open(page("web1/modules/reg/index.html"));
        // The toast key's value is shown unchanged as a toast.
        h5(a, "Pbkey_H5_Toast_Message", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        // no phone: the configured channel, and the account-opening app is started only once
        PbGlobalData.getInstance().setHQUserInfo("", "", false, 0);
        PbWebViewNoNativeTitleActivity b = open(page("web1/modules/main/index.html"));
        b.procOpenAccount();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so null here means no second start
        // was recorded.
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void visitorVerifiesOnTheNavPageTheLoginWithItsPasswordIsSavedAndTheHomePageGetsTheResult() throws Exception {
        PbStubServer.start();
        // A stored phone and an old password, so the asserts below can see the password replaced
        // by the one the page sends.
        PbGlobalData.getInstance().setHQUserInfo("13800000000", "old-pwd", false, 0);
        ActivityController<PbFirstMainActivity> main = Robolectric.buildActivity(PbFirstMainActivity.class).setup();
        ActivityController<PbWebViewNoNativeTitleActivity> navPage = navPage(main);
        PbWebViewNoNativeTitleActivity nav = navPage.get();
        // The nav page is the asset page, with pageId 800001 and flag 1 as query parameters.
        assertEquals("file:///android_asset/web1/modules/user/nav.html?pageId=800001&flag=1",
                shadowOf(nav.getPbWebView()).getLastLoadedUrl());
        // Opening the asset throws if nav.html is not packaged, so the url above names a real
        // file; the stream is closed right away.
        nav.getAssets().open("web1/modules/user/nav.html").close();

        // the login page's certification request, and its reply read as the page's script reads it
        bridge(nav.getPbWebView(), "pbWS", PbWSImpl.class).httpOrHttpsRequest(
                PbStubServer.url("/certification_WebService/login"), "post", "loginName=13800000000&pwd=123456&loginType=0", 1);
        // The reply is JSON inside a quoted JavaScript string, so its quotes arrive escaped; the
        // part searched for is \"what\":3001.
        String js = callback(nav.getPbWebView(), "\\\"what\\\":3001");
        // Strips "javascript:callback(" and the closing parenthesis, leaving a string literal.
        // Parsing it once yields the JSON text, and parsing that text yields the object. For
        // example, callback("{\"what\":3001}") gives "{\"what\":3001}", then the text
        // {"what":3001}, then a JSONObject.
        String literal = js.substring("javascript:callback(".length(), js.length() - 1);
        JSONObject reply = (JSONObject) JSONValue.parse((String) JSONValue.parse(literal));
        // The reply's data field is itself JSON text, so it is parsed again to reach loginUser.
        JSONObject user = (JSONObject) ((JSONObject) JSONValue.parse(reply.getAsString("data"))).get("loginUser");
        assertEquals(0, user.getAsNumber("returnFlag").intValue());

        // The password goes into the auth data along with the rest of the user object. The asserts
        // then expect the token stored as the cloud certify token, 123456 stored as the login
        // password, and the nav page finishing.
        user.put("pwd", "123456");
        JSONObject auth = new JSONObject();
        auth.put("PbKey_H5_Home_Auth_Data", user.toJSONString());
        bridge(nav.getPbWebView(), "pbE", PbEngine.class).sendH5Request(auth.toJSONString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(user.getAsString("token"), PbGlobalData.getInstance().getCloudCertifyToken());
        assertEquals("123456", PbGlobalData.getInstance().getLoginPwd());
        assertTrue(nav.isFinishing());

        // the page closes, the main page comes back, and its home page gets 104001 with the result
        navPage.pause();
        main.resume();
        navPage.stop().destroy();
        PbHomeFragment home = PbTradeTestSupport.shown(main.get(), PbHomeFragment.class);
        // Unlike the nav page's reply, this callback's text is matched with plain quotes around
        // functionNO.
        assertTrue(callback(home.getPbWebView(), "\"functionNO\":\"104001\"").contains("\"authReply\":\"0\""));
    }

    @Test
    public void fingerprintRegistrationStartedByThePageAnswersIt() throws Exception {
        PbStubServer.start();
        // The shadow sensor reports hardware and one enrolled fingerprint, so registration can
        // reach the sensor.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PbWebViewNoNativeTitleActivity nav = navPage();
        bridge(nav.getPbWebView(), "pbE", PbEngine.class).startFingerPrintRegister("13800000002", "135790");
        // Fires the success callback of the authentication that startFingerPrintRegister began;
        // the page must then get a 103005 callback with errorCode 0.
        sensor.authenticationSucceeds();
        assertTrue(callback(nav.getPbWebView(), "103005").contains("\"errorCode\":\"0\""));
    }

    @Test
    public void fileInputOpensTheChooserAndGetsTheCameraPictureAsAContentUri() throws Exception {
        // DCIM under external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        PbWebViewNoNativeTitleActivity nav = navPage();
        // Holds whatever the chooser callback receives, written from the lambda.
        final Uri[][] chosen = new Uri[1][];
        // True means the client keeps the ValueCallback and will answer it later; the params
        // argument is null here.
        assertTrue(shadowOf(nav.getPbWebView()).getWebChromeClient().onShowFileChooser(nav.getPbWebView(), uris -> chosen[0] = uris, null));
        Intent chooser = shadowOf(nav).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's first initial intent is the camera capture, which names its output through
        // EXTRA_OUTPUT as a content uri.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        // the camera app writes the picture to the file the uri names
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The file goes under DCIM/browser-photos, named by the uri's last path segment, which is
        // where the asserted result expects the picture.
        assertTrue(new File(dcim, "browser-photos/" + output.getLastPathSegment()).createNewFile());
        // The result carries no data intent, so the uri handed to the page comes from the one the
        // camera was given.
        shadowOf(nav).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen[0]);
    }

    @Test
    public void gobackZeroClosesOnBackOnlyThePageThatAskedForIt() {
        PbHomeFragment home = WatchTestSupport.openTab(900001, PbHomeFragment.class);
        PbYTZUtils.startAlertSettingActivity(home.getActivity(), 3000, "cu2502");
        PbWebViewNoNativeTitleActivity alert = open(shadowOf(home.getActivity()).getNextStartedActivity());
        // With history to go back to, the alert setting page still finishes on back.
        shadowOf(alert.getPbWebView()).setCanGoBack(true);
        back(alert);
        assertTrue(alert.isFinishing());

        PbWebViewNoNativeTitleActivity nav = navPage();
        // The nav page instead goes back once in its WebView and stays open.
        shadowOf(nav.getPbWebView()).setCanGoBack(true);
        back(nav);
        assertFalse(nav.isFinishing());
        assertEquals(1, shadowOf(nav.getPbWebView()).getGoBackInvocations());
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        PbWebViewNoNativeTitleActivity a = open(page(PbStubServer.url("/echo")));
        List<Boolean> answers = new ArrayList<>();
        // Records allow && !retain for each answer, so an allow that asked WebView to remember it
        // would show up as false.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow && !retain);
        // Both the client installed on the page and a new PbWebChromeClient go through the same
        // steps.
        WebChromeClient[] clients = {shadowOf(a.getPbWebView()).getWebChromeClient(), new PbWebChromeClient(a)};
        for (WebChromeClient client : clients) {
            client.onGeolocationPermissionsShowPrompt("http://127.0.0.1:18080", callback);
            // No answer is given while the dialog is only shown.
            assertTrue(answers.isEmpty());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_neg).performClick();
            client.onGeolocationPermissionsShowPrompt("http://127.0.0.1:18080", callback);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_pos).performClick();
            // The negative button, then the positive one, answer false, then true.
            assertEquals(Arrays.asList(false, true), answers);
            // Cleared so the next client starts from an empty list.
            answers.clear();
        }
    }
}
