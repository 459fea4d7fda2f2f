/*
 * Turns the notification maps carried by its intents into PbNotificationDialogs. Both creation
 * (through onPreCreated) and each new intent run updatePageName, which drops message ids already
 * shown, marks the rest as shown, and builds one dialog whose buttons depend on how many messages
 * arrived and on the single message's type and status. Dialogs are tracked in a queue created for
 * this activity, and the activity finishes when there is nothing left to show. The installed
 * handler only logs the JSON payload of messages that pass preHandleMessage.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minidev.json.JSONObject;

public class PbYTZDialogManagementActivity extends PbBaseActivity {

    private PbYunTZRequestService requestService;
    private PbYTZDialogQueue dialogQueue;
    private PbNotificationDialog shownDialog;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        DialogUpdateHandler localHandler = new DialogUpdateHandler(this);
        this.requestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
        mBaseHandler = localHandler;
        mPagerId = 808000;
        // getInstance(false) returns a fresh, unshared queue, so only this activity's dialogs
        // count against the popup limit, and removing its last dialog finishes this activity.
        dialogQueue = PbYTZDialogQueue.getInstance(false);
        updatePageName();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets updatePageName read the new notification map rather
        // than the one that created the activity.
        setIntent(intent);
        updatePageName();
    }

    private void updatePageName() {
        Intent intent = getIntent();
        LinkedHashMap<Long, PbNotificationBean> dataMap = PbYTZUtils.getNotificationMapFromIntent(intent);
        // An intent with no notifications at all closes the activity immediately.
        if (dataMap == null || dataMap.size() < 1) {
            finish();
            return;
        }
        // drop messages that have already been shown
        Iterator<Map.Entry<Long, PbNotificationBean>> iterator = dataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, PbNotificationBean> entry = iterator.next();
            // Keys are checked as strings against the set of triggered ids; for example a map
            // {101, 102} where 101 was already shown leaves only {102}.
            if (PbYTZUtils.isMessageTrigged(String.valueOf(entry.getKey()))) {
                iterator.remove();
            }
        }
        // All entries may have been filtered out above; finish unless an earlier dialog is still open.
        if (dataMap == null || dataMap.size() < 1) {
            // shownDialog is the dialog built for an earlier intent, so the activity stays open
            // while that dialog is still visible.
            if (shownDialog == null || !shownDialog.isShowing()) {
                finish();
            }
            return;
        }

        final PbNotificationDialog dialog = new PbNotificationDialog(this, dataMap);
        // Overwritten on every call, so only the latest dialog is checked above.
        shownDialog = dialog;
        dialog.setDialogQueue(dialogQueue);
        // Every remaining id is marked as triggered before the dialog is shown, so an intent that
        // repeats the same ids is emptied by the filter above.
        for (Map.Entry<Long, PbNotificationBean> entry : dataMap.entrySet()) {
            PbYTZUtils.addMessageToTriggedMap(String.valueOf(entry.getKey()));
        }
        // Several messages share one dialog with only the right button, and both buttons just
        // dismiss.
        if (dataMap.size() > 1) {
            dialog.setButtonsShown(false, true)
                    .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                        @Override
                        public void onLeftClicked(View view, PbNotificationDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClicked(View view, PbNotificationDialog dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            return;
        }

        PbYTZUtils.getKeyFromSingleMap(dataMap);
        // Exactly one entry remains here, so position 0 is that message, and its msgTypeInt
        // selects the button layout.
        final PbNotificationBean notificationBean = PbYTZUtils.getNotificationBeanFromPosition(dataMap, 0);
        final int msgType = notificationBean.msgTypeInt;
        final int platform = notificationBean.platform;

        switch (msgType) {
            // Type 5: the left button opens the detail page for a stock record built from the
            // bean, and the right button starts a quick trade with a record built the same way;
            // both then dismiss.
            case 5:
                dialog.setButtonsShown(true, true)
                        .setButtonsAppearance(true, "查看", true, "下单")
                        .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                            @Override
                            public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                PbStockRecord record = PbYTZUtils.generateStockRecordObject(notificationBean);
                                PbYTZUtils.turnToDetailPage(PbYTZDialogManagementActivity.this, record);
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClicked(View view, PbNotificationDialog dialog) {
                                PbQuickTradeManager.getInstance().quickJumpTrade(true
                                        , PbYTZUtils.generateStockRecordObject(notificationBean)
                                        , 802301);
                                dialog.dismiss();
                            }
                        });
                break;
            case 4:
            case 6:
                // Types 4 and 6 with status "27", "28" or "29" get a cancel and handle pair; any
                // other status gets a single confirm button.
                if ("27".equals(notificationBean.msgStatus)
                        || "28"
                        .equals(notificationBean.msgStatus)
                        || "29"
                        .equals(notificationBean.msgStatus)) {
                    if (dialog.isShowing()) {
                        dialog.updateDialogContent();
                        return;
                    }
                    dialog.setButtonsShown(true, true)
                            .setButtonsAppearance(true, "取消", true, "去处理")
                            .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                                @Override
                                public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClicked(View view, PbNotificationDialog dialog) {
                                    // Type 4 opens the condition list page and type 6 opens the
                                    // stop-profit list page; platform 1 picks the mobileList/1
                                    // route and any other platform value picks the pcList/2 route.
                                    if (msgType == 4) {
                                        String url = platform == 1 ?
                                                "web0/modules/condition/index.html#/mobileList/1" :
                                                "web0/modules/condition/index.html#/pcList/2";
                                        PbYTZUtils.checkAndStartConditionListPage(PbYTZDialogManagementActivity.this,
                                                url,
                                                "8");
                                    } else {
                                        String url = platform == 1 ?
                                                "web0/modules/stopProfit/index.html#/mobileList/1" :
                                                "web0/modules/stopProfit/index.html#/pcList/2";
                                        PbYTZUtils.checkAndStartZSZYListPage(PbYTZDialogManagementActivity.this,
                                                url,
                                                "8");
                                    }
                                    dialog.dismiss();
                                }
                            });
                } else {
                    dialog.setButtonsShown(false, true)
                            .setButtonsAppearance(false, "", true, "确认")
                            .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                                @Override
                                public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClicked(View view, PbNotificationDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
                break;
            case 2:
            case 3:
            default:
                // Types 2 and 3 and any type not listed above get a single right button that only
                // dismisses.
                dialog.setButtonsShown(false, true)
                        .setButtonsAppearance(false, "", true, "确定")
                        .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                            @Override
                            public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
        dialog.show();

    }

    /**
     * Static nested class that holds the activity in a field rather than as an implicit outer
     * reference.
     */
    private static class DialogUpdateHandler extends PbHandler {
        private final PbYTZDialogManagementActivity activity;

        public DialogUpdateHandler(PbYTZDialogManagementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages that carry no Bundle are ignored before any other check.
            if (bundle == null) {
                return;
            }

            // Messages that preHandleMessage rejects are dropped before the payload is read.
            if (!preHandleMessage(msg)) {
                return;
            }

            // The payload is expected as a serializable JSONObject under the key "jData"; a
            // message without it is ignored.
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            if (jData == null) {
                return;
            }
            PbLog.e("yuntrade", " dialog management activity receiver:" + jData.toString());

            bundle.getInt("functionNO");

        }
    }
}
