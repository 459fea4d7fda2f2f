/*
 * Holds the state of one futures order page in public fields that other page code reads and writes
 * directly, and reads the order-quantity preferences. mSettingSuffix decides which set of settings
 * is read, so it must hold the right value before getDefaultOrderCount or getOrderCountStep is
 * called. setPriceEditContent ties the price mode to the price box in a fixed order: it records
 * the mode, writes the text, resets the price keyboard and then refreshes the order button prices.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.widget.EditText;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期货下单页的状态：当前合约和它的行情，开平方式（201 开仓，202 平仓，203 平今），两键/三键模式，
 * 价格方式（PbQqSJPopWindow.sKjbjTypesSH 的下标，-1 为手输价格）和超一价，持仓扫描的结果，
 * 可开数量，资金、持仓和资金栏的配置。
 */
public class TradeOrderManager {
    public PbStockRecord mOptionData;
    public int m2Key3CheckModule = 201;
    /** 0 可买开，1 可买平，2 可卖开，3 可卖平。 */
    public int[] mKMSL = new int[4];
    /** 0 两键（传统），1 三键。 */
    public int mKeysMode = 0;
    public boolean mbTradeModeAuto = false;
    /** 下单设置的键后缀：股票账号读证券下单设置（"_ZQ"），其他读期货的（"_QH"）。 */
    public String mSettingSuffix = "_QH";
    public boolean mSelfSearch = false;
    /**
     * The defaults describe a two-decimal instrument: a price step of 0.01 and two digits after
     * the point.
     */
    public float mMinPriceStep = 0.01f;
    public int mPriceDotLen = 2;
    public int mCCSelectedIndex = -1;
    /** 明细和走势与行情详情共用 PbGlobalData 里的缓冲。 */
    public ArrayList<PbDealRecord> mDealDataArray = PbGlobalData.getInstance().getDealDataArray();
    public ArrayList<PbCJListData> mCJDataArray = new ArrayList<PbCJListData>();
    public ArrayList<PbTrendRecord> mTrendDataArray = PbGlobalData.getInstance().getTrendDataArray();
    /** 当前合约的持仓情况：0 无，1 只有多头，2 只有空头，3 多空都有，13/14 多/空头里平今平昨混合。 */
    public int mStatusInCC = 0;
    /** 平仓按钮的方向：0 无，1 买平（平空头），2 卖平（平多头），3 未定。 */
    public int mStatusPC = 0;
    public boolean mIsJC = false;
    /**
     * Both position lists start as {"data": []}, an empty array under "data" instead of null.
     * mMoney has no such default and stays null until it is assigned.
     */
    public JSONObject mListData_CC = emptyList();
    public JSONObject mHoldList = emptyList();
    public JSONObject mMoney;
    public int mSellWTPriceMode = 0;
    public boolean mbIsChaoYiUse = false;
    /** '0' 买，'1' 卖。 */
    public char mMMLB = '0';
    public boolean mbFok = false;
    public boolean mbFak = false;
    public ArrayList<PbTradeZJRecord> m_ZJDataList = new ArrayList<PbTradeZJRecord>();

    private static JSONObject emptyList() {
        JSONObject json = new JSONObject();
        json.put("data", new JSONArray());
        return json;
    }

    public int getKeyMode() {
        return mKeysMode;
    }

    /** 设置的默认委托数量（证券默认 100，期货 1）。 */
    public int getDefaultOrderCount() {
        // The key is built from the suffix. With "_ZQ" it reads DefaultOrderCount_ZQ and falls
        // back to 100. Any other suffix, such as "_QH", reads DefaultOrderCount_QH and falls back
        // to 1.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount" + mSettingSuffix, "_ZQ".equals(mSettingSuffix) ? 100 : 1);
    }

    /** 数量加减的步长：证券按设置（默认 100），期货 1。 */
    public int getOrderCountStep() {
        // Only the securities suffix uses the stored step. Every other suffix always steps by 1,
        // whatever is saved.
        return "_ZQ".equals(mSettingSuffix) ? PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_ZQ", 100) : 1;
    }

    /**
     * 选定价格方式：kjbjType 是 sKjbjTypesSH 里的名称（如"对手价"）时记下它的下标并在价格框显示名称；
     * 不是时为手输价格（-1），价格框显示 kjbjType 本身。按钮上的价格随之刷新。
     */
    public void setPriceEditContent(String kjbjType, EditText editText, PbTradeOrderCodePriceKeyBoard keyBoard,
                                    PbTradeOrderViewHolder viewHolder) {
        // The first exact match wins. A name at index 2 of sKjbjTypesSH gives mode 2, while typed
        // text such as "3512.0" matches nothing and leaves -1.
        int mode = -1;
        for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesSH.length; i++) {
            if (PbQqSJPopWindow.sKjbjTypesSH[i].equals(kjbjType)) {
                mode = i;
                break;
            }
        }
        // The mode is stored even when no edit box, keyboard or holder is passed. Each of the
        // three steps below is skipped on null.
        mSellWTPriceMode = mode;
        if (editText != null) {
            editText.setText(kjbjType);
            // Puts the cursor after the new text, so further typing appends to it.
            editText.setSelection(editText.getText().length());
        }
        if (keyBoard != null) {
            keyBoard.ResetKeyboard(editText);
        }
        if (viewHolder != null) {
            viewHolder.updateOrderPriceBtn(true);
        }
    }
}
