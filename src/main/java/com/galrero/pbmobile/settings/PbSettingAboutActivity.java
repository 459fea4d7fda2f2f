/*
 * Fills three text views with the app name, the version and the resource version.
 */
package com.galrero.pbmobile.settings;

import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * 关于（页面 805009）：应用名、版本号与资源版本。
 */
public class PbSettingAboutActivity extends PbSettingBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        initPage(R.layout.pb_my_setting_about_activity, 805009, "关于");
        ((TextView) findViewById(R.id.tv_about_app_name)).setText(R.string.app_name);
        String version = PbUpgradeManager.getInstance().getCurrentVersion();
        // A null or empty version from PbUpgradeManager falls back to the version string resource.
        if (version == null || version.isEmpty()) {
            version = getString(R.string.IDS_APP_VERSION_INFO);
        }
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本号：" + version);
        // Read from the app preference file under "appresver"; when unset the label shows with
        // nothing after it.
        String resVersion = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", "");
        ((TextView) findViewById(R.id.tv_about_res_version)).setText("资源版本：" + resVersion);
    }
}
