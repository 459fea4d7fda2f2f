/*
 * Keeps the saved trade-login accounts in an in-memory list that is mirrored into preferences as a
 * JSON array. initHistoryAccountData loads the list. Add and remove then edit it and rewrite the
 * whole array through save, while getAccountListByLoginType returns a filtered copy. An account's
 * identity is its login type, account type and account number together; server name, IP and node
 * id are stored but never used for matching.
 */
package com.galrero.uimanager.data;

import android.content.Context;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 保存过的交易账号（登录页的历史账号），存在配置 "tradeLoginConfig" 的 "HistoryAccounts" 里。
 */
public class PbJYAccountDataManager {
    private static final String PREF = "tradeLoginConfig";
    private static final String KEY = "HistoryAccounts";
    private static PbJYAccountDataManager instance;

    private final ArrayList<PbUser> mAccounts = new ArrayList<PbUser>();

    public static synchronized PbJYAccountDataManager getInstance() {
        if (instance == null) {
            instance = new PbJYAccountDataManager();
        }
        return instance;
    }

    /**
     * The list is cleared first, so reloading replaces it rather than appending to it. An empty
     * stored string, or text that does not parse to a JSON array, leaves the list empty.
     */
    public synchronized void initHistoryAccountData(Context context) {
        mAccounts.clear();
        String text = PbPreferenceEngine.getInstance().getString(PREF, KEY, "");
        Object parsed = text.isEmpty() ? null : JSONValue.parse(text);
        if (!(parsed instanceof JSONArray)) {
            return;
        }
        // Each element is cast to JSONObject, and its six string fields are passed to the PbUser
        // constructor in a fixed order.
        for (Object o : (JSONArray) parsed) {
            JSONObject item = (JSONObject) o;
            mAccounts.add(new PbUser(item.getAsString("loginType"), item.getAsString("accountType"),
                    item.getAsString("account"), item.getAsString("serverName"), item.getAsString("serverIP"),
                    item.getAsString("nodeId")));
        }
    }

    /**
     * A null loginType matches nothing and yields an empty list. The result is a new list, so
     * callers can change it without touching the stored accounts.
     */
    public synchronized ArrayList<PbUser> getAccountListByLoginType(String loginType) {
        ArrayList<PbUser> list = new ArrayList<PbUser>();
        for (PbUser user : mAccounts) {
            if (loginType != null && loginType.equals(user.getLoginType())) {
                list.add(user);
            }
        }
        return list;
    }

    /**
     * 加到 index 位置（已有的同一账号先去掉）并保存。
     */
    public synchronized void AddToMyTradeAccount(PbUser user, int index) {
        removeSame(user);
        // The index is clamped to 0..size after the duplicate is removed. For example, with 3
        // accounts, index 10 appends at position 3, index -1 inserts at 0, and index 0 puts the
        // user first.
        mAccounts.add(Math.max(0, Math.min(index, mAccounts.size())), user);
        save();
    }

    public synchronized void RemoveFromMyTradeAccount(PbUser user) {
        removeSame(user);
        save();
    }

    /**
     * The loop walks backwards so that removing entry i does not shift entries not yet checked. It
     * removes every matching entry, not just the first.
     */
    private void removeSame(PbUser user) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            PbUser u = mAccounts.get(i);
            if (eq(u.getLoginType(), user.getLoginType()) && eq(u.getAccountType(), user.getAccountType())
                    && eq(u.getAccount(), user.getAccount())) {
                mAccounts.remove(i);
            }
        }
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Serializes the whole list in its current order, so the order saved here is the order
     * initHistoryAccountData reloads.
     */
    private void save() {
        JSONArray arr = new JSONArray();
        for (PbUser u : mAccounts) {
            JSONObject item = new JSONObject();
            item.put("loginType", u.getLoginType());
            item.put("accountType", u.getAccountType());
            item.put("account", u.getAccount());
            item.put("serverName", u.getTradeServerName());
            item.put("serverIP", u.getTradeServerIP());
            item.put("nodeId", u.getNodeId());
            arr.add(item);
        }
        PbPreferenceEngine.getInstance().saveString(PREF, KEY, arr.toJSONString());
    }
}
