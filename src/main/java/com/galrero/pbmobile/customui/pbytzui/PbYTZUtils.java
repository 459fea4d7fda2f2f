/*
 * Static helpers for push notifications and the trading web pages they lead to. An online push
 * arrives as JSON, is parsed into a PbNotificationBean, and is shown as a dialog only if it asks
 * for a popup and its id is not yet in the shared triggered set. Other helpers pull key, type and
 * extra fields out of a bean's custom-parameter JSON and fill message templates from
 * comma-separated tag fields. They also build a PbStockRecord from a bean. A bind-status check,
 * where 0 means usable, gates opening the condition-order and stop-loss list pages; a failing
 * status shows an alert instead. Every web page is opened through startActivityWithUrl.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.impl.PbYTZNotificationQueue;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Stateless apart from the static triggered-message map, which every caller in the process shares;
 * the private constructor prevents instances.
 */
public class PbYTZUtils {
    public static final Object dialogManagementLock = new Object();
    /**
     * Holds the ids of messages already acted on. Only the key matters; each value is the constant
     * "true".
     */
    static HashMap<String, String> triggedMessageMap = new HashMap<>();

    private PbYTZUtils() {

    }

    /**
     * Walks the entries in the map's iteration order and returns the value at the zero-based
     * position. For example, position 1 in a three-entry LinkedHashMap gives the second bean
     * inserted. A position of -1, a null or empty map, or a position the walk never reaches all
     * give null.
     */
    public static PbNotificationBean getNotificationBeanFromPosition(Map<Long, PbNotificationBean> map, int position) {
        PbNotificationBean bean = null;
        if (position != -1 && (map != null && !map.isEmpty())) {
            if ((position - 1) > map.size()) return null;
            int index = 0;
            for (Map.Entry<Long, PbNotificationBean> item : map.entrySet()) {
                if (index == position) {
                    bean = item.getValue();
                    break;
                }
                index++;
            }
        }
        return bean;
    }

    /**
     * Reads field "k" of the JSON, splits it on commas and parses the second field as an int. For
     * example, {"k":"123,4"} gives 4. A missing "k", a non-object JSON, too few fields or a
     * non-numeric field all throw inside the try and leave the result at -1.
     */
    public static int getMsgTypeFromCustomParam(String customParam) {
        if (TextUtils.isEmpty(customParam)) return -1;
        int result = -1;
        try {
            JSONObject customParamJson = (JSONObject) JSONValue.parse(customParam);
            String k = customParamJson.getAsString("k");
            String k_msgType = k.split(",")[1];
            result = Integer.parseInt(k_msgType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the string under "p". Any parse or cast failure is caught and the result stays null.
     */
    public static String getExtraParamFromCustomParam(String customParam) {
        String extraParam = null;
        try {
            JSONObject customParamJson = (JSONObject) JSONValue.parse(customParam);
            extraParam = customParamJson.getAsString("p");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extraParam;
    }

    /**
     * Uses the first comma-separated field of "k" (123 in "123,4") and converts it with
     * PbSTD.StringToLong. Any exception along the way leaves the default -1.
     */
    public static long getKeyFromCustomParam(String customParam) {
        long key = -1;
        try {
            JSONObject customParamJson = (JSONObject) JSONValue.parse(customParam);
            String k = customParamJson.getAsString("k");
            String k_key = k.split(",")[0];
            key = PbSTD.StringToLong(k_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * The payload must sit under the "jData" key of the bundle as a JSONObject. A missing value
     * ends the method quietly.
     */
    public static void onLineMessage(Context context, Bundle bundle) {
        JSONObject dataJson = (JSONObject) bundle.get("jData");
        if (dataJson == null) {
            return;
        }
        // A null bean means the push type was not 4, 5 or 6.
        PbNotificationBean bean = pareseOnlinePush(dataJson);
        if (bean == null) return;
        if (!bean.needPopup) return;
        // This method only reads the triggered set; addMessageToTriggedMap is what fills it. A
        // message already marked there is never shown again in this process.
        boolean isTrigged = isMessageTrigged(String.valueOf(bean.msgId));
        if (isTrigged) return;
        //pop up diaog
        PbNotificationWrapper wrapper = new PbNotificationWrapper(context, bean);
        wrapper.showDialog();
    }

    /**
     * Two beans with the same id share one key: the later bean replaces the value while the key
     * keeps its first position.
     */
    public static LinkedHashMap<Long, PbNotificationBean> getNotificationMapFromIntent(Intent intent) {
        // A null intent gives null. An intent without the "pb_notification_custom_style" list
        // gives an empty map, so callers can tell the two cases apart.
        if (intent == null) return null;
        ArrayList<PbNotificationBean> list = intent.getParcelableArrayListExtra("pb_notification_custom_style");
        LinkedHashMap<Long, PbNotificationBean> map = new LinkedHashMap<>();
        for (int k = 0; list != null && k < list.size(); k++) {
            PbNotificationBean item = list.get(k);
            map.put(item.msgId, item);
        }
        return map;
    }

    /**
     * The market id starts as the bean's marketCode converted to a short, and the code starts as
     * the bean's contractCode.
     */
    public static PbStockRecord generateStockRecordObject(PbNotificationBean bean) {
        PbStockRecord stockRecord = new PbStockRecord();
        stockRecord.HQRecord = new PbHQRecord();
        short marketId = (short) PbSTD.StringToInt(bean.marketCode);
        String code = bean.contractCode;

        //类型4和6的消息需要找到行情里的市场及代码
        if (bean.msgTypeInt == 4 ||
                bean.msgTypeInt == 6) {
            StringBuffer hqCode = new StringBuffer();
            StringBuffer hqMarket = new StringBuffer();

            // For these types the bean holds a trade-side market and code. The call returns the
            // quote market id and writes the quote code into hqCode, and both replace the initial
            // values.
            marketId = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(bean.marketCode, bean.contractCode, hqCode, hqMarket);
            code = hqCode.toString();
        }
        stockRecord.MarketID = stockRecord.HQRecord.MarketID = marketId;
        stockRecord.HQRecord.ContractID = code;
        stockRecord.ContractID = code;

        // The name table lookup fills the group flag and contract name. With no table for the
        // market, the defaults of a fresh PbNameTableItem are copied instead.
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(stockRecord.MarketID);
        PbNameTableItem item = new PbNameTableItem();
        if (nameTable != null) {
            nameTable.getItemData(item, stockRecord.MarketID, stockRecord.ContractID);
        }
        stockRecord.GroupFlag = item.GroupFlag;
        stockRecord.ContractName = item.ContractName;
        return stockRecord;
    }


    /**
     * An empty msgType or contentTag returns originContent unchanged. Any exception inside the
     * try, such as too few tag fields or a null originContent, also falls back to originContent.
     */
    public static String getContent(String originContent, String contentTag, String msgType) {
        if (TextUtils.isEmpty(msgType)) return originContent;
        if (TextUtils.isEmpty(contentTag)) return originContent;
        String resultContent;
        try {
            // The tag fields are indexed from 0.
            String[] contentTagArr = contentTag.split(",");
            //change type 4 to specific display
            if (msgType.equalsIgnoreCase(String.valueOf(4))) {
                // Type 4 ignores originContent and builds four tab-indented label lines joined by
                // CRLF, filled from fields 3, 6, 5 and 2 in that order. A tag with fewer than
                // seven fields throws here and the original content is returned.
                String direction = contentTagArr[2];
                String contractName = contentTagArr[3];
                String price = contentTagArr[5];
                String dealAmount = contentTagArr[6];
                String template = "\t\u5408\u7ea6\u540d\u79f0\uff1a"
                        .concat("\t\t\t\t").concat(contractName)
                        .concat("\r\n")
                        .concat("\t\u59d4\u6258\u6570\u91cf\uff1a")
                        .concat("\t\t\t\t").concat(dealAmount)
                        .concat("\r\n")
                        .concat("\t\u59d4\u6258\u4ef7\u683c\uff1a")
                        .concat("\t\t\t\t").concat(price)
                        .concat("\r\n")
                        .concat("\t\u5f00\u5e73\u65b9\u5411\uff1a")
                        .concat("\t\t\t\t").concat(direction);
                return template;
            }

            String template = originContent;
            LinkedList<Integer> builderList = new LinkedList<>();
            // The limit of -1 keeps trailing empty pieces, so the text pieces always number one
            // more than the placeholders. For example, "A{0}B{2}C" splits into A, B and C, and the
            // matcher below collects the indexes 0 and 2.
            String[] template_array = template.split("\\{\\d+\\}", -1);
            Pattern p = Pattern.compile("\\{\\d+\\}");
            Matcher matcher = p.matcher(template);
            while (matcher.find()) {
                int i = getIndexFromPattern(matcher.group());
                builderList.add(i);
            }
            String replace_result = "";
            int contentTagLen = contentTagArr.length;
            // Each text piece is followed by the tag field its placeholder names. With tags
            // "x,y,z", the example above becomes "AxBzC". An index past the last field inserts an
            // empty string rather than failing.
            for (int i = 0; i < template_array.length; i++) {
                // text after the last placeholder has no index to fill in
                int index = i < builderList.size() ? builderList.get(i) : -1;
                String replace_item;
                if (index > contentTagLen - 1 || index == -1) {
                    replace_item = "";
                } else {
                    replace_item = contentTagArr[index];
                }
                replace_result = replace_result.concat(template_array[i].concat(replace_item));
            }
            resultContent = replace_result;
        } catch (Exception e) {
            e.printStackTrace();
            resultContent = originContent;
        }
        return resultContent;
    }

    /**
     * Only a string that wholly matches {digits} is parsed, and only the single character after
     * the opening brace is read. For example, "{3}" gives 3, and any non-matching input gives -1.
     */
    public static int getIndexFromPattern(String valueStr) {
        int result = -1;
        boolean matchResult = valueStr.matches("\\{\\d+\\}");
        if (matchResult) {
            char c = valueStr.charAt(1);
            String numStr = String.valueOf(c);
            result = Integer.parseInt(numStr);
        }
        return result;
    }

    /**
     * get the key of a map with at most one entry
     *
     * @param map
     * @return null -> map.size more than 1 ; !null -> the key, or "" for an empty map
     */
    public static String getKeyFromSingleMap(LinkedHashMap<Long, PbNotificationBean> map) {
        // The loop runs at most once here, so the value is either the sole key or the initial
        // empty string.
        if (map.size() > 1) return null;
        String value = "";
        for (Long item : map.keySet()) {
            value = String.valueOf(item);
        }
        return value;
    }

    /**
     * The first call uses a 3000-byte buffer. A positive result is taken as the needed length, and
     * the buffer is then reallocated to res + 1 bytes and filled again. A result of zero or less
     * keeps the first buffer as it is.
     */
    public static String ytzGetProFileMsg(String profile, PbYunTZRequestService ytzService) {
        byte[] pData = new byte[3000];
        int res = ytzService.GetProFileMsg(pData, pData.length, profile);
        if (res > 0) {
            final int bufferSize = res + 1;
            pData = new byte[bufferSize];
            ytzService.GetProFileMsg(pData, pData.length, profile);
        }
        return PbH5Utils.getValidStr(pData);
    }

    /**
     * This passes straight through to the service and returns its status code unchanged.
     */
    public static int ytzGetMsgInfo(int infoId, int infoType, String msgInfo, PbYunTZRequestService ytzService) {
        return ytzService.GetMsgInfoById(infoId, infoType, msgInfo);
    }

    /**
     * @param tradeType 交易账号登录类型
     */
    private static void startTradeLoginActivity(String tradeType) {
        Intent intent = new Intent();
        // The login page is started from whatever activity is on top of the app's stack; with
        // none, nothing is started.
        Activity context = PbActivityStack.getInstance().currentActivity();
        if (context == null) return;
        intent.putExtra("USE_LOGINTYPE", true);
        intent.putExtra("LOGINTYPE", tradeType);
        intent.setClass(context, PbTradeLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动条件交易 列表、创建或者编辑页面
     */
    public static void startConditionalTransactionActivity(Context context, boolean isHQ, int marketId, String contractCode,
                                                           String url, int direction) {
        // The url must equal one of the four base strings exactly. The add and edit variants are
        // given without their query, which the page builders append. Any other url leaves itemType
        // at -1, and neither switch starts anything.
        int itemType = -1;
        switch (url) {
            case "web0/modules/condition/index.html#/mobileList/1":
                itemType = 0;
                break;
            case "web0/modules/condition/index.html#/pcList/2":
                itemType = 1;
                break;
            case "web0/modules/condition/index.html#/setCon/3?":
                itemType = 2;
                break;
            case "web0/modules/condition/index.html#/editCon/4?":
                itemType = 3;
                break;
            default:
                break;
        }
        switch (itemType) {
            case 0:
            case 1:
                startConditionListPage(context, url);
                break;
            case 2:
                startAddConditionPage(context, isHQ, marketId, contractCode);
                break;
            case 3:
                startEditConditionPage(context, isHQ, marketId, contractCode);
                break;
        }
    }

    public static void checkAndStartConditionListPage(Context context, String url, PbStockRecord stockRecord) {
        // An empty login type from the market and group flag falls back to "8" before the bind
        // status is checked.
        String loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
        if (TextUtils.isEmpty(loginType)) loginType = "8";
        // Only status 0 opens the page; every other status is reported through popCheckWindow.
        int result = checkCondition(loginType);
        if (result == 0) {
            startConditionListPage(context, url);
        } else {
            popCheckWindow(result);
        }
    }


    /**
     * Same gate as the stock-record overload, but the caller supplies the login type directly,
     * with no fallback to "8".
     */
    public static void checkAndStartConditionListPage(Context context, String url, String loginType) {
        int result = checkCondition(loginType);
        if (result == 0) {
            startConditionListPage(context, url);
        } else {
            popCheckWindow(result);
        }
    }

    /**
     * 检查止损止盈状态是否是可用 如果不可用 弹框提示
     */
    public static void checkAndStartZSZYListPage(Context context, String url, PbStockRecord stockRecord) {
        // Same login-type fallback and status gate as the condition-list variant, but status 0
        // opens a stop-loss list page instead.
        String loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
        if (TextUtils.isEmpty(loginType)) loginType = "8";
        int result = checkCondition(loginType);
        if (result == 0) {
            startZSZYListPage(context, url);
        } else {
            popCheckWindow(result);
        }
    }

    /**
     * Same gate with a caller-given login type.
     */
    public static void checkAndStartZSZYListPage(Context context, String url, String loginType) {
        int result = checkCondition(loginType);
        if (result == 0) {
            startZSZYListPage(context, url);
        } else {
            popCheckWindow(result);
        }
    }

    /**
     * Status -1 gives a different message for a visitor without a token. Statuses 0, -2 and 1 each
     * have a fixed message. Any other status, and -1 for a logged-in user, gets the same prefix
     * with the number appended; for example, 3 gives that prefix followed by " 3".
     */
    public static String getCheckWindowMessage(int result) {
        String msg;
        if (result == -1) {
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                msg = "\u8ba4\u8bc1\u672a\u767b\u5f55";
            } else {
                msg = "\u4e91\u4ea4\u6613\u672a\u7ed1\u5b9a " + result;
            }
        } else if (result == 0) {
            msg = "\u4e91\u4ea4\u6613\u529f\u80fd\u6b63\u5e38";
        } else if (result == -2) {
            msg = "\u4ea4\u6613\u672a\u767b\u5f55";
        } else if (result == 1) {
            msg = "\u6b63\u5728\u7ed1\u5b9a\u4e91\u4ea4\u6613\u8d26\u53f7";
        } else {
            msg = "\u4e91\u4ea4\u6613\u672a\u7ed1\u5b9a " + result;
        }
        return msg;
    }

    public static void popCheckWindow(int result) {
        String msg = getCheckWindowMessage(result);
        // With no activity on top of the stack, no dialog can be attached, so nothing is shown.
        Context currentActivity = PbActivityStack.getInstance().currentActivity();
        if (currentActivity == null) return;
        // A visitor without a token gets two buttons, and the positive one opens the register
        // page. Other users get a single button whose handler does nothing itself.
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                    .builder().setMsg(msg).setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .setPositiveButton("\u524d\u5f80", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转注册登陆页面
                            PbRegisterManager.getInstance().showRegisterPage(false);
                        }
                    }).show();
        } else {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                    .builder().setMsg(msg).setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("\u786e\u8ba4", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                        }
                    }).show();
        }
    }

    /**
     * Alerts are on for any user except a visitor without a token.
     */
    public static boolean isAlertEnable() {
        return !PbRegisterManager.getInstance().isVisitorWithoutToken();
    }

    //解析json
    public static PbNotificationBean pareseOnlinePush(JSONObject obj) {
        // Only the fields title, content, p, type, id and l are read from the push JSON.
        PbNotificationBean pushBean = null;

        String title = obj.getAsString("title");
        String content = obj.getAsString("content");
        String p = obj.getAsString("p");
        String type = obj.getAsString("type");
        String id = obj.getAsString("id");

        // Only types 4, 5 and 6 produce a bean; any other value gives null, which onLineMessage
        // uses to drop the push.
        int typeInt = PbSTD.StringToInt(type);
        if (typeInt != 5
                && typeInt != 4
                && typeInt != 6) {
            return null;
        }
        int levelId = PbSTD.StringToInt(obj.getAsString("l"));
        // A level that converts to 0 is raised to 1.
        if (levelId == 0)
        {
            levelId = 1;
        }

        pushBean = new PbNotificationBean(id, p, typeInt, title, content, levelId);
        return pushBean;
    }

    /**
     * Records a message id as already handled, so onLineMessage will skip it from then on.
     */
    public static void addMessageToTriggedMap(String msgId) {
        triggedMessageMap.put(msgId, "true");
    }

    public static boolean isMessageTrigged(String msgId) {
        return triggedMessageMap.containsKey(msgId);
    }

    /**
     * 条件校验函数
     */
    public static int checkCondition(String loginType) {
        // Returns the bind status unchanged. Every gate in this class treats only 0 as usable.
        return PbBindAccountManager.getInstance().getBindStatus(loginType);
    }

    public static boolean isConditionEnable(PbStockRecord item) {
        // A visitor without a token is refused before any bind status is read.
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) return false;
        String loginType = PbDataTools.getTradeLoginType(item.MarketID, item.GroupFlag);
        if (TextUtils.isEmpty(loginType)) {
            loginType = "8";
        }
        return checkCondition(loginType) == 0;
    }

    /**
     * Unlike the other overloads, this one uses the caller's login type as given, with no
     * fallback.
     */
    public static boolean isConditionEnable(String loginType) {
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) return false;
        return checkCondition(loginType) == 0;
    }

    /**
     * Same result as the PbStockRecord overload, taking the market id and group flag separately.
     */
    public static boolean isConditionEnable(short marketId, short groupFlag) {
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) return false;
        String loginType = PbDataTools.getTradeLoginType(marketId, groupFlag);
        if (TextUtils.isEmpty(loginType)) {
            loginType = "8";
        }
        return checkCondition(loginType) == 0;
    }

    public static void turnToDetailPage(Activity activity, PbStockRecord item) {
        if (item == null) return;
        // A visitor without a token is sent to the register page only if registration checking is
        // enabled for this page id. Otherwise the visitor goes on to the detail page.
        if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
            //游客登录 需要验证登录
            PbRegisterManager.getInstance().showRegisterPage(false);
            return;
        }
        // The current stock array is cleared before the command runs, so the detail page starts
        // from an empty list.
        PbGlobalData.getInstance().mCurrentStockArray.clear();

        Intent intent = new Intent();
        intent.putExtra("market", item.MarketID);
        intent.putExtra("code", item.ContractID);
        intent.putExtra("groupflag", item.GroupFlag);
        // Market, code and group flag travel as intent extras inside the UI command.
        PbUICommand command = new PbUICommand(801001, activity, intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * 进入列表页面
     *
     * @param context
     */
    public static void startConditionListPage(Context context, String url) {
        // Only the two known list urls open a page; anything else is ignored.
        if (url.equals("web0/modules/condition/index.html#/mobileList/1")) {
            startActivityWithUrl(context, "web0/modules/condition/index.html#/mobileList/1");
        } else if (url.equals("web0/modules/condition/index.html#/pcList/2")) {
            startActivityWithUrl(context, "web0/modules/condition/index.html#/pcList/2");
        }
    }

    /**
     * 进入添加条件页面
     *
     * @param context
     */
    public static void startAddConditionPage(Context context, boolean isHQ, int marketId, String contractCode) {
        String market = String.valueOf(marketId);
        // isHQ picks the parameter names, hqMarket and hqCode or wtMarket and wtCode. For example,
        // marketId 1, code ABC and isHQ false give ".../setCon/3?wtMarket=1&wtCode=ABC".
        String url = !isHQ ? "web0/modules/condition/index.html#/setCon/3?".concat("wtMarket=" + market + "&wtCode=" + contractCode) :
                "web0/modules/condition/index.html#/setCon/3?".concat("hqMarket=" + market + "&hqCode=" + contractCode);

        startActivityWithUrl(context, url);
    }

    /**
     * 进入编辑条件页面
     *
     * @param context
     */
    public static void startEditConditionPage(Context context, boolean isHQ, int marketId, String contractCode) {
        String market = String.valueOf(marketId);
        // Built the same way as the add page, on the editCon base.
        String url = !isHQ ? "web0/modules/condition/index.html#/editCon/4?".concat("wtMarket=" + market + "&wtCode=" + contractCode) :
                "web0/modules/condition/index.html#/editCon/4?".concat("hqMarket=" + market + "&hqCode=" + contractCode);
        startActivityWithUrl(context, url);
    }

    /**
     * 启动止损止盈 列表、创建或者编辑页面
     */
    public static void startZXZYTransactionActivity(Context context, boolean isHQ, String realMarket, String contractCode,
                                                    String url, String direction, String todayFlag, String plantId) {
        // The url must equal one of the four base strings exactly, and any other url opens
        // nothing. The add page takes the market, code, direction and today flag; the edit page
        // takes only plantId.
        int itemType = -1;
        switch (url) {
            case "web0/modules/stopProfit/index.html#/mobileList/1":
                itemType = 0;
                break;
            case "web0/modules/stopProfit/index.html#/pcList/2":
                itemType = 1;
                break;
            case "web0/modules/stopProfit/index.html#/slAdd?":
                itemType = 2;
                break;
            case "web0/modules/stopProfit/index.html#/slmodify?":
                itemType = 3;
                break;
            default:
                break;
        }
        switch (itemType) {
            case 0:
            case 1:
                startZSZYListPage(context, url);
                break;
            case 2:
                startAddZSZYPage(context, isHQ, realMarket, contractCode, direction, todayFlag);
                break;
            case 3:
                startEditZSZYPage(context, plantId);
                break;
        }
    }

    /**
     * 进入列表页面
     *
     * @param context
     */
    public static void startZSZYListPage(Context context, String url) {
        // Only the two stop-loss list urls open a page; other urls do nothing.
        if (url.equals("web0/modules/stopProfit/index.html#/mobileList/1")) {
            startActivityWithUrl(context, "web0/modules/stopProfit/index.html#/mobileList/1");
        } else if (url.equals("web0/modules/stopProfit/index.html#/pcList/2")) {
            startActivityWithUrl(context, "web0/modules/stopProfit/index.html#/pcList/2");
        }
    }

    /**
     * 进入编辑止损止盈页面
     *
     * @param context
     */
    public static void startEditZSZYPage(Context context, String plantId) {
        // A null plantId still opens the edit page, with an empty query after "?".
        String url = plantId != null ? "web0/modules/stopProfit/index.html#/slmodify?".concat("plantId=" + plantId) :
                "web0/modules/stopProfit/index.html#/slmodify?";
        startActivityWithUrl(context, url);
    }

    /**
     * 进入添加止损止盈页面
     *
     * @param context
     */
    public static void startAddZSZYPage(Context context, boolean isHQ, String realMarket, String contractCode,
                                        String direction, String todayFlag) {
        // realMarket is passed in as text, and direction and todayFlag are always appended. For
        // example, isHQ true, market 2, code ABC, direction 0 and flag 1 give
        // ".../slAdd?hqMarket=2&hqCode=ABC&direction=0&todayFlag=1".
        String url = !isHQ ? "web0/modules/stopProfit/index.html#/slAdd?".concat("wtMarket=" + realMarket + "&wtCode=" + contractCode) :
                "web0/modules/stopProfit/index.html#/slAdd?".concat("hqMarket=" + realMarket + "&hqCode=" + contractCode);
        url = url.concat("&direction=" + direction).concat("&todayFlag=" + todayFlag);
        startActivityWithUrl(context, url);
    }

    public static boolean checkLoginStatus(String phType) {
        boolean result = false;
        PbTradeData tradeData = null;
        // Only the first cid for the login type is checked. A null or empty cid list, or missing
        // trade data, gives false.
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(phType);
        if (cidArray != null && cidArray.size() > 0) {
            int cid = cidArray.get(0);
            tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        }
        if (tradeData != null && tradeData.mTradeLoginFlag) {
            return true;
        } else {
            return false;
        }
    }

    public static void startAlertSettingActivity(Context context, int marketId, String contractCode) {
        // Always uses the quote-side parameter names, hqMarket and hqCode.
        String url = "web0/modules/alerted/index.html#/alert/3?".concat("hqMarket=").concat(String.valueOf(marketId)).concat("&hqCode=").concat(contractCode);
        startActivityWithUrl(context, url);
    }

    public static void startActivityWithUrl(Context context, String url) {
        Intent intent = new Intent(context, PbWebViewNoNativeTitleActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets any Context start the activity, including an application
        // context that is not an Activity, which Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("goback", "goback=0");
        context.startActivity(intent);
    }

    public static void setMsgRead(PbYunTZRequestService receivedYunTZRequest, Context context, String msgId, boolean isCancelNotification) {
        // The message is marked read on the service every time; the system notification is removed
        // only when isCancelNotification is true.
        receivedYunTZRequest.UpdateReaded(msgId);
        if (!isCancelNotification) return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is looked up from the queue by message id, because that id is what
        // was used when the notification was posted.
        int notifyId = PbYTZNotificationQueue.getInstance().getNotificationId(msgId);
        notificationManager.cancel(notifyId);
    }
}
