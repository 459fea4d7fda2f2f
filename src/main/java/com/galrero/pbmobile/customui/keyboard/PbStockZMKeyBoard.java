package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * 字母键盘 (btn_zm_a…z, btn_zm_space, btn_zm_del, btn_zm_confirm; btn_zm_123 → digits)
 */
public class PbStockZMKeyBoard extends PbBaseKeyboard {

    public PbStockZMKeyBoard(Activity activity, View.OnClickListener listener, EditText editText) {
        super(activity, listener, editText, R.layout.pb_keyboard_stock_zm);
    }
}
