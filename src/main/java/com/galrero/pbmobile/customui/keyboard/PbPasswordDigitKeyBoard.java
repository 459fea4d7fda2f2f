/*
 * Password digit keyboard that selects the password digit layout and leaves every key, including
 * delete and the switch to letters, to the caller's listener.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * 密码数字键盘 (btn_digit_0…9, btn_digit_del; btn_digit_ABC → letters)
 */
public class PbPasswordDigitKeyBoard extends PbBaseKeyboard {

    public PbPasswordDigitKeyBoard(Activity activity, View.OnClickListener listener, EditText editText) {
        super(activity, listener, editText, R.layout.pb_keyboard_password_digit);
    }
}
