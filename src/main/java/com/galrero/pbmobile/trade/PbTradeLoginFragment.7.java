package com.galrero.pbmobile.trade;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PbOnThemeChangedListener {
    static final int MAX_LOGIN_RETRY = 3;

    private RelativeLayout accountEditLayout;
    private ImageView clearAccountIcon;
    private Button loginButton;
    private TextView loginHintText;
    private EditText passwordEdit;
    private EditText accountEdit;

    private String brokerId;
    private String brokerCode;
    private String lastCode;
    private String account;
    private String password;
    private String businessType;
    private int currentAccountIndex;
    private String lastErrorMessage;
    private int countdownMinutes;
    private JSONArray loginTypeList;

    private boolean loginTypeLocked;
    private boolean fixedLoginType;
    private boolean isQuickLogin;
    private boolean gotLoginReply;
    private boolean gotAccountReply;
    private boolean gotNodeReply;
    private boolean authCheckFlag;
    private String loginType;

    private PbHistoryAccountPopWindow historyAccountPopWindow;
    private PbHistoryAccountPopWindowAdapter historyAccountAdapter;

    private PbUser lastLoginUser;
    private PbUser currentUser;
    private PbOnTradeFragmentListener tradeFragmentListener;

    private View rootView;
    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;
    private ImageView logoImage;
    public PbDigitKeyboard mPbDigitKeyboardZh;

    private boolean pendingSubmit = false;
    private boolean isLoginRetry = false;

    private ArrayList<PbUser> historyAccounts = new ArrayList<>();
    private ArrayList<PbUser> accountListCopy = new ArrayList<>();

    private int currentCid = -1;
    private boolean alreadyLoginShown = false;

    /**
     * Handles the login reply for one connection. Replies whose cid differs from currentCid are
     * dropped, and so are replies that arrive once currentUser has been cleared. This method sets
     * currentUser to null at its end, so a second reply for the same cid is ignored.
     */
    private void handleLoginData(JSONObject oriDic, int cid) {
        if (currentCid == cid && oriDic != null && currentUser != null) {
            // Only the first element of "data" is read. When the array is empty or missing, the
            // field copying and the gotLoginReply flag are skipped, but the follow-up requests
            // below still run.
            JSONArray result = (JSONArray) oriDic.get("data");
            if (result != null && !result.isEmpty()) {
                JSONObject dic = (JSONObject) result.get(0);

                // 检查是否需要链账户
                if (checkLinkAccountDialog(cid, dic)) {
                    return;
                }

                // A new trade data record is built for each reply. mReconnected is set to false
                // because this is a fresh login, not a reconnect.
                PbTradeData tData = new PbTradeData(tradeModule);

                tData.mReconnected = false;
                tData.zjzh = dic.getAsString("51");
                tData.session = dic.getAsString("4");
                tData.last_trade_date = dic.getAsString("76");
                tData.trade_date = dic.getAsString("75");
                tData.cid = cid;

                tData.setKhmc(dic.getAsString("74"));
                tData.setZTMS(PbSTD.StringToInt(dic.getAsString("688")));
                tData.mJYGT = lastCode;
                currentUser.setCid(cid);
                currentUser.setXwlb(businessType);
                // Looks up the server address for the active cid in the cached login list. If
                // "Count" is zero or less, the method returns from here, before the user is
                // registered and before the follow-up requests and the page monitor run.
                String loginList = PbJYDataManager.getInstance().getLoginList();
                if (!loginList.isEmpty()) {
                    try {
                        JSONObject obj = (JSONObject) JSONValue.a(loginList);
                        if (obj != null) {
                            if (obj.getAsNumber("Count").intValue() <= 0) {
                                return;
                            }
                            JSONArray accInfo = (JSONArray) obj.get("Accinfo");
                            if (accInfo != null && !accInfo.isEmpty()) {
                                for (int j = 0; j < accInfo.size(); j++) {
                                    JSONObject info = (JSONObject) accInfo.get(j);
                                    // Matches against currentCid, not the cid parameter. The two
                                    // are equal here because of the guard at the top of the
                                    // method.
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
                        e.printStackTrace();
                    }
                }

                // Registers the user and trade data under this cid. Later lookups through
                // mTradeDataMap and getCurrentTradeData depend on this step.
                PbJYDataManager.getInstance().addUserAndTradeData(currentUser, tData, cid);

                // A notice in field "81" is shown unless the account index is 1. Index 1 shows its
                // own dialog in openAccountFallback, so this keeps two dialogs from stacking.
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

                gotLoginReply = true;
                // A submit requested before the login reply arrived is held until now, then run.
                if (true == pendingSubmit) {
                    processPendingSubmit();
                }
            }

            // The follow-up queries depend on the login type. Types "0", "5" and "7" request list
            // query 6040 and holdings. Type "6" requests holdings now and FXTZ on a later handler
            // pass. Types "8" and "10" send LoginOverBat. Any other type sends nothing.
            String loginType = currentUser.getLoginType();
            if (loginType.equalsIgnoreCase("8")) {
                PbJYDataManager.getInstance().Request_LoginOverBat(cid, 0, "");
            } else if (loginType.equalsIgnoreCase("6")) {
                PbJYDataManager.getInstance().Request_HoldStock(cid, mPagerId, mPagerId, null, null);
                final int cid1 = cid;
                // FXTZ is posted to the handler rather than called directly, so it is sent after
                // the holdings request made just above.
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
                PbJYDataManager.getInstance().Request_ListQuery(6040, mPagerId, mPagerId, cid, "");
                // 持仓查询
                PbJYDataManager.getInstance().Request_HoldStock(cid, mPagerId, mPagerId, null, null);
            }
            // Clearing currentUser here marks this login reply as consumed; see the guard at the
            // top of the method.
            currentUser = null;
            beginPageMonitor();
            return;
        }
    }

    /**
     * Records that the account reply for the active cid has arrived. Replies for any other cid are
     * ignored.
     */
    private void setLoginReady(int cid) {
        if (currentCid != cid) {
            return;
        }
        gotAccountReply = true;
        beginPageMonitor();
    }

    /**
     * The auth and security flags are only set when fixedLoginType is true, because only that mode
     * waits on them in beginPageMonitor.
     */
    private void setAuthReady(int cid) {
        if (currentCid == cid) {
            if (fixedLoginType) {
                authCheckFlag = true;
                beginPageMonitor();
            }
        }
    }

    private void setSecurityReady(int cid) {
        if (currentCid == cid) {
            if (fixedLoginType) {
                gotNodeReply = true;
                beginPageMonitor();
            }
        }
    }

    private void handleSecurityCheck(JSONObject msg, int cid) {
        // Only a value of 5 in field "223" counts as the security check having passed.
        if (5 == PbSTD.StringToInt(msg.getAsString("223"))) {
            setSecurityReady(cid);
        }
    }

    /**
     * Sends message 6666 once every reply this mode needs has arrived. Fixed mode needs four flags
     * and the normal mode needs two. The method can run several times, and the message is sent
     * each time the condition holds when it is called.
     */
    private void beginPageMonitor() {
        if (fixedLoginType) {
            if (gotLoginReply && gotAccountReply && gotNodeReply && authCheckFlag) {
                uiListener.sendEmptyMessage(6666);
            }
        } else if (gotLoginReply && gotAccountReply) {
            uiListener.sendEmptyMessage(6666);
        }
    }

    /**
     * Finishes a login. It clears the progress UI and inputs, then activates the trade data for
     * currentCid. If no trade data is registered for that cid, it stops after the reset and
     * nothing is activated.
     */
    private void openAccountFallback() {
        closeProgress();
        stopLoginTimer();
        // The result of this check is not used here.
        isTradeStatusValid(loginType);
        // On a retry the saved-password option is turned off. Otherwise it is turned on.
        if (isLoginRetry) {
            updateSavePwdState(false);
        } else {
            updateSavePwdState(true);
        }
        lastLoginUser = null;
        resetLoginInputs();
        PbTradeData td = PbJYDataManager.getInstance().mTradeDataMap.get(currentCid);
        if (td != null) {
            td.mTradeLoginFlag = true;
            PbJYDataManager.getInstance().setCurrentCid(currentCid);
            PbJYDataManager.getInstance().resetNeedClearConnData();
            PbJYDataManager.getInstance().checkLoginTypeAccounts(mPagerId, mPagerId, loginType, currentCid);
            PbJYDataManager.getInstance().clearHistoryConnData(mPagerId, mPagerId);
            // Starts the online timer using this page's id 802002 and the configured number of
            // minutes.
            PbJYDataManager.getInstance().startTradeOnlineTimer(802002, 802002, countdownMinutes);
            dismissAlert();
            closeProgress();
            // Account index 1 offers a password change and continues with navigation only when the
            // user cancels. Index 2 has already been handled in checkLinkAccountDialog, so it does
            // not navigate here. Every other index navigates straight away.
            if (1 == currentAccountIndex) {
                final PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(getActivity());
                dialog.setLeftButtonAppearance("取消", false);
                dialog.setRightButtonAppearance("去修改", false);
                dialog.setContent(lastErrorMessage);
                dialog.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                    @Override
                    public void onRightButtonClicked(View v, PbLinkAccountsDialogs dialog1) {
                        // Integer.MAX_VALUE tells openPwdChangeActivity not to put a cid extra on
                        // the intent.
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
                navigateAfterLogin();
            }
        }
    }

    private void navigateAfterLogin() {
        // A locked or quick login always goes to the trade guide. Otherwise the stored goto type
        // decides: a value below -1 goes to the guide, while -1 or any non-negative value goes to
        // the page for the login type.
        if (loginTypeLocked || isQuickLogin) {
            gotoTradeGuide(loginType);
        } else {
            int gotoLoginType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
            if (gotoLoginType < 0 && gotoLoginType != -1) {
                gotoTradeGuide(loginType);
            } else {
                navigateByLoginType(loginType);
            }
        }
        checkJsdNotice();
        startEligibility();
        resetFlags();
        if (loginType.equals("8")) {
            PbBindAccountManager.getInstance().startBindingAccount();
        }
    }

    /**
     * status is passed as the cid extra, unless it is Integer.MAX_VALUE, which means no extra is
     * added.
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
     * Reads the account index from field "86". When the field is missing, the index is set to
     * Integer.MAX_VALUE, so it matches neither 1 nor 2. A missing message in "87" becomes "".
     * Returns true only for index 2, after showing a dialog that blocks the rest of the login
     * handling.
     */
    private boolean checkLinkAccountDialog(final int cid, JSONObject dic) {
        String pzbzj = dic.getAsString("86");
        if (null != pzbzj) {
            currentAccountIndex = PbSTD.StringToInt(pzbzj);
            lastErrorMessage = dic.getAsString("87");
            if (TextUtils.isEmpty(lastErrorMessage)) {
                lastErrorMessage = "";
            }
        } else {
            currentAccountIndex = Integer.MAX_VALUE;
        }
        if (2 == currentAccountIndex) {
            final PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(getActivity());
            dialog.setLeftButtonAppearance("取消", false);
            dialog.setRightButtonAppearance("去修改", false);
            dialog.setContent(lastErrorMessage);
            dialog.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                @Override
                public void onRightButtonClicked(View v, PbLinkAccountsDialogs dialog1) {
                    openPwdChangeActivity(cid);
                    dialog.dismiss();
                }

                @Override
                public void onLeftButtonClicked(View v, PbLinkAccountsDialogs dialog1) {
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
     * Eligibility processing runs only for login types "0", "5" and "6".
     */
    private void startEligibility() {
        if ("0".equalsIgnoreCase(loginType)
                || "5".equalsIgnoreCase(loginType)
                || "6".equalsIgnoreCase(loginType)) {
            PbEligibilityManager.getInstance().startProcessEligibility(currentCid);
        }
    }

    /**
     * Any type other than "8" passes. Type "8" passes only when trade data exists for currentCid
     * and its ZTMS value is 2 or 3.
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
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_fragment, null);
        // The page id must be set before any request, because the request and timer calls in this
        // class pass mPagerId as their ids.
        mPagerId = 802002;
        mBaseHandler = uiListener;
        account = "";
        password = "";
        // Applies the screen-secure setting to this fragment.
        PbActivityUtils.screenSecureForFragment(this);
        initViews();
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        initLoginData();
        // If no login types are loaded, theme colours are not applied either.
        if (loginTypeList == null) {
            return;
        }
        // With one login type or none, the type selector row is hidden.
        if (loginTypeList.size() <= 1) {
            View view = rootView.findViewById(R.id.rlayout_jiaoyileixing);
            view.setVisibility(View.GONE);
        }
        applyThemeColors();
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_trade_login, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_trade_login_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_login_choose, "c_3_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_v_trade_login_title, "c_3_2");
        // The tab colours depend on alreadyLoginShown, so they are refreshed together with the
        // rest of the theme.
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

    public void hideSysSoftInputMethod(EditText edit) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) { // 打开了输入法
            imm.hideSoftInputFromWindow(edit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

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
                // When the field has text, the history popup is filtered by that text. When it is
                // empty, the popup is dismissed.
                if (s.length() > 0) {
                    updateAccountPopup(false);
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    updateAccountPopup(true);
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The popup and focus are only handled on ACTION_UP, but the custom digit keyboard
                // is shown on every touch event. Returning true consumes the touch, so the system
                // keyboard is hidden explicitly.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountEdit.requestFocus();
                    if (historyAccounts != null && !historyAccounts.isEmpty()) {
                        showAccountPop(accountEditLayout, historyAccounts);
                    }
                    hideSoftInputMethod(accountEdit);
                }
                // The keyboard is created once and then rebound to the field on later touches.
                if (mPbDigitKeyboardZh == null) {
                    mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity, keyboardClickListener,
                            accountEdit);
                    setupKeyboardListener(mPbDigitKeyboardZh);
                } else {
                    mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbDigitKeyboardZh.setOutsideTouchable(true);
                // Not focusable, so the EditText keeps focus while the popup is shown.
                mPbDigitKeyboardZh.setFocusable(false);
                View keyboardParent = rootView.findViewById(R.id.llayout_trade_login);
                mPbDigitKeyboardZh.showAtLocation(keyboardParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                return true;
            }
        });
    }

    /**
     * Shows the history entries whose account starts with the typed text, for example "12" matches
     * "12345". An exact match dismisses the popup, because nothing is left to suggest.
     */
    private void updateAccountPopup(boolean removeView) {
        if (removeView && historyAccountPopWindow != null) {
            historyAccountPopWindow.dismiss();
            return;
        }
        String accountText = accountEdit.getText().toString().trim();
        if (accountText.isEmpty()) {
            if (historyAccounts != null && !historyAccounts.isEmpty()) {
                showAccountPop(accountEditLayout, historyAccounts);
            }
            return;
        }
        ArrayList<PbUser> filtered = new ArrayList<PbUser>();
        if (historyAccounts == null || historyAccounts.isEmpty()) {
            if (historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
            }
            return;
        }
        for (PbUser user : historyAccounts) {
            String userName = user.getAccount();
            if (userName.startsWith(accountText)) {
                filtered.add(user);
            }
            // The exact-match check returns as soon as it finds a match, even if later entries
            // would also have matched the prefix.
            if (userName.equals(accountText)) {
                if (historyAccountPopWindow != null) {
                    historyAccountPopWindow.dismiss();
                }
                return;
            }
        }
        if (!filtered.isEmpty()) {
            showAccountPop(accountEditLayout, filtered);
        } else if (historyAccountPopWindow != null) {
            historyAccountPopWindow.dismiss();
        }
    }

    /**
     * The adapter keeps a reference to accountListCopy, so that list is refilled in place rather
     * than replaced. Replacing it would leave the adapter showing stale data.
     */
    protected void showAccountPop(View v, ArrayList<PbUser> accounts) {
        if (historyAccountPopWindow == null) {
            historyAccountPopWindow = new PbHistoryAccountPopWindow(v, accounts.size());
        } else {
            historyAccountPopWindow.showAt(v, accounts.size());
        }
        if (accountListCopy == null) {
            accountListCopy = new ArrayList<PbUser>();
        }
        accountListCopy.clear();
        accountListCopy.addAll(accounts);
        if (historyAccountAdapter == null) {
            historyAccountAdapter = new PbHistoryAccountPopWindowAdapter(mActivity, accountListCopy);
        } else {
            historyAccountAdapter.notifyDataSetChanged();
        }
        historyAccountPopWindow.setAdapter(historyAccountAdapter);
        historyAccountPopWindow.setCallBack(popWindowCallback);
    }

}
