/*
 * A singleton that runs a two-stage query and keeps its progress in counters. queryMsgOnAppStart
 * resets the counters and sends two head queries. onMsgQueryFinished must be called once per head
 * reply and acts only from the second call on. onMsgContentQueryFinished is called once per
 * content reply. Notices collect in launchNotices until pendingContents reaches zero; then one
 * wrapper shows them all and each is marked read. The context saved by the latest head reply is
 * the one used to show the dialog.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.ytz.PbYTZDataPushManager;
import com.galrero.pbmobile.ytz.PbYunTradeConst;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.register.PbRegisterDataManager;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Notices that came while the app was closed: when the home page starts, the cloud push service
 * follows the user (started with a cloud user and token) and the notice headers of both
 * categories (1 notices, 2 cloud trade) are asked for (replies: function 111 with
 * requestId1/requestId2). Once both are in, the unread condition, alert and stop-profit notices
 * are fetched (replies: function 112) and shown together in one dialog, then marked read.
 */
public class PbYTZQueryMsgOnAppLaunchManager {
    private static PbYTZQueryMsgOnAppLaunchManager instance;

    /**
     * Public so the reply handler can match function-111 replies to the two head queries; -1 until
     * sent.
     */
    public int requestId1 = -1;
    public int requestId2 = -1;
    private int finishedQueries = 0;
    private int pendingContents = 0;
    private Context context;
    private final ArrayList<PbNotificationBean> launchNotices = new ArrayList<>();

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized PbYTZQueryMsgOnAppLaunchManager getInstance() {
        if (instance == null) {
            instance = new PbYTZQueryMsgOnAppLaunchManager();
        }
        return instance;
    }

    /**
     * Called when the home page starts: the push service follows the user (started for a certified
     * user, stopped for a visitor), then the notices are asked for.
     */
    public void queryMsgOnAppStart(int owner, int receiver) {
        // The push service is started for anyone but a visitor without a token and stopped
        // otherwise, even when the module lookup below fails.
        if (!PbRegisterDataManager.getInstance().isVisitorWithoutToken()) {
            PbYTZDataPushManager.getInstance().startPush();
        } else {
            PbYTZDataPushManager.getInstance().stopPush();
        }
        PbYunTZRequestService service = getService();
        if (service == null) {
            return;
        }
        // Reset before sending, so leftover counts from an earlier launch cannot start the second
        // stage after a single reply.
        finishedQueries = 0;
        pendingContents = 0;
        launchNotices.clear();
        requestId1 = service.QueryMsgHead(owner, receiver, "{\"category\":\"1\"}");
        requestId2 = service.QueryMsgHead(owner, receiver, "{\"category\":\"2\"}");
    }

    /**
     * Counts calls, not request ids: whichever two calls arrive first start the second stage.
     */
    public void onMsgQueryFinished(Context context) {
        this.context = context;
        finishedQueries++;
        if (finishedQueries < 2) {
            return;
        }
        PbYunTZRequestService service = getService();
        if (service == null) {
            return;
        }
        // The profile key is the cloud-certified user id written as text.
        String profile = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        Object root = JSONValue.parse(PbYTZUtils.ytzGetProFileMsg(profile, service));
        // A reply that does not parse to a JSON object, or that has no "data" array, ends the
        // stage without showing anything.
        if (!(root instanceof JSONObject)) {
            return;
        }
        JSONArray data = (JSONArray) ((JSONObject) root).get("data");
        if (data == null) {
            return;
        }
        for (Object item : data) {
            JSONObject msg = (JSONObject) item;
            int type = PbSTD.StringToInt(msg.getAsString("type"));
            String msgId = msg.getAsString("msgId");
            // Skipped: notices already read ("readed" is "1"), ones PbYTZUtils.isMessageTrigged
            // reports, and types outside the inclusive PB_YTZ_CONDITION_TRANSACTION to
            // PB_YTZ_SUSPEND_GAINS_LOSSES range.
            if ("1".equals(msg.getAsString("readed")) || PbYTZUtils.isMessageTrigged(msgId)
                    || type < PbYunTradeConst.PB_YTZ_CONDITION_TRANSACTION || type > PbYunTradeConst.PB_YTZ_SUSPEND_GAINS_LOSSES) {
                continue;
            }
            // Only sends that return a non-negative id are counted, so a failed send is not waited
            // for. For example, five candidates with one failing send leave pendingContents at 4.
            if (PbYTZUtils.ytzGetMsgInfo(PbSTD.StringToInt(msgId), type, "", service) >= 0) {
                pendingContents++;
            }
        }
    }

    public void onMsgContentQueryFinished(JSONObject jData) {
        // Replies that arrive when nothing is pending are ignored, so stray function-112 replies
        // cannot push the counter below zero.
        if (pendingContents <= 0) {
            return;
        }
        pendingContents--;
        // A null reply still counts down, so one missing body does not block the others.
        if (jData != null) {
            PbNotificationBean bean = PbYTZUtils.pareseOnlinePush(jData);
            if (bean != null && bean.needPopup) {
                launchNotices.add(bean);
            }
        }
        // Waits for the last expected reply. When none of the replies gave a notice that needs a
        // popup, nothing is shown.
        if (pendingContents > 0 || launchNotices.isEmpty()) {
            return;
        }
        // Passes a copy because launchNotices is cleared right after.
        new PbNotificationWrapper(context, new ArrayList<>(launchNotices)).showDialog();
        PbYunTZRequestService service = getService();
        for (PbNotificationBean bean : launchNotices) {
            if (service != null) {
                // Marked read only after the dialog command has been issued. With no service
                // module they stay unread.
                PbYTZUtils.setMsgRead(service, PbGlobalData.getInstance().getContext(), String.valueOf(bean.msgId), true);
            }
        }
        launchNotices.clear();
    }

    private PbYunTZRequestService getService() {
        // Looks the module up by name each time. It may be null, and every caller checks for that.
        return (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
    }
}
