/*
 * Side drawer for the trade screens. It inflates its layout into itself, wires a row for each
 * trade function, and hosts two radio sections, order style and theme, whose checks both arrive at
 * onCheckedChanged. Most rows go through launchPage, which packs a page id and optional URL into
 * an Intent and hands it to the UI manager as a command on the current activity, then closes the
 * drawer. Stop-loss and condition rows open web pages through PbYTZUtils instead; they are shown
 * and enabled only by the checks in updateCloudTradeItems. On a theme change every child is
 * repainted and those checks are rerun.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class Pb_trade_drawer_menu extends LinearLayout
        implements RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    public static final String TAG = "Pb_trade_drawer_menu";

    Pb_trade_drawer_menu_tradestyle tradeStyleView;
    Pb_trade_drawer_menu_switch_theme themeSwitch;

    Pb_trade_drawer_menu_item stopLossItem;
    Pb_trade_drawer_menu_item conditionSheetItem;
    Pb_trade_drawer_menu_item fundDetailItem;
    Pb_trade_drawer_menu_item bankTransferItem;
    Pb_trade_drawer_menu_item passwordItem;
    Pb_trade_drawer_menu_item exerciseItem;
    Pb_trade_drawer_menu_item autoHedgeItem;
    Pb_trade_drawer_menu_item settlementItem;
    Pb_trade_drawer_menu_item tradeSettingItem;
    Pb_trade_drawer_menu_item homePageItem;
    Pb_trade_drawer_menu_item exitAccountItem;

    /**
     * Told of an order-style pick after it is saved; it may be null, and theme picks do not reach
     * it.
     */
    TradeMenuInterface tradeMenuListener;

    /**
     * Receives 0 for the traditional style and 1 for the three-key style, the same values saved to
     * preferences.
     */
    public interface TradeMenuInterface {
        void onTradeStyelSelected(int style);
    }

    public void setTradeMenuListener(TradeMenuInterface tradeMenuListener) {
        this.tradeMenuListener = tradeMenuListener;
    }

    public Pb_trade_drawer_menu(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void refreshView() {
        // Re-reads stored state into the two radio sections. If the trade style check changes
        // here, onCheckedChanged fires, saves the value again and closes the drawer.
        tradeStyleView.refreshView();
        themeSwitch.refreshView();
    }

    public void initView() {
        PbLog.i(TAG, "initView");
        // Inflated with this view as root, so the ids below are found among this view's children;
        // each cast relies on the layout declaring that id with that class.
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu, this);

        tradeStyleView = (Pb_trade_drawer_menu_tradestyle) findViewById(R.id.trademenu_tradestyle);
        themeSwitch = (Pb_trade_drawer_menu_switch_theme) findViewById(R.id.trademenu_theme_switch);

        stopLossItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_stoploss);
        conditionSheetItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_conditionsheet);
        fundDetailItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_funddetail);
        settlementItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_settlement);
        passwordItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_password);
        exerciseItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_exercise);
        autoHedgeItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_autohedge);
        bankTransferItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_banktransfer);
        tradeSettingItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_tradesetting);
        homePageItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_homepage);
        exitAccountItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_exitaccount);

        // Both sections report to this class, and onCheckedChanged tells them apart by button id.
        // The trade style section has already checked its stored style in its own initView, so
        // that first check is not reported here.
        tradeStyleView.setRadioChangeListener(this);
        themeSwitch.setRadioChangeListener(this);
        findViewById(R.id.ll_future_trade_drawer_menu).
                setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));

        TextView titleView = (TextView) findViewById(R.id.tv_menu_title);
        titleView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));

        stopLossItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web list page on the top activity rather than going through launchPage,
                // then closes the drawer in any case.
                PbYTZUtils.startZSZYListPage(PbActivityStack.getInstance().currentActivity(), "web0/modules/stopProfit/index.html#/mobileList/1");
                closeDrawer();
            }
        });
        conditionSheetItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PbYTZUtils.startConditionListPage(PbActivityStack.getInstance().currentActivity(), "web0/modules/condition/index.html#/mobileList/1");
                closeDrawer();
            }
        });
        // Must run after both rows are found, since it sets their visibility and enabled state.
        updateCloudTradeItems();


        fundDetailItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows given a URL put it in the Intent next to the page id; rows given null send
                // the page id alone.
                openPage(902307, "web0/modules/future/view/future-st.html");
            }
        });

        settlementItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(802309, null);
            }
        });

        passwordItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(802004, null);
            }
        });

        exerciseItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(802310, null);
            }
        });

        autoHedgeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(802311, null);
            }
        });

        bankTransferItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(902308, "web0/modules/future/view/future-transfer-query.html");
            }
        });

        tradeSettingItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(805006, null);
            }
        });

        homePageItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only row that asks the UI manager to close the current page as it navigates.
                launchPage(902000, null, true);
            }
        });

        exitAccountItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. The dialog is built not cancelable and not closed
                // by an outside touch; only the OK button logs out and closes the drawer, while
                // Cancel runs nothing.
                new PbAlertDialog(getContext()).builder().setTitle("提示")
                        .setMsg("确认退出该账号吗？")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logoutAccount();
                                closeDrawer();
                            }
                        })
                        .setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        })
                        .show();
            }
        });
    }

    private void updateCloudTradeItems() {
        // Both rows are hidden unless cloud trading is supported. When shown, they are enabled
        // only if a user is logged in and the condition feature is on for that user's login type,
        // so no user means visible but disabled. setEnableStyle is paired with setEnabled so the
        // text color matches the state.
        if(PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1)) {
            stopLossItem.setVisibility(VISIBLE);
            conditionSheetItem.setVisibility(VISIBLE);

            PbUser user = PbJYDataManager.getInstance().getCurrentUser();
            boolean result = false;
            if (null != user) {
                result = PbYTZUtils.isConditionEnable(user.getLoginType());
            }
            stopLossItem.setEnabled(result);
            conditionSheetItem.setEnabled(result);
            stopLossItem.setEnableStyle(result);
            conditionSheetItem.setEnableStyle(result);
        }else {
            stopLossItem.setVisibility(GONE);
            conditionSheetItem.setVisibility(GONE);
        }
    }

    protected void logoutAccount() {
        // With no current user nothing happens. With no current activity the logout below still
        // completes, but no page is opened.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        Integer CID = user.getCid();


        // Order: the session for the user's CID is logged out, cached contract data and the
        // current CID are cleared, and the refresh flag is reset, all before navigating to page
        // 802002 with closeCurPage true.
        PbJYDataManager.getInstance().logoutAccount(CID);
        ProfitCheckManager.getInstance().clearContractMap();
        PbJYDataManager.getInstance().clearCurrentCid();
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;

        Intent intent2 = new Intent();
        // The page id goes straight into the Intent's extras, the same place launchPage's Bundle
        // puts it.
        intent2.putExtra("pageId", 802002);

        Activity currentActivity = PbActivityStack.getInstance().currentActivity();
        if (currentActivity == null) {
            return;
        }

        PbUICommand cmd2 = new PbUICommand(802002, currentActivity, intent2, true);
        PbUIManager.getInstance().execUICommand(cmd2);
    }

    private void openPage(int pageId, String url) {
        // Navigates without closing the current page.
        launchPage(pageId, url, false);
    }

    
    private void launchPage(int pageId, String url, boolean closeCurPage) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageId", pageId);
        // A null or empty URL adds no url extra.
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("url", url);
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        Activity currentActivity = PbActivityStack.getInstance().currentActivity();
        // If there is no current activity, this returns before sending the command, so the drawer
        // also stays open.
        if (currentActivity == null) {
            return;
        }
        PbUICommand cmd = new PbUICommand(pageId, currentActivity, intent, closeCurPage);
        PbUIManager.getInstance().execUICommand(cmd);
        closeDrawer();
    }

    private void closeDrawer() {
        // Acts only when this view's direct parent is a DrawerLayout; anywhere else it does
        // nothing.
        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).closeDrawer(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Called by both radio sections. Style ids save 0 or 1 under the key the trade style
        // section reads back, then notify the listener; theme ids switch the theme by name. The
        // drawer closes after any check, including ids not listed here.
        if (checkedId == R.id.traditional_style) {
            saveQHOrderStyle(0);
            if (tradeMenuListener != null)
                tradeMenuListener.onTradeStyelSelected(0);

        } else if (checkedId == R.id.three_key_style) {
            saveQHOrderStyle(1);
            if (tradeMenuListener != null)
                tradeMenuListener.onTradeStyelSelected(1);

        } else if (checkedId == R.id.rb_white_theme) {
            PbThemeManager.getInstance().changeTheme("Theme_White");
        } else if (checkedId == R.id.rb_black_theme) {
            PbThemeManager.getInstance().changeTheme("Theme_Black");
        }
        closeDrawer();
    }

    private void saveQHOrderStyle(int style) {
        // File and key are shared with Pb_trade_drawer_menu_tradestyle.getQHOrderStyle, so a value
        // saved here is what that section checks next time.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                "QHOrderUiStyle", style);
    }

    @Override
    public void onThemeChanged() {
        // Repaints the same background and title colors as initView, then each child.
        findViewById(R.id.ll_future_trade_drawer_menu).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));

        TextView titleView = (TextView) findViewById(R.id.tv_menu_title);
        titleView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));

        stopLossItem.onThemeChanged();
        conditionSheetItem.onThemeChanged();
        fundDetailItem.onThemeChanged();
        bankTransferItem.onThemeChanged();
        passwordItem.onThemeChanged();
        exerciseItem.onThemeChanged();
        autoHedgeItem.onThemeChanged();
        settlementItem.onThemeChanged();
        tradeSettingItem.onThemeChanged();
        homePageItem.onThemeChanged();
        exitAccountItem.onThemeChanged();

        tradeStyleView.onThemeChanged();
        themeSwitch.onThemeChanged();

        // Must come last: each row's own theme handler resets its text to the enabled color, and
        // rerunning this restores the disabled color where needed.
        updateCloudTradeItems();
    }
}
