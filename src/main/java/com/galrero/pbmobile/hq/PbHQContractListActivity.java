/*
 * Shows a searchable contract list. onCreate sets up the title, back button, adapter and search
 * box, then loads the subclass's rows once into mAllItems and filters them with an empty key. Each
 * keystroke refilters mAllItems into mShownItems, which both the adapter and the row click read,
 * so positions always refer to the filtered list. Quotes are read from the cache each time a row
 * is bound.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * A titled list of contracts with their last price and change, filtered by the text typed (code
 * or name); a row tap opens the contract detail (801001). The ranking, option filter and bond
 * repo pages name their rows in loadItems.
 */
public abstract class PbHQContractListActivity extends PbBaseActivity {

    /**
     * mAllItems is filled once from loadItems. mShownItems is the filtered subset that the
     * adapter, the row click and the detail page's stock array all read.
     */
    protected final ArrayList<PbNameTableItem> mAllItems = new ArrayList<PbNameTableItem>();
    protected final ArrayList<PbNameTableItem> mShownItems = new ArrayList<PbNameTableItem>();
    protected BaseAdapter mAdapter;

    protected abstract String getPageTitle();

    /**
     * Called once, near the end of onCreate; its result is copied into mAllItems with addAll, so
     * it must not be null.
     */
    protected abstract ArrayList<PbNameTableItem> loadItems();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_hq_contract_list_activity);
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText(getPageTitle());
        PbThemeManager theme = PbThemeManager.getInstance();
        theme.setBackgroundColor(getWindow().getDecorView(), "c_4_1");
        theme.setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_6");
        theme.setTextColorByResIdWithPbColorId(this, R.id.et_search, "c_1_6");
        theme.setEditTextHintColorByResIdWithPbColorId(this, R.id.et_search, "c_1_8");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_contract_list);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mShownItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mShownItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their inflated layout and are only rebound.
                if (convertView == null) {
                    convertView = View.inflate(PbHQContractListActivity.this, R.layout.pb_stock_search_item, null);
                }
                PbNameTableItem item = mShownItems.get(position);
                // A fresh record is filled from the quote cache on every bind, so a row shows what
                // the cache holds at bind time.
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, false);
                ((TextView) convertView.findViewById(R.id.tv_search_name)).setText(item.ContractName);
                ((TextView) convertView.findViewById(R.id.tv_search_code)).setText(item.ContractID);
                PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(convertView, R.id.tv_search_name, "c_1_6");
                PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(convertView, R.id.tv_search_code, "c_1_6");
                TextView price = (TextView) convertView.findViewById(R.id.tv_search_add);
                // The price cell's text and colour come from the same record field, so the colour
                // always belongs to the value shown.
                price.setText(PbViewTools.getStringByFieldID(record, 5));
                price.setTextColor(PbViewTools.getColorByFieldID(record, 5));
                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PbNameTableItem item = mShownItems.get(position);
                // The detail page's stock array is replaced by the filtered list, so that
                // stockindex (the tapped position in mShownItems) indexes the same item in it.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                PbGlobalData.getInstance().mCurrentStockArray.addAll(mShownItems);
                Intent intent = new Intent();
                intent.putExtra("market", item.MarketID);
                intent.putExtra("code", item.ContractID);
                intent.putExtra("groupflag", item.GroupFlag);
                intent.putExtra("stockindex", position);
                PbUIManager.getInstance().execUICommand(new PbUICommand(801001, PbHQContractListActivity.this, intent, false));
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters from mAllItems, so deleting characters widens the list
                // again.
                filter(s.toString());
            }
        });
        // Rows are loaded after the adapter exists because filter notifies mAdapter; filter("")
        // then shows every row.
        mAllItems.clear();
        mAllItems.addAll(loadItems());
        filter("");
    }

    protected void filter(String key) {
        // The key is normalised before matching: "  ag " becomes "AG". A null or blank key shows
        // every row.
        String k = key == null ? "" : key.trim().toUpperCase();
        mShownItems.clear();
        for (PbNameTableItem item : mAllItems) {
            if (k.isEmpty() || PbStockSearchActivity.matches(item.ContractID, item.ContractName, k)) {
                mShownItems.add(item);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /** All contracts of the markets of a market-id list. */
    protected static ArrayList<PbNameTableItem> itemsOfMarkets(ArrayList<String> marketIds) {
        ArrayList<PbNameTableItem> items = new ArrayList<PbNameTableItem>();
        if (marketIds != null) {
            for (String id : marketIds) {
                items.addAll(PbHQMarketBoardFragment.rowsByRule((short) PbSTD.StringToInt(id), "Market", null, null));
            }
        }
        return items;
    }
}
