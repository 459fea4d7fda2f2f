/*
 * onCreate walks every market and keeps only the stock-option ones. Each non-null name-table item
 * is copied into two parallel lists: options holds the items and names holds the shown text. A
 * list position therefore indexes options directly. A tap stores that item's market and code as
 * the current option in PbGlobalData, then issues a UI command for page 802201.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * 期权交易选合约（页面 802207）：列出股票期权市场的合约，点一个把它设为当前期权，回到期权交易页（802201）。
 */
public class PbQQTradeOptionSelectActivity extends PbBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept in step with the names given to the adapter: entry i here is row i of the list, so the
     * two lists must always be appended together.
     */
    private final ArrayList<PbNameTableItem> options = new ArrayList<PbNameTableItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerId = 802207;
        mOwner = mPagerId;
        mReceiver = mPagerId;
        setContentView(R.layout.pb_qq_trade_option_select_activity);
        findViewById(R.id.rl_option_select_head).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));
        findViewById(R.id.img_public_head_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ArrayList<String> names = new ArrayList<String>();
        for (PbMarketBasicInfo info : PbHQDataManager.getInstance().getMarketInfo().getItems()) {
            if (!PbDataTools.isStockQiQuan(info.MarketID)) {
                continue;
            }
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(info.MarketID);
            // A market without a name table adds no rows; the count comes from getNum for this
            // market, narrowed to int.
            int count = table == null ? 0 : (int) table.getNum(info.MarketID);
            for (int i = 0; i < count; i++) {
                PbNameTableItem item = table.getItemData(i);
                // A null item is skipped in both lists at once, which keeps them aligned.
                if (item != null) {
                    options.add(item);
                    // Row text is the contract name, two spaces, then the contract id.
                    names.add(item.ContractName + "  " + item.ContractID);
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.lv_option_select);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.pb_trade_contract_search_item, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the adapter built on names, and it is valid here because both
        // lists grew together.
        PbNameTableItem item = options.get(position);
        PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo(item.MarketID, item.ContractID));
        Intent intent = new Intent();
        intent.putExtra("pageId", 802201);
        // The target page id also travels in the intent under "pageId".
        PbUIManager.getInstance().execUICommand(new PbUICommand(802201, this, intent, true));
    }
}
