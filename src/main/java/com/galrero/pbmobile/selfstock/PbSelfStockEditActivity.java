/*
 * The page edits a local copy of the watchlist in stocks and keeps the ticked keys in selected.
 * Every edit (move, move to top, delete) snapshots the list, changes stocks in place, redraws, and
 * sends the old and new lists to the store in commit. The screen shows the new order at once,
 * without waiting for the store. A successful 90005 reply then rebuilds stocks from the store and
 * drops ticks for contracts that are gone.
 */
package com.galrero.pbmobile.selfstock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.settings.PbMyTitleSettingFragment;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashSet;

import net.minidev.json.JSONObject;

/**
 * 编辑自选 (page 803001): the watchlist in its stored order. A row's handle drags it to another
 * place, its "置顶" button moves it to the top, ticked rows are deleted together. Each change is
 * sent to the watchlist store with PbSelfStockManager.updateSelfStock (old list, new list); the
 * store's 90005 reply reloads the list, and the watchlist page shows the new order when it shows
 * again. The header button opens the watchlist's header-column setting (803003).
 */
public class PbSelfStockEditActivity extends PbBaseActivity implements View.OnClickListener {

    /**
     * Rows in display order; only loadStocks and the edit methods change it.
     */
    private final ArrayList<PbNameTableItem> stocks = new ArrayList<PbNameTableItem>();
    /**
     * Ticks are keyed by market:code rather than by position, so they survive drags and reloads
     * that reorder the rows.
     */
    private final HashSet<String> selected = new HashSet<String>();
    private PbDragSortListView listView;
    private EditAdapter adapter;
    private TextView selectAllButton;
    private TextView deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerId = 803001;
        mOwner = 803001;
        mReceiver = 803001;
        // handler is a field initialiser, so it already exists when onCreate assigns it here.
        mBaseHandler = handler;
        setContentView(R.layout.pb_selfstock_edit_activity);

        findViewById(R.id.img_public_head_left_back).setOnClickListener(this);
        findViewById(R.id.tv_public_head_right).setOnClickListener(this);
        selectAllButton = (TextView) findViewById(R.id.tv_selfstock_select_all);
        selectAllButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.tv_selfstock_delete);
        deleteButton.setOnClickListener(this);

        listView = (PbDragSortListView) findViewById(R.id.lv_selfstock_edit);
        adapter = new EditAdapter(this);
        listView.setAdapter(adapter);
        listView.setDragEnabled(true);
        // Drag results arrive as from/to row positions and go through moveStock, the same path as
        // the top button.
        listView.setDropListener(new PbDragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                moveStock(from, to);
            }
        });
        applyThemeColors();
        loadStocks();
    }

    private void applyThemeColors() {
        PbThemeManager theme = PbThemeManager.getInstance();
        theme.setBackgroundColorByResIdWithPbColorId(this, R.id.ll_selfstock_edit, "c_4_1");
        theme.setBackgroundColorByResIdWithPbColorId(this, R.id.ind_selfstock_edit_head, "c_2_1");
        theme.setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        theme.setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_right, "c_1_4");
        theme.setBackgroundColorByResIdWithPbColorId(this, R.id.line_selfstock_edit_bottom, "c_4_12");
        theme.setTextColorByResIdWithPbColorId(this, R.id.tv_selfstock_select_all, "c_1_6");
        theme.setTextColorByResIdWithPbColorId(this, R.id.tv_selfstock_delete, "c_1_1");
    }

    /**
     * Rebuilds the rows from the stored watchlist; entries without a name table are left out, as on
     * the watchlist page.
     */
    private void loadStocks() {
        stocks.clear();
        // The loop runs over a copy of the store's list, not over the list itself.
        ArrayList<PbCodeInfo> codes = new ArrayList<PbCodeInfo>(PbSelfStockManager.getInstance().getSelfStockList());
        for (PbCodeInfo code : codes) {
            if (code == null) {
                continue;
            }
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(code.MarketID);
            // Entries whose market has no name table are skipped, so stocks can be shorter than
            // the stored watchlist.
            if (nameTable == null) {
                continue;
            }
            PbNameTableItem item = new PbNameTableItem();
            nameTable.getItemData(item, code.MarketID, code.ContractID);
            stocks.add(item);
        }
        // Keys of the rebuilt rows. retainAll drops ticks for contracts that left the list, so the
        // delete count covers only rows that are shown.
        HashSet<String> present = new HashSet<String>();
        for (PbNameTableItem item : stocks) {
            present.add(keyOf(item));
        }
        selected.retainAll(present);
        refreshViews();
    }

    private void refreshViews() {
        adapter.notifyDataSetChanged();
        // Example: three ticked rows show the delete label followed by (3); with none ticked, the
        // label shows alone.
        deleteButton.setText(selected.isEmpty() ? getString(R.string.IDS_SelfStock_Delete)
                : String.format("%s(%d)", getString(R.string.IDS_SelfStock_Delete), selected.size()));
    }

    private static String keyOf(PbNameTableItem item) {
        // Example: market 1 and code 600000 give 1:600000.
        return item.MarketID + ":" + item.ContractID;
    }

    void moveStock(int from, int to) {
        // Out-of-range or equal positions do nothing, so a drop that changes nothing sends no
        // update to the store.
        if (from == to || from < 0 || to < 0 || from >= stocks.size() || to >= stocks.size()) {
            return;
        }
        // The snapshot is taken before the change, because commit hands it to the store as the old
        // list.
        ArrayList<PbNameTableItem> old = new ArrayList<PbNameTableItem>(stocks);
        PbNameTableItem item = stocks.remove(from);
        // Remove, then insert: moving row 4 to 1 in A B C D E gives A E B C D.
        stocks.add(to, item);
        commit(old);
    }

    void deleteSelected() {
        if (selected.isEmpty()) {
            return;
        }
        ArrayList<PbNameTableItem> old = new ArrayList<PbNameTableItem>(stocks);
        // Walks backwards so that removing a row does not shift the rows still to be checked.
        for (int i = stocks.size() - 1; i >= 0; i--) {
            if (selected.contains(keyOf(stocks.get(i)))) {
                stocks.remove(i);
            }
        }
        // Ticks are cleared before commit, so the redraw in commit shows the count gone.
        selected.clear();
        commit(old);
    }

    private void commit(ArrayList<PbNameTableItem> old) {
        // The screen is redrawn before the store call, and the store gets a copy of stocks, so
        // later local edits do not change what was sent.
        refreshViews();
        PbSelfStockManager.getInstance().updateSelfStock(mOwner, mReceiver, "3", old,
                new ArrayList<PbNameTableItem>(stocks));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.tv_public_head_right) {
            Intent intent = new Intent();
            intent.putExtra(PbMyTitleSettingFragment.KEY_TITLE_FILE, "PbSelfTitleSetting.xml");
            PbUIManager.getInstance().execUICommand(new PbUICommand(803003, this, intent, false));
        } else if (id == R.id.tv_selfstock_select_all) {
            // Works as a toggle: when every row is ticked it clears them all, otherwise it ticks
            // them all.
            if (selected.size() == stocks.size()) {
                selected.clear();
            } else {
                for (PbNameTableItem item : stocks) {
                    selected.add(keyOf(item));
                }
            }
            refreshViews();
        } else if (id == R.id.tv_selfstock_delete) {
            deleteSelected();
        }
    }

    private class EditAdapter extends BaseAdapter {
        private final Context context;

        EditAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return stocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows get their text, tick state, colours and both listeners set again
                // below.
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_selfstock_edit_item, parent, false);
            }
            final PbNameTableItem item = stocks.get(position);
            // The key is captured for the tick toggle and the position for the top button; both
            // are refreshed each time the row is drawn.
            final String key = keyOf(item);
            TextView name = (TextView) convertView.findViewById(R.id.tv_selfstock_edit_name);
            TextView code = (TextView) convertView.findViewById(R.id.tv_selfstock_edit_code);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_selfstock_edit);
            name.setText(item.ContractName);
            code.setText(item.ContractID);
            check.setChecked(selected.contains(key));
            PbThemeManager theme = PbThemeManager.getInstance();
            name.setTextColor(theme.getColorById("c_1_6"));
            code.setTextColor(theme.getColorById("c_1_7"));
            convertView.findViewById(R.id.line_selfstock_edit_item).setBackgroundColor(theme.getColorById("c_4_12"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false for an unticked row, which is then ticked, so one tap
                    // toggles the tick.
                    if (!selected.remove(key)) {
                        selected.add(key);
                    }
                    refreshViews();
                }
            });
            convertView.findViewById(R.id.iv_selfstock_edit_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving to 0 goes through moveStock, so a row already at the top sends
                    // nothing.
                    moveStock(position, 0);
                }
            });
            return convertView;
        }
    }

    private final PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that preHandleMessage does not pass on are dropped before the bundle is
            // read.
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle = msg.getData();
            int moduleId = bundle.getInt("moduleId");
            int functionNo = bundle.getInt("functionNO");
            switch (msg.what) {
                case 1000:
                    // The store answers every change with the whole list, already parsed into
                    // PbSelfStockManager.
                    if (moduleId == 90005 && bundle.getLong("errorCode") >= 0) {
                        loadStocks();
                    }
                    break;
                case 1002:
                    if (functionNo == 56005) {
                        processPopWindow((JSONObject) bundle.getSerializable("jData"), bundle.getInt("reservId"));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
