/*
 * Records each evaluateJavascript call on a shadowed WebView before Robolectric's own handling, so
 * a test can check every script, not only the last one.
 */
package com.galrero.h5browser;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's web view that also keeps every script run on it, so a test sees each call of a page's callback. */
@Implements(WebView.class)
public class PbScriptsShadow extends ShadowWebView {
    private final List<String> mScripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Added before delegating, so the script is kept in call order even if the super call
        // throws.
        mScripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** The scripts run on webView (a test class with @Config(shadows = PbScriptsShadow.class)). */
    public static List<String> of(WebView webView) {
        // Returns the live list, not a copy; a web view not shadowed by this class makes the cast
        // fail.
        return ((PbScriptsShadow) Shadow.extract(webView)).mScripts;
    }
}
