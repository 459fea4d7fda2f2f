/*
 * Sets up the themed header page and, on first creation only, adds a PbMyTitleSettingFragment
 * carrying the file extra and this page id. The savedInstanceState check keeps a recreated
 * activity from adding a second fragment on top of the one the fragment manager restores.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.view.View;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 表头设置 (page 803003): hosts PbMyTitleSettingFragment for the header setting named by the
 * extra PbMyTitleSettingFragment.KEY_TITLE_FILE. The editor saves when the page is left.
 */
public class PbMyTitleSettingActivity extends PbBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment is built because the same id is passed to it through setPagerId.
        mPagerId = 803003;
        setContentView(R.layout.pb_my_title_setting_activity);
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_title_setting, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_title_setting_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes the activity; saving is left to the fragment.
                finish();
            }
        });
        if (savedInstanceState == null) {
            PbMyTitleSettingFragment fragment = new PbMyTitleSettingFragment();
            Bundle args = new Bundle();
            args.putString(PbMyTitleSettingFragment.KEY_TITLE_FILE,
                    getIntent().getStringExtra(PbMyTitleSettingFragment.KEY_TITLE_FILE));
            fragment.setArguments(args);
            fragment.setPagerId(mPagerId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_title_setting_container, fragment).commit();
        }
    }
}
