/*
 * Builds the rows of a list of watched instruments, one row per PbNameTableItem, each showing a
 * name, a code, an alarm marker and a run of right-aligned quote cells. The column set comes from
 * updateNewTitle, which turns the title setting ids into titleIds; getView creates one TextView
 * per title when a row view is first inflated and fills each one from quote records looked up by
 * market and contract. findAlarm replaces the set of alarm keys and redraws the list. A click on a
 * row copies the whole list into global state and runs UI command 801001 with the row's market,
 * code, group flag and position.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.adapter.PbBaseHQAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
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
import java.util.HashMap;
import java.util.List;

public class PbTOfferSelfHQRightListAdapter extends PbBaseHQAdapter {

    private Context context;
    private Activity activity;
    /**
     * The row list is shared by reference; setDatas swaps it without any redraw call of its own.
     */
    private ArrayList<PbNameTableItem> datas;
    private int pageType;
    private LayoutInflater inflater;

    /**
     * Assigned only inside updateNewTitle when pageType is 803000; for any other page type it
     * stays null, so titleCount stays 0.
     */
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Number of quote cells created for each newly inflated row; when it is 0, getView returns
     * before filling the name, code or cells.
     */
    private int titleCount;
    private ArrayList<Integer> titleIds;

    private int columns = 5;
    private DisplayMetrics displayMetrics;

    /**
     * Keys are MarketID joined to ContractID as a string, e.g. market 1 with contract "600000"
     * gives "1600000"; only the keys are checked.
     */
    HashMap<String, String> alarmCodes = new HashMap<>();

    private int mTPosition;

    public int getmTPosition() {
        return mTPosition;
    }

    public void setmTPosition(int mTPosition) {
        this.mTPosition = mTPosition;
    }

    private PbSelfStockFragment fragment;

    private PbStockRecord stockRecord;

    /**
     * Titles are loaded here so that titleCount is known before the first row is inflated, since
     * each row's cell count is fixed when it is created.
     */
    public PbTOfferSelfHQRightListAdapter(Application application,
                                          Context context,
                                          PbSelfStockFragment fragment,
                                          ArrayList<PbNameTableItem> datas,
                                          boolean isqq,
                                          int columns,
                                          int pageType,
                                          Activity activity) {

        this.context = context;
        this.activity = activity;
        this.datas = datas;
        this.pageType = pageType;
        this.columns = columns;
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.activity);
        updateNewTitle();
        displayMetrics = PbViewTools.getScreenSize(context);

    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric setting id. Rows already
     * inflated keep their old number of cells after this runs; the fill loop in getView is bounded
     * by both the child count and titleIds.size().
     */
    public void updateNewTitle() {
        if (pageType == 803000) {
            titleSettings = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
        }
        // titleIds and titleCount are reset on every call and refilled only when settings exist.
        // After an empty list arrives, both stay empty.
        titleIds = new ArrayList<Integer>();
        titleCount = 0;
        if (titleSettings != null && titleSettings.size() > 0) {
            for (PbMyTitleSetting setting : titleSettings) {
                titleIds.add(Integer.parseInt(setting.id));
            }
            titleCount = titleIds.size();
        }
    }


    public ArrayList<PbNameTableItem> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<PbNameTableItem> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        if (datas == null) {
            return 0;
        } else {
            return datas.size();
        }
    }

    /**
     * A position outside the list makes ArrayList.get throw.
     */
    @Override
    public Object getItem(int position) {
        if (datas == null) {
            return null;
        } else {
            return datas.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Text size is read in pixels from the dimension resource and truncated to int; the 20 px
     * right padding keeps text off the next cell.
     */
    private TextView createTextView(ViewGroup.LayoutParams lp) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.pb_xxh_font25));
        textView.setText("");
        textView.setPadding(0, 0, 20, 0);
        textView.setLayoutParams(lp);
        return textView;
    }

    /**
     * Adds endIndex minus startIndex cells, e.g. 0 and 4 give four; equal indices add none.
     */
    private void addTextViews(int startIndex, int endIndex, LinearLayout layout, LinearLayout.LayoutParams lp) {
        if (endIndex < startIndex) {
            return;
        }

        for (int idx = startIndex; idx < endIndex; idx++) {
            TextView textView = createTextView(lp);
            layout.addView(textView);
        }
    }

    /**
     * Captures the row position and holder at bind time; getView installs new listeners on every
     * bind, so a recycled row never keeps an old position.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener{

        private int position;
        private ViewHolder holder;

        public clickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }
        @Override
        public void onClick(View v) {
            // The pressed background is set before the login and market checks, so it shows even
            // when navigation is then refused.
            if(v == holder.rightLayout || v == holder.itemLayout || v == holder.nameLayout){
                holder.rightLayout.setPressed(true);
                holder.rightLayout.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());
            }else {
                return;
            }
            // A visitor without a token, on a build that requires login for 801001, gets the
            // register page instead of the detail screen.
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                    && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }
            // Reads the list as it is at click time, using the position bound at the last getView.
            PbNameTableItem item = datas.get(position);
            if (PbDataTools.isStockQiQuan(item.MarketID) && (!(PbGlobalData.getInstance().isHQSupportGPQQ()))) {
                return;
            }
            if (item.MarketID == 0) {
                return;
            }

            // stockindex is an index into this copy, so both must come from the same datas list.
            PbGlobalData.getInstance().mCurrentStockArray.clear();
            PbGlobalData.getInstance().mCurrentStockArray.addAll(datas);
            Intent intent = new Intent();

            intent.putExtra("market", item.MarketID);
            intent.putExtra("code", item.ContractID);
            intent.putExtra("groupflag", item.GroupFlag);
            intent.putExtra("stockindex", position);
            PbUICommand command = new PbUICommand(801001, activity, intent, false);
            PbUIManager.getInstance().execUICommand(command);

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Always returns false, so the touch event still reaches the click and long-click
            // handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PbLog.d("pbQiHuoFragment", "unRegHandler");
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            // Only the inflation and holder setup run inside this lock; recycled views skip it.
            synchronized (this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_stock_right_listview_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
                holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);

                holder.alarmIcon = (ImageView) convertView.findViewById(R.id.item1_alarm);
                holder.lineView = convertView.findViewById(R.id.line_item);

                PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);

                //设置滚动监听事件
                if (fragment != null && (pageType == 803000) ){
                    fragment.addHViews(scrollView);
                }

                holder.scrollView = scrollView;

                int nameParts = 3;
                int columnParts = 2;

                // the screen width is split into nine parts: three for the name, two per data column
                int nameWidth = displayMetrics.widthPixels * nameParts / 9;
                // Integer math multiplies before dividing: on a 1080 px wide screen nameWidth is
                // 1080*3/9 = 360 and itemwidth is 1080*2/9 = 240.
                int itemwidth = displayMetrics.widthPixels * columnParts / 9;


                ViewGroup.LayoutParams nameLp = holder.nameLayout.getLayoutParams();
                nameLp.width = nameWidth;
                holder.nameLayout.setLayoutParams(nameLp);

                holder.nameText = (TextView) convertView.findViewById(R.id.item1);
                holder.codeText = (TextView) convertView.findViewById(R.id.item1_code);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                // The cell count is fixed here at inflation time from the current titleCount.
                addTextViews(0, titleCount, holder.itemLayout, lp);

                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameLayout.setOnClickListener(new clickListener(position, holder));
        holder.itemLayout.setOnClickListener(new clickListener(position, holder));
        // parent must be a ListView, or the cast throws ClassCastException.
        View.OnLongClickListener longClick = longTouchOfRow((ListView) parent, convertView, position);
        holder.nameLayout.setOnLongClickListener(longClick);
        holder.itemLayout.setOnLongClickListener(longClick);

        final PbNameTableItem item = (PbNameTableItem) getItem(position);
        // getItem returns null only when datas is null.
        if (item == null) {
            return null;
        }

        // Fresh records are filled on each bind. Options look up their underlying record through
        // OptionRecord, and other markets also load base info; biaodiRecord becomes null when
        // there is no underlying to show.
        PbStockRecord stockRecord = new PbStockRecord();
        PbStockRecord biaodiRecord = new PbStockRecord();
        PbStockBaseInfoRecord baseInfoRecord = new PbStockBaseInfoRecord();

        if (PbDataTools.isStockQiQuan(item.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, item.MarketID, item.ContractID, false);
            if (null != stockRecord.OptionRecord) {
                PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            } else {
                biaodiRecord = null;
            }
        } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, item.MarketID, item.ContractID, false);
            if (null != stockRecord.OptionRecord) {
                PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaodiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            } else {
                biaodiRecord = null;
            }
        } else {
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);
            PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(baseInfoRecord, item.MarketID, item.ContractID);
            biaodiRecord = null;
        }


        // Returning here leaves the name, code and alarm icon showing whatever a recycled view
        // held before.
        if (titleCount <= 0) {
            return convertView;
        }

        String codeName, codeCode;

        if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)
                || PbDataTools.isStockQiQuan(item.MarketID)) {
            codeName = item.ContractName;
            codeCode = PbViewTools.getStringByFieldID(stockRecord, 10);
            StringBuilder sb = new StringBuilder();
            ArrayList<String> tmpAry = new ArrayList<String>();
            // When the option name splits in two, the parts replace both the name and the code;
            // otherwise the code is field 10 of the quote record.
            if (PbDataTools.separateStringByGouGuorCP(codeName, tmpAry)) {
                codeName = tmpAry.get(0);
                codeCode = tmpAry.get(1);
            }
        } else {
            codeName = item.ContractName;
            codeCode = PbViewTools.getStringByFieldID(stockRecord, 10);
        }

        holder.nameText.setText(codeName);
        holder.codeText.setText(codeCode);

        if (hasAlarm(item)) {
            holder.alarmIcon.setVisibility(View.VISIBLE);
        } else {
            holder.alarmIcon.setVisibility(View.GONE);
        }


        for (int idx = 0; idx < holder.itemLayout.getChildCount() && idx < titleIds.size(); idx++) {
            if (holder.itemLayout.getChildAt(idx) instanceof TextView) {
                TextView textView = (TextView) holder.itemLayout.getChildAt(idx);
                // Child index is used as the title index. This assumes itemLayout holds only the
                // generated TextViews, in titleIds order; cells beyond titleIds.size() are
                // skipped.
                int fidx = titleIds.get(idx);
                String strHQ = PbViewTools.getStringByFieldIDAllMarket(stockRecord, fidx, biaodiRecord, baseInfoRecord);
                // Text and colour are set only when the string changes, so the colour is
                // recomputed only on a text change; getHQDownUpPrice still runs on every bind.
                if (!textView.getText().toString().equals(strHQ)) {
                    textView.setText(strHQ);
                    textView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, fidx));
                }
                getHQDownUpPrice(fidx, textView, baseInfoRecord, stockRecord);
            }
        }

        // This reads fragment without the null check used for scroll registration, so binding a
        // row with cells needs a non-null fragment.
        if (!fragment.isZXUPDOWN) {
            fragment.requestOptionalSorting();
        }

        // Theme colours are applied on every bind, so a recycled row picks up the current theme.
        convertView.setBackground(PbThemeManager.getInstance().getHQListItemPressBackgroundSelector());
        holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));

        return convertView;
    }

    /**
     * Stored as the row view's tag and read back when the view is recycled.
     */
    class ViewHolder {
        LinearLayout rightLayout;
        LinearLayout nameLayout;
        LinearLayout itemLayout;
        TextView nameText;
        TextView codeText;
        ImageView alarmIcon;

        View lineView;
        PbObserverCHScrollView scrollView;
    }

    /**
     * Clearing first drops earlier alarms; null entries and non-PbCodeInfo objects are skipped,
     * and duplicate codes collapse into one key. A null list throws.
     */
    public void findAlarm(List<Object> codes) {
        alarmCodes.clear();
        for (Object o : codes) {
            if (o != null && o instanceof PbCodeInfo) {
                alarmCodes.put(((PbCodeInfo) o).MarketID + ((PbCodeInfo) o).ContractID, ((PbCodeInfo) o).ContractID);
            }
        }
        notifyDataSetChanged();
    }

    private boolean hasAlarm(PbNameTableItem item) {
        return alarmCodes.containsKey(item.MarketID + item.ContractID);
    }
}
