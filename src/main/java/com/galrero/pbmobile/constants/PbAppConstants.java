/*
 * Holds the app-wide constants shared by its screens: integer codes for the main tabs, watch-list
 * markets and quote-page categories, column counts for quote lists, default quick-quantity values,
 * string keys for stored preferences, paths of embedded H5 pages, and the names and codes used by
 * trade login. DEBUG_MODE is the only field that is not final. Every other member is a
 * compile-time constant, so a class that reads one gets the value copied in when it is built, and
 * a change here takes effect only in classes rebuilt against this one. For the preference keys,
 * the string values are what end up in storage, not the field names.
 */
package com.galrero.pbmobile.constants;

/**
 * 功能描述：常量类
 */
public class PbAppConstants {
	
	/**
	 * Because this field is not final, any code can flip it while the app runs. Readers load it
	 * from the field on each access, so they see the current value rather than a copy made at
	 * build time.
	 */
	public static boolean DEBUG_MODE=true; //调试控制标识
	
	/**
	 * As a final boolean constant, an if on this flag is settled when the calling class is built,
	 * and the branch that can never run may be dropped. Switching it means rebuilding every
	 * caller, not just this class.
	 */
	public static final boolean IS_CTP = true;
	
	/**
	 *  主界面标签页索引
	 */
	public static final int MAIN_PAGE_HOME = 0;
	/**
	 * The tab indices run 0 through 4 with no gaps, so they can serve as positions in a zero-based
	 * list of five tabs. Inserting a tab in the middle means shifting every later value by one.
	 */
	public static final int MAIN_PAGE_SELFSTOCK = 1;
	public static final int MAIN_PAGE_HQ = 2;
	public static final int MAIN_PAGE_TRADE = 3;
	public static final int MAIN_PAGE_MY = 4;

	/**
	 * 自选市场分类
	 */
	public static final int ZIXUAN_MARKET_ALL = 100; //全部
	/**
	 * Watch-list market codes sit in the range 100 to 106, apart from the quote-page codes 10 to
	 * 20 below. A value from one set therefore never equals a value from the other.
	 */
	public static final int ZIXUAN_MARKET_GUPIAO = 101;	//股票
	public static final int ZIXUAN_MARKET_QIHUO = 102;	//期货
	public static final int ZIXUAN_MARKET_QIQUAN = 103;	//期权
	public static final int ZIXUAN_MARKET_XIANHUO = 104;	//现货
	public static final int ZIXUAN_MARKET_GUIJINSHU = 105;	//贵金属
	public static final int ZIXUAN_MARKET_WAIHUI = 106;	//外汇

	/**
	 * 行情页面分类
	 */
	public static final int HQ_PAGE_ALL = 17;  //全部
	/**
	 * These codes are not in declaration order. HQ_PAGE_ALL is 17, between WAIHUI at 16 and WAIPAN
	 * at 18, so code must compare against the names rather than assume the first or lowest value
	 * means all pages.
	 */
	public static final int HQ_PAGE_GUPIAO = 10;	//股票
	public static final int HQ_PAGE_QIHUO = 11;		//期货
	public static final int HQ_PAGE_QIQUAN = 12;		//期权
	public static final int HQ_PAGE_XIANHUO = 13;		//现货
	public static final int HQ_PAGE_GUIJINSHU = 14;		//贵金属
	public static final int HQ_PAGE_WODEHANGQING = 15; //我的行情
	public static final int HQ_PAGE_WAIHUI = 16;		//外汇
	public static final int HQ_PAGE_WAIPAN = 18; //外盘
	public static final int HQ_PAGE_GEGU = 19; //个股
	public static final int HQ_PAGE_QIHUOQIQUAN = 20;       //期货期权

	/**
	 * These two ints have no link to the codes above. Their values 2 and 3 also equal MAIN_PAGE_HQ
	 * and MAIN_PAGE_TRADE, so a single switch that mixes the two sets would have duplicate case
	 * labels.
	 */
	public static final int PREMIUM = 3;
	public static final int VIRTUAL = 2;

	// 提示开关状态：0开，1关
	public static final int NOTICE_ON = 0;
	/**
	 * Since on is 0, a test such as value != 0 checks for off, not on. Code reading this setting
	 * must compare against these names rather than treat it as a boolean.
	 */
	public static final int NOTICE_OFF = 1;

	/*
	 * H5 JS桥接名称及回调函数名
	 */
	public static final String H5_JS_BRIDGE_NAME = "pbE";
	/**
	 * Both strings are names that the script side of each H5 page uses to reach the bridge and its
	 * callback. Editing either value breaks those pages at run time even though the Java code
	 * still compiles.
	 */
	public static final String H5_JS_CALLBACK_FUNC_NAME = "callback";
	
	/**
	 *  列表表头个数
	 */
	public static final int LIST_SELF_ITEMS = 52;
	
	/**
	 * These counts are literals, so nothing here ties them to an actual list of headers. The
	 * per-market counts differ (23 for stocks, 17 for precious metals, 18 for both futures and
	 * WP), and each must be kept in step with its header set by hand.
	 */
	public static final int LIST_HEADER_ITEMS = 19;//表头默认个数

	public static final int LIST_GP_ITEMS = 23;//股票表头个数
	public static final int LIST_GJS_ITEMS = 17;//贵金属表头个数
	public static final int LIST_QH_ITEMS = 18;//期货表头个数
	public static final int LIST_XH_ITEMS = 20;//现货表头个数
	public static final int LIST_WP_ITEMS = 18;//外盘表头个数
	public static final int TLIST_HEADER_ITEMS = 34;

	/**
	 * The four values 5, 10, 50 and 100 match, in order, the comma-separated string
	 * PREF_NUM_FIX_MONEY_OR_COUNT further down. Changing one set without the other makes the
	 * numeric and string defaults disagree.
	 */
	public static final int DEFAULT_ZQ_NUM_FIRST = 5;
	public static final int DEFAULT_ZQ_NUM_SECOND = 10;
	public static final int DEFAULT_ZQ_NUM_THIRD = 50;
	public static final int DEFAULT_ZQ_NUM_FOURTH = 100;

	/**
	 * This second set steps by five (5, 10, 15, 20), while the ZQ set jumps to 50 and 100. The two
	 * sets are independent, and neither is derived from the other.
	 */
	public static final int DEFAULT_NUM_FIRST = 5;
	public static final int DEFAULT_NUM_SECOND = 10;
	public static final int DEFAULT_NUM_THIRD = 15;
	public static final int DEFAULT_NUM_FOURTH = 20;

	public static final String TRADE_TYPENAME_ZQ = "普通沪深交易";
	/**
	 * Both units are Chinese display strings. Any code that compares stored or shown text against
	 * them must match them character for character.
	 */
	public static final String PREF_FIX_MONEY_UNIT = "万元"; //固定金额的单位
	public static final String PREF_FIX_COUNT_UNIT = "万股"; //固定股数的单位
	/*********** 偏好设置 ***********/
  	public static final String PREF_KEY_HQ_QUERY_CONDITION = "hq_query_condition";//行情表格查询条件
  	/**
  	 * For every preference key, the string value is what gets written to storage. Editing the
  	 * value orphans any setting already saved under the old string, while renaming only the Java
  	 * field is harmless.
  	 */
  	public static final String PREF_KEY_QHQH_HQ_QUERY_CONDITION = "hq_qhqh_query_condition";//期货期权行情表格查询条件
	public static final String PREF_KEY_QH_ORDER_UI_STYLE_SET = "QHOrderUiStyle"; // 期货交易界面风格，0代表传统风格，1代表三按钮风格
	public static final String PREF_KEY_QQ_ORDER_UI_STYLE_SET = "QQOrderUiStyle"; //期权交易界面风格
	public static final int TRADE_ORDER_UI_STYLE_TRADITIONAL = 0;//交易UI界面风格，0代表传统界面风格
	public static final int TRADE_ORDER_UI_STYLE_THREE_BUTTON = 1;//0代表传统界面风格，1代表三按钮界面风格，2代表普通委托界面风格，3代表高级委托界面风格
	/**
	 * Styles 2 and 3 continue the numbering of 0 and 1 above instead of restarting. One stored int
	 * can therefore name any of the four styles without clashing, though only 2 and 3 carry QQ in
	 * their names.
	 */
	public static final int TRADE_QQ_ORDER_UI_STYLE_NORMAL = 2;//期权普通委托风格
	public static final int TRADE_QQ_ORDER_UI_STYLE_ADVANCED = 3;//期权高级委托风格

	public static final String PREF_KEY_QQ_NOTICE_FIRST_ORDER = "NoticeAtFirstOrder";// 期权首单交易提示开关
	public static final String PREF_KEY_QQ_SELL_COST = "SellCoverCost";
	public static final String PREF_KEY_QQ_OUT_OF_PERCENT_VIRTUAL = "OutOfPercent_virtual";
	public static final String PREF_KEY_QQ_OUT_OF_PERCENT_PRICE = "OutOfPercent_price";
	public static final String PREF_KEY_QQ_VIRTUAL_VALUE = "NoticeONVirtualValue";
	public static final String PREF_KEY_QQ_GAOJI_BUTTON_UI_MODE = "GaoJiButtonUiMode";

	// 期权高级界面按钮UI模式
	public static final int QQ_GAOJI_BUTTON_UI_MODE_A = 0;
	public static final int QQ_GAOJI_BUTTON_UI_MODE_B = 1;
	//指标参数偏好
	public static final String PREF_NUM_MA = "5,10,20,40,60";
	public static final String PREF_KEY_MA = "set_ma";//区分偏好设置中心MA的key
	public static final String PREF_NUM_MACD = "12,26,9";
	public static final String PREF_KEY_MACD = "set_macd";//区分偏好设置中心MACD的key
	public static final String PREF_NUM_KDJ = "9,3,3";
	public static final String PREF_KEY_KDJ = "set_kdj";//区分偏好设置中心KDJ的key
	public static final String PREF_NUM_RSI = "7,14";
	public static final String PREF_KEY_RSI = "set_rsj";//区分偏好设置中心RSI的key
	public static final String PREF_NUM_WR = "14";
	public static final String PREF_KEY_WR = "set_wr";//区分偏好设置中心WR的key
	public static final String PREF_NUM_BIAS = "6,12,24";
	public static final String PREF_KEY_BIAS = "set_bias";//区分偏好设置中心BIAS的key
	public static final String PREF_NUM_ATR = "15";
	public static final String PREF_KEY_ATR = "set_atr";//区分偏好设置中心ATR的key
	public static final String PREF_NUM_DMI = "14,6";
	public static final String PREF_KEY_DMI = "set_dmi";//区分偏好设置DMI的key
	/**
	 * One default string serves both the fixed-money key and the fixed-count key that follow. Each
	 * of those keys also has its own separate unit key.
	 */
	public static final String PREF_NUM_FIX_MONEY_OR_COUNT = "5,10,50,100";
	public static final String PREF_KEY_FIX_MONEY = "set_fix_money";//区分偏好设置固定金额或者固定股数key
	public static final String PREF_KEY_FIX_COUNT = "set_fix_count";//区分偏好设置固定金额或者固定股数key
	public static final String PREF_KEY_FIX_MONEY_UNIT="set_fix_money_unit";//固定金额单位
	public static final String PREF_KEY_FIX_COUNT_UNIT="set_fix_count_unit";//固定股数单位

	//固定金额委托界面底部四个固定值设置
	public static final String PREF_KEY_FIXED_COUNT_ORDER_FIRST = "set_count1";//区分偏好设置固定值分类中第一个item的key
	/**
	 * Each of the four slots comes in four variants: a base key with no suffix, plus _gjs, _qq and
	 * _xh, for 16 keys in all. The stored strings follow the pattern set_countN with an optional
	 * suffix, so slot 3 for xh is set_count3_xh.
	 */
	public static final String PREF_KEY_FIXED_COUNT_ORDER_FIRST_GJS = "set_count1_gjs";//区分偏好设置固定值分类中第一个item的key
	public static final String PREF_KEY_FIXED_COUNT_ORDER_FIRST_QQ = "set_count1_qq";//区分偏好设置固定值分类中第一个item的key
	public static final String PREF_KEY_FIXED_COUNT_ORDER_FIRST_XH = "set_count1_xh";//区分偏好设置固定值分类中第一个item的key
	public static final String PREF_KEY_FIXED_COUNT_ORDER_SECOND = "set_count2";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_SECOND_GJS = "set_count2_gjs";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_SECOND_QQ = "set_count2_qq";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_SECOND_XH = "set_count2_xh";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_THIRD = "set_count3";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_THIRD_GJS = "set_count3_gjs";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_THIRD_QQ = "set_count3_qq";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_THIRD_XH = "set_count3_xh";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_FOURTH = "set_count4";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_FOURTH_GJS = "set_count4_gjs";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_FOURTH_QQ = "set_count4_qq";
	public static final String PREF_KEY_FIXED_COUNT_ORDER_FOURTH_XH = "set_count4_xh";

	public static final String PREF_KEY_IS_AUTO_STORAGE_SET_QH = "Is_AUTO_STORAGE_SET_QH";
	public static final String PREF_KEY_IS_JY_HB_FDTS_SET_QQ = "Is_JYHB_FDTS_Set_QQ";
	public static final String PREF_KEY_IS_JY_HB_FDTS_SET_QH = "Is_JYHB_FDTS_Set_QH";
	public static final String PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE = "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE";//十字线是否跟随K线
	/**
	 * There is one key per market (QH, QQ, GJS and XH). Nothing here maps a market code to its
	 * key, so the caller must choose the right one itself.
	 */
	public static final String PREF_KEY_IS_XDCDFS_SET_QH = "Is_XDCDFS_Set_QH";//期货(行情)下单撤单方式设置
	public static final String PREF_KEY_IS_XDCDFS_SET_QQ = "Is_XDCDFS_Set_QQ";//期权(行情)下单撤单方式设置
	public static final String PREF_KEY_IS_XDCDFS_SET_GJS = "Is_XDCDFS_Set_GJS";//贵金属(行情)下单撤单方式设置
	public static final String PREF_KEY_IS_XDCDFS_SET_XH = "Is XDCDFS_Set_XH";//现货(行情)下单撤单方式设置

	//期货（行情）下单撤单方式设置偏好设置
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_QH = "DefaultOrderMode_CHAOYI_QH";
	/**
	 * The QH, GJS, XH and QQ blocks each hold the same ten keys, differing only in their suffix.
	 * Order mode, QUANPING mode and KJFS mode each come as a plain key and a _CHAOYI key, and a
	 * setting added to one block needs its counterpart in the other three to keep them parallel.
	 */
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_QH = "DefaultOrderMode_QH";
	public static final String PREF_KEY_DEFAULT_QUANPING_MODE_CHAOYI_QH = "DefaultQuanPingMode_CHAOYI_QH";
	public static final String PREF_KEY_DEFAULT_QUANPING_MODE_QH = "DefaultQuanPingMode_QH";
	public static final String PREF_KEY_DEFAULT_CHAIDAN_NUM_QH = "DEFAULT_CHAIDAN_NUM_QH";
	public static final String PREF_KEY_DEFAULT_KJFS_MODE_CHAOYI_QH = "DefaultKJFSMode_CHAOYI_QH";
	public static final String PREF_KEY_DEFAULT_KJFS_MODE_QH = "DefaultKJFSMode_QH";
	public static final String PREF_KEY_KJFS_ZDCD_TIME_QH = "KJFS_ZDCD_TIME_QH";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_QH = "DefaultOrderCount_AddNum_QH";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_QH = "DefaultOrderCount_QH";
	//贵金属（行情）下单撤单方式设置偏好设置
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_GJS = "DefaultOrderMode_CHAOYI_GJS";
	/**
	 * This block has the same ten-key layout as the QH block, with GJS in place of QH in both
	 * field names and stored strings.
	 */
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_GJS = "DefaultOrderMode_GJS";
	public static final String PREF_KEY_DEFAULT_QUANPING_MODE_CHAOYI_GJS = "DefaultQuanPingMode_CHAOYI_GJS";
	public static final String PREF_KEY_DEFAULT_QUANPING_MODE_GJS = "DefaultQuanPingMode_GJS";
	public static final String PREF_KEY_DEFAULT_CHAIDAN_NUM_GJS = "DEFAULT_CHAIDAN_NUM_GJS";
	public static final String PREF_KEY_DEFAULT_KJFS_MODE_CHAOYI_GJS = "DefaultKJFSMode_CHAOYI_GJS";
	public static final String PREF_KEY_DEFAULT_KJFS_MODE_GJS = "DefaultKJFSMode_GJS";
	public static final String PREF_KEY_KJFS_ZDCD_TIME_GJS = "KJFS_ZDCD_TIME_GJS";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_GJS = "DefaultOrderCount_AddNum_GJS";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_GJS = "DefaultOrderCount_GJS";
	//现货（行情）下单撤单方式设置偏好设置
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_XH = "DefaultOrderMode_CHAOYI_XH";
	/**
	 * This block has the same ten-key layout again, this time with the XH suffix.
	 */
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_XH = "DefaultOrderMode_XH";
	public static final String PREF_KEY_DEFAULT_QUANPING_MODE_CHAOYI_XH = "DefaultQuanPingMode_CHAOYI_XH";
	public static final String PREF_KEY_DEFAULT_QUANPING_MODE_XH = "DefaultQuanPingMode_XH";
	public static final String PREF_KEY_DEFAULT_CHAIDAN_NUM_XH = "DEFAULT_CHAIDAN_NUM_XH";
	public static final String PREF_KEY_DEFAULT_KJFS_MODE_CHAOYI_XH = "DefaultKJFSMode_CHAOYI_XH";
	public static final String PREF_KEY_DEFAULT_KJFS_MODE_XH = "DefaultKJFSMode_XH";
	public static final String PREF_KEY_KJFS_ZDCD_TIME_XH = "KJFS_ZDCD_TIME_XH";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_XH = "DefaultOrderCount_AddNum_XH";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_XH = "DefaultOrderCount_XH";
	//期权（行情）下单撤单方式设置偏好设置
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_QQ = "DefaultOrderMode_CHAOYI_QQ";
	/**
	 * The QQ block completes the four parallel sets, so each market has its own stored order mode,
	 * split count, KJFS mode and time, and default counts.
	 */
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_QQ = "DefaultOrderMode_QQ";
	public static final String PREF_KEY_DEFAULT_QUANPING_MODE_CHAOYI_QQ = "DefaultQuanPingMode_CHAOYI_QQ";
	public static final String PREF_KEY_DEFAULT_QUANPING_MODE_QQ = "DefaultQuanPingMode_QQ";
	public static final String PREF_KEY_DEFAULT_CHAIDAN_NUM_QQ = "DEFAULT_CHAIDAN_NUM_QQ";
	public static final String PREF_KEY_DEFAULT_KJFS_MODE_CHAOYI_QQ = "DefaultKJFSMode_CHAOYI_QQ";
	public static final String PREF_KEY_DEFAULT_KJFS_MODE_QQ = "DefaultKJFSMode_QQ";
	public static final String PREF_KEY_KJFS_ZDCD_TIME_QQ = "KJFS_ZDCD_TIME_QQ";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_QQ = "DefaultOrderCount_AddNum_QQ";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_QQ = "DefaultOrderCount_QQ";
	//证券下单偏好设置
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_ZQ = "DefaultOrderMode_CHAOYI_ZQ";
	/**
	 * The ZQ block keeps only four of those ten keys: the order mode, its _CHAOYI variant, the
	 * add-on count and the default count. It has no QUANPING, CHAIDAN or KJFS settings.
	 */
	public static final String PREF_KEY_DEFAULT_ORDER_MODE_ZQ = "DefaultOrderMode_ZQ";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_ZQ = "DefaultOrderCount_AddNum_ZQ";
	public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ZQ = "DefaultOrderCount_ZQ";

	public static final String PREF_KEY_IS_SYSTEM_MSG_SET = "IsSystemMsgSet";
	public static final String PREF_KEY_IS_YUJING_MSG_SET = "IsYuJingMsgSet";

	//KMKM偏好设置
	public static final String PREF_KEY_KMKM_NUM_QH = "Default_KMKM_NUM_QH";
	/**
	 * Each of the same four markets gets two KMKM keys, a count and a ZDCD time. The KMKM mode
	 * keys after them again pair a plain key with a _CHAOYI one for each market.
	 */
	public static final String PREF_KEY_KMKM_ZDCD_TIME_QH = "KMKM_ZDCD_TIME_QH";
	public static final String PREF_KEY_KMKM_NUM_QQ = "Default_KMKM_NUM_QQ";
	public static final String PREF_KEY_KMKM_ZDCD_TIME_QQ = "KMKM_ZDCD_TIME_QQ";
	public static final String PREF_KEY_KMKM_NUM_GJS = "Default_KMKM_NUM_GJS";
	public static final String PREF_KEY_KMKM_ZDCD_TIME_GJS = "KMKM_ZDCD_TIME_GJS";
	public static final String PREF_KEY_KMKM_NUM_XH = "Default_KMKM_NUM_XH";
	public static final String PREF_KEY_KMKM_ZDCD_TIME_XH = "KMKM_ZDCD_TIME_XH";

	//期货（行情）KMKM下单方式
	public static final String PREF_KEY_DEFAULT_KMKM_MODE_CHAOYI_QH = "DefaultKMKMMode_CHAOYI_QH";
	public static final String PREF_KEY_DEFAULT_KMKM_MODE_QH = "DefaultKMKMMode_QH";
	//期权（行情）KMKM下单方式
	public static final String PREF_KEY_DEFAULT_KMKM_MODE_CHAOYI_QQ = "DefaultKMKMMode_CHAOYI_QQ";
	public static final String PREF_KEY_DEFAULT_KMKM_MODE_QQ = "DefaultKMKMMode_QQ";
	//贵金属（行情）KMKM下单方式
	public static final String PREF_KEY_DEFAULT_KMKM_MODE_CHAOYI_GJS = "DefaultKMKMMode_CHAOYI_GJS";
	public static final String PREF_KEY_DEFAULT_KMKM_MODE_GJS = "DefaultKMKMMode_GJS";
	//现货（行情）KMKM下单方式
	public static final String PREF_KEY_DEFAULT_KMKM_MODE_CHAOYI_XH = "DefaultKMKMMode_CHAOYI_XH";
	public static final String PREF_KEY_DEFAULT_KMKM_MODE_XH = "DefaultKMKMMode_XH";

	public static final int HQ_TREND_LINE_DAYS = 5;//分时图请求扩展的最近天数


	 /**
	  * h5定义常量
	  */
	 // 新闻列表地址
	 public static final String NEWS_LIST_URL = "web1/modules/info/index.html";
	 // 财经日历地址
	 public static final String NEWS_CJRL_URL = "https://news.example/Data/CAIJING/FinancialCalendarNosge.html";

	 // 交易-个股期权首页地址
	 public static final String TRADE_OPTION_HOMEPAGE_URL = "web0/modules/option/index.html";
	 // 交易-期货首页地址
	 public static final String TRADE_FUTURE_HOMEPAGE_URL = "web0/modules/future/index.html";
	 // 交易-期货-资金详情页面地址
	 public static final String TRADE_FOUND_DETAIL_URL = "web0/modules/future/view/future-st.html";
	 // 交易-期货-银期转账地址
	 public static final String TRADE_BANK_TRANSFER_URL = "web0/modules/future/view/future-transfer-query.html";
	 // 交易-黄金首页地址
	 public static final String TRADE_GOLD_HOMEPAGE_URL = "web0/modules/gold/index.html";
	 /**
	  * Apart from the financial calendar, whose value is an absolute https address, every H5 path
	  * here is relative and starts with web0/ or web1/. Each relative path has to be joined to a
	  * base before it can be loaded.
	  */
	 public static final String TRADE_GOLD_WT_URL = "web0/modules/gold/view/gold-en.html"; // 交易-黄金委托页面
	 public static final String TRADE_GOLD_CJ_URL = "web0/modules/gold/view/gold-dl.html"; // 交易-黄金成交页面
	 public static final String TRADE_GOLD_CC_URL = "web0/modules/gold/view/gold-po.html"; // 交易-黄金持仓页面
	 // 交易-现货首页地址
	 public static final String TRADE_SPOT_HOMEPAGE_URL = "web0/modules/spot/index.html";
	 /**
	  * The spot pages mirror the gold ones file for file, as -en, -dl and -po under view/, with
	  * only the module folder changed.
	  */
	 public static final String TRADE_SPOT_WT_URL = "web0/modules/spot/view/spot-en.html"; // 交易-现货委托页面
	 public static final String TRADE_SPOT_CJ_URL = "web0/modules/spot/view/spot-dl.html"; // 交易-现货成交页面
	 public static final String TRADE_SPOT_CC_URL = "web0/modules/spot/view/spot-po.html"; // 交易-现货持仓页面
	 // 交易-证券首页地址
	 public static final String TRADE_STOCK_HOMEPAGE_URL = "web0/modules/stock/index.html";
	 // 交易-融资融券首页地址
	 public static final String TRADE_STOCK_RZRQ_HOMEPAGE_URL = "web0/modules/margin/index.html";

	 // 提醒列表
	 public static final String PB_YTZ_URL_ALERT = "web0/modules/alerted/index.html#/alert/3?";
	 // 添加条件
	 public static final String PB_YTZ_URL_CONDITION_ADD = "web0/modules/condition/index.html#/setCon/3?";
	 // 编辑条件
	 public static final String PB_YTZ_URL_CONDITION_EDIT = "web0/modules/condition/index.html#/editCon/4?";
	 // 交易条件设置列表
	 public static final String PB_YTZ_URL_CONDITION_MOBILE_LIST = "web0/modules/condition/index.html#/mobileList/1";
	 // PC端条件设置（网页内嵌）
	 public static final String PB_YTZ_URL_CONDITION_PC_LIST = "web0/modules/condition/index.html#/pcList/2";
	 // 交易-止损止盈交易列表
	 public static final String PB_YTZ_URL_ZSZY_MOBILE_LIST = "web0/modules/stopProfit/index.html#/mobileList/1";
	 // PC端（止损止盈）
	 public static final String PB_YTZ_URL_ZSZY_PC_LIST = "web0/modules/stopProfit/index.html#/pcList/2";
	 // 添加止损止盈
	 public static final String PB_YTZ_URL_ZSZY_ADD = "web0/modules/stopProfit/index.html#/slAdd?";
	 // 编辑止损止盈
	 public static final String PB_YTZ_URL_ZSZY_EDIT = "web0/modules/stopProfit/index.html#/slmodify?";
	 // "我的"页面地址
	 public static final String MY_SETTING_HOME_URL = "web1/modules/mine/index.html#/";

	 /**
	  * Several PB_YTZ paths above end in "?": the alert page, condition add and edit, and
	  * stop-profit add and edit. Text appended to them forms the query of the hash route. The list
	  * routes end in a fixed segment such as /mobileList/1 and stand complete as written.
	  */
	 public static final String APP_HOMEPAGE_URL = "web1/modules/main/index.html";

	 public static final String HOME_VERIFY_URL = "web1/modules/reg/index.html";

	 // 登录配置信息
	 public static final String PREF_KEY_TRADE_LOGIN_CONFIG = "tradeLoginConfig";
	 // 服务器列表
	 public static final String PREF_KEY_TRADE_LOGIN_SERVER_LIST = "NodeList";
	 // 服务器选择索引
	 public static final String TRADE_LOGIN_SERVER_INDEX = "LoginServerIndex";
	 /**
	  * Request and result codes come in pairs: 20 and 21 for choosing a server, and 10 and 11 for
	  * choosing a login type below. All four values are distinct, so a result can be told apart by
	  * its code.
	  */
	 public static final int TRADE_LOGIN_SERVER_REQUEST = 20;
	 public static final int TRADE_LOGIN_SERVER_RESULT = 21;
	 // 交易登录偏好设置中内容
	 // 登录类型列表
	 public static final String PREF_KEY_TRADE_LOGIN_TYPE_LIST = "LoginTypeList";
	 // 登录类型选择索引
	 public static final String TRADE_LOGIN_TYPE_INDEX = "LoginTypeIndex";
	 public static final int TRADE_LOGIN_TYPE_REQUEST = 10;
	 public static final int TRADE_LOGIN_TYPE_RESULT = 11;
	 // 使用node节点(保存的)
	 public static final String PREF_KEY_TRADE_LOGIN_SERVER = "Node";
	 // 登录类型
	 public static final String PREF_KEY_TRADE_LOGIN_TYPE = "LoginType";
	 // 账号
	 public static final String PREF_KEY_TRADE_ACCOUNT = "Account";
	 // 校验类型
	 public static final String PREF_KEY_TRADE_CHECK_TYPE = "CheckType";
	 // 超时时间
	 public static final String PREF_KEY_TRADE_TIMEOUT = "Timeout";
	 // 账号类型
	 public static final String PREF_KEY_TRADE_ACCOUNT_TYPE = "AccType";
	 /**
	  * These are Chinese display strings. Any code that matches account or trade types by these
	  * names depends on the exact text, so editing the wording changes what matches.
	  */
	 public static final String TRADE_ACCOUNT_TYPENAME_KHH = "客户号";
	 public static final String TRADE_ACCOUNT_TYPENAME_ZJZH = "资金账号";
	 public static final String TRADE_TYPENAME_QH = "期货交易";
	 public static final String TRADE_TYPENAME_QQ = "股票期权交易";
	 public static final String TRADE_TYPENAME_HJ = "黄金交易";
	 public static final String TRADE_TYPENAME_XH = "现货交易";
	 public static final String TRADE_TYPENAME_WP = "外盘交易";
	 public static final String TRADE_TYPENAME_MARGIN = "融资融券交易(信用交易)";

	 public static final String PREF_KEY_UPDATE_AVOID_VERSION = "UpdateAvoidVersion";

	 //获取短信验证码和登录的手机号
	 public static final String PREF_KEY_SMS_VERIFY_PHONENUM = "SmsVerifyPhoneNum";


	/**
	 * Like the other keys in this class, these flag keys carry no market suffix and are stored
	 * once for the whole app. Editing any of their string values loses the setting already saved
	 * under the old name.
	 */
	public static final String PREF_KEY_IS_SELF_SYNC_SET = "IsSelfSyncSet";
	public static final String PREF_KEY_IS_SAVE_ACCOUNT = "IsSaveAccount";
	public static final String PREF_KEY_IS_RISK_BOOK_READ = "IsRiskBookRead"; //是否已阅读了风险揭示书
	public static final String PREF_KEY_SAVE_ACCOUNT_INFO = "saveAccountInfo"; //保存的账号信息
	public static final String PREF_KEY_HQ_ZLHY = "hq_zlhy_preference"; //主力合约偏好
	public static final String PREF_KEY_MY_SETTING_CONFIG ="MySettingConfig"; //偏好设置中心的key
	public static final String PREF_KEY_GESTURE_LOCK_KEY = "gesture_lock";//手势密码

}
