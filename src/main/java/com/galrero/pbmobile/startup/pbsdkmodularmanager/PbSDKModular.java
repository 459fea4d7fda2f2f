/*
 * Keeps the launch mode in a process-wide singleton. saveModularIntent copies the flag and an
 * optional hint from the startup intent, and other screens read them back through the getters.
 */
package com.galrero.pbmobile.startup.pbsdkmodularmanager;

import android.content.Intent;

/**
 * SDK-modular mode: when another app starts this one as a module (launch intent extra
 * "isModular" true, with an optional "hint"), Back leaves to that app instead of asking twice and
 * the startup shows the module progress hint. Otherwise the app runs on its own.
 */
public class PbSDKModular {

    private static PbSDKModular instance;

    private boolean isModular = false;
    private String hint = "再按一次退出程序";

    public static synchronized PbSDKModular getInstance() {
        if (instance == null) {
            instance = new PbSDKModular();
        }
        return instance;
    }

    /** Reads the mode from the launch intent of the startup screen. */
    public void saveModularIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Overwritten on every call and false when the extra is absent, so a later plain launch
        // clears an earlier modular one; the hint keeps its last non-empty value.
        isModular = intent.getBooleanExtra("isModular", false);
        String h = intent.getStringExtra("hint");
        if (h != null && !h.isEmpty()) {
            hint = h;
        }
    }

    public boolean isModularBoolean() {
        return isModular;
    }

    /** The text shown on the first Back press of the main page. */
    public String getHint() {
        return hint;
    }
}
