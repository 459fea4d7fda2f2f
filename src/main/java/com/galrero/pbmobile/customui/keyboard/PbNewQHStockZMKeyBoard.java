/*
 * Keyboard that edits its bound field itself instead of relying on a caller listener. A private
 * KeyTyper is created before the keyboard exists, passed to the base constructor as the listener
 * for every key, and given the keyboard right after super returns. On each click it fetches the
 * current field through getEditText. Confirm, delete and clear are picked by id; any other Button
 * writes its label over the selection.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * 期货下单页输入合约代码的键盘：字母和数字键直接输入到绑定的输入框（光标处），删除、清空，确定收起键盘。
 */
public class PbNewQHStockZMKeyBoard extends PbBaseKeyboard {

    private static class KeyTyper implements View.OnClickListener {
        PbNewQHStockZMKeyBoard keyboard;

        @Override
        public void onClick(View v) {
            EditText editText = keyboard.getEditText();
            if (editText == null) {
                return;
            }
            Editable text = editText.getText();
            // The selection can be -1 when the field has no cursor; clamping to 0 sends edits to
            // the start. Start can be larger than end after a backwards selection, which is why
            // min and max are used below.
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            int id = v.getId();
            if (id == R.id.btn_newqh_confirm) {
                keyboard.dismiss();
            } else if (id == R.id.btn_newqh_del) {
                // A selection is deleted as a whole, whichever end the cursor is on.
                if (start != end) {
                    text.delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    // With no selection, one character before the cursor is removed. For example,
                    // text "IF2|0" with the cursor at 3 deletes range 2..3, the "2". At position 0
                    // nothing happens.
                    text.delete(start - 1, start);
                }
            } else if (id == R.id.btn_newqh_clear) {
                text.clear();
            } else if (v instanceof Button) {
                // Replaces the selection, or inserts at the cursor when start equals end, with the
                // key's label. A leaf that is not a Button and not one of the three ids does
                // nothing.
                text.replace(Math.min(start, end), Math.max(start, end), ((Button) v).getText());
            }
        }
    }

    public PbNewQHStockZMKeyBoard(Activity activity, EditText editText) {
        this(activity, new KeyTyper(), editText);
    }

    private PbNewQHStockZMKeyBoard(Activity activity, KeyTyper typer, EditText editText) {
        super(activity, typer, editText, R.layout.pb_keyboard_newqh_zm);
        // Assigned after the base constructor has bound the keys. Clicks can only arrive once the
        // popup is shown, which is after this line, so onClick sees a keyboard.
        typer.keyboard = this;
    }
}
