/*
 * Single-line TextView that scrolls its text without end as a marquee. initData keeps its own copy
 * of the index list. updateData rebuilds the whole text from current quotes on each call, so it
 * must be called again whenever quotes refresh. Each entry is a name followed by three quote
 * fields, and the fields share one colour per entry.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 指数跑马灯: one scrolling line with each index's name, last price, change and change percent,
 * coloured against its base price. initData sets the indexes; updateData rereads their quotes.
 */
public class PbMarqueeView extends TextView {

    private final ArrayList<PbCodeInfo> mCodes = new ArrayList<PbCodeInfo>();

    public PbMarqueeView(Context context) {
        super(context);
        init();
    }

    public PbMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PbMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
        setGravity(Gravity.CENTER_VERTICAL);
        // The marquee only runs while the view is selected.
        setSelected(true);
    }

    public void initData(List<PbCodeInfo> codes) {
        mCodes.clear();
        if (codes != null) {
            mCodes.addAll(codes);
        }
    }

    public void updateData() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (PbCodeInfo code : mCodes) {
            if (code == null) {
                continue;
            }
            // A new record for each index, filled by the quote manager, so no values carry over
            // between entries.
            PbStockRecord record = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(record, code.MarketID, code.ContractID, true);
            // Uses the code's own name when the quote has none.
            String name = !TextUtils.isEmpty(record.ContractName) ? record.ContractName : code.ContractName;
            if (text.length() > 0) {
                text.append("    ");
            }
            text.append(name).append(' ');
            // The span starts after the name, so the name keeps the view's text colour while the
            // three fields take the record's colour.
            int start = text.length();
            text.append(PbViewTools.getStringByFieldID(record, 5)).append(' ')
                    .append(PbViewTools.getStringByFieldID(record, 17)).append(' ')
                    .append(PbViewTools.getStringByFieldID(record, 23));
            // The colour derived from field 5 applies to all three fields of the entry.
            text.setSpan(new ForegroundColorSpan(PbViewTools.getColorByFieldID(record, 5)), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        setText(text);
        // Selection is set again after the text is replaced, so the marquee keeps running.
        setSelected(true);
    }
}
