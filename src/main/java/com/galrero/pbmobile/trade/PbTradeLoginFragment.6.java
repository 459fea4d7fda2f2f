package com.galrero.pbmobile.trade;

import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

/**
 * Trade login screen. The communication password is typed through three in-app popup keyboards
 * (letters, digits, symbols) instead of the system IME, and the login request runs off the UI
 * thread.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PbOnThemeChangedListener {
    //键盘
    public PbABCKeyboard mPbABCKeyboardTxmm;
    /**
     * Each keyboard is created lazily on first switch and reused afterwards. Whichever one is
     * shown is dismissed before another is shown.
     */
    public PbDigitKeyboard mPbDigitKeyboardTxmm;
    public PbSymbolKeyboard mPbSymbolKeyboardTxmm;
    private EditText commPasswordEdit;
    private PbModuleObject tradeModule;
    private ImageView logoImage;
    private View rootView;
    private LinearLayout loginContainer;
    private LinearLayout contentLayout;

    // 状态
    private int pageIndex;

    /**
     * Vertical offset applied by scrollUpRunnable. scrollResetRunnable sets it back to 0.
     */
    private int scrollDis;

    private EditText focusedEdit;
    private PbUser currentUser;
    /**
     * -1 until a login call returns a non-negative result, which then becomes the current cid.
     */
    private int currentCid = -1;

    /**
     * Shared by all three keyboards. Every key edits commPasswordEdit, whichever field the
     * keyboard was built with.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.digit_btn_fx
                    || viewId == R.id.digit_btn_mh
                    || viewId == R.id.digit_btn_th
                    || viewId == R.id.digit_btn_wh
                    || viewId == R.id.digit_btn_aide
                    || viewId == R.id.digit_btn_stop
                    || viewId == R.id.digit_btn_comma
                    || viewId == R.id.digit_btn_0
                    || viewId == R.id.digit_btn_1
                    || viewId == R.id.digit_btn_2
                    || viewId == R.id.digit_btn_3
                    || viewId == R.id.digit_btn_4
                    || viewId == R.id.digit_btn_5
                    || viewId == R.id.digit_btn_6
                    || viewId == R.id.digit_btn_7
                    || viewId == R.id.digit_btn_8
                    || viewId == R.id.digit_btn_9) {
                String buttonText = ((Button) v).getText().toString();
                // On an empty field the key text replaces the content and the caret goes to the
                // end, so no insert position is needed.
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(buttonText);
                    commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                } else {
                    if (buttonText != null) {
                        String strContent = commPasswordEdit.getText().toString();
                        // Inserts at the selection start and moves the caret one place right. For
                        // example, "12" with the caret at 1 plus key "5" gives "152" with the
                        // caret at 2. The caret step is fixed at 1, whatever the label length.
                        int cursor = commPasswordEdit.getSelectionStart();
                        StringBuffer strbNew = new StringBuffer(strContent).insert(cursor, buttonText);
                        commPasswordEdit.setText(strbNew.toString());
                        Selection.setSelection(commPasswordEdit.getText(), cursor + 1);
                    }
                }
            } else if (viewId == R.id.digit_btn_finish) {// 数字键盘完成
                // Each keyboard has its own finish key, and each one only closes its own popup.
                mPbDigitKeyboardTxmm.dismiss();
            } else if (viewId == R.id.fh_btn_finish) {// 功能符号键盘完成
                mPbSymbolKeyboardTxmm.dismiss();
            } else if (viewId == R.id.zm_btn_finish) {// 字母键盘完成
                mPbABCKeyboardTxmm.dismiss();
            } else if (viewId == R.id.digit_btn_delete) { // 小键盘
                // 删除
                if (commPasswordEdit.getText().length() > 0) {
                    String strContent = commPasswordEdit.getText().toString();
                    int cursor = commPasswordEdit.getSelectionStart();
                    // A caret at 0 has nothing before it, so delete does nothing there. For
                    // example, "152" with the caret at 2 becomes "12" with the caret at 1.
                    if (cursor > 0) {
                        StringBuffer strbNew = new StringBuffer(strContent).delete(
                                cursor - 1, cursor);
                        commPasswordEdit.setText(strbNew.toString());
                        Selection.setSelection(commPasswordEdit.getText(), cursor - 1);
                    }

                }

            } else if (viewId == R.id.fh_btn_delete) { // 符号键盘
                // 删除
                if (commPasswordEdit.getText().length() > 0) {
                    // Same backspace rule as the digit keyboard, for the symbol keyboard's delete
                    // key.
                    String strContent = commPasswordEdit.getText().toString();
                    int cursor = commPasswordEdit.getSelectionStart();
                    if (cursor > 0) {
                        StringBuffer strbNew = new StringBuffer(strContent).delete(
                                cursor - 1, cursor);
                        commPasswordEdit.setText(strbNew.toString());
                        Selection.setSelection(commPasswordEdit.getText(), cursor - 1);
                    }
                }

            } else if (viewId == R.id.zm_btn_delete) { // ABC键盘
                // 删除
                if (commPasswordEdit.getText().length() > 0) {
                    // Same backspace rule again, for the letter keyboard's delete key.
                    String strContent = commPasswordEdit.getText().toString();
                    int cursor = commPasswordEdit.getSelectionStart();
                    if (cursor > 0) {
                        StringBuffer strbNew = new StringBuffer(strContent).delete(
                                cursor - 1, cursor);
                        commPasswordEdit.setText(strbNew.toString());
                        Selection.setSelection(commPasswordEdit.getText(), cursor - 1);
                    }
                }
            } else if (viewId == R.id.digit_btn_abc) {// 数字转字母
                // Switching keyboards dismisses the current popup first, so only one is on screen
                // at a time.
                if (mPbDigitKeyboardTxmm != null)
                    mPbDigitKeyboardTxmm.dismiss();
                if (mPbABCKeyboardTxmm == null) {
                    mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity, keyboardClickListener,
                            commPasswordEdit);
                    setupKeyboardListener(mPbABCKeyboardTxmm);
                } else {
                    // On reuse, ResetKeyboard points the existing keyboard at the password field
                    // again instead of building a new one.
                    mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbABCKeyboardTxmm.setOutsideTouchable(true);
                // A non-focusable popup leaves input focus on the password field, so its caret
                // position stays usable for inserts. Outside touches are allowed so taps can reach
                // the screen behind the popup.
                mPbABCKeyboardTxmm.setFocusable(false);
                // Anchored at the bottom centre of the login layout with no offset.
                mPbABCKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.btn_fh_ABC) {// 符号转字母
                // Symbol-to-letter switch, following the same dismiss, create-or-reset, show order
                // as the digit-to-letter switch.
                if (mPbSymbolKeyboardTxmm != null)
                    mPbSymbolKeyboardTxmm.dismiss();
                if (mPbABCKeyboardTxmm == null) {
                    mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity, keyboardClickListener,
                            commPasswordEdit);
                    setupKeyboardListener(mPbABCKeyboardTxmm);
                } else {
                    mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbABCKeyboardTxmm.setOutsideTouchable(true);
                mPbABCKeyboardTxmm.setFocusable(false);
                mPbABCKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.btn_zm_ABC) {// 字母转符号
                // Letter-to-symbol switch. It dismisses the letter popup before showing the symbol
                // one.
                if (mPbABCKeyboardTxmm != null)
                    mPbABCKeyboardTxmm.dismiss();
                if (mPbSymbolKeyboardTxmm == null) {
                    mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity,
                            keyboardClickListener, commPasswordEdit);
                    setupKeyboardListener(mPbSymbolKeyboardTxmm);
                } else {
                    mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }

                mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                mPbSymbolKeyboardTxmm.setFocusable(false);
                mPbSymbolKeyboardTxmm.showAtLocation(
                        rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.digit_btn_add) {// 数字转符号
                // Digit-to-symbol switch, same pattern.
                if (mPbDigitKeyboardTxmm != null)
                    mPbDigitKeyboardTxmm.dismiss();
                if (mPbSymbolKeyboardTxmm == null) {
                    mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity,
                            keyboardClickListener, commPasswordEdit);
                    setupKeyboardListener(mPbSymbolKeyboardTxmm);
                } else {
                    mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                mPbSymbolKeyboardTxmm.setFocusable(false);
                mPbSymbolKeyboardTxmm.showAtLocation(
                        rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.btn_zm_123) {// 字母转数字
                // Letter-to-digit switch, same pattern.
                if (mPbABCKeyboardTxmm != null)
                    mPbABCKeyboardTxmm.dismiss();
                if (mPbDigitKeyboardTxmm == null) {
                    mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, keyboardClickListener,
                            commPasswordEdit);
                    setupKeyboardListener(mPbDigitKeyboardTxmm);
                } else {
                    mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                mPbDigitKeyboardTxmm.setFocusable(false);
                mPbDigitKeyboardTxmm.showAtLocation(
                        rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.btn_fh_123) {// 符号转数字
                // Symbol-to-digit switch, same pattern.
                if (mPbSymbolKeyboardTxmm != null)
                    mPbSymbolKeyboardTxmm.dismiss();
                if (mPbDigitKeyboardTxmm == null) {
                    mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, keyboardClickListener,
                            commPasswordEdit);
                    setupKeyboardListener(mPbDigitKeyboardTxmm);
                } else {
                    mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                mPbDigitKeyboardTxmm.setFocusable(false);
                mPbDigitKeyboardTxmm.showAtLocation(
                        rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.digit_btn_Space) {// 空格键盘
                // Space key. buttonText is always " ", so the first operand of the following
                // condition is already true and the caret always ends at cursor + 1.
                String buttonText = " ";
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(buttonText);
                    commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                } else {
                    if (buttonText != null || ((buttonText = " ") == " ")) {
                        String strContent = commPasswordEdit.getText().toString();
                        int cursor = commPasswordEdit.getSelectionStart();
                        StringBuffer strbNew = new StringBuffer(strContent).insert(cursor, buttonText);
                        commPasswordEdit.setText(strbNew.toString());
                        if (buttonText == "")
                            Selection.setSelection(commPasswordEdit.getText(), cursor);
                        else
                            Selection.setSelection(commPasswordEdit.getText(), cursor + 1);
                    }
                }
            } else if (viewId == R.id.fh_btn_space) {// 功能符号的空格

                // Symbol keyboard space, handled the same way as the digit keyboard space.
                String buttonText = " ";
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(buttonText);
                    commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                } else {
                    if (buttonText != null || ((buttonText = " ") == " ")) {
                        String strContent = commPasswordEdit.getText().toString();
                        int cursor = commPasswordEdit.getSelectionStart();
                        StringBuffer strbNew = new StringBuffer(strContent).insert(cursor, buttonText);
                        commPasswordEdit.setText(strbNew.toString());
                        if (buttonText == "")
                            Selection.setSelection(commPasswordEdit.getText(), cursor);
                        else
                            Selection.setSelection(commPasswordEdit.getText(), cursor + 1);
                    }
                }
            } else if (viewId == R.id.zm_btn_space) {// 字母的空格

                // Letter keyboard space, handled the same way.
                String buttonText = " ";
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(buttonText);
                    commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                } else {
                    if (buttonText != null || ((buttonText = " ") == " ")) {
                        String strContent = commPasswordEdit.getText().toString();
                        int cursor = commPasswordEdit.getSelectionStart();
                        StringBuffer strbNew = new StringBuffer(strContent).insert(cursor, buttonText);
                        commPasswordEdit.setText(strbNew.toString());
                        if (buttonText == "")
                            Selection.setSelection(commPasswordEdit.getText(), cursor);
                        else
                            Selection.setSelection(commPasswordEdit.getText(), cursor + 1);
                    }
                }
            } else if (viewId == R.id.btn_zm_a
                    || viewId == R.id.btn_zm_b
                    || viewId == R.id.btn_zm_c
                    || viewId == R.id.btn_zm_d
                    || viewId == R.id.btn_zm_e
                    || viewId == R.id.btn_zm_f
                    || viewId == R.id.btn_zm_g
                    || viewId == R.id.btn_zm_h
                    || viewId == R.id.btn_zm_i
                    || viewId == R.id.btn_zm_j
                    || viewId == R.id.btn_zm_k
                    || viewId == R.id.btn_zm_l
                    || viewId == R.id.btn_zm_m
                    || viewId == R.id.btn_zm_n
                    || viewId == R.id.btn_zm_o
                    || viewId == R.id.btn_zm_p
                    || viewId == R.id.btn_zm_q
                    || viewId == R.id.btn_zm_r
                    || viewId == R.id.btn_zm_s
                    || viewId == R.id.btn_zm_t
                    || viewId == R.id.btn_zm_u
                    || viewId == R.id.btn_zm_v
                    || viewId == R.id.btn_zm_w
                    || viewId == R.id.btn_zm_x
                    || viewId == R.id.btn_zm_y
                    || viewId == R.id.btn_zm_z) {
                // Letter keys insert their own label text, so the characters typed follow whatever
                // case the keyboard currently shows.
                String buttonText = ((Button) v).getText().toString();
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(buttonText);
                    commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                } else {
                    if (buttonText != null) {
                        String strContent = commPasswordEdit.getText().toString();
                        int cursor = commPasswordEdit.getSelectionStart();
                        StringBuffer strbNew = new StringBuffer(strContent).insert(cursor, buttonText);
                        commPasswordEdit.setText(strbNew.toString());
                        Selection.setSelection(commPasswordEdit.getText(), cursor + 1);
                    }
                }
            } else if (viewId == R.id.btn_fh_a
                    || viewId == R.id.btn_fh_b
                    || viewId == R.id.btn_fh_c
                    || viewId == R.id.btn_fh_d
                    || viewId == R.id.btn_fh_e
                    || viewId == R.id.btn_fh_f
                    || viewId == R.id.btn_fh_g
                    || viewId == R.id.btn_fh_h
                    || viewId == R.id.btn_fh_i
                    || viewId == R.id.btn_fh_j
                    || viewId == R.id.btn_fh_k
                    || viewId == R.id.btn_fh_l
                    || viewId == R.id.btn_fh_m
                    || viewId == R.id.btn_fh_n
                    || viewId == R.id.btn_fh_o
                    || viewId == R.id.btn_fh_p
                    || viewId == R.id.btn_fh_q
                    || viewId == R.id.btn_fh_r
                    || viewId == R.id.btn_fh_s
                    || viewId == R.id.btn_fh_t
                    || viewId == R.id.btn_fh_u
                    || viewId == R.id.btn_fh_v
                    || viewId == R.id.btn_fh_w
                    || viewId == R.id.btn_fh_x
                    || viewId == R.id.btn_fh_y
                    || viewId == R.id.btn_fh_z
                    || viewId == R.id.btn_fh_1
                    || viewId == R.id.btn_fh_2) {
                // Symbol-page keys also insert their label text, with the same caret handling as
                // the letter keys.
                String buttonText = ((Button) v).getText().toString();
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(buttonText);
                    commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                } else {
                    if (buttonText != null) {
                        String strContent = commPasswordEdit.getText().toString();
                        int cursor = commPasswordEdit.getSelectionStart();
                        StringBuffer strbNew = new StringBuffer(strContent).insert(cursor, buttonText);
                        commPasswordEdit.setText(strbNew.toString());
                        Selection.setSelection(commPasswordEdit.getText(), cursor + 1);
                    }
                }
            }
        }
    };

    /**
     * Scrolls the content so the area at scrollDis becomes visible. It is run through a Runnable
     * so it can be posted after layout changes.
     */
    private final Runnable scrollUpRunnable = new Runnable() {
        public void run() {
            contentLayout.scrollTo(0, scrollDis);
        }
    };

    /**
     * Undoes any scroll-up. Clears the offset and the tracked field, then scrolls back to
     * pageIndex rather than to 0.
     */
    private final Runnable scrollResetRunnable = new Runnable() {
        public void run() {
            scrollDis = 0;
            focusedEdit = null;
            contentLayout.scrollTo(0, pageIndex);
        }
    };

    /**
     * Tapping outside the inputs posts the reset instead of running it inline, so it is queued
     * after pending UI work.
     */
    private View.OnClickListener rootClickListener = view -> {
        messageHandler.post(scrollResetRunnable);
    };

    /**
     * Sends the login request on a new worker thread because WTLogin blocks. All string arguments
     * except strPasswordExtra are passed as bytes in the platform default charset.
     */
    private void requestLogin(final int cid, final int authType,
                              final String userName, final String password,
                              final String ip, final String port,
                              final String userExtraInfo, final String userExtraData,
                              final int autoLogin, final String strPasswordExtra) {
        // The trade module object must already hold a PbTradeRequestService, or this cast fails.
        PbTradeRequestService service = (PbTradeRequestService) tradeModule.mModuleObj;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int serviceResult = service.WTLogin(cid, authType,
                        userName.getBytes(), password.getBytes(),
                        ip.getBytes(), port.getBytes(), autoLogin, strPasswordExtra);

                // A non-negative result means the request was accepted. The user record is built
                // from the same credentials that were sent.
                if (serviceResult >= 0) {
                    PbUser user = new PbUser(userName, password, ip, userExtraInfo, userExtraData);

                    // Assigned on the worker thread, before currentCid is set below.
                    currentUser = user;
                }
                if (serviceResult < 0) {
                    // Failure handling touches views and dialogs, so it is posted to
                    // messageHandler rather than run on the worker thread.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears login state, hides progress and stops the login timer before
                            // the alert, so a new attempt starts from a clean state.
                            resetFlags();
                            closeProgress();
                            stopLoginTimer();
                            showAlert("连接失败，请检查网络!");
                        }
                    });
                } else {
                    // The non-negative result is kept as the cid of this login session.
                    currentCid = serviceResult;
                }
            }
        }).start();
    }

}
