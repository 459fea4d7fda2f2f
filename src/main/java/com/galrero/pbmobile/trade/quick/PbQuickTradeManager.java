/*
 * Runs the quick-trade actions offered on quote pages: the quick buy/sell dialog, jumping to the
 * trade page, option price inquiry and the conditional-order page. Each action first maps the
 * contract to a login type and looks for a logged-in connection of that type. If there is none, it
 * asks the user about logging in and stops. Quick orders sent through sendQuickOrder keep their
 * request numbers in a map, so the page that opened the dialog can claim the order's 6021 answer
 * with containsReq and removeReq. Access to that map is synchronized on this singleton.
 */
package com.galrero.pbmobile.trade.quick;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONObject;

/**
 * 行情页上的快捷交易：快买/快卖弹出快捷下单框，直接去交易页下单，询价，去条件单页。都要先登录该合约的
 * 交易类型，没登录时问是否去交易登录页。快捷下单发出的请求号记在这里，发起的页面收到 6021 应答时用
 * containsReq/removeReq 认领。
 */
public class PbQuickTradeManager {
    public static final int FUNC_ORDER = 6021;
    public static final int FUNC_XUNJIA = 6075;

    private static PbQuickTradeManager instance;

    /**
     * Request numbers still waiting to be claimed. An entry leaves only through removeReq.
     */
    private final HashMap<Integer, PbRequestItem> requests = new HashMap<Integer, PbRequestItem>();
    /**
     * Attached to each quick-order dialog when it is created; a later change affects only dialogs
     * created afterwards.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static synchronized PbQuickTradeManager getInstance() {
        if (instance == null) {
            instance = new PbQuickTradeManager();
        }
        return instance;
    }

    public void setDialogOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public synchronized boolean containsReq(int requestNo) {
        return requests.containsKey(requestNo);
    }

    public synchronized PbRequestItem removeReq(int requestNo) {
        return requests.remove(requestNo);
    }

    private static String getLoginType(PbStockRecord record) {
        String loginType = PbDataTools.getTradeLoginType(record.MarketID, record.GroupFlag);
        // A null or empty login type falls back to "8".
        return TextUtils.isEmpty(loginType) ? "8" : loginType;
    }

    /**
     * 该登录类型已登录的连接：当前连接是这一类型时用它，否则用最先登录的那个；没有时 -1。
     */
    private static int getLoginCid(String loginType) {
        PbUser current = PbJYDataManager.getInstance().getCurrentUser();
        // The current connection wins when its login type matches and it has a cid, so no account
        // switch is needed. A current user of type "8" with cid 3 gives 3 for type "8".
        if (current != null && loginType.equals(current.getLoginType()) && current.getCid() != null) {
            return current.getCid();
        }
        ArrayList<PbUser> users = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(loginType);
        if (users != null) {
            for (PbUser user : users) {
                // Users without a cid or without trade data are skipped; the first one with
                // mTradeLoginFlag set is taken.
                PbTradeData tradeData = user.getCid() == null ? null : PbJYDataManager.getInstance().getCurrentTradeData(user.getCid());
                if (tradeData != null && tradeData.mTradeLoginFlag) {
                    return user.getCid();
                }
            }
        }
        return -1;
    }

    /**
     * 该登录类型已登录的连接；没登录时问是否去交易登录页，返回 -1。
     */
    private static int getLoginCidOrLogin(final String loginType) {
        int cid = getLoginCid(loginType);
        Activity activity = PbActivityStack.getInstance().currentActivity();
        // The dialog only asks. The method still returns -1 at once, so the caller drops its
        // action, and the user starts it again after logging in. Without a current activity no
        // dialog appears.
        if (cid < 0 && activity != null) {
            new PbAlertDialog(activity).builder().setTitle("提示").setMsg("交易账号未登录，是否去登录？")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoTradeLogin(loginType);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
        return cid;
    }

    private static void gotoTradeLogin(String loginType) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        // The login page receives the wanted login type through the two extras below.
        Intent intent = new Intent(activity, PbTradeLoginActivity.class);
        intent.putExtra("USE_LOGINTYPE", true);
        intent.putExtra("LOGINTYPE", loginType);
        activity.startActivity(intent);
    }

    /**
     * 快买（buy）/快卖：弹出快捷下单框，确认后以 pagerId 为 owner 发委托。
     */
    public void quickTrade(boolean buy, PbStockRecord record, int pagerId) {
        String loginType = getLoginType(record);
        // If no connection is found, the login prompt has already been shown and nothing more
        // happens here.
        int cid = getLoginCidOrLogin(loginType);
        if (cid < 0) {
            return;
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        PbQuickTradeDialog dialog = new PbQuickTradeDialog(activity, buy, record, loginType, cid, pagerId);
        // dismissListener may be null, in which case the dialog has no dismiss listener.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * 快捷下单框确认后发出的委托；请求号留给发起页面认领应答。
     */
    public int sendQuickOrder(int cid, String loginType, int pagerId, JSONObject order) {
        // Owner and receiver are both pagerId, so the answer goes back to the page that opened the
        // dialog.
        int requestNo = PbJYDataManager.getInstance().Request_ListQuery(FUNC_ORDER, pagerId, pagerId, cid, order.toJSONString());
        PbRequestItem item = new PbRequestItem();
        item.mRequestNo = requestNo;
        item.mLoginType = loginType;
        synchronized (this) {
            // The login type is stored with the request number for whoever later takes the item
            // through removeReq.
            requests.put(requestNo, item);
        }
        return requestNo;
    }

    /**
     * 去交易页下单：当前连接换成该类型已登录的账号，PbGlobalData 的当前合约设为这个合约，打开 pageId 页。
     */
    public void quickJumpTrade(boolean buy, PbStockRecord record, int pageId) {
        String loginType = getLoginType(record);
        int cid = getLoginCidOrLogin(loginType);
        if (cid < 0) {
            return;
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        // This switches the app's current connection, which affects every page that uses the
        // current account, not only the one opened here.
        PbJYDataManager.getInstance().setCurrentCid(cid);
        PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo(record.MarketID, record.ContractID));
        Intent intent = new Intent();
        intent.putExtra("pageId", pageId);
        intent.putExtra("buy", buy);
        // The UI manager opens page pageId, with the page id and the buy flag in the intent
        // extras.
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, activity, intent, false));
    }

    /**
     * 去条件单页：云交易可用时打开 url 对应的页面；交易没登录时先去登录；其他情况弹框说明。
     */
    public void checkLoginAndTurnToConditionPage(Context context, PbStockRecord record, boolean isHQ, short marketId,
                                                 String contractCode, String url, int direction) {
        String loginType = getLoginType(record);
        // Result 0 opens the page and -2 sends the user to log in. Any other code is handed to
        // popCheckWindow, which shows the message for it.
        int result = PbYTZUtils.checkCondition(loginType);
        if (result == 0) {
            PbYTZUtils.startConditionalTransactionActivity(context, isHQ, marketId, contractCode, url, direction);
        } else if (result == -2) {
            gotoTradeLogin(loginType);
        } else {
            PbYTZUtils.popCheckWindow(result);
        }
    }

    /**
     * 期权询价（6075）。
     */
    public void quickXunJia(PbStockRecord record, int pagerId) {
        String loginType = getLoginType(record);
        int cid = getLoginCidOrLogin(loginType);
        if (cid < 0) {
            return;
        }
        JSONObject json = new JSONObject();
        // Field "54" gets the trade market converted from the quote market, and "63" the contract
        // id.
        json.put("54", PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupFlag));
        json.put("63", record.ContractID);
        // The request number is not kept, so containsReq never claims the inquiry's answer.
        PbJYDataManager.getInstance().Request_ListQuery(FUNC_XUNJIA, pagerId, pagerId, cid, json.toJSONString());
    }

    /**
     * 委托或成交推送之后重新查当前账号的持仓，快捷下单框据此决定开仓还是平仓。
     */
    public void refreshPCRecordStatus() {
        // Without current trade data there is no account whose holdings could be queried.
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        PbJYDataManager.getInstance().Request_HoldStock(-1, 802400, 802400, "", "");
    }
}
