/*
 * A private KeyTyper sits between the keys and the page listener. Editing keys are applied to the
 * bound field right here. Every other key, and every key while no field is bound, is passed
 * through unchanged to the page listener. The typer is created first, then linked to the keyboard
 * and to the page listener after the base constructor has bound the keys. The page sets the FAK
 * and FOK selected state from outside.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

/**
 * 下单页输入价格和数量的键盘。数字、小数点、删除、清空直接编辑绑定的输入框（框里是价格方式名称时先清掉）；
 * 价格方式键（对手价/最新价/排队价/超一价）、FAK、FOK 和确定交给页面的监听处理。
 */
public class PbTradeOrderCodePriceKeyBoard extends PbBaseKeyboard {

    private static class KeyTyper implements View.OnClickListener {
        PbTradeOrderCodePriceKeyBoard keyboard;
        View.OnClickListener pageListener;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            EditText editText = keyboard.getEditText();
            // A key counts as a digit only when it is a Button tagged "digit" in the layout. Every
            // other key, tagged or not, belongs to the page.
            boolean editKey = id == R.id.btn_kb_del || id == R.id.btn_kb_clear || id == R.id.btn_kb_dot
                    || (v instanceof Button && v.getTag() != null && "digit".equals(v.getTag()));
            if (!editKey || editText == null) {
                if (pageListener != null) {
                    pageListener.onClick(v);
                }
                return;
            }
            Editable text = editText.getText();
            // A field holding anything that PbTradeDetailUtils.isNumeric rejects, apart from a
            // lone ".", is wiped before the edit. For example, a price-type name followed by a
            // press on 5 gives "5".
            if (!PbTradeDetailUtils.isNumeric(text.toString()) && !".".equals(text.toString())) {
                text.clear();
            }
            if (id == R.id.btn_kb_del) {
                if (text.length() > 0) {
                    // Delete always removes the last character, whatever the cursor position.
                    text.delete(text.length() - 1, text.length());
                }
            } else if (id == R.id.btn_kb_clear) {
                text.clear();
            } else if (id == R.id.btn_kb_dot) {
                if (text.toString().indexOf('.') < 0) {
                    // Only one dot is allowed, so a second press does nothing. On an empty field
                    // the key writes "0." so the value never starts with a bare dot; "12" becomes
                    // "12.".
                    text.append(text.length() == 0 ? "0." : ".");
                }
            } else {
                text.append(((Button) v).getText());
            }
            // The cursor is moved to the end after every edit, to match the append-only editing
            // above.
            editText.setSelection(text.length());
        }
    }

    public PbTradeOrderCodePriceKeyBoard(Activity activity, View.OnClickListener listener, EditText editText) {
        this(activity, new KeyTyper(), listener, editText);
    }

    private PbTradeOrderCodePriceKeyBoard(Activity activity, KeyTyper typer, View.OnClickListener listener, EditText editText) {
        super(activity, typer, editText, R.layout.pb_keyboard_trade_order_price);
        typer.keyboard = this;
        // May be null, in which case non-editing keys are dropped.
        typer.pageListener = listener;
    }

    public void setFakSelected(boolean selected) {
        mKeyboardView.findViewById(R.id.btn_kb_fak).setSelected(selected);
    }

    public void setFokSelected(boolean selected) {
        mKeyboardView.findViewById(R.id.btn_kb_fok).setSelected(selected);
    }
}
