/*
 * Adapter over a caller-owned list of PbUser rows. getView fills each row from its user and
 * colours it by whether its position equals mSelection. It wires the logout button to post a
 * message to the handler rather than logging out itself, leaving the confirmation and logout to
 * the page. The list is read live, so the caller must call notifyDataSetChanged after changing it.
 */
package com.galrero.pbmobile.trade.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

/**
 * Rows of the logged-in accounts tab of the trade login page: login type, account and server,
 * the selected (current) row highlighted; a row's 退出 button sends message 100030 with the row
 * in arg1 to the page handler, which asks before logging the account out.
 */
public class PbAlreadyLoginAccountAdapter extends BaseAdapter {

    public static final int MSG_LOGOUT_ACCOUNT = 100030;

    private List<PbUser> mUsers;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * -1 highlights no row.
     */
    private int mSelection = -1;

    public PbAlreadyLoginAccountAdapter(List<PbUser> users, Activity activity, Handler handler) {
        mUsers = users;
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Only stores the index; the highlight appears after the list next redraws, e.g. after
     * notifyDataSetChanged.
     */
    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mUsers == null ? 0 : mUsers.size();
    }

    @Override
    public PbUser getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_already_login_account_item, parent, false);
        }
        PbUser user = getItem(position);
        TextView typeText = convertView.findViewById(R.id.tv_already_login_type);
        TextView accountText = convertView.findViewById(R.id.tv_already_login_account);
        TextView serverText = convertView.findViewById(R.id.tv_already_login_server);
        Button logoutButton = convertView.findViewById(R.id.btn_already_login_logout);

        typeText.setText(getLoginTypeName(user.getLoginType()));
        accountText.setText(user.getAccount());
        serverText.setText(user.getTradeServerName() == null ? "" : user.getTradeServerName());

        // Background and account colour are set for both states because recycled rows keep the
        // colours of the row they showed before.
        boolean selected = position == mSelection;
        convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById(selected ? "c_4_3" : "c_4_1"));
        accountText.setTextColor(PbThemeManager.getInstance().getColorById(selected ? "c_1_2" : "c_1_7"));

        // Replaced on every bind so a recycled row's button carries its current position, not the
        // one it was created for.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no handler the button does nothing; the message carries only the position,
                // so the page looks the user up in its own list.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(MSG_LOGOUT_ACCOUNT);
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);
                }
            }
        });
        return convertView;
    }

    private static String getLoginTypeName(String loginType) {
        if ("8".equals(loginType)) {
            return "期货";
        } else if ("6".equals(loginType)) {
            return "期权";
        } else if ("0".equals(loginType)) {
            return "普通";
        } else if ("5".equals(loginType)) {
            return "信用";
        } else if ("7".equals(loginType)) {
            return "黄金";
        } else if ("10".equals(loginType)) {
            return "现货";
        }
        // These are shorter names than the login-type page uses; unknown codes show raw and null
        // shows empty.
        return loginType == null ? "" : loginType;
    }
}
