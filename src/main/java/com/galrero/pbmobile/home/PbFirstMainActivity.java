/*
 * Acts as the main tabbed screen. It builds the bottom navigation, handles notification intents,
 * and controls how the back key exits. onPreCreated must run its steps in order. The navigation
 * list is built from the level-0 navigator, or from five built-in tabs when that is empty, and
 * then becomes the bottom panel. The incoming intent is then dispatched by getYunNotice, which
 * onNewIntent reuses. A notification opens a condition page, a stock detail page or a web page. It
 * shows a check-result dialog when a condition check fails. Back and a tab with page id -1 share
 * one exit path, chosen by the PbSDKModular switch and a 2000 ms double-press window.
 */
package com.galrero.pbmobile.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbFirstMainActivity extends PbBaseMainActivity {
    private final static String TAG = "PbFirstMainActivity";

    //上次按返回键的时间，用于两次返回退出
    private long lastBackPressTime;

    @Override
    public void onPreCreated() {
        // setGotoLoginTypeForHQ must run before setGotoLoginTypeFromHolding, because the bottom
        // panel is built from mNavMenuList.
        super.onPreCreated();
        //设置布局
        setContentView(R.layout.pb_activity_main);
        setGotoLoginTypeForHQ();
        setGotoLoginTypeFromHolding();
        getYunNotice(getIntent());
        updatePageName();

    }

    private void updatePageName(){
        // Applies theme colors to the background, lines and text of the connection-state bar.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.rl_hq_connect_state,"c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_hq_connect_state_top,"c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_hq_connect_state_bottom,"c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_hq_connect_state,"c_1_10");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that getIntent returns the new intent and not the one that first
        // started the activity.
        setIntent(intent);
        getYunNotice(getIntent());
    }

    /**
     * 获取异步消息值
     */
    protected void getYunNotice(Intent intent){
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if(extras.containsKey("fromYunNotice")){
            String msgType = extras.getString("yunMsgType", "");
            if(msgType.equalsIgnoreCase(String.valueOf(4))){
                PbStockRecord stockBean = (PbStockRecord) extras.getSerializable("yunTradeBean");
                String tradeType = extras.getString("yunTradeType");
                // The login type comes from the record's market and group flag, with "8" used when
                // it is empty. checkCondition returning 0 opens the list page, and any other value
                // is shown through showCheckResultDialog.
                String tradeLoginType = PbDataTools.getTradeLoginType(stockBean.MarketID, stockBean.GroupFlag);
                String loginType = TextUtils.isEmpty(tradeLoginType) ? "8":tradeLoginType;
                int checkResult = PbYTZUtils.checkCondition(loginType);
                if (checkResult == 0) {
                    PbYTZUtils.startConditionListPage(this, tradeType);
                } else {
                    showCheckResultDialog(checkResult);
                }
            } else if(msgType.equalsIgnoreCase(String.valueOf(6))){
                PbStockRecord stockBean = (PbStockRecord) extras.getSerializable("yunTradeBean");
                String tradeType = extras.getString("yunTradeType");
                String tradeLoginType = PbDataTools.getTradeLoginType(stockBean.MarketID, stockBean.GroupFlag);
                String loginType = TextUtils.isEmpty(tradeLoginType) ? "8":tradeLoginType;
                int checkResult = PbYTZUtils.checkCondition(loginType);
                if (checkResult == 0) {
                    PbYTZUtils.startZSZYListPage(this, tradeType);
                } else {
                    showCheckResultDialog(checkResult);
                }
            } else if(msgType.equalsIgnoreCase(String.valueOf(5))){
                PbStockRecord stockBean = (PbStockRecord) extras.getSerializable("yunTradeBean");
                if(PbYTZUtils.isAlertEnable()){
                    // The current stock array is cleared before page 801001 opens with the market,
                    // code and group flag of the record.
                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    int nPageId = 801001;

                    Intent detailIntent = new Intent();
                    detailIntent.putExtra("market", stockBean.MarketID);
                    detailIntent.putExtra("code", stockBean.ContractID);
                    detailIntent.putExtra("groupflag", stockBean.GroupFlag);
                    PbUICommand commandpage = new PbUICommand(nPageId, PbFirstMainActivity.this, detailIntent, false);
                    PbUIManager.getInstance().execUICommand(commandpage);
                } else {
                    // -1 is passed to getCheckWindowMessage to choose the message when
                    // isAlertEnable is false.
                    showCheckResultDialog(-1);
                }
            } else if(extras.containsKey("fromYunNoticeUrl")){
                String url = extras.getString("fromYunNoticeUrl");
                handleYunUrl(url);
            }
            else {
                String url = extras.getString("url");
                openWebPage(url);
            }
        }
    }

    /**
     * Prefixes are tested in order. Anything starting with "http", including "https", opens in a
     * web activity. A "pobo:" URL is parsed into a bundle, and only page id 900005 is carried out.
     * Any other page id or prefix does nothing. A "closeBefore" value of "1", in any case, sets
     * the command's last argument to true.
     */
    private void handleYunUrl(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(url.startsWith("http")){
            openWebPage(url);
        } else if(url.startsWith("pobo:")){
            Bundle loginModel = new Bundle();
            PbH5Utils.putIntoBundle(url, loginModel);
            int pageId = loginModel.getInt("pageId");
            if(pageId == -1){
                return;
            }
            if (pageId == 900005) {
                Intent intent = new Intent();
                intent.putExtras(loginModel);

                PbUICommand cmd = new PbUICommand(pageId, this, intent, "1".equalsIgnoreCase(loginModel.getString("closeBefore")));

                PbUIManager.getInstance().execUICommand(cmd);
            }
        }
    }

    private void openWebPage(String url) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent=new Intent(this, PbWebViewNoNativeTitleActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the web page in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url",url);
        startActivity(intent);

    }



    /**
     * 弹出条件检查结果的提示框
     */
    private void showCheckResultDialog(int checkResult){
        String message = PbYTZUtils.getCheckWindowMessage(checkResult);
        // A visitor without a token gets a second button that opens the register page. Every other
        // user gets one button that only dismisses. Both dialogs can be cancelled with back but
        // not by touching outside.
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
            new PbAlertDialog(this).builder().setMsg(message).setCancelable(true).setCanceledOnTouchOutside(false)
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                    .setPositiveButton("前往", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PbRegisterManager.getInstance().showRegisterPage(false);
                        }
                    })
                    .show();
        } else {
            new PbAlertDialog(this).builder().setMsg(message).setCancelable(true).setCanceledOnTouchOutside(false)
                    .setNegativeButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                    .show();
        }
    }


    /**
     * Builds mNavMenuList, picks the default tab and its page id, and appends a level-0
     * PbMainNavigatorModel to the manager's list on each call.
     */
    private void setGotoLoginTypeForHQ() {
        mNavMenuList = new ArrayList<PbMainNavigatorItem>();
        PbMainNavigator mainNavigator = PbGlobalData.getInstance().getAppNavigatorByLevel(0);
        if (mainNavigator != null) {
            if (mainNavigator.mNavigatorArray != null) {
                mNavMenuList.addAll(mainNavigator.mNavigatorArray);
            }
        }
        //如果为空的话，在这里给一个旧的。
        if (mNavMenuList.isEmpty()) {
            PbMainNavigatorItem item = new PbMainNavigatorItem();
            item.mPageId = 900001;
            item.mJumpType = 0;
            item.mImgNormal = "pb_tab_shouye_unselect";
            item.mImgSelected = "pb_tab_shouye_select";
            mNavMenuList.add(item);

            PbMainNavigatorItem itemZiXuan = new PbMainNavigatorItem();
            itemZiXuan.mPageId = 803000;
            itemZiXuan.mJumpType = 0;
            itemZiXuan.mImgNormal = "pb_tab_zixuan_unselect";
            itemZiXuan.mImgSelected = "pb_tab_zixuan_select";
            mNavMenuList.add(itemZiXuan);

            PbMainNavigatorItem itemHangQing = new PbMainNavigatorItem();
            itemHangQing.mPageId = 801000;
            itemHangQing.mJumpType = 0;
            itemHangQing.mImgNormal = "pb_tab_hangqing_unselect";
            itemHangQing.mImgSelected = "pb_tab_hangqing_select";
            mNavMenuList.add(itemHangQing);

            PbMainNavigatorItem item5 = new PbMainNavigatorItem();
            item5.mPageId = 902000;
            item5.mJumpType = 0;
            item5.mImgNormal = "pb_tab_jiaoyi_unselect";
            item5.mImgSelected = "pb_tab_jiaoyi_select";
            mNavMenuList.add(item5);

            PbMainNavigatorItem item6 = new PbMainNavigatorItem();
            item6.mPageId = 805001;
            item6.mJumpType = 0;
            item6.mImgNormal = "pb_tab_myself_unselect";
            item6.mImgSelected = "pb_tab_myself_select";
            mNavMenuList.add(item6);

        }
        if (mainNavigator != null) {
            mDefaultItemIndex = mainNavigator.mDefaultItem;
            // An in-range index is used as given. With five items and mDefaultItem 2, the page id
            // comes from the third item. An out-of-range value such as 7, or a null navigator,
            // sets the index to 1 and takes the page id from item 0.
            if (mDefaultItemIndex >= 0 && mDefaultItemIndex < mNavMenuList.size()) {
                mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
            } else {
                mDefaultItemIndex = 1;
                mCurrentPageID = mNavMenuList.get(0).mPageId;
            }
        } else {
            mDefaultItemIndex = 1;
            mCurrentPageID = mNavMenuList.get(0).mPageId;
        }
        // The start page must not be 600002. For tabs [600002, 803000, ...] the index becomes 1
        // and the page 803000. If every tab is 600002, nothing changes.
        if (mCurrentPageID == 600002) {
            for (int i = 0; i < mNavMenuList.size(); i++) {
                if (mNavMenuList.get(i).mPageId != 600002) {
                    mDefaultItemIndex = i;
                    mCurrentPageID = mNavMenuList.get(i).mPageId;
                    break;
                }
            }
        }
        final PbMainNavigatorModel item = new PbMainNavigatorModel();
        item.mDefaultItemIndex = mDefaultItemIndex;
        item.mLevel = 0;
        item.setNavMenuList(mNavMenuList);
        PbMainNavgatorManager.getInstance().mNavigatorModelList.add(item);
    }

    private void setGotoLoginTypeFromHolding() {
        mllayout_bottompanel = (LinearLayout) findViewById(R.id.llayout_bottom_panel);
        RelativeLayout.LayoutParams pmBottomMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPbBottomMenuPanel = new PbBottomMenuPanel(mContext, null, mNavMenuList);
        mllayout_bottompanel.addView(mPbBottomMenuPanel, pmBottomMenu);
        mPbBottomMenuPanel.setBottomCallback(this);
        // The first button is checked no matter what mDefaultItemIndex holds.
        mPbBottomMenuPanel.defaultBtnChecked(0);
        mIv_status = (ImageView) findViewById(R.id.iv_status_occupant);
        mConnectStateLayout = findViewById(R.id.rl_hq_connect_state);
    }


    @Override
    protected void onResume() {
        super.onResume();
        updateStatusBar();
    }

    @Override
    protected void onDestroy() {
        // The quote connection is closed before the base class tears down the activity.
        PbActivityStack.getInstance().closeHQConnection();
        super.onDestroy();
    }


    @Override
    public void onBottomPanelClick(PbMainNavigatorItem item) {
        // A tab with page id -1 is an exit button, not a page. When the modular switch is on, the
        // startup flag is set and onBackPressed returns early. Otherwise the double-press rule
        // applies: taps at 0 ms and 1500 ms show the hint and then exit, while taps at 0 ms and
        // 2500 ms show the hint twice.
        if (item.mPageId == -1) {
            if (PbSDKModular.getInstance().isModularBoolean()){
                //开关为true
                PbStartupActivity.isStartupActivityFirstLaunched = true;
                onBackPressed();
                return;

            } else {
                //开关为false
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    //点击一次提示
                    Toast.makeText(this, PbSDKModular.getInstance().getHint(), Toast.LENGTH_LONG).show();
                } else {
                    // 关闭所有页面，正常退出
                    PbActivityStack.getInstance().AppExit(false);
                }
            }
        } else {
            super.onBottomPanelClick(item);
        }
        // Runs after every click except the modular exit branch, which has already returned.
        updateStatusBar();
    }

    private void updateStatusBar(){
        // Only pages 700001 and 705001 get a translucent status bar. The last argument is the
        // opposite of the first.
        if(mCurrentPageID == 700001 || mCurrentPageID == 705001){
            mSystemBarEngine.setStatusBarTranslucentOrNot(true, mIv_status, false);
        } else {
            mSystemBarEngine.setStatusBarTranslucentOrNot(false, mIv_status, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Follows the same rule as the exit tab in onBottomPanelClick. Back is always
            // consumed, so the base class never sees it.
            if (PbSDKModular.getInstance().isModularBoolean()){
                //开关为true
                PbStartupActivity.isStartupActivityFirstLaunched = true;
                onBackPressed();

                return true;      //拦截事件传递,从而屏蔽back键。
            } else {
                //开关为false
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    //点击一次提示
                    Toast.makeText(this, PbSDKModular.getInstance().getHint(), Toast.LENGTH_LONG).show();
                } else {
                    // 关闭所有页面，正常退出
                    PbActivityStack.getInstance().AppExit(false);
                }
                return true;      //拦截事件传递,从而屏蔽back键。
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also passed to PrideRexManager with this activity's base handler.
        PrideRexManager.onActivityResult(requestCode, resultCode, data, mBaseHandler, this);
    }
}
