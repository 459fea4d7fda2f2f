package com.galrero.pbmobile.trade;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PbOnThemeChangedListener {
    private View rootView;
    static final int MAX_LOGIN_RETRY = 3;
    private LinearLayout contentLayout;
    private boolean riskBookRead = true;

    /**
     * 账号相关
     */
    private EditText accountEdit;
    private ImageView clearAccountIcon;
    private CheckBox saveAccountCheckBox;
    private ImageView accountDropdownIcon;
    private List<PbUser> alreadyLoginUsers;

    /**
     * 密码相关
     */
    private EditText passwordEdit;
    private ImageView clearPasswordIcon;
    private boolean passwordCleared = false;
    private CheckBox showPasswordCheckBox;
    private RelativeLayout codeLayout;
    private EditText codeEdit;
    private ImageView checkCodeImage;
    private ImageView clearCodeIcon;

    /**
     * 登录按钮
     */
    private Button loginButton2;
    public PbDigitKeyboard mPbDigitKeyboard;

    /**
     * 控制变量
     */
    private int currentNodeIndex = 0;
    private boolean isPasswordVisible = false;
    private String configText;


    /**
     * 供外部调用
     */
    private String loginType;
    private boolean fromHome;
    private boolean isQuickLogin;
    private boolean fixedLoginType;
    private boolean loginTypeLocked;
    private boolean alreadyLoginShown = false;

    /**
     * 登录页面
     */
    private RelativeLayout accountLayout;
    private TextView loginTypeText;
    private RelativeLayout loginTypeLayout;
    private EditText commPasswordEdit;
    private ImageView loginTypeArrow;
    private TextView loginHintText;
    private RelativeLayout accountLayout3;
    private TextView keyLabel;
    private ImageView serverArrow;
    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;
    private JSONArray loginTypeList;
    private JSONObject loginTypeConfig;
    private JSONObject loginResponse;
    private JSONObject currentNode;
    private boolean isLastStep;
    private int pageIndex;
    private Map<String, Integer> loginTypeIndexes;
    private int pendingLoginTypeIndex = -1;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private PbHistoryAccountPopWindow historyAccountPopWindow;
    private ListView alreadyLoginListView;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private TextView readFileWord1;
    private TextView errorLabel;
    private CheckBox riskBookCheckBox;
    private TextView accountTypeText;
    private TextView accountHintLabel;
    private TextView codeHintLabel;
    private TextView commPasswordLabel;
    private TextView countdownText;
    private LinearLayout formLayout;
    private RelativeLayout accountListLayout;
    private LinearLayout accountLayout2;
    private ImageView logoImage;
    private RelativeLayout headLayout;
    private Button clearButton;
    private Button loginButton;
    private LinearLayout loginContainer;
    private int scrollDis;

    /**
     * 初始化密码输入框：文本变化时控制清空按钮的显示，点击时弹出自定义数字键盘
     */
    private void initPasswordInput() {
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
                // The clear icon is shown only while there is text. INVISIBLE is used rather than
                // GONE so the layout does not shift.
                if (s.length() > 0) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    passwordCleared = false;
                } else {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                    passwordCleared = false;
                }
            }
        });

        // On touch-up, the system keyboard is suppressed and the custom digit keyboard is shown in
        // its place. The keyboard is created once and then reset onto this field on later touches.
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
                    // Not focusable, so the password field keeps focus and goes on receiving input
                    // while the popup is open.
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                }
                // Always consuming the touch stops the default EditText handling from bringing up
                // the system keyboard.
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
        // Without messageHandler, the scroll runnables could not be posted, so no state listener
        // is attached at all.
        if (keyboard == null || messageHandler == null) {
            return;
        }

        // 根据键盘类型设置监听器
        if (keyboard instanceof PbDigitKeyboard) {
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
        return;
    }

    /**
     * 处理键盘状态改变的公共逻辑
     */
    private void onKeyboardStateChanged(boolean isShow, EditText editText, PopupWindow keyboard) {
        if (isShow) {
            scrollDis = calculateScrollDis(keyboard, editText);
            messageHandler.removeCallbacks(scrollResetRunnable);
            messageHandler.post(scrollUpRunnable);
        } else {
            messageHandler.postDelayed(scrollResetRunnable, 100);
        }

    }

    private final Runnable scrollUpRunnable = new Runnable() {
        @Override
        public void run() {
            // 滚动到目标位置
            loginContainer.scrollTo(0, scrollDis);
        }
    };
    private final Runnable scrollResetRunnable = new Runnable() {
        @Override
        public void run() {
            scrollDis = 0;
            focusedEdit = null;
            // The reset scrolls back to the container's top offset recorded in initViews, not to
            // zero.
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
        // On API 16 and later the public setter is used, and API 14–15 uses the older method name.
        // Below 14, no method is tried and the field falls back to TYPE_NULL, which also turns off
        // normal text input.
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //界面显示出来
            //初始化一些界面上的东西
            resetLoginInputs();
            restoreLoginState();
            clearLoginForm();
        } else {
            // The early return means that while the history popup is open, hiding only dismisses
            // it; the progress dialog and the login timer are left running.
            if (historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
                return;
            }
            closeProgress();
            stopLoginTimer();//清除计时
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            clearLoginForm();
            hideSoftInputMethod(accountEdit);
        } else {
            if (historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
            }

        }
    }

    /**
     * Blank types and negative indexes are ignored, so the cache only ever holds valid
     * non-negative positions.
     */
    private void cacheLoginTypeIndex(String loginType, int index) {
        if (loginType == null || loginType.isEmpty()) {
            return;
        }

        if (index < 0) {
            return;
        }

        if (loginTypeIndexes == null) {
            loginTypeIndexes = new HashMap<>();
        }

        loginTypeIndexes.put(loginType, index);
    }

    /**
     * Unknown or blank types fall back to index 0, the first entry.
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
        this.loginType = loginType;
        this.loginTypeLocked = loginTypeLocked;
    }

    /**
     * 从首页跳转过来
     */
    public void setLoginTypeFromHome(String loginType, boolean isFromHome) {
        this.loginType = loginType;
        this.fromHome = isFromHome;
        cacheLoginTypeIndex(loginType, 0);
        pendingLoginTypeIndex = 0;

    }

    /**
     * 从快速交易跳转过来
     */
    public void setQuickTrade(boolean fixedLoginType) {
        this.fixedLoginType = fixedLoginType;
    }

    /**
     * 设置是否从其他入口登录
     */
    public void setLoginOther(boolean isQuickLogin) {
        this.isQuickLogin = isQuickLogin;
    }


    private void initViews() {
        loginContainer = rootView.findViewById(R.id.ll_login_container_except_title);
        // getTop is read while the view is being initialised and may still be 0 if layout has not
        // run yet. This value is the scroll-reset target.
        pageIndex = loginContainer.getTop();

        logoImage = rootView.findViewById(R.id.img_public_head_left_back);
        logoImage.setOnClickListener(this);
        // A locked login type or a quick login shows the back arrow and hides the type chooser,
        // since the type is already fixed.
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

        if (loginTypeLocked || isQuickLogin) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }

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
        if (loginTypeLocked) {
            loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            loginTypeArrow.setVisibility(View.VISIBLE);
        }

        //交易服务器
        accountLayout3 = rootView.findViewById(R.id.rlayout_jiaoyifuwuqi);
        keyLabel = rootView.findViewById(R.id.tv_jiaoyifuwuqi_input);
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
        isPasswordVisible = showPasswordCheckBox.isChecked();

        showPasswordCheckBox.setOnCheckedChangeListener(this);

        initPasswordInput();

        /**
         * 验证码相关
         */

        codeLayout = rootView.findViewById(R.id.rlayout_yanzhengma);
        accountHintLabel = rootView.findViewById(R.id.tv_yanzhengma);
        clearCodeIcon = rootView.findViewById(R.id.iv_yzm_clear);
        clearCodeIcon.setOnClickListener(this);
        codeEdit = rootView.findViewById(R.id.edit_yanzhengma);
        codeEdit.setVisibility(View.GONE);
        checkCodeImage = rootView.findViewById(R.id.iv_showCode);
        checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        checkCodeImage.setOnClickListener(this);
        checkCodeImage.setVisibility(View.GONE);

        commPasswordLabel = rootView.findViewById(R.id.tv_tongxunmima);
        accountListLayout = rootView.findViewById(R.id.rlayout_tongxunmima);
        commPasswordEdit = rootView.findViewById(R.id.edit_tongxunmima);
        accountListLayout.setVisibility(View.GONE);
        accountDropdownIcon = rootView.findViewById(R.id.iv_txmm_clear);
        accountDropdownIcon.setOnClickListener(this);

        countdownText = rootView.findViewById(R.id.tv_baochitime);
        countdownText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        countdownText.getPaint().setAntiAlias(true);
        countdownText.setOnClickListener(this);
        loadTimeout();

        // 登录按钮区域
        loginButton2 = rootView.findViewById(R.id.btn_trade_login);
        loginButton2.setOnClickListener(this);
        codeHintLabel = rootView.findViewById(R.id.tv_trade_register);
        codeHintLabel.setOnClickListener(this);
        codeHintLabel.setVisibility(View.GONE);

        rootView.findViewById(R.id.llayout_trade_login).setOnClickListener(rootClickListener);
        riskBookCheckBox = rootView.findViewById(R.id.ckb_read_file);
        readFileWord1 = rootView.findViewById(R.id.tv_read_file_word1);
        errorLabel = rootView.findViewById(R.id.tv_read_file_word2);
        String tradeType = PbGlobalData.getInstance().getTradeRiskBookType();
        boolean tradeTypeEmpty = TextUtils.isEmpty(tradeType);
        // The non-short-circuit | evaluates equals first, so a null tradeType throws here even
        // though isEmpty would accept null. Type "0" or empty means there is no risk document, and
        // the agreement counts as read.
        if (tradeType.equals("0") | tradeTypeEmpty) {

            riskBookRead = true;
            riskBookCheckBox.setVisibility(View.GONE);
            readFileWord1.setVisibility(View.GONE);
            errorLabel.setVisibility(View.GONE);
        } else {
            riskBookCheckBox.setOnCheckedChangeListener(this);
            // The read flag is kept in preferences, so consent carries over from one session to
            // the next.
            if (PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsRiskBookRead", false)) {
                riskBookRead = true;
                riskBookCheckBox.setChecked(true);
            } else {
                riskBookRead = false;
                riskBookCheckBox.setChecked(false);
            }
            errorLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            errorLabel.getPaint().setAntiAlias(true);
            readFileWord1.setOnClickListener(this);
            errorLabel.setOnClickListener(this);
        }

    }

    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageHandler.post(scrollResetRunnable);
        }
    };

    /**
     * Stale connection data is cleared at most once per flag set. The trade speed module has to be
     * queried before loadTradeSpeedConfig, which casts its object, and the config has to load
     * before the types are filtered.
     */
    private void initData3() {
        //清除之前的交易连接数据
        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);

        tradeSpeedModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);

        loadConfigFile();
        loadTradeSpeedConfig();
        filterSupportedLoginTypes();
        loginTypeIndexes = new HashMap<>();
        restoreLoginState();
    }

    private void loadConfigFile() {
        PbIniFile iniFile = new PbIniFile();
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini");
        iniFile.setFilePathAndName(mActivity.getApplicationContext(), path);
        if (iniFile != null) {
            // A positive SelectServByAcc value turns on isLastStep; a missing key reads as 0.
            int value1 = iniFile.ReadInt("SelectServByAcc", "SelectServByAcc", 0);
            isLastStep = value1 > 0;
        }

    }

    /**
     * Reads the server list into a fixed 1024-byte buffer first; a positive result is taken as the
     * needed length, so the read is repeated with a buffer of that length plus one byte.
     */
    private void loadTradeSpeedConfig() {
        int nLenMax = 1024;
        byte[] pStrParam2 = new byte[nLenMax];
        int s = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(nLenMax, pStrParam2);
        if (s > 0) {
            // Example: a result of 3000 gives a new 3001-byte buffer, which leaves room for a
            // trailing zero byte after the text.
            nLenMax = s + 1;
            pStrParam2 = new byte[nLenMax];
            s = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(nLenMax, pStrParam2);

        }

        // -1 and -3 are the two failure codes handled here; either one stops the load, leaving
        // loginTypeConfig unset and making filterSupportedLoginTypes a no-op.
        if (s == -1) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file error!");
            return;
        } else if (s == -3) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file parse error!");
            return;
        }
        if (pStrParam2 == null || pStrParam2.length == 0) {
            return;
        }
        // 去掉末尾的0字节
        int nWriteLen = pStrParam2.length - 1;
        for (; nWriteLen >= 0; nWriteLen--) {
            if (pStrParam2[nWriteLen] != 0)
                break;
        }
        // An all-zero buffer leaves the index at -1; it is set to 0 so that the increment below
        // yields a length of 1 rather than 0.
        if (nWriteLen < 0) {
            nWriteLen = 0;
        }
        // Turns the index of the last kept byte into a count; for example, text ending at index 41
        // gives a length of 42.
        nWriteLen++;
        configText = new String(pStrParam2, 0, nWriteLen);

        if (configText == null || configText.isEmpty()) {
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
            return;
        }
        // A parse result that is not a JSONObject throws ClassCastException here instead of
        // reaching the null check below.
        loginTypeConfig = (JSONObject) JSONValue.a(configText);
        if (loginTypeConfig == null) {
            Toast.makeText(mActivity, "配置文件有误", Toast.LENGTH_SHORT).show();
            return;
        }
        return;
    }

    private void filterSupportedLoginTypes() {
        if (loginTypeConfig == null) {
            return;
        }
        // Assumes the config has a "LoginType" array of strings; if that key is missing, tmpArray
        // is null and the size call below throws.
        JSONArray tmpArray = (JSONArray) loginTypeConfig.get("LoginType");
        JSONArray arrayList = new JSONArray();
        String[] jyTypeArray = PbGlobalData.getInstance().getJYSupportTypeArray();
        // The outer loop runs over the supported types, so loginTypeList keeps that order and
        // spelling, not the config's. A type listed twice in the config is added twice.
        for (String s : jyTypeArray) {
            int j = tmpArray.size();
            for (int i = 0; i < j; i++) {
                String tmpJyType = (String) tmpArray.get(i);
                if (s.equalsIgnoreCase(tmpJyType)) {
                    //判断是否有此类型的登录类型
                    arrayList.add(s);
                }
            }
        }
        loginTypeList = arrayList;
    }

    /**
     * Resets the type and server selection, then branches on the goto login type: a value of 0 or
     * more logs in straight away, -1 resolves already-logged-in users, and any other value opens
     * the new-login form.
     */
    private void restoreLoginState() {
        if (loginTypeLocked || isQuickLogin) {
            switchToNewLoginMode();
            return;
        } else {
            loginTypeText.setText("");
            loginResponse = null;
            currentNodeIndex = 0;
            keyLabel.setText("");
            currentNode = null;
            accountLayout3.setClickable(false);
            //需要刷新
            if (PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                // When only one login type is supported, it overrides any goto type set earlier,
                // so that the refresh goes directly to it.
                if (loginTypeList != null && loginTypeList.size() == 1) {
                    String loginType = (String) loginTypeList.get(0);
                    PbJYDataManager.getInstance().setGotoLoginType(loginType);
                }
                String gotologinType = PbJYDataManager.getInstance().getGotoLoginType();
                // The goto login type is parsed as an integer, and the sign of that value chooses
                // the branch below.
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
        // Lists the already-logged-in users of this login type and uses the last one in the list;
        // if there are none, the form opens with this type preselected.
        ArrayList<PbUser> floatUsers = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(loginType);
        //登录类型为0时，同时加入类型5的已登录账号
        if (loginType.equalsIgnoreCase("0")) {
            ArrayList<PbUser> floatUsers2 = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType("5");
            floatUsers.addAll(floatUsers2);
        }
        int size = floatUsers.size();
        if (size == 0) {
            //未登录过此种类型，进入登录
            this.loginType = loginType;
            this.fromHome = true;
            switchToNewLoginMode();
        } else {
            //登录
            PbUser user = floatUsers.get(size - 1);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            // With no current trade data after resetCurrentCid, nothing navigates and the page
            // stays as it is.
            if (currentTradeData != null) {
                currentTradeData.mTradeLoginFlag = true;
                navigateByLoginType(user.getLoginType());
            }
        }
    }

    /**
     * 只有一个已登录账号时直接使用它，多个时显示已登录账号列表
     */
    private void resolveAlreadyLoginUsers() {
        loadAlreadyLoggedInUsers();
        // loadAlreadyLoggedInUsers may leave the list null; an empty list stands in for it so the
        // size check treats it as the no-users case.
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }
        int size = alreadyLoginUsers.size();
        if (size == 0) {
            switchToNewLoginMode();
        } else if (size == 1) {
            PbUser user = alreadyLoginUsers.get(0);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null) {
                currentTradeData.mTradeLoginFlag = true;
                navigateByLoginType(user.getLoginType());
            }
        } else {
            showAlreadyLoginAccounts();
        }
    }

    /**
     * 切换到新登录流程
     */
    private void switchToNewLoginMode() {
        setLoginTabSelected(false);
        alreadyLoginShown = false;
        refreshLoginViews();
    }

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

    private void refreshLoginViews() {
        initAccountHistory();
        updateLoginTypeSelector();
    }

    /**
     * Switches the tab to the account list before loading, so an empty result still shows the list
     * panel with no adapter attached.
     */
    private void showAlreadyLoginAccounts() {
        //在ListView上显示已登录账号
        setLoginTabSelected(true);
        alreadyLoginShown = true;
        alreadyLoginListView = rootView.findViewById(R.id.lv_already_login_accounts);
        loadAlreadyLoggedInUsers();

        if (alreadyLoginUsers == null || alreadyLoginUsers.isEmpty()) {
            return;
        }
        alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(alreadyLoginUsers, mActivity, messageHandler);
        // Preselects the row of the current account so that it is highlighted when the list first
        // appears.
        int index = findCurrentUserIndex();
        alreadyLoginAdapter.setSelection(index);
        alreadyLoginListView.setAdapter(alreadyLoginAdapter);
        alreadyLoginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alreadyLoginAdapter.setSelection(position);
                alreadyLoginAdapter.notifyDataSetChanged();
                PbUser user = alreadyLoginAdapter.getItem(position);

                String cid = user.getAccount();
                String cidtype = user.getAccountType();
                String logintype = user.getLoginType();

                // Makes the tapped account current before navigating. The branch depends on the
                // global goto login type, not on the tapped row.
                PbJYDataManager.getInstance().resetCurrentCid(cid, cidtype, logintype);
                String gotoLoginType = PbJYDataManager.getInstance().getGotoLoginType();
                int loginTypeValue = PbSTD.StringToInt(gotoLoginType);
                // Values of 0 or more and -1 both navigate by the user's login type; any other
                // value opens the trade guide for that type.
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

}
