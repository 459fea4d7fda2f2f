/*
 * Builds one drawer menu row with an icon and a title, taking its text and icon from XML
 * attributes and its colors from the theme manager. Colors are applied when the row is built and
 * again on each onThemeChanged call, which resets the title to the enabled color.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class Pb_trade_drawer_menu_item extends RelativeLayout implements PbOnThemeChangedListener {

    ImageView thumbnail;
    TextView titleView;

    public Pb_trade_drawer_menu_item(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu_item(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are applied after initView because they write into the views it looks up; the
        // one-argument constructor leaves title and icon as the layout has them.
        initView();
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Pb_trade_drawer_menu_item);
        if (null != typedArray) {
            String title = typedArray.getString(R.styleable.Pb_trade_drawer_menu_item_menu_text);
            // Falls back to the pb_stop_loss drawable when no thumb_id is given; a missing
            // menu_text sets a null title.
            int resId = typedArray.getResourceId(R.styleable.Pb_trade_drawer_menu_item_thumb_id, R.drawable.pb_stop_loss);
            titleView.setText(title);
            thumbnail.setImageResource(resId);
            typedArray.recycle();
        }
    }

    public void setEnableStyle(boolean result) {
        // Changes only the title color; the caller sets the enabled state separately, as
        // updateCloudTradeItems does.
        if (!result) {
            titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_9"));
        } else {
            titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_item, this);

        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        titleView = (TextView) findViewById(R.id.title);
        applyThemeColors();
    }

    private void applyThemeColors() {
        View line = findViewById(R.id.divider);
        line.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

        // Always sets the enabled color, so a disabled style set earlier is lost until
        // setEnableStyle is called again.
        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }
}
