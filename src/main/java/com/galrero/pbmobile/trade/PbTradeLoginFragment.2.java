package com.galrero.pbmobile.trade;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

/**
 * Login screen for a trade account. Account and password are typed through in-app popup keyboards
 * instead of the system one, and each field can switch between a digit layout and a letter layout.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PbOnThemeChangedListener
{
    private EditText accountEdit;//账号
    private EditText codeEdit;//密码

    /**
     * The digit and letter keyboards for each field are created on first use and then reused. Only
     * one of a field's two keyboards is shown at a time.
     */
    private PbPasswordDigitKeyBoard passwordDigitKeyBoard;
    private PbPasswordDigitKeyBoard accountDigitKeyBoard;

    private PbStockZMKeyBoard passwordZMKeyBoard;
    private PbStockZMKeyBoard accountZMKeyBoard;

    private View rootView;
    private ImageView logoImage;

    /**
     * Handles keys for the password field. The same listener is given to both password keyboards,
     * so it dispatches both the btn_digit_* and the btn_zm_* ids.
     */
    private View.OnClickListener passwordKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // The inserted text is the button's own label, so changing a key's label changes what
            // it types.
            String keyCode = ((Button) v).getText().toString();
            switch (v.getId()) {
                // Digits 0–5 and 6–9 are split into two case groups, but both groups run the same
                // insertion.
                case R.id.btn_digit_0:
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                        // Empty field: the label becomes the whole text and the caret moves to the
                        // end.
                        if (codeEdit.getText().length() == 0) {
                            codeEdit.setText(keyCode);
                            codeEdit.setSelection(codeEdit.getText().length());
                        } else {
                            if (keyCode != null)
                            {
                                // Non-empty field: the label is inserted at the caret, and the
                                // caret is placed just after it. For example, "12|34" with caret
                                // index 2 plus key "5" gives "12534" with the caret at 3.
                                String str = codeEdit.getText().toString();
                                int index = codeEdit.getSelectionStart();
                                StringBuffer sb = new StringBuffer(str.trim());
                                sb.insert(index, keyCode);
                                codeEdit.setText(sb.toString());
                                Selection.setSelection(codeEdit.getText(), (index+1));
                            }
                        }

                    break;
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:
                        if (codeEdit.getText().length() == 0) {
                            codeEdit.setText(keyCode);
                            codeEdit.setSelection(codeEdit.getText().length());
                        } else {
                            if (keyCode != null)
                            {
                                String str = codeEdit.getText().toString();
                                int index = codeEdit.getSelectionStart();
                                StringBuffer sb = new StringBuffer(str.trim());
                                sb.insert(index, keyCode);
                                codeEdit.setText(sb.toString());
                                Selection.setSelection(codeEdit.getText(), (index+1));
                            }
                        }

                    break;
                case R.id.btn_digit_del:// 删除
                    // Backspace removes the character before the caret. With the caret at 0
                    // nothing changes. For example, "12|34" becomes "1|34" with the caret at 1.
                    if (codeEdit.getText().length() > 0)
                    {
                        String str = codeEdit.getText().toString();
                        int index = codeEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(str.trim());
                            sb.delete((index - 1), index);
                            codeEdit.setText(sb.toString());
                            Selection.setSelection(codeEdit.getText(), (index-1));
                        }
                    }
                    break;

                case R.id.btn_digit_ABC://字母、标点
                    // The digit popup is dismissed before the letter popup is shown, so the two
                    // never overlap.
                    if (passwordDigitKeyBoard != null)
                        passwordDigitKeyBoard.dismiss();

                    if (passwordZMKeyBoard == null)
                    {
                        passwordZMKeyBoard = new PbStockZMKeyBoard(
                                mActivity, passwordKeyListener, codeEdit, true);
                    }
                    else
                    {
                        // A reused keyboard is rebound to the field through ResetKeyboard instead
                        // of being rebuilt.
                        passwordZMKeyBoard.ResetKeyboard(codeEdit);
                    }
                    passwordZMKeyBoard.setOutsideTouchable(true);
                    // A non-focusable popup does not take input focus away from the window, so the
                    // field keeps its caret and selection while keys are pressed.
                    passwordZMKeyBoard.setFocusable(false);
                    // Both layouts are anchored to the login layout at its bottom centre with no
                    // offset, so switching layouts appears in the same place.
                    passwordZMKeyBoard.showAtLocation(
                            rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z:
                // The space key shares the letter insertion path, and its label " " is inserted
                // like any letter.
                case R.id.btn_zm_space:
                    if (codeEdit.getText().length() == 0) {
                        if (keyCode.equals(" ")) {
                            codeEdit.setText(" ");
                            codeEdit.setSelection(codeEdit.getText().length());
                        }
                    } else {
                        if (keyCode != null)
                        {
                            String str = codeEdit.getText().toString();
                            int index = codeEdit.getSelectionStart();
                            StringBuffer sb = new StringBuffer(str.trim());
                            sb.insert(index, keyCode);
                            codeEdit.setText(sb.toString());
                            Selection.setSelection(codeEdit.getText(), (index+1));
                        }
                    }
                    break;
                case R.id.btn_zm_123:
                    if (passwordZMKeyBoard != null)
                        passwordZMKeyBoard.dismiss();

                    // This mirrors the ABC case in reverse: the letter popup closes before the
                    // digit popup is shown.
                    if (passwordDigitKeyBoard == null)
                    {
                        passwordDigitKeyBoard = new PbPasswordDigitKeyBoard(
                                mActivity, passwordKeyListener, codeEdit);
                    }
                    else
                    {
                        passwordDigitKeyBoard.ResetKeyboard(codeEdit);
                    }
                    passwordDigitKeyBoard.setOutsideTouchable(true);
                    passwordDigitKeyBoard.setFocusable(false);
                    passwordDigitKeyBoard.showAtLocation(
                            rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Confirm only hides the letter popup. The field text is left as it is.
                case R.id.btn_zm_confirm:
                    passwordZMKeyBoard.dismiss();
                    break;

                // This behaves the same as the digit keyboard's backspace, so deletion is the same
                // on either layout.
                case R.id.btn_zm_del:// 删除
                    if (codeEdit.getText().length() > 0)
                    {
                        String strcode = codeEdit.getText().toString();
                        int index = codeEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(strcode.trim());
                            sb.delete((index - 1), index);
                            codeEdit.setText(sb.toString());
                            Selection.setSelection(codeEdit.getText(), (index-1));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    ;


    /**
     * Handles keys for the account field. It has the same structure as the password listener, but
     * edits accountEdit and drives the account keyboards, which are built with this listener.
     */
    private View.OnClickListener accountKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String keyCode = ((Button) v).getText().toString();
            switch (v.getId()) {
                // All ten digits share one insertion path here.
                case R.id.btn_digit_0://数字0
                case R.id.btn_digit_1://数字1
                case R.id.btn_digit_2://数字2
                case R.id.btn_digit_3://数字3
                case R.id.btn_digit_4://数字4
                case R.id.btn_digit_5://数字5
                case R.id.btn_digit_6://数字6
                case R.id.btn_digit_7://数字7
                case R.id.btn_digit_8://数字8
                case R.id.btn_digit_9://数字9
                    // Empty field: the label becomes the whole text and the caret moves to the
                    // end.
                    if (accountEdit.getText().length() == 0) {
                        accountEdit.setText(keyCode);
                        accountEdit.setSelection(accountEdit.getText().length());
                    } else {
                        if (keyCode != null)
                        {
                            // The label is inserted at the caret, and the caret moves one place
                            // right, to just after the inserted character.
                            String str = accountEdit.getText().toString();
                            int index = accountEdit.getSelectionStart();
                            StringBuffer sb = new StringBuffer(str.trim());
                            sb.insert(index, keyCode);
                            accountEdit.setText(sb.toString());
                            Selection.setSelection(accountEdit.getText(), (index+1));
                        }
                    }
                    break;
                case R.id.btn_digit_del:// 删除
                    // Deletes the character before the caret. Nothing happens when the caret is at
                    // 0 or the field is empty.
                    if (accountEdit.getText().length() > 0)
                    {
                        String str = accountEdit.getText().toString();
                        int index = accountEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(str.trim());
                            sb.delete((index - 1), index);
                            accountEdit.setText(sb.toString());
                            Selection.setSelection(accountEdit.getText(), (index-1));
                        }
                    }
                    break;
                case R.id.btn_digit_ABC://字母、标点
                    // The account digit popup is closed before its letter popup opens, so only one
                    // account keyboard shows at a time.
                    if (accountDigitKeyBoard != null)
                        accountDigitKeyBoard.dismiss();

                    if (accountZMKeyBoard == null)
                    {
                        accountZMKeyBoard = new PbStockZMKeyBoard(mActivity,
                                accountKeyListener, accountEdit, true);
                    }
                    else
                    {
                        // The cached letter keyboard is rebound to the account field instead of
                        // being recreated.
                        accountZMKeyBoard.ResetKeyboard(accountEdit);
                    }
                    accountZMKeyBoard.setOutsideTouchable(true);
                    // Not focusable, so the account field keeps focus and its caret while the
                    // popup is up.
                    accountZMKeyBoard.setFocusable(false);
                    accountZMKeyBoard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z:
                case R.id.btn_zm_space:
                    // Unlike the password listener, any letter or space is accepted as the first
                    // character of an empty account field.
                    if (accountEdit.getText().length() == 0) {
                        accountEdit.setText(keyCode);
                        accountEdit.setSelection(accountEdit.getText().length());
                    } else {
                        if (keyCode != null)
                        {
                            String str = accountEdit.getText().toString();
                            int index = accountEdit.getSelectionStart();
                            StringBuffer sb = new StringBuffer(str.trim());
                            sb.insert(index, keyCode);
                            accountEdit.setText(sb.toString());
                            Selection.setSelection(accountEdit.getText(), (index+1));
                        }
                    }
                    break;
                case R.id.btn_zm_123:
                    // Switching back to digits closes the letter popup first, then shows the
                    // cached or newly built digit popup.
                    if (accountZMKeyBoard != null)
                        accountZMKeyBoard.dismiss();

                    if (accountDigitKeyBoard == null)
                    {
                        accountDigitKeyBoard = new PbPasswordDigitKeyBoard(mActivity,
                                accountKeyListener, accountEdit);
                    }
                    else
                    {
                        accountDigitKeyBoard.ResetKeyboard(accountEdit);
                    }
                    accountDigitKeyBoard.setOutsideTouchable(true);
                    accountDigitKeyBoard.setFocusable(false);
                    accountDigitKeyBoard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Confirm only closes the account letter popup.
                case R.id.btn_zm_confirm:
                    accountZMKeyBoard.dismiss();
                    break;

                case R.id.btn_zm_del:
                    // Same backspace rule as the account digit keyboard: remove the character
                    // before the caret, and do nothing at index 0.
                    if (accountEdit.getText().length() > 0)
                    {
                        String str = accountEdit.getText().toString();
                        int index = accountEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(str.trim());
                            sb.delete((index - 1), index);
                            accountEdit.setText(sb.toString());
                            Selection.setSelection(accountEdit.getText(), (index-1));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    ;

}
