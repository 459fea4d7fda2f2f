package com.galrero.pbmobile.trade;

import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

/**
 * Login screen fragment that edits the account field through its own popup keyboards (digit,
 * letter, symbol) instead of the system input method.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PbOnThemeChangedListener {

	private EditText accountEdit;

	private View rootView;

	private ImageView logoImage;

	/**
	 * The three keyboards are built only when first switched to in the listener below and then
	 * reused, so each may still be null before that.
	 */
	public PbABCKeyboard mPbABCKeyboardZh;
	public PbDigitKeyboard mPbDigitKeyboardZh;
	public PbSymbolKeyboard mPbSymbolKeyboardZh;

	// Handles the on-screen keyboards: routes key presses into the account input and switches keyboards
	private View.OnClickListener keyboardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Keys are told apart by view id only; an id that no branch matches does nothing.
			int id = v.getId();

			// Every key in this group types its own button label, so what goes into the field is
			// whatever text the layout gives the button.
			if ( id == R.id.digit_btn_fx || id == R.id.digit_btn_mh || id == R.id.digit_btn_th
					|| id == R.id.digit_btn_wh || id == R.id.digit_btn_aide
					|| id == R.id.digit_btn_stop
					|| id == R.id.digit_btn_comma

					|| id == R.id.digit_btn_0 || id == R.id.digit_btn_1
					|| id == R.id.digit_btn_2 || id == R.id.digit_btn_3
					|| id == R.id.digit_btn_4 || id == R.id.digit_btn_5
					|| id == R.id.digit_btn_6 || id == R.id.digit_btn_7
					|| id == R.id.digit_btn_8 || id == R.id.digit_btn_9) {
				String text = ((Button) v).getText().toString();

				// When the field is empty the label becomes the whole text and the cursor goes to
				// its end, whatever the old selection was.
				if (accountEdit.getText().length() == 0) {
					accountEdit.setText(text);
					accountEdit.setSelection(accountEdit.getText().length());
				} else {
					if (text != null) {
						String str = accountEdit.getText().toString();
						// Insertion happens at the selection start. For example, "123" with the
						// cursor at 1 and key "9" gives "1923".
						int editIndex = accountEdit.getSelectionStart();
						StringBuffer sb = new StringBuffer(str);
						sb.insert(editIndex, text);
						accountEdit.setText(sb.toString());
						// setText replaces the content and drops the cursor, so it is put back
						// here. The +1 is right for one-character labels: in the example above the
						// cursor lands at 2, just after the "9".
						Selection.setSelection(accountEdit.getText(), editIndex + 1);
						return;
					}
				}
			} else if (id == R.id.digit_btn_finish) {
				mPbDigitKeyboardZh.dismiss();
			}
			else if (id == R.id.fh_btn_finish) {
				mPbSymbolKeyboardZh.dismiss();
			}
			else if (id == R.id.zm_btn_finish) {
				mPbABCKeyboardZh.dismiss();
			}
			else if (id == R.id.digit_btn_delete) {
				if (accountEdit.getText().length() > 0) {
					String str = accountEdit.getText().toString();
					// Deletion works like backspace: it removes the one character before the
					// cursor. "123" with the cursor at 2 becomes "13" with the cursor at 1.
					int editIndex = accountEdit.getSelectionStart();
					// With the cursor at the very start there is nothing before it, so the text is
					// left as it is.
					if (editIndex > 0) {
						StringBuffer sb = new StringBuffer(str);
						sb.delete(editIndex - 1, editIndex);
						accountEdit.setText(sb.toString());
						Selection.setSelection(accountEdit.getText(), editIndex - 1);
					}
				}
			} else if (id == R.id.fh_btn_delete) {
				// Same backspace rule for the delete key on the symbol keyboard.
				if (accountEdit.getText().length() > 0) {
					String str = accountEdit.getText().toString();
					int editIndex = accountEdit.getSelectionStart();
					if (editIndex > 0) {
						StringBuffer sb = new StringBuffer(str);
						sb.delete(editIndex - 1, editIndex);
						accountEdit.setText(sb.toString());
						Selection.setSelection(accountEdit.getText(), editIndex - 1);
					}
				}
			} else if (id == R.id.zm_btn_delete) {
				// Same backspace rule for the delete key on the letter keyboard.
				if (accountEdit.getText().length() > 0) {
					String str = accountEdit.getText().toString();
					int editIndex = accountEdit.getSelectionStart();
					if (editIndex > 0) {
						StringBuffer sb = new StringBuffer(str);
						sb.delete(editIndex - 1, editIndex);
						accountEdit.setText(sb.toString());
						Selection.setSelection(accountEdit.getText(), editIndex - 1);
					}
				}
			} else if (id == R.id.digit_btn_abc) {
				// The keyboard being left is dismissed first so only one popup covers the screen
				// at a time.
				if (mPbDigitKeyboardZh != null) {
					mPbDigitKeyboardZh.dismiss();
				}
				// Create on first use and register its listeners once; after that ResetKeyboard
				// only binds the existing keyboard to the account field again.
				if (mPbABCKeyboardZh == null) {
					mPbABCKeyboardZh = new PbABCKeyboard(mActivity, keyboardClickListener, accountEdit);
					setupKeyboardListener(mPbABCKeyboardZh);
				} else {
					mPbABCKeyboardZh.ResetKeyboard(accountEdit);
				}

				// 设置范围外可点击
				mPbABCKeyboardZh.setOutsideTouchable(true);
				// 不抢焦点
				mPbABCKeyboardZh.setFocusable(false);

				// 81 is Gravity.BOTTOM (80) combined with Gravity.CENTER_HORIZONTAL (1), which
				// pins the keyboard to the bottom middle of the login layout.
				mPbABCKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.btn_fh_ABC) {
				// Switching from symbols to letters follows the same dismiss, create-or-reset and
				// show order.
				if (mPbSymbolKeyboardZh != null) {
					mPbSymbolKeyboardZh.dismiss();
				}
				if (mPbABCKeyboardZh == null) {
					mPbABCKeyboardZh = new PbABCKeyboard(mActivity, keyboardClickListener, accountEdit);
					setupKeyboardListener(mPbABCKeyboardZh);
				} else {
					mPbABCKeyboardZh.ResetKeyboard(accountEdit);
				}

				// 设置范围外可点击
				mPbABCKeyboardZh.setOutsideTouchable(true);
				// 不抢焦点
				mPbABCKeyboardZh.setFocusable(false);

				mPbABCKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.btn_zm_ABC) {
				// Switching from letters to symbols closes the letter keyboard before the symbol
				// one is shown.
				if (mPbABCKeyboardZh != null) {
					mPbABCKeyboardZh.dismiss();
				}
				if (mPbSymbolKeyboardZh == null) {
					mPbSymbolKeyboardZh = new PbSymbolKeyboard(mActivity, keyboardClickListener, accountEdit);
					setupKeyboardListener(mPbSymbolKeyboardZh);
				} else {
					mPbSymbolKeyboardZh.ResetKeyboard(accountEdit);
				}

				// 设置范围外可点击
				mPbSymbolKeyboardZh.setOutsideTouchable(true);
				// 不抢焦点
				mPbSymbolKeyboardZh.setFocusable(false);

				mPbSymbolKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.digit_btn_add) {
				// The digit keyboard's "add" key opens the symbol keyboard the same way.
				if (mPbDigitKeyboardZh != null) {
					mPbDigitKeyboardZh.dismiss();
				}
				if (mPbSymbolKeyboardZh == null) {
					mPbSymbolKeyboardZh = new PbSymbolKeyboard(mActivity, keyboardClickListener, accountEdit);
					setupKeyboardListener(mPbSymbolKeyboardZh);
				} else {
					mPbSymbolKeyboardZh.ResetKeyboard(accountEdit);
				}

				// 设置范围外可点击
				mPbSymbolKeyboardZh.setOutsideTouchable(true);
				// 不抢焦点
				mPbSymbolKeyboardZh.setFocusable(false);

				mPbSymbolKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.btn_zm_123) {
				// Both "123" keys return to the digit keyboard and build it on first use if
				// needed.
				if (mPbABCKeyboardZh != null) {
					mPbABCKeyboardZh.dismiss();
				}
				if (mPbDigitKeyboardZh == null) {
					mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity, keyboardClickListener, accountEdit);
					setupKeyboardListener(mPbDigitKeyboardZh);
				} else {
					mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
				}

				// 设置范围外可点击
				mPbDigitKeyboardZh.setOutsideTouchable(true);
				// 不抢焦点
				mPbDigitKeyboardZh.setFocusable(false);

				mPbDigitKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.btn_fh_123) {
				if (mPbSymbolKeyboardZh != null) {
					mPbSymbolKeyboardZh.dismiss();
				}
				if (mPbDigitKeyboardZh == null) {
					mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity, keyboardClickListener, accountEdit);
					setupKeyboardListener(mPbDigitKeyboardZh);
				} else {
					mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
				}

				// 设置范围外可点击
				mPbDigitKeyboardZh.setOutsideTouchable(true);
				// 不抢焦点
				mPbDigitKeyboardZh.setFocusable(false);

				mPbDigitKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.digit_btn_Space) {
				// Space uses a fixed one-character string, so the cursor always moves on by
				// exactly one after it is inserted.
				String text = " ";

				if (accountEdit.getText().length() == 0) {
					accountEdit.setText(text);
					accountEdit.setSelection(accountEdit.getText().length());
				} else {
					if (text != null || text == " ") {
						String str = accountEdit.getText().toString();
						int editIndex = accountEdit.getSelectionStart();
						StringBuffer sb = new StringBuffer(str);
						sb.insert(editIndex, text);
						accountEdit.setText(sb.toString());
						if (text == "") {
							Selection.setSelection(accountEdit.getText(), editIndex);
						} else {
							Selection.setSelection(accountEdit.getText(), editIndex + 1);
						}
						return;
					}
				}
			} else if (id == R.id.fh_btn_space) {
				// Same space handling for the symbol keyboard.
				String text = " ";

				if (accountEdit.getText().length() == 0) {
					accountEdit.setText(text);
					accountEdit.setSelection(accountEdit.getText().length());
				} else {
					if (text != null || text == " ") {
						String str = accountEdit.getText().toString();
						int editIndex = accountEdit.getSelectionStart();
						StringBuffer sb = new StringBuffer(str);
						sb.insert(editIndex, text);
						accountEdit.setText(sb.toString());
						if (text == "") {
							Selection.setSelection(accountEdit.getText(), editIndex);
						} else {
							Selection.setSelection(accountEdit.getText(), editIndex + 1);
						}
						return;
					}
				}
			} else if (id == R.id.zm_btn_space) {
				// Same space handling for the letter keyboard.
				String text = " ";

				if (accountEdit.getText().length() == 0) {
					accountEdit.setText(text);
					accountEdit.setSelection(accountEdit.getText().length());
				} else {
					if (text != null || text == " ") {
						String str = accountEdit.getText().toString();
						int editIndex = accountEdit.getSelectionStart();
						StringBuffer sb = new StringBuffer(str);
						sb.insert(editIndex, text);
						accountEdit.setText(sb.toString());
						if (text == "") {
							Selection.setSelection(accountEdit.getText(), editIndex);
						} else {
							Selection.setSelection(accountEdit.getText(), editIndex + 1);
						}
						return;
					}
				}
			}

			else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c
					|| id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f
					|| id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i
					|| id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
					|| id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o
					|| id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r
					|| id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u
					|| id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
					|| id == R.id.btn_zm_y || id == R.id.btn_zm_z) {
				// Letter keys type their button label with the same insert-at-cursor rule as digit
				// keys.
				String text = ((Button) v).getText().toString();

				if (accountEdit.getText().length() == 0) {
					accountEdit.setText(text);
					accountEdit.setSelection(accountEdit.getText().length());
				} else {
					if (text != null) {
						String str = accountEdit.getText().toString();
						int editIndex = accountEdit.getSelectionStart();
						StringBuffer sb = new StringBuffer(str);
						sb.insert(editIndex, text);
						accountEdit.setText(sb.toString());
						Selection.setSelection(accountEdit.getText(), editIndex + 1);
						return;
					}
				}
			} else if (id == R.id.btn_fh_a || id == R.id.btn_fh_b || id == R.id.btn_fh_c
					|| id == R.id.btn_fh_d || id == R.id.btn_fh_e || id == R.id.btn_fh_f
					|| id == R.id.btn_fh_g || id == R.id.btn_fh_h || id == R.id.btn_fh_i
					|| id == R.id.btn_fh_j || id == R.id.btn_fh_k || id == R.id.btn_fh_l
					|| id == R.id.btn_fh_m || id == R.id.btn_fh_n || id == R.id.btn_fh_o
					|| id == R.id.btn_fh_p || id == R.id.btn_fh_q || id == R.id.btn_fh_r
					|| id == R.id.btn_fh_s || id == R.id.btn_fh_t || id == R.id.btn_fh_u
					|| id == R.id.btn_fh_v || id == R.id.btn_fh_w || id == R.id.btn_fh_x
					|| id == R.id.btn_fh_y || id == R.id.btn_fh_z || id == R.id.btn_fh_1
					|| id == R.id.btn_fh_2) {
				// Symbol keys, including btn_fh_1 and btn_fh_2, type their button label with the
				// same insert-at-cursor rule.
				String text = ((Button) v).getText().toString();
				if (accountEdit.getText().length() == 0) {
					accountEdit.setText(text);
					accountEdit.setSelection(accountEdit.getText().length());
				} else {
					if (text != null) {
						String str = accountEdit.getText().toString();
						int editIndex = accountEdit.getSelectionStart();
						StringBuffer sb = new StringBuffer(str);
						sb.insert(editIndex, text);
						accountEdit.setText(sb.toString());
						Selection.setSelection(accountEdit.getText(), editIndex + 1);
						return;
					}
				}
			}

			}

	};
}
