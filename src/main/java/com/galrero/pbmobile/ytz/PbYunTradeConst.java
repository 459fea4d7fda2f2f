/*
 * Constants shared by the cloud-push code: message type codes 1 to 6, push platform codes,
 * relative H5 page paths, a placeholder pattern, and a status code and error title. The
 * notification receiver compares a message's type text with String.valueOf of these codes, so "4"
 * selects the condition-order branch.
 */
package com.galrero.pbmobile.ytz;

public interface PbYunTradeConst {

    /** 系统消息 */
    int PB_YTZ_SYSTEM_INFO = 0x01;
    /** 重要公告 */
    int PB_YTZ_IMPORTANT_NOTICE = 0x02;
    /** 商品信息 */
    int PB_YTZ_PRODUCT_INFO = 0x03;
    /** 条件单成交 */
    int PB_YTZ_CONDITION_TRANSACTION = 0x04;
    /** 预警通知 */
    int PB_YTZ_EARLY_WARNING = 0x05;
    /** 止损止盈 */
    int PB_YTZ_SUSPEND_GAINS_LOSSES = 0x06;

    /** 云推送平台 [1 手机推送] */
    int YTZ_PLATFORM_MOBILE = 0x01;
    /** 云推送平台 [2 PC弹窗] */
    int YTZ_PLATFORM_PC = 0x02;

    /**
     * The mobile list is chosen when a message's location is 1, and the PC list for any other
     * value.
     */
    String PB_YTZ_URL_CONDITION_MOBILE_LIST = "web0/modules/condition/index.html#/mobileList/1";

    String PB_YTZ_URL_CONDITION_PC_LIST = "web0/modules/condition/index.html#/pcList/2";

    String PB_YTZ_URL_CONDITION_ADD = "web0/modules/condition/index.html#/setCon/3?";

    String PB_YTZ_URL_CONDITION_EDIT = "web0/modules/condition/index.html#/editCon/4?";

    String PB_YTZ_URL_ZSZY_MOBILE_LIST = "web0/modules/stopProfit/index.html#/mobileList/1";

    String PB_YTZ_URL_ZSZY_PC_LIST = "web0/modules/stopProfit/index.html#/pcList/2";

    String PB_YTZ_URL_ZSZY_ADD = "web0/modules/stopProfit/index.html#/slAdd?";

    String PB_YTZ_URL_ZSZY_EDIT = "web0/modules/stopProfit/index.html#/slmodify?";

    String PB_YTZ_URL_ALERT = "web0/modules/alerted/index.html#/alert/3?";

    /**
     * 正则表达式的占位符
     */
    String paceHolderRegex = "\\{\\d+\\}";

    String PB_YTZ_MSG_STATUS_SUCCESS = "24";
    String PB_YTZ_MSG_TITLE_FAILED = "系统错误提示";

}
