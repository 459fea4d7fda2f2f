package com.galrero.yuntzmodule;

import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * Stands in for the maker's native cloud-push module "PbModuleYunTZ" (module 90007) and its push
 * server: push registration and parameters, and messages kept in memory, with read marks.
 */
public class PbYunTZRequestService {
    private JSONObject mParams = new JSONObject();
    private boolean mStarted = false;
    private final ArrayList<JSONObject> mMessages = new ArrayList<JSONObject>();

    public synchronized int StartPushService(String json) {
        mStarted = true;
        merge(json);
        return 0;
    }

    public synchronized int StopPushService() {
        mStarted = false;
        return 0;
    }

    public synchronized int ModifyParam(String json) {
        merge(json);
        return 0;
    }

    /** Writes {"data":[messages]} into buf; returns the length. */
    public synchronized int GetProFileMsg(byte[] buf, int len, String profile) {
        JSONArray data = new JSONArray();
        data.addAll(mMessages);
        JSONObject r = new JSONObject();
        r.put("data", data);
        return PbPlatMainController.writeText(r.toJSONString(), buf, len);
    }

    /** 0 when the message exists, -1 otherwise. */
    public synchronized int GetMsgInfoById(int msgId, int type, String info) {
        for (JSONObject m : mMessages) {
            if (String.valueOf(msgId).equals(m.getAsString("msgId"))) {
                return 0;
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
