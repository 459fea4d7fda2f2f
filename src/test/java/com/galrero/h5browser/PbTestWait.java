/*
 * Polls for up to 8 seconds of real time while driving Robolectric's main looper, because replies
 * made on other threads reach handlers only when the looper is idled. callbackWith differs from
 * until in that it also advances the looper clock, so delayed posts fire.
 */
package com.galrero.h5browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.galrero.pbmobile.PbHybridBaseActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until the condition holds (answers from the stub server come on other
 * threads); opens the H5 page an intent of the app starts and reads what reaches its callback.
 */
public final class PbTestWait {
    public static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due; the clock does not move, so delayed posts stay
            // pending.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The real sleep gives other threads time to post their results.
            Thread.sleep(30);
        }
        return false;
    }

    /** The H5 page activity that the intent (started by the app) names, created with it. */
    public static PbHybridBaseActivity openPage(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume; a class that is not a
        // PbHybridBaseActivity fails the cast.
        PbHybridBaseActivity page = (PbHybridBaseActivity) Robolectric.buildActivity(cls, intent).setup().get();
        // Moves the clock 200 ms so tasks the page posts with short delays have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return page;
    }

    /** A JS object the app put on the page's web view (pbE, pbWS, pbHQ, pbNavigator). */
    @SuppressWarnings("unchecked")
    public static <T> T bridge(WebView webView, String name) {
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    /**
     * Runs the looper with its clock (the app hands data to the page's callback 500 ms later) until
     * a call of the page's callback holds every part; returns that call, or null after 8 s.
     */
    public static String callbackWith(WebView webView, String... parts) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the clock 10 ms, so the app's 500 ms hand-off fires after about
            // 50 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // Only the most recent script is checked; with no parts, any callback call matches.
            boolean all = js != null && js.startsWith("javascript:callback(");
            for (int i = 0; all && i < parts.length; i++) {
                all = js.contains(parts[i]);
            }
            if (all) {
                return js;
            }
            Thread.sleep(10);
        }
        return null;
    }
}
