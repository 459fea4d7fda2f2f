/*
 * Receives pass-through text messages from the Tencent XG push SDK and shows each one either as an
 * in-app dialog or as a system notification; the other SDK callbacks do nothing. handleMsg parses
 * the message's custom JSON: "k" holds "id,type", "p" a parameter, "l" a location and "url" an
 * optional page. While the app is in the foreground and not on the startup screen, it shows a
 * dialog. Otherwise it posts a notification whose tap restarts the app's launcher task with an
 * extra activity carrying extras for the message. Parse or build errors are caught and only
 * logged.
 */
package com.galrero.pbmobile.ytz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbYTZNotificationQueue;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationWrapper;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbYTZNotificationReceiver extends XGPushBaseReceiver {

    /**
     * Extra key and value put into every launch bundle; a notification URL from the message
     * travels under FROM_YUN_NOTICE_URL.
     */
    public static final String FROM_YUN_NOTICE_KEY = "fromYunNotice";
    public static final String FROM_YUN_NOTICE_VALUE = "YUN_NOTICE";
    public static final String FROM_YUN_NOTICE_URL = "fromYunNoticeUrl";

    private static XGPushTextMessage lastMessage;

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }

    /**
     * The message is kept in a static field, the last one received.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        lastMessage = message;

        String customData = lastMessage.getCustomContent();
        String closeContent = lastMessage.getContent();
        String pushTitle = lastMessage.getTitle();
        handleMsg(context, customData, pushTitle, closeContent);
    }

    public static void handleMsg(Context context, String customData, String pushTitle, String closeContent) {
        try {
            // A payload that is not a JSON object fails the cast, and a null parse fails on
            // getAsString; both land in the catch below, so nothing is shown.
            JSONObject jsonObject = (JSONObject)JSONValue.parse(customData);
            // "k": "<id>,<type>"
            String k = jsonObject.getAsString("k");
            String pushParam = jsonObject.getAsString("p");
            // "k" is required and needs at least two comma parts: "123" is dropped, while "123,4"
            // gives id "123" and type "4"; any parts after the second are ignored.
            if(k == null) {
                return;
            }
            String keys[] = k.split(",");
            if(keys.length < 2) {
                return;
            }
            String colsePanelID = keys[0];
            String subType = keys[1];
            int iType = PbSTD.StringToInt(subType);
            int location = PbSTD.StringToInt(jsonObject.getAsString("l"));
            String url = jsonObject.getAsString("url");

            PbNotificationBean bean = new PbNotificationBean(colsePanelID, pushParam,
                    iType, pushTitle, closeContent, location);

            // The bean decides whether the message is shown at all; when it says no, neither a
            // dialog nor a notification appears.
            if(!bean.needPopup) {
                return;
            }

            // While PbStartupActivity is on top, or the app is in the background, the
            // system-notification branch runs instead of the dialog.
            if (PbActivityUtils.isForeground(context) && !(PbActivityStack.getInstance().currentActivity() instanceof PbStartupActivity)) {
                // A message ID already marked as triggered gets no second dialog; the notification
                // branch has no such check.
                if(PbYTZUtils.isMessageTrigged(String.valueOf(bean.msgId))) {
                    return;
                }

                PbNotificationWrapper wrapper = new PbNotificationWrapper(context, bean);
                wrapper.showDialog();
            } else {
                String content = PbYTZUtils.getContent(closeContent, pushParam, subType);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent launchIntent = PbYTZNotificationReceiver.buildLaunchIntent(context, keys, colsePanelID, subType, bean, location, url);
                PendingIntent pendingIntent = PbYTZNotificationReceiver.buildPendingIntent(context, launchIntent);
                Notification notification = PbYTZNotificationReceiver.buildNotification(context, pushTitle, content, pendingIntent);
                // Assigning the flags replaces whatever flags the builder set, leaving only
                // auto-cancel on tap and lights.
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                notification.when = System.currentTimeMillis();
                // 同一消息ID的通知会替换原通知
                int notifyId = PbYTZNotificationQueue.getInstance()
                        .putAndGenerateNotificationId(colsePanelID);
                notificationManager.notify(notifyId, notification);
            }

        } catch (Exception e) {
            PbLog.e("PbYTZNotificationReceiver", "Push data parse error.");
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    @NonNull
    private static Intent buildLaunchIntent(Context context, String[] keys, String colsePanelID, String subType, PbNotificationBean bean, int location, String url) {
        Intent launchIntent;
        // If the app has already been launched, the tap goes straight to the main activity;
        // otherwise it goes through the startup activity first.
        if (PbActivityUtils.isAppLaunched2(context)) {
            launchIntent = new Intent(context, PbFirstMainActivity.class);
        } else {
            launchIntent = new Intent(context, PbStartupActivity.class);
        }

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putString("yunMsgType", subType);
        bundle.putString(FROM_YUN_NOTICE_KEY, FROM_YUN_NOTICE_VALUE);
        // Condition-order and stop-gain/loss messages pick the mobile list for l=1 and the PC list
        // otherwise, as the notice dialog does.
        if (subType.equalsIgnoreCase(String.valueOf(PbYunTradeConst.PB_YTZ_CONDITION_TRANSACTION))) {
            if (location == 1) {
                bundle.putString("yunTradeType", PbYunTradeConst.PB_YTZ_URL_CONDITION_MOBILE_LIST);
            } else {
                bundle.putString("yunTradeType", PbYunTradeConst.PB_YTZ_URL_CONDITION_PC_LIST);
            }
            bundle.putSerializable("yunTradeBean", PbYTZUtils.generateStockRecordObject(bean));
        } else if (subType.equalsIgnoreCase(String.valueOf(PbYunTradeConst.PB_YTZ_SUSPEND_GAINS_LOSSES))) {
            if (location == 1) {
                bundle.putString("yunTradeType", PbYunTradeConst.PB_YTZ_URL_ZSZY_MOBILE_LIST);
            } else {
                bundle.putString("yunTradeType", PbYunTradeConst.PB_YTZ_URL_ZSZY_PC_LIST);
            }
            bundle.putSerializable("yunTradeBean", PbYTZUtils.generateStockRecordObject(bean));
        } else if (subType.equalsIgnoreCase(String.valueOf(PbYunTradeConst.PB_YTZ_EARLY_WARNING))) {
            bundle.putSerializable("yunTradeBean", PbYTZUtils.generateStockRecordObject(bean));
        } else {
            if(!TextUtils.isEmpty(url)) {
                bundle.putString(FROM_YUN_NOTICE_URL, url);
            } else {
                url = "message/view/detail.html?";
                // keys[1] is subType, so the check is on the type; id "123" with type "1" gives
                // "message/view/detail.html?123&1", and an empty id gives just
                // "message/view/detail.html?".
                url = url + (TextUtils.isEmpty(colsePanelID) ? "" : colsePanelID.concat("&").concat( TextUtils.isEmpty(keys[1]) ? "" : subType ));
                bundle.putString("url", url);
            }
        }

        launchIntent.putExtras(bundle);
        return launchIntent;
    }

    private static PendingIntent buildPendingIntent(Context context, Intent launchIntent) {
        // The request code is the clock in milliseconds divided by 16 and cut to int.
        // Notifications posted in different 16 ms slots, such as 1600 ms giving 100 and 1616
        // giving 101, get distinct PendingIntents. FLAG_UPDATE_CURRENT then does not overwrite the
        // extras of an earlier notification.
        int requestCode = (int) (System.currentTimeMillis() >> 4);
        // getActivities starts the whole array and shows the last intent on top, so the launcher
        // intent sits underneath the target activity in the same task.
        Intent realIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        realIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivities(context, requestCode,
                new Intent[] { realIntent, launchIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Notification buildNotification(Context context, String title, String content, PendingIntent pendingIntent) {
        // setDefaults(-1) is DEFAULT_ALL (sound, vibration, lights), the lights blink white 800 ms
        // on and 200 ms off, and priority 1 is PRIORITY_HIGH.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.pb_icon)
                .setAutoCancel(true)
                .setDefaults(-1)
                .setLights(0xffffff, 800, 200)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setPriority(1);
        return mBuilder.build();
    }

}
