package org.crmedia.crvedemo;

import android.content.Context;

/**
 * Stand-in for the video vendor's NativeWebRtcContextRegistry, which hands the application context
 * to its native WebRTC audio/video engine. There is no native engine here, so nothing is handed on.
 */
public class NativeWebRtcContextRegistry {

    public void register(Context context) {
    }
}
