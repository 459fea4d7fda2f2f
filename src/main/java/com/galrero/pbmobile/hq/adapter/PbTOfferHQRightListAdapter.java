/*
 * Builds each quote row of a market board from the current contract list and from field ids taken
 * from the header setting of the page type. getView makes or reuses a row whose cell count matches
 * the field ids. It registers the row's horizontal scroller with the fragment so that all rows
 * scroll together. It then reads the latest quote for the contract from the matching data store
 * and fills one cell per field. After a header change, callers must call updateNewTitle and then
 * refresh the list; after setDatas they likewise need a refresh.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Quote rows of a market board: a fixed name block (3/9 of the screen) and one cell (2/9 each)
 * per column of the board's header setting, in a horizontal scroller that the host keeps in step
 * with the header. Tapping a row opens the contract detail (801001) with the whole list.
 * pageType is the board's market page type (10 stocks, 11 futures, 12 options, 13 spot,
 * 14 precious metals, 18 foreign, 20 futures options); it picks the header setting.
 */
public class PbTOfferHQRightListAdapter extends PbBaseHQAdapter {

    private final Context context;
    private final Activity activity;
    private final PbHQBaseFragment fragment;
    private ArrayList<PbNameTableItem> datas;
    private final int pageType;
    private final LayoutInflater inflater;
    private final DisplayMetrics displayMetrics;
    /**
     * Field ids of the cells, in header order. getView compares their count with a recycled row's
     * cell count to decide whether to rebuild that row.
     */
    private ArrayList<Integer> titleIds = new ArrayList<Integer>();

    public PbTOfferHQRightListAdapter(Application application, Context context, PbHQBaseFragment fragment,
                                      ArrayList<PbNameTableItem> datas, boolean isqq, int columns, int pageType,
                                      Activity activity) {
        this.context = context;
        this.activity = activity;
        this.fragment = fragment;
        this.datas = datas;
        this.pageType = pageType;
        this.inflater = LayoutInflater.from(activity);
        this.displayMetrics = PbViewTools.getScreenSize(context);
        // Field ids must be loaded before the first getView, because the cell count of each row
        // comes from them.
        updateNewTitle();
    }

    /**
     * Unknown page types, as well as 11, fall back to the futures header setting.
     */
    public static ArrayList<PbMyTitleSetting> getTitleSettings(int pageType) {
        PbGlobalData g = PbGlobalData.getInstance();
        switch (pageType) {
            case 10:
                return g.getGPTitleSettingArray_DZ();
            case 12:
                return g.getQQTitleSettingArray_DZ();
            case 13:
                return g.getXHTitleSettingArray_DZ();
            case 14:
                return g.getGJSTitleSettingArray_DZ();
            case 18:
                return g.getWPTitleSettingArray_DZ();
            case 20:
                return g.getQHQQTitleSettingArray_DZ();
            case 11:
            default:
                return g.getQHTitleSettingArray_DZ();
        }
    }

    public void updateNewTitle() {
        // A new list is assigned each time. Rows that were built for a different column count no
        // longer match in getView and are rebuilt there.
        titleIds = new ArrayList<Integer>();
        ArrayList<PbMyTitleSetting> settings = getTitleSettings(pageType);
        if (settings != null) {
            for (PbMyTitleSetting setting : settings) {
                // Each setting id is text converted with PbSTD.StringToInt. The setting order
                // becomes the column order.
                titleIds.add(PbSTD.StringToInt(setting.id));
            }
        }
    }

    public void setDatas(ArrayList<PbNameTableItem> datas) {
        // The list is kept by reference, not copied. The list only redraws after
        // notifyDataSetChanged.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void openDetail(int position) {
        // A visitor without a token is sent to the registration page instead of the detail page
        // when the global data says page 801001 needs a login check.
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
            PbRegisterManager.getInstance().showRegisterPage(false);
            return;
        }
        PbNameTableItem item = datas.get(position);
        // A row whose MarketID is 0 opens nothing.
        if (item.MarketID == 0) {
            return;
        }
        // The whole current list is copied into the shared mCurrentStockArray so the detail page
        // has every contract of the board. stockindex gives this row's place in that list.
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        PbGlobalData.getInstance().mCurrentStockArray.addAll(datas);
        Intent intent = new Intent();
        intent.putExtra("market", item.MarketID);
        intent.putExtra("code", item.ContractID);
        intent.putExtra("groupflag", item.GroupFlag);
        intent.putExtra("stockindex", position);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, activity, intent, false));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused only when it carries a holder whose cell count equals the
        // current field count. After updateNewTitle changes the column count, old rows are
        // inflated afresh.
        if (convertView == null || convertView.getTag() == null
                || ((ViewHolder) convertView.getTag()).cells.size() != titleIds.size()) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pb_hq_board_listview_item, null);
            holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.item1);
            holder.codeText = (TextView) convertView.findViewById(R.id.item1_code);
            holder.lineView = convertView.findViewById(R.id.line_item);
            PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
            // Each new row's scroller joins the fragment's set so that rows and header move
            // together. A row built without a fragment is not registered with any other view.
            if (fragment != null) {
                fragment.addHViews(scrollView);
            }
            ViewGroup.LayoutParams nameLp = holder.nameLayout.getLayoutParams();
            // The name block is 3/9 of the screen width and each cell is 2/9. On a 1080 px screen
            // that is 360 px and 240 px, so three cells fit beside the name and the rest are
            // reached by scrolling.
            nameLp.width = displayMetrics.widthPixels * 3 / 9;
            holder.nameLayout.setLayoutParams(nameLp);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 2 / 9, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            for (int i = 0; i < titleIds.size(); i++) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tv.setSingleLine(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pb_font_13));
                // 20 px of right padding keeps right-aligned values off the cell edge.
                tv.setPadding(0, 0, 20, 0);
                holder.itemLayout.addView(tv, lp);
                holder.cells.add(tv);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are set on every bind, not only when the row is created, so a recycled row
        // opens its new position.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(position);
            }
        };
        holder.nameLayout.setOnClickListener(click);
        holder.itemLayout.setOnClickListener(click);
        // The cells take the touch, so the long click is forwarded to the list's item long-click
        // listener. The parent is cast to ListView, so this adapter must be attached to a
        // ListView.
        View.OnLongClickListener longClick = longTouchOfRow((ListView) parent, convertView, position);
        holder.nameLayout.setOnLongClickListener(longClick);
        holder.itemLayout.setOnLongClickListener(longClick);

        PbNameTableItem item = datas.get(position);
        // Fresh records are made on every bind, so no values carry over from a previous row.
        // biaodiRecord stays null unless the contract is an option with an option record.
        PbStockRecord stockRecord = new PbStockRecord();
        PbStockRecord biaodiRecord = null;
        PbStockBaseInfoRecord baseInfoRecord = new PbStockBaseInfoRecord();
        // Stock options and futures options read their own stores and look up the quote of the
        // underlying when an option record is present. Other contracts read the general store plus
        // base info, which stays empty for options.
        if (PbDataTools.isStockQiQuan(item.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, item.MarketID, item.ContractID, false);
            if (stockRecord.OptionRecord != null) {
                biaodiRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            }
        } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, item.MarketID, item.ContractID, false);
            if (stockRecord.OptionRecord != null) {
                biaodiRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaodiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            }
        } else {
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);
            PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(baseInfoRecord, item.MarketID, item.ContractID);
        }

        holder.nameText.setText(item.ContractName);
        holder.codeText.setText(item.ContractID);
        // Cells are filled in field order: text and colour come from PbViewTools, then the
        // base-class hook puts in the placeholder when the text came out empty.
        for (int idx = 0; idx < holder.cells.size(); idx++) {
            TextView tv = holder.cells.get(idx);
            int fid = titleIds.get(idx);
            tv.setText(PbViewTools.getStringByFieldIDAllMarket(stockRecord, fid, biaodiRecord, baseInfoRecord));
            tv.setTextColor(PbViewTools.getColorByFieldID(stockRecord, fid));
            getHQDownUpPrice(fid, tv, baseInfoRecord, stockRecord);
        }
        // Name, code and divider colours are set again on every bind, so a theme change shows on
        // recycled rows too.
        holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        return convertView;
    }

    /**
     * Row holder. cells is in field-id order, and its size is the recycle test in getView.
     */
    static class ViewHolder {
        LinearLayout nameLayout;
        LinearLayout itemLayout;
        TextView nameText;
        TextView codeText;
        View lineView;
        final ArrayList<TextView> cells = new ArrayList<TextView>();
    }
}
