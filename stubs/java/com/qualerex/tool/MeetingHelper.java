package com.qualerex.tool;

import android.content.Context;

/**
 * Stand-in for the video vendor's MeetingHelper, the Java half of its native meeting module (Qt
 * context setup). Nothing native is loaded here; init reports success so the SDK goes on.
 */
public class MeetingHelper {

    private static MeetingHelper instance;

    public static synchronized MeetingHelper getInstance() {
        if (instance == null) {
            instance = new MeetingHelper();
        }
        return instance;
    }

    private MeetingHelper() {
    }

    public boolean init(Context context, String oemID, String packageName) {
        return context != null;
    }
}
