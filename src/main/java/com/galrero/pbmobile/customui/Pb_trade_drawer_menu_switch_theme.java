/*
 * Inflates its layout into itself, colours it from PbThemeManager and checks the button of the
 * current theme. The page supplies the change listener. onThemeChanged only recolours, while
 * refreshView re-syncs which button is checked.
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

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 抽屉菜单里的主题切换：白色/黑色两个单选，选中的是当前主题。
 */
public class Pb_trade_drawer_menu_switch_theme extends RelativeLayout implements PbOnThemeChangedListener {

    RadioGroup themeGroup;
    RadioButton whiteButton;
    RadioButton blackButton;

    public Pb_trade_drawer_menu_switch_theme(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu_switch_theme(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // Must run before the findViewById calls, which search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_switch_theme, this);
        themeGroup = (RadioGroup) findViewById(R.id.theme_selection_rg);
        whiteButton = (RadioButton) findViewById(R.id.rb_white_theme);
        blackButton = (RadioButton) findViewById(R.id.rb_black_theme);
        applyThemeColors();
        syncCheckedTheme();
    }

    /**
     * Reads the colours fresh each time, so calling it after a switch picks up the new theme.
     */
    private void applyThemeColors() {
        TextView titleView = (TextView) findViewById(R.id.title);
        View line = findViewById(R.id.divider);
        titleView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        whiteButton.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        blackButton.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        line.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
    }

    private void syncCheckedTheme() {
        // Any theme other than black checks the white button.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            blackButton.setChecked(true);
        } else {
            whiteButton.setChecked(true);
        }
    }

    public void refreshView() {
        syncCheckedTheme();
    }

    /**
     * Once set, the setChecked calls from refreshView also reach this listener whenever the
     * checked button changes.
     */
    public void setRadioChangeListener(RadioGroup.OnCheckedChangeListener changeListener) {
        themeGroup.setOnCheckedChangeListener(changeListener);
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }
}
