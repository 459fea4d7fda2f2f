package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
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
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PbOnThemeChangedListener {
    static final int MAX_LOGIN_RETRY = 3;
    private View rootView;

    // 网络请求超时的定时器
    private Timer loginTimer = null;
    private boolean gotLoginReply = false;
    private boolean gotAccountReply = false;
    private boolean gotNodeReply = false;
    private boolean isLoginRetry = false;
    private boolean riskBookRead = true; // 风险提示是否已读

    private boolean loginTypeLocked;
    private boolean fromHome;
    private String lastCode;

    private String brokerCode;
    private String account;
    private String password;
    private ArrayList<String> accountNames = new ArrayList<>();
    private ArrayList<String> verifyTypeNames = new ArrayList<>();
    private ArrayList<PbUser> historyAccounts = new ArrayList<>();
    private ArrayList<PbUser> accountListCopy = new ArrayList<>();
    private PbUser selectedUser;
    private JSONArray loginTypeList; // 所有的交易类型名，例如："0","5","6"
    private JSONObject loginTypeConfig; // 具体某一类型交易的详细配置，例如：key为LoginType_0,value为JSONObject:{"NodeCount":"个数"，"Node1":"详细节点配置内容"}
    private JSONObject loginTypeInfo; // 当前交易类型的配置
    private JSONObject currentNode; // 当前选中的交易节点
    private JSONArray optionArray; // 验证方式的描述
    private JSONArray verifyTypes; // 验证方式，1:图片验证，2:动态口令
    private JSONArray accountTypeNames; // 账号类型名称
    private JSONArray accountTypeList; // 账号类型

    private int countdownMinutes;
    private Dialog countdownDialog;
    private TextView countdownText;
    private String businessType;
    private Dialog loadingDialog; // 登录过程的进度动画
    private PbAlertDialog alertDialog; // 提示对话框

    private boolean fixedLoginType;
    private boolean isSwitchingAccount;
    private boolean pendingSubmit = false;
    private boolean passwordCleared = false;
    private int loginTypeIndex = 0;
    private int currentNodeIndex = 0;
    private int pendingLoginTypeIndex = -1;
    private String loginType;
    private String loginTypeDesc;
    private String nodeName;
    private Map<String, Integer> loginTypeIndexes;

    private ImageView logoImage;
    private RelativeLayout headLayout;
    private LinearLayout contentLayout;
    private TextView loginHintText;
    private RelativeLayout loginTypeLayout;
    private TextView loginTypeText;
    private ImageView loginTypeArrow;
    private LinearLayout accountLayout;
    private RelativeLayout serverLayout;
    private TextView serverNameText;
    private TextView accountTypeText;
    private ImageView serverArrow;
    private CheckBox saveAccountCheckBox;
    public PbDigitKeyboard mPbDigitKeyboardTxmm; // 数字键盘-通讯密码
    public PbDigitKeyboard mPbDigitKeyboardYzm; // 数字键盘-验证码
    private Button loginButton;
    private CheckBox riskBookCheckBox; // 风险提示
    private TextView codeHintLabel;

    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private EditText accountEdit; // 登录账号
    private EditText passwordEdit; // 登录密码
    private EditText codeEdit; // 验证码
    private TextView verifyTypeText; // 验证方式
    private EditText commPasswordEdit; // 通讯密码
    private ImageView clearCommPasswordIcon;
    private ImageView clearCodeIcon; // 清除输入框内的验证码
    private RelativeLayout accountListLayout;
    private CheckBox showPasswordCheckBox;// 显隐密码

    private int accountIndex = 0; // 交易类型的某一配置类的具体账户类型的索引
    private int verifyTypeIndex = 0;

    private PopupWindow verifyTypePopWindow;// 验证方式弹窗
    private ListView verifyTypeListView; // 验证方式列表
    private PopupWindow accountTypePopWindow;// 账户类型弹窗
    private ListView accountTypeListView; // 账户类型列表
    private ImageView checkCodeImage;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The edit shows either the real password or one dot per character, built from the stored
        // password field, so the edit text is never the source of the password.
        if (id == showPasswordCheckBox.getId()) {
            if (password == null) {
                return;
            }
            // After the password has been cleared the stored value no longer matches the edit, so
            // toggling visibility must not write it back.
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
            passwordEdit.setText(sb.toString());
            // Moves the cursor to the end, since setText would otherwise leave it at the start.
            passwordEdit.setSelection(passwordEdit.getText().length());
        } else if (buttonView.getId() == saveAccountCheckBox.getId()) {
            if (isChecked) {
                isLoginRetry = true;
            } else {
                isLoginRetry = false;
            }
        } else if (buttonView.getId() == riskBookCheckBox.getId()) {
            // setChecked below re-enters this listener; the isPressed check makes only the user's
            // tap count and keeps the programmatic change from toggling the state back.
            if (!buttonView.isPressed()) { // 只处理用户点击引起的变化
                return;
            }
            // The box state is driven by riskBookRead rather than isChecked, so the saved
            // preference and the box stay in step; checking it also sets pendingSubmit.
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

    protected void showProgress() {
        // Any dialog still shown is closed and dropped first, so a fresh dialog is built on each
        // call.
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
                    // Back while logging in exits the whole app instead of only closing the
                    // dialog, which is not cancelable.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        PbActivityStack.getInstance().AppExit(true);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        loadingDialog.show();
    }

    protected void closeProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Shared by network-error and timeout paths: clears flags, the progress dialog and the timer
     * before alerting, so a later reply or timer tick does not act on a finished attempt.
     */
    private void onNetworkError() { // 网络错误
        initPlaceholder();
        resetFlags();
        closeProgress();
        stopLoginTimer();
        showAlert("网络请求异常,请检测网络!");
    }

    private void onNetworkTimeout() { // 网络请求超时事件
        initPlaceholder();
        resetFlags();
        closeProgress();
        stopLoginTimer();
        showAlert("网络请求超时!");
    }

    private void showAlert(String message) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
        // When an alert is already up only its message is replaced, so repeated errors do not
        // stack dialogs or add listeners again.
        if (alertDialog.isShowing()) {
            alertDialog.setMsg(message);
        } else {
            alertDialog.setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming clears the typed credentials and redraws the picture code, so the
                    // next attempt starts from empty input.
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

    public void startLoginTimer() {
        // Cancels any earlier timer first so two timers never run side by side for one login
        // attempt.
        stopLoginTimer();

        loginTimer = new Timer();
        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Fires every 45 seconds until stopped; it reports a timeout only while any of the
                // login, account or node replies is still missing, and posts to the handler so the
                // dialog work runs on the main thread.
                if (!gotLoginReply || !gotAccountReply || !gotNodeReply) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onNetworkTimeout();
                        }
                    });
                }
            }
        }, 45 * 1000, 45 * 1000);
    }

    // 以圆点显示密码字符
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Keeps the real characters for length and subSequence but reports every char as a dot, so
         * the text is hidden while editing stays correct.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence source;

            public PasswordCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }

            @Override
            public char charAt(int index) {
                return '\u25cf';
            }
        }
    }

    private void dismissCountdownDialog() {
        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.cancel();
            countdownDialog.dismiss();
            countdownDialog = null;
            // Resets the label to the full minute count for the next time the dialog opens.
            countdownText.setText(countdownMinutes + "分钟");
        }
    }

    private void showVerifyTypePopup() {
        View menuView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point deviceDimensions = new Point();
        display.getSize(deviceDimensions);
        // The popup is half the screen width; for example a 1080-pixel-wide display gives 540.
        int width = deviceDimensions.x / 2;
        verifyTypePopWindow = new PopupWindow(menuView, width, LayoutParams.WRAP_CONTENT);
        verifyTypePopWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_3")));
        verifyTypePopWindow.setFocusable(true);
        verifyTypeListView = (ListView) menuView.findViewById(R.id.lv_trade_login_popwindow);
        List<String> list = new ArrayList<>();
        for (String name : verifyTypeNames) {
            list.add(name);
        }
        verifyTypeListView.setAdapter(new YanZhengAdapter(mActivity, list));
    }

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
        List<String> list = new ArrayList<>();
        for (String name : accountNames) {
            list.add(name);
        }
        accountTypeListView.setAdapter(new AccountTypeAdapter(mActivity, list));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Request 10 with result 11 returns a login type choice; request 20 with result 21 returns
        // a server node choice.
        if (requestCode == 10 && resultCode == 11) {
            loginTypeIndex = bundle.getInt("LoginTypeIndex");
            loginType = (String) loginTypeList.get(loginTypeIndex);
            if (!fixedLoginType) {
                loginTypeLocked = false;
            }
            if (PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType()) >= 0) {
                PbJYDataManager.getInstance().setGotoLoginType(loginType);
            }
            // A login type seen for the first time gets node index 0 cached, so getLoginTypeIndex
            // has a value to return.
            if(!loginTypeIndexes.containsKey(loginType)){
                cacheLoginTypeIndex(loginType,0);
            }
            currentNodeIndex = getLoginTypeIndex(loginType);
            // A new login type drops any pending node choice made under the previous type.
            pendingLoginTypeIndex = -1;
            resetLoginInputs();
            refreshLoginType();
        } else if (requestCode == 20 && resultCode == 21) {
            pendingLoginTypeIndex = bundle.getInt("LoginServerIndex");
            resetLoginInputs();
            refreshNodeSelection();
        }
    }

    private void refreshLoginType() {
        // The index only overrides loginType when none is set, or when it is neither locked nor
        // opened from home.
        if (TextUtils.isEmpty(loginType) || !(loginTypeLocked || fromHome)) {
            loginType = (String) loginTypeList.get(loginTypeIndex);
        }
        for (int i = 0; i < loginTypeList.size(); i++) {
            // 比较时不区分大小写
            if(((String) loginTypeList.get(i)).equalsIgnoreCase(loginType)) {
                loginTypeIndex = i;
                break;
            }
        }
        // A type of "0" falls back to "5" when the list has "5" but not "0"; if neither is present
        // it is left as is.
        if (loginType.equalsIgnoreCase("0") && loginTypeList != null && !loginTypeList.isEmpty()) {
            if (loginTypeList.contains("0")) {
                loginType = "0";
            } else if (loginTypeList.contains("5")) {
                loginType = "5";
            }
        }

        showLoginTypeName(loginType);

        hideLoginTypeHint(loginType);
        // For a type not in the list, no history or nodes are loaded; only the type selector's
        // clickability and arrows are set.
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

        if (historyAccounts != null && !historyAccounts.isEmpty()) {
            // An already chosen user is kept; otherwise the first history account becomes the
            // default.
            if (selectedUser == null) {
                selectedUser = historyAccounts.get(0);
            }
            if (accountListCopy != null) {
                accountListCopy.clear();
                accountListCopy.addAll(historyAccounts);
            }
        } else {
            selectedUser = null;
        }

        loadLoginTypeNodes();
    }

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
            codeHintLabel.setClickable(false);
            codeHintLabel.setVisibility(View.GONE);

    }

    private void loadLoginTypeNodes() {
        loginTypeInfo = (JSONObject) loginTypeConfig.get("LoginType_" + loginType);
        // NodeCount must be present in this type's config, or the cast and unboxing fail.
        int nodeCount = (Integer) loginTypeInfo.getAsNumber("NodeCount");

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

    private void refreshNodeSelection() {
        if (loginTypeInfo == null) {
            return;
        }
        if (selectedUser != null) {
            // findNodeIndex counts nodes from 1 while currentNodeIndex counts from 0, hence the
            // minus one.
            currentNodeIndex = findNodeIndex(selectedUser) - 1;
        }

        // A node picked by the user overrides the one matched from the history account, and is
        // cached for this login type.
        if (pendingLoginTypeIndex >= 0 && currentNodeIndex != pendingLoginTypeIndex) {
            currentNodeIndex = pendingLoginTypeIndex;
            cacheLoginTypeIndex(loginType,currentNodeIndex);
        }

        // Config keys are 1-based: index 0 reads "Node1".
        int index = currentNodeIndex + 1;

        currentNode = (JSONObject) loginTypeInfo.get("Node" + index);
        if (currentNode != null) {
            nodeName = currentNode.getAsString("NodeName");
            serverNameText.setText(nodeName);

            brokerCode = currentNode.getAsString("NodeId");
            String ppfType = currentNode.getAsString("PPFType");
            // A missing PPFType is stored as an empty string, so lastCode is never null.
            if (ppfType == null) {
                ppfType = "";
            }
            lastCode = ppfType;

            loadAccountTypes();
            loadVerifyTypes();
        }
    }

    private int findNodeIndex(PbUser user) {
        if (loginTypeInfo == null) {
            return 1;
        }
        int nodeCount = loginTypeInfo.getAsNumber("NodeCount").intValue();
        // With fewer than two nodes the only candidate is Node1.
        if (nodeCount < 2) {
            return 1;
        }

        // Defaults to Node1 when no node matches; if several match, the last one wins. Note this
        // loop overwrites currentNode and brokerCode as it scans.
        int result = 1;
        for (int i = 0; i < nodeCount; i++) {
            int index = i + 1;
            currentNode = (JSONObject) loginTypeInfo.get("Node" + index);
            if (currentNode != null) {
                brokerCode = currentNode.getAsString("NodeId");
                // A node matches only when both its NodeId and the user's login type agree with
                // the current type, ignoring case.
                if (brokerCode.equalsIgnoreCase(user.getNodeId()) && user.getLoginType().equalsIgnoreCase(loginType)) {
                    result = index;
                }
            }
        }

        return result;
    }

    private void loadAccountTypes() {
        int accountTypeCount = PbSTD.StringToInt(currentNode.getAsString("AccTypeCount"));
        // A zero or missing AccTypeCount leaves the previous account type display and list
        // untouched.
        if (accountTypeCount <= 0) {
            return;
        }
        businessType = currentNode.getAsString("XWLB");
        accountTypeNames = (JSONArray) currentNode.get("AccTypeName");
        accountTypeList = (JSONArray) currentNode.get("AccType");
        if (accountTypeList == null || accountTypeNames == null) {
            return;
        }

        accountIndex = 0;
        if (selectedUser != null) {
            // Falls back to index 0 when the user's account type is not in the list.
            accountIndex = findAccountTypeIndex(accountTypeList, selectedUser);
        }
        if(accountTypeNames!=null && accountTypeNames.size()>0) {
            accountTypeText.setText((String) accountTypeNames.get(accountIndex));
        }
        Drawable drawableLeft = getResources().getDrawable(R.drawable.pb_trade_login_more);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        // Only with more than one account type does the label get the arrow and become a click
        // target for the popup.
        if (accountTypeCount > 1) {
            accountTypeText.setCompoundDrawables(null, null, drawableLeft, null);
            accountTypeText.setOnClickListener(this);
        } else {
            accountTypeText.setCompoundDrawables(null, null, null, null);
            accountTypeText.setClickable(false);
        }
        accountNames.clear();
        // Reads AccTypeCount names, so the name array must hold at least that many entries.
        for (int i = 0; i < accountTypeCount; i++) {
            accountNames.add((String) accountTypeNames.get(i));
        }
    }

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

    private void loadVerifyTypes() {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.pb_trade_login_more);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());

        // A zero or missing VerifyTypeCount leaves the previous verify settings in place,
        // including the code field's visibility.
        int verifyTypeCount = (int) PbSTD.StringToValue(currentNode.getAsString("VerifyTypeCount"));
        if (verifyTypeCount <= 0) {
            return;
        }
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
        verifyTypeNames.clear();
        // Each node reload starts from the first verify type.
        verifyTypeIndex = 0;
        for (int i = 0; i < verifyTypeCount; i++) {
            verifyTypeNames.add((String) optionArray.get(i));
        }

        verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));
        codeEdit.setVisibility(View.VISIBLE);
        // Verify types are stored as numeric strings; a non-numeric entry throws here.
        int verifyType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
        // 1:图片验证，2:动态口令
        if (verifyType == 1) {
            checkCodeImage.setVisibility(View.VISIBLE);
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
            codeEdit.setHint("");
            codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            checkCodeImage.setVisibility(View.GONE);
            // Types other than 1 and 2 hide the picture and keep the previous hint and input type.
            if (verifyType == 2) {
                codeEdit.setHint(mActivity.getResources().getString(R.string.IDS_DongTaiKouLing_hint));
                codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        bindVerifyCodeListeners();
        // CommunicationPassword equal to 1 shows the communication password row and marks
        // isSwitchingAccount.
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

    private void bindVerifyCodeListeners() {
        // Each call adds another watcher and replaces the touch listener, so reloading a node
        // stacks text watchers on this field.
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
                // The system keyboard is hidden and the custom digit keyboard is shown on touch
                // release; it is created once and re-targeted afterwards.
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
                    mPbDigitKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning true consumes every touch, so the field never opens the system input
                // method itself.
                return true;
            }
        });
    }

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
                    // The transformation is set on touch, so dots appear only once the field has
                    // been used.
                    commPasswordEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                    mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                    mPbDigitKeyboardTxmm.setFocusable(false);
                    mPbDigitKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Used when the login type or node changes: clears every credential field and account index
     * and redraws the picture code.
     */
    private void resetLoginInputs() {
        accountIndex = 0;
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
     * After a login attempt, refills the account from the saved accounts only when the field is
     * empty, while always clearing the codes and communication password.
     */
    private void clearLoginForm() {
        resetFlags();
        if (alreadyLoginAdapter != null) {
            loadAlreadyLoggedInUsers();
            alreadyLoginAdapter.notifyDataSetChanged();
        }
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            loadAccountsByLoginType(loginType);
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.setText("");
            password = "";
        }
        codeEdit.setText("");
        if (checkCodeImage != null) {
            checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPasswordEdit.setText("");
    }

}
