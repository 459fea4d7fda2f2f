/*
 * users is the one list shared by the adapter, the row taps and the logout flow. refresh reloads
 * it from PbJYDataManager and marks the current account's row. The adapter reports a row's 退出 as a
 * handler message carrying the row position, which opens a confirmation. Confirming logs that cid
 * out; when it was the current account, the first remaining account becomes current.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import java.util.ArrayList;

/**
 * Account switcher of the trade guide (its user icon): the logged-in accounts with the current one
 * highlighted; tapping a row makes it current and returns to the guide, which reloads for it; a
 * row's 退出 logs that account out after confirmation; 登录新账号 opens the trade login
 * (page 802005) to add one.
 */
public class PbTradeAccountSwitchActivity extends PbBaseActivity {

    /**
     * Filled only by refresh and handed by reference to the adapter, so it must be changed in
     * place, never replaced.
     */
    private final ArrayList<PbUser> users = new ArrayList<PbUser>();
    private PbAlreadyLoginAccountAdapter adapter;

    /**
     * Receives the adapter's logout requests; arg1 is the position of the row that asked.
     */
    private final Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PbAlreadyLoginAccountAdapter.MSG_LOGOUT_ACCOUNT) {
                confirmLogout(msg.arg1);
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_account_switch_activity);
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText("切换账号");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_account_switch_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page finishes right after starting the login page, so Back from the login
                // page does not come back to this stale list.
                startActivity(new Intent(PbTradeAccountSwitchActivity.this, PbTradeLoginOtherActivity.class));
                finish();
            }
        });
        ListView listView = findViewById(R.id.lv_account_switch);
        adapter = new PbAlreadyLoginAccountAdapter(users, this, listHandler);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch is made by account, account type and login type, not by cid.
                PbUser user = adapter.getItem(position);
                PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
                finish();
            }
        });
        // Must run after the adapter is created, because refresh sets the adapter's selection.
        refresh();
    }

    private void refresh() {
        users.clear();
        users.addAll(PbJYDataManager.getInstance().getAlreadyLoginUserArray());
        PbUser current = PbJYDataManager.getInstance().getCurrentUser();
        // -1 means no row is highlighted, as when there is no current user or the current user is
        // not in the list.
        int selection = -1;
        // There is no break, so if cids repeat, the last matching row wins.
        for (int i = 0; current != null && i < users.size(); i++) {
            if (current.getCid().equals(users.get(i).getCid())) {
                selection = i;
            }
        }
        adapter.setSelection(selection);
        adapter.notifyDataSetChanged();
    }

    private void confirmLogout(final int position) {
        new PbAlertDialog(this).builder().setTitle("提示").setMsg("确认退出该账号吗？")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list may have changed while the dialog was open; a position past the
                        // end does nothing.
                        if (position < users.size()) {
                            PbUser user = users.get(position);
                            // Decided before the logout call, while the current user is still the
                            // account being removed.
                            boolean wasCurrent = PbJYDataManager.getInstance().getCurrentUser() != null
                                    && PbJYDataManager.getInstance().getCurrentUser().getCid().equals(user.getCid());
                            PbJYDataManager.getInstance().logoutAccount(user.getCid());
                            if (wasCurrent) {
                                // Clears the current cid, so the refresh below highlights no row
                                // until another account is made current.
                                PbJYDataManager.getInstance().clearCurrentCid();
                            }
                            refresh();
                            // Example: with three accounts, logging out the current one leaves two
                            // after refresh; row 0 becomes current, and the second refresh
                            // highlights it.
                            if (wasCurrent && !users.isEmpty()) {
                                PbUser next = users.get(0);
                                PbJYDataManager.getInstance().resetCurrentCid(next.getAccount(), next.getAccountType(), next.getLoginType());
                                refresh();
                            }
                            // With no accounts left there is nothing to switch to, so the page
                            // closes.
                            if (users.isEmpty()) {
                                finish();
                            }
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }
}
