/*
 * Singleton shared by H5 pages and native code. get and set read and write string key/values in
 * the "PbLocalData" preference file. The other methods build read-only views on other managers:
 * price decimals from the name table, main contracts from the global parameters, the current trade
 * cid, and the self-stock list. Results are returned as ints or JSON text, and the class holds no
 * state beyond its instance.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * H5 页面和原生共用的本地数据：保存在 "PbLocalData" 配置里的键值，以及给 H5 的行情/交易/自选数据。
 */
public class PbLocalDataAccess {
    private static final String PREF = "PbLocalData";
    private static PbLocalDataAccess instance;

    public static synchronized PbLocalDataAccess getInstance() {
        if (instance == null) {
            instance = new PbLocalDataAccess();
        }
        return instance;
    }

    public String get(String key) {
        // A key that was never saved reads as "".
        return PbPreferenceEngine.getInstance().getString(PREF, key, "");
    }

    public void set(String key, String value) {
        PbPreferenceEngine.getInstance().saveString(PREF, key, value);
    }

    public String getAppVersion() {
        return get("PbKey_AppVersion");
    }

    public void setAppVersionInfo(String version) {
        set("PbKey_AppVersion", version);
    }

    /**
     * Boolean flags are stored as the strings "1" and "0" because set only takes strings, so
     * readers must compare against those strings.
     */
    public void setQHTradeConfirm(boolean confirm) {
        set("PbKey_QH_TradeConfirm", confirm ? "1" : "0");
    }

    public void setQQTradeConfirm(boolean confirm) {
        set("PbKey_QQ_TradeConfirm", confirm ? "1" : "0");
    }

    public void setGJSTradeConfirm(boolean confirm) {
        set("PbKey_GJS_TradeConfirm", confirm ? "1" : "0");
    }

    public void setXHTradeConfirm(boolean confirm) {
        set("PbKey_XH_TradeConfirm", confirm ? "1" : "0");
    }

    /**
     * 合约的价格小数位（码表），找不到时 2。
     */
    public int getHQPriceDecimal(String marketId, String code) {
        // marketId is parsed with PbSTD.StringToInt and then narrowed to short. When no name-table
        // item is found, the method returns 2.
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem((short) PbSTD.StringToInt(marketId), code);
        return item == null ? 2 : item.PriceDecimal;
    }

    /**
     * 主力合约：全局参数里该市场的 "ZLHY" 列表，JSON 文本。
     */
    public String getHQZLHYWithNum(int marketId) {
        // Keeps only array entries that are objects whose "11" value parses to marketId. A missing
        // parameter object, a missing "ZLHY", or a non-array value all give "[]".
        JSONObject param = PbHQDataManager.getInstance().getGlobalParam();
        Object zlhy = param == null ? null : param.get("ZLHY");
        JSONArray result = new JSONArray();
        if (zlhy instanceof JSONArray) {
            for (Object o : (JSONArray) zlhy) {
                if (o instanceof JSONObject && PbSTD.StringToInt(((JSONObject) o).getAsString("11")) == marketId) {
                    result.add(o);
                }
            }
        }
        return result.toJSONString();
    }

    public int getTradeCurrentConnectionCID() {
        return PbJYDataManager.getInstance().getCurrentCid();
    }

    /**
     * 自选列表：{"data":[{"market","code"}]}。
     */
    public String getSelfStock(int reserv) {
        // Iterates the list while holding the PbSelfStockManager instance's lock, and converts
        // each market number to a string with PbSTD.IntToString.
        JSONArray list = new JSONArray();
        ArrayList<PbCodeInfo> stocks = PbSelfStockManager.getInstance().getSelfStockList();
        synchronized (PbSelfStockManager.getInstance()) {
            for (PbCodeInfo info : stocks) {
                JSONObject item = new JSONObject();
                item.put("market", PbSTD.IntToString(info.MarketID));
                item.put("code", info.ContractID);
                list.add(item);
            }
        }
        JSONObject result = new JSONObject();
        result.put("data", list);
        return result.toJSONString();
    }
}
