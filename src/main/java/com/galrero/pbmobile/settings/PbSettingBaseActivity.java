/*
 * Base for the settings pages: a subclass calls initPage in its onPreCreated to set the layout,
 * page id and handler and to theme the header, then handles its own clicks in onClick and passes
 * unknown ids to super.onClick so the back arrow keeps working. mHandler becomes mBaseHandler, so
 * messages for the page arrive there, and openPage starts other pages by id.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

/**
 * 设置类页面的共同部分：页面号与消息处理（1002/56005 弹出提示），标题栏（返回键关闭页面），按页面号打开其他页面。
 */
public abstract class PbSettingBaseActivity extends PbBaseActivity implements View.OnClickListener {

    protected TextView titleView;

    protected PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages with no data, or that preHandleMessage rejects, are dropped; of the rest
            // only what 1002 with function 56005 is acted on.
            if (bundle == null || !preHandleMessage(msg)) {
                return;
            }
            if (msg.what == 1002 && bundle.getInt("functionNO") == 56005) {
                processPopWindow((JSONObject) bundle.getSerializable("jData"), bundle.getInt("reservId"));
            }
        }
    };

    /** Sets the layout, the page id and the handler, and fills the public header. */
    protected void initPage(int layoutId, int pageId, String title) {
        setContentView(layoutId);
        mPagerId = pageId;
        // initPage must run before any message for the page arrives, since until then mBaseHandler
        // is not this handler.
        mBaseHandler = mHandler;
        View back = findViewById(R.id.img_public_head_left_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        PbThemeManager.getInstance().setBackgroundColor(getWindow().getDecorView(), "c_4_1");
        // The header background is set on the title's parent view, so the title must sit directly
        // inside the header layout.
        PbThemeManager.getInstance().setBackgroundColor((View) titleView.getParent(), "c_2_1");
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
    }

    protected void openPage(int pageId) {
        // Opens a page by its page id through PbUIManager, with no extra data.
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, this, null, false));
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here; subclasses pass every other id they do not handle
        // to this method.
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }
}
