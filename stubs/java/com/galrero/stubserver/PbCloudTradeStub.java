package com.galrero.stubserver;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.platform.PbPlatMainController;
import com.galrero.yuntzmodule.PbYunTZRequestService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the cloud condition-order (cloud-trade) REST service under /yuntrade/ of
 * PbStubServer: /yuntrade/android/<JGID>/registration/detail (POST), binding/list (GET),
 * binding/detail (POST), binding/detail/<id> (PUT, DELETE), condition/detail (POST, as the H5
 * condition pages create one) and condition/undonelist (GET). Every request must carry the
 * cloud-certification user id and token as headers uid/sid, checked against the tokens the
 * certification service handed out; otherwise code 401. State in memory: per user its public
 * key, bindings (one per login type) and undone conditions. Replies are {"code":"0",...} or
 * {"code":"<n>","msg":...}.
 * The server also watches the price: the market-data stand-in tells it of each new last price
 * (priceChanged); an undone alert (type 3, conditionValue {"Stock":"{MarketID,PBCode}","Price"}) on
 * the contract whose price the move reaches (涨到 from below, 跌到 from above) is done: it leaves the
 * undone conditions and its message goes out through the push server
 * (PbYunTZRequestService.PushMessage): type 5 (预警), category 2, p "market,code,direction (0 up,
 * 1 down),name,24,last price,volume".
 */
public class PbCloudTradeStub implements HttpHandler {
    public static final String PATH = "/yuntrade/";

    private static PbCloudTradeStub running;

    private final Map<String, String> tokens;
    private final Map<String, String> uids;
    private final Map<String, User> users = new HashMap<>();
    private int nextId = 1;

    private static class User {
        String mobile;
        String publicKey;
        final List<JSONObject> bindings = new ArrayList<>();
        final List<JSONObject> conditions = new ArrayList<>();
    }

    /** tokens: token -> login name; uids: login name -> user id (both of the certification service). */
    public PbCloudTradeStub(Map<String, String> tokens, Map<String, String> uids) {
        this.tokens = tokens;
        this.uids = uids;
        running = this;
    }

    /** The quote server's side: the last price of item moved from before to last with a trade of volume. */
    public static void priceChanged(PbNameTableItem item, double before, double last, long volume) {
        PbCloudTradeStub stub = running;
        if (stub != null) {
            stub.checkAlerts(item, before, last, volume);
        }
    }

    private synchronized void checkAlerts(PbNameTableItem item, double before, double last, long volume) {
        for (User user : users.values()) {
            for (Iterator<JSONObject> it = user.conditions.iterator(); it.hasNext(); ) {
                JSONObject c = it.next();
                if (!"3".equals(c.getAsString("type"))) {
                    continue;
                }
                JSONObject value = (JSONObject) JSONValue.parse(c.getAsString("conditionValue"));
                JSONObject stock = (JSONObject) JSONValue.parse(value.getAsString("Stock"));
                String level = value.getAsString("Price");
                if (level == null || !String.valueOf(item.MarketID).equals(stock.getAsString("MarketID"))
                        || !item.ContractID.equals(stock.getAsString("PBCode"))) {
                    continue;
                }
                double price = Double.parseDouble(level);
                String direction = before < price && last >= price ? "0" : before > price && last <= price ? "1" : null;
                if (direction == null) {
                    continue;
                }
                it.remove();
                JSONObject m = new JSONObject();
                m.put("id", c.getAsString("condId"));
                m.put("type", "5");
                m.put("title", "预警");
                m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                m.put("content", "{3} 最新价 {5} 已触发预警");
                m.put("p", item.MarketID + "," + item.ContractID + "," + direction + "," + item.ContractName + ",24,"
                        + new BigDecimal(last).setScale(item.PriceDecimal, BigDecimal.ROUND_HALF_UP).toPlainString() + "," + volume);
                m.put("l", "1");
                m.put("category", "2");
                PbModuleObject push = new PbModuleObject();
                PbPlatMainController.getInstance().queryModule("PbModuleYunTZ", 0, push);
                ((PbYunTZRequestService) push.mModuleObj).PushMessage(m);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String out;
        try {
            out = answer(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("uid"), ex.getRequestHeaders().getFirst("sid"),
                    readAll(ex.getRequestBody()));
        } catch (Exception e) {
            out = reply("500", String.valueOf(e));
        }
        byte[] bytes = out.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private synchronized String answer(String method, String path, String query, String uid, String sid, String body)
            throws IOException {
        String name = sid == null ? null : tokens.get(sid);
        if (uid == null || name == null || !uid.equals(uids.get(name))) {
            return reply("401", "认证已失效，请重新登录");
        }
        // android/<JGID>/<resource...>
        String[] parts = path.substring(PATH.length()).split("/");
        if (parts.length < 4) {
            return reply("404", "no such resource");
        }
        String resource = parts[2] + "/" + parts[3];
        String id = parts.length > 4 ? parts[4] : null;
        Map<String, String> params = parseQuery(query);
        JSONObject json = body.trim().startsWith("{") ? (JSONObject) JSONValue.parse(body) : new JSONObject();
        User user = users.get(uid);

        if ("registration/detail".equals(resource) && "POST".equals(method)) {
            if (user == null) {
                user = new User();
                user.publicKey = UUID.randomUUID().toString().replace("-", "");
                users.put(uid, user);
            }
            user.mobile = json.getAsString("mobile");
            JSONObject r = ok();
            r.put("publicKey", user.publicKey);
            return r.toJSONString();
        }
        if (user == null) {
            return reply("1", "用户未注册");
        }
        if ("binding/list".equals(resource) && "GET".equals(method)) {
            JSONArray result = new JSONArray();
            for (JSONObject b : user.bindings) {
                String loginType = params.get("loginType");
                if (loginType == null || loginType.isEmpty() || loginType.equals(b.getAsString("loginType"))) {
                    result.add(b);
                }
            }
            JSONObject r = ok();
            r.put("result", result);
            return r.toJSONString();
        }
        if ("binding/detail".equals(resource) && id == null && "POST".equals(method)) {
            if (find(user.bindings, "loginType", json.getAsString("loginType")) != null) {
                return reply("2", "该登录类型已绑定交易账号");
            }
            JSONObject b = new JSONObject();
            b.put("bindID", String.valueOf(nextId++));
            b.put("account", json.getAsString("account"));
            b.put("type", json.getAsString("accountType"));
            b.put("loginType", json.getAsString("loginType"));
            b.put("seatNum", json.getAsString("seatNum"));
            b.put("pwd", json.getAsString("pwd"));
            user.bindings.add(b);
            JSONObject r = ok();
            r.put("bindID", b.getAsString("bindID"));
            return r.toJSONString();
        }
        if ("binding/detail".equals(resource) && id != null) {
            JSONObject b = find(user.bindings, "bindID", id);
            if (b == null) {
                return reply("3", "绑定关系不存在");
            }
            if ("PUT".equals(method)) {
                b.put("pwd", json.getAsString("pwd"));
                b.put("seatNum", json.getAsString("seatNum"));
                return ok().toJSONString();
            }
            if ("DELETE".equals(method)) {
                user.bindings.remove(b);
                // 解绑后该交易账号的全部条件单一并清除
                for (Iterator<JSONObject> it = user.conditions.iterator(); it.hasNext(); ) {
                    if (id.equals(it.next().getAsString("bindID"))) {
                        it.remove();
                    }
                }
                return ok().toJSONString();
            }
        }
        if ("condition/detail".equals(resource) && "POST".equals(method)) {
            JSONObject c = new JSONObject();
            c.put("condId", String.valueOf(nextId++));
            c.put("type", json.getAsString("type"));
            c.put("conditionValue", json.getAsString("conditionValue"));
            c.put("bindID", json.getAsString("bindID"));
            c.put("status", "0");
            user.conditions.add(c);
            JSONObject r = ok();
            r.put("condId", c.getAsString("condId"));
            return r.toJSONString();
        }
        if ("condition/undonelist".equals(resource) && "GET".equals(method)) {
            String type = params.get("type");
            List<JSONObject> matched = new ArrayList<>();
            for (JSONObject c : user.conditions) {
                if (type == null || type.isEmpty() || type.equals(c.getAsString("type"))) {
                    matched.add(c);
                }
            }
            int start = Math.max(1, parseInt(params.get("start"), 1));
            int size = parseInt(params.get("size"), -1);
            JSONArray list = new JSONArray();
            for (int i = start - 1; i < matched.size() && (size < 0 || list.size() < size); i++) {
                list.add(matched.get(i));
            }
            JSONObject result = new JSONObject();
            result.put("total", matched.size());
            result.put("list", list);
            JSONObject r = ok();
            r.put("result", result);
            return r.toJSONString();
        }
        return reply("404", "no such resource");
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (value != null && value.equals(o.getAsString(key))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject ok() {
        JSONObject o = new JSONObject();
        o.put("code", "0");
        o.put("msg", "success");
        return o;
    }

    private static String reply(String code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return o.toJSONString();
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }
}
