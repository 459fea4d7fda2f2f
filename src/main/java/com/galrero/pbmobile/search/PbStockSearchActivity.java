/*
 * Search runs synchronously on the UI thread on every text change. search builds a fresh list from
 * the global search array, doSearch copies it into mResults and refreshes the adapter, and the
 * adapter reads mResults for both rows and taps. Watchlist state is never cached here: every row
 * asks PbSelfStockManager whether its contract is stored, so a notifyDataSetChanged is all a
 * change needs. Subclasses change the behaviour through mPagerId, onResultClick and
 * showSelfStockButton.
 */
package com.galrero.pbmobile.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Contract search (page 801003): typing a code or part of a name lists the matching contracts of
 * the search list (PbGlobalData.getSearchCodeArray, names from the name tables). A row tap opens
 * the contract detail (801001); its "+"/"-" button adds it to or removes it from the watchlist.
 * "未找到相关合约" shows when nothing matches.
 */
public class PbStockSearchActivity extends PbBaseActivity {

    public static final String NO_MATCH = "未找到相关合约";
    /**
     * Caps the list: the scan stops at the 50th match, so later entries of the search array are
     * not looked at.
     */
    private static final int MAX_RESULTS = 50;

    protected EditText mSearchEdit;
    protected ListView mResultList;
    protected TextView mEmptyText;
    /**
     * Final and filled in place, so the adapter, which is set up once, always reads the current
     * results.
     */
    protected final ArrayList<PbNameTableItem> mResults = new ArrayList<PbNameTableItem>();
    protected ResultAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerId = 801003;
        // The store answers 加/删自选 with the whole list (90005): the rows' +/- follow it.
        mBaseHandler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                // preHandleMessage runs first for every message. Only a store reply with module
                // 90005 triggers a redraw, which reads each row's watchlist state again.
                if (preHandleMessage(msg) && msg.what == 1000 && msg.getData().getInt("moduleId") == 90005) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        setContentView(R.layout.pb_stock_search_activity);
        mSearchEdit = (EditText) findViewById(R.id.et_search);
        mResultList = (ListView) findViewById(R.id.lv_search_result);
        mEmptyText = (TextView) findViewById(R.id.tv_search_empty);
        findViewById(R.id.img_public_head_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new ResultAdapter();
        mResultList.setAdapter(mAdapter);
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onResultClick(position);
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the search, clearing the field included; a blank key empties
                // the list.
                doSearch(s.toString());
            }
        });
    }

    /** Whether code starts with k or name contains it; k is upper case. */
    public static boolean matches(String code, String name, String k) {
        // The code gets a prefix test and the name a substring test. Example with k "60": code
        // 600000 matches, while code 000060 matches only if its name contains 60.
        return (code != null && code.toUpperCase().startsWith(k)) || (name != null && name.toUpperCase().contains(k));
    }

    /**
     * Contracts whose code starts with key or whose name contains it (case ignored).
     */
    public static ArrayList<PbNameTableItem> search(String key) {
        ArrayList<PbNameTableItem> result = new ArrayList<PbNameTableItem>();
        // Blank or whitespace-only input returns an empty list before the global data is touched.
        if (key == null || key.trim().isEmpty()) {
            return result;
        }
        // Trimmed and upper-cased once here, which is why matches expects k to be upper case
        // already.
        String k = key.trim().toUpperCase();
        ArrayList<PbStockSearchDataItem> list;
        try {
            // getSearchCodeArray declares InterruptedException; when it is thrown, the search
            // returns no results.
            list = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            return result;
        }
        if (list == null) {
            return result;
        }
        for (PbStockSearchDataItem data : list) {
            // A new item is built for each entry. Names come from the market's name table, so an
            // entry whose market has no table can match only by code.
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = data.market;
            item.ContractID = data.code;
            item.GroupFlag = data.groupFlag;
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(data.market);
            if (table != null) {
                table.getItemData(item, data.market, data.code);
            }
            if (matches(data.code, item.ContractName, k)) {
                result.add(item);
                // Checked after the add, so exactly 50 items come back when there are 50 or more
                // matches.
                if (result.size() >= MAX_RESULTS) {
                    break;
                }
            }
        }
        return result;
    }

    public void doSearch(String key) {
        mResults.clear();
        mResults.addAll(search(key));
        mAdapter.notifyDataSetChanged();
        // The no-match text shows only for a non-blank key with no results; a cleared field hides
        // it.
        boolean noMatch = mResults.isEmpty() && key != null && !key.trim().isEmpty();
        mEmptyText.setText(noMatch ? NO_MATCH : "");
        mEmptyText.setVisibility(noMatch ? View.VISIBLE : View.GONE);
    }

    protected void onResultClick(int position) {
        PbNameTableItem item = mResults.get(position);
        // The full result list becomes the current stock array, and stockindex gives the tapped
        // row's place in it, so the detail page gets the list along with the position.
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        PbGlobalData.getInstance().mCurrentStockArray.addAll(mResults);
        Intent intent = new Intent();
        intent.putExtra("market", item.MarketID);
        intent.putExtra("code", item.ContractID);
        intent.putExtra("groupflag", item.GroupFlag);
        intent.putExtra("stockindex", position);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, this, intent, false));
    }

    protected void toggleSelfStock(PbNameTableItem item) {
        PbSelfStockManager manager = PbSelfStockManager.getInstance();
        // Deleting needs the stored PbCodeInfo, so the watchlist is scanned for the entry with the
        // same market and a case-insensitive code match.
        if (manager.isStockExist(item.ContractID, item.MarketID)) {
            for (int i = 0; i < manager.getSelfStockNum(); i++) {
                PbCodeInfo info = manager.getSelfStockByIndex(i);
                if (info != null && info.MarketID == item.MarketID && item.ContractID.equalsIgnoreCase(info.ContractID)) {
                    // Only the first matching entry is deleted, and the toast shows once.
                    manager.delSelfStock(mPagerId, mPagerId, "3", info);
                    Toast.makeText(this, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        } else {
            PbCodeInfo info = new PbCodeInfo();
            info.MarketID = item.MarketID;
            info.ContractID = item.ContractID;
            info.ContractName = item.ContractName;
            info.GroupFlag = item.GroupFlag;
            info.GroupOffset = item.GroupOffset;
            ArrayList<PbCodeInfo> array = new ArrayList<PbCodeInfo>(1);
            array.add(info);
            int rc = manager.addSelfStock(mPagerId, mPagerId, "3", array);
            // Return code: non-negative means added, -2 means the watchlist limit is reached, and
            // any other negative value is reported as already present.
            Toast.makeText(this, rc >= 0 ? "已添加到自选！" : (rc == -2 ? "自选超过最大限制！" : "自选已存在！"), Toast.LENGTH_SHORT).show();
        }
        // Redraws at once from the store's current state; the handler redraws again on the store's
        // 90005 reply.
        mAdapter.notifyDataSetChanged();
    }

    /** Whether a row shows the watchlist button. */
    protected boolean showSelfStockButton() {
        return true;
    }

    protected class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public Object getItem(int position) {
            return mResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, and every field and the click listener are set again below,
                // so nothing carries over from the row's previous item.
                convertView = View.inflate(PbStockSearchActivity.this, R.layout.pb_stock_search_item, null);
            }
            final PbNameTableItem item = mResults.get(position);
            ((TextView) convertView.findViewById(R.id.tv_search_name)).setText(item.ContractName);
            ((TextView) convertView.findViewById(R.id.tv_search_code)).setText(item.ContractID);
            TextView add = (TextView) convertView.findViewById(R.id.tv_search_add);
            // Asked for each row, so a subclass can hide the button without an adapter of its own.
            add.setVisibility(showSelfStockButton() ? View.VISIBLE : View.GONE);
            // Shows "-" when the contract is already stored and "+" otherwise; toggleSelfStock
            // uses the same check to decide between delete and add.
            add.setText(PbSelfStockManager.getInstance().isStockExist(item.ContractID, item.MarketID) ? "-" : "+");
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelfStock(item);
                }
            });
            return convertView;
        }
    }
}
