/*
 * Builds the general settings page with rows for system address, about and gesture lock; address
 * and about open pages by id, and the gesture row starts PbLockSetupActivity for a result. The
 * lock state text is read from preferences on create and read again only when the setup page
 * returns RESULT_SETLOCK.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.gesturelock.PbLockSetupActivity;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * 通用设置（页面 805007）：系统地址、手势密码（配置支持时）、关于。
 */
public class PbSystemSettingActivity extends PbSettingBaseActivity {

    public static final int REQUEST_SET_LOCK = 1;

    private TextView gestureStateView;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        initPage(R.layout.pb_my_system_setting_activity, 805007, "通用设置");
        findViewById(R.id.tv_setting_sys_address).setOnClickListener(this);
        findViewById(R.id.tv_setting_about).setOnClickListener(this);
        View gestureRow = findViewById(R.id.rl_setting_gesture);
        gestureRow.setOnClickListener(this);
        // Hidden when gesture passwords are not supported, though its click listener is still
        // attached.
        gestureRow.setVisibility(PbGlobalData.getInstance().isSupportGesturesMima() ? View.VISIBLE : View.GONE);
        gestureStateView = (TextView) findViewById(R.id.tv_setting_gesture_state);
        updateGestureState();
    }

    private void updateGestureState() {
        // Any non-empty stored value shows as set; an empty or missing value shows as unset.
        String lock = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "gesture_lock", "");
        gestureStateView.setText(TextUtils.isEmpty(lock) ? "未设置" : "已设置");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_setting_sys_address) {
            openPage(805008);
        } else if (id == R.id.tv_setting_about) {
            // 805009 is the page id PbSettingAboutActivity registers.
            openPage(805009);
        } else if (id == R.id.rl_setting_gesture) {
            startActivityForResult(new Intent(this, PbLockSetupActivity.class), REQUEST_SET_LOCK);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves the state text as it was.
        if (requestCode == REQUEST_SET_LOCK && resultCode == PbLockSetupActivity.RESULT_SETLOCK) {
            updateGestureState();
        }
    }
}
