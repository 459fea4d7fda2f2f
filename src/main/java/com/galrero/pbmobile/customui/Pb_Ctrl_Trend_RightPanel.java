/*
 * Rebuilds both sections from scratch on each updateData call. The rows are the sell levels from
 * the farthest down to 卖一, then 买一 outward, then up to the last twelve deals, each as a three-cell
 * row. setWuDangNum must be called with the record before updateData to choose between one and
 * five levels. Prices are coloured against PbDataTools.getLastBasePrice.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Right panel of the trend chart: the five (or one) ask/bid levels on top and the latest deals
 * (time, price, volume) below.
 */
public class Pb_Ctrl_Trend_RightPanel extends LinearLayout {
    /**
     * Only the newest deals, up to this many, are drawn.
     */
    private static final int MAX_DEALS = 12;
    private static final String[] SELL_NAMES = {"卖五", "卖四", "卖三", "卖二", "卖一"};
    private static final String[] BUY_NAMES = {"买一", "买二", "买三", "买四", "买五"};

    private LinearLayout fiveLayout;
    private LinearLayout dealLayout;
    /**
     * Levels shown per side; stays 5 until setWuDangNum sets it otherwise.
     */
    private int wuDangNum = 5;

    public Pb_Ctrl_Trend_RightPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        fiveLayout = new LinearLayout(context);
        fiveLayout.setOrientation(VERTICAL);
        dealLayout = new LinearLayout(context);
        dealLayout.setOrientation(VERTICAL);
        addView(fiveLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Weight 1 with zero height lets the deal list take whatever height the quote levels
        // leave.
        addView(dealLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void goneMingXi() {
        dealLayout.setVisibility(View.GONE);
    }

    public void goneFive() {
        fiveLayout.setVisibility(View.GONE);
    }

    public void visibleFive() {
        fiveLayout.setVisibility(View.VISIBLE);
    }

    /** futures and gold/spot quote one level; stocks and options five */
    public void setWuDangNum(PbStockRecord record) {
        // A null record keeps the previous count.
        if (record == null) return;
        wuDangNum = (PbDataTools.isStockQH(record.MarketID, record.GroupFlag)
                || PbDataTools.isStockSHGoldTD(record.MarketID, record.GroupFlag)) ? 1 : 5;
    }

    /**
     * Name, price and volume share the width equally; only the price cell takes the given colour,
     * and the others take the theme's c_1_6.
     */
    private TextView row(LinearLayout parent, String name, String price, int color, String volume) {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        TextView[] cells = new TextView[3];
        String[] texts = {name, price, volume};
        for (int i = 0; i < 3; i++) {
            cells[i] = new TextView(getContext());
            cells[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            cells[i].setSingleLine();
            cells[i].setText(texts[i]);
            cells[i].setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
            cells[i].setTextColor(i == 1 ? color : PbThemeManager.getInstance().getColorById("c_1_6"));
            line.addView(cells[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        parent.addView(line);
        return cells[1];
    }

    public void updateData(PbStockRecord record, ArrayList<PbDealRecord> deals, int dataType) {
        fiveLayout.removeAllViews();
        dealLayout.removeAllViews();
        // After clearing, a missing record or quote leaves both sections empty.
        if (record == null || record.HQRecord == null) return;
        int base = PbDataTools.getLastBasePrice(record);
        int dec = record.PriceDecimal, rate = record.PriceRate;
        // Sell rows run top-down. With 5 levels, i goes 0 to 4 and level goes 4 to 0, so 卖五 shows
        // sellPrice[4] first. With 1 level, only i 4 runs, which is level 0, 卖一.
        for (int i = 5 - wuDangNum; i < 5; i++) {
            int level = 4 - i;
            int p = record.HQRecord.sellPrice[level];
            row(fiveLayout, SELL_NAMES[i], PbViewTools.getStringByPrice(p, record.HQRecord.nLastPrice, dec, rate),
                    PbViewTools.getColor(p, base), volume(record, record.HQRecord.sellVolume[level]));
        }
        for (int i = 0; i < wuDangNum; i++) {
            int p = record.HQRecord.buyPrice[i];
            row(fiveLayout, BUY_NAMES[i], PbViewTools.getStringByPrice(p, record.HQRecord.nLastPrice, dec, rate),
                    PbViewTools.getColor(p, base), volume(record, record.HQRecord.buyVolume[i]));
        }
        if (deals == null) return;
        // With 30 deals, i runs from 18 to 29; with fewer than twelve, all are shown, oldest
        // first.
        for (int i = Math.max(0, deals.size() - MAX_DEALS); i < deals.size(); i++) {
            PbDealRecord d = deals.get(i);
            // The deal time is divided by 100 before it is formatted as hh:mm.
            row(dealLayout, PbSTD.getTimeSringhhmm(d.time / 100), PbViewTools.getStringByPrice(d.now, record.HQRecord.nLastPrice, dec, rate),
                    PbViewTools.getColor(d.now, base), volume(record, d.volume));
        }
    }

    private static String volume(PbStockRecord record, double v) {
        // The cast drops the fractional part of the volume.
        return PbViewTools.getStringByVolume((long) v, record.MarketID, record.VolUnit, 6, false, false);
    }
}
