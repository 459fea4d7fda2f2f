package com.galrero.yuntzmodule;

import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.data.PbUICallbackInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * Stands in for the maker's native cloud-push module "PbModuleYunTZ" (module 90007) and its push
 * server: push registration and parameters, and messages kept in memory, with read marks.
 * A message is {"msgId","id","type","title","time","content","p","l","category","readed"} (category
 * 1 notices, 2 cloud trade). QueryMsgHead answers function 111 with the headers of a category,
 * GetMsgInfoById answers function 112 with one message (to the page that queried last);
 * PushMessage is the push server's side: the message is kept and, while the push service runs,
 * pushed to the app (DataPush, function 113).
 */
public class PbYunTZRequestService {
    public static final int MODULE_ID = 90007;
    private JSONObject mParams = new JSONObject();
    private boolean mStarted = false;
    private final ArrayList<JSONObject> mMessages = new ArrayList<JSONObject>();
    private int mRequestNo = 0;
    private int mOwner = 0;
    private int mRecver = 0;

    public synchronized int StartPushService(String json) {
        mStarted = true;
        merge(json);
        return 0;
    }

    public synchronized int StopPushService() {
        mStarted = false;
        return 0;
    }

    /** Keeps the device/user parameters (keys 1, 101, 102, 103); answers the kept set. */
    public synchronized String ModifyParam(String json) {
        merge(json);
        return mParams.toJSONString();
    }

    public synchronized JSONObject getParams() {
        return mParams;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    /** Writes {"data":[messages]} into buf; returns the length. */
    public synchronized int GetProFileMsg(byte[] buf, int len, String profile) {
        JSONArray data = new JSONArray();
        data.addAll(mMessages);
        JSONObject r = new JSONObject();
        r.put("data", data);
        return PbPlatMainController.writeText(r.toJSONString(), buf, len);
    }

    /** {"category":"1|2"}: answers 111 with {"data":[{"msgId","type","readed"}]}; returns the request number. */
    public synchronized int QueryMsgHead(int owner, int recver, String json) {
        mOwner = owner;
        mRecver = recver;
        String category = null;
        Object o = JSONValue.parse(json == null ? "" : json);
        if (o instanceof JSONObject) {
            category = ((JSONObject) o).getAsString("category");
        }
        JSONArray data = new JSONArray();
        for (JSONObject m : mMessages) {
            if (category == null || category.equals(m.getAsString("category"))) {
                JSONObject head = new JSONObject();
                head.put("msgId", m.getAsString("msgId"));
                head.put("type", m.getAsString("type"));
                head.put("readed", m.getAsString("readed"));
                data.add(head);
            }
        }
        JSONObject r = new JSONObject();
        r.put("data", data);
        return answer(111, r);
    }

    /** Answers 112 with the message; the request number, or -1 when there is no such message. */
    public synchronized int GetMsgInfoById(int msgId, int type, String info) {
        for (JSONObject m : mMessages) {
            if (String.valueOf(msgId).equals(m.getAsString("msgId"))) {
                return answer(112, m);
            }
        }
        return -1;
    }

    public synchronized int UpdateReaded(String msgId) {
        for (JSONObject m : mMessages) {
            if (m.getAsString("msgId").equals(msgId)) {
                m.put("readed", "1");
                return 0;
            }
        }
        return -1;
    }

    /** Push server side: keeps the message (unread) and pushes it while the service runs. */
    public synchronized void PushMessage(JSONObject message) {
        final JSONObject m = new JSONObject(message);
        m.put("msgId", m.getAsString("id"));
        if (m.get("readed") == null) {
            m.put("readed", "0");
        }
        mMessages.add(m);
        if (!mStarted) {
            return;
        }
        final String s = m.toJSONString();
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
                if (cb != null) {
                    cb.DataPush(MODULE_ID, 0, 113, s.length(), s);
                }
            }
        }, 10);
    }

    private int answer(final int functionNo, JSONObject data) {
        final int reqNo = ++mRequestNo;
        final int owner = mOwner;
        final int recver = mRecver;
        final String s = data.toJSONString();
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
                if (cb != null) {
                    cb.DataAllReturn(MODULE_ID, 0, owner, recver, reqNo, functionNo, 0, 1, s.length(), s);
                }
            }
        }, 10);
        return reqNo;
    }

    private void merge(String json) {
        try {
            Object o = JSONValue.parse(json);
            if (o instanceof JSONObject) {
                mParams.putAll((JSONObject) o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
