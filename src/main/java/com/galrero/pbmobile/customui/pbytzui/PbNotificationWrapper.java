/*
 * Gathers one or several notices and hands them to the UI manager as a single command, so all
 * notices given to one wrapper land in the same screen. Null input gives an empty wrapper, which
 * showDialog ignores.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.content.Intent;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows notices in the notice screen (page 808000, PbYTZDialogManagementActivity): all notices
 * given together page in one dialog; a screen already on top gets them as a new intent.
 */
public class PbNotificationWrapper {
    public static final String NOTIFICATION_LIST_KEY = "pb_notification_custom_style";
    private static final int PAGE_NOTICE_DIALOG = 808000;

    private final Context context;
    private final ArrayList<PbNotificationBean> beans = new ArrayList<>();

    public PbNotificationWrapper(Context context, PbNotificationBean bean) {
        this.context = context;
        if (bean != null) {
            beans.add(bean);
        }
    }

    public PbNotificationWrapper(Context context, List<PbNotificationBean> beanList) {
        this.context = context;
        if (beanList != null) {
            beans.addAll(beanList);
        }
    }

    public void showDialog() {
        if (beans.isEmpty()) {
            return;
        }
        // Falls back to the app-wide context when no context was given.
        Context from = context != null ? context : PbGlobalData.getInstance().getContext();
        Intent intent = new Intent();
        // The list travels as a parcelable extra under NOTIFICATION_LIST_KEY, which is why
        // PbNotificationBean implements Parcelable.
        intent.putParcelableArrayListExtra(NOTIFICATION_LIST_KEY, beans);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PbUIManager.getInstance().execUICommand(new PbUICommand(PAGE_NOTICE_DIALOG, from, intent, false));
    }
}
