package com.galrero.pbselfstock.service;

import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.data.PbUICallbackInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stands in for the maker's native watchlist module "PbModuleSelfStock" (module 90005) and the cloud
 * watchlist store behind it: one list per user id (set with modifySelfStockParam), entries
 * {"market","code"}. add/delete/update change the list; every change and every sync answers
 * DataAllReturn(90005, ...) with {"data":[{"market","code"},..]}.
 */
public class PbSelfStockService {
    public static final int MODULE_ID = 90005;
    private final HashMap<String, ArrayList<JSONObject>> mStore = new HashMap<String, ArrayList<JSONObject>>();
    private String mUser = "";
    private int mRequestNo = 0;

    /** {"token","userid","localonly"} */
    public int modifySelfStockParam(String json) {
        JSONObject o = parseObject(json);
        synchronized (this) {
            mUser = o == null || o.getAsString("userid") == null ? "" : o.getAsString("userid");
        }
        return 0;
    }

    /** stocks: [{"market","code"},..] appended when not present. */
    public synchronized int addSelfStock(int datasource, int sourceid, String token, String stocks) {
        ArrayList<JSONObject> list = list();
        Object arr = parse(stocks);
        if (arr instanceof JSONArray) {
            for (Object x : (JSONArray) arr) {
                JSONObject o = (JSONObject) x;
                if (indexOf(list, o.getAsString("market"), o.getAsString("code")) < 0) {
                    list.add(entry(o.getAsString("market"), o.getAsString("code")));
                }
            }
        }
        return answer(datasource, sourceid);
    }

    /** stock: {"market","code"} */
    public synchronized int delSelfStock(int datasource, int sourceid, String token, String stock) {
        JSONObject o = parseObject(stock);
        if (o != null) {
            ArrayList<JSONObject> list = list();
            int i = indexOf(list, o.getAsString("market"), o.getAsString("code"));
            if (i >= 0) {
                list.remove(i);
            }
        }
        return answer(datasource, sourceid);
    }

    /** Replaces the list (oldList as the client saw it, newList the new order and content). */
    public synchronized int updateSelfStock(int datasource, int sourceid, String token, String oldList, String newList) {
        ArrayList<JSONObject> list = list();
        Object arr = parse(newList);
        if (arr instanceof JSONArray) {
            list.clear();
            for (Object x : (JSONArray) arr) {
                JSONObject o = (JSONObject) x;
                list.add(entry(o.getAsString("market"), o.getAsString("code")));
            }
        }
        return answer(datasource, sourceid);
    }

    public synchronized int updateLocaltoCloud(int datasource, int sourceid, String token) {
        return answer(datasource, sourceid);
    }

    public synchronized int sycSelfStock(int datasource, int sourceid) {
        return answer(datasource, sourceid);
    }

    private ArrayList<JSONObject> list() {
        ArrayList<JSONObject> l = mStore.get(mUser);
        if (l == null) {
            l = new ArrayList<JSONObject>();
            mStore.put(mUser, l);
        }
        return l;
    }

    private int answer(final int owner, final int recver) {
        final int reqNo = ++mRequestNo;
        JSONArray data = new JSONArray();
        for (JSONObject o : list()) {
            data.add(entry(o.getAsString("market"), o.getAsString("code")));
        }
        JSONObject r = new JSONObject();
        r.put("data", data);
        final String s = r.toJSONString();
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
                if (cb != null) {
                    cb.DataAllReturn(MODULE_ID, 0, owner, recver, reqNo, 1, 0, 1, s.length(), s);
                }
            }
        }, 10);
        return reqNo;
    }

    private static int indexOf(ArrayList<JSONObject> list, String market, String code) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsString("market").equals(market) && list.get(i).getAsString("code").equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject entry(String market, String code) {
        JSONObject o = new JSONObject();
        o.put("market", market);
        o.put("code", code);
        return o;
    }

    private static JSONObject parseObject(String s) {
        Object o = parse(s);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    private static Object parse(String s) {
        try {
            return s == null || s.isEmpty() ? null : JSONValue.parse(s);
        } catch (Exception e) {
            return null;
        }
    }
}
