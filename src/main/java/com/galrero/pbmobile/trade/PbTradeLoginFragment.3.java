package com.galrero.pbmobile.trade;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PbOnThemeChangedListener
{
    /**
     * Root view of this page; keyboards are placed relative to the login layout found inside it.
     */
    private View rootView;
    private EditText passwordEdit;
    /**
     * Real text entered through the custom keyboards, kept apart from the field, which may show
     * only mask dots.
     */
    private String password;

    /**
     * Chooses what new characters look like in the field: their actual text when true, "●" when
     * false. It starts out masked.
     */
    private boolean isPasswordVisible = false;

    /**
     * Created lazily on first switch and then reused; it may still be null before that.
     */
    public PbABCKeyboard mPbABCKeyboard; //字母
    public PbSymbolKeyboard mPbSymbolKeyboard; //符号
    public PbDigitKeyboard mPbDigitKeyboard; //数字

    /**
     * One listener serves all three custom keyboards: character keys append to password and to the
     * field, delete keys remove the last character, finish keys dismiss, and switch keys swap
     * which keyboard is shown. password holds the real input, while the field may only show mask
     * dots.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Character keys take their value from the button's own label, so what a key enters is
            // whatever text that button displays.
            switch (view.getId())
            {
                //数字键盘点击
                case R.id.digit_btn_fx:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_0:
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                {
                    String temp_number = ((Button) view).getText().toString();
                    // An empty field restarts the plain-text buffer instead of appending to it, so
                    // any value left in password from earlier input is dropped with the first new
                    // key.
                    if (passwordEdit.getText().length() == 0)
                    {
                        // First key: password is set to this single character, and the field shows
                        // "●" when masked or the character itself when visible, so both hold one
                        // character.
                        password = temp_number;
                        if (!isPasswordVisible)
                        {
                            passwordEdit.setText("●");
                        }
                        else
                        {
                            passwordEdit.setText(temp_number);
                        }
                        // Moving the cursor to the end after setText keeps later input visually
                        // appended at the end, matching how password is only ever appended to.
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                    else if (temp_number != null)
                    {
                        // The masked or plain display text is built from what the field already
                        // shows, not from password, so characters typed earlier keep the masking
                        // state they were entered with.
                        String oldpassword = passwordEdit.getText().toString();
                        String newpassword;
                        if (!isPasswordVisible)
                        {
                            newpassword = oldpassword + "●";
                        }
                        else
                        {
                            newpassword = oldpassword + temp_number;
                        }

                        // The real character always goes into password while the field gets either
                        // a mask dot or the character itself, so both grow by exactly one per key
                        // press and stay the same length.
                        password = password + temp_number;
                        passwordEdit.setText(newpassword);
                        //设置光标位置
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                }
                break;
                case R.id.digit_btn_finish:
                {
                    // Finish only hides the digit keyboard; the typed password and the field stay
                    // as they are.
                    mPbDigitKeyboard.dismiss();
                }
                break;
                case R.id.fh_btn_finish:
                {
                    mPbSymbolKeyboard.dismiss();
                }
                break;
                case R.id.zm_btn_finish:
                {
                    mPbABCKeyboard.dismiss();
                }
                break;
                case R.id.digit_btn_delete:
                {
                    if (passwordEdit.getText().length() > 0)
                    {
                        String text = passwordEdit.getText().toString();
                        // The last character is removed regardless of whether it is a mask dot or
                        // a visible character, because each one stands for exactly one character
                        // in password.
                        text = text.substring(0, text.length() - 1);
                        //刷新输入框
                        if (password.length() > 0)
                        {
                            password = password.substring(0, password.length() - 1);
                            passwordEdit.setText(text);
                            //设置光标位置
                            passwordEdit.setSelection(passwordEdit.getText().length());
                        }
                        else
                        {
                            // This only happens when the field has text but password is empty, and
                            // it brings the display back to an empty state matching the buffer.
                            passwordEdit.setText("");
                        }
                    }
                }
                break;
                case R.id.fh_btn_delete:
                {
                    if (passwordEdit.getText().length() > 0)
                    {
                        String text = passwordEdit.getText().toString();
                        text = text.substring(0, text.length() - 1);
                        //刷新输入框
                        if (password.length() > 0)
                        {
                            password = password.substring(0, password.length() - 1);
                            passwordEdit.setText(text);
                            //设置光标位置
                            passwordEdit.setSelection(passwordEdit.getText().length());
                        }
                        else
                        {
                            passwordEdit.setText("");
                        }
                    }
                }
                break;
                case R.id.zm_btn_delete:
                {
                    if (passwordEdit.getText().length() > 0)
                    {
                        String text = passwordEdit.getText().toString();
                        text = text.substring(0, text.length() - 1);
                        //刷新输入框
                        if (password.length() > 0)
                        {
                            password = password.substring(0, password.length() - 1);
                            passwordEdit.setText(text);
                            //设置光标位置
                            passwordEdit.setSelection(passwordEdit.getText().length());
                        }
                        else
                        {
                            passwordEdit.setText("");
                        }
                    }
                }
                break;
                //界面键盘切换
                case R.id.digit_btn_abc:
                {
                    if (mPbDigitKeyboard != null)
                    {
                        // The current keyboard is dismissed before the next one is shown, so only
                        // one custom keyboard is on screen at a time.
                        mPbDigitKeyboard.dismiss();
                    }
                    if (mPbABCKeyboard == null)
                    {
                        // Each keyboard is created once on first use and reused afterwards;
                        // ResetKeyboard rebinds the existing one to the password field instead of
                        // building a new popup.
                        mPbABCKeyboard = new PbABCKeyboard(mActivity, keyboardClickListener, passwordEdit);
                        setupKeyboardListener(mPbABCKeyboard);
                    }
                    else
                    {
                        mPbABCKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbABCKeyboard.setOutsideTouchable(true);
                    // A non-focusable popup leaves input focus with the page behind it, and
                    // outside touches are allowed to close it, as the earlier comment notes.
                    mPbABCKeyboard.setFocusable(false);
                    // Every keyboard is anchored to the login layout at the bottom and centred
                    // horizontally with no offset, so switching between keyboards keeps them in
                    // the same place.
                    mPbABCKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.btn_fh_ABC:
                {
                    if (mPbSymbolKeyboard != null)
                    {
                        mPbSymbolKeyboard.dismiss();
                    }
                    if (mPbABCKeyboard == null)
                    {
                        mPbABCKeyboard = new PbABCKeyboard(mActivity, keyboardClickListener, passwordEdit);
                        setupKeyboardListener(mPbABCKeyboard);
                    }
                    else
                    {
                        mPbABCKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbABCKeyboard.setOutsideTouchable(true);
                    mPbABCKeyboard.setFocusable(false);
                    mPbABCKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.btn_zm_ABC:
                {
                    if (mPbABCKeyboard != null)
                    {
                        mPbABCKeyboard.dismiss();
                    }
                    if (mPbSymbolKeyboard == null)
                    {
                        mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity, keyboardClickListener, passwordEdit);
                        setupKeyboardListener(mPbSymbolKeyboard);
                    }
                    else
                    {
                        mPbSymbolKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbSymbolKeyboard.setOutsideTouchable(true);
                    mPbSymbolKeyboard.setFocusable(false);
                    mPbSymbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.digit_btn_add:
                {
                    if (mPbDigitKeyboard != null)
                    {
                        mPbDigitKeyboard.dismiss();
                    }
                    if (mPbSymbolKeyboard == null)
                    {
                        mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity, keyboardClickListener, passwordEdit);
                        setupKeyboardListener(mPbSymbolKeyboard);
                    }
                    else
                    {
                        mPbSymbolKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbSymbolKeyboard.setOutsideTouchable(true);
                    mPbSymbolKeyboard.setFocusable(false);
                    mPbSymbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.btn_zm_123:
                {
                    if (mPbABCKeyboard != null)
                    {
                        mPbABCKeyboard.dismiss();
                    }
                    if (mPbDigitKeyboard == null)
                    {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, keyboardClickListener, passwordEdit);
                        setupKeyboardListener(mPbDigitKeyboard);
                    }
                    else
                    {
                        mPbDigitKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.btn_fh_123:
                {
                    if (mPbSymbolKeyboard != null)
                    {
                        mPbSymbolKeyboard.dismiss();
                    }
                    if (mPbDigitKeyboard == null)
                    {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, keyboardClickListener, passwordEdit);
                        setupKeyboardListener(mPbDigitKeyboard);
                    }
                    else
                    {
                        mPbDigitKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                case R.id.digit_btn_Space:
                {
                    //空格
                    if (passwordEdit.getText().length() == 0)
                    {
                        // A space follows the same rules as any other key: on an empty field it
                        // replaces password, otherwise it is appended; it shows as "●" when
                        // masked.
                        password = " ";
                        if (!isPasswordVisible)
                        {
                            passwordEdit.setText("●");
                        }
                        else
                        {
                            passwordEdit.setText(" ");
                        }
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                    else if (" " != null || " " == " ")
                    {
                        String oldpassword = passwordEdit.getText().toString();
                        String newpassword;
                        if (!isPasswordVisible)
                        {
                            newpassword = oldpassword + "●";
                        }
                        else
                        {
                            newpassword = oldpassword + " ";
                        }

                        // The buffer and the field each gain one character here, keeping their
                        // lengths equal.
                        password = password + " ";
                        passwordEdit.setText(newpassword);
                        //设置光标位置
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                }
                break;
                case R.id.fh_btn_space:
                {
                    if (passwordEdit.getText().length() == 0)
                    {
                        password = " ";
                        if (!isPasswordVisible)
                        {
                            passwordEdit.setText("●");
                        }
                        else
                        {
                            passwordEdit.setText(" ");
                        }
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                    else if (" " != null || " " == " ")
                    {
                        String oldpassword = passwordEdit.getText().toString();
                        String newpassword;
                        if (!isPasswordVisible)
                        {
                            newpassword = oldpassword + "●";
                        }
                        else
                        {
                            newpassword = oldpassword + " ";
                        }

                        password = password + " ";
                        passwordEdit.setText(newpassword);
                        //设置光标位置
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                }
                break;
                case R.id.zm_btn_space:
                {
                    if (passwordEdit.getText().length() == 0)
                    {
                        password = " ";
                        if (!isPasswordVisible)
                        {
                            passwordEdit.setText("●");
                        }
                        else
                        {
                            passwordEdit.setText(" ");
                        }
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                    else if (" " != null || " " == " ")
                    {
                        String oldpassword = passwordEdit.getText().toString();
                        String newpassword;
                        if (!isPasswordVisible)
                        {
                            newpassword = oldpassword + "●";
                        }
                        else
                        {
                            newpassword = oldpassword + " ";
                        }

                        password = password + " ";
                        passwordEdit.setText(newpassword);
                        //设置光标位置
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                }
                break;
                //字符键盘点击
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
                {
                    // Letter keys use the same append rules as the digit keys, with the value
                    // taken from the button label.
                    String temp_number = ((Button) view).getText().toString();
                    if (passwordEdit.getText().length() == 0)
                    {
                        password = temp_number;
                        if (!isPasswordVisible)
                        {
                            passwordEdit.setText("●");
                        }
                        else
                        {
                            passwordEdit.setText(temp_number);
                        }
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                    else if (temp_number != null)
                    {
                        String oldpassword = passwordEdit.getText().toString();
                        String newpassword;
                        if (!isPasswordVisible)
                        {
                            newpassword = oldpassword + "●";
                        }
                        else
                        {
                            newpassword = oldpassword + temp_number;
                        }

                        password = password + temp_number;
                        passwordEdit.setText(newpassword);
                        //设置光标位置
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                }
                break;
                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                {
                    // Symbol keyboard keys, including the two number ids, use the same append
                    // rules, each adding one character to password and one to the field.
                    String temp_number = ((Button) view).getText().toString();
                    if (passwordEdit.getText().length() == 0)
                    {
                        password = temp_number;
                        if (!isPasswordVisible)
                        {
                            passwordEdit.setText("●");
                        }
                        else
                        {
                            passwordEdit.setText(temp_number);
                        }
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                    else if (temp_number != null)
                    {
                        String oldpassword = passwordEdit.getText().toString();
                        String newpassword;
                        if (!isPasswordVisible)
                        {
                            newpassword = oldpassword + "●";
                        }
                        else
                        {
                            newpassword = oldpassword + temp_number;
                        }

                        password = password + temp_number;
                        passwordEdit.setText(newpassword);
                        //设置光标位置
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    }
                }
                break;
            }
        }
    };

}
