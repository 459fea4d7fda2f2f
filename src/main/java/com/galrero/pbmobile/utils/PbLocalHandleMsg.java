package com.galrero.pbmobile.utils;

/**
 * @description 定义第一层本地处理广播及消息ID，用来做一些本地处理；
 */
public class PbLocalHandleMsg {
    public static final int MSG_REQ_TIMEOUT_ERRORCODE  = -2000;

    public static final int MSG_SEARCH_STOCK_ONLY_ONE                          = 100009;

    public static final int MSG_ADAPTER_CC_CHOOSE_BUTTON_CLICK                 = 100000;       //CC列表中 优选 按钮点击
    public static final int MSG_ADAPTER_CC_QUANPING_BUTTON_CLICK               = 100001;       //CC列表中 全平 按钮点击
    public static final int MSG_ADAPTER_CC_FANSHOU_BUTTON_CLICK                = 100002;       //CC列表中 反手 按钮点击
    public static final int MSG_ADAPTER_FZ_CHOOSE_BUTTON_CLICK                 = 100003;       //FZ列表中 优选 按钮点击
    public static final int MSG_ADAPTER_KR_CHOOSE_BUTTON_CLICK                 = 100004;       //KR列表中 优选 按钮点击

    public static final int MSG_ADAPTER_CC_HANGQING_BUTTON_CLICK               = 100005;       //CC列表中 行情分析 按钮点击
    public static final int MSG_ADAPTER_CC_ZSZY_BUTTON_CLICK                   = 100006;       //CC列表中 止损止盈 按钮点击
    /**
     * The same button label as 100006, but a different ID, used for the modify action.
     */
    public static final int MSG_ADAPTER_ZSZY_BUTTON_MODIFY_CLICK               = 100007;       //CC列表中 止损止盈 按钮点击
    public static final int MSG_ADAPTER_CC_CHANGE_POSITION                     = 100008;       //CC列表中 改变仓位 按钮点击

    public static final int MSG_TRADE_ORDER_SJCHOOSE                           = 100010;       //CC ORDER ADAPTER, 手机新选项卡

    public static final int MSG_ADAPTER_KC_CD_BUTTON_CLICK                     = 100011;       //KC 委托单列表中 撤单 按钮点击
    public static final int MSG_ADAPTER_CD_BUTTON_CLICK                        = 100012;       //CC 委托单列表中 撤单 按钮点击

    public static final int MSG_KC_BUY_ALL_CD_BUTTON_CLICK                     = 100013;       //KC 买入側，一键全撤 按钮点击
    public static final int MSG_KC_SELL_ALL_CD_BUTTON_CLICK                    = 100014;       //KC 卖出側，一键全撤 按钮点击
    public static final int MSG_KC_ALL_CD_BUTTON_CLICK                         = 100015;       //KC 一键全撤 按钮点击

    public static final int MSG_ADAPTER_SELF_CHOOSE_BUTTON_CLICK               = 100020;         //自选列表中委托按钮点击

    /**
     * Values here are not in ascending order; 100031 comes before 100030.
     */
    public static final int MSG_ADAPTER_ACCINFO_BUTTON_CLICK                   = 100031;         //账户首页list中委托界面 还有查询页面
    public static final int MSG_ADAPTER_LOGOUT_BUTTON_CLICK                    = 100030;         //退出交易按钮
    public static final int MSG_ADAPTER_GOLDHY_BUTTON_CLICK                    = 100032;         //黄金首页列表页面合约

    //list中有两个按钮组合的情况，一个设置，一个取消；
    public static final int MSG_ADAPTER_ZDXQSZ_BUTTON_CLICK                    = 100100;         //整点行情的设置按钮
    public static final int MSG_ADAPTER_ZDXQ_CHANGE_BUTTON_CLICK               = 100101;         //整点行情的修改按钮
    public static final int MSG_ADAPTER_ZDXQ_CANCLE_BUTTON_CLICK               = 100102;         //整点行情的取消按钮

}
