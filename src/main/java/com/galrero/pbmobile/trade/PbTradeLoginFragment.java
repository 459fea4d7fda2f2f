/*
 * Runs a trade-account login screen. It fills the type, server node, account-type and verify-type
 * pickers from a JSON config read through the trade-speed module. Account, password, code and
 * communication-password input arrives through custom on-screen keyboards, and requestLogin sends
 * the login through the trade request service on a worker thread. Replies reach loginHandler as
 * messages, and each expected reply for currentCid sets a flag; beginPageMonitor sends
 * LOGIN_DATA_OK once the flags its mode needs are set, and openAccountFallback then saves the
 * account history and navigates by login type. A repeating 45-second timer and the 1003/1004
 * messages end a failed attempt by clearing the flags and input.
 */
package com.galrero.pbmobile.trade;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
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
import com.galrero.pbmobile.customui.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbFileUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * One onClick and one onCheckedChanged serve every view registered with this, and they tell views
 * apart only by id. Theme broadcasts come back through onThemeChanged, which recolours the page
 * with the same code initData uses.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PbOnThemeChangedListener {

    /**
     * Message code for this fragment's handler, meaning the login data is ready; it is handled by
     * openAccountFallback.
     */
    public static final int LOGIN_DATA_OK = 6666;

    static final int MAX_LOGIN_RETRY = 3;

    /**
     * Counted in seconds. startLoginTimer multiplies it by 1000, so both the first check and each
     * later check come 45000 ms apart.
     */
    public static final int LOCAL_TIMEOUT_TIME = 45;

    /**
     * The same literal is used as the intent extra key in openPwdChangeActivity, which carries the
     * login cid to the password change screen.
     */
    public static final String TRADE_LOGIN_CID = "com.boyitest.pbmobile.TRADE_LOGIN_CID";

    /**
     * Minutes, matched by index with TRADE_ONLINE_TIME_STRING_ARRAY. For example, grid position 3
     * in showOnlineTimeDialog maps to 30 minutes, and that value is stored under the Timeout
     * preference.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = {5, 10, 15, 30, 60};
    /**
     * Labels shown in the online-time grid. The array must stay the same length as
     * TRADE_ONLINE_TIME_ARRAY, because showOnlineTimeDialog walks both with one index.
     */
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY = {"5分钟", "10分钟", "15分钟", "30分钟", "60分钟"};

    /**
     * Gate for the login button: onClick refuses to call doLogin while this is false. initViews
     * sets it true when no risk book is configured, and otherwise from the IsRiskBookRead
     * preference.
     */
    private boolean riskBookRead = true;

    /**
     * Set when the risk book moves from unread to read. handleLoginData then asks for a risk-book
     * confirm for the new cid once the login reply arrives.
     */
    private boolean pendingSubmit = false;

    /**
     * Set true by the password clear icon after the box is emptied. While it is true, toggling the
     * show-password checkbox does not rebuild the box. The next text change in the box sets it
     * false again.
     */
    private boolean passwordCleared = false;

    private boolean isLoggingIn = false;

    /**
     * Position of loginType inside loginTypeList. It is handed to the type picker activity, read
     * back from that activity's result, and kept in step by refreshLoginType.
     */
    private int loginTypeIndex = 0;

    /**
     * Zero-based node index. Config keys are one-based, so the node used is "Node" +
     * (currentNodeIndex + 1), and the trade-speed service receives currentNodeIndex + 1.
     */
    private int currentNodeIndex = 0;

    /**
     * Holds a server node index chosen in the server picker (request 20), or -1 when none is
     * pending. refreshNodeSelection lets a value of 0 or more override the node found from the
     * selected history user, and resetFlags clears it.
     */
    private int pendingLoginTypeIndex = -1;


    /**
     * Set through setLoginType. When true, initViews shows the back image and hides the choice
     * bar, and onClick opens the type picker only when the type is 0 or 5 and both 0 and 5 are in
     * loginTypeList.
     */
    private boolean loginTypeLocked;

    /**
     * Set through setLoginTypeFromHome or by loginByLoginType. Together with loginTypeLocked it
     * keeps refreshLoginType from replacing loginType with the entry at loginTypeIndex.
     */
    private boolean fromHome;

    /**
     * Set through setQuickTrade. In this mode beginPageMonitor needs four reply flags instead of
     * two, and setAuthReady and setSecurityReady are the only paths that set the extra two.
     */
    private boolean fixedLoginType;

    /**
     * Set through setLoginOther. It has the same view effects as loginTypeLocked in initViews, and
     * it sends navigateAfterLogin straight to gotoTradeGuide.
     */
    private boolean isQuickLogin;

    /**
     * Set by handleLoginData after the login reply for currentCid has been stored. It is needed in
     * both modes.
     */
    private boolean gotLoginReply;

    /**
     * Set by setLoginReady when the function 6014 reply for currentCid arrives. It is needed in
     * both modes.
     */
    private boolean gotAccountReply;

    /**
     * Set by setSecurityReady, but only in fixed mode. The local timer also checks it.
     */
    private boolean gotNodeReply;

    /**
     * Set by setAuthReady, but only in fixed mode. resetFlags clears it together with the other
     * three flags.
     */
    private boolean authCheckFlag;

    /**
     * Index into verifyTypes, verifyTypeNames and optionArray, which are filled from the same node
     * and must stay the same length. loadVerifyTypes resets it to 0 and YanZhengAdapter rows
     * change it.
     */
    private int verifyTypeIndex = 0;

    /**
     * Built as ServiceIP + ":" + Port from the Accinfo entry whose CID equals currentCid. It is
     * stored on the user and passed into the saved history user.
     */
    private String brokerId;

    /**
     * The node's XWLB value, copied onto the logged-in user in handleLoginData.
     */
    private String businessType;

    /**
     * Holds the account type code taken from accountTypeList at accountIndex, not the typed
     * account. doLogin sets it before validation, and it is saved in the history user.
     */
    private String accountCache;

    /**
     * The NodeId of the selected node. findNodeIndex also overwrites it while it scans the nodes,
     * and refreshNodeSelection sets it again afterwards.
     */
    private String brokerCode;

    /**
     * Copied from accountEdit in doLogin and used by validation, by the duplicate check and by the
     * saved history user. showAlert's confirm button resets it.
     */
    private String account;

    // The password as typed; the edit box may only show mask characters
    private String password;

    /**
     * One of the type codes handled in the code ("0", "5", "6", "7", "8", "10"). It drives node
     * loading, navigation and the follow-up requests made after login.
     */
    private String loginType;

    /**
     * Display name set by showLoginTypeName. validateLoginInput rejects an empty value, so a type
     * outside the six named ones cannot log in.
     */
    private String loginTypeDesc;

    /**
     * NodeName of the current node. It is shown in the server row and required by
     * validateLoginInput.
     */
    private String nodeName;

    /**
     * The text under key "87" of the login reply, or "" when that key is empty. It is shown inside
     * the link-accounts dialogs.
     */
    private String lastErrorMessage;

    /**
     * The node's PPFType, or "" when absent. handleLoginData copies it into the trade data's
     * mJYGT.
     */
    private String lastCode;

    /**
     * Selected account-type position, used for accountTypeList, accountTypeNames and accountNames
     * alike. It is 0 unless the selected history user matches another account type or a popup row
     * is tapped.
     */
    private int accountIndex = 0;

    private int selectedNodeIndex;

    /**
     * Stays -1 until the worker thread in requestLogin stores a non-negative service result. Reply
     * handlers compare reservId with it and drop replies for any other cid.
     */
    private int currentCid = -1;

    /**
     * Cached text of the risk book asset, so the asset is read only the first time the dialog
     * needs it.
     */
    private String riskBookContent;
    private String configText;
    /**
     * Whatever the name, this holds the selected row of the online-time grid. Its start value 4
     * highlights the last row (60 minutes) when the current minutes match no entry.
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

    /**
     * Mirrors the save-account checkbox and starts from the IsSaveAccount preference, which
     * defaults to true. openAccountFallback passes its inverse to saveLoginAccount.
     */
    private boolean isLoginRetry = false;

    /**
     * Read from the show-password checkbox in initViews and on each ACTION_UP in the password box.
     * The key handlers use it to decide whether to append a mask dot or the real character.
     */
    private boolean isPasswordVisible = false;

    /**
     * True when the current node's CommunicationPassword is 1. The communication-password row is
     * then shown and required, and its text is sent under key 350 with key 349 set to "10".
     */
    private boolean isSwitchingAccount;

    private Timer loginTimer;

    /**
     * Display names of the current node's account types, filled by loadAccountTypes and shown by
     * showAccountTypePopup.
     */
    private ArrayList<String> accountNames = new ArrayList<String>();
    /**
     * Saved accounts for the current login type. It feeds the account popup filter and supplies
     * the default selectedUser.
     */
    private ArrayList<PbUser> historyAccounts = new ArrayList<PbUser>();
    /**
     * Last server node index chosen for each login type, so switching back to a type restores its
     * node. initData3 rebuilds the map.
     */
    private Map<String, Integer> loginTypeIndexes;

    /**
     * Backing list of historyAccountAdapter. Because the adapter keeps this same instance, it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<PbUser> accountListCopy = new ArrayList<PbUser>();
    /**
     * Refilled in place by loadAlreadyLoggedInUsers. PbAlreadyLoginAccountAdapter holds the same
     * instance, so notifyDataSetChanged shows the new contents.
     */
    private List<PbUser> alreadyLoginUsers;
    /**
     * Password-box keyboards, driven by keyboardKeyListener. Each is created on first use, then
     * reused through ResetKeyboard.
     */
    public PbDigitKeyboard mPbDigitKeyboard;
    public PbSymbolKeyboard mPbSymbolKeyboard;
    public PbABCKeyboard mPbABCKeyboard;
    /**
     * Account-box keyboards, driven by keyboardClickListener. They are created lazily the same
     * way.
     */
    public PbDigitKeyboard mPbDigitKeyboardZh;
    public PbSymbolKeyboard mPbSymbolKeyboardZh;
    public PbABCKeyboard mPbABCKeyboardZh;

    /**
     * Communication-password keyboards, driven by commPasswordKeyboardListener.
     */
    public PbDigitKeyboard mPbDigitKeyboardTxmm;
    public PbSymbolKeyboard mPbSymbolKeyboardTxmm;
    public PbABCKeyboard mPbABCKeyboardTxmm;
    /**
     * Verification-code keyboards, driven by codeKeyboardListener.
     */
    public PbDigitKeyboard mPbDigitKeyboardYzm;
    public PbSymbolKeyboard mPbSymbolKeyboardYzm;
    public PbABCKeyboard mPbABCKeyboardYzm;

    /**
     * Receives trade replies and local messages on the thread the handler runs on. initView also
     * installs it as mBaseHandler, and its case order decides which module and function numbers
     * reach the reply methods.
     */
    PbHandler loginHandler = new PbHandler() {
        @Override
        public void handleMessage(Message message) {
            // getData never returns null, so a message that carries no bundle (LOGIN_DATA_OK, the
            // logout message) reads 0 for every int key and null for jData.
            Bundle data = message.getData();
            // When preHandleMessage returns false, the message is dropped before any case runs.
            if (!preHandleMessage(message)) {
                return;
            }
            // jData may be null. Cases 1000 and 1002 return early in that case, while the other
            // cases do not read it.
            JSONObject object = (JSONObject) data.get("jData");
            int moduleId = data.getInt("moduleId");
            int functionNo = data.getInt("functionNO");
            int reservId = data.getInt("reservId");
            int status = data.getInt("status");
            // message.what selects the kind of event. Cases 1000 to 1004 carry the module,
            // function and reservId fields; the other two cases come from this class and from the
            // already-login adapter.
            switch (message.what) {
                // Posted by beginPageMonitor once the needed reply flags are set. It finishes the
                // login on the handler's thread.
                case LOGIN_DATA_OK:
                    PbTradeLoginFragment.this.openAccountFallback();
                    break;
                // The already-login adapter sends this with the row index in arg1, and logout
                // happens only after the user confirms.
                case PbAlreadyLoginAccountAdapter.MSG_LOGOUT_ACCOUNT: {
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
                // Replies from the trade module. A negative code under key "1" means the request
                // failed; otherwise the function number picks the handler, and the reply's
                // reservId is passed on as the cid.
                case 1000:
                    if (object == null) {
                        return;
                    }
                    // On failure, progress, timer, input and flags are all reset, so the next
                    // attempt starts clean. The server's text under key "2" is shown, or a fixed
                    // fallback message when it is empty.
                    if (PbSTD.StringToInt(object.getAsString("1")) < 0) {
                        PbTradeLoginFragment.this.closeProgress();
                        PbTradeLoginFragment.this.stopLoginTimer();
                        PbTradeLoginFragment.this.resetLoginInputs();
                        PbTradeLoginFragment.this.resetFlags();
                        String errorMsg = (String) object.get("2");
                        String displayMsg = errorMsg == null || errorMsg.isEmpty() ? "服务器异常" : errorMsg;
                        PbTradeLoginFragment.this.showAlert(displayMsg);
                        break;
                    }
                    // Function 6011 carries the login data, 6018 marks the security step, 6014 the
                    // account step and 6040 the auth step. Any other function number is ignored.
                    if (functionNo == 6011) {
                        PbTradeLoginFragment.this.handleLoginData(object, reservId);
                    } else if (functionNo == 6018) {
                        PbTradeLoginFragment.this.setSecurityReady(reservId);
                    } else if (functionNo == 6014) {
                        PbTradeLoginFragment.this.setLoginReady(reservId);
                    } else if (functionNo == 6040) {
                        PbTradeLoginFragment.this.setAuthReady(reservId);
                    }
                    break;
                // Only module 90002 is handled here. Its failure path is the same as in case 1000.
                case 1002:
                    if (moduleId != 90002) {
                        break;
                    }
                    if (object == null) {
                        return;
                    }
                    if (PbSTD.StringToInt(object.getAsString("1")) < 0) {
                        PbTradeLoginFragment.this.closeProgress();
                        PbTradeLoginFragment.this.stopLoginTimer();
                        PbTradeLoginFragment.this.resetLoginInputs();
                        PbTradeLoginFragment.this.resetFlags();
                        String errorMsg = (String) object.get("2");
                        String displayMsg = errorMsg == null || errorMsg.isEmpty() ? "服务器异常" : errorMsg;
                        PbTradeLoginFragment.this.showAlert(displayMsg);
                        break;
                    }
                    // Function 56004 goes to the security check. 6018 and 6040 are handled as in
                    // case 1000, and 56005, 56003 and 6091 are passed to the host activity's
                    // pop-up and notice handlers.
                    if (functionNo == 56004) {
                        PbTradeLoginFragment.this.handleSecurityCheck(object, reservId);
                    } else if (functionNo == 6018) {
                        PbTradeLoginFragment.this.setSecurityReady(reservId);
                    } else if (functionNo == 6040) {
                        PbTradeLoginFragment.this.setAuthReady(reservId);
                    } else if (functionNo == 56005) {
                        ((PbBaseActivity) PbTradeLoginFragment.this.mActivity).processPopWindow(object, reservId);
                    } else if (functionNo == 56003 || functionNo == 6091) {
                        ((PbBaseActivity) PbTradeLoginFragment.this.mActivity).processPushNoticeDialog(object);
                    }
                    break;
                // Send timeout.
                case 1003:
                    // A send timeout from either module 90002 or 90003 ends the attempt the same
                    // way as the local login timer.
                    if (moduleId == 90002 || moduleId == 90003) {
                        PbTradeLoginFragment.this.onNetworkTimeout();
                    }
                    break;
                // Connection error. For module 90002 with a negative status and a positive
                // reservId, the error only counts when that cid's trade data already has its login
                // flag set; module 90003 errors always count.
                case 1004:
                    if (status < 0 && reservId > 0 && moduleId == 90002) {
                        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(reservId);
                        if (currentTradeData != null && currentTradeData.mTradeLoginFlag) {
                            PbTradeLoginFragment.this.onNetworkError();
                        }
                        break;
                    }
                    if (moduleId == 90003) {
                        PbTradeLoginFragment.this.onNetworkError();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs when a history account row is picked. It makes that user current, clears any pending
     * node so the node comes from the user's NodeId, and fills the account box.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int selectItem) {
            // The popup rows index accountListCopy, so an empty copy means there is nothing to
            // select.
            if (accountListCopy == null || accountListCopy.isEmpty()) {
                return;
            }
            selectedUser = accountListCopy.get(selectItem);
            // Clearing the pending index lets refreshNodeSelection take the node matching the user
            // rather than one picked earlier in the server picker.
            pendingLoginTypeIndex = -1;
            refreshNodeSelection();

            String infoBroker = selectedUser.getAccount();
            // Setting the text fires afterTextChanged. updateAccountPopup then finds the exact
            // match and dismisses the popup.
            accountEdit.setText(infoBroker);
            accountEdit.setSelection(infoBroker.length());
        }
    };

    // Handles the on-screen keyboards of the password box: the real text goes to password,
    // the box shows it or a mask character
    private View.OnClickListener passwordKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The key's label is the character entered; the id only decides which branch handles
            // it.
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
                // The first key replaces password outright, so stale text cannot remain in it. The
                // box gets one mask dot or the character itself.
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
                if (zmKeyboard == null) {
                    zmKeyboard = new PbStockZMKeyBoard(mActivity,
                            PbTradeLoginFragment.this.passwordKeyboardListener, passwordEdit, true);
                } else {
                    zmKeyboard.ResetKeyboard(passwordEdit);
                }
                zmKeyboard.setOutsideTouchable(true);
                zmKeyboard.setFocusable(false);
                // 81: bottom, centered horizontally
                zmKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
            } else if (id == R.id.btn_zm_123) {
                if (zmKeyboard != null) {
                    zmKeyboard.dismiss();
                }
                if (pwdKeyboard == null) {
                    pwdKeyboard = new PbPasswordDigitKeyBoard(mActivity,
                            PbTradeLoginFragment.this.passwordKeyboardListener, passwordEdit);
                } else {
                    pwdKeyboard.ResetKeyboard(passwordEdit);
                }
                pwdKeyboard.setOutsideTouchable(true);
                pwdKeyboard.setFocusable(false);
                pwdKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
            } else if (id == R.id.btn_zm_confirm) {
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
    private ImageView clearAccountIcon;
    private PbPasswordDigitKeyBoard pwdKeyboard;
    private PbPasswordDigitKeyBoard accountDigitKeyBoard;
    private PbPasswordDigitKeyBoard passwordDigitKeyBoard;
    private PbStockZMKeyBoard zmKeyboard;
    private PbStockZMKeyBoard accountZMKeyBoard;
    private PbStockZMKeyBoard passwordZMKeyBoard;
    private RelativeLayout accountListLayout;
    private ListView accountListView;
    private RelativeLayout loginTypeLayout;
    private PopupWindow accountTypePopWindow;
    private TextView loginTypeText;
    private ImageView loginTypeArrow;
    private ListView accountTypeListView;
    private RelativeLayout accountEditLayout;
    private EditText commPasswordEdit;
    private ImageView clearPasswordIcon;
    private ListView alreadyLoginListView;
    private TextView commPasswordLabel;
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
    private EditText passwordEdit;
    private CheckBox showPasswordCheckBox;

    private boolean alreadyLoginShown = false;

    /**
     * Whatever the name, this listener edits codeEdit through passwordDigitKeyBoard and
     * passwordZMKeyBoard. Unlike the password listeners it inserts at the cursor, so the text in
     * the box is the value itself.
     */
    private View.OnClickListener passwordKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // The label of the pressed key is the text inserted.
            String keyCode = ((Button) v).getText().toString();
            switch (v.getId()) {
                case R.id.btn_digit_0:
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                        // An empty box takes the key as its whole text with the cursor at the end.
                        // Otherwise the key is inserted at selectionStart and the cursor moves
                        // past it; for example "12" with the cursor at 1 plus key 5 gives "152"
                        // with the cursor at 2.
                        if (codeEdit.getText().length() == 0) {
                            codeEdit.setText(keyCode);
                            codeEdit.setSelection(codeEdit.getText().length());
                        } else {
                            if (keyCode != null)
                            {
                                String str = codeEdit.getText().toString();
                                int index = codeEdit.getSelectionStart();
                                StringBuffer sb = new StringBuffer(str);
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
                                StringBuffer sb = new StringBuffer(str);
                                sb.insert(index, keyCode);
                                codeEdit.setText(sb.toString());
                                Selection.setSelection(codeEdit.getText(), (index+1));
                            }
                        }

                    break;
                // Deletes the character before the cursor. Nothing happens when the cursor is at
                // position 0, even if the box has text.
                case R.id.btn_digit_del:// 删除
                    if (codeEdit.getText().length() > 0)
                    {
                        String str = codeEdit.getText().toString();
                        int index = codeEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(str);
                            sb.delete((index - 1), index);
                            codeEdit.setText(sb.toString());
                            Selection.setSelection(codeEdit.getText(), (index-1));
                        }
                    }
                    break;

                // Switches this box to the letter pad. The pad is built once with this listener
                // and otherwise re-pointed at codeEdit.
                case R.id.btn_digit_ABC://字母、标点
                    if (passwordDigitKeyBoard != null)
                        passwordDigitKeyBoard.dismiss();

                    if (passwordZMKeyBoard == null)
                    {
                        passwordZMKeyBoard = new PbStockZMKeyBoard(
                                mActivity, passwordKeyListener, codeEdit, true);
                    }
                    else
                    {
                        passwordZMKeyBoard.ResetKeyboard(codeEdit);
                    }
                    passwordZMKeyBoard.setOutsideTouchable(true);
                    passwordZMKeyBoard.setFocusable(false);
                    passwordZMKeyBoard.showAtLocation(
                            (View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Letter keys and space share this branch.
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
                    // With the box empty, only the space key is accepted and other letters are
                    // ignored; once the box has text, any key inserts at the cursor.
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
                            StringBuffer sb = new StringBuffer(str);
                            sb.insert(index, keyCode);
                            codeEdit.setText(sb.toString());
                            Selection.setSelection(codeEdit.getText(), (index+1));
                        }
                    }
                    break;
                // Switches back to the digit pad for codeEdit, building it once or re-pointing it.
                case R.id.btn_zm_123:
                    if (passwordZMKeyBoard != null)
                        passwordZMKeyBoard.dismiss();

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
                            (View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Confirm closes the letter pad.
                case R.id.btn_zm_confirm:
                    passwordZMKeyBoard.dismiss();
                    break;

                // Letter-pad delete works like the digit-pad delete: the character before the
                // cursor goes, and position 0 is left alone.
                case R.id.btn_zm_del:// 删除
                    if (codeEdit.getText().length() > 0)
                    {
                        String strcode = codeEdit.getText().toString();
                        int index = codeEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(strcode);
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
     * Edits accountEdit through accountDigitKeyBoard and accountZMKeyBoard. Keys insert at the
     * cursor, and unlike the code listener, letters are accepted in an empty box too.
     */
    private View.OnClickListener accountKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String keyCode = ((Button) v).getText().toString();
            switch (v.getId()) {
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
                    // An empty box takes the digit as its whole text. Otherwise the digit is
                    // inserted at selectionStart and the cursor is placed after it.
                    if (accountEdit.getText().length() == 0) {
                        accountEdit.setText(keyCode);
                        accountEdit.setSelection(accountEdit.getText().length());
                    } else {
                        if (keyCode != null)
                        {
                            String str = accountEdit.getText().toString();
                            int index = accountEdit.getSelectionStart();
                            StringBuffer sb = new StringBuffer(str);
                            sb.insert(index, keyCode);
                            accountEdit.setText(sb.toString());
                            Selection.setSelection(accountEdit.getText(), (index+1));
                        }
                    }
                    break;
                // Deletes the character before the cursor when the cursor is past position 0.
                case R.id.btn_digit_del:// 删除
                    if (accountEdit.getText().length() > 0)
                    {
                        String str = accountEdit.getText().toString();
                        int index = accountEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(str);
                            sb.delete((index - 1), index);
                            accountEdit.setText(sb.toString());
                            Selection.setSelection(accountEdit.getText(), (index-1));
                        }
                    }
                    break;
                // Opens the letter pad for the account box, building it once and re-pointing it
                // later.
                case R.id.btn_digit_ABC://字母、标点
                    if (accountDigitKeyBoard != null)
                        accountDigitKeyBoard.dismiss();

                    if (accountZMKeyBoard == null)
                    {
                        accountZMKeyBoard = new PbStockZMKeyBoard(mActivity,
                                accountKeyListener, accountEdit, true);
                    }
                    else
                    {
                        accountZMKeyBoard.ResetKeyboard(accountEdit);
                    }
                    accountZMKeyBoard.setOutsideTouchable(true);
                    accountZMKeyBoard.setFocusable(false);
                    accountZMKeyBoard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Letters and space share this path: they set the text of an empty box or insert
                // at the cursor.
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
                    if (accountEdit.getText().length() == 0) {
                        accountEdit.setText(keyCode);
                        accountEdit.setSelection(accountEdit.getText().length());
                    } else {
                        if (keyCode != null)
                        {
                            String str = accountEdit.getText().toString();
                            int index = accountEdit.getSelectionStart();
                            StringBuffer sb = new StringBuffer(str);
                            sb.insert(index, keyCode);
                            accountEdit.setText(sb.toString());
                            Selection.setSelection(accountEdit.getText(), (index+1));
                        }
                    }
                    break;
                // Switches to the digit pad for the account box.
                case R.id.btn_zm_123:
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
                    accountDigitKeyBoard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Confirm closes the account letter pad.
                case R.id.btn_zm_confirm:
                    accountZMKeyBoard.dismiss();
                    break;

                // Letter-pad delete, with the same cursor rule as the digit pad.
                case R.id.btn_zm_del:
                    if (accountEdit.getText().length() > 0)
                    {
                        String str = accountEdit.getText().toString();
                        int index = accountEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer sb = new StringBuffer(str);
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

    /**
     * Drives the three mPb* keyboards on the password box. Like passwordKeyboardListener, it keeps
     * the real text in password and shows either mask dots or the characters, always appending at
     * the end.
     */
    private View.OnClickListener keyboardKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Dispatches on the key's view id. Digits and the digit pad's symbol keys share one
            // branch, and each pad has its own finish, delete and space ids.
            switch (view.getId())
            {
                //数字键盘点击
                case R.id.digit_btn_fx:
                // Digit-pad symbol keys and digits share one path, so each adds its label to the
                // password.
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
                    // The label of the pressed key is the character added.
                    String temp_number = ((Button) view).getText().toString();
                    // An empty box restarts password from this character, so nothing stale is
                    // kept.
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
                        // The box grows by one dot or one character, and password grows by the
                        // character itself. For example, hidden "●●" with password "ab" plus key c
                        // gives "●●●" and "abc".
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
                // Each finish key closes only its own pad, and the pad object is kept for reuse.
                case R.id.digit_btn_finish:
                {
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
                // The three pads' delete keys behave alike: each trims the last character of the
                // box and of password.
                case R.id.digit_btn_delete:
                {
                    // When password is already empty but the box still shows text, the box is
                    // cleared instead, which brings the two back in step.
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
                    // Pad switch: the current pad is dismissed and the target pad is built on
                    // first use. setupKeyboardListener runs only at creation, because reused pads
                    // keep their state listener.
                    if (mPbDigitKeyboard != null)
                    {
                        mPbDigitKeyboard.dismiss();
                    }
                    // The letter pad is created once with this same listener and then only
                    // re-pointed at passwordEdit.
                    if (mPbABCKeyboard == null)
                    {
                        mPbABCKeyboard = new PbABCKeyboard(mActivity, keyboardKeyListener, passwordEdit);
                        setupKeyboardListener(mPbABCKeyboard);
                    }
                    else
                    {
                        mPbABCKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbABCKeyboard.setOutsideTouchable(true);
                    mPbABCKeyboard.setFocusable(false);
                    mPbABCKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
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
                        mPbABCKeyboard = new PbABCKeyboard(mActivity, keyboardKeyListener, passwordEdit);
                        setupKeyboardListener(mPbABCKeyboard);
                    }
                    else
                    {
                        mPbABCKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbABCKeyboard.setOutsideTouchable(true);
                    mPbABCKeyboard.setFocusable(false);
                    mPbABCKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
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
                        mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity, keyboardKeyListener, passwordEdit);
                        setupKeyboardListener(mPbSymbolKeyboard);
                    }
                    else
                    {
                        mPbSymbolKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbSymbolKeyboard.setOutsideTouchable(true);
                    mPbSymbolKeyboard.setFocusable(false);
                    mPbSymbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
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
                        mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity, keyboardKeyListener, passwordEdit);
                        setupKeyboardListener(mPbSymbolKeyboard);
                    }
                    else
                    {
                        mPbSymbolKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbSymbolKeyboard.setOutsideTouchable(true);
                    mPbSymbolKeyboard.setFocusable(false);
                    mPbSymbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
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
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, keyboardKeyListener, passwordEdit);
                        setupKeyboardListener(mPbDigitKeyboard);
                    }
                    else
                    {
                        mPbDigitKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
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
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, keyboardKeyListener, passwordEdit);
                        setupKeyboardListener(mPbDigitKeyboard);
                    }
                    else
                    {
                        mPbDigitKeyboard.ResetKeyboard(passwordEdit);
                    }
                    //设置点击外部可以关闭
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                // The three space keys add " " to password and one dot or one space to the box, in
                // the same way as a character key.
                case R.id.digit_btn_Space:
                {
                    //空格
                    if (passwordEdit.getText().length() == 0)
                    {
                        // An empty box restarts password with a single space.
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
                        // Appends at the end, exactly as character keys do.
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
                // Letter-pad keys a to z go through the same append path as digits.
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
                    // The button label is the letter added.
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
                // Symbol-pad keys go through the same append path.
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
                    // The button label is the symbol added.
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

	// Handles the on-screen keyboards: routes key presses into the account input and switches keyboards
	private View.OnClickListener keyboardClickListener = new View.OnClickListener() {

		// Drives the Zh pads on the account box. Keys are inserted at the cursor, and the pads
		// switch among themselves in the same way the password pads do.
		@Override
		public void onClick(View v) {
			// Branches on the pressed key's id: characters, finish, delete, pad switches and
			// space.
			int id = v.getId();

			// Digit-pad symbols and digits are inserted as text.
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

				// An empty box takes the label as its text. Otherwise the label is inserted at
				// selectionStart and the cursor is placed right after it.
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
						// Leaves the handler straight after the insert; no later branch would run
						// anyway.
						return;
					}
				}
			} else if (id == R.id.digit_btn_finish) {
				// Each finish key closes only its own pad.
				mPbDigitKeyboardZh.dismiss();
			}
			else if (id == R.id.fh_btn_finish) {
				mPbSymbolKeyboardZh.dismiss();
			}
			else if (id == R.id.zm_btn_finish) {
				mPbABCKeyboardZh.dismiss();
			}
			else if (id == R.id.digit_btn_delete) {
				// The three pads' delete keys each remove the character before the cursor, and
				// only when the cursor is past 0.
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
			} else if (id == R.id.fh_btn_delete) {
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
				// Digit pad to letter pad: dismiss the current pad, then build the target once
				// (attaching scroll handling) or re-point it at accountEdit.
				if (mPbDigitKeyboardZh != null) {
					mPbDigitKeyboardZh.dismiss();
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

				// The value 81 is Gravity.BOTTOM (80) combined with Gravity.CENTER_HORIZONTAL (1),
				// which places the pad at the bottom centre of the page.
				mPbABCKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.btn_fh_ABC) {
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

				mPbABCKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.btn_zm_ABC) {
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

				mPbSymbolKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.digit_btn_add) {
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

				mPbSymbolKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.btn_zm_123) {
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

				mPbDigitKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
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

				mPbDigitKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), 81, 0, 0);
			} else if (id == R.id.digit_btn_Space) {
				// The space keys insert one space at the cursor, or set it as the text of an empty
				// box.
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
				// Letter keys insert their label at the cursor.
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
				// Symbol keys insert their label at the cursor.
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

	/**
	 * Drives the Yzm pads on the verification-code box. Keys are inserted at the cursor, and pads
	 * switch as in the other listeners.
	 */
	private View.OnClickListener codeKeyboardListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every branch below edits codeEdit.
			int id = v.getId();
			// Digit-pad symbols and digits are inserted as text.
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
				if (codeEdit.getText().length() == 0) {
					codeEdit.setText(szNumber);
					codeEdit.setSelection(codeEdit.getText().length());
				} else {
					if (szNumber != null) {
						String strOrig = codeEdit.getText().toString();
						// Inserts at the cursor and moves the cursor one place right. For example
						// "ab" with the cursor at 2 plus key 7 gives "ab7" with the cursor at 3.
						int index = codeEdit.getSelectionStart();
						StringBuffer buffer = new StringBuffer(strOrig);
						buffer = buffer.insert(index, szNumber);
						codeEdit.setText(buffer.toString());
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
					// The delete keys remove the character before the cursor when it is past 0.
					String strOrig = codeEdit.getText().toString();
					int index = codeEdit.getSelectionStart();
					if (index > 0) {
						StringBuffer buffer = new StringBuffer(strOrig);
						buffer = buffer.delete(index - 1, index);
						codeEdit.setText(buffer.toString());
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
					// Switching pads dismisses the current one, and the target pad is built once
					// with setupKeyboardListener or re-pointed.
					mPbDigitKeyboardYzm.dismiss();
				}
				if (mPbABCKeyboardYzm == null) {
					mPbABCKeyboardYzm = new PbABCKeyboard(
							mActivity, codeKeyboardListener,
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
						(View) rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.btn_fh_ABC) {
				// 字母
				if (mPbSymbolKeyboardYzm != null) {
					mPbSymbolKeyboardYzm.dismiss();
				}
				if (mPbABCKeyboardYzm == null) {
					mPbABCKeyboardYzm = new PbABCKeyboard(
							mActivity, codeKeyboardListener,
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
						(View) rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.btn_zm_ABC) {
				// 符号
				if (mPbABCKeyboardYzm != null) {
					mPbABCKeyboardYzm.dismiss();
				}
				if (mPbSymbolKeyboardYzm == null) {
					mPbSymbolKeyboardYzm = new PbSymbolKeyboard(
							mActivity, codeKeyboardListener,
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
						(View) rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.digit_btn_add) {
				// 符号
				if (mPbDigitKeyboardYzm != null) {
					mPbDigitKeyboardYzm.dismiss();
				}
				if (mPbSymbolKeyboardYzm == null) {
					mPbSymbolKeyboardYzm = new PbSymbolKeyboard(
							mActivity, codeKeyboardListener,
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
						(View) rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.btn_zm_123) {
				// 数字
				if (mPbABCKeyboardYzm != null) {
					mPbABCKeyboardYzm.dismiss();
				}
				if (mPbDigitKeyboardYzm == null) {
					mPbDigitKeyboardYzm = new PbDigitKeyboard(
							mActivity, codeKeyboardListener,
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
						(View) rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.btn_fh_123) {
				// 数字
				if (mPbSymbolKeyboardYzm != null) {
					mPbSymbolKeyboardYzm.dismiss();
				}
				if (mPbDigitKeyboardYzm == null) {
					mPbDigitKeyboardYzm = new PbDigitKeyboard(
							mActivity, codeKeyboardListener,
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
						(View) rootView
								.findViewById(R.id.llayout_trade_login),
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.digit_btn_Space) {
				// 空格
				String szNumber = " ";
				// An empty box takes a single space; otherwise the space is inserted at the
				// cursor.
				if (codeEdit.getText().length() == 0) {
					codeEdit.setText(szNumber);
					codeEdit.setSelection(codeEdit.getText().length());
				} else {
					// szNumber is " ", so its length is 1 and the branch that keeps the cursor in
					// place is not reached; the cursor moves one place right.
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

    /**
     * Drives the Txmm pads on the communication-password box. Keys are inserted at the cursor; the
     * text is masked by the transformation method set in bindPasswordListeners rather than held in
     * a separate field.
     */
    private View.OnClickListener commPasswordKeyboardListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Branches on the key id, in the same groups as the other listeners.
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
                // Digits and digit-pad symbols set the text of an empty box or are inserted at the
                // cursor.
                String buttonText = ((Button) v).getText().toString();
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(buttonText);
                    commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                } else {
                    if (buttonText != null) {
                        String strContent = commPasswordEdit.getText().toString();
                        // The cursor position decides where the key goes, and the cursor is placed
                        // one past it afterwards.
                        int cursor = commPasswordEdit.getSelectionStart();
                        StringBuffer strbNew = new StringBuffer(strContent).insert(cursor, buttonText);
                        commPasswordEdit.setText(strbNew.toString());
                        Selection.setSelection(commPasswordEdit.getText(), cursor + 1);
                    }
                }
            } else if (viewId == R.id.digit_btn_finish) {// 数字键盘完成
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
                // Each pad switch dismisses the pad being left, builds the target on first use
                // with setupKeyboardListener, or re-points it at commPasswordEdit.
                if (mPbDigitKeyboardTxmm != null)
                    mPbDigitKeyboardTxmm.dismiss();
                if (mPbABCKeyboardTxmm == null) {
                    mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity, commPasswordKeyboardListener,
                            commPasswordEdit);
                    setupKeyboardListener(mPbABCKeyboardTxmm);
                } else {
                    mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbABCKeyboardTxmm.setOutsideTouchable(true);
                mPbABCKeyboardTxmm.setFocusable(false);
                mPbABCKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.btn_fh_ABC) {// 符号转字母
                if (mPbSymbolKeyboardTxmm != null)
                    mPbSymbolKeyboardTxmm.dismiss();
                if (mPbABCKeyboardTxmm == null) {
                    mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity, commPasswordKeyboardListener,
                            commPasswordEdit);
                    setupKeyboardListener(mPbABCKeyboardTxmm);
                } else {
                    mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbABCKeyboardTxmm.setOutsideTouchable(true);
                mPbABCKeyboardTxmm.setFocusable(false);
                mPbABCKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.btn_zm_ABC) {// 字母转符号
                if (mPbABCKeyboardTxmm != null)
                    mPbABCKeyboardTxmm.dismiss();
                if (mPbSymbolKeyboardTxmm == null) {
                    mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity,
                            commPasswordKeyboardListener, commPasswordEdit);
                    setupKeyboardListener(mPbSymbolKeyboardTxmm);
                } else {
                    mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }

                mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                mPbSymbolKeyboardTxmm.setFocusable(false);
                mPbSymbolKeyboardTxmm.showAtLocation(
                        (View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.digit_btn_add) {// 数字转符号
                if (mPbDigitKeyboardTxmm != null)
                    mPbDigitKeyboardTxmm.dismiss();
                if (mPbSymbolKeyboardTxmm == null) {
                    mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity,
                            commPasswordKeyboardListener, commPasswordEdit);
                    setupKeyboardListener(mPbSymbolKeyboardTxmm);
                } else {
                    mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                mPbSymbolKeyboardTxmm.setFocusable(false);
                mPbSymbolKeyboardTxmm.showAtLocation(
                        (View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.btn_zm_123) {// 字母转数字
                if (mPbABCKeyboardTxmm != null)
                    mPbABCKeyboardTxmm.dismiss();
                if (mPbDigitKeyboardTxmm == null) {
                    mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, commPasswordKeyboardListener,
                            commPasswordEdit);
                    setupKeyboardListener(mPbDigitKeyboardTxmm);
                } else {
                    mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                mPbDigitKeyboardTxmm.setFocusable(false);
                mPbDigitKeyboardTxmm.showAtLocation(
                        (View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.btn_fh_123) {// 符号转数字
                if (mPbSymbolKeyboardTxmm != null)
                    mPbSymbolKeyboardTxmm.dismiss();
                if (mPbDigitKeyboardTxmm == null) {
                    mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, commPasswordKeyboardListener,
                            commPasswordEdit);
                    setupKeyboardListener(mPbDigitKeyboardTxmm);
                } else {
                    mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                }
                mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                mPbDigitKeyboardTxmm.setFocusable(false);
                mPbDigitKeyboardTxmm.showAtLocation(
                        (View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (viewId == R.id.digit_btn_Space) {// 空格键盘
                // The space keys insert one space at the cursor.
                String buttonText = " ";
                if (commPasswordEdit.getText().length() == 0) {
                    commPasswordEdit.setText(buttonText);
                    commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                } else {
                    // The first test is already true, so the assignment on its right is not
                    // evaluated; buttonText stays " " and the cursor moves one place right.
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
                // Letter keys insert their label at the cursor.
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
                // Symbol keys insert their label at the cursor.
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
     * Starts a login on a worker thread. doLogin passes the type, the account type, the account
     * and the password in the userName, password, ip and port slots, so WTLogin receives the bytes
     * of those four values in that order, with mPagerId used for both cid and authType.
     */
    private void requestLogin(final int cid, final int authType,
                              final String userName, final String password,
                              final String ip, final String port,
                              final String userExtraInfo, final String userExtraData,
                              final int autoLogin, final String strPasswordExtra) {
        // The trade module must have been filled by initData3 before this runs; its mModuleObj is
        // cast to the request service.
        PbTradeRequestService service = (PbTradeRequestService) tradeModule.mModuleObj;
        // WTLogin runs off the main thread. Any view work that follows goes through
        // loginHandler.post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getBytes uses the platform default charset. A non-negative result is the new
                // connection's cid, and a negative one means the call failed.
                int serviceResult = service.WTLogin(cid, authType,
                        userName.getBytes(), password.getBytes(),
                        ip.getBytes(), port.getBytes(), autoLogin, strPasswordExtra);

                if (serviceResult >= 0) {
                    // The user is built from the same values, in the same order, that doLogin
                    // passed: type, account type, account, node name and node id. handleLoginData
                    // later reads its login type and stores it by cid.
                    PbUser user = new PbUser(userName, password, ip, userExtraInfo, userExtraData);

                    // Written from the worker thread. handleLoginData reads it when the 6011 reply
                    // arrives and ignores the reply if it is still null.
                    currentUser = user;
                }
                if (serviceResult < 0) {
                    // Failure handling touches views and dialogs, so it is posted to
                    // loginHandler rather than run on the worker thread.
                    loginHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetFlags();
                            closeProgress();
                            stopLoginTimer();
                            showAlert("连接失败，请检查网络!");
                        }
                    });
                } else {
                    // Replies are matched against this value, so any reply arriving before the
                    // assignment finds a different currentCid and is dropped.
                    currentCid = serviceResult;
                }
            }
        }).start();
    }

    /**
     * Set from key "86" of the login reply, or Integer.MAX_VALUE when that key is absent. A value
     * of 2 stops the login in checkLinkAccountDialog, 1 shows a change-password prompt after
     * login, and other values navigate directly.
     */
    private int currentAccountIndex;
    /**
     * Online keep time in minutes. It comes from the Timeout preference (default 30), is shown in
     * countdownText and is passed to startTradeOnlineTimer after login.
     */
    private int countdownMinutes;
    /**
     * Supported login types, ordered as PbGlobalData lists them and filtered to those present in
     * the config. It stays null when the config could not be parsed.
     */
    private JSONArray loginTypeList;

    private PbUser lastLoginUser;

    /**
     * Handles the 6011 login reply for the current attempt. It builds trade data from the first
     * record, finds the server address, stores user and data under the cid, and sends follow-up
     * queries by login type.
     */
    private void handleLoginData(JSONObject oriDic, int cid) {
        // Drops replies for another cid, replies without a body, and repeats that arrive after
        // currentUser has been cleared at the end of this method.
        if (currentCid == cid && oriDic != null && currentUser != null) {
            // The "data" array must hold at least one record. Only element 0 is read.
            JSONArray result = (JSONArray) oriDic.get("data");
            if (result != null && !result.isEmpty()) {
                // Reply fields are read by numeric string keys.
                JSONObject dic = (JSONObject) result.get(0);

                // 检查是否需要链账户
                if (checkLinkAccountDialog(cid, dic)) {
                    return;
                }

                // Fresh trade data tied to the trade module. mReconnected is false for a first
                // login.
                PbTradeData tData = new PbTradeData(tradeModule);

                tData.mReconnected = false;
                // Keys "51", "4", "76", "75" and "74" fill the trade data's account, session,
                // trade dates and customer name.
                tData.zjzh = dic.getAsString("51");
                tData.session = dic.getAsString("4");
                tData.last_trade_date = dic.getAsString("76");
                tData.trade_date = dic.getAsString("75");
                tData.cid = cid;

                tData.setKhmc(dic.getAsString("74"));
                tData.setZTMS(PbSTD.StringToInt(dic.getAsString("688")));
                // PPFType of the node used for this login.
                tData.mJYGT = lastCode;
                currentUser.setCid(cid);
                currentUser.setXwlb(businessType);
                // The login list is a JSON text whose Accinfo entries carry a CID, ServiceIP and
                // Port for each connection.
                String loginList = PbJYDataManager.getInstance().getLoginList();
                if (!loginList.isEmpty()) {
                    try {
                        JSONObject obj = (JSONObject) JSONValue.parse(loginList);
                        if (obj != null) {
                            // A Count of zero or less returns from the whole method here, before
                            // the user is stored and before gotLoginReply is set.
                            if (obj.getAsNumber("Count").intValue() <= 0) {
                                return;
                            }
                            JSONArray accInfo = (JSONArray) obj.get("Accinfo");
                            if (accInfo != null && !accInfo.isEmpty()) {
                                for (int j = 0; j < accInfo.size(); j++) {
                                    JSONObject info = (JSONObject) accInfo.get(j);
                                    if (info.getAsNumber("CID").intValue() == currentCid) {
                                        brokerId = info.getAsString("ServiceIP") + ":" + info.getAsString("Port");
                                        currentUser.setTradeServerIP(brokerId);
                                        brokerCode.equals("70e");
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is only printed, and the method carries on to store the
                        // user.
                        e.printStackTrace();
                    }
                }

                // Stores the user and trade data under the cid. openAccountFallback later reads
                // mTradeDataMap with currentCid.
                PbJYDataManager.getInstance().addUserAndTradeData(currentUser, tData, cid);

                // The key "81" message is shown here unless currentAccountIndex is 1; in that case
                // openAccountFallback shows the link-accounts dialog instead.
                if (dic != null && dic.size() > 0 && 1 != currentAccountIndex) {
                    String msgContent = dic.getAsString("81");
                    if (null != msgContent && !msgContent.isEmpty()) {
                        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(msgContent)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                }

                // Marks the login reply as done. When the risk book was confirmed before this
                // reply, the confirm request is sent now that the cid is valid.
                gotLoginReply = true;
                if (true == pendingSubmit) {
                    requestRiskBookConfirm();
                }
            }

            // Follow-up requests depend on the type stored on the user: "8" and "10" finish the
            // batch login, "6" queries holdings and posts FXTZ, and "0", "5" and "7" query
            // function 6040 and holdings.
            String loginType = currentUser.getLoginType();
            if (loginType.equalsIgnoreCase("8")) {
                PbJYDataManager.getInstance().Request_LoginOverBat(cid, 0, "");
            } else if (loginType.equalsIgnoreCase("6")) {
                // For type "6" the FXTZ request is posted to mBaseHandler, so it is sent after
                // this message has been handled.
                PbJYDataManager.getInstance().Request_HoldStock(cid, mPagerId, mPagerId, null, null);
                final int cid1 = cid;
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbJYDataManager.getInstance().Request_FXTZ(cid1, mPagerId, mPagerId);
                    }
                });
            } else if (!loginType.equalsIgnoreCase("0") && !loginType.equalsIgnoreCase("5")
                    && !loginType.equalsIgnoreCase("7")) {
                if (loginType.equalsIgnoreCase("10")) {
                    PbJYDataManager.getInstance().Request_LoginOverBat(cid, 0, "");
                }
            } else {
                // For types 0, 5 and 7 the 6040 list query comes first; setAuthReady counts its
                // reply only in fixed mode.
                PbJYDataManager.getInstance().Request_ListQuery(6040, mPagerId, mPagerId, cid, "");
                // 持仓查询
                PbJYDataManager.getInstance().Request_HoldStock(cid, mPagerId, mPagerId, null, null);
            }
            // Clearing currentUser makes the guard at the top drop any further 6011 reply for this
            // attempt.
            currentUser = null;
            // Checks whether all needed replies have now arrived.
            beginPageMonitor();
            return;
        }
    }

    /**
     * Records the 6014 reply for the current attempt and re-checks completion.
     */
    private void setLoginReady(int cid) {
        if (currentCid != cid) {
            return;
        }
        gotAccountReply = true;
        beginPageMonitor();
    }

    /**
     * Records the 6040 reply. It matters only in fixed mode, the only mode whose completion check
     * reads authCheckFlag.
     */
    private void setAuthReady(int cid) {
        if (currentCid == cid) {
            if (fixedLoginType) {
                authCheckFlag = true;
                beginPageMonitor();
            }
        }
    }

    /**
     * Records the security reply from function 6018, or from 56004 through handleSecurityCheck, in
     * fixed mode.
     */
    private void setSecurityReady(int cid) {
        if (currentCid == cid) {
            if (fixedLoginType) {
                gotNodeReply = true;
                beginPageMonitor();
            }
        }
    }

    /**
     * A 56004 reply counts as a security reply only when key "223" holds 5.
     */
    private void handleSecurityCheck(JSONObject msg, int cid) {
        if (5 == PbSTD.StringToInt(msg.getAsString("223"))) {
            setSecurityReady(cid);
        }
    }

    /**
     * Sends LOGIN_DATA_OK once every reply this mode needs has arrived. Fixed mode needs four flags
     * and the normal mode needs two. The method can run several times, and the message is sent
     * each time the condition holds when it is called.
     */
    private void beginPageMonitor() {
        // For example, in normal mode with gotLoginReply and gotAccountReply set, one message is
        // sent; if another reply re-runs this check before resetFlags, a second message follows.
        if (fixedLoginType) {
            if (gotLoginReply && gotAccountReply && gotNodeReply && authCheckFlag) {
                loginHandler.sendEmptyMessage(LOGIN_DATA_OK);
            }
        } else if (gotLoginReply && gotAccountReply) {
            loginHandler.sendEmptyMessage(LOGIN_DATA_OK);
        }
    }

    /**
     * Finishes a login on LOGIN_DATA_OK. It updates saved history, marks the trade data as logged
     * in, starts the online timer, and then shows the link-accounts prompt or navigates.
     */
    private void openAccountFallback() {
        // The progress dialog and the local timer end here, so the 45-second check cannot fire
        // after success.
        closeProgress();
        stopLoginTimer();
        // The result of this check is not used here.
        isTradeStatusValid(loginType);
        // With the save box checked the account is added to the history. Otherwise it is removed.
        if (isLoginRetry) {
            saveLoginAccount(false);
        } else {
            saveLoginAccount(true);
        }
        // resetLoginInputs clears the form so the next visit starts empty.
        lastLoginUser = null;
        resetLoginInputs();
        // Without trade data for currentCid, the method ends here without navigating.
        PbTradeData td = PbJYDataManager.getInstance().mTradeDataMap.get(currentCid);
        if (td != null) {
            // The login flag is what the 1004 handler and isAccountAlreadyLoggedIn test.
            td.mTradeLoginFlag = true;
            PbJYDataManager.getInstance().setCurrentCid(currentCid);
            PbJYDataManager.getInstance().resetNeedClearConnData();
            // Keeps PbJYDataManager in step with the new login: current cid, the other accounts of
            // this login type and old connection data.
            PbJYDataManager.getInstance().checkLoginTypeAccounts(mPagerId, mPagerId, loginType, currentCid);
            PbJYDataManager.getInstance().clearHistoryConnData(mPagerId, mPagerId);
            // Starts the online keep timer with countdownMinutes as the length.
            PbJYDataManager.getInstance().startTradeOnlineTimer(802002, 802002, countdownMinutes);
            dismissAlert();
            closeProgress();
            // Value 1 asks the user first: the right button opens the password change screen
            // without a cid, and the left one carries on with navigation.
            if (1 == currentAccountIndex) {
                final PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(getActivity());
                dialog.setLeftButtonAppearance("取消", false);
                dialog.setRightButtonAppearance("去修改", false);
                dialog.setContent(lastErrorMessage);
                dialog.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                    @Override
                    public void onRightButtonClicked(View v, PbLinkAccountsDialogs dialog1) {
                        openPwdChangeActivity(Integer.MAX_VALUE);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftButtonClicked(View v, PbLinkAccountsDialogs dialog1) {
                        navigateAfterLogin();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (2 != currentAccountIndex) {
                // Any value other than 1 or 2 navigates straight away.
                navigateAfterLogin();
            }
        }
    }

    /**
     * Chooses where to go after a login, then shows the JSD page, starts the eligibility check,
     * clears the flags and starts account binding for type 8.
     */
    private void navigateAfterLogin() {
        // A locked type or a quick login always opens the trade guide for loginType.
        if (loginTypeLocked || isQuickLogin) {
            gotoTradeGuide(loginType);
        } else {
            // gotoLoginType steers the result: a negative value other than -1 opens the guide,
            // while 0 or more, or -1, opens the page for the type.
            int gotoLoginType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
            if (gotoLoginType < 0 && gotoLoginType != -1) {
                gotoTradeGuide(loginType);
            } else {
                navigateByLoginType(loginType);
            }
        }
        showJSDIfNeeded();
        startEligibility();
        // Flags are cleared only after navigation, so a late reply for this attempt cannot trigger
        // LOGIN_DATA_OK twice in a row.
        resetFlags();
        if (loginType.equals("8")) {
            PbBindAccountManager.getInstance().startBindingAccount();
        }
    }

    /**
     * Opens the password change screen. Integer.MAX_VALUE means no cid extra is attached.
     */
    private void openPwdChangeActivity(int status) {
        closeProgress();
        stopLoginTimer();
        Intent intent = new Intent(getActivity(), PbTradePwdChangeActivity.class);
        if (status != Integer.MAX_VALUE) {
            intent.putExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", status);
        }
        startActivity(intent);
    }

    /**
     * Reads the link-account fields from the login record. It returns true when value 2 blocks the
     * login, after showing a dialog that offers a password change or stops the attempt.
     */
    private boolean checkLinkAccountDialog(final int cid, JSONObject dic) {
        // Key "86" holds the value parsed into currentAccountIndex, and "87" holds the dialog
        // text.
        String pzbzj = dic.getAsString("86");
        if (null != pzbzj) {
            currentAccountIndex = PbSTD.StringToInt(pzbzj);
            lastErrorMessage = dic.getAsString("87");
            if (TextUtils.isEmpty(lastErrorMessage)) {
                lastErrorMessage = "";
            }
        } else {
            // Integer.MAX_VALUE stands for no value, so neither the 1 nor the 2 path is taken
            // later.
            currentAccountIndex = Integer.MAX_VALUE;
        }
        // With value 2, handleLoginData returns before setting gotLoginReply, so LOGIN_DATA_OK is
        // not sent for this attempt.
        if (2 == currentAccountIndex) {
            final PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(getActivity());
            dialog.setLeftButtonAppearance("取消", false);
            dialog.setRightButtonAppearance("去修改", false);
            dialog.setContent(lastErrorMessage);
            dialog.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                @Override
                public void onRightButtonClicked(View v, PbLinkAccountsDialogs dialog1) {
                    // The right button passes this login's cid to the password change screen.
                    openPwdChangeActivity(cid);
                    dialog.dismiss();
                }

                @Override
                public void onLeftButtonClicked(View v, PbLinkAccountsDialogs dialog1) {
                    // The left button ends the attempt's progress dialog and timer, leaving the
                    // flags as they are.
                    closeProgress();
                    stopLoginTimer();
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Eligibility processing runs only for types 0, 5 and 6, for the current cid.
     */
    private void startEligibility() {
        if ("0".equalsIgnoreCase(loginType)
                || "5".equalsIgnoreCase(loginType)
                || "6".equalsIgnoreCase(loginType)) {
            PbEligibilityManager.getInstance().startProcessEligibility(currentCid);
        }
    }

    /**
     * Returns true for every type except "8". For "8" the current trade data must exist and its
     * ZTMS must be 2 or 3.
     */
    private boolean isTradeStatusValid(String loginType) {
        // 无需校验的登录类型直接返回true
        if (!loginType.equalsIgnoreCase("8")) {
            return true;
        }
        PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData(currentCid);
        if (trade == null) {
            return false;
        }
        // 仅交易状态2、3可登录
        boolean canLogin = false;
        switch (trade.GetZTMS()) {
            case 2:
            case 3:
                canLogin = true;
                break;
            default:
                break;
        }
        return canLogin;
    }

    /**
     * 初始化组件
     */
    @Override
    public View initView() {
        // The view tree is built without a parent; initViews then looks up and wires its children.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_fragment, null);
        // This page id is also passed as cid and authType in requestLogin and as both page ids in
        // the follow-up requests.
        mPagerId = 802002;
        // Points the base class's handler at loginHandler. handleLoginData also posts through
        // mBaseHandler.
        mBaseHandler = loginHandler;
        // Both start empty so that append and length checks work before any input.
        account = "";
        password = "";
        // Applies the screen-secure setting to this fragment before the views are built.
        PbActivityUtils.screenSecureForFragment(this);
        initViews();
        return rootView;
    }

    /**
     * Runs after initView, so every view field is set when initData3 calls restoreLoginState.
     */
    @Override
    public void initData() {
        super.initData();
        // Loads the modules and config, and restores state, before the type row is sized.
        initData3();
        // With no parsed config the type list stays null, and theme colours are not applied on
        // this path.
        if (loginTypeList == null) {
            return;
        }
        // A single type needs no chooser, so its row is hidden.
        if (loginTypeList.size() <= 1) {
            View view = rootView.findViewById(R.id.rlayout_jiaoyileixing);
            view.setVisibility(View.GONE);
        }
        applyThemeColors();
    }

    /**
     * Recolours the page from theme colour ids. onThemeChanged calls it again after a theme
     * change.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_trade_login, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_trade_login_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_login_choose, "c_2_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_trade_login_title, "c_3_2");
        // Recolours the two tab labels to match the currently shown tab.
        setLoginTabSelected(alreadyLoginShown);
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_choose_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jylx_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_jiaoyileixing, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyileixing, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyileixing_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jylx_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_jiaoyifuwuqi, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyifuwuqi, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_jiaoyifuwuqi_input, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jyfwq_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_zhanghu, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zhanghu, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_zhanghu, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_zhanghu, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.cb_save_zhanghu, "c_1_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_jyzh_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_mima, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_mima, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_mima, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_mima, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.cb_mima_display, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_pwd_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_yanzhengma, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_yanzhengma, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_yanzhengma, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_yanzhengma, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_checkcode_bottom, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rlayout_tongxunmima, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_tongxunmima, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(rootView, R.id.edit_tongxunmima, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.edit_tongxunmima, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_login_txmm_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_baochizaixian, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_baochitime, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_read_file_word1, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_read_file_word2, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_trade_register, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.btn_trade_login, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.btn_trade_login, "c_6_3");
    }

    /**
     * Hides the system input method for the window the box is in, but only when the manager
     * reports it active.
     */
    public void hideSysSoftInputMethod(EditText edit) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) { // 打开了输入法
            imm.hideSoftInputFromWindow(edit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Wires the account box. Typing filters the history popup, and a touch opens the history list
     * and the Zh digit pad instead of the system keyboard.
     */
    private void initAccountListeners() {
        accountEditLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_zhanghu_edit);
        accountEdit = (EditText) rootView.findViewById(R.id.edit_zhanghu);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text filters the popup and shows the clear icon. Empty text takes the
                // remove path and hides the icon.
                if (s.length() > 0) {
                    updateAccountPopup(false);
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    updateAccountPopup(true);
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Returning true consumes every touch, so the box never runs its own touch handling.
        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The history popup and focus handling run on ACTION_UP only.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountEdit.requestFocus();
                    if (historyAccounts != null && !historyAccounts.isEmpty()) {
                        showAccountPop(accountEditLayout, historyAccounts);
                    }
                    // Stops the system keyboard so only the custom pad appears.
                    hideSoftInputMethod(accountEdit);
                }
                // This block runs for every touch event the box receives, including ACTION_DOWN,
                // so the pad is re-pointed and shown again on each.
                if (mPbDigitKeyboardZh == null) {
                    mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity, keyboardClickListener,
                            accountEdit);
                    setupKeyboardListener(mPbDigitKeyboardZh);
                } else {
                    mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbDigitKeyboardZh.setOutsideTouchable(true);
                mPbDigitKeyboardZh.setFocusable(false);
                View keyboardParent = rootView.findViewById(R.id.llayout_trade_login);
                mPbDigitKeyboardZh.showAtLocation(keyboardParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                return true;
            }
        });
    }

    /**
     * Keeps the history popup in step with the account text. removeView dismisses an existing
     * popup; otherwise the list is filtered by prefix.
     */
    private void updateAccountPopup(boolean removeView) {
        // When removeView is set but no popup exists yet, the code falls through, and the empty
        // text then opens the full history list.
        if (removeView && historyAccountPopWindow != null) {
            historyAccountPopWindow.dismiss();
            return;
        }
        // The text is trimmed before matching, so surrounding spaces are ignored.
        String accountText = accountEdit.getText().toString().trim();
        if (accountText.isEmpty()) {
            if (historyAccounts != null && !historyAccounts.isEmpty()) {
                showAccountPop(accountEditLayout, historyAccounts);
            }
            return;
        }
        // For example, history "1234", "1299" and "5678" with text "12" keeps the first two; with
        // text "1234" the loop reaches the exact match, dismisses and returns.
        ArrayList<PbUser> filtered = new ArrayList<PbUser>();
        if (historyAccounts == null || historyAccounts.isEmpty()) {
            if (historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
            }
            return;
        }
        for (PbUser user : historyAccounts) {
            String userName = user.getAccount();
            // A prefix match is added before the exact-match check, so a user being added and the
            // exact-match exit can happen in the same pass.
            if (userName.startsWith(accountText)) {
                filtered.add(user);
            }
            // Once the text equals a saved account there is nothing left to suggest.
            if (userName.equals(accountText)) {
                if (historyAccountPopWindow != null) {
                    historyAccountPopWindow.dismiss();
                }
                return;
            }
        }
        // An empty filter result closes the popup.
        if (!filtered.isEmpty()) {
            showAccountPop(accountEditLayout, filtered);
        } else if (historyAccountPopWindow != null) {
            historyAccountPopWindow.dismiss();
        }
    }

    /**
     * Shows the given users below v. The first call builds the popup, which shows itself; later
     * calls re-show and reposition it.
     */
    protected void showAccountPop(View v, ArrayList<PbUser> accounts) {
        if (historyAccountPopWindow == null) {
            historyAccountPopWindow = new PbHistoryAccountPopWindow(v, accounts.size());
        } else {
            // Re-shows the existing popup at the new size below v.
            historyAccountPopWindow.showAt(v, accounts.size());
        }
        if (accountListCopy == null) {
            accountListCopy = new ArrayList<PbUser>();
        }
        // The adapter holds accountListCopy itself, so the copy is refilled in place before
        // notifying.
        accountListCopy.clear();
        accountListCopy.addAll(accounts);
        if (historyAccountAdapter == null) {
            historyAccountAdapter = new PbHistoryAccountPopWindowAdapter(mActivity, accountListCopy);
        } else {
            historyAccountAdapter.notifyDataSetChanged();
        }
        // Adapter and callback are set again on every call.
        historyAccountPopWindow.setAdapter(historyAccountAdapter);
        historyAccountPopWindow.setCallBack(popWindowCallback);
    }

    /**
     * 登录页面
     */
    private RelativeLayout accountLayout;
    /**
     * Parsed trade-speed config. It holds a "LoginType" array and one "LoginType_<type>" object
     * per type, each with NodeCount and "Node<n>" entries.
     */
    private JSONObject loginTypeConfig;
    /**
     * The "Node<n>" object whose fields fill the form. findNodeIndex also overwrites it while
     * scanning.
     */
    private JSONObject currentNode;
    /**
     * Shows the selected account-type name. When the node has more than one type, it carries a
     * dropdown icon and handles clicks.
     */
    private TextView accountTypeText;

    /**
     * 初始化密码输入框：文本变化时控制清空按钮的显示，点击时弹出自定义数字键盘
     */
    private void initPasswordInput() {
        // Password box wiring: the clear icon follows the text, and touch opens the mPb digit pad.
        passwordEdit = rootView.findViewById(R.id.edit_mima);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches clear passwordCleared, so any text change ends the cleared state.
                // The icon shows only for non-empty text.
                if (s.length() > 0) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    passwordCleared = false;
                } else {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                    passwordCleared = false;
                }
            }
        });

        // The pad opens on ACTION_UP, after focus and system-keyboard suppression.
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    passwordEdit.requestFocus();
                    hideSoftInputMethod(passwordEdit);
                    //密码显示状态
                    isPasswordVisible = showPasswordCheckBox.isChecked();
                    if (mPbDigitKeyboard == null) {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, keyboardKeyListener, passwordEdit);
                        setupKeyboardListener(mPbDigitKeyboard);
                    } else {
                        mPbDigitKeyboard.ResetKeyboard((passwordEdit));
                    }
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                }
                // Every touch is consumed, so the box does no cursor handling of its own.
                return true;
            }
        });
    }

    /**
     * 设置键盘状态监听器
     *
     * @param keyboard 键盘对象
     */
    private void setupKeyboardListener(PopupWindow keyboard) {
        // Without loginHandler, the scroll runnables could not be posted, so no state listener
        // is attached at all.
        if (keyboard == null || loginHandler == null) {
            return;
        }

        // 根据键盘类型设置监听器
        if (keyboard instanceof PbDigitKeyboard) {
            // Only the three mPb keyboard classes get a listener; any other PopupWindow passes
            // through without one.
            PbDigitKeyboard newDBDigitKeyboard = (PbDigitKeyboard) keyboard;
            newDBDigitKeyboard.setOnStateChangedListener(new PbDigitKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean isShow, EditText editText) {
                    onKeyboardStateChanged(isShow, editText, keyboard);
                }
            });
        } else if (keyboard instanceof PbABCKeyboard) {
            PbABCKeyboard newDBABCKeyboard = (PbABCKeyboard) keyboard;
            newDBABCKeyboard.setOnStateChangedListener(new PbABCKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean isShow, EditText editText) {
                    onKeyboardStateChanged(isShow, editText, keyboard);
                }
            });
        } else if (keyboard instanceof PbSymbolKeyboard) {
            PbSymbolKeyboard newDBSymbolKeyboard = (PbSymbolKeyboard) keyboard;
            newDBSymbolKeyboard.setOnStateChangedListener(new PbSymbolKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean isShow, EditText editText) {
                    onKeyboardStateChanged(isShow, editText, keyboard);
                }
            });
        }
        // A state listener is attached only once per keyboard, when it is created.
        return;
    }

    /**
     * 处理键盘状态改变的公共逻辑
     */
    private void onKeyboardStateChanged(boolean isShow, EditText editText, PopupWindow keyboard) {
        // On show, the scroll is computed for this box, a pending reset from the previous pad is
        // cancelled, and the container scrolls up.
        if (isShow) {
            scrollDis = calculateScrollDis(keyboard, editText);
            // When pads are switched, the old pad's hide posts a reset 100 ms later and the new
            // pad's show removes it, so the page does not jump back.
            loginHandler.removeCallbacks(scrollResetRunnable);
            loginHandler.post(scrollUpRunnable);
        } else {
            // The 100 ms delay gives a following show event the chance to cancel the reset.
            loginHandler.postDelayed(scrollResetRunnable, 100);
        }

    }

    /**
     * Scrolls the container content up by scrollDis pixels.
     */
    private final Runnable scrollUpRunnable = new Runnable() {
        @Override
        public void run() {
            // 滚动到目标位置
            loginContainer.scrollTo(0, scrollDis);
        }
    };
    /**
     * Clears the remembered box as well, so the next keyboard show recomputes its offset.
     */
    private final Runnable scrollResetRunnable = new Runnable() {
        @Override
        public void run() {
            scrollDis = 0;
            focusedEdit = null;
            // pageIndex is the container's top as read in initViews.
            loginContainer.scrollTo(0, pageIndex);
        }
    };

    /**
     * 隐藏输入法（带兼容性处理）
     *
     * @param et 输入框
     */
    public void hideSoftInputMethod(EditText et) {
        // 1. 先隐藏系统默认键盘
        hideSysSoftInputMethod(et);

        // 2. 设置软键盘不显示
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 3. 获取当前Android版本
        int currentApiVersion = Build.VERSION.SDK_INT;

        // 4. 处理不同Android版本的兼容性
        String methodName = null;
        // Picks the method name by API level. Below both levels no name is set and the box falls
        // back to TYPE_NULL input.
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            // Android 4.1及以上使用这个方法
            methodName = "setShowSoftInputOnFocus";
        } else if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Android 4.0使用这个方法
            methodName = "setSoftInputShownOnFocus";
        }

        // 5. 使用反射设置不显示软键盘
        if (methodName == null) {
            et.setInputType(InputType.TYPE_NULL); // 设置输入类型为NULL
        } else {
            // Reflection calls the EditText method with false, so focus no longer opens the system
            // keyboard.
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                // 获取方法对象
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                // 允许访问非公开方法（私有方法）
                setShowSoftInputOnFocus.setAccessible(true);
                // 设置为false，不显示软键盘
                setShowSoftInputOnFocus.invoke(et, false);

            } catch (NoSuchMethodException e) {
                // 6. 找不到方法时，使用兼容模式
                et.setInputType(InputType.TYPE_NULL);
                // With TYPE_NULL, the box accepts no input from the system keyboard.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when a fragment transaction shows or hides this page.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the inputs are cleared, the login state is restored by the refresh rules, and
        // the form is refilled.
        if (!hidden) {
            //界面显示出来
            //初始化一些界面上的东西
            resetLoginInputs();
            restoreLoginState();
            clearLoginForm();
        } else {
            if (historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
                // When the history popup exists, hiding only dismisses it and returns, so
                // closeProgress and stopLoginTimer are skipped in that case.
                return;
            }
            // Without a popup, hiding ends any running attempt's dialog and timer.
            closeProgress();
            stopLoginTimer();//清除计时
        }
    }

    /**
     * On resume while visible, the form is refilled and the system keyboard is kept down for the
     * account box.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            clearLoginForm();
            hideSoftInputMethod(accountEdit);
        } else {
            // While hidden, any history popup is closed.
            if (historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
            }

        }
    }

    /**
     * Remembers the node index for a login type. An empty type or a negative index is ignored.
     */
    private void cacheLoginTypeIndex(String loginType, int index) {
        if (loginType == null || loginType.isEmpty()) {
            return;
        }

        if (index < 0) {
            return;
        }

        // The map is created on demand so this works before initData3.
        if (loginTypeIndexes == null) {
            loginTypeIndexes = new HashMap<>();
        }

        loginTypeIndexes.put(loginType, index);
    }

    /**
     * Returns the remembered node index for a type, or 0 for an empty type or a type never stored.
     */
    private int getLoginTypeIndex(String loginType) {
        if (loginType == null || loginType.isEmpty()) {
            return 0;
        }

        if (loginTypeIndexes == null) {
            loginTypeIndexes = new HashMap<>();
        }

        Integer index = loginTypeIndexes.get(loginType);
        return index == null ? 0 : index;
    }

    /**
     * 设置登录类型
     */
    public void setLoginType(String loginType, boolean loginTypeLocked) {
        // Both values are read in initViews and restoreLoginState, so this must be called before
        // those run to change what the page shows.
        this.loginType = loginType;
        this.loginTypeLocked = loginTypeLocked;
    }

    /**
     * 从首页跳转过来
     */
    public void setLoginTypeFromHome(String loginType, boolean isFromHome) {
        // Also points the cached node index for the type at 0 and sets a pending index of 0. The
        // next refreshNodeSelection then picks Node1 over a history match.
        this.loginType = loginType;
        this.fromHome = isFromHome;
        cacheLoginTypeIndex(loginType, 0);
        pendingLoginTypeIndex = 0;

    }

    /**
     * 从快速交易跳转过来
     */
    public void setQuickTrade(boolean fixedLoginType) {
        // Switches beginPageMonitor to the four-flag rule.
        this.fixedLoginType = fixedLoginType;
    }

    /**
     * 设置是否从其他入口登录
     */
    public void setLoginOther(boolean isQuickLogin) {
        // Like loginTypeLocked, this decides the back button, the choice bar and where
        // navigateAfterLogin goes.
        this.isQuickLogin = isQuickLogin;
    }

    /**
     * Looks up and wires every view, setting the visibility rules from the flags already set.
     */
    private void initViews() {
        loginContainer = rootView.findViewById(R.id.ll_login_container_except_title);
        // Read before layout, so it holds whatever top the container has at this moment.
        // scrollResetRunnable scrolls back to it.
        pageIndex = loginContainer.getTop();

        logoImage = rootView.findViewById(R.id.img_public_head_left_back);
        logoImage.setOnClickListener(this);
        // A locked type or a quick login shows the back image, which finishes the activity.
        if (loginTypeLocked || isQuickLogin) {
            logoImage.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        loginHintText = rootView.findViewById(R.id.tv_public_head_middle_name);
        loginHintText.setVisibility(View.VISIBLE);
        loginHintText.setText(R.string.IDS_jydl);

        headLayout = rootView.findViewById(R.id.llayout_trade_login);

        contentLayout = rootView.findViewById(R.id.llayout_login_choose);

        // The choice bar with the two tabs is hidden for a locked or quick login.
        if (loginTypeLocked || isQuickLogin) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }

        // This button resets to the new-login form. loginButton (R.id.btn_trade_login_ydlzh) shows
        // the already-logged-in list, and loginButton2 submits.
        clearButton = rootView.findViewById(R.id.btn_trade_login_dlzh);
        clearButton.setOnClickListener(this);
        formLayout = rootView.findViewById(R.id.llayout_trade_login_items);
        formLayout.setVisibility(View.VISIBLE);

        loginButton = rootView.findViewById(R.id.btn_trade_login_ydlzh);
        loginButton.setOnClickListener(this);
        accountLayout2 = rootView.findViewById(R.id.llayout_already_login_acc);
        //初始要隐藏加载已登录账号界面
        accountLayout2.setVisibility(View.GONE);
        //交易类型
        loginTypeLayout = rootView.findViewById(R.id.rlayout_jiaoyileixing);
        loginTypeLayout.setOnClickListener(this);
        loginTypeText = rootView.findViewById(R.id.tv_jiaoyileixing_input);
        loginTypeArrow = rootView.findViewById(R.id.img_jiaoyileixing_btn);
        // A locked type hides the type arrow. onClick still opens the picker for the 0/5 case.
        if (loginTypeLocked) {
            loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            loginTypeArrow.setVisibility(View.VISIBLE);
        }

        //交易服务器
        serverLayout = rootView.findViewById(R.id.rlayout_jiaoyifuwuqi);
        // The server row's text view. The row becomes clickable only in loadLoginTypeNodes, when
        // the type has more than one node.
        serverNameText = rootView.findViewById(R.id.tv_jiaoyifuwuqi_input);
        serverArrow = rootView.findViewById(R.id.img_jiaoyifuwuqi_btn);

        /**
         * 账号相关
         */
        //帐号
        accountLayout = rootView.findViewById(R.id.rlayout_zhanghu);
        accountTypeText = rootView.findViewById(R.id.tv_zhanghu);
        initAccountListeners();
        clearAccountIcon = rootView.findViewById(R.id.iv_zhanghu_clear);
        clearAccountIcon.setOnClickListener(this);
        saveAccountCheckBox = rootView.findViewById(R.id.cb_save_zhanghu);
        saveAccountCheckBox.setOnCheckedChangeListener(this);

        /**
         * 密码相关
         */
        clearPasswordIcon = rootView.findViewById(R.id.iv_mima_clear);
        clearPasswordIcon.setOnClickListener(this);
        showPasswordCheckBox = rootView.findViewById(R.id.cb_mima_display);
        // Starts from the checkbox's initial state.
        isPasswordVisible = showPasswordCheckBox.isChecked();

        showPasswordCheckBox.setOnCheckedChangeListener(this);

        initPasswordInput();

        /**
         * 验证码相关
         */

        codeLayout = rootView.findViewById(R.id.rlayout_yanzhengma);
        verifyTypeText = rootView.findViewById(R.id.tv_yanzhengma);
        clearCodeIcon = rootView.findViewById(R.id.iv_yzm_clear);
        clearCodeIcon.setOnClickListener(this);
        codeEdit = rootView.findViewById(R.id.edit_yanzhengma);
        // The code box stays hidden until loadVerifyTypes finds a node with verify types.
        codeEdit.setVisibility(View.GONE);
        checkCodeImage = rootView.findViewById(R.id.iv_showCode);
        // A first image is generated now; later changes come from clicks and resets.
        checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        checkCodeImage.setOnClickListener(this);
        checkCodeImage.setVisibility(View.GONE);

        commPasswordLabel = rootView.findViewById(R.id.tv_tongxunmima);
        // Despite the name, this is the communication-password row, shown only when the node
        // requires it.
        accountListLayout = rootView.findViewById(R.id.rlayout_tongxunmima);
        commPasswordEdit = rootView.findViewById(R.id.edit_tongxunmima);
        accountListLayout.setVisibility(View.GONE);
        clearCommPasswordIcon = rootView.findViewById(R.id.iv_txmm_clear);
        clearCommPasswordIcon.setOnClickListener(this);

        countdownText = rootView.findViewById(R.id.tv_baochitime);
        countdownText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        countdownText.getPaint().setAntiAlias(true);
        countdownText.setOnClickListener(this);
        // Fills countdownText from the stored timeout.
        loadTimeout();

        // 登录按钮区域
        loginButton2 = rootView.findViewById(R.id.btn_trade_login);
        loginButton2.setOnClickListener(this);
        codeHintLabel = rootView.findViewById(R.id.tv_trade_register);
        codeHintLabel.setOnClickListener(this);
        codeHintLabel.setVisibility(View.GONE);

        // Tapping the page background scrolls the form back to its rest position.
        rootView.findViewById(R.id.llayout_trade_login).setOnClickListener(rootClickListener);
        riskBookCheckBox = rootView.findViewById(R.id.ckb_read_file);
        readFileWord1 = rootView.findViewById(R.id.tv_read_file_word1);
        errorLabel = rootView.findViewById(R.id.tv_read_file_word2);
        // An empty or "0" type means no risk book, so riskBookRead starts true and the risk row is
        // hidden.
        String tradeType = PbGlobalData.getInstance().getTradeRiskBookType();
        boolean tradeTypeEmpty = TextUtils.isEmpty(tradeType);
        if (tradeType.equals("0") | tradeTypeEmpty) {

            riskBookRead = true;
            riskBookCheckBox.setVisibility(View.GONE);
            readFileWord1.setVisibility(View.GONE);
            errorLabel.setVisibility(View.GONE);
        } else {
            riskBookCheckBox.setOnCheckedChangeListener(this);
            // Otherwise the read state starts from the IsRiskBookRead preference, which is false
            // when unset.
            if (PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsRiskBookRead", false)) {
                riskBookRead = true;
                riskBookCheckBox.setChecked(true);
            } else {
                riskBookRead = false;
                riskBookCheckBox.setChecked(false);
            }
            errorLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            errorLabel.getPaint().setAntiAlias(true);
            // Both risk texts open the risk book according to its type.
            readFileWord1.setOnClickListener(this);
            errorLabel.setOnClickListener(this);
        }

    }

    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posted rather than run, so it follows any pending keyboard events.
            loginHandler.post(scrollResetRunnable);
        }
    };

    /**
     * Loads everything the form needs, in order: stale connection data is cleared, the modules are
     * queried, both config files are read, types are filtered, and state is restored.
     */
    private void initData3() {
        //清除之前的交易连接数据
        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }
        // The trade module is filled by the platform controller. requestLogin later casts its
        // mModuleObj.
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);

        // The trade-speed module supplies both the config text and the node setting.
        tradeSpeedModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);

        // Reads forceSetNode from the ini file.
        loadConfigFile();
        // Needs tradeSpeedModule, so it must follow the query above.
        loadTradeSpeedConfig();
        // Needs loginTypeConfig from the previous step, and leaves loginTypeList null when the
        // config is missing.
        filterSupportedLoginTypes();
        // A fresh map drops node choices cached on a previous load.
        loginTypeIndexes = new HashMap<>();
        // Needs the views, so it relies on initView having run first.
        restoreLoginState();
    }

    /**
     * Reads the common ini file from the resource config path.
     */
    private void loadConfigFile() {
        PbIniFile iniFile = new PbIniFile();
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini");
        iniFile.setFilePathAndName(mActivity.getApplicationContext(), path);
        if (iniFile != null) {
            // A positive SelectServByAcc value turns on forceSetNode; a missing key reads as 0.
            int value1 = iniFile.ReadInt("SelectServByAcc", "SelectServByAcc", 0);
            forceSetNode = value1 > 0;
        }

    }

    /**
     * Reads the trade-speed server config as JSON text into loginTypeConfig.
     */
    private void loadTradeSpeedConfig() {
        // The first try uses a 1024-byte buffer.
        int nLenMax = 1024;
        byte[] pStrParam2 = new byte[nLenMax];
        // A positive result is taken as the length needed. The buffer is then rebuilt with one
        // extra byte and the call made again; for example, a result of 3000 gives a 3001-byte
        // buffer.
        int s = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(nLenMax, pStrParam2);
        if (s > 0) {
            nLenMax = s + 1;
            pStrParam2 = new byte[nLenMax];
            s = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(nLenMax, pStrParam2);

        }

        // -1 (file error) and -3 (parse error) are logged, and loginTypeConfig stays null.
        if (s == -1) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file error!");
            return;
        } else if (s == -3) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file parse error!");
            return;
        }
        // A zero-length buffer has nothing to parse.
        if (pStrParam2 == null || pStrParam2.length == 0) {
            return;
        }
        // 去掉末尾的0字节
        int nWriteLen = pStrParam2.length - 1;
        // Walks back from the end past the zero bytes left in the buffer. For example, bytes { } 0
        // 0 stop at index 1, giving a length of 2 and the text "{}".
        for (; nWriteLen >= 0; nWriteLen--) {
            if (pStrParam2[nWriteLen] != 0)
                break;
        }
        if (nWriteLen < 0) {
            nWriteLen = 0;
        }
        // Turns the last non-zero index into a length.
        nWriteLen++;
        // Decoded with the platform default charset.
        configText = new String(pStrParam2, 0, nWriteLen);

        if (configText == null || configText.isEmpty()) {
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
            return;
        }
        // An invalid JSON text gives null, and a short toast reports it.
        loginTypeConfig = (JSONObject) JSONValue.parse(configText);
        if (loginTypeConfig == null) {
            Toast.makeText(mActivity, "配置文件有误", Toast.LENGTH_SHORT).show();
            return;
        }
        return;
    }

    /**
     * Keeps only the globally supported types that the config's LoginType array also lists.
     */
    private void filterSupportedLoginTypes() {
        if (loginTypeConfig == null) {
            return;
        }
        // The config's own type codes are compared case-insensitively.
        JSONArray tmpArray = (JSONArray) loginTypeConfig.get("LoginType");
        JSONArray arrayList = new JSONArray();
        // Output order follows this array. For example, supported 8, 0, 6 with config 0, 8 gives
        // 8, 0.
        ArrayList<String> jyTypeArray = PbGlobalData.getInstance().getJYSupportTypeArray();
        for (String s : jyTypeArray) {
            int j = tmpArray.size();
            for (int i = 0; i < j; i++) {
                String tmpJyType = (String) tmpArray.get(i);
                // Each match adds the supported code, so a code listed twice in the config is
                // added twice.
                if (s.equalsIgnoreCase(tmpJyType)) {
                    //判断是否有此类型的登录类型
                    arrayList.add(s);
                }
            }
        }
        // initData hides the type row when this list has one entry or none.
        loginTypeList = arrayList;
    }

    /**
     * Decides which tab and form to show. A locked or quick login goes to the new-login form;
     * otherwise the type and server text are cleared, and the refresh flag with gotoLoginType
     * picks direct login, the logged-in list or the new form.
     */
    private void restoreLoginState() {
        // A locked or quick login always shows the new-login form.
        if (loginTypeLocked || isQuickLogin) {
            switchToNewLoginMode();
            return;
        } else {
            // The type and server are cleared here and refilled by the branch taken below.
            loginTypeText.setText("");
            loginTypeInfo = null;
            currentNodeIndex = 0;
            serverNameText.setText("");
            currentNode = null;
            serverLayout.setClickable(false);
            //需要刷新
            if (PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                // With only one type, gotoLoginType is set to it, so the check below goes to
                // direct login.
                if (loginTypeList != null && loginTypeList.size() == 1) {
                    String loginType = (String) loginTypeList.get(0);
                    PbJYDataManager.getInstance().setGotoLoginType(loginType);
                }
                // gotoLoginType is parsed as an int: 0 or more means a type to log in with, -1
                // means pick from logged-in accounts, and any other value opens the new-login
                // form.
                String gotologinType = PbJYDataManager.getInstance().getGotoLoginType();
                int loginTypeValue = PbSTD.StringToInt(gotologinType);
                if (loginTypeValue >= 0) {
                    //直接登录
                    loginByLoginType(gotologinType);
                    return;
                } else if (loginTypeValue == -1) {
                    //加载所有已登录账号
                    resolveAlreadyLoginUsers();
                    return;
                } else if (loginTypeValue == -2) {
                    //跳转到新的登录
                    switchToNewLoginMode();
                } else {
                    //跳转到新的登录
                    switchToNewLoginMode();
                    return;
                }

            } else {
                //不需要刷新
                switchToNewLoginMode();
                return;

            }

        }
    }

    /**
     * 直接登录
     *
     * @param loginType 登录类型
     */
    private void loginByLoginType(String loginType) {
        // Uses an existing login of this type when there is one; otherwise it opens the form for
        // this type.
        ArrayList<PbUser> floatUsers = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(loginType);
        //登录类型为0时，同时加入类型5的已登录账号
        if (loginType.equalsIgnoreCase("0")) {
            // Type 0 also picks up type 5 logins, so either can stand in.
            ArrayList<PbUser> floatUsers2 = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType("5");
            floatUsers.addAll(floatUsers2);
        }
        int size = floatUsers.size();
        // With no login of this type, the form is opened locked to it through fromHome.
        if (size == 0) {
            //未登录过此种类型，进入登录
            this.loginType = loginType;
            this.fromHome = true;
            switchToNewLoginMode();
        } else {
            //登录
            PbUser user = floatUsers.get(size - 1);
            // The last user in the list becomes current.
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null) {
                // Navigation happens only when trade data exists for that user.
                currentTradeData.mTradeLoginFlag = true;
                navigateByLoginType(user.getLoginType());
            }
        }
    }

    /**
     * 只有一个已登录账号时直接使用它，多个时显示已登录账号列表
     */
    private void resolveAlreadyLoginUsers() {
        // Refills alreadyLoginUsers from PbJYDataManager first.
        loadAlreadyLoggedInUsers();
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }
        int size = alreadyLoginUsers.size();
        if (size == 0) {
            switchToNewLoginMode();
        } else if (size == 1) {
            // A single logged-in user is made current and opened directly, skipping the list.
            PbUser user = alreadyLoginUsers.get(0);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null) {
                currentTradeData.mTradeLoginFlag = true;
                navigateByLoginType(user.getLoginType());
            }
        } else {
            // Two or more users are shown in the list for the user to choose.
            showAlreadyLoginAccounts();
        }
    }

    /**
     * 切换到新登录流程
     */
    private void switchToNewLoginMode() {
        // Shows the form tab, then refreshes history and the type selector.
        setLoginTabSelected(false);
        alreadyLoginShown = false;
        refreshLoginViews();
    }

    /**
     * true shows the logged-in list tab and false shows the form. The two tab labels swap their
     * colours to mark the active one.
     */
    private void setLoginTabSelected(boolean isLoadingAccount) {
        if (isLoadingAccount) {
            clearButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            loginButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            formLayout.setVisibility(View.GONE);
            accountLayout2.setVisibility(View.VISIBLE);
        } else {
            clearButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            loginButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            formLayout.setVisibility(View.VISIBLE);
            accountLayout2.setVisibility(View.GONE);
        }

    }

    /**
     * Reloads saved history before the type selector is rebuilt, because refreshLoginType reads
     * the history.
     */
    private void refreshLoginViews() {
        initAccountHistory();
        updateLoginTypeSelector();
    }

    /**
     * Shows the logged-in accounts list. Tapping a row makes that account current and navigates;
     * the adapter posts logout requests to loginHandler.
     */
    private void showAlreadyLoginAccounts() {
        //在ListView上显示已登录账号
        setLoginTabSelected(true);
        alreadyLoginShown = true;
        // The list view is looked up again on each call.
        alreadyLoginListView = rootView.findViewById(R.id.lv_already_login_accounts);
        // An empty list leaves the tab showing with no adapter change.
        loadAlreadyLoggedInUsers();

        if (alreadyLoginUsers == null || alreadyLoginUsers.isEmpty()) {
            return;
        }
        // A new adapter is built on every call over the shared alreadyLoginUsers list.
        alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(alreadyLoginUsers, mActivity, loginHandler);
        // Highlights the row of PbJYDataManager's current user, or none for -1.
        int index = findCurrentUserIndex();
        alreadyLoginAdapter.setSelection(index);
        alreadyLoginListView.setAdapter(alreadyLoginAdapter);
        // A row tap moves the highlight and switches the current account.
        alreadyLoginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alreadyLoginAdapter.setSelection(position);
                alreadyLoginAdapter.notifyDataSetChanged();
                PbUser user = alreadyLoginAdapter.getItem(position);

                String cid = user.getAccount();
                String cidtype = user.getAccountType();
                String logintype = user.getLoginType();

                // Makes the tapped account current before navigation reads it.
                PbJYDataManager.getInstance().resetCurrentCid(cid, cidtype, logintype);
                String gotoLoginType = PbJYDataManager.getInstance().getGotoLoginType();
                int loginTypeValue = PbSTD.StringToInt(gotoLoginType);
                // 0 or more, or -1, opens the page for the row's type; any other value opens the
                // trade guide.
                if (loginTypeValue >= 0) {
                    navigateByLoginType(user.getLoginType());
                } else if (loginTypeValue == -1) {
                    navigateByLoginType(logintype);
                } else if (loginTypeValue == -2) {
                    gotoTradeGuide(logintype);
                } else {
                    gotoTradeGuide(logintype);
                }
            }
        });
    }

    /**
     * Length of the risk book confirm countdown.
     */
    static final int RISK_BOOK_COUNTDOWN_SECONDS = 3;

    /**
     * Account type codes of the current node. doLogin reads the entry at accountIndex and returns
     * quietly while this is null.
     */
    private JSONArray accountTypeList;
    /**
     * Verify type codes, kept as strings and read with Integer.parseInt. A null value means the
     * node needs no code.
     */
    private JSONArray verifyTypes;

    /**
     * 初始化历史账户数据
     */
    private void initAccountHistory() {
        // Loads saved accounts from app storage before they are read by login type.
        PbJYAccountDataManager.getInstance().initHistoryAccountData(mActivity.getApplicationContext());
    }

    /**
     * 按登录类型填充历史账户
     */
    private void loadAccountsByLoginType(String loginType) {
        // Clears history and the account box, then fills them from the saved accounts of the given
        // type, selecting the first one.
        if (historyAccounts != null) {
            historyAccounts.clear();
        }

        // Clearing the box fires the text watcher, so the popup reacts.
        account = "";
        accountEdit.setText(account);

        // The save checkbox follows the stored IsSaveAccount, which defaults to true.
        isLoginRetry = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", true);
        saveAccountCheckBox.setChecked(isLoginRetry);
        ArrayList<PbUser> accountList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        // With no saved accounts, history stays empty and the box stays blank.
        if (accountList != null && !accountList.isEmpty()) {
            historyAccounts = accountList;
            if (accountListCopy != null) {
                accountListCopy.clear();
                if (historyAccounts != null && historyAccounts.size() > 0) {
                    accountListCopy.addAll(historyAccounts);
                }
            }
        } else {
            return;
        }

        // The first saved account is the default; its node and account type are applied through
        // refreshNodeSelection.
        selectedUser = historyAccounts.get(0);
        refreshNodeSelection();

        // The account is filled with the cursor placed at its end.
        String cachedAccount = selectedUser.getAccount();
        accountEdit.setText(cachedAccount);

        accountEdit.setSelection(cachedAccount.length());
    }

    private void loadTimeout() {

        // Reads the stored keep time in minutes, 30 by default, and shows it with its unit.
        countdownMinutes = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 30);
        countdownText.setText(countdownMinutes + "分钟");
    }

    /**
     * Fixes whether the type row can be tapped, then reloads everything for the type.
     */
    private void updateLoginTypeSelector() {
        if (loginTypeList == null || loginTypeList.isEmpty()) {
            return;
        }
        // One type means nothing to choose, so the row is disabled and the arrow hidden.
        if (loginTypeList.size() == 1) {
            loginTypeLayout.setClickable(false);
            loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            loginTypeLayout.setClickable(true);
            loginTypeArrow.setVisibility(View.VISIBLE);
        }

        // refreshLoginType fills the type name, history, nodes and the forms below.
        refreshLoginType();
    }

    /**
     * 保存或移除历史登录帐户
     */
    private void saveLoginAccount(boolean save) {
        // Whatever the name of its parameter, save false adds the account and save true removes
        // it. openAccountFallback passes !isLoginRetry, so a checked save box (isLoginRetry true)
        // adds the account and stores IsSaveAccount true.
        PbUser tmpAccountInfo = new PbUser(loginType, accountCache, account, nodeName, brokerId, brokerCode);

        if (!save) {
            // Adds the account with 0 as the second argument.
            PbJYAccountDataManager.getInstance().AddToMyTradeAccount(tmpAccountInfo, 0);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", true);
        } else {
            // Removes the account and stores IsSaveAccount false, so the box starts unchecked next
            // time.
            PbJYAccountDataManager.getInstance().RemoveFromMyTradeAccount(tmpAccountInfo);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", false);
        }
    }

    /**
     * Every click registered with this fragment is dispatched here by id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == loginButton2.getId()) {
            // Login is refused until the risk book has been read.
            if (!riskBookRead) {
                showAlert("请确认已读电子交易风险书");
                return;
            }
            doLogin();
        } else if (v.getId() == loginTypeLayout.getId()) {
            if (loginTypeLocked) {
                if (loginType != null && (loginType.equalsIgnoreCase("0") || loginType.equalsIgnoreCase("5"))) {
                    if (loginTypeList != null && !loginTypeList.isEmpty()
                            && loginTypeList.contains("0")
                            && loginTypeList.contains("5")) {

                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }

            // Tells the picker whether the type row is still blank.
            boolean isInputNull = true;
            if (loginTypeText.getText().length() > 0) {
                isInputNull = false;
            }
            Intent intent = new Intent(mActivity, PbTradeLeiXingActivity.class);
            if (loginTypeList != null) {
                intent.putExtra("LoginTypeList", loginTypeList);
                intent.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
                intent.putExtra("InputNull", isInputNull);
            }
            // restoreLoginState reads this flag. With it false, that method goes straight to the
            // new-login form when the page is restored.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            // Request 10 comes back with result 11 in onActivityResult.
            startActivityForResult(intent, 10);
        } else if (v.getId() == serverLayout.getId()) {
            boolean isInputNull = true;

            if (serverNameText.getText().length() > 0) {
                isInputNull = false;
            }

            // The server picker gets the whole config object of the current type plus the current
            // node index.
            Intent intent = new Intent(mActivity, PbTradeServerChooseActivity.class);
            if (loginTypeInfo != null) {
                intent.putExtra("NodeList", loginTypeInfo);
                intent.putExtra("CurrentLoginServerIndex", currentNodeIndex);
                intent.putExtra("InputNull", isInputNull);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            // Request 20 comes back with result 21 in onActivityResult.
            startActivityForResult(intent, 20);
        } else if (v.getId() == accountTypeText.getId()) {
            // While the popup is showing a second tap does nothing; otherwise a new popup is built
            // and opened below the account row.
            if (accountTypePopWindow != null && accountTypePopWindow.isShowing()) {
                return;
            } else {
                showAccountTypePopup();
            }
            accountTypePopWindow.showAsDropDown(accountLayout);
        } else if (v.getId() == verifyTypeText.getId()) {
            // Likewise for the verify type: a new popup opens below the code row unless one is
            // showing.
            if (verifyTypePopWindow != null && verifyTypePopWindow.isShowing()) {
                return;
            } else {
                // Same contract: showVerifyTypePopup must create verifyTypePopWindow before it is
                // shown.
                showVerifyTypePopup();
            }
            verifyTypePopWindow.showAsDropDown(codeLayout);
        } else if (v.getId() == checkCodeImage.getId()) {
            // Tapping the image generates a new code and picture.
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        } else if (v.getId() == countdownText.getId()) {
            // Only one keep-time dialog is shown at a time.
            if (countdownDialog != null && countdownDialog.isShowing()) {
                return;
            }
            showOnlineTimeDialog();
        } else if (v.getId() == codeHintLabel.getId()) {
            procOpenAccount();
        } else if (v.getId() == clearButton.getId()) {
            // Shows the new-login form again.
            resetLoginState();
        } else if (v.getId() == loginButton.getId()) {
            // Shows the logged-in accounts tab.
            showAlreadyLoginAccounts();
        } else if (v.getId() == clearAccountIcon.getId()) {
            // Clears the account box, which reopens the full history popup through the text
            // watcher.
            accountEdit.setText("");
            accountEdit.requestFocus();
        } else if (v.getId() == clearPasswordIcon.getId()) {
            // Clears both the box and password. passwordCleared is set after setText, because the
            // text watcher resets it to false.
            passwordEdit.setText("");
            password = "";
            passwordEdit.requestFocus();
            passwordCleared = true;
        } else if (v.getId() == clearCodeIcon.getId()) {
            codeEdit.setText("");
            codeEdit.requestFocus();
        } else if (v.getId() == clearCommPasswordIcon.getId()) {
            commPasswordEdit.setText("");
            commPasswordEdit.requestFocus();
        } else if (v.getId() == logoImage.getId()) {
            // The back image closes the host activity.
            mActivity.finish();
        } else if (v.getId() == readFileWord1.getId() || v.getId() == errorLabel.getId()) {
            // Risk book type "1" shows the in-app dialog; type "2" marks the book read and opens
            // its URL in an external viewer.
            String riskBookType = PbGlobalData.getInstance().getTradeRiskBookType();
            if (!TextUtils.isEmpty(riskBookType)) {
                if (riskBookType.equals("1")) {
                    showRiskBookDialog();
                } else if (riskBookType.equals("2")) {
                    // Opening the URL counts as reading, so the box is checked and the read state
                    // saved before the viewer opens.
                    riskBookCheckBox.setChecked(true);
                    if (!riskBookRead) {
                        riskBookRead = true;
                        pendingSubmit = true;
                    }
                    String urlStr = PbGlobalData.getInstance().getTradeRiskBookUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlStr));
                    startActivity(intent);
                    PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
                }
            }
        }
    }

    /**
     * Sends the risk-book confirm for the current connection. A cid of 0 or less (including the
     * initial -1) sends nothing.
     */
    private void requestRiskBookConfirm() {
        if (currentCid > 0) {
            PbJYDataManager.getInstance().Request_ComfirmRiskBookReadStatus(currentCid, mPagerId, mPagerId, "");
        }
    }

    /**
     * Reads the risk book text asset and caches it in riskBookContent.
     */
    private String loadRiskBookText() {
        riskBookContent = PbFileUtils.readAssetsTxt(mActivity, "PbTradeRiskBook");
        return riskBookContent;
    }

    /**
     * Shows the risk book. An unread book gets a countdown on its confirm button; a read one has
     * the button enabled at once.
     */
    private void showRiskBookDialog() {
        // Any dialog already showing is closed and rebuilt.
        if (riskBookDialog != null && riskBookDialog.isShowing()) {
            riskBookDialog.dismiss();
            riskBookDialog = null;
        }

        String content = TextUtils.isEmpty(riskBookContent) ? loadRiskBookText() : riskBookContent;
        // An unread book's confirm label gets the countdown seconds appended, for example "(3)".
        String confirmText = riskBookRead ? "确认" : String.format("确认(%d)", RISK_BOOK_COUNTDOWN_SECONDS);

        riskBookDialog = new PbRiskBookDialog(mActivity).builder()
                .setTitle(getResources().getString(R.string.IDS_RishkBookName))
                .setMsg(content)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(confirmText, v -> {
                    // Confirming marks the book read and checks the box. pendingSubmit asks
                    // handleLoginData to send the confirm after the next login reply.
                    riskBookCheckBox.setChecked(true);
                    if (!riskBookRead) {
                        riskBookRead = true;
                        pendingSubmit = true;
                    }

                    PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
                });

        // Shown before the countdown starts, so the counter runs on a visible dialog.
        riskBookDialog.show();

        if (!riskBookRead) {
            riskBookDialog.startCountDown(RISK_BOOK_COUNTDOWN_SECONDS);
        } else {
            riskBookDialog.setPosBtnEnable(true);
        }
    }

    /**
     * 检查输入并触发登录流程
     */
    private void doLogin() {
        // When the node requires SMS verification and no verified phone number is cached, the
        // verification screen opens instead, and the user must tap login again afterwards.
        if (isSmsVerifyEnabled() && !hasSmsVerifyPhoneNum()) {
            startSmsVerification();
            return;
        }
        // Without account types for the node there is no account type code to send, so nothing
        // happens.
        if (accountTypeList == null) {
            return;
        }
        // accountIndex must be within accountTypeList.
        accountCache = (String) accountTypeList.get(accountIndex);

        account = accountEdit.getText().toString();

        // validateLoginInput shows its own alert on failure, so nothing more is done here.
        if (validateLoginInput()) {
            // The same type, account type and account already logged in blocks a second login.
            if (isAccountAlreadyLoggedIn()) {
                showAlert("账号已登录!");
                return;
            }

            // The dialog and the 45-second timer start before the node is set and the login is
            // sent.
            showProgress();
            startLoginTimer();

            // The speed service takes a one-based node number: currentNodeIndex 0 is passed as 1.
            // forceSetNode passes an extra true.
            if (forceSetNode) {
                ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1, true);
            } else {
                ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1);
            }

            // Extra fields go into the device info under numeric keys.
            HashMap<String, String> extraParams = new HashMap<>();
            if (verifyTypes != null) {
                // The code type and input are sent under keys 68 and 69. Type 1 is the local image
                // code, already checked, so it is not sent; for example verifyTypes "1", "2" with
                // index 1 sends 68 = "2" and 69 = the box text.
                int verifyType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
                if (verifyType != 1) {
                    extraParams.put("68", String.valueOf(verifyType));
                    extraParams.put("69", codeEdit.getText().toString());
                }
            }

            // A node that needs a communication password sends key 349 = "10" and the box text
            // under 350.
            if (isSwitchingAccount) {
                String smsCode = commPasswordEdit.getText().toString();
                extraParams.put("349", "10");
                extraParams.put("350", smsCode);
            }

            // A cached SMS-verified phone number overrides the global one.
            String phoneNum = PbGlobalData.getInstance().getPhoneNum();
            String cachedPhone = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
            if (!TextUtils.isEmpty(cachedPhone)) {
                phoneNum = cachedPhone;
            }

            String msgData = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, phoneNum, extraParams);
            // Argument order follows requestLogin's slots: type, account type, account, password,
            // node name, node id, then 0 and the device info.
            requestLogin(mPagerId, mPagerId, loginType, accountCache, account, password, nodeName, brokerCode, 0, msgData);
        }

    }

    /**
     * 重置登录状态
     */
    private void resetLoginState() {
        // Does the same three steps as switchToNewLoginMode: form tab, flag cleared, views
        // refreshed.
        setLoginTabSelected(false);
        alreadyLoginShown = false;
        refreshLoginViews();
    }

    private boolean isAccountAlreadyLoggedIn() {
        // A missing type, account type or account counts as logged in, which blocks the login.
        if (loginType == null || accountCache == null || account == null) {
            return true;
        }
        // Refreshes the logged-in users before comparing.
        loadAlreadyLoggedInUsers();
        if (alreadyLoginUsers == null || alreadyLoginUsers.isEmpty()) {
            return false;
        }

        // Every logged-in user is expected to have trade data in this map under its cid.
        HashMap<Integer, PbTradeData> tradeDataMap = PbJYDataManager.getInstance().mTradeDataMap;
        for (PbUser user : alreadyLoginUsers) {
            // A match needs the same type, account type and account, and the connection must still
            // have its login flag set.
            boolean isLogin = tradeDataMap.get(user.getCid()).mTradeLoginFlag;
            if (loginType.equals(user.getLoginType())
                    && accountCache.equals(user.getAccountType())
                    && account.equals(user.getAccount()
            ) && isLogin) {
                return true;
            }
        }
        return false;
    }

    private void gotoTradeGuide(String loginType) {
        tradeFragmentListener.gotoTradeGuideFragment(loginType);
        // Clearing the refresh flag keeps restoreLoginState from running its redirect rules again.
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private void navigateByLoginType(String loginType) {
        // The guide is always opened first; for the five known types a page command then follows.
        tradeFragmentListener.gotoTradeGuideFragment(loginType);
        // Page ids by type: 8 → 802301, 6 → 802201, 0 and 5 → 802101, 7 → 802601, 10 → 802701.
        if (loginType.equalsIgnoreCase("8")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802301);
            PbUICommand command = new PbUICommand(
                    802301, mActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (loginType.equalsIgnoreCase("6")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802201);
            PbUICommand command = new PbUICommand(
                    802201, mActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (loginType.equalsIgnoreCase("0")
                || loginType.equalsIgnoreCase("5")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802101);
            PbUICommand command = new PbUICommand(
                    802101, mActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (loginType.equalsIgnoreCase("7")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802601);
            PbUICommand command = new PbUICommand(
                    802601, mActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (loginType.equalsIgnoreCase("10")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802701);
            PbUICommand command = new PbUICommand(
                    802701, mActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(command);
        }
        // Clears the refresh flag, as gotoTradeGuide does.
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private int findCurrentUserIndex() {
        // Returns the position of PbJYDataManager's current user in alreadyLoginUsers, or -1.
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return -1;
        }
        Integer currentCid = currentUser.getCid();

        for (int i = 0; i < alreadyLoginUsers.size(); i++) {
            // cids are compared as Integer values with equals.
            if (currentCid.equals(alreadyLoginUsers.get(i).getCid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Refills alreadyLoginUsers with the manager's logged-in users and returns the same list
     * instance.
     */
    private List<PbUser> loadAlreadyLoggedInUsers() {
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }
        // Cleared and refilled in place, because adapters hold this list.
        alreadyLoginUsers.clear();

        ArrayList<PbUser> userArray = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        alreadyLoginUsers.addAll(userArray);
        return alreadyLoginUsers;
    }

    private boolean validateLoginInput() {
        // Checks run in this order: type, server, account, password, code, communication password.
        // The first failure shows an alert and returns false.
        if (loginTypeDesc == null || loginTypeDesc.length() == 0) {
            new PbAlertDialog(mActivity)
                    .builder()
                    .setTitle("提示")
                    .setMsg("请选择交易类型!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return false;
        } else if (nodeName == null || nodeName.length() == 0) {
            new PbAlertDialog(mActivity)
                    .builder()
                    .setTitle("提示")
                    .setMsg("请选择交易服务器!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return false;
        } else if (account == null || account.length() == 0) {
            new PbAlertDialog(mActivity)
                    .builder()
                    .setTitle("提示")
                    .setMsg("账户不能为空!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountEdit.setText("");
                        }
                    }).show();
            return false;
        } else if (password == null || password.length() == 0) {
            new PbAlertDialog(mActivity)
                    .builder()
                    .setTitle("提示")
                    .setMsg("密码不能为空!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            passwordEdit.setText("");
                        }
                    }).show();
            return false;
        } else {
            // The code type decides what the code box must hold; with no verifyTypes it counts as
            // 0 and no code is checked.
            String input = codeEdit.getText().toString();
            int verifyType = verifyTypes == null ? 0 : Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));

            if (verifyType == 1) {
                // Type 1 is checked locally against PbCheckCode's current code, ignoring case. A
                // mismatch clears the box and draws a new image.
                String code = PbCheckCode.getInstance().getCode();
                if (input.isEmpty()) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("验证码不能为空!")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return false;
                } else if (!input.equalsIgnoreCase(code)) {
                    new PbAlertDialog(mActivity)
                            .builder()
                            .setTitle("提示")
                            .setMsg("验证码不正确!")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            codeEdit.setText("");
                                            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                                        }
                                    }).show();
                    return false;
                }
            } else if (verifyType == 2 && input.isEmpty()) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("动态口令不能为空!")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                return false;
            }

            // The communication password is required only when the node asks for it.
            if (isSwitchingAccount) {
                String smsCode = commPasswordEdit.getText().toString();
                if (smsCode.isEmpty()) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("动态密码不能为空!")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Opens the keep-time picker. Picking a row saves its minutes, closes the dialog and updates
     * countdownText.
     */
    private void showOnlineTimeDialog() {
        // The dialog's view is built and themed again on each call.
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_set_online_time, null);
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.rl_online, "c_7_1");
        currentTimeoutText = (TextView) dialogView.findViewById(R.id.tv_current_baochitime);
        currentTimeoutText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.divider_online_head, "c_4_3");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.gv_online_time_list, "c_7_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.tv_zxts1, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.tv_zxts2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.tv_current_baochitime, "c_1_2");

        // A dialog that is showing is closed and set to null, and a new one is created below.
        dismissCountdownDialog();
        // A dialog that exists but is not showing is reused with the new content view.
        if (countdownDialog == null) {
            countdownDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        }
        countdownDialog.setContentView(dialogView);
        GridView gv = (GridView) dialogView.findViewById(R.id.gv_online_time_list);

        ArrayList<String> list = new ArrayList<String>();
        currentTimeoutText.setText(countdownMinutes + "分钟");
        // Finds the row whose minutes equal countdownMinutes; with no match the previous selection
        // stays.
        for (int i = 0; i < TRADE_ONLINE_TIME_STRING_ARRAY.length; i++) {
            list.add(TRADE_ONLINE_TIME_STRING_ARRAY[i]);
            if (countdownMinutes == TRADE_ONLINE_TIME_ARRAY[i]) {
                maxPasswordLength = i;
            }
        }

        BaoChiTimeAdapter adapter = new BaoChiTimeAdapter(mActivity, list);
        // Highlights the row for the current minutes.
        adapter.setSelectedPosition(maxPasswordLength);

        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 保存用户选择的保持时间
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                // For example, tapping position 1 stores 10 minutes under Timeout.
                maxPasswordLength = position;
                countdownMinutes = TRADE_ONLINE_TIME_ARRAY[maxPasswordLength];
                PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig", "Timeout", countdownMinutes);
                // Closing the dialog also writes the new minutes into countdownText.
                dismissCountdownDialog();
            }

        });
        // A tap outside closes the dialog without a change.
        countdownDialog.setCancelable(true);
        countdownDialog.setCanceledOnTouchOutside(true);
        countdownDialog.show();
    }

    /**
     * Names shown in the verify-type popup, indexed in step with verifyTypes.
     */
    private ArrayList<String> verifyTypeNames = new ArrayList<>();
    private JSONObject loginTypeInfo; // 当前交易类型的配置
    private JSONArray optionArray; // 验证方式的描述
    private JSONArray accountTypeNames; // 账号类型名称

    /**
     * Shows the selected server node name.
     */
    private TextView serverNameText;

    private TextView verifyTypeText; // 验证方式
    /**
     * Clear icon for the communication password, shown while that box has text.
     */
    private ImageView clearCommPasswordIcon;

    private PopupWindow verifyTypePopWindow;// 验证方式弹窗
    private ListView verifyTypeListView; // 验证方式列表

    /**
     * Handles the show-password, save-account and risk-book boxes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Rebuilds the password box from password: the real text when checked, otherwise one dot
        // per character. For example "ab1" unchecked gives "●●●".
        if (id == showPasswordCheckBox.getId()) {
            // With no password or a just-cleared box, nothing is rebuilt.
            if (password == null) {
                return;
            }
            if (passwordCleared) {
                return;
            }
            StringBuilder sb = new StringBuilder("");
            if (isChecked) {
                sb.append(password);
            } else {
                for (int i =0; i < password.length(); i++) {
                    sb.append("\u25cf");
                }
            }
            // isPasswordVisible is not changed here; the password box's touch handler reads the
            // checkbox again.
            passwordEdit.setText(sb.toString());
            passwordEdit.setSelection(passwordEdit.getText().length());
        } else if (buttonView.getId() == saveAccountCheckBox.getId()) {
            // The save box sets isLoginRetry, which openAccountFallback reads when saving history.
            if (isChecked) {
                isLoginRetry = true;
            } else {
                isLoginRetry = false;
            }
        } else if (buttonView.getId() == riskBookCheckBox.getId()) {
            if (!buttonView.isPressed()) { // 只处理用户点击引起的变化
                return;
            }
            // A user tap flips the read state and forces the box to match; the new state is saved
            // to IsRiskBookRead.
            if (riskBookRead) {
                riskBookCheckBox.setChecked(false);
                riskBookRead = false;
            } else {
                riskBookCheckBox.setChecked(true);
                riskBookRead = true;
                pendingSubmit = true;
            }
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", riskBookRead);
        }
    }

    /**
     * Shows the modal loading dialog. A new dialog is built each time, because closeProgress
     * clears the field.
     */
    protected void showProgress() {
        closeProgress();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            TextView textView = (TextView) loadingDialog.findViewById(R.id.loading_text);
            String loginText = "登录中，请稍候......";
            textView.setText(loginText);
            loadingDialog.setCancelable(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back on the loading dialog exits the app through PbActivityStack.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        PbActivityStack.getInstance().AppExit(true);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        // Not cancelable, so only closeProgress or the back-key exit removes it.
        loadingDialog.show();
    }

    /**
     * Closes the loading dialog and drops it. Calling it with no dialog shown does nothing.
     */
    protected void closeProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Closes and drops the shared alert, so showAlert builds a fresh one next time.
     */
    private void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Ends the attempt on a connection error: flags, dialog and timer are reset, then an alert is
     * shown.
     */
    private void onNetworkError() { // 网络错误
        // initPlaceholder has an empty body.
        initPlaceholder();
        resetFlags();
        closeProgress();
        stopLoginTimer();
        showAlert("网络请求异常,请检测网络!");
    }

    /**
     * Ends the attempt on a timeout from the network or from the local timer.
     */
    private void onNetworkTimeout() { // 网络请求超时事件
        initPlaceholder();
        resetFlags();
        closeProgress();
        stopLoginTimer();
        showAlert("网络请求超时!");
    }

    /**
     * Shows a message in the shared alert. When it is already showing only the text changes, so a
     * second error replaces the first.
     */
    private void showAlert(String message) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
        if (alertDialog.isShowing()) {
            alertDialog.setMsg(message);
        } else {
            // The confirm button clears the typed account, password, code and communication
            // password, and draws a new image code.
            alertDialog.setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    account = "";
                    password = "";
                    passwordEdit.setText("");
                    codeEdit.setText("");
                    if (checkCodeImage != null) {
                        checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                    }
                    commPasswordEdit.setText("");
                }
            }).show();
        }
    }

    /**
     * Starts the local login timeout, replacing any earlier timer.
     */
    public void startLoginTimer() {
        // Cancels a previous timer so that only one is ever running.
        stopLoginTimer();

        loginTimer = new Timer();
        // The task runs on the Timer's thread and posts the timeout to loginHandler, so view work
        // stays on the handler's thread.
        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // authCheckFlag is not checked here. A timer left running keeps firing every 45 s,
                // so openAccountFallback and the error paths stop it.
                if (!gotLoginReply || !gotAccountReply || !gotNodeReply) {
                    loginHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onNetworkTimeout();
                        }
                    });
                }
            }
        }, LOCAL_TIMEOUT_TIME * 1000, LOCAL_TIMEOUT_TIME * 1000);
    }

    /**
     * Closes the keep-time dialog, drops it and refreshes the minutes shown on the page.
     */
    private void dismissCountdownDialog() {
        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.cancel();
            countdownDialog.dismiss();
            countdownDialog = null;
            countdownText.setText(countdownMinutes + "分钟");
        }
    }

    /**
     * Builds a new verify-type popup half the screen wide. The caller shows it below the code row.
     */
    private void showVerifyTypePopup() {
        View menuView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point deviceDimensions = new Point();
        display.getSize(deviceDimensions);
        // For example, a 1080-pixel-wide display gives a 540-pixel popup.
        int width = deviceDimensions.x / 2;
        verifyTypePopWindow = new PopupWindow(menuView, width, LayoutParams.WRAP_CONTENT);
        verifyTypePopWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_3")));
        // Focusable so that a touch outside or the back key closes it.
        verifyTypePopWindow.setFocusable(true);
        verifyTypeListView = (ListView) menuView.findViewById(R.id.lv_trade_login_popwindow);
        ArrayList<String> list = new ArrayList<>();
        for (String name : verifyTypeNames) {
            list.add(name);
        }
        // Rows are built from a copy of verifyTypeNames.
        verifyTypeListView.setAdapter(new YanZhengAdapter(mActivity, list));
    }

    /**
     * Builds the account-type popup the same way, from accountNames.
     */
    private void showAccountTypePopup() {
        View menuView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point deviceDimensions = new Point();
        display.getSize(deviceDimensions);
        int width = deviceDimensions.x / 2;
        accountTypePopWindow = new PopupWindow(menuView, width, LayoutParams.WRAP_CONTENT);
        accountTypePopWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_3")));
        accountTypePopWindow.setFocusable(true);
        accountTypeListView = (ListView) menuView.findViewById(R.id.lv_trade_login_popwindow);
        ArrayList<String> list = new ArrayList<>();
        for (String name : accountNames) {
            list.add(name);
        }
        accountTypeListView.setAdapter(new AccountTypeAdapter(mActivity, list));
    }

    /**
     * Handles results from the type picker (10/11) and the server picker (20/21). A null data
     * intent, such as a cancelled pick, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (requestCode == 10 && resultCode == 11) {
            // The picked index selects the type from loginTypeList.
            loginTypeIndex = bundle.getInt("LoginTypeIndex");
            loginType = (String) loginTypeList.get(loginTypeIndex);
            // A manual pick clears the type lock unless the page is in fixed mode.
            if (!fixedLoginType) {
                loginTypeLocked = false;
            }
            // Updates gotoLoginType only when it already names a type (0 or more), so -1 and other
            // values are kept.
            if (PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType()) >= 0) {
                PbJYDataManager.getInstance().setGotoLoginType(loginType);
            }
            // A type seen for the first time is cached with node 0.
            if(!loginTypeIndexes.containsKey(loginType)){
                cacheLoginTypeIndex(loginType,0);
            }
            // Restores the type's remembered node. refreshNodeSelection later prefers the selected
            // history user's node.
            currentNodeIndex = getLoginTypeIndex(loginType);
            pendingLoginTypeIndex = -1;
            // Inputs are cleared before the new type's forms are loaded.
            resetLoginInputs();
            refreshLoginType();
        } else if (requestCode == 20 && resultCode == 21) {
            // The picked node is held as pending, which refreshNodeSelection applies over the
            // history match and caches.
            pendingLoginTypeIndex = bundle.getInt("LoginServerIndex");
            resetLoginInputs();
            refreshNodeSelection();
        }
    }

    /**
     * Applies loginType to the selector, history and nodes.
     */
    private void refreshLoginType() {
        // Unless the type is locked or came from home, the entry at loginTypeIndex replaces
        // loginType.
        if (TextUtils.isEmpty(loginType) || !(loginTypeLocked || fromHome)) {
            loginType = (String) loginTypeList.get(loginTypeIndex);
        }
        // Type 0 stays 0 when listed and otherwise falls back to 5 when that is listed; for
        // example, a locked "0" with list 5, 8 becomes "5".
        if (loginType.equalsIgnoreCase("0") && loginTypeList != null && !loginTypeList.isEmpty()) {
            if (loginTypeList.contains("0")) {
                loginType = "0";
            } else if (loginTypeList.contains("5")) {
                loginType = "5";
            }
        }
        // Keeps loginTypeIndex in step with the final type.
        for (int i = 0; i < loginTypeList.size(); i++) {
            // 比较时不区分大小写
            if(((String) loginTypeList.get(i)).equalsIgnoreCase(loginType)) {
                loginTypeIndex = i;
                break;
            }
        }

        showLoginTypeName(loginType);

        // Hides the register label.
        hideLoginTypeHint(loginType);
        // A type not in the list gets no nodes or history. In fixed mode the selector is frozen;
        // otherwise it stays tappable so a valid type can be picked.
        if (!loginTypeList.contains(loginType)) {
            if (fixedLoginType) {
                loginTypeLayout.setClickable(false);
                loginTypeArrow.setVisibility(View.INVISIBLE);
                serverArrow.setVisibility(View.INVISIBLE);
            } else {
                loginTypeLayout.setClickable(true);
                loginTypeArrow.setVisibility(View.VISIBLE);
            }
            return;
        }

        // check history and show
        getHistoryAccListByLoginType();

        // An existing selectedUser is kept; otherwise the first history entry becomes the default.
        if (historyAccounts != null && !historyAccounts.isEmpty()) {
            if (selectedUser == null) {
                selectedUser = historyAccounts.get(0);
            }
            if (accountListCopy != null) {
                accountListCopy.clear();
                accountListCopy.addAll(historyAccounts);
            }
        } else {
            // No history means no user to match nodes against.
            selectedUser = null;
        }

        // Loads nodes, then the account and verify forms for the chosen node.
        loadLoginTypeNodes();
    }

    /**
     * Maps the six known codes to display names. Unknown or unlisted codes leave the name empty,
     * which validation rejects.
     */
    private void showLoginTypeName(String lt) {
        loginTypeDesc = "";
        if (loginTypeList.contains(lt)) {
            if (lt.equals("8")) {
                loginTypeDesc = "期货交易";
            }
            else if (lt.equals("6")) {
                loginTypeDesc = "股票期权交易";
            }
            else if (lt.equalsIgnoreCase("0")) {
                loginTypeDesc = "普通沪深交易";
            }
            else if (lt.equalsIgnoreCase("5")) {
                loginTypeDesc = "融资融券交易(信用交易)";
            }
            else if (lt.equalsIgnoreCase("7")) {
                loginTypeDesc = "黄金交易";
            }
            else if (lt.equalsIgnoreCase("10")) {
                loginTypeDesc = "现货交易";
            }
        }
        loginTypeText.setText(loginTypeDesc);
    }

    private void hideLoginTypeHint(String lt) {
            // Ignores lt and always hides the register label.
            codeHintLabel.setClickable(false);
            codeHintLabel.setVisibility(View.GONE);

    }

    private void loadLoginTypeNodes() {
        // The config key is "LoginType_" plus the code, for example "LoginType_8".
        loginTypeInfo = (JSONObject) loginTypeConfig.get("LoginType_" + loginType);
        // NodeCount must be present in this type's config.
        int nodeCount = loginTypeInfo.getAsNumber("NodeCount").intValue();

        // One node is fixed, so the server row is disabled. More nodes make it open the server
        // picker.
        if (nodeCount == 1) {
            serverArrow.setVisibility(View.INVISIBLE);
            serverLayout.setClickable(false);
        }
        else {
            serverLayout.setOnClickListener(this);
            serverArrow.setVisibility(View.VISIBLE);
        }

        refreshNodeSelection();
    }

    /**
     * Picks the current node and loads its name, id, PPFType, account types and verify types.
     */
    private void refreshNodeSelection() {
        // Without the type's config there are no nodes to choose.
        if (loginTypeInfo == null) {
            return;
        }
        if (selectedUser != null) {
            // findNodeIndex returns a one-based number, hence the -1.
            currentNodeIndex = findNodeIndex(selectedUser) - 1;
        }

        // A pending choice from the server picker wins and is remembered for this type. For
        // example, the history user matches Node3 (index 2) and pending 0 gives index 0.
        if (pendingLoginTypeIndex >= 0 && currentNodeIndex != pendingLoginTypeIndex) {
            currentNodeIndex = pendingLoginTypeIndex;
            cacheLoginTypeIndex(loginType,currentNodeIndex);
        }

        // Config nodes are keyed from 1, so index 0 reads "Node1".
        int index = currentNodeIndex + 1;

        currentNode = (JSONObject) loginTypeInfo.get("Node" + index);
        // A missing node entry leaves the previous node's values in place.
        if (currentNode != null) {
            nodeName = currentNode.getAsString("NodeName");
            serverNameText.setText(nodeName);

            brokerCode = currentNode.getAsString("NodeId");
            String ppfType = currentNode.getAsString("PPFType");
            if (ppfType == null) {
                ppfType = "";
            }
            // Copied into the trade data at login.
            lastCode = ppfType;

            // Account types are loaded before verify types, and both read currentNode.
            loadAccountTypes();
            loadVerifyTypes();
        }
    }

    /**
     * Returns the one-based node whose NodeId matches the user's, for the same login type. It
     * returns 1 when there is no config, fewer than two nodes, or no match.
     */
    private int findNodeIndex(PbUser user) {
        if (loginTypeInfo == null) {
            return 1;
        }
        int nodeCount = loginTypeInfo.getAsNumber("NodeCount").intValue();
        if (nodeCount < 2) {
            return 1;
        }

        int result = 1;
        for (int i = 0; i < nodeCount; i++) {
            int index = i + 1;
            // Scanning overwrites currentNode and brokerCode; refreshNodeSelection sets them again
            // from the chosen node.
            currentNode = (JSONObject) loginTypeInfo.get("Node" + index);
            if (currentNode != null) {
                brokerCode = currentNode.getAsString("NodeId");
                // The last matching node wins.
                if (brokerCode.equalsIgnoreCase(user.getNodeId()) && user.getLoginType().equalsIgnoreCase(loginType)) {
                    result = index;
                }
            }
        }

        return result;
    }

    private void loadAccountTypes() {
        // The count is read as text and parsed. Zero or less keeps the previous account types.
        int accountTypeCount = PbSTD.StringToInt(currentNode.getAsString("AccTypeCount"));
        if (accountTypeCount <= 0) {
            return;
        }
        // XWLB is stored for the logged-in user.
        businessType = currentNode.getAsString("XWLB");
        accountTypeNames = (JSONArray) currentNode.get("AccTypeName");
        accountTypeList = (JSONArray) currentNode.get("AccType");
        // The names and the codes arrays are both needed.
        if (accountTypeList == null || accountTypeNames == null) {
            return;
        }

        accountIndex = 0;
        if (selectedUser != null) {
            // The selected history user's account type picks the row; no match falls back to 0.
            accountIndex = findAccountTypeIndex(accountTypeList, selectedUser);
        }
        if(accountTypeNames!=null && accountTypeNames.size()>0) {
            accountTypeText.setText((String) accountTypeNames.get(accountIndex));
        }
        Drawable drawableLeft = getResources().getDrawable(R.drawable.pb_trade_login_more);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        // More than one type gets the dropdown icon and click handling.
        if (accountTypeCount > 1) {
            accountTypeText.setCompoundDrawables(null, null, drawableLeft, null);
            accountTypeText.setOnClickListener(this);
        } else {
            accountTypeText.setCompoundDrawables(null, null, null, null);
            accountTypeText.setClickable(false);
        }
        // AccTypeCount entries are copied, so AccTypeName must hold at least that many.
        accountNames.clear();
        for (int i = 0; i < accountTypeCount; i++) {
            accountNames.add((String) accountTypeNames.get(i));
        }
    }

    /**
     * Returns the first position whose code matches the user's account type, ignoring case, or 0.
     */
    private int findAccountTypeIndex(JSONArray list, PbUser user) {
        int index = 0;
        if (list == null || list.isEmpty()) {
            return index;
        }
        for (int i = 0; i < list.size(); i++) {
            if (((String) list.get(i)).equalsIgnoreCase(user.getAccountType())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Loads the node's verify types, sets the code box for the first one, and shows or hides the
     * communication-password row.
     */
    private void loadVerifyTypes() {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.pb_trade_login_more);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());

        // The count is parsed as a number and cast to int. Zero or less keeps the previous verify
        // setup.
        int verifyTypeCount = (int) PbSTD.StringToValue(currentNode.getAsString("VerifyTypeCount"));
        if (verifyTypeCount <= 0) {
            return;
        }
        // optionArray and verifyTypes must both be present.
        optionArray = (JSONArray) currentNode.get("VerifyTypeName");
        verifyTypes = (JSONArray) currentNode.get("VerifyType");
        if (optionArray == null || verifyTypes == null) {
            return;
        }

        if (verifyTypeCount > 1) {
            verifyTypeText.setCompoundDrawables(null, null, drawableLeft, null);
            verifyTypeText.setOnClickListener(this);
        } else {
            verifyTypeText.setCompoundDrawables(null, null, null, null);
            verifyTypeText.setClickable(false);
        }
        // The first verify type is selected on each load.
        verifyTypeNames.clear();
        verifyTypeIndex = 0;
        for (int i = 0; i < verifyTypeCount; i++) {
            verifyTypeNames.add((String) optionArray.get(i));
        }

        verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));
        codeEdit.setVisibility(View.VISIBLE);
        // Type 1 shows the image and a numeric box; type 2 uses a password-style text box with a
        // hint. Other types only hide the image.
        int verifyType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
        // 1:图片验证，2:动态口令
        if (verifyType == 1) {
            checkCodeImage.setVisibility(View.VISIBLE);
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
            codeEdit.setHint("");
            codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeEdit.setTransformationMethod(null);
        } else {
            checkCodeImage.setVisibility(View.GONE);
            if (verifyType == 2) {
                codeEdit.setHint(mActivity.getResources().getString(R.string.IDS_DongTaiKouLing_hint));
                codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        // Listeners are added on each load of verify types.
        bindVerifyCodeListeners();
        // CommunicationPassword 1 turns on the extra row and its validation.
        int communicationPassword = (int) PbSTD.StringToValue(currentNode.getAsString("CommunicationPassword"));
        if (communicationPassword == 1) {
            isSwitchingAccount = true;
            accountListLayout.setVisibility(View.VISIBLE);
            bindPasswordListeners();
        } else {
            isSwitchingAccount = false;
            accountListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the code clear icon while the box has text, and opens the Yzm digit pad on touch.
     */
    private void bindVerifyCodeListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCodeIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        codeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    codeEdit.requestFocus();
                    hideSoftInputMethod(codeEdit);
                    if (mPbDigitKeyboardYzm == null) {
                        mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity, codeKeyboardListener, codeEdit);
                        setupKeyboardListener(mPbDigitKeyboardYzm);
                    } else {
                        mPbDigitKeyboardYzm.ResetKeyboard(codeEdit);
                    }
                    mPbDigitKeyboardYzm.setOutsideTouchable(true);
                    mPbDigitKeyboardYzm.setFocusable(false);
                    mPbDigitKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Consumes every touch so the box does no handling of its own.
                return true;
            }
        });
    }

    /**
     * Communication-password wiring: the clear icon follows the text, and touch opens the Txmm pad
     * with dot masking.
     */
    private void bindPasswordListeners() {
        commPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCommPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCommPasswordIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        commPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    commPasswordEdit.requestFocus();
                    hideSoftInputMethod(commPasswordEdit);
                    if (mPbDigitKeyboardTxmm == null) {
                        mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, commPasswordKeyboardListener, commPasswordEdit);
                        setupKeyboardListener(mPbDigitKeyboardTxmm);
                    } else {
                        mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }
                    // Masking is set on touch, so the box shows dots from the first pad key on.
                    commPasswordEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                    mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                    mPbDigitKeyboardTxmm.setFocusable(false);
                    mPbDigitKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Empties the typed fields and password, resets the account type to the first, and draws a new
     * image code.
     */
    private void resetLoginInputs() {
        accountIndex = 0;
        // Clearing the account fires the text watcher, which handles the history popup.
        accountEdit.setText("");
        passwordEdit.setText("");
        password = "";
        codeEdit.setText("");
        if (checkCodeImage != null) {
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPasswordEdit.setText("");
    }

    /**
     * Refills the form when it is shown: flags are cleared, the logged-in list is refreshed, and
     * an empty account box is filled from history.
     */
    private void clearLoginForm() {
        resetFlags();
        // The adapter exists only after the logged-in tab has been shown.
        if (alreadyLoginAdapter != null) {
            loadAlreadyLoggedInUsers();
            alreadyLoginAdapter.notifyDataSetChanged();
        }
        // A blank account box is refilled with the first saved account of loginType.
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            loadAccountsByLoginType(loginType);
        }
        // Resets password to match an empty box.
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.setText("");
            password = "";
        }
        // The code and communication password are always cleared, and a new image is drawn.
        codeEdit.setText("");
        if (checkCodeImage != null) {
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPasswordEdit.setText("");
    }

	/**
	 * Up to three history rows wrap their content; more rows get a fixed height of 31 × 3 = 93 dp
	 * and scroll.
	 */
	static final int HISTORY_POP_WRAP_LIMIT = 3;
    
    private ImageView accountArrow;

    /**
     * Read from SelectServByAcc. When true, TSP_SetCurrentNode gets an extra true argument.
     */
    private boolean forceSetNode;

	/**
	 * Cancels and drops the login timer; it can be called when no timer is running.
	 */
	public void stopLoginTimer() {
		if (loginTimer != null) {
			loginTimer.cancel();
		}
		loginTimer = null;
	}
	
	/**
	 * Logs out the logged-in account at the given row and refreshes the list.
	 */
	protected void logoutAccount(int position) {
		 // An index past the end is ignored.
		 if(alreadyLoginUsers != null && position < alreadyLoginUsers.size()){
			 PbUser user = alreadyLoginUsers.get(position);
			 Integer tmpCid = user.getCid();
			 PbJYDataManager.getInstance().logoutAccount(tmpCid);
			 refreshAccountList();
		 }
	}

	/**
	 * Reloads the list; when no accounts remain, it goes back to the new-login form.
	 */
	private void refreshAccountList() {
		loadAlreadyLoggedInUsers();
		alreadyLoginAdapter.notifyDataSetChanged();
		if (alreadyLoginUsers.isEmpty()) {
			resetLoginState();
		}
	}

	/**
	 * Replaces historyAccounts with the saved accounts of loginType. A null type keeps the old
	 * list.
	 */
	public void getHistoryAccListByLoginType(){
		if(loginType != null){
			historyAccounts = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
		}
	}
	
	/**
	 * Clears the pending node index and all four reply flags, ready for the next attempt.
	 */
	public void resetFlags() {
		pendingLoginTypeIndex = -1;
		gotLoginReply = false;
		gotAccountReply = false;
		gotNodeReply = false;
		authCheckFlag = false;
	}

	/**
	 * smsverify "1" or "2" on the current node turns on SMS verification.
	 */
	private boolean isSmsVerifyEnabled() {
		if (currentNode != null) {
			String smsVerify = currentNode.getAsString("smsverify");
			if (smsVerify != null && ("1".equalsIgnoreCase(smsVerify) || "2".equalsIgnoreCase(smsVerify))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True once a verified phone number is stored under SmsVerifyPhoneNum.
	 */
	private boolean hasSmsVerifyPhoneNum() {
		return !TextUtils.isEmpty(PbPreferenceEngine.getInstance()
				.getString("tradeLoginConfig", "SmsVerifyPhoneNum", ""));
	}

	/**
	 * Opens the SMS verification screen for the current node.
	 */
	private void startSmsVerification() {
		// Sets the node first, in the same way as doLogin.
		if (forceSetNode) {
			((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1, true);
		} else {
			((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1);
		}
		boolean disableTestVerify;
		boolean showRiskBook;
		// Reads disabletestverify ("true") and showRiskDisclosure ("1") from the node; without a
		// node both are false.
		if (currentNode != null) {
			String disableValue = currentNode.getAsString("disabletestverify");
			disableTestVerify = disableValue != null && "true".equalsIgnoreCase(disableValue);
			String riskValue = currentNode.getAsString("showRiskDisclosure");
			showRiskBook = riskValue != null && "1".equalsIgnoreCase(riskValue);
		} else {
			disableTestVerify = false;
			showRiskBook = false;
		}
		Intent intent = new Intent(mActivity, PbTradeSmsVerificationActivity.class);
		intent.putExtra("LoginType", loginType);
		intent.putExtra("IsUploadType", false);
		intent.putExtra("disabletestverify", disableTestVerify);
		intent.putExtra("showriskbook", showRiskBook);
		// smsverify "2" switches to upload mode and passes the node's smsnumber.
		if (currentNode != null) {
			String smsVerify = currentNode.getAsString("smsverify");
			if (smsVerify != null && "2".equalsIgnoreCase(smsVerify)) {
				intent.putExtra("IsUploadType", true);
				intent.putExtra("smsnumber", currentNode.getAsString("smsnumber"));
			}
		}
		startActivity(intent);
	}

	/**
	 * Opens the JSD page when PbTradeJSDManager asks for it.
	 */
	private void showJSDIfNeeded() {
		if (PbTradeJSDManager.getInstance().needShowJSD()) {
			openJSDPage();
		}
	}

	private void openJSDPage() {
		Intent intent = new Intent();
		intent.putExtras(new Bundle());
		// Runs page command 802312 with an empty extras bundle.
		PbUICommand command = new PbUICommand(802312, mActivity, intent, false);
		PbUIManager.getInstance().execUICommand(command);
	}
	
	/**
	 * Returns the real display height minus the app display height, or 0 if reflection fails. For
	 * example, 2340 real and 2200 app gives 140.
	 */
	public int getVirtualBarHeigh() {
	    WindowManager windowManager = (WindowManager) getActivity().getSystemService(PbBaseActivity.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    int heght = 0;
	    try
	    {
	        @SuppressWarnings("rawtypes")
	        Class c = Class.forName("android.view.Display");
	        @SuppressWarnings("unchecked")
	        Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
	        // getRealMetrics is called through reflection to fill dm with the full height.
	        method.invoke(display, dm);
	        int screenHeight = dm.heightPixels;
	        heght = screenHeight - windowManager.getDefaultDisplay().getHeight();
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    return heght;
	}
	
	/**
	 * Returns how far to scroll the form so the given box sits above the keyboard. The same box,
	 * or null, returns the current scrollDis unchanged.
	 */
	public int calculateScrollDis(PopupWindow popupWindow, EditText editText) {
		if (focusedEdit == editText || editText == null) {
			return scrollDis;
		}
		if (editText != focusedEdit) {
			focusedEdit = editText;
		}
		// The page container's height.
		int rootViewHeight = headLayout.getHeight();

		View contentView = popupWindow.getContentView();

		// Measuring with 0 specs (unspecified) gives the keyboard's natural height before it is
		// laid out.
		contentView.measure(0, 0);
		
		int popViewHeight=contentView.getMeasuredHeight();

		int[] location = new int[2];
		editText.getLocationOnScreen(location);
		// Adds the current scroll back so the box's position is measured as if the form were not
		// scrolled.
		location[1]+=scrollDis;
		
		int textLocationBottom = location[1] + editText.getHeight();
		int headLayoutHeight = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
		int statusBarHeight = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false).getStatusBarHeight();
		// Room between the box bottom and the keyboard top. For example, container 1600 + head 120
		// − keyboard 700 + status bar 60 − box bottom 1000 = 80.
		int smallHeight = rootViewHeight + headLayoutHeight - popViewHeight + statusBarHeight	- textLocationBottom;
		int normalHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
		// Some room, but no more than one row height: scroll by one row. For example, 80 with a
		// row of 100 returns 100.
		if (smallHeight > 0 && smallHeight <= normalHeight) {
			return normalHeight;
		}else if(smallHeight <= 0){
			// No room: scroll by one row plus the overlap. For example, −120 with a row of 100
			// returns 220.
			return normalHeight-smallHeight;
		}else{
			return 0;
		}
	}
	
	/**
	 * Removes every pending message and runnable from loginHandler, so no timeout or scroll runs
	 * after destroy, and stops the risk book counter.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		 loginHandler.removeCallbacksAndMessages(null);
		 if(riskBookDialog != null)
			 riskBookDialog.stopCounter();
	}
	
	/**
	 * The host activity must implement PbOnTradeFragmentListener. Navigation calls it, and
	 * attaching to any other activity throws.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			tradeFragmentListener = (PbOnTradeFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
							+ " must implement OnFragmentInteractionListener");
		}
		
		// The theme receiver is registered on the application context, so onDetach must unregister
		// it from that same context.
		themeChangeReceiver = new PbThemeChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
		getActivity().getApplicationContext().registerReceiver(themeChangeReceiver,
				filter);
	
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters the receiver registered in onAttach.
		getActivity().getApplicationContext().unregisterReceiver(themeChangeReceiver);
		themeChangeReceiver = null;
	}
	
	/**
	 * Recolours the page, sets the status bar colour and updates the host's bottom menu. The host
	 * must be both a PbBaseActivity and a PbBaseMainActivity.
	 */
	@Override
	public void onThemeChanged() {
		applyThemeColors();
		int bgcolor = PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor();
		((PbBaseActivity) getActivity()).setStatusBarColor(bgcolor);

		((PbBaseMainActivity)mActivity).updateBottomMenuDefaultBackgroundColor();
	}

	private void initPlaceholder() {
    }
    
    /**
     * Rows of the history popup, showing each user's account in theme colours. A new row is
     * inflated on each getView call.
     */
    class PbHistoryAccountPopWindowAdapter extends BaseAdapter{
    	private Context context;
    	private ArrayList<PbUser>  users;
    	public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> users){
    		this.context  = context;
    		this.users = users;
    	}
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int arg0) {
			return users.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item =  inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
			TextView view = (TextView) item.findViewById(R.id.tv_history_account_item);
			View v = item.findViewById(R.id.line_bottom);
			view.setText(users.get(arg0).getAccount());
			view.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
			v.setBackgroundColor(PbThemeManager.getInstance().getColorById(
					"c_4_14"));
			item.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
			return item;
		}
    	
    }
    
    /**
     * Extends PopupWindow, but the list is shown in the inner contentPopup; dismiss closes both.
     */
    class PbHistoryAccountPopWindow extends PopupWindow{
    	private int itemCount;
    	private ListView listView;
    	/**
    	 * The inner popup that is actually placed on screen.
    	 */
    	private PopupWindow contentPopup;
    	private View anchorView;

    	/**
    	 * Builds the inner popup at the anchor's width and shows it straight away, just below the
    	 * anchor.
    	 */
    	public PbHistoryAccountPopWindow( View anchorView, int itemCount){
    		this.anchorView = anchorView;
    		this.itemCount = itemCount;
    		contentPopup = new PopupWindow(mActivity);
    		LayoutInflater inflater = LayoutInflater.from(mActivity);
    		View v = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
    		contentPopup.setContentView(v);
    		contentPopup.setWidth(anchorView.getWidth());
    		// Up to three rows wrap; more rows get a fixed 93 dp height.
    		if(this.itemCount <= HISTORY_POP_WRAP_LIMIT){
    			contentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    		}else{
    			
    		contentPopup.setHeight(PbViewTools.dip2px(mActivity, 31 * 3.0F));
    		}
    		// Not focusable, so the account box keeps focus and the custom keyboard.
    		contentPopup.setFocusable(false);
    		contentPopup.setOutsideTouchable(true);
    		int[] location = new int[2];
    		this.anchorView.getLocationOnScreen(location);
    		int x = location[0];
    		int y = location[1];
    		// Placed with screen coordinates from the top-left, so y is the anchor's bottom edge.
    		contentPopup.showAtLocation(this.anchorView,
    				Gravity.LEFT | Gravity.TOP, x,
    				y + anchorView.getHeight());
    		listView = (ListView) v.findViewById(R.id.lv_pb_detail_pop_kline);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> arg0, View arg1,
    					int arg2, long arg3) {
    				// callBack is set by showAccountPop right after construction, before any row
    				// can be tapped.
    				callBack.popwindowdo(arg2);
    				contentPopup.dismiss();
    			}
    		});
    	}
    	/**
    	 * Re-shows and repositions the inner popup for a new anchor and row count.
    	 */
    	public void showAt(View anchorView,int itemCount){
    		if(contentPopup == null){
    			return;
    		}
    		this.anchorView = anchorView;
    		this.itemCount = itemCount;
    		if (this.itemCount <= HISTORY_POP_WRAP_LIMIT) {
                contentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
            	
            	contentPopup.setHeight(PbViewTools.dip2px(mActivity, 31 * 3.0F));
            }
    		int[] location = new int[2];
    		this.anchorView.getLocationOnScreen(location);
    		int x = location[0];
    		int y = location[1];
    		contentPopup.showAtLocation(this.anchorView,
    				Gravity.LEFT | Gravity.TOP, x,
    				y + this.anchorView.getHeight());
    	}
    	public void setCallBack(PbMoreKLinePopWindow.PopWindowCallBack callBack){
    		this.callBack = callBack;
    	}
    	private PbMoreKLinePopWindow.PopWindowCallBack callBack;
    	/**
    	 * The list view comes from the constructor, so setAdapter must follow construction.
    	 */
    	public void setAdapter(PbHistoryAccountPopWindowAdapter adapter){
    		listView.setAdapter(adapter);
    	}
    	
    	/**
    	 * Also closes the inner popup, which is the one visible.
    	 */
    	@Override
    	public void dismiss(){
    		super.dismiss();
    		contentPopup.dismiss();
    	}
    }
    
    /**
     * Rows of the verify-type popup. Tapping a row selects that type and sets the code box to
     * match.
     */
    class YanZhengAdapter extends BaseAdapter {
        private ArrayList<String> items;
        private Context context;
        private TextView nameText;
        private ImageView checkImage;

        public YanZhengAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * A new row is inflated on each call.
         */
        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            arg1 = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout rl = (RelativeLayout) arg1.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) arg1.findViewById(R.id.tv_login_pop_item_name);
            checkImage = (ImageView) arg1.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            // The selected type's row is highlighted and checked.
            if (position == verifyTypeIndex) {
            	nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            	checkImage.setVisibility(View.VISIBLE);
            }
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    verifyTypeIndex = position;
                    // Type 1 uses the image code with numeric input; type 2 uses masked text input
                    // with a hint built from its name.
                    int type = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
    				if (type == 1) {// 验证码
    					checkCodeImage.setVisibility(View.VISIBLE);
    					checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
    					codeEdit.setHint("");
    					codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    					codeEdit.setTransformationMethod(null);
    				} else {
    					checkCodeImage.setVisibility(View.GONE);
    					if (type == 2) {
    						String hint = "请输入" + optionArray.get(verifyTypeIndex);
    						codeEdit.setHint(hint);
    						codeEdit.setInputType(InputType.TYPE_CLASS_TEXT
    								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
    						codeEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    					} 
    				}
                    // verifyTypeNames must also be indexed in step with verifyTypes.
                    verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));
                    // The old code is cleared because it belongs to the previous type.
                    codeEdit.setText("");
                    if (verifyTypePopWindow != null) {
                        verifyTypePopWindow.dismiss();
                    }
                }
            });
            arg1.findViewById(R.id.line_pop_bottom).setBackgroundColor(
    				PbThemeManager.getInstance().getColorById("c_4_14"));
            arg1.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return arg1;
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Rows of the account-type popup. Tapping a row sets accountIndex, which doLogin reads.
     */
    class AccountTypeAdapter extends BaseAdapter {
        private ArrayList<String> items;
        private Context context;
        private TextView nameText;
        private ImageView checkImage;

        public AccountTypeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            arg1 = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout rl = (RelativeLayout) arg1.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) arg1.findViewById(R.id.tv_login_pop_item_name);
            checkImage = (ImageView) arg1.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            // The selected account type is highlighted.
            if (position == accountIndex) {
           	 	nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
           	 	checkImage.setVisibility(View.VISIBLE);
            }
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    accountIndex = position;
                    // Row positions index accountNames, which has the same order as the popup
                    // list.
                    accountTypeText.setText(accountNames.get(position));
                    if (accountTypePopWindow != null) {
                        accountTypePopWindow.dismiss();
                    }
                }
            });
            arg1.findViewById(R.id.line_pop_bottom).setBackgroundColor(
    				PbThemeManager.getInstance().getColorById("c_4_14"));
            arg1.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return arg1;
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
    
    /**
     * Grid cells of the keep-time dialog. selectedPosition −1 means no cell is marked.
     */
    class BaoChiTimeAdapter extends BaseAdapter {
    	private List<String> items;
		private Context context;
		private ImageView chooseImage;
		private int selectedPosition = -1;

		public BaoChiTimeAdapter(Context context, ArrayList<String> list) {
			this.context = context;
			this.items = list;
		}
		
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public List<String> getItems() {
			return items;
		}

		public void setItems(List<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = View.inflate(context, R.layout.pb_trade_set_online_list_item, null);
			TextView timeText = (TextView) item.findViewById(R.id.tv_online_item);
			timeText.setText(items.get(position));
			chooseImage = (ImageView) item.findViewById(R.id.img_online_item_choose);
			// The selected cell gets the highlight colour and check image; the others are plain.
			if (selectedPosition == position) {
				timeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
				chooseImage.setVisibility(View.VISIBLE);
			} else {
				timeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
				chooseImage.setVisibility(View.GONE);
			}
			item.findViewById(R.id.line_online_bottom).setBackgroundColor(
					PbThemeManager.getInstance().getColorById("c_7_2"));
			item.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
			return item;
		}
	}

    /**
     * Shows every character as ● while keeping the real text in the box.
     */
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            /**
             * Every position reads as a dot, whatever the source character is.
             */
            public char charAt(int index) {
                return '●';
            }

            /**
             * The same length as the source, so the cursor positions line up.
             */
            public int length() {
                return mSource.length();
            }

            /**
             * subSequence delegates to the source text.
             */
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }
    }
}
