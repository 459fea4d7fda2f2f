/*
 * Base of the one-choice pages: a subclass supplies the title, fills mNames and mSelected in
 * loadChoices, and names the result code and extra key, and onPreCreated builds the header, the
 * list and its tap handling. The row at index i shows mNames.get(i), so the index sent back on a
 * tap is a position in the list the subclass loaded. The caller reads that index against its own
 * list in the same order. Leaving with the back arrow never calls setResult, so the caller gets
 * the default canceled result.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * One-choice list page of the trade login form (login type, trade server node): shows the names,
 * checks the current one (none while the form field is still empty, extra "InputNull"), and
 * returns the tapped index to the login page.
 */
public abstract class PbTradeChooseBaseActivity extends PbBaseActivity {

    protected ArrayList<String> mNames = new ArrayList<String>();
    /**
     * Index of the checked row; -1, or any index outside mNames, checks no row.
     */
    protected int mSelected = -1;

    protected abstract String getPageTitle();

    /** Fills mNames and mSelected from the intent. */
    protected abstract void loadChoices(Intent intent);

    protected abstract int getResultCode();

    protected abstract String getResultKey();

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_choose_activity);
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText(getPageTitle());
        findViewById(R.id.img_public_head_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        loadChoices(intent);
        // Runs after loadChoices on purpose: loadChoices sets mSelected from its own extra, and
        // InputNull must override that so an empty form field shows no check.
        if (intent.getBooleanExtra("InputNull", false)) {
            mSelected = -1;
        }
        ListView listView = findViewById(R.id.lv_trade_choose);
        listView.setAdapter(new ChooseAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(getResultKey(), position);
                setResult(getResultCode(), data);
                finish();
            }
        });
    }

    private class ChooseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mNames.size();
        }

        @Override
        public String getItem(int position) {
            return mNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PbTradeChooseBaseActivity.this)
                        .inflate(R.layout.pb_trade_login_popwindow_lv_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_login_pop_item_name)).setText(getItem(position));
            // Set on every call, to visible or invisible, because a recycled row may still carry
            // the check of the row it showed before; INVISIBLE keeps the icon's space in the row.
            convertView.findViewById(R.id.iv_login_pop_item_check)
                    .setVisibility(position == mSelected ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
