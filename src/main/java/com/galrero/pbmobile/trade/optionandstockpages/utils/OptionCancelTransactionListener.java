/*
 * Click handler for a row's cancel button. Instead of cancelling anything itself, it sends
 * MSG_CANCEL_TRANSACTION to the page's handler with the row's position in arg1, and the page
 * decides what to do. Each instance is bound to one row position.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 列表行里的撤单按钮：点击后给页面发消息 100011，arg1 为该行的位置。
 */
public class OptionCancelTransactionListener implements View.OnClickListener {
    public static final int MSG_CANCEL_TRANSACTION = 100011;

    private final int position;
    private final Context context;
    private final Handler handler;

    public OptionCancelTransactionListener(int position, Context context, Handler handler) {
        this.position = position;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // Without a handler the click is ignored.
        if (handler == null) {
            return;
        }
        // obtainMessage targets this handler and sendMessage queues the message, so the page
        // handles it later on the handler's thread, not inside onClick.
        Message msg = handler.obtainMessage(MSG_CANCEL_TRANSACTION);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }
}
