/*
 * Plain holder of an outside app's package, download address and notice, each starting as an empty
 * string.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * An outside app the user is sent to: its package, download address and notice text.
 */
public class PbThirdAppInfo implements Serializable {
    public String packageName = "";
    public String downloadUrl = "";
    public String noticeInfo = "";
}
