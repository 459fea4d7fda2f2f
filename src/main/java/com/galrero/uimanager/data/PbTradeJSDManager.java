/*
 * Decides when to show a settlement statement for the current trade login, and sends the query and
 * confirmation requests for it. needShowJSD compares the trade date stored in preferences for this
 * user with the trade date of the current session. saveLoginTradeDate stores that session date, so
 * once it is saved the statement is not offered again until the trade date changes. When the
 * session has no trade date, an in-memory set of user keys limits showing to once per user.
 * Statements are fetched through the trade module and confirmed through the trade data manager's
 * list query.
 */
package com.galrero.uimanager.data;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;

import java.util.ArrayList;
import java.util.Calendar;

import net.minidev.json.JSONObject;

/**
 * 交收单
 */
public class PbTradeJSDManager {

    /**
     * User keys already shown while no trade date was known; they are kept only in memory for the
     * life of the singleton.
     */
    private ArrayList<String> shownKeys = new ArrayList<>();
    private static PbTradeJSDManager instance;

    public static final synchronized PbTradeJSDManager getInstance() {
        if (instance == null) {
            instance = new PbTradeJSDManager();
        }
        return instance;
    }

    private PbTradeJSDManager() {

    }

    public boolean needShowJSD() {
        // Only logins whose type is 8 are ever offered a statement.
        if(!isJSDLoginType(PbJYDataManager.getInstance().getCurrentUser().getLoginType())){
            return false;
        }
        String strSavedLoginTradeDate = getSavedTradeDate();
        String strCurTradeDate = getCurrentTradeDate();
        // Shows the statement when either date is missing or the two differ, ignoring case.
        boolean needShowJSD  = (TextUtils.isEmpty(strSavedLoginTradeDate) || TextUtils.isEmpty(strCurTradeDate) || !strSavedLoginTradeDate.equalsIgnoreCase(strCurTradeDate));
        // Without a current date, the key set decides: the first call for a user key returns true
        // and records the key, and later calls return false.
        if(TextUtils.isEmpty(strCurTradeDate)){
            String userKey = buildUserKey();
            if (!containsShownKey(userKey)) {
                addShownKey(userKey);
                needShowJSD = true;
            }else {
                needShowJSD = false;
            }
        }
        return needShowJSD;
    }

    private boolean isJSDLoginType(String loginType) {
        return "8".equalsIgnoreCase(loginType);
    }

    private String getSavedTradeDate(){
        return PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), buildUserKey(), "");
    }

    private String buildUserKey(){
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if(user!=null) {
            // The key is a plain concatenation of login type, account type and account, so 8, 1
            // and 123 give 81123. When no user is logged in, the key is empty.
            return user.getLoginType() + user.getAccountType() + user.getAccount();
        }else {
            return "";
        }
    }

    private String getCurrentTradeDate() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // Prefers the previous trade date when it is present and falls back to the current
            // trade date.
            return (tradeData.last_trade_date == null || tradeData.last_trade_date.isEmpty()) ? tradeData.trade_date : tradeData.last_trade_date;
        }
        return "";
    }

    private void addShownKey(String key){
        shownKeys.add(key);
    }

    private boolean containsShownKey(String key){
        return shownKeys.contains(key);
    }

    public int requestTradeStatements(int nRequestID) {
        PbModuleObject mModuleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, mModuleObject);
        // The trade module is looked up on every call, and -1 is returned if it is unavailable.
        PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
        if (tradeService == null) {
            return -1;
        }
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("229", "1");
        String startDate = "";// 开始日期
        String endDate = "";// 结束日期
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Start and end are both the previous trade date with hyphens removed, so the query covers
        // one day; without that date, both are sent empty.
        if (tradeData != null && tradeData.last_trade_date != null && !tradeData.last_trade_date.isEmpty()) {
            startDate = tradeData.last_trade_date.replaceAll("-", "");
            endDate = tradeData.last_trade_date.replaceAll("-", "");
        }
        jsonObj.put("171", startDate);
        jsonObj.put("172", endDate);
        // The request ID is passed for both ID arguments.
        return tradeService.WTRequest(nRequestID, nRequestID, PbJYDataManager.getInstance().getCurrentCid(), 6072, jsonObj.toJSONString());
    }

    //确认交割单
    public void confirmTradeStatements(int nRequestID) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1. Month and day are zero-padded to two
        // digits, so the third month and fifth day become 03 and 05.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        String strMonth = month < 10 ? "0" + month : "" + month;
        String strDay = day < 10 ? "0" + day : "" + day;
        // The tag is 248, a colon and the device's current date as yyyyMMdd, not the session trade
        // date.
        String userTag = String.format("%s:%s", "248", String.format("%d%s%s", year, strMonth, strDay)+"");
        PbJYDataManager.getInstance().Request_ListQuery(6071, nRequestID, nRequestID, -1, userTag);
    }

    public void saveLoginTradeDate(){
        String tradeDate = getCurrentTradeDate();
        // An empty date is not saved, so the previously stored date stays in place.
        if(!TextUtils.isEmpty(tradeDate)) {
            //保存为最近一次的交易日期
            PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), buildUserKey(), tradeDate);
        }
    }
}
