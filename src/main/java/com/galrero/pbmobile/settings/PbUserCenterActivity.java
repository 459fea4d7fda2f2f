/*
 * Fills the user center page and routes its taps. onPreCreated lays out the page and sends taps on
 * the two entry views to onClick, which opens page 905010 or 905003 and passes any other view to
 * the base class. onResume shows the current login name each time the page comes back.
 */
package com.galrero.pbmobile.settings;

import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * 用户中心（页面 905002）：当前云认证账号，修改密码与消息中心入口。
 */
public class PbUserCenterActivity extends PbSettingBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        initPage(R.layout.pb_my_user_center_activity, 905002, "用户中心");
        findViewById(R.id.tv_user_center_mima).setOnClickListener(this);
        findViewById(R.id.tv_user_center_msg).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a login or logout made on another page shows here; a null or
        // empty name shows 未登录.
        String name = PbGlobalData.getInstance().getLoginName();
        ((TextView) findViewById(R.id.tv_user_center_name)).setText(
                name == null || name.isEmpty() ? "未登录" : name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_user_center_mima) {
            openPage(905010);
        } else if (id == R.id.tv_user_center_msg) {
            openPage(905003);
        } else {
            super.onClick(v);
        }
    }
}
