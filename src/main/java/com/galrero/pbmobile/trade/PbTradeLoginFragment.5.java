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
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

/**
 * 交易登录
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,PbOnThemeChangedListener {
	public PbDigitKeyboard mPbDigitKeyboardYzm;// 数字安全键盘
	public PbABCKeyboard mPbABCKeyboardYzm;// abc安全键盘
	public PbSymbolKeyboard mPbSymbolKeyboardYzm;// 符号安全键盘
	private View rootView;
	private ImageView logoImage;
	private EditText codeEdit;
	/**
	 * One click handler serves all three popup keyboards (digit, ABC, symbol); each keyboard is
	 * built with this listener, so every key id from any of them must be handled here or the tap
	 * is ignored.
	 */
	private View.OnClickListener keyboardClickListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.digit_btn_fx || id == R.id.digit_btn_mh
					|| id == R.id.digit_btn_th || id == R.id.digit_btn_wh
					|| id == R.id.digit_btn_aide || id == R.id.digit_btn_stop
					|| id == R.id.digit_btn_comma || id == R.id.digit_btn_0
					|| id == R.id.digit_btn_1 || id == R.id.digit_btn_2
					|| id == R.id.digit_btn_3 || id == R.id.digit_btn_4
					|| id == R.id.digit_btn_5 || id == R.id.digit_btn_6
					|| id == R.id.digit_btn_7 || id == R.id.digit_btn_8
					|| id == R.id.digit_btn_9) {
				String szNumber = ((Button) v).getText().toString();
				// On an empty field the label replaces the text outright and the caret goes to the
				// end, so no selection index is needed.
				if (codeEdit.getText().length() == 0) {
					codeEdit.setText(szNumber);
					codeEdit.setSelection(codeEdit.getText().length());
				} else {
					if (szNumber != null) {
						String strOrig = codeEdit.getText().toString();
						// getSelectionStart() is the insertion point; with a range selected the
						// text is inserted at its start and the selected text is kept, not
						// replaced.
						int index = codeEdit.getSelectionStart();
						StringBuffer buffer = new StringBuffer(strOrig);
						buffer = buffer.insert(index, szNumber);
						codeEdit.setText(buffer.toString());
						// The caret moves one past the insertion point, which assumes the key
						// label is exactly one character; a longer label would leave the caret
						// inside the inserted text.
						Selection
								.setSelection(codeEdit.getText(), index + 1);
					}
				}

			} else if (id == R.id.digit_btn_finish) {
				// 完成，关闭小键盘
				mPbDigitKeyboardYzm.dismiss();
			} else if (id == R.id.fh_btn_finish) {
				// 完成，关闭小键盘
				mPbSymbolKeyboardYzm.dismiss();
			} else if (id == R.id.zm_btn_finish) {
				// 完成，关闭小键盘
				mPbABCKeyboardYzm.dismiss();
			} else if (id == R.id.digit_btn_delete) {
				// 删除
				if (codeEdit.getText().length() > 0) {
					String strOrig = codeEdit.getText().toString();
					int index = codeEdit.getSelectionStart();
					if (index > 0) {
						StringBuffer buffer = new StringBuffer(strOrig);
						// Removes the single character just before the caret, like a backspace;
						// when the caret is at position 0 nothing happens even if the field has
						// text.
						buffer = buffer.delete(index - 1, index);
						codeEdit.setText(buffer.toString());
						// After "abc|d" (caret 3) the delete leaves "ab|d" with the caret at 2.
						Selection.setSelection(codeEdit.getText(), index - 1);
					}
				}
			} else if (id == R.id.fh_btn_delete) {
				// 删除
				if (codeEdit.getText().length() > 0) {
					String strOrig = codeEdit.getText().toString();
					int index = codeEdit.getSelectionStart();
					if (index > 0) {
						StringBuffer buffer = new StringBuffer(strOrig);
						buffer = buffer.delete(index - 1, index);
						codeEdit.setText(buffer.toString());
						Selection.setSelection(codeEdit.getText(), index - 1);
					}
				}
			} else if (id == R.id.zm_btn_delete) {
				// 删除
				if (codeEdit.getText().length() > 0) {
					String strOrig = codeEdit.getText().toString();
					int index = codeEdit.getSelectionStart();
					if (index > 0) {
						StringBuffer buffer = new StringBuffer(strOrig);
						buffer = buffer.delete(index - 1, index);
						codeEdit.setText(buffer.toString());
						Selection.setSelection(codeEdit.getText(), index - 1);
					}
				}
			} else if (id == R.id.digit_btn_abc) {
				// 字母
				if (mPbDigitKeyboardYzm != null) {
					mPbDigitKeyboardYzm.dismiss();
				}
				// Each keyboard is created once, lazily, and reused afterwards; ResetKeyboard
				// rebinds the existing instance to codeEdit instead of allocating a new popup.
				if (mPbABCKeyboardYzm == null) {
					mPbABCKeyboardYzm = new PbABCKeyboard(
							mActivity, keyboardClickListener2,
							codeEdit);
					setupKeyboardListener(mPbABCKeyboardYzm);
				} else {
					// 设置输入框
					mPbABCKeyboardYzm.ResetKeyboard(codeEdit);
				}
				// 设置点击屏幕其它地方时是否消失
				mPbABCKeyboardYzm.setOutsideTouchable(true);
				// 设置是否能能获取焦点
				mPbABCKeyboardYzm.setFocusable(false);
				// 显示窗口
				mPbABCKeyboardYzm.showAtLocation(
						rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.btn_fh_ABC) {
				// 字母
				if (mPbSymbolKeyboardYzm != null) {
					mPbSymbolKeyboardYzm.dismiss();
				}
				if (mPbABCKeyboardYzm == null) {
					mPbABCKeyboardYzm = new PbABCKeyboard(
							mActivity, keyboardClickListener2,
							codeEdit);
					setupKeyboardListener(mPbABCKeyboardYzm);
				} else {
					// 设置输入框
					mPbABCKeyboardYzm.ResetKeyboard(codeEdit);
				}
				// 设置点击屏幕其它地方时是否消失
				mPbABCKeyboardYzm.setOutsideTouchable(true);
				// 设置是否能能获取焦点
				mPbABCKeyboardYzm.setFocusable(false);
				// 显示窗口
				mPbABCKeyboardYzm.showAtLocation(
						rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.btn_zm_ABC) {
				// 符号
				if (mPbABCKeyboardYzm != null) {
					mPbABCKeyboardYzm.dismiss();
				}
				if (mPbSymbolKeyboardYzm == null) {
					mPbSymbolKeyboardYzm = new PbSymbolKeyboard(
							mActivity, keyboardClickListener2,
							codeEdit);
					setupKeyboardListener(mPbSymbolKeyboardYzm);
				} else {
					// 设置输入框
					mPbSymbolKeyboardYzm.ResetKeyboard(codeEdit);
				}
				// 设置点击屏幕其它地方时是否消失
				mPbSymbolKeyboardYzm.setOutsideTouchable(true);
				// 设置是否能能获取焦点
				mPbSymbolKeyboardYzm.setFocusable(false);
				// 显示窗口
				mPbSymbolKeyboardYzm.showAtLocation(
						rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.digit_btn_add) {
				// 符号
				if (mPbDigitKeyboardYzm != null) {
					mPbDigitKeyboardYzm.dismiss();
				}
				if (mPbSymbolKeyboardYzm == null) {
					mPbSymbolKeyboardYzm = new PbSymbolKeyboard(
							mActivity, keyboardClickListener2,
							codeEdit);
					setupKeyboardListener(mPbSymbolKeyboardYzm);
				} else {
					// 设置输入框
					mPbSymbolKeyboardYzm.ResetKeyboard(codeEdit);
				}
				// 设置点击屏幕其它地方时是否消失
				mPbSymbolKeyboardYzm.setOutsideTouchable(true);
				// 设置是否能能获取焦点
				mPbSymbolKeyboardYzm.setFocusable(false);
				// 显示窗口
				mPbSymbolKeyboardYzm.showAtLocation(
						rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.btn_zm_123) {
				// 数字
				if (mPbABCKeyboardYzm != null) {
					mPbABCKeyboardYzm.dismiss();
				}
				if (mPbDigitKeyboardYzm == null) {
					mPbDigitKeyboardYzm = new PbDigitKeyboard(
							mActivity, keyboardClickListener2,
							codeEdit);
					setupKeyboardListener(mPbDigitKeyboardYzm);
				} else {
					// 设置输入框
					mPbDigitKeyboardYzm.ResetKeyboard(codeEdit);
				}
				// 设置点击屏幕其它地方时是否消失
				mPbDigitKeyboardYzm.setOutsideTouchable(true);
				// 设置是否能能获取焦点
				mPbDigitKeyboardYzm.setFocusable(false);
				// 显示窗口
				mPbDigitKeyboardYzm.showAtLocation(
						rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.btn_fh_123) {
				// 数字
				if (mPbSymbolKeyboardYzm != null) {
					mPbSymbolKeyboardYzm.dismiss();
				}
				if (mPbDigitKeyboardYzm == null) {
					mPbDigitKeyboardYzm = new PbDigitKeyboard(
							mActivity, keyboardClickListener2,
							codeEdit);
					setupKeyboardListener(mPbDigitKeyboardYzm);
				} else {
					// 设置输入框
					mPbDigitKeyboardYzm.ResetKeyboard(codeEdit);
				}
				// 设置点击屏幕其它地方时是否消失
				mPbDigitKeyboardYzm.setOutsideTouchable(true);
				// 设置是否能能获取焦点
				mPbDigitKeyboardYzm.setFocusable(false);
				// 显示窗口
				mPbDigitKeyboardYzm.showAtLocation(
						rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.digit_btn_Space) {
				// 空格
				String szNumber = " ";
				if (codeEdit.getText().length() == 0) {
					codeEdit.setText(szNumber);
					codeEdit.setSelection(codeEdit.getText().length());
				} else {
					int end = szNumber.length();
					// szNumber is a non-null literal, so this condition is always true and the
					// insert always runs; the zero-length branch below is never taken because the
					// string is one space long.
					if (szNumber != null || end == szNumber.trim().length()) {
						String strOrig = codeEdit.getText().toString();
						int index = codeEdit.getSelectionStart();
						StringBuffer buffer = new StringBuffer(strOrig);
						buffer = buffer.insert(index, szNumber);
						codeEdit.setText(buffer.toString());
						if (szNumber.length() == 0) {
							Selection.setSelection(codeEdit.getText(), index);
						} else {
							Selection.setSelection(codeEdit.getText(),
									index + 1);
						}
					}
				}
			} else if (id == R.id.fh_btn_space) {
				// 空格
				String szNumber = " ";
				if (codeEdit.getText().length() == 0) {
					codeEdit.setText(szNumber);
					codeEdit.setSelection(codeEdit.getText().length());
				} else {
					int end = szNumber.length();
					if (szNumber != null || end == szNumber.trim().length()) {
						String strOrig = codeEdit.getText().toString();
						int index = codeEdit.getSelectionStart();
						StringBuffer buffer = new StringBuffer(strOrig);
						// Unlike the sibling branches, the insert result is not reassigned;
						// StringBuffer.insert changes the buffer in place, so the outcome is the
						// same.
						buffer.insert(index, szNumber);
						codeEdit.setText(buffer.toString());
						if (szNumber.length() == 0) {
							Selection.setSelection(codeEdit.getText(), index);
						} else {
							Selection.setSelection(codeEdit.getText(),
									index + 1);
						}
					}
				}
			} else if (id == R.id.zm_btn_space) {
				// 空格
				String szNumber = " ";
				if (codeEdit.getText().length() == 0) {
					codeEdit.setText(szNumber);
					codeEdit.setSelection(codeEdit.getText().length());
				} else {
					int end = szNumber.length();
					if (szNumber != null || end == szNumber.trim().length()) {
						String strOrig = codeEdit.getText().toString();
						int index = codeEdit.getSelectionStart();
						StringBuffer buffer = new StringBuffer(strOrig);
						buffer = buffer.insert(index, szNumber);
						codeEdit.setText(buffer.toString());
						if (szNumber.length() == 0) {
							Selection.setSelection(codeEdit.getText(), index);
						} else {
							Selection.setSelection(codeEdit.getText(),
									index + 1);
						}
					}
				}
			} else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b
					|| id == R.id.btn_zm_c || id == R.id.btn_zm_d
					|| id == R.id.btn_zm_e || id == R.id.btn_zm_f
					|| id == R.id.btn_zm_g || id == R.id.btn_zm_h
					|| id == R.id.btn_zm_i || id == R.id.btn_zm_j
					|| id == R.id.btn_zm_k || id == R.id.btn_zm_l
					|| id == R.id.btn_zm_m || id == R.id.btn_zm_n
					|| id == R.id.btn_zm_o || id == R.id.btn_zm_p
					|| id == R.id.btn_zm_q || id == R.id.btn_zm_r
					|| id == R.id.btn_zm_s || id == R.id.btn_zm_t
					|| id == R.id.btn_zm_u || id == R.id.btn_zm_v
					|| id == R.id.btn_zm_w || id == R.id.btn_zm_x
					|| id == R.id.btn_zm_y || id == R.id.btn_zm_z) {
				// a-z
				String szNumber = ((Button) v).getText().toString();
				if (codeEdit.getText().length() == 0) {
					codeEdit.setText(szNumber);
					codeEdit.setSelection(codeEdit.getText().length());
				} else {
					if (szNumber != null) {
						String strOrig = codeEdit.getText().toString();
						int index = codeEdit.getSelectionStart();
						StringBuffer buffer = new StringBuffer(strOrig);
						buffer = buffer.insert(index, szNumber);
						codeEdit.setText(buffer.toString());
						Selection
								.setSelection(codeEdit.getText(), index + 1);
					}
				}
			} else if (id == R.id.btn_fh_a || id == R.id.btn_fh_b
					|| id == R.id.btn_fh_c || id == R.id.btn_fh_d
					|| id == R.id.btn_fh_e || id == R.id.btn_fh_f
					|| id == R.id.btn_fh_g || id == R.id.btn_fh_h
					|| id == R.id.btn_fh_i || id == R.id.btn_fh_j
					|| id == R.id.btn_fh_k || id == R.id.btn_fh_l
					|| id == R.id.btn_fh_m || id == R.id.btn_fh_n
					|| id == R.id.btn_fh_o || id == R.id.btn_fh_p
					|| id == R.id.btn_fh_q || id == R.id.btn_fh_r
					|| id == R.id.btn_fh_s || id == R.id.btn_fh_t
					|| id == R.id.btn_fh_u || id == R.id.btn_fh_v
					|| id == R.id.btn_fh_w || id == R.id.btn_fh_x
					|| id == R.id.btn_fh_y || id == R.id.btn_fh_z

					|| id == R.id.btn_fh_1 || id == R.id.btn_fh_2) {
				// 符号
				String szNumber = ((Button) v).getText().toString();
				if (codeEdit.getText().length() == 0) {
					codeEdit.setText(szNumber);
					codeEdit.setSelection(codeEdit.getText().length());
				} else {
					if (szNumber != null) {
						String strOrig = codeEdit.getText().toString();
						int index = codeEdit.getSelectionStart();
						StringBuffer buffer = new StringBuffer(strOrig);
						buffer = buffer.insert(index, szNumber);
						codeEdit.setText(buffer.toString());
						Selection
								.setSelection(codeEdit.getText(), index + 1);
					}
				}
			}

		}
	};

}
