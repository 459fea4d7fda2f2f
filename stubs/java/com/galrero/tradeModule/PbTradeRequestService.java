package com.galrero.tradeModule;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.data.PbUICallbackInterface;
import com.galrero.tradespeedunit.PbTradeSpeedService;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the maker's native trade module "PbModuleTrade" (module 90002) and the trade server
 * behind it. Accounts per login type come from stubs/data/trade_accounts.csv; money, positions,
 * orders and deals are kept in memory per account. An order whose price crosses the quote (buy at or
 * above the ask, sell at or below the bid) fills at once at the quote, moves the position, the money
 * and the market-data stand-in's quote (which pushes it); other orders rest until cancelled.
 *
 * Replies: DataAllReturn(90002, cid, owner, recver, requestNo, function, error, ...) with
 * {"1":"0|negative error","2":message,"data":[rows]}; pushes 56005 (order change) and 56006 (deal).
 * A request on a connection whose account has since logged in on another connection answers -7.
 * 6072 answers the settlement statement ("360" text from the money, positions and the day's deals,
 * "362" "1" once confirmed), 6071 confirms it.
 * Functions: 6011 login, 6012 money, 6014 positions, 6019 orders, 6020 deals, 6021 place order,
 * 6022 cancel, 6032 customer info; other functions (list query 6040, risk notice 6018, confirms)
 * answer {"1":"0","data":[]}; the login batch 6090 (LoginOverBat) is answered, then its list query 6040 and holdings 6014.
 * Per-account rows of other functions (customer info 6032/6033, the suitability queries 20010, 20001,
 * 20007, 9134, 6406 and their answers 20011, 20004, 20008, 9135) come from
 * stubs/data/trade_account_details.json; a function listed there as null is never answered.
 * Fields: "51" money account, "74" customer name, "4" session, "75"/"76" trade date / last trade date,
 * "688" status, "81" notice; "54" market (the exchange code of the market info, e.g. "SHFE"),
 * "63" code, "64" name, "65" order number, "66" order date, "112" direction (0 buy, 1 sell),
 * "117" open/close (0 open, 1 close), "129" order price, "130" order quantity, "113" traded quantity,
 * "156" order status (0 reported, 2 all traded, 3 cancelled), "157" status text, "160" time;
 * deals "115" deal number, "114" deal price, "113" deal quantity; positions "135" quantity,
 * "136" cost price, "137" available, "138" last price, "141" floating P/L, "103" margin,
 * "503" "1" opened today; money "102" equity, "111" available, "103" margin, "141" floating P/L,
 * "345" risk rate (%).
 * After each deal every logged-in account whose available money fell below zero gets push 6091, one whose risk
 * rate passed its warning line (trade_accounts.csv) 56003, each with the reason in "190".
 */
public class PbTradeRequestService {
    public static final int MODULE_ID = 90002;

    static class Account {
        String loginType, account, password, name, moneyAccount;
        double money;
        double frozen;
        int lastCid;
        boolean statementConfirmed;
        /** Risk degree (%) past which the account is warned ("": never); whether it is past it, whether money is below zero. */
        String riskLine;
        boolean overRiskLine, belowZero;
        final LinkedHashMap<String, JSONObject> positions = new LinkedHashMap<String, JSONObject>();
        final ArrayList<JSONObject> orders = new ArrayList<JSONObject>();
        final ArrayList<JSONObject> deals = new ArrayList<JSONObject>();
        JSONObject details = new JSONObject();
    }

    private final ArrayList<Account> mAccounts = new ArrayList<Account>();
    private final LinkedHashMap<Integer, Account> mSessions = new LinkedHashMap<Integer, Account>();
    private final HashMap<Integer, String> mSessionTypes = new HashMap<Integer, String>();
    private final HashMap<Integer, byte[]> mPubKeys = new HashMap<Integer, byte[]>();
    private int mNextCid = 1;
    private int mRequestNo = 0;
    private int mOrderNo = 1000;

    public PbTradeRequestService() {
        File f = new File(PbPlatMainController.getStubDataDir(), "trade_accounts.csv");
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split("\\|", -1);
                Account a = new Account();
                a.loginType = p[0];
                a.account = p[1];
                a.password = p[2];
                a.name = p[3];
                a.moneyAccount = p[4];
                a.money = Double.parseDouble(p[5]);
                a.riskLine = p.length > 6 ? p[6] : "";
                mAccounts.add(a);
            }
            r.close();
            File d = new File(PbPlatMainController.getStubDataDir(), "trade_account_details.json");
            JSONObject details = (JSONObject) JSONValue.parse(new InputStreamReader(new FileInputStream(d), "UTF-8"));
            for (Account a : mAccounts) {
                if (details.get(a.account) instanceof JSONObject) {
                    a.details = (JSONObject) details.get(a.account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Starts a login; returns the new connection id, the 6011 reply follows. */
    public int WTLogin(final int owner, final int recver, byte[] loginType, byte[] accountType, byte[] account,
                       byte[] password, int autoLogin, String deviceJson) {
        final String type = str(loginType), acc = str(account), pwd = str(password);
        final int cid;
        synchronized (this) {
            cid = mNextCid++;
        }
        final int reqNo = nextRequestNo();
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Account found = null;
                synchronized (PbTradeRequestService.this) {
                    for (Account a : mAccounts) {
                        if (a.loginType.equals(type) && a.account.equals(acc)) {
                            found = a;
                        }
                    }
                }
                if (found == null) {
                    reply(cid, owner, recver, reqNo, 6011, error(-2, "账号不存在"));
                } else if (!found.password.equals(pwd)) {
                    reply(cid, owner, recver, reqNo, 6011, error(-1, "密码错误"));
                } else {
                    synchronized (PbTradeRequestService.this) {
                        mSessions.put(cid, found);
                        mSessionTypes.put(cid, type);
                        found.lastCid = cid;
                    }
                    reply(cid, owner, recver, reqNo, 6011, ok(loginRow(found, cid)));
                }
            }
        }, 20);
        return cid;
    }

    private static JSONObject loginRow(Account a, int cid) {
        JSONObject row = new JSONObject();
        row.put("51", a.moneyAccount);
        row.put("4", "S" + cid);
        row.put("74", a.name);
        row.put("75", PbHQService.TRADE_DATE);
        row.put("76", "20241213");
        row.put("688", "0");
        row.put("81", "");
        return row;
    }

    /**
     * The logged-in connections with the node each one reached:
     * {"Count":n,"Accinfo":[{"CID":cid,"ServiceIP","Port"}]}.
     */
    public synchronized String WTGetLoginList() {
        PbModuleObject obj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, obj);
        JSONArray list = new JSONArray();
        for (Integer cid : mSessions.keySet()) {
            JSONObject node = obj.mModuleObj == null ? null
                    : ((PbTradeSpeedService) obj.mModuleObj).getCurrentNode(mSessionTypes.get(cid));
            JSONObject info = new JSONObject();
            info.put("CID", cid);
            info.put("ServiceIP", node == null ? "127.0.0.1" : node.getAsString("Address1"));
            info.put("Port", node == null ? "" : node.getAsString("Port1"));
            list.add(info);
        }
        JSONObject root = new JSONObject();
        root.put("Count", list.size());
        root.put("Accinfo", list);
        return root.toJSONString();
    }

    /** Closes a connection. */
    public synchronized int WTLogout(int cid) {
        mSessionTypes.remove(cid);
        return mSessions.remove(cid) == null ? -1 : 0;
    }

    /** Reconnects a connection: 0 while the server still holds its session (its login reply 6011 follows), else -1. */
    public synchronized int WTReConnect(final int owner, final int recver, final int cid) {
        final Account a = mSessions.get(cid);
        if (a == null) {
            return -1;
        }
        // the module logs the connection in again and answers with its login reply
        final int reqNo = nextRequestNo();
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                reply(cid, owner, recver, reqNo, 6011, ok(loginRow(a, cid)));
            }
        }, 20);
        return 0;
    }

    /** A request on a logged-in connection; returns the request number, the reply follows. */
    public int WTRequest(final int owner, final int recver, final int cid, final int functionNo, String json) {
        final JSONObject req = parse(json);
        final int reqNo = nextRequestNo();
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Account a;
                synchronized (PbTradeRequestService.this) {
                    a = mSessions.get(cid);
                }
                if (a == null) {
                    reply(cid, owner, recver, reqNo, functionNo, error(-100, "未登录"));
                    return;
                }
                if (a.lastCid != cid) {
                    reply(cid, owner, recver, reqNo, functionNo, error(-7, "账号已在其他连接登录"));
                    return;
                }
                String fn = String.valueOf(functionNo);
                if (a.details.containsKey(fn) && a.details.get(fn) == null) {
                    return;
                }
                reply(cid, owner, recver, reqNo, functionNo, handle(a, cid, functionNo, req));
                if (functionNo == 6090) {
                    // the login batch (LoginOverBat) runs the list query and the holdings query in the module and answers them too
                    reply(cid, owner, recver, reqNo, 6040, handle(a, cid, 6040, req));
                    reply(cid, owner, recver, reqNo, 6014, handle(a, cid, 6014, req));
                }
            }
        }, 10);
        return reqNo;
    }

    /** Keeps the server public key of a connection (used by WTGetEncryptPwd). */
    public int WTSetPubKey(int cid, byte[] key, int len) {
        byte[] k = new byte[Math.max(0, Math.min(len, key == null ? 0 : key.length))];
        if (key != null) {
            System.arraycopy(key, 0, k, 0, k.length);
        }
        synchronized (this) {
            mPubKeys.put(cid, k);
        }
        return 0;
    }

    /** Writes the connection's password, hex-encoded, into buf; returns the needed length. */
    public int WTGetEncryptPwd(int cid, byte[] buf, int len) {
        Account a;
        synchronized (this) {
            a = mSessions.get(cid);
        }
        if (a == null) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : a.password.getBytes()) {
            sb.append(String.format("%02x", b));
        }
        byte[] out = sb.toString().getBytes();
        if (buf != null && len > out.length) {
            System.arraycopy(out, 0, buf, 0, out.length);
            buf[out.length] = 0;
        }
        return out.length;
    }

    // ------------------------------------------------------------------ server side

    private synchronized JSONObject handle(Account a, int cid, int fn, JSONObject req) {
        switch (fn) {
            case 6012:
                return ok(moneyRow(a));
            case 6014:
                refreshPositions(a);
                return ok(new ArrayList<JSONObject>(a.positions.values()));
            case 6019:
                return ok(a.orders);
            case 6020:
                return ok(a.deals);
            case 6021:
                return placeOrder(a, cid, req);
            case 6022: {
                String no = req == null ? null : req.getAsString("65");
                for (JSONObject o : a.orders) {
                    if (o.getAsString("65").equals(no) && "0".equals(o.getAsString("156"))) {
                        o.put("156", "3");
                        o.put("157", "已撤单");
                        if ("0".equals(o.getAsString("117"))) {
                            a.frozen -= value(o, "129") * value(o, "130") * multiplier(o);
                        }
                        push(cid, 56005, o);
                        JSONObject r = new JSONObject();
                        r.put("65", no);
                        return ok(r);
                    }
                }
                return error(-3, "委托不存在或不可撤");
            }
            case 6032: {
                JSONArray rows = rows(a, 6032);
                if (a.details.containsKey("6032") && rows.isEmpty()) {
                    return ok(rows);
                }
                JSONObject r = rows.isEmpty() ? new JSONObject() : new JSONObject((JSONObject) rows.get(0));
                r.put("74", a.name);
                r.put("51", a.moneyAccount);
                return ok(r);
            }
            case 6033: {
                JSONArray rows = rows(a, 6032);
                if (rows.isEmpty()) {
                    rows.add(new JSONObject());
                    a.details.put("6032", rows);
                }
                for (String key : new String[]{"420", "421", "422", "423", "424"}) {
                    if (req != null && req.containsKey(key)) {
                        ((JSONObject) rows.get(0)).put(key, req.getAsString(key));
                    }
                }
                return ok(new JSONArray());
            }
            case 20011:
                a.details.remove("20010");
                return ok(new JSONArray());
            case 20004:
                answer(a, 20001, "937", req, "0");
                return ok(new JSONArray());
            case 20008:
                answer(a, 20007, "974", null, "1");
                return ok(new JSONArray());
            case 9135:
                answer(a, 9134, "919", req, "0");
                return ok(new JSONArray());
            case 6072:
                return statement(a);
            case 6071:
                a.statementConfirmed = true;
                return ok(new JSONArray());
            default:
                return ok(rows(a, fn));
        }
    }

    private JSONObject moneyRow(Account a) {
        refreshPositions(a);
        double margin = 0, pl = 0;
        for (JSONObject p : a.positions.values()) {
            margin += value(p, "103");
            pl += value(p, "141");
        }
        double equity = a.money + margin + pl;
        JSONObject m = new JSONObject();
        m.put("51", a.moneyAccount);
        m.put("102", money(equity));
        m.put("111", money(a.money - a.frozen));
        m.put("103", money(margin));
        m.put("141", money(pl));
        m.put("345", money(equity == 0 ? 0 : margin * 100 / equity));
        return m;
    }

    /**
     * After a deal (the only thing that moves a quote here), to every logged-in account: 6091 when its available
     * money falls below zero, 56003 when its risk degree (margin / equity) passes its warning line; "190" says why.
     */
    private void pushRisks() {
        for (Account a : new ArrayList<Account>(new LinkedHashSet<Account>(mSessions.values()))) {
            JSONObject m = moneyRow(a);
            boolean belowZero = value(m, "111") < 0;
            boolean overRiskLine = !a.riskLine.isEmpty() && value(m, "345") > toDouble(a.riskLine);
            for (Map.Entry<Integer, Account> s : mSessions.entrySet()) {
                if (s.getValue() == a && belowZero && !a.belowZero) {
                    push(s.getKey(), 6091, notice("可用资金" + m.getAsString("111") + "元，已低于零，请及时追加保证金或减仓。"));
                }
                if (s.getValue() == a && overRiskLine && !a.overRiskLine) {
                    push(s.getKey(), 56003, notice("风险度" + m.getAsString("345") + "%，已超过预警线" + a.riskLine + "%，请注意风险。"));
                }
            }
            a.belowZero = belowZero;
            a.overRiskLine = overRiskLine;
        }
    }

    private static JSONObject notice(String text) {
        JSONObject n = new JSONObject();
        n.put("190", text);
        return n;
    }

    private static JSONArray rows(Account a, int fn) {
        Object rows = a.details.get(String.valueOf(fn));
        return rows instanceof JSONArray ? (JSONArray) rows : new JSONArray();
    }

    /** An agreeing answer (362 = 1, or any when agreement is null) sets field key of fn's rows to value. */
    private static void answer(Account a, int fn, String key, JSONObject agreement, String value) {
        if (agreement != null && !"1".equals(agreement.getAsString("362"))) {
            return;
        }
        for (Object row : rows(a, fn)) {
            ((JSONObject) row).put(key, value);
        }
    }

    /** The day's settlement statement of the account: money, deals and positions as text. */
    private JSONObject statement(Account a) {
        JSONObject m = moneyRow(a);
        StringBuilder t = new StringBuilder("交易结算单\n客户号: " + a.account + "  客户名称: " + a.name
                + "  日期: " + PbHQService.TRADE_DATE + "\n\n资金状况\n客户权益: " + m.getAsString("102")
                + "  可用资金: " + m.getAsString("111") + "  保证金占用: " + m.getAsString("103")
                + "  浮动盈亏: " + m.getAsString("141") + "  风险度: " + m.getAsString("345") + "%\n\n成交记录\n");
        for (JSONObject d : a.deals) {
            t.append(d.getAsString("64")).append(' ').append("0".equals(d.getAsString("112")) ? "买" : "卖")
                    .append("0".equals(d.getAsString("117")) ? "开" : "平").append(' ').append(d.getAsString("114"))
                    .append(" x ").append(d.getAsString("113")).append("  成交号 ").append(d.getAsString("115")).append('\n');
        }
        t.append("\n持仓汇总\n");
        for (JSONObject p : a.positions.values()) {
            t.append(p.getAsString("64")).append(' ').append("0".equals(p.getAsString("112")) ? "买" : "卖")
                    .append(' ').append(p.getAsString("135")).append("  均价 ").append(p.getAsString("136"))
                    .append("  保证金 ").append(p.getAsString("103")).append("  浮动盈亏 ").append(p.getAsString("141")).append('\n');
        }
        JSONObject r = new JSONObject();
        r.put("360", t.toString());
        r.put("362", a.statementConfirmed ? "1" : "0");
        return ok(r);
    }

    private JSONObject placeOrder(Account a, int cid, JSONObject req) {
        if (req == null) {
            return error(-4, "委托参数错误");
        }
        PbHQService hq = hq();
        String code = req.getAsString("63");
        short market = hq == null ? -1 : hqMarket(hq, req.getAsString("54"), code);
        int dir = toInt(req.getAsString("112"));
        int kp = toInt(req.getAsString("117")) == 0 ? 0 : 1;
        double price = toDouble(req.getAsString("129"));
        long qty = toInt(req.getAsString("130"));
        PbNameTableItem item = market < 0 ? null : hq.getItem(market, code);
        if (item == null || qty <= 0) {
            return error(-5, "合约或数量错误");
        }
        double[] q = hq.getPrices(market, code);
        double fill = toDouble(price(item, dir == 0 ? q[2] : q[1]));
        boolean crosses = dir == 0 ? price >= fill : price <= fill;
        if (kp == 1) {
            JSONObject pos = a.positions.get(market + "|" + code + "|" + (dir == 0 ? 1 : 0));
            if (pos == null || value(pos, "137") < qty) {
                return error(-6, "可平仓数量不足");
            }
        } else if (price * qty * item.Multiplier > a.money - a.frozen) {
            return error(-8, "可用资金不足");
        }
        JSONObject o = new JSONObject();
        String no = String.valueOf(++mOrderNo);
        o.put("65", no);
        o.put("66", PbHQService.TRADE_DATE);
        o.put("54", hq.getMarketCode(market));
        o.put("63", code);
        o.put("64", item.ContractName);
        o.put("112", String.valueOf(dir));
        o.put("117", String.valueOf(kp));
        o.put("129", req.getAsString("129"));
        o.put("130", String.valueOf(qty));
        o.put("113", "0");
        o.put("160", new SimpleDateFormat("HHmmss", Locale.US).format(new Date()));
        a.orders.add(o);
        if (crosses) {
            o.put("113", String.valueOf(qty));
            o.put("156", "2");
            o.put("157", "全部成交");
            JSONObject d = new JSONObject();
            d.put("115", "D" + no);
            d.put("65", no);
            d.put("54", o.getAsString("54"));
            d.put("63", code);
            d.put("64", item.ContractName);
            d.put("112", String.valueOf(dir));
            d.put("117", String.valueOf(kp));
            d.put("114", price(item, fill));
            d.put("113", String.valueOf(qty));
            d.put("160", o.getAsString("160"));
            a.deals.add(d);
            fillPosition(a, market, code, item, dir, kp, fill, qty);
            push(cid, 56005, o);
            push(cid, 56006, d);
            hq.applyTrade(market, code, fill, qty, dir);
            pushRisks();
        } else {
            o.put("156", "0");
            o.put("157", "已报");
            if (kp == 0) {
                a.frozen += price * qty * item.Multiplier;
            }
            push(cid, 56005, o);
        }
        JSONObject r = new JSONObject();
        r.put("65", no);
        return ok(r);
    }

    /** The quote market of a trade market code (or a quote market id) that lists the code. */
    private static short hqMarket(PbHQService hq, String tradeMarket, String code) {
        if (tradeMarket != null && tradeMarket.matches("[0-9]+")) {
            return (short) toInt(tradeMarket);
        }
        for (short m : hq.getMarketIds()) {
            if (hq.getMarketCode(m).equalsIgnoreCase(tradeMarket) && hq.getItem(m, code) != null) {
                return m;
            }
        }
        return -1;
    }

    private void fillPosition(Account a, short market, String code, PbNameTableItem item, int dir, int kp, double price, long qty) {
        double amount = price * qty * item.Multiplier;
        if (kp == 0) {
            String key = market + "|" + code + "|" + dir;
            JSONObject p = a.positions.get(key);
            if (p == null) {
                p = new JSONObject();
                p.put("54", hq().getMarketCode(market));
                p.put("63", code);
                p.put("64", item.ContractName);
                p.put("112", String.valueOf(dir));
                p.put("135", "0");
                p.put("136", "0");
                p.put("503", "1");
                a.positions.put(key, p);
            }
            double old = value(p, "135");
            double cost = (value(p, "136") * old + price * qty) / (old + qty);
            p.put("135", String.valueOf((long) old + qty));
            p.put("137", String.valueOf((long) old + qty));
            p.put("136", new BigDecimal(cost).setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
            a.money -= amount;
        } else {
            String key = market + "|" + code + "|" + (dir == 0 ? 1 : 0);
            JSONObject p = a.positions.get(key);
            long left = (long) value(p, "135") - qty;
            double cost = value(p, "136");
            double pl = (price - cost) * qty * item.Multiplier * ("0".equals(p.getAsString("112")) ? 1 : -1);
            a.money += cost * qty * item.Multiplier + pl;
            if (left <= 0) {
                a.positions.remove(key);
            } else {
                p.put("135", String.valueOf(left));
                p.put("137", String.valueOf(left));
            }
        }
        refreshPositions(a);
    }

    /** Last price ("138"), floating P/L ("141") and margin ("103") of each position at the current quote. */
    private void refreshPositions(Account a) {
        PbHQService hq = hq();
        for (Map.Entry<String, JSONObject> e : a.positions.entrySet()) {
            JSONObject p = e.getValue();
            short market = Short.parseShort(e.getKey().substring(0, e.getKey().indexOf('|')));
            double last = hq == null ? Double.NaN : hq.getPrices(market, p.getAsString("63"))[0];
            double cost = value(p, "136"), qty = value(p, "135");
            PbNameTableItem item = hq == null ? null : hq.getItem(market, p.getAsString("63"));
            double mult = item == null ? 1 : item.Multiplier;
            if (Double.isNaN(last)) {
                last = cost;
            }
            p.put("138", item == null ? String.valueOf(last) : price(item, last));
            p.put("141", money((last - cost) * qty * mult * ("0".equals(p.getAsString("112")) ? 1 : -1)));
            p.put("103", money(cost * qty * mult));
        }
    }

    // ------------------------------------------------------------------ helpers

    private PbHQService hq() {
        PbModuleObject obj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, obj);
        return (PbHQService) obj.mModuleObj;
    }

    private double multiplier(JSONObject order) {
        PbHQService hq = hq();
        String code = order.getAsString("63");
        short market = hq == null ? -1 : hqMarket(hq, order.getAsString("54"), code);
        PbNameTableItem item = market < 0 ? null : hq.getItem(market, code);
        return item == null ? 1 : item.Multiplier;
    }

    private synchronized int nextRequestNo() {
        return ++mRequestNo;
    }

    private void reply(int cid, int owner, int recver, int reqNo, int fn, JSONObject r) {
        PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
        if (cb != null) {
            String s = r.toJSONString();
            cb.DataAllReturn(MODULE_ID, cid, owner, recver, reqNo, fn, toInt(r.getAsString("1")), 1, s.length(), s);
        }
    }

    private void push(final int cid, final int fn, JSONObject row) {
        final String s = ok(row).toJSONString();
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
                if (cb != null) {
                    cb.DataPush(MODULE_ID, cid, fn, s.length(), s);
                }
            }
        }, 0);
    }

    private static JSONObject ok(Object rows) {
        JSONArray data = new JSONArray();
        if (rows instanceof JSONObject) {
            data.add(new JSONObject((JSONObject) rows));
        } else if (rows instanceof java.util.List) {
            for (Object o : (java.util.List<?>) rows) {
                data.add(new JSONObject((JSONObject) o));
            }
        }
        JSONObject r = new JSONObject();
        r.put("1", "0");
        r.put("2", "");
        r.put("data", data);
        return r;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("1", String.valueOf(code));
        r.put("2", msg);
        return r;
    }

    private static double value(JSONObject o, String key) {
        return o == null ? 0 : toDouble(o.getAsString(key));
    }

    private static String money(double v) {
        return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** A price with the contract's decimals. */
    private static String price(PbNameTableItem item, double v) {
        return new BigDecimal(v).setScale(item.PriceDecimal, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String str(byte[] b) {
        return b == null ? "" : new String(b).trim();
    }

    private static JSONObject parse(String s) {
        try {
            Object o = s == null || s.isEmpty() ? null : JSONValue.parse(s);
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

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
