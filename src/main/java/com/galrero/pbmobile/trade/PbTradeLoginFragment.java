package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PbOnThemeChangedListener {

    /**
     * Message code for this fragment's handler, meaning the login data is ready; it is handled by
     * onLoginDataReady.
     */
    public static final int LOGIN_DATA_OK = 6666;

    static final int MAX_LOGIN_RETRY = 3;

    public static final int LOCAL_TIMEOUT_TIME = 45;

    public static final String TRADE_LOGIN_CID = "com.boyitest.pbmobile.TRADE_LOGIN_CID";

    /**
     * Online-time choices in minutes. Index i pairs with TRADE_ONLINE_TIME_STRING_ARRAY[i], so
     * both arrays must keep the same length and order.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = {5, 10, 15, 30, 60};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY = {"5分钟", "10分钟", "15分钟", "30分钟", "60分钟"};

    private boolean riskBookRead = true;

    private boolean pendingSubmit = false;

    private boolean passwordCleared = false;

    private boolean isLoggingIn = false;

    private int loginTypeIndex = 0;

    private int currentNodeIndex = 0;

    /**
     * -1 means no login type is pending; it is reset to this value whenever a history account is
     * picked.
     */
    private int pendingLoginTypeIndex = -1;

    private boolean isLastStep;

    private boolean loginTypeLocked;

    private boolean fromHome;

    private boolean fixedLoginType;

    private boolean isQuickLogin;

    private boolean gotLoginReply;

    private boolean gotAccountReply;

    private boolean gotNodeReply;

    private boolean authCheckFlag;

    private int verifyTypeIndex = 0;

    private String brokerId;

    private String businessType;

    private String accountCache;

    private String brokerCode;

    private String account;

    // The password as typed; the edit box may only show mask characters
    private String password;

    private String loginType;

    private String loginTypeDesc;

    private String nodeName;

    private String lastErrorMessage;

    private String lastCode;

    private int accountIndex = 0;

    private int selectedNodeIndex;

    /**
     * -1 until a login request is issued.
     */
    private int currentCid = -1;

    private String riskBookContent;
    private String configText;
    /**
     * Starts at 4 and can be replaced later.
     */
    private int maxPasswordLength = 4;
    private int loginStep;

    private JSONObject loginConfig;
    private JSONObject nodeConfig;
    private JSONObject accountConfig;
    private JSONArray loginTypeArray;
    private JSONArray nodeArray;
    private JSONArray accountArray;
    private JSONArray businessArray;
    private JSONArray verifyTypeArray;

    private boolean isLoginRetry = false;

    private boolean isPasswordVisible = false;

    private boolean isSwitchingAccount;

    private Timer loginTimer;

    /**
     * Every account list starts empty rather than null.
     */
    private ArrayList<String> accountNames = new ArrayList<String>();
    private ArrayList<String> loginTypeNames = new ArrayList<String>();
    private ArrayList<PbUser> historyAccounts = new ArrayList<PbUser>();
    private Map<String, Integer> loginTypeIndexes;

    private ArrayList<PbUser> accountListCopy = new ArrayList<PbUser>();
    private List<PbUser> alreadyLoginUsers;
    public PbDigitKeyboard mPbDigitKeyboard;
    public PbSymbolKeyboard mPbSymbolKeyboard;
    public PbABCKeyboard mPbABCKeyboard;
    public PbDigitKeyboard mPbDigitKeyboardZh;
    public PbSymbolKeyboard mPbSymbolKeyboardZh;
    public PbABCKeyboard mPbABCKeyboardZh;

    public PbDigitKeyboard mPbDigitKeyboardTxmm;
    public PbSymbolKeyboard mPbSymbolKeyboardTxmm;
    public PbABCKeyboard mPbABCKeyboardTxmm;
    public PbDigitKeyboard mPbDigitKeyboardYzm;
    public PbSymbolKeyboard mPbSymbolKeyboardYzm;
    public PbABCKeyboard mPbABCKeyboardYzm;

    PbHandler loginHandler = new PbHandler() {
        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            if (!preHandleMessage(message)) {
                return;
            }
            JSONObject object = (JSONObject) data.get("jData");
            int moduleId = data.getInt("moduleId");
            int functionNo = data.getInt("functionNO");
            int reservId = data.getInt("reservId");
            int status = data.getInt("status");
            switch (message.what) {
                case LOGIN_DATA_OK:
                    PbTradeLoginFragment.this.onLoginDataReady();
                    break;
                case 100030: {
                    // Ask before logging out the account at this index
                    final int index = message.arg1;
                    new PbAlertDialog(PbTradeLoginFragment.this.mActivity).builder().setTitle("提示")
                            .setMsg("确认退出该账号吗？")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PbTradeLoginFragment.this.logoutAccount(index);
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    break;
                }
                case 1000:
                    if (object == null) {
                        return;
                    }
                    // Field "1" is the reply code, and any negative value means failure. The
                    // progress dialog, the login timer, the views and the login flags are all
                    // reset before the message is shown, so the form can be used again right away.
                    if (PbSTD.StringToInt(object.getAsString("1")) < 0) {
                        PbTradeLoginFragment.this.closeProgress();
                        PbTradeLoginFragment.this.stopLoginTimer();
                        PbTradeLoginFragment.this.resetLoginViews();
                        PbTradeLoginFragment.this.resetFlags();
                        String errorMsg = (String) object.get("2");
                        // A missing or empty field "2" falls back to a generic server error text,
                        // so the user never sees a blank message.
                        String displayMsg = errorMsg == null || errorMsg.isEmpty() ? "服务器异常" : errorMsg;
                        PbTradeLoginFragment.this.showErrorMessage(displayMsg);
                        break;
                    }
                    // Reply routing for module-independent replies goes by function number; a
                    // function number not listed here is ignored without any reset.
                    if (functionNo == 6011) {
                        PbTradeLoginFragment.this.processLoginReply(object, reservId);
                    } else if (functionNo == 6018) {
                        PbTradeLoginFragment.this.processQueryReply(reservId);
                    } else if (functionNo == 6014) {
                        PbTradeLoginFragment.this.processConfirmReply(reservId);
                    } else if (functionNo == 6040) {
                        PbTradeLoginFragment.this.processInfoReply(reservId);
                    }
                    break;
                case 1002:
                    // Message 1002 is handled only for module 90002; replies from other modules
                    // pass through untouched.
                    if (moduleId != 90002) {
                        break;
                    }
                    // A null payload returns before the switch ends, just like message 1000, so no
                    // error is shown and no state is reset.
                    if (object == null) {
                        return;
                    }
                    if (PbSTD.StringToInt(object.getAsString("1")) < 0) {
                        PbTradeLoginFragment.this.closeProgress();
                        PbTradeLoginFragment.this.stopLoginTimer();
                        PbTradeLoginFragment.this.resetLoginViews();
                        PbTradeLoginFragment.this.resetFlags();
                        String errorMsg = (String) object.get("2");
                        String displayMsg = errorMsg == null || errorMsg.isEmpty() ? "服务器异常" : errorMsg;
                        PbTradeLoginFragment.this.showErrorMessage(displayMsg);
                        break;
                    }
                    if (functionNo == 56004) {
                        PbTradeLoginFragment.this.processCloudLoginReply(object, reservId);
                    } else if (functionNo == 6018) {
                        PbTradeLoginFragment.this.processQueryReply(reservId);
                    } else if (functionNo == 6040) {
                        PbTradeLoginFragment.this.processInfoReply(reservId);
                    } else if (functionNo == 56005) {
                        ((PbBaseActivity) PbTradeLoginFragment.this.mActivity).processPopWindow(object, reservId);
                    } else if (functionNo == 56003 || functionNo == 6091) {
                        ((PbBaseActivity) PbTradeLoginFragment.this.mActivity).processPushNoticeDialog(object);
                    }
                    break;
                case 1003:
                    // A connect event from either module 90002 or 90003 starts the same connected
                    // handling.
                    if (moduleId == 90002 || moduleId == 90003) {
                        PbTradeLoginFragment.this.handleConnected();
                    }
                    break;
                case 1004:
                    // For module 90002, a failed status with a positive reservId counts as a
                    // disconnect only when that account's trade data is marked as logged in. A
                    // drop for an account that never logged in is ignored.
                    if (status < 0 && reservId > 0 && moduleId == 90002) {
                        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(reservId);
                        if (currentTradeData != null && currentTradeData.mTradeLoginFlag) {
                            PbTradeLoginFragment.this.handleDisconnect();
                        }
                        break;
                    }
                    // Module 90003 disconnects are always handled, whatever the status or
                    // reservId.
                    if (moduleId == 90003) {
                        PbTradeLoginFragment.this.handleDisconnect();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int selectItem) {
            // The callback can fire after the list is emptied; returning early keeps
            // get(selectItem) from throwing.
            if (accountListCopy == null || accountListCopy.isEmpty()) {
                return;
            }
            selectedUser = accountListCopy.get(selectItem);
            // Clearing the pending login type before refreshing the nodes makes the refresh use
            // the selected user's own settings rather than a choice left over from before.
            pendingLoginTypeIndex = -1;
            refreshNodeSelection();

            String infoBroker = selectedUser.getAccount();
            accountEdit.setText(infoBroker);
            // The cursor is placed after the filled-in account so further typing appends to it.
            accountEdit.setSelection(infoBroker.length());
        }
    };

    // Handles the on-screen keyboards of the password box: the real text goes to password,
    // the box shows it or a mask character
    private View.OnClickListener passwordKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String keyText = ((Button) v).getText().toString();
            int id = v.getId();
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2 || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4 || id == R.id.btn_digit_5 || id == R.id.btn_digit_6
                    || id == R.id.btn_digit_7 || id == R.id.btn_digit_8 || id == R.id.btn_digit_9
                    || id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e || id == R.id.btn_zm_f || id == R.id.btn_zm_g || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q || id == R.id.btn_zm_r || id == R.id.btn_zm_s || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z || id == R.id.btn_zm_space) {
                // An empty box means a fresh entry, so password is replaced rather than appended
                // to. This also resets any stale value left in password.
                if (passwordEdit.getText().length() == 0) {
                    password = keyText;
                    if (!isPasswordVisible) {
                        passwordEdit.setText("●");
                    } else {
                        passwordEdit.setText(keyText);
                    }
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else if (keyText != null) {
                    String shown = passwordEdit.getText().toString();
                    String newShown = !isPasswordVisible ? shown + "●" : shown + keyText;
                    password = password + keyText;
                    passwordEdit.setText(newShown);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            } else if (id == R.id.btn_digit_del) {
                // Deletion runs only while the box has text. Since both strings grow together,
                // password is then at least one character long and substring does not throw.
                if (passwordEdit.getText().length() > 0) {
                    String shown = passwordEdit.getText().toString();
                    String newShown = shown.substring(0, shown.length() - 1);
                    password = password.substring(0, password.length() - 1);
                    passwordEdit.setText(newShown);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            } else if (id == R.id.btn_digit_ABC) {
                if (pwdKeyboard != null) {
                    pwdKeyboard.dismiss();
                }
                // The letter keyboard is created on first use and then reused with ResetKeyboard,
                // so repeated switches do not stack new popups.
                if (zmKeyboard == null) {
                    zmKeyboard = new PbStockZMKeyBoard(mActivity,
                            PbTradeLoginFragment.this.passwordKeyboardListener, passwordEdit, true);
                } else {
                    zmKeyboard.ResetKeyboard(passwordEdit);
                }
                zmKeyboard.setOutsideTouchable(true);
                // With focus off, the popup does not take input focus from the password box, and
                // outside touches can still close it.
                zmKeyboard.setFocusable(false);
                // 81: bottom, centered horizontally
                zmKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
            } else if (id == R.id.btn_zm_123) {
                if (zmKeyboard != null) {
                    zmKeyboard.dismiss();
                }
                // This mirrors the letter branch: the digit popup is dismissed and recreated only
                // once, and the two keyboards are never shown together.
                if (pwdKeyboard == null) {
                    pwdKeyboard = new PbPasswordDigitKeyBoard(mActivity,
                            PbTradeLoginFragment.this.passwordKeyboardListener, passwordEdit);
                } else {
                    pwdKeyboard.ResetKeyboard(passwordEdit);
                }
                pwdKeyboard.setOutsideTouchable(true);
                pwdKeyboard.setFocusable(false);
                pwdKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
            } else if (id == R.id.btn_zm_confirm) {
                // The confirm key can only come from the letter keyboard, so zmKeyboard has
                // already been created by the time this runs.
                zmKeyboard.dismiss();
            }
        }
    };

    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private PbHistoryAccountPopWindow historyAccountPopWindow;
    private PbHistoryAccountPopWindowAdapter historyAccountAdapter;

    private PbUser currentUser;
    private PbUser selectedUser;
    private int pageIndex;
    private int scrollDis;
    private EditText focusedEdit;
    private PbOnTradeFragmentListener tradeFragmentListener;

    private PbThemeChangeReceiver themeChangeReceiver;

    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;

    private View rootView;
    private RelativeLayout headLayout;
    private ImageView logoImage;
    private EditText accountEdit;
    private ImageView accountDropdownIcon;
    private ImageView clearAccountIcon;
    private PbPasswordDigitKeyBoard pwdKeyboard;
    private PbPasswordDigitKeyBoard accountDigitKeyBoard;
    private PbPasswordDigitKeyBoard passwordDigitKeyBoard;
    private PbStockZMKeyBoard zmKeyboard;
    private PbStockZMKeyBoard accountZMKeyBoard;
    private PbStockZMKeyBoard passwordZMKeyBoard;
    private RelativeLayout accountListLayout;
    private ListView accountListView;
    private TextView accountHintLabel;
    private RelativeLayout loginTypeLayout;
    private PopupWindow accountTypePopWindow;
    private TextView loginTypeText;
    private ImageView loginTypeArrow;
    private ListView accountTypeListView;
    private PopupWindow accountPopupWindow;
    private RelativeLayout accountEditLayout;
    private EditText commPasswordEdit;
    private ImageView clearPasswordIcon;
    private ListView alreadyLoginListView;
    private TextView commPasswordLabel;
    private RelativeLayout accountLayout3;
    private RelativeLayout codeLayout;
    private TextView codeHintLabel;
    private EditText codeEdit;
    private ImageView checkCodeImage;
    private ImageView clearCodeIcon;
    private TextView errorLabel;
    private Button loginButton;
    private Button loginButton2;
    private LinearLayout formLayout;
    private LinearLayout loginContainer;
    private LinearLayout contentLayout;
    private TextView loginHintText;
    private LinearLayout accountLayout2;
    private RelativeLayout serverLayout;
    private TextView serverText;
    private ImageView serverArrow;

    private TextView readFileWord1;
    private CheckBox riskBookCheckBox;
    private PbRiskBookDialog riskBookDialog;
    private Button clearButton;

    private Dialog countdownDialog;
    private TextView currentTimeoutText;
    private TextView countdownText;

    private Dialog loadingDialog;
    private PbAlertDialog alertDialog;
    private CheckBox saveAccountCheckBox;
    private TextView keyLabel;
    private EditText passwordEdit;
    private CheckBox showPasswordCheckBox;

    private boolean alreadyLoginShown = false;

}
