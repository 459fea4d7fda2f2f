package com.galrero.hqunit;

import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.data.PbUICallbackInterface;
import com.galrero.stubserver.PbCloudTradeStub;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Stands in for the maker's native market-data module "PbModuleHQ" (module id 90000) and the quote
 * server behind it. Markets, contracts and their history come from stubs/data (hq_markets.csv,
 * hq_contracts.csv, hq_base_day.csv, hq_base_trend.csv); quotes live in memory and change when the
 * trade stand-in fills an order (applyTrade), which pushes them to subscribers and tells the cloud-trade
 * stand-in of the new last price (PbCloudTradeStub.priceChanged, which watches the price alerts).
 *
 * Answers go through PbUICallbackInterface on the platform worker thread:
 * - HQLogin / HQReConnect: ModulCurStatus 2 (connecting), 3 (connected), 4 and 5 {"Markets":["3000",..]}
 *   (market info / name tables ready: read with HQGetMarketInfo / HQGetNameTableBinary), the startup query's
 *   DataAllReturn 999 (global parameters), 20 (logged in).
 * - HQSubscribe: DataAllReturn function 10 {"Data":[quote..]}, then the same quotes as DataPush function 10;
 *   later changes: DataPush function 10.
 * - HQQueryTrend 11 {"Data":[{"20","Trend":[..]}]}, HQQueryTick 12 {"Data":[{"Tick":[..]}]},
 *   HQQueryHistory 13 {"Data":[{"1018","KLine":[..]}]}, HQQueryGeneralData(fn): 30 sort
 *   {"Data":[{"Rank":[{"11","10"}]}]}, 2 stock info, 5 option info, 999 global parameters.
 * Fields as PbHQDataManager reads them (numbers as text; prices as integers, price x 10000, PriceRate 1):
 * "10" code, "11" market, "20" trade date, "21" time (quotes HHMMSSmmm, trend HHMM, K-line and ticks
 * HHMMSS), "22" update date, "29" last/close, "30" open, "31" high, "32" low, "33" settle,
 * "34" previous settle, "35" previous close, "36" volume, "37" amount, "38" open interest,
 * "39" current volume, "40" average, "41" trading status (character code, 'T' trading), "42" direction
 * (0 buy, 1 sell), "50"/"51" bid prices/volumes, "52"/"53" ask prices/volumes (5 each), "60" flow capital,
 * "70"/"71" option underlying market/code, "72" expiry date, "73" strike, "74" contract unit;
 * K-line first row "1018" adjustment type.
 * Market info: {"Market","Code" (the trade side's market code),"Name","Groups":[{"GroupOffset","GroupFlag",
 * "Code","Name","PriceDecimal","PriceRate","VolUnit","TradeFields","Start":[hhmm..],"End":[hhmm..]}]}.
 * Sort fields ("3" of the sort query): "29" last, "36" volume, "37" amount, "38" open interest,
 * "1001" change, other fields the change percent.
 */
public class PbHQService {
    public static final int MODULE_ID = 90000;
    public static final String TRADE_DATE = "20241216";
    /** Minute index of the trend path the snapshot stands at. */
    private static final int NOW_MINUTE = 150;

    static class Market {
        short id;
        String code;
        String name;
        ArrayList<int[]> sessions = new ArrayList<int[]>();
    }

    static class Contract {
        PbNameTableItem item = new PbNameTableItem();
        double tick;
        double preSettle;
        double last, open, high, low, amount;
        long volume, openInterest, currentVolume;
        int direction;
        String underMarket = "", underCode = "";
        int updateTime;
    }

    private final LinkedHashMap<Short, Market> mMarkets = new LinkedHashMap<Short, Market>();
    private final LinkedHashMap<String, Contract> mContracts = new LinkedHashMap<String, Contract>();
    private final ArrayList<double[]> mBaseDay = new ArrayList<double[]>();
    private final ArrayList<String> mBaseDayDates = new ArrayList<String>();
    private final ArrayList<double[]> mBaseTrend = new ArrayList<double[]>();
    private final HashSet<String> mSubscribed = new HashSet<String>();
    private int mRequestNo = 0;
    private boolean mConnected = false;

    public PbHQService() {
        load();
    }

    // ---------------------------------------------------------------- connection

    /** Logs in (cloud account or visitor, {"loginName","token","userId","visitor","orgNumber"}) and connects. */
    public int HQLogin(int owner, int recver, int reservId, String json) {
        return HQReConnect(-1);
    }

    public int HQReConnect(int param) {
        mConnected = false;
        final JSONArray markets = new JSONArray();
        for (Short m : mMarkets.keySet()) {
            markets.add(String.valueOf(m));
        }
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                status(2, new JSONObject());
                mConnected = true;
                status(3, new JSONObject());
                JSONObject m = new JSONObject();
                m.put("Markets", markets);
                status(4, m);
                status(5, m);
                // the login's startup query: the global parameters (999, with the main contracts)
                HQQueryGeneralData(0, 0, 999, null);
                status(20, new JSONObject());
            }
        }, 20);
        return 0;
    }

    /** Closes the connection; reported as ModulCurStatus 1 (disconnected, no ErrID), as a dropped link is. */
    public int HQDisconnect(int param) {
        mConnected = false;
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                status(1, new JSONObject());
            }
        }, 0);
        return 0;
    }

    /** Heartbeat: answered as push function 0. */
    public int HQCheckActive(int param) {
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
                if (cb != null && mConnected) {
                    cb.DataPush(MODULE_ID, 0, 0, 2, "{}");
                }
            }
        }, 0);
        return 0;
    }

    public int HQGetConnectionInfo(byte[] buf, int len) {
        JSONObject server = new JSONObject();
        server.put("IP", "127.0.0.1");
        server.put("Port", "18090");
        server.put("Name", "本机行情");
        JSONArray servers = new JSONArray();
        servers.add(server);
        JSONObject group = new JSONObject();
        group.put("Name", "行情服务器");
        group.put("Connected", mConnected ? "0" : "-1");
        group.put("Servers", servers);
        JSONArray list = new JSONArray();
        list.add(group);
        JSONObject root = new JSONObject();
        root.put("List", list);
        return PbPlatMainController.writeText(root.toJSONString(), buf, len);
    }

    public int HQGetMarketInfo(byte[] buf, int len, short market) {
        Market m = mMarkets.get(market);
        if (m == null) {
            return -1;
        }
        JSONArray groups = new JSONArray();
        for (Contract c : mContracts.values()) {
            if (c.item.MarketID != market || c.item.GroupOffset < groups.size()) {
                continue;
            }
            JSONObject g = new JSONObject();
            g.put("GroupOffset", String.valueOf(c.item.GroupOffset));
            g.put("GroupFlag", String.valueOf(c.item.GroupFlag));
            g.put("Code", c.item.GroupCode);
            g.put("Name", c.item.GroupCode);
            g.put("PriceDecimal", String.valueOf(c.item.PriceDecimal));
            g.put("PriceRate", String.valueOf(c.item.PriceRate));
            g.put("VolUnit", String.valueOf(c.item.VolUnit));
            g.put("TradeFields", String.valueOf(m.sessions.size()));
            JSONArray start = new JSONArray();
            JSONArray end = new JSONArray();
            for (int[] sn : m.sessions) {
                start.add(String.valueOf(sn[0]));
                end.add(String.valueOf(sn[1]));
            }
            g.put("Start", start);
            g.put("End", end);
            groups.add(g);
        }
        JSONObject root = new JSONObject();
        root.put("Market", String.valueOf(market));
        root.put("Code", m.code);
        root.put("Name", m.name);
        root.put("Groups", groups);
        return PbPlatMainController.writeText(root.toJSONString(), buf, len);
    }

    /** Name table of a market as JSON text {"Data":[{"11","10","12",...}]}; -1002 when buf is too small. */
    public int HQGetNameTable(byte[] buf, int len, short market) {
        JSONArray data = new JSONArray();
        for (Contract c : mContracts.values()) {
            if (c.item.MarketID == market) {
                JSONObject o = new JSONObject();
                o.put("11", String.valueOf(market));
                o.put("10", c.item.ContractID);
                o.put("12", c.item.ContractName);
                o.put("GroupFlag", String.valueOf(c.item.GroupFlag));
                o.put("GroupCode", c.item.GroupCode);
                o.put("PriceDecimal", String.valueOf(c.item.PriceDecimal));
                o.put("Multiplier", String.valueOf(c.item.Multiplier));
                data.add(o);
            }
        }
        JSONObject root = new JSONObject();
        root.put("Data", data);
        int n = PbPlatMainController.writeText(root.toJSONString(), buf, len);
        return n > len - 1 ? -1002 : n;
    }

    public int HQGetNameTableBinary(PbNameTable table, int market) {
        int n = 0;
        for (Contract c : mContracts.values()) {
            if (c.item.MarketID == market) {
                PbNameTableItem item = new PbNameTableItem();
                item.copy(c.item);
                table.add(item);
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- quotes

    /** {"1":[{"2":market,"3":code},..]} */
    public int HQSubscribe(int owner, int recver, int subType, String json) {
        final ArrayList<Contract> list = new ArrayList<Contract>();
        JSONObject req = parse(json);
        Object arr = req == null ? null : req.get("1");
        if (arr instanceof JSONArray) {
            for (Object o : (JSONArray) arr) {
                if (o instanceof JSONObject) {
                    String key = ((JSONObject) o).getAsString("2") + "|" + ((JSONObject) o).getAsString("3");
                    Contract c = mContracts.get(key);
                    if (c != null) {
                        synchronized (mSubscribed) {
                            mSubscribed.add(key);
                        }
                        list.add(c);
                    }
                }
            }
        }
        int requestNo = answer(owner, recver, 10, new Builder() {
            public JSONObject build() {
                JSONArray data = new JSONArray();
                for (Contract c : list) {
                    data.add(quote(c));
                }
                JSONObject r = new JSONObject();
                r.put("Data", data);
                return r;
            }
        });
        // once the subscription is taken, the subscribed contracts' current quotes are pushed
        push(list, 10);
        return requestNo;
    }

    public int HQUnSubscribe(int market, int code, int pushFlag, String fq) {
        return 0;
    }

    /** Intraday minute trend up to now; {"5":"1","8":n} asks for the day n trading days back (five-day trend). */
    public int HQQueryTrend(int owner, int recver, final short market, final String code, String param) {
        JSONObject req = parse(param);
        final int back = req == null || !"1".equals(req.getAsString("5")) ? 0 : toInt(req.getAsString("8"));
        return answer(owner, recver, 11, new Builder() {
            public JSONObject build() {
                Contract c = mContracts.get(market + "|" + code);
                JSONArray data = new JSONArray();
                if (c != null) {
                    Market m = mMarkets.get(market);
                    String date = back <= 0 ? TRADE_DATE : mBaseDayDates.get(Math.max(0, mBaseDayDates.size() - back));
                    double base = back <= 0 ? c.preSettle : c.preSettle * mBaseDay.get(Math.max(0, mBaseDay.size() - back - 1))[3];
                    int count = back <= 0 ? NOW_MINUTE + 1 : Math.min(mBaseTrend.size(), minutesOf(m));
                    double sumPV = 0;
                    long sumV = 0;
                    double high = 0, low = Double.MAX_VALUE;
                    JSONArray points = new JSONArray();
                    for (int i = 0; i < count && i < mBaseTrend.size(); i++) {
                        double p = (back <= 0 && i == NOW_MINUTE) ? c.last : round(c, base * mBaseTrend.get(i)[0]);
                        double open = i == 0 ? p : round(c, base * mBaseTrend.get(i - 1)[0]);
                        long v = (long) (mBaseTrend.get(i)[1] * Math.max(1, c.volume / 240));
                        sumPV += p * v;
                        sumV += v;
                        high = Math.max(high, Math.max(p, open));
                        low = Math.min(low, Math.min(p, open));
                        JSONObject o = new JSONObject();
                        o.put("21", String.valueOf(minuteTime(m, i)));
                        o.put("29", price(p));
                        o.put("30", price(open));
                        o.put("31", price(Math.max(p, open)));
                        o.put("32", price(Math.min(p, open)));
                        o.put("36", String.valueOf(v));
                        o.put("37", String.valueOf((long) (p * v * c.item.Multiplier)));
                        o.put("38", String.valueOf(c.openInterest));
                        o.put("40", price(sumV == 0 ? p : sumPV / sumV));
                        points.add(o);
                    }
                    JSONObject day = new JSONObject();
                    day.put("20", date);
                    day.put("Trend", points);
                    data.add(day);
                }
                return result(market, code, data);
            }
        });
    }

    /** Ticks (the last 20 trend minutes as deals). */
    public int HQQueryTick(int owner, int recver, final short market, final String code, String param) {
        return answer(owner, recver, 12, new Builder() {
            public JSONObject build() {
                Contract c = mContracts.get(market + "|" + code);
                JSONArray data = new JSONArray();
                if (c != null) {
                    Market m = mMarkets.get(market);
                    JSONArray ticks = new JSONArray();
                    for (int i = Math.max(0, NOW_MINUTE - 19); i <= NOW_MINUTE; i++) {
                        double p = i == NOW_MINUTE ? c.last : round(c, c.preSettle * mBaseTrend.get(i)[0]);
                        JSONObject o = new JSONObject();
                        o.put("21", String.valueOf(minuteTime(m, i) * 100 + 30));
                        o.put("29", price(p));
                        o.put("39", String.valueOf((long) (mBaseTrend.get(i)[1] * 10) + 1));
                        o.put("42", String.valueOf(i % 2));
                        ticks.add(o);
                    }
                    JSONObject row = new JSONObject();
                    row.put("Tick", ticks);
                    data.add(row);
                }
                return result(market, code, data);
            }
        });
    }

    /**
     * K-line history; type 0 day, 1 one minute, 2 five minutes, 3 sixty minutes, 5 week, 6 month; "9" count;
     * "7" date and "8" time (HHMMSS), when given, ask for the bars before that bar.
     */
    public int HQQueryHistory(int owner, int recver, final short market, final String code, final int type, String param) {
        JSONObject req = parse(param);
        final int count = req == null || toInt(req.getAsString("9")) <= 0 ? 300 : toInt(req.getAsString("9"));
        final long before = req == null || toInt(req.getAsString("7")) <= 0 ? Long.MAX_VALUE
                : toInt(req.getAsString("7")) * 1000000L + toInt(req.getAsString("8"));
        return answer(owner, recver, 13, new Builder() {
            public JSONObject build() {
                Contract c = mContracts.get(market + "|" + code);
                ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
                if (c != null) {
                    if (type == 0 || type == 5 || type == 6) {
                        int span = type == 0 ? 1 : (type == 5 ? 5 : 21);
                        for (int i = 0; i < mBaseDay.size(); i += span) {
                            int j = Math.min(mBaseDay.size() - 1, i + span - 1);
                            double hi = 0, lo = Double.MAX_VALUE, vol = 0;
                            for (int k = i; k <= j; k++) {
                                hi = Math.max(hi, mBaseDay.get(k)[1]);
                                lo = Math.min(lo, mBaseDay.get(k)[2]);
                                vol += mBaseDay.get(k)[4];
                            }
                            rows.add(bar(c, mBaseDayDates.get(j), 0, mBaseDay.get(i)[0], hi, lo, mBaseDay.get(j)[3], vol));
                        }
                    } else {
                        Market m = mMarkets.get(market);
                        int span = type == 1 ? 1 : (type == 2 ? 5 : 60);
                        for (int i = 0; i <= NOW_MINUTE; i += span) {
                            int j = Math.min(NOW_MINUTE, i + span - 1);
                            double open = i == 0 ? 1.0 : mBaseTrend.get(i - 1)[0];
                            double hi = open, lo = open, vol = 0;
                            for (int k = i; k <= j; k++) {
                                hi = Math.max(hi, mBaseTrend.get(k)[0]);
                                lo = Math.min(lo, mBaseTrend.get(k)[0]);
                                vol += mBaseTrend.get(k)[1] / 240;
                            }
                            rows.add(bar(c, TRADE_DATE, minuteTime(m, j) * 100, open, hi, lo, mBaseTrend.get(j)[0], vol));
                        }
                    }
                }
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if (toInt(rows.get(i).getAsString("20")) * 1000000L + toInt(rows.get(i).getAsString("21")) >= before) {
                        rows.remove(i);
                    }
                }
                JSONArray bars = new JSONArray();
                for (int i = Math.max(0, rows.size() - count); i < rows.size(); i++) {
                    bars.add(rows.get(i));
                }
                JSONArray data = new JSONArray();
                if (c != null) {
                    JSONObject row = new JSONObject();
                    row.put("1018", "0");
                    row.put("KLine", bars);
                    data.add(row);
                }
                return result(market, code, data);
            }
        });
    }

    /**
     * General queries by function: 30 sort ({"2" direction 0 desc/1 asc,"3" field,"4":[{"5","6"}]}),
     * 2 stock info and 5 option info ({"1":[{"2","3"}]}), 999 global parameters ({"Data":[{"20"}],
     * "ZLHY":[{"11","10"}]} with the main contracts).
     */
    public int HQQueryGeneralData(int owner, int recver, final int functionNo, String json) {
        final JSONObject req = parse(json);
        return answer(owner, recver, functionNo, new Builder() {
            public JSONObject build() {
                JSONObject r = new JSONObject();
                JSONArray data = new JSONArray();
                if (functionNo == 30) {
                    ArrayList<Contract> list = new ArrayList<Contract>();
                    Object codes = req == null ? null : req.get("4");
                    if (codes instanceof JSONArray) {
                        for (Object o : (JSONArray) codes) {
                            Contract c = mContracts.get(((JSONObject) o).getAsString("5") + "|" + ((JSONObject) o).getAsString("6"));
                            if (c != null) {
                                list.add(c);
                            }
                        }
                    }
                    final String field = req == null ? "29" : req.getAsString("3");
                    final boolean asc = req != null && "1".equals(req.getAsString("2"));
                    Collections.sort(list, new Comparator<Contract>() {
                        public int compare(Contract a, Contract b) {
                            int d = Double.compare(sortValue(a, field), sortValue(b, field));
                            return asc ? d : -d;
                        }
                    });
                    JSONArray rank = new JSONArray();
                    for (Contract c : list) {
                        JSONObject o = new JSONObject();
                        o.put("11", String.valueOf(c.item.MarketID));
                        o.put("10", c.item.ContractID);
                        rank.add(o);
                    }
                    JSONObject g = new JSONObject();
                    g.put("Rank", rank);
                    data.add(g);
                } else if (functionNo == 999) {
                    JSONObject o = new JSONObject();
                    o.put("20", TRADE_DATE);
                    data.add(o);
                    // main contracts (主力合约): of each futures variety, the contract with the most open interest
                    LinkedHashMap<String, Contract> main = new LinkedHashMap<String, Contract>();
                    for (Contract c : mContracts.values()) {
                        String variety = c.item.MarketID + "|" + c.item.GroupCode;
                        if (c.item.MarketID / 1000 == 3 && c.item.MarketID % 100 == 0
                                && (!main.containsKey(variety) || main.get(variety).openInterest < c.openInterest)) {
                            main.put(variety, c);
                        }
                    }
                    JSONArray zlhy = new JSONArray();
                    for (Contract c : main.values()) {
                        JSONObject z = new JSONObject();
                        z.put("11", String.valueOf(c.item.MarketID));
                        z.put("10", c.item.ContractID);
                        zlhy.add(z);
                    }
                    r.put("ZLHY", zlhy);
                } else {
                    Object codes = req == null ? null : req.get("1");
                    if (codes instanceof JSONArray) {
                        for (Object x : (JSONArray) codes) {
                            Contract c = mContracts.get(((JSONObject) x).getAsString("2") + "|" + ((JSONObject) x).getAsString("3"));
                            if (c == null) {
                                continue;
                            }
                            JSONObject o = new JSONObject();
                            o.put("11", String.valueOf(c.item.MarketID));
                            o.put("10", c.item.ContractID);
                            if (functionNo == 2) {
                                o.put("60", String.valueOf(c.volume * 50));
                            } else {
                                putOption(o, c);
                            }
                            data.add(o);
                        }
                    }
                }
                r.put("Data", data);
                return r;
            }
        });
    }

    // ---------------------------------------------------------------- used by the trade stand-in

    /** Last, bid and ask prices of a contract (NaN when unknown). */
    public synchronized double[] getPrices(short market, String code) {
        Contract c = mContracts.get(market + "|" + code);
        if (c == null) {
            return new double[]{Double.NaN, Double.NaN, Double.NaN};
        }
        return new double[]{c.last, round(c, c.last - c.tick), round(c, c.last + c.tick)};
    }

    public synchronized ArrayList<Short> getMarketIds() {
        return new ArrayList<Short>(mMarkets.keySet());
    }

    /** The market's short code (the exchange code the trade side uses), "" when unknown. */
    public String getMarketCode(short market) {
        Market m = mMarkets.get(market);
        return m == null ? "" : m.code;
    }

    public PbNameTableItem getItem(short market, String code) {
        Contract c = mContracts.get(market + "|" + code);
        return c == null ? null : c.item;
    }

    /** A fill at price: the quote moves there, subscribers get a push (function 10), the cloud stand-in checks its alerts. */
    public void applyTrade(short market, String code, double price, long volume, int direction) {
        final Contract c = mContracts.get(market + "|" + code);
        if (c == null) {
            return;
        }
        double before;
        synchronized (this) {
            before = c.last;
            c.last = round(c, price);
            c.high = Math.max(c.high, c.last);
            c.low = Math.min(c.low, c.last);
            c.volume += volume;
            c.currentVolume = volume;
            c.amount += price * volume * c.item.Multiplier;
            c.direction = direction;
            c.updateTime += 1000;
        }
        boolean subscribed;
        synchronized (mSubscribed) {
            subscribed = mSubscribed.contains(market + "|" + code);
        }
        if (subscribed) {
            push(new ArrayList<Contract>(Collections.singletonList(c)), 0);
        }
        PbCloudTradeStub.priceChanged(c.item, before, c.last, volume);
    }

    /** Pushes the contracts' current quotes (DataPush function 10) after delayMs; none when the list is empty. */
    private void push(final ArrayList<Contract> list, long delayMs) {
        if (list.isEmpty()) {
            return;
        }
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
                if (cb != null) {
                    JSONArray data = new JSONArray();
                    synchronized (PbHQService.this) {
                        for (Contract c : list) {
                            data.add(quote(c));
                        }
                    }
                    JSONObject r = new JSONObject();
                    r.put("Data", data);
                    String s = r.toJSONString();
                    cb.DataPush(MODULE_ID, 0, 10, s.length(), s);
                }
            }
        }, delayMs);
    }

    // ---------------------------------------------------------------- helpers

    private interface Builder {
        JSONObject build();
    }

    private int answer(final int owner, final int recver, final int functionNo, final Builder builder) {
        final int requestNo;
        synchronized (this) {
            requestNo = ++mRequestNo;
        }
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
                if (cb == null) {
                    return;
                }
                String s;
                synchronized (PbHQService.this) {
                    s = builder.build().toJSONString();
                }
                cb.DataAllReturn(MODULE_ID, 0, owner, recver, requestNo, functionNo, 0, 1, s.length(), s);
            }
        }, 10);
        return requestNo;
    }

    private void status(int status, JSONObject json) {
        PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
        if (cb != null) {
            String s = json.toJSONString();
            cb.ModulCurStatus(MODULE_ID, 0, status, s.length(), s);
        }
    }

    private JSONObject quote(Contract c) {
        JSONObject o = new JSONObject();
        o.put("10", c.item.ContractID);
        o.put("11", String.valueOf(c.item.MarketID));
        o.put("20", TRADE_DATE);
        o.put("21", String.valueOf(c.updateTime));
        o.put("22", TRADE_DATE);
        o.put("29", price(c.last));
        o.put("30", price(c.open));
        o.put("31", price(c.high));
        o.put("32", price(c.low));
        o.put("33", "0");
        o.put("34", price(c.preSettle));
        o.put("35", price(c.preSettle));
        o.put("36", String.valueOf(c.volume));
        o.put("37", String.valueOf((long) c.amount));
        o.put("38", String.valueOf(c.openInterest));
        o.put("39", String.valueOf(c.currentVolume));
        o.put("40", price(c.volume == 0 ? c.last : c.amount / c.volume / c.item.Multiplier));
        o.put("41", String.valueOf((int) 'T'));
        o.put("42", String.valueOf(c.direction));
        JSONArray bp = new JSONArray(), bv = new JSONArray(), sp = new JSONArray(), sv = new JSONArray();
        for (int i = 0; i < 5; i++) {
            bp.add(price(round(c, c.last - (i + 1) * c.tick)));
            sp.add(price(round(c, c.last + (i + 1) * c.tick)));
            bv.add(String.valueOf(10 + i * 7));
            sv.add(String.valueOf(12 + i * 5));
        }
        o.put("50", bp);
        o.put("51", bv);
        o.put("52", sp);
        o.put("53", sv);
        if (!c.underCode.isEmpty()) {
            putOption(o, c);
        }
        return o;
    }

    private void putOption(JSONObject o, Contract c) {
        o.put("70", c.underMarket);
        o.put("71", c.underCode);
        o.put("72", "20241225");
        o.put("73", price(strike(c)));
        o.put("74", String.valueOf(c.item.Multiplier));
    }

    private JSONObject bar(Contract c, String date, int time, double o, double h, double l, double cl, double volRatio) {
        double base = c.preSettle;
        JSONObject r = new JSONObject();
        r.put("20", date);
        r.put("21", String.valueOf(time));
        r.put("29", price(round(c, base * cl)));
        r.put("30", price(round(c, base * o)));
        r.put("31", price(round(c, base * h)));
        r.put("32", price(round(c, base * l)));
        r.put("33", price(round(c, base * cl)));
        long v = (long) (volRatio * Math.max(1, c.volume));
        r.put("36", String.valueOf(v));
        r.put("37", String.valueOf((long) (v * base * cl * c.item.Multiplier)));
        r.put("38", String.valueOf(c.openInterest));
        return r;
    }

    private JSONObject result(short market, String code, JSONArray data) {
        JSONObject r = new JSONObject();
        r.put("11", String.valueOf(market));
        r.put("10", code);
        r.put("Data", data);
        return r;
    }

    private double sortValue(Contract c, String field) {
        if ("36".equals(field)) return c.volume;
        if ("38".equals(field)) return c.openInterest;
        if ("37".equals(field)) return c.amount;
        if ("29".equals(field)) return c.last;
        if ("1001".equals(field)) return c.last - c.preSettle;
        return c.preSettle == 0 ? 0 : (c.last - c.preSettle) / c.preSettle;
    }

    private static int minutesOf(Market m) {
        int n = 0;
        for (int[] s : m.sessions) {
            n += toMin(s[1]) - toMin(s[0]);
        }
        return n;
    }

    private static int toMin(int hhmm) {
        return hhmm / 100 * 60 + hhmm % 100;
    }

    /** HHMM of the index-th trading minute (minute end) of the market. */
    private static int minuteTime(Market m, int index) {
        int left = index;
        for (int[] s : m.sessions) {
            int len = toMin(s[1]) - toMin(s[0]);
            if (left < len) {
                int t = toMin(s[0]) + left + 1;
                return t / 60 * 100 + t % 60;
            }
            left -= len;
        }
        int[] s = m.sessions.get(m.sessions.size() - 1);
        return s[1];
    }

    private static double round(Contract c, double p) {
        double t = c.tick <= 0 ? 0.01 : c.tick;
        return Math.round(p / t) * t;
    }

    /** A price as the app's integer form: price x 10000 (PriceRate 1). */
    private static String price(double p) {
        return String.valueOf(Math.round(p * 10000));
    }

    /** Strike of an option: the digits ending its code (futures options) or its name (ETF options, in 1/1000). */
    private static double strike(Contract c) {
        String code = c.item.ContractID.replaceAll(".*[CP-]", "");
        if (code.matches("[0-9]+") && !code.equals(c.item.ContractID)) {
            return Double.parseDouble(code);
        }
        String name = c.item.ContractName.replaceAll(".*[^0-9]", "");
        return name.isEmpty() ? 0 : Double.parseDouble(name) / 1000;
    }


    private static JSONObject parse(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            Object o = JSONValue.parse(s);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static ArrayList<String[]> readRows(String name) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        File f = new File(PbPlatMainController.getStubDataDir(), name);
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                rows.add(line.split("\\|", -1));
            }
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    private void load() {
        for (String[] r : readRows("hq_markets.csv")) {
            Market m = new Market();
            m.id = Short.parseShort(r[0]);
            m.code = r[1];
            m.name = r[2];
            for (String s : r[3].split(";")) {
                String[] p = s.split("-");
                m.sessions.add(new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])});
            }
            mMarkets.put(m.id, m);
        }
        for (String[] r : readRows("hq_base_day.csv")) {
            mBaseDayDates.add(r[0]);
            mBaseDay.add(new double[]{Double.parseDouble(r[1]), Double.parseDouble(r[2]), Double.parseDouble(r[3]),
                    Double.parseDouble(r[4]), Double.parseDouble(r[5])});
        }
        for (String[] r : readRows("hq_base_trend.csv")) {
            mBaseTrend.add(new double[]{Double.parseDouble(r[1]), Double.parseDouble(r[2])});
        }
        HashMap<String, Integer> groupOffsets = new HashMap<String, Integer>();
        for (String[] r : readRows("hq_contracts.csv")) {
            Contract c = new Contract();
            c.item.MarketID = Short.parseShort(r[0]);
            c.item.ContractID = r[1];
            c.item.ExchContractID = r[1];
            c.item.ContractName = r[2];
            c.item.GroupFlag = Short.parseShort(r[3]);
            c.item.GroupCode = r[4];
            c.item.PriceDecimal = Short.parseShort(r[5]);
            c.item.PriceRate = 1;
            c.tick = Double.parseDouble(r[6]);
            c.item.Multiplier = Integer.parseInt(r[7]);
            c.item.VolUnit = c.item.MarketID == 1000 || c.item.MarketID == 2000 ? 100 : 1;
            c.preSettle = Double.parseDouble(r[8]);
            c.volume = Long.parseLong(r[9]);
            c.openInterest = Long.parseLong(r[10]);
            c.underMarket = r.length > 11 ? r[11] : "";
            c.underCode = r.length > 12 ? r[12] : "";
            c.open = round(c, c.preSettle * mBaseTrend.get(0)[0]);
            c.last = round(c, c.preSettle * mBaseTrend.get(NOW_MINUTE)[0]);
            c.high = Math.max(c.open, c.last);
            c.low = Math.min(c.open, c.last);
            for (int i = 0; i <= NOW_MINUTE; i++) {
                c.high = Math.max(c.high, round(c, c.preSettle * mBaseTrend.get(i)[0]));
                c.low = Math.min(c.low, round(c, c.preSettle * mBaseTrend.get(i)[0]));
            }
            c.amount = c.volume * (c.open + c.last) / 2 * c.item.Multiplier;
            Market m = mMarkets.get(c.item.MarketID);
            c.updateTime = (m == null ? 1030 : minuteTime(m, NOW_MINUTE)) * 100000;
            Integer offset = groupOffsets.get(c.item.MarketID + "|" + c.item.GroupCode);
            if (offset == null) {
                offset = 0;
                for (String key : groupOffsets.keySet()) {
                    if (key.startsWith(c.item.MarketID + "|")) {
                        offset++;
                    }
                }
                groupOffsets.put(c.item.MarketID + "|" + c.item.GroupCode, offset);
            }
            c.item.GroupOffset = offset.shortValue();
            mContracts.put(c.item.MarketID + "|" + c.item.ContractID, c);
        }
    }
}
