/*
 * Symbol keyboard that picks the symbol layout; the caller's listener handles every key, including
 * switching to letters or digits.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * 符号键盘 (btn_fh_*, fh_btn_*; btn_fh_ABC → letters, btn_fh_123 → digits)
 */
public class PbSymbolKeyboard extends PbBaseKeyboard {

    public PbSymbolKeyboard(Activity activity, View.OnClickListener listener, EditText editText) {
        super(activity, listener, editText, R.layout.pb_keyboard_symbol);
    }
}
