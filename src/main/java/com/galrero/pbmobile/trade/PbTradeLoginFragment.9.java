package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.utils.PbFileUtils;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

// Login screen of the trade module.
public class PbTradeLoginFragment extends PbBaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, PbOnThemeChangedListener {
    /**
     * Length of the risk book confirm countdown. showRiskBookDialog passes a literal 3 rather than
     * this constant, so changing it alone changes nothing.
     */
    static final int RISK_BOOK_COUNTDOWN_SECONDS = 3;
    /**
     * Parallel to TRADE_ONLINE_TIME_STRING_ARRAY: index i here is the minute value shown by label
     * i there, so both arrays must keep the same length and order.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = {5, 10, 15, 30, 60};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY = {"5分钟", "10分钟", "15分钟",
            "30分钟", "60分钟"};
    private TextView countdownText;
    private TextView currentTimeoutText;
    private TextView accountTypeText;
    private CheckBox saveAccountCheckBox;
    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;
    private ImageView clearCodeIcon;
    private ImageView accountDropdownIcon;
    private TextView accountHintLabel;
    private TextView codeHintLabel;
    private PopupWindow accountTypePopWindow;
    private PopupWindow accountPopupWindow;
    private Dialog countdownDialog;
    private ImageView checkCodeImage;
    private RelativeLayout accountLayout;
    private RelativeLayout codeLayout;
    private CheckBox riskBookCheckBox;

    private TextView readFileWord1;
    private TextView errorLabel;
    private Button loginButton;
    private RelativeLayout loginTypeLayout;
    private TextView loginTypeText;
    private ImageView loginTypeArrow;
    private RelativeLayout accountLayout3;
    private TextView keyLabel;
    private ImageView serverArrow;
    private Button loginButton2;
    private EditText passwordEdit;
    private EditText codeEdit;
    private EditText commPasswordEdit;
    private EditText accountEdit;
    private String brokerId;
    private String brokerCode;
    private String accountCache;
    private String account;
    private String password;
    private int countdownMinutes;
    private JSONObject loginResponse;
    private JSONArray loginTypeList;
    private JSONArray accountTypeList;
    private JSONArray verifyTypes;
    private PbRiskBookDialog riskBookDialog;
    private String riskBookContent;
    private boolean isLastStep;
    private boolean loginTypeLocked;
    private String loginType;
    private String loginTypeDesc;
    private String nodeName;
    private boolean isSwitchingAccount;
    private List<PbUser> alreadyLoginUsers;
    private PbUser selectedUser;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private View rootView;
    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;
    private ImageView logoImage;
    private LinearLayout contentLayout;
    private Button clearButton;
    private boolean riskBookRead = true;
    private boolean pendingSubmit = false;
    private boolean passwordCleared = false;
    private int loginTypeIndex = 0;
    private int currentNodeIndex = 0;
    private int accountIndex = 0;
    private int verifyTypeIndex = 0;
    private boolean isLoginRetry = false;
    /**
     * Despite the name, this holds the selected index in the online time grid, not a length. The
     * default 4 selects the last entry ("60分钟") when the saved timeout matches no entry.
     */
    private int maxPasswordLength = 4;
    private ArrayList<PbUser> historyAccounts = new ArrayList<PbUser>();
    private ArrayList<PbUser> accountListCopy = new ArrayList<PbUser>();
    /**
     * Stays -1 until a cid is assigned. requestRiskBookConfirm sends nothing while it is not
     * positive.
     */
    private int currentCid = -1;
    private boolean alreadyLoginShown = false;

    /**
     * 初始化历史账户数据
     */
    private void initAccountHistory() {
        PbJYAccountDataManager.getInstance().initHistoryAccountData(mActivity.getApplicationContext());
    }

    /**
     * 按登录类型填充历史账户
     */
    private void loadAccountsByLoginType(String loginType) {
        // The old list is cleared and the account field emptied before the lookup, so a login type
        // with no history leaves an empty field rather than the previous type's account.
        if (historyAccounts != null) {
            historyAccounts.clear();
        }

        account = "";
        accountEdit.setText(account);

        // Saving accounts defaults to on when the preference has never been written.
        isLoginRetry = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", true);
        saveAccountCheckBox.setChecked(isLoginRetry);
        ArrayList<PbUser> accountList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        if (accountList != null && !accountList.isEmpty()) {
            historyAccounts = accountList;
            // accountListCopy holds its own entries, so clearing historyAccounts later does not
            // empty it.
            if (accountListCopy != null) {
                accountListCopy.clear();
                if (historyAccounts != null && historyAccounts.size() > 0) {
                    accountListCopy.addAll(historyAccounts);
                }
            }
        } else {
            // With no history there is no user to preselect, so node selection is left as it was.
            return;
        }


        // The first history entry is preselected and its node applied before its account is shown.
        selectedUser = historyAccounts.get(0);
        refreshNodeSelection();

        String cachedAccount = selectedUser.getAccount();
        accountEdit.setText(cachedAccount);

        // Puts the cursor after the filled-in account so typing appends to it.
        accountEdit.setSelection(cachedAccount.length());
    }

    private void loadTimeout() {

        // Defaults to 30 minutes when nothing has been saved. The value should be one of
        // TRADE_ONLINE_TIME_ARRAY for the grid to highlight it.
        countdownMinutes = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 30);
        countdownText.setText(countdownMinutes + "分钟");
    }

    private void updateLoginTypeSelector() {
        if (loginTypeList == null || loginTypeList.isEmpty()) {
            return;
        }
        // A single login type leaves nothing to choose, so the selector is made inert and its
        // arrow hidden, but the type is still refreshed.
        if (loginTypeList.size() == 1) {
            loginTypeLayout.setClickable(false);
            loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            loginTypeLayout.setClickable(true);
            loginTypeArrow.setVisibility(View.VISIBLE);
        }

        refreshLoginType();
    }

    /**
     * 保存或移除历史登录帐户
     */
    private void saveLoginAccount(boolean save) {
        PbUser tmpAccountInfo = new PbUser(loginType, accountCache, account, nodeName, brokerId, brokerCode);

        // With save false the account is added to the history and the flag stored as true. With
        // save true it is removed and the flag stored as false.
        if (!save) {
            PbJYAccountDataManager.getInstance().AddToMyTradeAccount(tmpAccountInfo, 0);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", true);
        } else {
            PbJYAccountDataManager.getInstance().RemoveFromMyTradeAccount(tmpAccountInfo);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == loginButton2.getId()) {
            // Login is blocked until the risk book has been confirmed, by the dialog or by opening
            // its URL.
            if (!riskBookRead) {
                showAlert("请确认已读电子交易风险书");
                return;
            }
            doLogin();
        } else if (v.getId() == loginTypeLayout.getId()) {
            // When the type is locked, the picker still opens only if the current type is "0" or
            // "5" and the list offers both, so the user can switch between those two. Any other
            // locked case returns.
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
            // Cleared before starting the picker so returning from it does not trigger a login
            // refresh. The result arrives under request code 10 here and 20 for the server picker.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, 10);
        } else if (v.getId() == accountLayout3.getId()) {
            boolean isInputNull = true;

            if (keyLabel.getText().length() > 0) {
                isInputNull = false;
            }

            Intent intent = new Intent(mActivity, PbTradeServerChooseActivity.class);
            if (loginResponse != null) {
                intent.putExtra("NodeList", loginResponse);
                intent.putExtra("CurrentLoginServerIndex", currentNodeIndex);
                intent.putExtra("InputNull", isInputNull);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, 20);
        } else if (v.getId() == accountTypeText.getId()) {
            if (accountTypePopWindow != null && accountTypePopWindow.isShowing()) {
                return;
            } else {
                // showAccountTypePopup must create accountTypePopWindow, because the next line
                // uses it without a null check.
                showAccountTypePopup();
            }
            accountTypePopWindow.showAsDropDown(accountLayout);
        } else if (v.getId() == accountHintLabel.getId()) {
            if (accountPopupWindow != null && accountPopupWindow.isShowing()) {
                return;
            } else {
                // Same contract: showVerifyTypePopup must create accountPopupWindow before it is
                // shown.
                showVerifyTypePopup();
            }
            accountPopupWindow.showAsDropDown(codeLayout);
        } else if (v.getId() == checkCodeImage.getId()) {
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        } else if (v.getId() == countdownText.getId()) {
            if (countdownDialog != null && countdownDialog.isShowing()) {
                return;
            }
            showOnlineTimeDialog();
        } else if (v.getId() == codeHintLabel.getId()) {
            procOpenAccount();
        } else if (v.getId() == clearButton.getId()) {
            resetLoginState();
        } else if (v.getId() == loginButton.getId()) {
            showAlreadyLoginAccounts();
        } else if (v.getId() == clearAccountIcon.getId()) {
            accountEdit.setText("");
            accountEdit.requestFocus();
        } else if (v.getId() == clearPasswordIcon.getId()) {
            passwordEdit.setText("");
            passwordEdit.requestFocus();
            passwordCleared = true;
        } else if (v.getId() == clearCodeIcon.getId()) {
            codeEdit.setText("");
            codeEdit.requestFocus();
        } else if (v.getId() == accountDropdownIcon.getId()) {
            commPasswordEdit.setText("");
            commPasswordEdit.requestFocus();
        } else if (v.getId() == logoImage.getId()) {
            mActivity.finish();
        } else if (v.getId() == readFileWord1.getId() || v.getId() == errorLabel.getId()) {
            // Type "1" shows the bundled text in a dialog. Type "2" opens an external URL and
            // counts that as read at once. Any other value does nothing.
            String riskBookType = PbGlobalData.getInstance().getTradeRiskBookType();
            if (!TextUtils.isEmpty(riskBookType)) {
                if (riskBookType.equals("1")) {
                    showRiskBookDialog();
                } else if (riskBookType.equals("2")) {
                    riskBookCheckBox.setChecked(true);
                    // pendingSubmit is set only on the transition from unread to read, not on
                    // every confirmation.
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

    private void requestRiskBookConfirm() {
        // Sent only once a positive cid is known. The default -1 skips the request.
        if (currentCid > 0) {
            PbJYDataManager.getInstance().Request_ComfirmRiskBookReadStatus(currentCid, mPagerId, mPagerId, "");
        }
    }

    private String loadRiskBookText() {
        riskBookContent = PbFileUtils.readAssetsTxt(mActivity, "PbTradeRiskBook");
        return riskBookContent;
    }


    private void showRiskBookDialog() {
        // Any dialog still showing is discarded so that only one exists and the button text
        // matches the current read state.
        if (riskBookDialog != null && riskBookDialog.isShowing()) {
            riskBookDialog.dismiss();
            riskBookDialog = null;
        }

        // The asset file is read once and then reused from riskBookContent.
        String content = TextUtils.isEmpty(riskBookContent) ? loadRiskBookText() : riskBookContent;
        // An unread book shows "确认(3)" and starts a 3 second countdown. A book already read gets
        // an enabled button right away.
        String confirmText = riskBookRead ? "确认" : String.format("确认(%d)", 3);

        riskBookDialog = new PbRiskBookDialog(mActivity).builder()
                .setTitle(getResources().getString(R.string.IDS_RishkBookName))
                .setMsg(content)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(confirmText, v -> {
                    riskBookCheckBox.setChecked(true);
                    if (!riskBookRead) {
                        riskBookRead = true;
                        pendingSubmit = true;
                    }

                    PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
                });

        riskBookDialog.show();

        if (!riskBookRead) {
            riskBookDialog.startCountDown(3);
        } else {
            riskBookDialog.setPosBtnEnable(true);
        }
    }

    /**
     * 检查输入并触发登录流程
     */
    private void doLogin() {
        // The SMS phone check runs before any input is read. Without a verified phone the user is
        // sent to verification and nothing else happens.
        if (isSmsVerifyRequired() && !hasSmsVerifyPhone()) {
            openSmsVerification();
            return;
        }
        // With no account type list, login aborts silently with no message.
        if (accountTypeList == null) {
            return;
        }
        // accountIndex must be within accountTypeList. An out-of-range index throws here.
        accountCache = (String) accountTypeList.get(accountIndex);

        account = accountEdit.getText().toString();

        if (validateLoginInput()) {
            // Validation runs before the already-logged-in check, so empty fields are reported
            // first.
            if (isAccountAlreadyLoggedIn()) {
                showAlert("账号已登录!");
                return;
            }

            showProgress();
            startLoginTimer();

            // The speed service takes a one-based node number: currentNodeIndex 0 is passed as 1.
            // The last step passes an extra true.
            if (isLastStep) {
                ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1, true);
            } else {
                ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1);
            }

            HashMap<String, String> extraParams = new HashMap<>();
            // verifyTypes entries are numeric strings. Type 1 is the local image code, already
            // checked in validateLoginInput, so only other types send their type and input under
            // keys "68" and "69".
            int verifyType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
            if (verifyType != 1) {
                extraParams.put("68", String.valueOf(verifyType));
                extraParams.put("69", codeEdit.getText().toString());
            }

            // When switching accounts, the dynamic password is sent under "349"/"350" with the
            // fixed value "10".
            if (isSwitchingAccount) {
                String smsCode = commPasswordEdit.getText().toString();
                extraParams.put("349", "10");
                extraParams.put("350", smsCode);
            }

            // A phone number saved by SMS verification takes precedence over the global one.
            String phoneNum = PbGlobalData.getInstance().getPhoneNum();
            String cachedPhone = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
            if (!TextUtils.isEmpty(cachedPhone)) {
                phoneNum = cachedPhone;
            }

            String msgData = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, phoneNum, extraParams);
            // password is not read from passwordEdit here, so it must have been set before doLogin
            // runs.
            sendLoginRequest(mPagerId, mPagerId, loginType, accountCache, account, password, nodeName, brokerCode, 0, msgData);
        }

    }

    /**
     * 重置登录状态
     */
    private void resetLoginState() {
        setLoginTabSelected(false);
        alreadyLoginShown = false;
    }

    private boolean isAccountAlreadyLoggedIn() {
        // Any missing key counts as already logged in, which blocks the login.
        if (loginType == null || accountCache == null || account == null) {
            return true;
        }
        loadAlreadyLoggedInUsers();
        if (alreadyLoginUsers == null || alreadyLoginUsers.isEmpty()) {
            return false;
        }

        HashMap<Integer, PbTradeData> tradeDataMap = PbJYDataManager.getInstance().mTradeDataMap;
        for (PbUser user : alreadyLoginUsers) {
            // Every user in the already-logged-in list is expected to have an entry in
            // mTradeDataMap. A missing entry would throw on the flag read.
            boolean isLogin = tradeDataMap.get(user.getCid()).mTradeLoginFlag;
            // A match needs the same login type, account type and account, plus an active login
            // flag.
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
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private void navigateByLoginType(String loginType) {
        // The guide fragment is always shown first. Types "0" and "5" then share page 802101, and
        // other unlisted types open no extra page.
        tradeFragmentListener.gotoTradeGuideFragment(loginType);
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
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private int findCurrentUserIndex() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        // Returns -1 both when there is no current user and when the current user is not in
        // alreadyLoginUsers.
        if (currentUser == null) {
            return -1;
        }
        Integer currentCid = currentUser.getCid();

        for (int i = 0; i < alreadyLoginUsers.size(); i++) {
            if (currentCid == alreadyLoginUsers.get(i).getCid()) {
                return i;
            }
        }
        return -1;
    }

    private List<PbUser> loadAlreadyLoggedInUsers() {
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }
        // The list is rebuilt on every call so it reflects the data manager's current state.
        alreadyLoginUsers.clear();

        ArrayList<PbUser> userArray = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        alreadyLoginUsers.addAll(userArray);
        return alreadyLoginUsers;
    }

    private boolean validateLoginInput() {
        // Checks run in a fixed order and stop at the first failure, showing one dialog: type,
        // server, account, password, then code.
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
                            // Emptying the field after the empty-account alert also clears
                            // whitespace-only text that showed as empty.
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
            String input = codeEdit.getText().toString();
            int verifyType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));

            if (verifyType == 1) {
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

    private void showOnlineTimeDialog() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_set_online_time, null);
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.rl_online, "c_7_1");
        currentTimeoutText = (TextView) dialogView.findViewById(R.id.tv_current_baochitime);
        currentTimeoutText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.divider_online_head, "c_4_3");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.gv_online_time_list, "c_7_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.tv_zxts1, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.tv_zxts2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(dialogView, com.galrero.pbmobile.R.id.tv_current_baochitime, "c_1_2");

        // Any dialog still showing is dismissed first, and the Dialog object is reused if it still
        // exists.
        cancelCountdownDialog();
        if (countdownDialog == null) {
            countdownDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        }
        countdownDialog.setContentView(dialogView);
        GridView gv = (GridView) dialogView.findViewById(R.id.gv_online_time_list);

        ArrayList<String> list = new ArrayList<String>();
        currentTimeoutText.setText(countdownMinutes + "分钟");
        // Finds the index of the saved timeout, for example 30 minutes gives index 3. With no
        // match the previous index remains.
        for (int i = 0; i < TRADE_ONLINE_TIME_STRING_ARRAY.length; i++) {
            list.add(TRADE_ONLINE_TIME_STRING_ARRAY[i]);
            if (countdownMinutes == TRADE_ONLINE_TIME_ARRAY[i]) {
                maxPasswordLength = i;
            }
        }

        BaoChiTimeAdapter adapter = new BaoChiTimeAdapter(mActivity, list);
        adapter.setSelectedPosition(maxPasswordLength);

        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 保存用户选择的保持时间
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                maxPasswordLength = position;
                // The tapped position picks the minute value from the parallel array and saves it
                // immediately, for example position 0 gives 5.
                countdownMinutes = TRADE_ONLINE_TIME_ARRAY[maxPasswordLength];
                PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig", "Timeout", countdownMinutes);
                cancelCountdownDialog();
            }

        });
        countdownDialog.setCancelable(true);
        countdownDialog.setCanceledOnTouchOutside(true);
        countdownDialog.show();
    }

}
