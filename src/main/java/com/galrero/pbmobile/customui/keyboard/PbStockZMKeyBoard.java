/*
 * Letter keyboard: inflates the letter layout with every key wired to the caller's listener, then
 * shows or removes the key that leads back to digits.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * 字母键盘 (btn_zm_a…z, btn_zm_space, btn_zm_del, btn_zm_confirm; btn_zm_123 → digits)
 */
public class PbStockZMKeyBoard extends PbBaseKeyboard {

    /** showDigitSwitch: whether the 123 key (back to the digit keyboard) is shown. */
    public PbStockZMKeyBoard(Activity activity, View.OnClickListener listener, EditText editText, boolean showDigitSwitch) {
        super(activity, listener, editText, R.layout.pb_keyboard_stock_zm);
        // GONE rather than INVISIBLE, so the row closes up the space of the hidden key. The layout
        // must contain btn_zm_123.
        mKeyboardView.findViewById(R.id.btn_zm_123).setVisibility(showDigitSwitch ? View.VISIBLE : View.GONE);
    }
}
