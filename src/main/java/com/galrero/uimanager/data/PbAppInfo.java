/*
 * Serializable holder of app configuration values in public fields; setAppLoadArr stores the array
 * reference it is given, and getAppPreferenceName returns appPreference.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * The [appinfo] section of the app config: preference name, company, titles, start images.
 */
public class PbAppInfo implements Serializable {
    public String appPreference;
    public String appCompanyName;
    public String appHomeTitle;
    public String appReleaseDate;
    public String appCopyRight;
    public String myHelpViewURL;
    public String[] appLoadArr;

    public void setAppLoadArr(String[] arr) {
        appLoadArr = arr;
    }

    public String getAppPreferenceName() {
        return appPreference;
    }
}
