/*
 * Drawer section with two radio buttons for the order style, traditional or three-key, kept in
 * step with the stored preference. It checks the stored style when built and on refreshView, while
 * the owner supplies the listener that saves a new pick.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class Pb_trade_drawer_menu_tradestyle extends RelativeLayout implements PbOnThemeChangedListener {

    RadioGroup styleGroup;
    RadioButton threeKeyButton;
    RadioButton traditionalButton;

    public Pb_trade_drawer_menu_tradestyle(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu_tradestyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_tradestyle, this);
        styleGroup = (RadioGroup) findViewById(R.id.style_selection_rg);
        threeKeyButton = (RadioButton) findViewById(R.id.three_key_style);
        traditionalButton = (RadioButton) findViewById(R.id.traditional_style);
        applyThemeColors();
        // Syncing happens before any listener exists, since setRadioChangeListener can only be
        // called after construction, so the initial check is not reported to the owner.
        syncCheckedStyle();
    }

    private void applyThemeColors() {
        TextView titleView = (TextView) findViewById(R.id.title);
        View line = findViewById(R.id.divider);

        // Used at build time and on each theme change; the title and both buttons use the theme's
        // general text color.
        titleView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        traditionalButton.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        threeKeyButton.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        line.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
    }

    public void refreshView() {
        syncCheckedStyle();
    }

    private int getQHOrderStyle() {
        // Reads the value that Pb_trade_drawer_menu.saveQHOrderStyle writes; an unset value gives
        // 0, the traditional style.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "QHOrderUiStyle", 0);
    }

    private void syncCheckedStyle() {
        // 0 checks traditional and 1 checks three-key; any other value changes nothing, leaving
        // the current check, or none on first build. Inside the RadioGroup, checking one button
        // unchecks the other and notifies the group listener if one is set.
        switch (getQHOrderStyle()) {
            case 0:
                traditionalButton.setChecked(true);
                break;
            case 1:
                threeKeyButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    public void setRadioChangeListener(RadioGroup.OnCheckedChangeListener changeListener) {
        // The listener sits on the group, so it receives the checked button's id, which is what
        // Pb_trade_drawer_menu.onCheckedChanged compares.
        styleGroup.setOnCheckedChangeListener(changeListener);
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }
}
