/*
 * Letter keyboard: hands the pb_keyboard_abc layout, the click listener and the edit text to
 * PbBaseKeyboard, and adds no behaviour of its own.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * 字母键盘 (btn_zm_a…z, zm_btn_*; btn_zm_ABC → symbols, btn_zm_123 → digits)
 */
public class PbABCKeyboard extends PbBaseKeyboard {

    public PbABCKeyboard(Activity activity, View.OnClickListener listener, EditText editText) {
        super(activity, listener, editText, R.layout.pb_keyboard_abc);
    }
}
