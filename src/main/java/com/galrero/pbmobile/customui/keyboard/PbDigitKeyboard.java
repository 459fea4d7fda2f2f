/*
 * Digit keyboard that only chooses the digit layout; every key, including the switches to letters
 * and symbols, is handled by the caller's listener by id.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * 数字键盘 (digit_btn_*; digit_btn_abc → letters, digit_btn_add → symbols)
 */
public class PbDigitKeyboard extends PbBaseKeyboard {

    public PbDigitKeyboard(Activity activity, View.OnClickListener listener, EditText editText) {
        super(activity, listener, editText, R.layout.pb_keyboard_digit);
    }
}
