/*
 * Holds market records in a list with at most one record per MarketID, because add replaces any
 * existing record for that market. parse builds a record from one market's JSON, taking the market
 * id from its argument rather than from the JSON, and does not add the record itself. Lookups scan
 * the list linearly. Instance methods are synchronized, and getItems returns a copy so callers can
 * iterate it without the lock.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 市场信息表（PbHQDataManager.getMarketInfo()）：每个市场一条 PbMarketBasicInfo。
 * HQGetMarketInfo 的 JSON：{"Market","Code","Name","Groups":[{"GroupOffset","GroupFlag","Code","Name",
 * "PriceDecimal","PriceRate","VolUnit","TradeFields","Start":[hhmm...],"End":[hhmm...]}]}。
 */
public class PbMarketInfoTable {
    private final ArrayList<PbMarketBasicInfo> mItems = new ArrayList<PbMarketBasicInfo>();

    /**
     * Linear scan that returns the first record with this MarketID, or null when there is none.
     */
    public synchronized PbMarketBasicInfo getItemByMarket(short market) {
        for (PbMarketBasicInfo item : mItems) {
            if (item.MarketID == market) {
                return item;
            }
        }
        return null;
    }

    public synchronized ArrayList<PbMarketBasicInfo> getItems() {
        return new ArrayList<PbMarketBasicInfo>(mItems);
    }

    /**
     * 按市场和分组偏移找分组；groupCode 不为空时按分组代码找。
     */
    public synchronized PbMarketBasicInfo.PbMarketGroupInfo searchMarketGroupInfo(short market, String groupCode, short groupOffset) {
        // Any non-null groupCode, even "", switches to case-insensitive code matching, so callers
        // must pass null to search by offset. Example: "ab" matches a group coded "AB"; null with
        // offset 3 returns the first group whose GroupOffset is 3. Calling getItemByMarket while
        // already holding the lock works because Java monitors are reentrant.
        PbMarketBasicInfo item = getItemByMarket(market);
        if (item == null) {
            return null;
        }
        for (PbMarketBasicInfo.PbMarketGroupInfo group : item.GroupArray) {
            if (groupCode != null ? groupCode.equalsIgnoreCase(group.Code) : group.GroupOffset == groupOffset) {
                return group;
            }
        }
        return null;
    }

    public synchronized void add(PbMarketBasicInfo info) {
        // The old record is removed and the new one appended, so a replaced market moves to the
        // end of the list.
        PbMarketBasicInfo old = getItemByMarket(info.MarketID);
        if (old != null) {
            mItems.remove(old);
        }
        mItems.add(info);
    }

    /**
     * Copies at most four entries, each passed through String.valueOf and then StringToInt, so
     * plain numbers and numeric strings are both accepted. A null or shorter array leaves the
     * remaining slots at 0, and extra entries are dropped. Example: [930,1300] gives
     * {930,1300,0,0}.
     */
    private static short[] hhmm(JSONArray arr) {
        short[] result = new short[4];
        for (int i = 0; arr != null && i < arr.size() && i < 4; i++) {
            result[i] = (short) PbSTD.StringToInt(String.valueOf(arr.get(i)));
        }
        return result;
    }

    /**
     * json must be non-null, and "Groups" must be absent or an array of objects. Every numeric
     * group field is overwritten with whatever StringToInt returns, so the class defaults do not
     * survive parsing.
     */
    public static PbMarketBasicInfo parse(JSONObject json, short market) {
        PbMarketBasicInfo info = new PbMarketBasicInfo();
        info.MarketID = market;
        info.Code = json.getAsString("Code");
        info.Name = json.getAsString("Name");
        JSONArray groups = (JSONArray) json.get("Groups");
        for (int i = 0; groups != null && i < groups.size(); i++) {
            JSONObject g = (JSONObject) groups.get(i);
            PbMarketBasicInfo.PbMarketGroupInfo group = new PbMarketBasicInfo.PbMarketGroupInfo();
            group.GroupOffset = (short) PbSTD.StringToInt(g.getAsString("GroupOffset"));
            group.Flag = (short) PbSTD.StringToInt(g.getAsString("GroupFlag"));
            group.Code = g.getAsString("Code");
            group.Name = g.getAsString("Name");
            group.PriceDecimal = PbSTD.StringToInt(g.getAsString("PriceDecimal"));
            group.PriceRate = PbSTD.StringToInt(g.getAsString("PriceRate"));
            group.VolUnit = PbSTD.StringToInt(g.getAsString("VolUnit"));
            group.TradeFields = PbSTD.StringToInt(g.getAsString("TradeFields"));
            group.Start = hhmm((JSONArray) g.get("Start"));
            group.End = hhmm((JSONArray) g.get("End"));
            info.GroupArray.add(group);
        }
        return info;
    }
}
