package com.qualerex.tool;

import android.content.Context;

/**
 * Stand-in for the video vendor's MeetingMgrHelper, the Java half of its native meeting-manager
 * module (Qt context setup). Nothing native is loaded here; init reports success so the SDK goes on.
 */
public class MeetingMgrHelper {

    private static MeetingMgrHelper instance;

    public static synchronized MeetingMgrHelper getInstance() {
        if (instance == null) {
            instance = new MeetingMgrHelper();
        }
        return instance;
    }

    private MeetingMgrHelper() {
    }

    public boolean init(Context context, String oemID, String packageName) {
        return context != null;
    }
}
