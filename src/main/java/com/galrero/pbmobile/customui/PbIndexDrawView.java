/*
 * Draws a two-panel stock chart: candlesticks with a main-index overlay in the upper panel and one
 * technical (sub) index in the lower panel. Subclasses supply the K-line records, stock record,
 * cycle code, x offset and title index through the abstract getters; the geometry fields
 * (mLineLeft, mKlineTopY, mTechTopY, m_iShowNum and the like) start at zero and are only read
 * here, so they must be set before drawing. Each onDraw paints the background, then the main
 * panel, then the sub panel, then the drawRule hook, with textPaint and linePaint shared and
 * restyled by every step. The chosen indexes come from the PbIndexManager singleton and their ids
 * are saved back to it, while calculation instances are cached per IndexId. A touch near the
 * sub-index title is reported to an AreaClickListener.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import cn.priderex.authsdk.util.DisplayUtil;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.IndexCaculator;
import com.galrero.pbmobile.customui.indexgraph.IndexInterface;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.indexgraph.PbYCandle;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PbIndexDrawView extends View {
    /**
     * Starting width in pixels of one candle slot; the constructor uses it for both m_iItemWidth
     * and m_iItemWidth_Base.
     */
    protected static final int DEFAULT_KLINE_WIDTH = 15;
    protected static final int MAX_KLINE_WIDTH = 25;
    protected static final int MIN_ITEM_WIDTH = 1;
    protected final RectF mRectF = new RectF();
    protected final int RULE_TEXT_COLOR = PbThemeManager.getInstance().getColorById("c_1_5");
    protected final int RULE_BCG_COLOR = PbThemeManager.getInstance().getColorById("c_5_19");
    /**
     * Height of text at mFontSize; the main panel reserves this much above and below the plotted
     * prices for the high, low and time labels.
     */
    protected int mFontH = 0;
    /**
     * Record index drawn in the leftmost slot; every data lookup adds it, so data index m_iStart +
     * i belongs to slot i.
     */
    protected int m_iStart;
    /**
     * Number of candle slots across the panel. It stays zero until a subclass sets it, and with
     * zero no candles, curves or bars are drawn.
     */
    protected int m_iShowNum;
    /**
     * One slot's horizontal pitch is m_iItemWidth + m_iSeparate, e.g. 15 + 2 = 17 pixels with the
     * constructor's values.
     */
    protected int m_iSeparate;// 间隔宽度
    protected int m_iItemWidth;
    protected int m_iItemWidth_Base;// K线基础宽度
    /**
     * Colour i paints title i in drawTitleString, and a title with no colour is never drawn, so at
     * most seven main titles appear.
     */
    final int[] mainColors = new int[]{ // 指标名称色
            PbThemeManager.getInstance().getColorById("c_1_6"),
            PbThemeManager.getInstance().getColorById("c_5_12"),
            PbThemeManager.getInstance().getColorById("c_5_13"),
            PbThemeManager.getInstance().getColorById("c_5_14"),
            PbThemeManager.getInstance().getColorById("c_5_15"),
            PbThemeManager.getInstance().getColorById("c_5_16"),
            PbThemeManager.getInstance().getColorById("c_5_17")};

    /**
     * drawMainCurves stops at the length of this array, so at most six main-index outputs are
     * plotted.
     */
    final int[] curveColors = new int[]{// 主图曲线色
            PbThemeManager.getInstance().getColorById("c_5_12"),
            PbThemeManager.getInstance().getColorById("c_5_13"),
            PbThemeManager.getInstance().getColorById("c_5_14"),
            PbThemeManager.getInstance().getColorById("c_5_15"),
            PbThemeManager.getInstance().getColorById("c_5_16"),
            PbThemeManager.getInstance().getColorById("c_5_17")};

    /**
     * These two fields hold the same array objects as mainColors and curveColors, so a change to
     * an element shows up under both names.
     */
    final int[] titleColors = mainColors; // 副图指标名称色
    final int[] techCurveColors = curveColors; // 副图参数色
    protected int mLeft = 0;
    protected int mRight = 0;
    /**
     * Baseline Y passed to drawTitleString for the main-index titles.
     */
    protected int mStockPanelY = 0;
    protected int mLineLeft = 0;
    protected int mLineRight = 0;
    protected int mKlineTopY = 0;
    protected int mKlineBottomY = 0;
    /**
     * Y of the dashed middle line drawn by drawBackground.
     */
    protected int mKlineMiddleY = 0;
    protected int mTechTopY = 0;
    protected int mTechBottomY = 0;
    protected double mLineSpace = 0;
    /**
     * Pixels per price unit from the last main-panel draw, kept after drawIMainIndex returns.
     */
    protected double mDivscale;

    /**
     * Highest high and lowest low among the visible candles alone, before index values widen the
     * scale; drawHighPrice and drawLowPrice compare each record to these to find the candle to
     * label.
     */
    protected int mMaxPrice;
    /**
     * The widened scale's ends pushed out by one font height expressed in price units, as computed
     * in drawIMainIndex.
     */
    protected int mMaxPriceWithAva;
    protected int mMinPrice;
    protected int mMinPriceWithAva;
    /**
     * Set by drawIMainIndex on every draw and read by drawISubIndex, getCeilKValue and
     * getCeilValue, which is one reason the main panel must be drawn before the sub panel.
     */
    protected int mKLineNum = 0;
    protected boolean m_bScrolling = false;

    protected float mFontSize;
    protected int titlePadding;
    protected int subGraphPadding;
    protected int m_iScreenNum;

    IndexInterface mainIndexImpl;
    PbIndexBean mainIndexBean;
    IndexInterface subIndexImpl;
    PbIndexBean subIndexBean;
    /**
     * Created on the first lookup; entries are added only when createIndexImpl returns non-null,
     * so a failed creation is tried again on the next selection.
     */
    HashMap<String, IndexInterface> indexImplCache; //缓存指标图形计算实例
    /**
     * Hit-area edges written by drawTechTitle during each draw and read by isInTouchArea; both
     * stay zero until the sub panel has drawn once.
     */
    int techTitleRight;
    int techTitleTop;
    /**
     * Positions in selectedSubIndexs and selectedMainIndexs; setNextTechType and setNextMainType
     * advance them and wrap to zero.
     */
    int subIndexPos;
    int mainIndexPos;
    protected ArrayList<PbIndexBean> selectedSubIndexs;
    protected ArrayList<PbIndexBean> selectedMainIndexs;
    AreaClickListener areaClickListener;
    Paint circleDotPaint;
    Paint titleBgPaint;
    Rect tempRect = new Rect();
    /**
     * Private and only ever false in this class, so the fixed-default branch in the constructor is
     * never taken and updateAllSelectedIndexs always re-reads the lists.
     */
    private boolean mDefaultIndexEnabled = false;
    private boolean mFixedIndex = false;

    boolean indexPopWindowDismissed = true;


    /**
     * The boolean decides whether the sub-index title is drawn as a boxed label showing only the
     * index id (see drawTechTitle).
     */
    public PbIndexDrawView(@NonNull Context context, boolean fixedIndex) {
        super(context);
        // textPaint is declared further down with an initializer, but Java runs field initializers
        // before the constructor body, so it already exists here.
        textPaint.setAntiAlias(true);
        titleBgPaint = new Paint();
        // Radius in pixels of each marker drawn for a CIRCLEDOT output.
        dotCircleRadius = DisplayUtil.dip2px(context,2);
        mFontSize = getResources().getDimension(R.dimen.pb_font_17);
        mFontH = PbViewTools.getFontHeight(mFontSize);
        m_iStart = 0;
        m_iSeparate = 2;
        m_iItemWidth = DEFAULT_KLINE_WIDTH;
        m_iItemWidth_Base = DEFAULT_KLINE_WIDTH;
        titlePadding = DisplayUtil.dip2px(context,5);

        subGraphPadding = DisplayUtil.dip2px(context,4);

        selectedSubIndexs = PbIndexManager.getInstance()
                .getSelectedSubIndex();
        selectedMainIndexs = PbIndexManager.getInstance().getSelectedMainIndexs();
        mFixedIndex = fixedIndex;
        // With mDefaultIndexEnabled false this always takes the else branch, restoring the indexes
        // last chosen through PbIndexManager.
        if (mFixedIndex && mDefaultIndexEnabled) {
            //默认指标，未启用
            setMainIndex(PbIndexManager.getInstance().getIndexByID("MA"));
            setSubIndex(PbIndexManager.getInstance().getIndexByID("VOL"));
        } else {
            String previousSubIndicatorId = PbIndexManager.getInstance().getPreviousSubIndicatorId();
            String previousMainIndicatorId = PbIndexManager.getInstance().getPreviousMainIndicatorId();
            // findIndexOf yields 0 for an id no longer in the list, so a removed index falls back
            // to the first entry; the setters then store that entry's id as the new previous id.
            int subIndexPosition = findIndexOf(selectedSubIndexs, previousSubIndicatorId);
            int mainIndexPositon = findIndexOf(selectedMainIndexs, previousMainIndicatorId);
            setSelectedSubIndexPosition(subIndexPosition);
            setSelectedMainIndexPosition(mainIndexPositon);
        }
    }

    /**
     * Finds the first entry whose IndexId equals the id, ignoring case. It returns 0 when the list
     * or id is null or nothing matches, so 0 cannot tell "first entry" from "not found". Example:
     * for entries MA and BOLL, "boll" gives 1 and "KDJ" gives 0.
     */
    private int findIndexOf(ArrayList<PbIndexBean> indexBeens, String previoussubindicatorId) {
        int ret = 0;
        if (indexBeens == null || previoussubindicatorId == null) {
            return ret;
        }
        for (int i = 0; i < indexBeens.size(); i++) {
            if (previoussubindicatorId.equalsIgnoreCase(indexBeens.get(i).IndexId)) {
                return i;
            }
        }
        return ret;
    }

    /**
     * Returns the field itself, so a caller sees later reassignments only by calling again.
     */
    public ArrayList<PbIndexBean> getSelectedSubIndexs() {
        return selectedSubIndexs;
    }

    public void updateAllSelectedIndexs() {
        // Runs the refresh in every case except the fixed default mode, which is never active
        // because mDefaultIndexEnabled stays false.
        if (!mFixedIndex || !mDefaultIndexEnabled) {
            selectedSubIndexs = PbIndexManager.getInstance().getSelectedSubIndex();
            selectedMainIndexs = PbIndexManager.getInstance().getSelectedMainIndexs();
            //更新位置，防止新加入的指标在之前位置
            //判断之前的位置是否存在
            String previousSubIndicatorId = PbIndexManager.getInstance().getPreviousSubIndicatorId();
            String previousMainIndicatorId = PbIndexManager.getInstance().getPreviousMainIndicatorId();

            // The positions are looked up again by id because insertions into the manager's lists
            // can move the previous index to a different slot.
            subIndexPos = findIndexOf(selectedSubIndexs, previousSubIndicatorId);
            mainIndexPos = findIndexOf(selectedMainIndexs, previousMainIndicatorId);
            setSelectedSubIndexPosition(subIndexPos);
            setSelectedMainIndexPosition(mainIndexPos);
        }
    }


    /**
     * Cycles the sub index forward and wraps after the last entry; with three entries, position 2
     * moves to 0.
     */
    protected void setNextTechType() {
        subIndexPos++;
        if (subIndexPos == selectedSubIndexs.size()) {
            subIndexPos = 0;
        }
        setSelectedSubIndexPosition(subIndexPos);
    }

    public void setSelectedSubIndexPosition(int position) {
        // A null list or a position at or past the end is ignored, and every field is left as it
        // was.
        if (selectedSubIndexs == null || position >= selectedSubIndexs.size()) return;
        subIndexPos = position;
        PbIndexBean subIndexBean = selectedSubIndexs.get(position);
        setSubIndex(subIndexBean);
        // Persisting the id lets the next constructor or updateAllSelectedIndexs restore this
        // choice by id rather than by position.
        PbIndexManager.getInstance().savePreviousSubIndicatorId(subIndexBean.IndexId);
    }

    /**
     * Same wrap-around as setNextTechType, applied to the main-index list.
     */
    protected void setNextMainType() {
        mainIndexPos++;
        if (mainIndexPos == selectedMainIndexs.size()) {
            mainIndexPos = 0;
        }
        setSelectedMainIndexPosition(mainIndexPos);
    }

    public void setSelectedMainIndexPosition(int position) {
        if (selectedMainIndexs == null || position >= selectedMainIndexs.size()) return;
        mainIndexPos = position;
        PbIndexBean mainIndexBean = selectedMainIndexs.get(position);
        setMainIndex(mainIndexBean);
        PbIndexManager.getInstance().savePreviousMainIndicatorId(mainIndexBean.IndexId);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndexView(canvas);
    }

    /**
     * The order matters: the background is painted first so the panels draw over it,
     * drawIMainIndex sets mKLineNum before drawISubIndex checks it, and drawRule runs last so a
     * subclass can overlay everything.
     */
    protected void drawIndexView(Canvas canvas) {
        drawBackground(canvas);
        drawIMainIndex(canvas);
        drawISubIndex(canvas);
        drawRule(canvas);
    }

    /**
     * Record index whose values the index titles show; passed to getTitles for both panels.
     */
    protected abstract int getKIndex();

    protected abstract PbStockRecord getStockRecord();

    /**
     * Period code; formatTimeText prints a full date for codes 1, 2 and 3 and month-day plus time
     * for any other.
     */
    protected abstract int getCycle();

    /**
     * Number of slot widths by which candles and volume bars are shifted right from mLineLeft.
     */
    protected abstract int getXOffset();

    /**
     * A null list makes both panels skip their data drawing.
     */
    protected abstract ArrayList<PbKLineRecord> getKLineRecords();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // X is relative to the view, while the listener is given the raw screen Y from getRawY.
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        if (isInTouchArea(touchX, touchY)) {
            if (areaClickListener != null) areaClickListener.onAreaClick(touchX, (int) event.getRawY());
        }
        // The super result is returned whether or not the listener fired, so the area click does
        // not claim the event by itself.
        return super.onTouchEvent(event);
    }

    public void setIndexPopWindowOnDismiss(boolean dismissed) {
        // The flag is stored and a redraw is requested; onDraw itself never reads the flag.
        indexPopWindowDismissed = dismissed;
        invalidate();
    }

    /**
     * Accepts a box from mLeft to techTitleRight plus 10dp across, and from techTitleTop minus
     * 10dp to mTechTopY plus 10dp down. Example: with 10dp equal to 30px, techTitleRight 120 and
     * mTechTopY 600, a touch at (140, 610) is inside.
     */
    private boolean isInTouchArea(int touchX, int touchY) {
        int tolerance = PbDisplayUtils.dp2px(getContext(), 10);
        boolean isXContain = touchX >= mLeft && touchX <= techTitleRight + tolerance;
        boolean isYContain = touchY >= techTitleTop - tolerance && touchY <= mTechTopY + tolerance;
        return isXContain && isYContain;
    }

    protected void setMainIndex(PbIndexBean mainIndexBean) {
        // A null bean clears mainIndexBean but keeps the previous mainIndexImpl, which
        // drawIMainIndex still uses.
        this.mainIndexBean = mainIndexBean;
        if (this.mainIndexBean != null)
            mainIndexImpl = getIndexImpl(this.mainIndexBean);
    }

    protected void setSubIndex(PbIndexBean subIndexBean) {
        // Same rule as setMainIndex: a null bean keeps the old subIndexImpl, but drawISubIndex
        // then returns early because subIndexBean is null.
        this.subIndexBean = subIndexBean;
        if (this.subIndexBean != null)
            subIndexImpl = getIndexImpl(this.subIndexBean);
    }

    /**
     * Returns the cached instance for the bean's IndexId, otherwise asks PbIndexManager for a new
     * one and caches it only if one was made.
     */
    private IndexInterface getIndexImpl(PbIndexBean indexBean) {
        if (indexImplCache == null)
            indexImplCache = new HashMap<>();
        if (indexImplCache.get(indexBean.IndexId) != null) {
            return indexImplCache.get(indexBean.IndexId);
        }
        IndexInterface temp = PbIndexManager.getInstance().createIndexImpl(indexBean);
        if (temp != null)
            indexImplCache.put(indexBean.IndexId, temp);
        return temp;
    }

    protected void drawIMainIndex(Canvas canvas) {
        ArrayList<PbKLineRecord> klineRecords = getKLineRecords();
        if (klineRecords == null) {
            return;
        }
        // Recorded even when the list is empty, so drawISubIndex sees zero and skips the sub panel
        // too.
        mKLineNum = klineRecords.size();
        if (mKLineNum != 0 && getStockRecord() != null) {
            final int cycle = getCycle();
            final int xOffset = getXOffset();
            final int kIndex = getKIndex();
            // Limits the scan to the records left after m_iStart. Example: 100 records, m_iStart
            // 80 and m_iShowNum 30 give 20.
            int showCount = Math.min(m_iShowNum, klineRecords.size() - m_iStart);
            Pair<Integer, Integer> maxMinPair = getCeilKValue(klineRecords, m_iStart, showCount);
            mMaxPrice = maxMinPair.first;
            mMinPrice = maxMinPair.second;
            // An empty array means no curves, titles or starts when there is no main index.
            double[][] indexData = new double[][]{};

            if (mainIndexImpl != null) {
                // The index gets the full record list plus the window, and its output arrays are
                // indexed by absolute record index, as the curve drawers read them.
                indexData = mainIndexImpl.getIndexData(m_iStart, mKLineNum, getKLineRecords(), m_iShowNum);
            }

            //计算每个均线点的最大最小值
            Pair<Integer, Integer> techValuePair = getCeilValue(new Pair<>(maxMinPair.first, maxMinPair.second), indexData, m_iStart, showCount);

            int newMax = techValuePair.first;
            int newMin = techValuePair.second;

            // Y轴刻度
            double allPriceDiff = newMax - newMin;
            // Pixels per price unit over the panel height minus two font heights. The difference
            // is never zero, because getCeilKValue forces max above min and getCeilValue only
            // widens. Example: top 100, bottom 500 and mFontH 30 leave 340 px; a range of 6000
            // gives about 0.0567.
            double divscale = (mKlineBottomY - mKlineTopY - (mFontH * 2)) / allPriceDiff;

            // One font height converted to price units, about 529 in the example above, added
            // above the max and taken off the min.
            mMaxPriceWithAva = (int) (mFontH / divscale) + newMax;
            mMinPriceWithAva = newMin - (int) (mFontH / divscale);
            mDivscale = divscale;
            // Candles go before the titles and curves so those draw on top.
            drawKCandle(canvas, newMin, xOffset, divscale, klineRecords);
            // 画指标名称，参数
            textPaint.setTextSize(mFontSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            if (mainIndexImpl != null) {
                drawMainTitle(canvas, mainIndexImpl.getTitles(indexData, kIndex, getStockRecord()), mainColors, titlePadding);
            }

            linePaint.setAntiAlias(true);
            // Curve settings for linePaint; drawKCandle has just switched it to FILL with no path
            // effect.
            linePaint.setStyle(Paint.Style.STROKE);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
            linePaint.setPathEffect(cornerPathEffect);
            //根据指标的周期参数，计算每条曲线从第几个点开始画图
            int[] starts;
            double curMinPrice;
            if (mainIndexImpl != null) {
                // Per-curve first slot to draw, from each output's period; both branches use
                // newMin as the floor, and the else branch yields no starts because there is no
                // data.
                starts = getStarts(mainIndexImpl, indexData.length, m_iStart);
                curMinPrice = newMin;
            } else {
                starts = new int[]{};
                curMinPrice = newMin;
            }


            drawMainCurves(canvas, curMinPrice, divscale, indexData, starts);
            drawLeftTimeText(canvas, cycle, klineRecords);
            drawRightTimeText(canvas, cycle, klineRecords);
            // Five evenly stepped price labels from newMin to newMax.
            drawYPrice(canvas, newMax, curMinPrice, 5);
        }
    }

    public void setSubIndexNameClickListener(AreaClickListener listener) {
        areaClickListener = listener;
    }

    /**
     * Works only after drawIMainIndex in the same pass, because it depends on mKLineNum set there.
     */
    protected void drawISubIndex(Canvas canvas) {
        if (subIndexImpl == null) return;
        if (subIndexBean == null) return;
        ArrayList<PbKLineRecord> klineRecords = getKLineRecords();
        if (klineRecords == null) {
            return;
        }
        if (mKLineNum == 0 || klineRecords.size() <= 0 || getStockRecord() == null) return;
        double[][] indexData = subIndexImpl.getIndexData(m_iStart, mKLineNum, klineRecords, m_iShowNum);
        // An index that produces no output arrays draws nothing in the sub panel, not even its
        // title.
        if (indexData.length == 0) return;
        Pair<Double, Double> ranges = null;
        double minRanges = 0;
        // getRangeValue gives a (max, min) pair that must stay inside the scale, plus the smallest
        // span allowed; both are passed to getCeilTechValue.
        if (subIndexImpl.getRangeValue() != null) {
            ranges = subIndexImpl.getRangeValue().first;
            minRanges = subIndexImpl.getRangeValue().second;
        }
        Pair<Double, Double> maxMinValuePair = getCeilTechValue(indexData, ranges, minRanges);
        double maxValue = maxMinValuePair.first;
        double minValue = maxMinValuePair.second;

        //Y轴刻度
        String[] ycoord;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_6"));

        //画副图指标名称
        drawTechTitle(canvas, subIndexImpl.getTitles(indexData, getKIndex(), getStockRecord()), titleColors);

        // Entry 0 is written at the top of the panel and entry 1 at the bottom, and
        // drawTechDashPath2 reads the same two strings as the scale ends.
        ycoord = subIndexImpl.getYCoordinates(maxValue, minValue, getStockRecord());
        double[] dashLineValues = subIndexBean.getHorizontalLinesArray();
        if (dashLineValues.length > 0) {
            drawTechDashPath2(canvas, dashLineValues, ycoord);
        }
        PbLog.d("maxmin", "PbIndex max:" + maxValue + " min:" + minValue + " showNum:" + m_iShowNum);

        double allPriceDiff = maxValue - minValue;
        // Pixels per index unit over the panel height less subGraphPadding; half the padding is
        // kept at the bottom when mapping values.
        double divscale = (mTechBottomY - mTechTopY - subGraphPadding) / allPriceDiff;
        // Y where the value 0 falls, rounded by adding 0.5. Example: bottom 700, padding 8,
        // minValue -50 and divscale 2 give 700 - 4 - 100 = 596.
        int zeroCoordinate = mTechBottomY - subGraphPadding / 2 - (int) ((0 - minValue) * divscale + 0.5);
        // The zero line is drawn only when the index asks for it and zero falls strictly inside
        // the panel.
        if (subIndexImpl.drawZeroLine() && zeroCoordinate > mTechTopY && zeroCoordinate < mTechBottomY) {
            linePaint.setAntiAlias(false);
            linePaint.setColor(Color.GRAY);
            DashPathEffect effect = new DashPathEffect(new float[]{1, 1}, 0);
            linePaint.setPathEffect(effect);
            Path path = new Path();
            path.moveTo(mLineLeft, zeroCoordinate);
            path.lineTo(mLineRight, zeroCoordinate);
            canvas.drawPath(path, linePaint);
        }
        // Called with indexData.length, so there is one start per output, which drawTechGraph
        // indexes by output number.
        int[] starts = getStarts(subIndexImpl, indexData.length, m_iStart);

        drawTechGraph(canvas, minValue, divscale, zeroCoordinate, indexData, starts);

        // Fewer than two labels leaves the panel without scale text, although the curves are
        // already drawn.
        if (ycoord == null || ycoord.length < 2) return;
        textPaint.setTextSize(mFontSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        int fontHeight = PbViewTools.getFontHeight(mFontSize);
        int upY = mTechTopY;
        int width = (int) textPaint.measureText(ycoord[0]);
        PbViewTools.DrawText(canvas, ycoord[0], mLineLeft + 2, mLineLeft + 2 + width, upY, 0, textPaint);
        upY = mTechBottomY - fontHeight;
        width = (int) textPaint.measureText(ycoord[1]);
        PbViewTools.DrawText(canvas, ycoord[1], mLineLeft + 2, mLineLeft + 2 + width, upY, 0, textPaint);

    }

    /**
     * Draws each output in the way its OutputType entry names; outputs beyond six or with an
     * unknown type are skipped.
     */
    protected void drawTechGraph(Canvas canvas, double minValue, double divscale, int zeroCoordinate, double[][] indexData, int[] starts) {
        for (int i = 0; (i < indexData.length) && (i < techCurveColors.length); i++) {
            // VOLSTICK ignores this start and always draws from the first visible slot.
            final int start = Math.max(starts[i], 0);
            String type = getOutputType(subIndexBean, i);
            if (type.equals("L")) {
                drawTechCurve(canvas, start, indexData[i], m_iStart + start, minValue, divscale, techCurveColors[i]);
            } else if (type.equals("COLORSTICK")) {
                drawTechColorStick(canvas, start, indexData[i], m_iStart + start, minValue, divscale, zeroCoordinate);
            } else if (type.equals("VOLSTICK")) {
                drawVolStick(canvas, indexData[i], getKLineRecords(), divscale);
            }
        }
    }

    /**
     * Draws one bar per visible slot with textPaint, coloured like the matching candle. Bar height
     * counts from value 0 at mTechBottomY - 1, not from minValue as the curves do, and a bar whose
     * top falls outside the panel is skipped.
     */
    protected void drawVolStick(Canvas canvas, double[] volStick, ArrayList<PbKLineRecord> mKLineRecords, double divscale) {
        final int xOffset = getXOffset();
        textPaint.setStyle(Paint.Style.FILL);
        // Same left edge as the candles, including the xOffset shift and 1px inset, so bars line
        // up under them.
        int left = mLineLeft + xOffset * (m_iItemWidth + m_iSeparate) + 1;
        int lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");

        for (int i = 0; i < m_iShowNum; i++) {
            PbKLineRecord kline;
            int index = m_iStart + i;
            kline = (index >= 0 && index < mKLineRecords.size()) ? mKLineRecords.get(index) : null;
            if (kline != null) {
                // volStick is indexed by absolute record index, like every index output.
                double stick = volStick[index];
                if (!isNaNValue(stick)) {
                    int height = mTechBottomY - 1 - (int) (stick * divscale + 0.5);
                    if (!(height < mTechTopY || height > mTechBottomY)) {
                        // Up bar (close above open): rising colour, outlined 2px when the theme
                        // uses hollow candles, otherwise filled.
                        if (kline.close > kline.open) {
                            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
                            boolean kLineHollow = PbThemeManager.getInstance().isKlineHollow();
                            if (kLineHollow) {
                                textPaint.setStyle(Paint.Style.STROKE);
                                textPaint.setStrokeWidth(2f);
                                lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
                            } else {
                                textPaint.setStyle(Paint.Style.FILL);
                                lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
                            }
                        } else if (kline.close < kline.open) {
                            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_11"));
                            textPaint.setStyle(Paint.Style.FILL);
                            lastItemColor = PbThemeManager.getInstance().getColorById("c_5_11");
                        } else {
                            int currentIndex = m_iStart + i;
                            if (currentIndex > 0) {
                                if (mKLineRecords.get(currentIndex).close > mKLineRecords.get(currentIndex - 1).close) {
                                    textPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
                                    boolean kLineHollow = PbThemeManager.getInstance().isKlineHollow();
                                    if (kLineHollow) {
                                        textPaint.setStyle(Paint.Style.STROKE);
                                        textPaint.setStrokeWidth(2f);
                                        lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
                                    } else {
                                        textPaint.setStyle(Paint.Style.FILL);
                                        lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
                                    }
                                } else if (mKLineRecords.get(currentIndex).close < mKLineRecords.get(currentIndex - 1).close) {
                                    textPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_11"));
                                    textPaint.setStyle(Paint.Style.FILL);
                                    lastItemColor = PbThemeManager.getInstance().getColorById("c_5_11");
                                } else {
                                    if (lastItemColor == PbThemeManager.getInstance().getColorById("c_5_10")) {
                                        textPaint.setStyle(Paint.Style.FILL);
                                    } else {
                                        textPaint.setStyle(Paint.Style.FILL);
                                    }
                                    textPaint.setColor(lastItemColor);
                                }
                            } else {
                                textPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
                                boolean kLineHollow = PbThemeManager.getInstance().isKlineHollow();
                                if (kLineHollow) {
                                    textPaint.setStyle(Paint.Style.STROKE);
                                    textPaint.setStrokeWidth(2f);
                                    lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
                                } else {
                                    textPaint.setStyle(Paint.Style.FILL);
                                    lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
                                }
                            }
                        }
                        Rect rect = new Rect();
                        rect.set(left, height, m_iItemWidth + left, mTechBottomY);
                        canvas.drawRect(rect, textPaint);
                    }
                }
            }
            // Advances by one slot even when the record is missing or the bar is skipped, so later
            // bars stay aligned.
            left += m_iItemWidth + m_iSeparate;
        }
    }

    /**
     * Returns the output type for output i, defaulting to "L" when the bean or its list is missing
     * or i is past the end. Example: for L, L, COLORSTICK, i = 2 gives COLORSTICK and i = 3 gives
     * L.
     */
    private String getOutputType(PbIndexBean indexBean, int i) {
        if (indexBean == null || indexBean.OutputType == null) return "L";
        if (i <= indexBean.OutputType.size() - 1) {
            return indexBean.OutputType.get(i);
        } else {
            return "L";
        }
    }

    /**
     * 获取最大，最小值，该最大值，最小值可能是对应的某条曲线上的点（不包含参数点）
     *
     * @param minRange  这个参数是最小最大间隔的值， 比如KDJ，显示0-100， 而OBV，最大90000，最小80000， 最大最小的间隔相差10000也是不够的，
     *                  所以这里定义下限给KDJ
     */
    protected Pair<Double, Double> getCeilTechValue(double[][] techValue, Pair<Double, Double> range, double minRange) {
        // Starts at zero; the first usable value then seeds both max and min.
        double maxPrice = 0;
        double minPrice = 0;
        boolean valueFound = true;
        for (int i = 0; i < techValue.length; i++) {
            // Limits each output to the visible window; a negative count when m_iStart is past the
            // array simply skips that output.
            int showNum = Math.min(m_iShowNum, techValue[i].length - m_iStart);
            for (int j = 0; j < showNum; j++) {
                double value = techValue[i][m_iStart + j];
                // Zero counts as missing along with NaN, so a real zero value never enters the
                // range.
                if (value == 0 || isNaNValue(value)) {
                    continue;
                }
                if (valueFound) {
                    maxPrice = value;
                    minPrice = maxPrice;
                    valueFound = false;
                } else {
                    maxPrice = Math.max(maxPrice, value);
                    minPrice = Math.min(minPrice, value);
                }
            }
        }
        //最大最小值的间隔可能小到没有办法绘图，所以给一个最大最小间隔允许的最小值
        minRange = Math.max(100, minRange);
        if (maxPrice <= minPrice) {
            maxPrice = minPrice + minRange;
        }


        // Forces the fixed range into the scale; with (100, 0) for a bounded index, visible values
        // of 20 to 80 still scale from 0 to 100.
        if (range != null) {
            maxPrice = Math.max(maxPrice, range.first);
            minPrice = Math.min(minPrice, range.second);
        }

        return new Pair<>(maxPrice, minPrice);
    }

    /**
     * Scans highs and lows from start over showNum records, stopping at the end of the list. A
     * start outside 0..mKLineNum yields 0 and 6000, and a flat window gets 6000 added to its max,
     * e.g. 1000/1000 becomes 7000/1000.
     */
    protected Pair<Integer, Integer> getCeilKValue(ArrayList<PbKLineRecord> mKLineRecords, int start, int showNum) {
        int maxPrice;
        int minPrice;
        if (start >= 0 && start < mKLineNum) {
            maxPrice = mKLineRecords.get(start).high;
            minPrice = mKLineRecords.get(start).low;

            for (int i = 0; i < showNum; i++) {
                int idx = start + i;
                if ((idx) < mKLineRecords.size()) {
                    maxPrice = Math.max(mKLineRecords.get(idx).high, maxPrice);
                    minPrice = Math.min(mKLineRecords.get(idx).low, minPrice);
                } else {
                    break;
                }
            }

        } else {
            maxPrice = minPrice = 0;
        }
        if (maxPrice <= minPrice) {
            maxPrice = minPrice + 6000;
        }


        return new Pair<>(maxPrice, minPrice);
    }

    /**
     * Widens the given candle range with every non-zero, non-NaN index value in the window. Values
     * are cast to int, so a max of 12.7 over a current 10 becomes 12 and the fraction is dropped.
     */
    protected Pair<Integer, Integer> getCeilValue(Pair<Integer, Integer> maxMinPair, double[][] techValue, int start, int showNum) {

        int maxPrice = maxMinPair.first;
        int minPrice = maxMinPair.second;
        if (start >= 0 && start < mKLineNum) {
            for (int i = 0; i < techValue.length; i++) {
                for (int j = 0; j < showNum; j++) {
                    int idx = start + j;
                    // The first index past an output's length ends that output's scan; the next
                    // output starts from scratch.
                    if ((idx) < techValue[i].length) {
                        double value = techValue[i][idx];
                        if (value == 0 || isNaNValue(value)) {
                            continue;
                        }
                        maxPrice = (int) Math.max(value, maxPrice);
                        minPrice = (int) Math.min(value, minPrice);
                    } else {
                        break;
                    }
                }
            }
        }

        return new Pair<>(maxPrice, minPrice);
    }

    /**
     * Zero when there is no stock record; used with getPriceRate to format prices.
     */
    protected int getPriceDecimal() {
        PbStockRecord record = getStockRecord();
        return record != null ? record.PriceDecimal : 0;
    }

    protected int getPriceRate() {
        PbStockRecord record = getStockRecord();
        return record != null ? record.PriceRate : 0;
    }

    /**
     * Example: a period of 20 with start 5 gives 20 - 1 - 5 = 14, while start 30 gives 0.
     * indexImpl.getPeriodParams must return at least callbacks entries.
     */
    public int[] getStarts(IndexInterface indexImpl, int callbacks, int start) {
        //如果传入参数callbacks为0，返回空数组
        int dif;
        int[] retStarts = new int[callbacks];
        if (indexImpl == null) return retStarts;
        int[] periods = indexImpl.getPeriodParams(callbacks);
        //每条曲线的起画点为 周期-1-start，最小为0
        for (int i = 0; i < callbacks; i++) {
            dif = periods[i] - 1 - start;
            retStarts[i] = Math.max(dif, 0);
        }
        return retStarts;
    }

    /**
     * Draws up to six main outputs: "L" as a connected line, "CIRCLEDOT" as circles, and skips any
     * other type. start serves both as the slot offset and, plus m_iStart, as the data offset.
     */
    private void drawMainCurves(Canvas canvas, double minPrice, double divscale, double[][] curves, int[] starts) {
        for (int i = 0; (i < curves.length) && (i < curveColors.length); i++) {
            int start = Math.max(starts[i], 0);
            String type = getOutputType(mainIndexBean, i);
            if (type.equals("L")) {
                drawCurve(canvas, minPrice, start, curves[i], start + m_iStart, divscale, curveColors[i]);
            } else if (type.equals("CIRCLEDOT")) {
                drawCircleDots(canvas, minPrice, start, curves[i], start + m_iStart, divscale, curveColors[i]);
            }

        }
    }

    /**
     * Needs subIndexBean to be non-null, which drawISubIndex has already checked.
     */
    protected void drawTechTitle(Canvas canvas, List<String> titles, int[] colors) {
        textPaint.setTextSize(mFontSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        int width = (int) textPaint.measureText(subIndexBean.IndexId);
        int spaceW = (int) textPaint.measureText("  ");
        // The hit area covers the index id text plus two spaces, measured at mFontSize, starting
        // at mLeft.
        techTitleRight = mLeft + width + spaceW;
        techTitleTop = mTechTopY - mFontH - 4;
        int upY = mTechTopY - mFontH;
        // In fixed mode a box is drawn behind the title, filled and then stroked in the same
        // colour, and the caller's titles list is emptied and replaced by the index id alone.
        if (mFixedIndex) {
            Rect rect = new Rect();
            rect.set(0, techTitleTop, techTitleRight, mTechTopY);
            titleBgPaint.setColor(PbThemeManager.getInstance().getColorById("c_4_13"));
            titleBgPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, titleBgPaint);

            titleBgPaint.setColor(PbThemeManager.getInstance().getColorById("c_4_13"));//边框
            titleBgPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect, titleBgPaint);

            titles.clear();
            titles.add(subIndexBean.IndexId);
        }

        drawTitleString(canvas, titles, colors, upY, titlePadding);
    }

    /**
     * 画主图指标名称, 可能有多个
     */
    protected void drawMainTitle(Canvas canvas, List<String> titles, int[] colors, int padding) {
        drawTitleString(canvas, titles, colors, mStockPanelY, padding);
    }

    /**
     * Shrinks the font until all titles fit, then writes them left to right with padding between
     * them. Empty titles are skipped with no gap, but colour i still goes with title i, so an
     * empty title uses up its colour.
     */
    protected void drawTitleString(Canvas canvas, List<String> titles, int[] colors, int upY, int padding) {

        float actualFontSize = calcTitleTextSize(titles, colors, padding);
        textPaint.setTextSize(actualFontSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        int leftPos = mLineLeft;
        for (int i = 0; i < titles.size(); i++) {
            if (TextUtils.isEmpty(titles.get(i))) continue;
            if (i >= colors.length) break;
            textPaint.setColor(colors[i]);
            // mLineRight is passed as the right bound for every title, whatever its measured
            // width.
            PbViewTools.DrawText(canvas, titles.get(i), leftPos, mLineRight, upY, 0, textPaint);
            int width = (int) textPaint.measureText(titles.get(i));
            leftPos += width + padding;
        }
    }

    /**
     * @param titles  文字串数组
     * @param colors  文字对应颜色数组
     * @param padding 文字之间的padding宽度
     * @return 显示指标名称和参数的字体size
     */

    private float calcTitleTextSize(List<String> titles, int[] colors, int padding) {
        if (titles == null || titles.isEmpty() || colors == null || colors.length == 0) {
            return mFontSize;
        }
        // Measures with a fresh default Paint, not textPaint, so only the size is shared with the
        // drawing paint.
        final Paint mPaint = new Paint();
        int availableWidth = mLineRight - mLineLeft;
        //循环里会先缩小一次，所以初始值先放大一个倍率
        float actualFontSize = mFontSize * 1.0f / 0.9f;
        float finalTextWidth = -1f;
        while (finalTextWidth < 0 || finalTextWidth > availableWidth) {
            actualFontSize *= 0.9f;
            mPaint.setTextSize(actualFontSize);
            int fixCount = -1;
            float finalWidth = 0l;
            for (int j = 0; j < titles.size(); j++) {
                if (TextUtils.isEmpty(titles.get(j))) continue;
                if (j >= colors.length) break;
                fixCount++;
                finalWidth += mPaint.measureText(titles.get(j));
            }
            // Stops with the current size when there is nothing to draw or the gaps alone fill the
            // width, since shrinking text could not make it fit.
            if (fixCount < 0 || fixCount * padding >= availableWidth) break;
            finalTextWidth = finalWidth + fixCount * padding;
        }
        return actualFontSize;
    }

    private boolean isNaNValue(double d) {
        return IndexCaculator.isNaN(d);
    }

    /**
     * Shared by text and volume bars; each drawer sets style, colour, size and alignment itself
     * because settings carry over from the previous step.
     */
    Paint textPaint = new Paint();
    Paint linePaint = new Paint();
    Rect mViewRect = new Rect();

    /**
     * The first point placed is data index startId + 1 in slot start + 1, since x is advanced
     * before each plot. Y uses the same mapping as getYCandle, and points outside the panel are
     * dropped.
     */
    protected void drawCurve(Canvas canvas, double minPrice, int start, double[] curves, int startId, double divscale, int color) {
        int curx = mLineLeft + 1 + start * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;
        int valuey = 0;
        Path path = new Path();
        boolean bPieceFirst = true;

        for (int i = 1; i < m_iShowNum - start; i++) {
            int idx = startId + i;
            if (idx < curves.length) {
                curx += m_iItemWidth + m_iSeparate;
                double value = curves[idx];
                if (isNaNValue(value)) {//数据不连续
                    // Skipping a NaN keeps the path open, so the next valid point is joined
                    // straight from the last one.
                    continue;
                }
                valuey = mKlineBottomY - mFontH - (int) ((value - minPrice) * divscale + 0.5);
                if (valuey >= mKlineTopY && valuey <= mKlineBottomY) {
                    if (bPieceFirst) {
                        path.moveTo(curx, valuey);
                        bPieceFirst = false;
                    }
                    path.lineTo(curx, valuey);
                }
            } else break;
        }
        linePaint.setColor(color);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
        linePaint.setPathEffect(cornerPathEffect);
        linePaint.setStrokeWidth(2);
        canvas.drawPath(path, linePaint);
    }

    protected int dotCircleRadius;

    /**
     * Same x and y mapping as drawCurve, but each valid in-panel value gets its own circle of
     * radius dotCircleRadius; the paint is created once and restyled every call.
     */
    private void drawCircleDots(Canvas canvas, double minPrice, int start, double[] curves, int startId, double divscale, int color) {
        int curx = mLineLeft + 1 + start * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;
        int valuey = 0;

        if (circleDotPaint == null)
            circleDotPaint = new Paint();
        circleDotPaint.setAntiAlias(true);
        circleDotPaint.setColor(color);
        circleDotPaint.setStrokeWidth(2);
        circleDotPaint.setStyle(Paint.Style.STROKE);
        for (int i = 1; i < m_iShowNum - start; i++) {

            int idx = startId + i;
            if (idx < curves.length) {
                curx += m_iItemWidth + m_iSeparate;
                double value = curves[idx];
                if (isNaNValue(value)) {//数据不连续
                    continue;
                }
                valuey = mKlineBottomY - mFontH - (int) ((value - minPrice) * divscale + 0.5);
                if (valuey >= mKlineTopY && valuey <= mKlineBottomY) {
                    canvas.drawCircle(curx, valuey, dotCircleRadius, circleDotPaint);
                }
            } else break;
        }
    }

    /**
     * Lower-panel version of drawCurve: y is measured from mTechBottomY less half of
     * subGraphPadding, which matches drawISubIndex's zero line.
     */
    protected void drawTechCurve(Canvas canvas, int start, double[] curves, int mStartId, double minPrice, double divscale, int color) {
        int curx = mLineLeft + 1 + start * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;
        int valuey = 0;
        Path path = new Path();
        boolean bPieceFirst = true;

        for (int i = 1; i < m_iShowNum - start; i++) {
            int idx = mStartId + i;
            //超出curves数据长度的点不存在，需要拦截

            if (idx < curves.length) {
                curx += m_iItemWidth + m_iSeparate;
                double value = curves[idx];
                if (isNaNValue(value)) {//数据不连续
                    continue;
                }
                valuey = mTechBottomY - subGraphPadding / 2 - (int) ((value - minPrice) * divscale + 0.5);
                if (valuey >= mTechTopY && valuey <= mTechBottomY) {
                    if (bPieceFirst) {
                        path.moveTo(curx, valuey);
                        bPieceFirst = false;
                    }
                    path.lineTo(curx, valuey);
                }
            } else break;
        }
        linePaint.setAntiAlias(true);
        linePaint.setColor(color);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
        linePaint.setPathEffect(cornerPathEffect);
        linePaint.setStrokeWidth(2);
        canvas.drawPath(path, linePaint);
    }

    /**
     * Draws one vertical line per slot from the zero axis to the value, in the rising colour for
     * positive values and the falling colour for zero or negative ones. Nothing is drawn while the
     * zero axis lies outside the panel.
     */
    protected void drawTechColorStick(Canvas canvas, int start, double[] colorStick, int mStartId, double minPrice, double divscale, int mZeroCoordinate) {
        linePaint.setAntiAlias(false);
        int curx = mLineLeft + 1 + (m_iItemWidth + m_iSeparate) * start + m_iItemWidth / 2;
        for (int i = 1; i < m_iShowNum - start; i++) {
            int idx = mStartId + i;
            if (idx < colorStick.length) {
                curx += m_iItemWidth + m_iSeparate;
                double value = colorStick[idx];
                if (isNaNValue(value)) {//数据不连续
                    continue;
                }
                int valuey = mTechBottomY - subGraphPadding / 2 - (int) ((value - minPrice) * divscale + 0.5);
                if (valuey >= mTechTopY && valuey <= mTechBottomY && mZeroCoordinate >= mTechTopY && mZeroCoordinate <= mTechBottomY) {
                    if (colorStick[idx] > 0) {
                        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
                    } else {
                        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_11"));
                    }
                    //从零轴mZeroCoordinate画到数值位置
                    canvas.drawLine(curx, mZeroCoordinate, curx, valuey, linePaint);
                }
            }
        }
    }

    /*
    * 连续画小段的线
    * */
    protected void drawTechDashPath2(Canvas canvas, double[] dash, String[] ycoords) {
        if (ycoords == null || ycoords.length < 2) return;
        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        linePaint.setStrokeWidth(0.8f);
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        linePaint.setPathEffect(effect);
        Path path = new Path();

        Double maxValue = PbSTD.StringToDouble(ycoords[0]);
        Double minValue = PbSTD.StringToDouble(ycoords[1]);
        // 按Y轴最大最小刻度换算虚线位置
        Double divscale = (mTechBottomY - mTechTopY - subGraphPadding) / (maxValue - minValue);
        for (int idx = 0; idx < dash.length; idx++) {
            int ypos = (int) (mTechBottomY - subGraphPadding / 2 - (dash[idx] - minValue) * divscale);
            // Lines exactly on or outside the panel edges are skipped.
            if (ypos > mTechTopY && ypos < mTechBottomY) {
                path.moveTo(mLineLeft, ypos);
                path.lineTo(mLineRight, ypos);
                canvas.drawPath(path, linePaint);
            }

        }
    }

    /**
     * Treats the levels as percentages. If all have the same sign, a positive v sits v% up from
     * the bottom and a negative v sits at v + 100; mixed signs map -100..100 over the whole
     * height. Example: height 200 and bottom 800 put 20 and 80 at 760 and 640, while -50 and 50 go
     * to 750 and 650.
     */
    protected void drawTechDashPath(Canvas canvas, int[] dash) {
        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        linePaint.setStrokeWidth(0.8f);
        Path path = new Path();
        int range = mTechBottomY - mTechTopY;
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        linePaint.setPathEffect(effect);
        int bigZero = 0;
        int smallZero = 0;
        for (int idx = 0; idx < dash.length; idx++) {
            if (dash[idx] >= 0) {
                bigZero++;
            } else {
                smallZero++;
            }
        }
        boolean allSameSign = false;

        if (bigZero == dash.length || smallZero == dash.length) {
            allSameSign = true;
        }
        for (int idx = 0; idx < dash.length; idx++) {
            //绝对值为0和100的点不画虚线
            int abs = Math.abs(dash[idx]);
            if (abs == 0 || abs == 100) {
                continue;
            }
            double ypos = 0.0;
            if (allSameSign) {
                if (dash[idx] >= 0) {
                    ypos = mTechBottomY - (range * dash[idx] / 100.00);
                } else {
                    ypos = mTechBottomY - (range * (dash[idx] + 100.00) / 100.00);
                }
            } else {
                ypos = mTechBottomY - (range * (dash[idx] + 100.00) / 200.00);
            }
            if (ypos >= mTechBottomY || ypos <= mTechTopY) continue;
            int ypos2 = (int) ypos;
            path.moveTo(mLineLeft, ypos2);
            path.lineTo(mLineRight, ypos2);
            canvas.drawPath(path, linePaint);
        }
    }

    /**
     * Converts a record's four prices to panel Y with rounding. Example: bottom 500, mFontH 30,
     * minPrice 1000, divscale 0.05 and close 3000 give 370. Open and high are clamped only at the
     * top edge, and low and close only at the bottom edge.
     */
    protected PbYCandle getYCandle(int minPrice, PbKLineRecord kRecord, double divscale) {
        PbYCandle yCandle = new PbYCandle();

        yCandle.open = mKlineBottomY - mFontH - (int) ((kRecord.open - minPrice) * divscale + 0.5);
        yCandle.high = mKlineBottomY - mFontH - (int) ((kRecord.high - minPrice) * divscale + 0.5);
        yCandle.low = mKlineBottomY - mFontH - (int) ((kRecord.low - minPrice) * divscale + 0.5);
        yCandle.close = mKlineBottomY - mFontH - (int) ((kRecord.close - minPrice) * divscale + 0.5);
        //  限制在K线区域内
        yCandle.open = Math.max(yCandle.open, mKlineTopY);
        yCandle.high = Math.max(yCandle.high, mKlineTopY);
        yCandle.low = Math.min(yCandle.low, mKlineBottomY);
        yCandle.close = Math.min(yCandle.close, mKlineBottomY);

        return yCandle;
    }

    protected void drawKCandle(Canvas canvas, int minPrice, int xOffset, double divscale, ArrayList<PbKLineRecord> mKLineRecords) {
        linePaint.setAntiAlias(false);
        linePaint.setPathEffect(null);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.FILL);
        // Left edge of the first candle, shifted by xOffset slots plus a 1px inset.
        int left = mLineLeft + ((m_iItemWidth + m_iSeparate) * xOffset) + 1;
        int lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
        boolean drawHighPrice = false;
        boolean drawLowPrice = false;
        for (int i = 0; i < m_iShowNum; i++) {
            if (m_iStart + i >= mKLineRecords.size()) {
                break;
            }
            PbKLineRecord kline = mKLineRecords.get(m_iStart + i);
            // A non-positive open, high or low is replaced by close inside the record itself, so
            // the change lasts for later draws and for other users of the list.
            if (kline.open <= 0) {
                kline.open = kline.close;
            }
            if (kline.high <= 0) {
                kline.high = kline.close;
            }
            if (kline.low <= 0) {
                kline.low = kline.close;
            }
            // Y坐标
            PbYCandle yCandle = getYCandle(minPrice, kline, divscale);
            // Wick X at the body's centre, e.g. left + 7 for a 15px candle.
            int lineX = left + (m_iItemWidth - 1) / 2;
            //最高价显示在K柱上方
            drawHighPrice = drawHighPrice(canvas, left, drawHighPrice, kline, yCandle.high);
            //最低价显示在K柱下方
            drawLowPrice = drawLowPrice(canvas, left, drawLowPrice, kline, yCandle.low);
            lastItemColor = drawKRect(canvas, left, lineX, lastItemColor, i, kline, yCandle, mKLineRecords);
            left += m_iItemWidth + m_iSeparate;
        }
    }

    /**
     * Draws one candle and returns the colour a following flat candle should reuse when its close
     * equals the previous close.
     */
    protected int drawKRect(Canvas canvas, int left, int lineX, int lastItemColor, int i, PbKLineRecord kline,
                            PbYCandle yCandle, ArrayList<PbKLineRecord> mKLineRecords) {
        int open = yCandle.open;
        int high = yCandle.high;
        int low = yCandle.low;
        int close = yCandle.close;
        // Rising candle: the body runs from close (higher on screen) down to open, with wicks from
        // close up to high and from open down to low.
        if (kline.close > kline.open) {
            this.linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
            boolean kLineHollow = PbThemeManager.getInstance().isKlineHollow();
            if (kLineHollow) {
                this.linePaint.setStyle(Paint.Style.STROKE);
                this.linePaint.setStrokeWidth(2f);
                lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
            } else {
                this.linePaint.setStyle(Paint.Style.FILL);
                lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
            }

            Rect rect = new Rect();
            // When open and close round to the same Y, the body is grown 1px upward so it stays
            // visible.
            if (open == close) { // 开盘收盘重合时留出一个像素
                rect.set(left, close - 1, left + m_iItemWidth, open);
            } else {
                rect.set(left, close, left + m_iItemWidth, open);
            }
            canvas.drawRect(rect, this.linePaint);
            canvas.drawLine(lineX, close, lineX, high,
                    this.linePaint);
            canvas.drawLine(lineX, open, lineX, low,
                    this.linePaint);
        } else if (kline.close < kline.open) {
            this.linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_11"));
            this.linePaint.setStyle(Paint.Style.FILL);
            lastItemColor = PbThemeManager.getInstance().getColorById("c_5_11");

            Rect rect = new Rect();
            if (open == close) { // 开盘收盘重合时留出一个像素
                rect.set(left, open - 1, left + m_iItemWidth,
                        close);
            } else {
                rect.set(left, open, left + m_iItemWidth, close);
            }
            canvas.drawRect(rect, this.linePaint);
            canvas.drawLine(lineX, close, lineX, low,
                    this.linePaint);
            canvas.drawLine(lineX, open, lineX, high,
                    this.linePaint);
        } else {
            // 开盘等于收盘时，对比前一根的收盘价决定颜色
            int currentIndex = m_iStart + i;
            if (currentIndex > 0) {
                if (mKLineRecords.get(currentIndex).close > mKLineRecords.get(currentIndex - 1).close) {
                    this.linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
                    lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
                } else if (mKLineRecords.get(currentIndex).close < mKLineRecords.get(currentIndex - 1).close) {
                    this.linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_11"));
                    lastItemColor = PbThemeManager.getInstance().getColorById("c_5_11");
                } else {
                    this.linePaint.setColor(lastItemColor);
                }
            } else {
                this.linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
                lastItemColor = PbThemeManager.getInstance().getColorById("c_5_10");
            }

            // A flat candle is a horizontal tick at open across the slot plus a full high-to-low
            // wick.
            canvas.drawLine(left, open, (left + m_iItemWidth), open,
                    this.linePaint);
            canvas.drawLine(lineX, high, lineX, low,
                    this.linePaint);
        }
        return lastItemColor;

    }

    /**
     * Labels the lowest price once, below the candle whose low equals mMinPrice. The label is
     * moved left to end 2px inside mLineRight when it would overflow. Returns the updated flag for
     * the next candle.
     */
    protected boolean drawLowPrice(Canvas canvas, int left, boolean drawLowPrice, PbKLineRecord kline, int y) {
        if (kline.low == mMinPrice && !drawLowPrice) {
            final int priceDecimal = getPriceDecimal();
            final int priceRate = getPriceRate();
            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTextSize(mFontSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            int width = (int) textPaint.measureText(PbViewTools.getStringByPrice(mMinPrice, 1, priceDecimal, priceRate));
            if (left + width > mLineRight) {
                //避免最低价超出右边界
                PbViewTools.DrawPrice(canvas, mLineRight - width - 2, y, mMinPrice, 1, mMinPrice, priceDecimal, priceRate, textPaint, true);
            } else {
                //显示在K线的正下方
                PbViewTools.DrawPrice(canvas, left, y, mMinPrice, 1, mMinPrice, priceDecimal, priceRate, textPaint, true);
            }
            drawLowPrice = true;
        }
        return drawLowPrice;
    }

    /**
     * Labels the highest price once, one font height above the top of the wick, moving it inside
     * mLineRight when needed.
     */
    protected boolean drawHighPrice(Canvas canvas, int left, boolean drawHighPrice, PbKLineRecord kline, int y) {
        if (kline.high == mMaxPrice && !drawHighPrice) {
            final int priceDecimal = getPriceDecimal();
            final int priceRate = getPriceRate();
            textPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTextSize(mFontSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            int width = (int) textPaint.measureText(PbViewTools.getStringByPrice(mMaxPrice, 1, priceDecimal, priceRate));
            if (left + width > mLineRight) {
                //避免最高价超出右边界
                PbViewTools.DrawPrice(canvas, mLineRight - width - 2, y - mFontH, mMaxPrice, 1, mMaxPrice, priceDecimal, priceRate, textPaint, true);
            } else {
                //显示在K线的正上方
                PbViewTools.DrawPrice(canvas, left, y - mFontH, mMaxPrice, 1, mMaxPrice, priceDecimal, priceRate, textPaint, true);
            }
            drawHighPrice = true;
        }
        return drawHighPrice;
    }

    /*
     * 画Y轴价格刻度
     */
    protected void drawYPrice(Canvas canvas, double mMaxPrice, double mMinPrice, int lineYNum) {

        int t_lineY;
        int t_lineS;
        int priceStep;
        // Example: min 6000, max 10000 and five labels give a step of 1000 and labels 6000 through
        // 10000.
        priceStep = (int) ((mMaxPrice - mMinPrice) / (lineYNum - 1));
        // Label spacing comes from mLineSpace, not divscale; with mLineSpace 50 it is 300 / 4 = 75
        // px.
        t_lineS = (int) (6.0 * mLineSpace) / (lineYNum - 1);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        textPaint.setTextSize(mFontSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        final int priceDecimal = getPriceDecimal();
        final int priceRate = getPriceRate();
        for (int i = 0; i < lineYNum; i++) {
            t_lineY = (int) (mMinPrice + (priceStep * i));
            int lineY;
            // The lowest label is lifted by one font height to sit inside the panel; the rest are
            // placed t_lineS * i above mKlineBottomY.
            if (0 == i) {
                lineY = mKlineBottomY - mFontH;
            } else {
                lineY = mKlineBottomY - (t_lineS * i);
            }

            int textX = mLineLeft + 2;
            PbViewTools.DrawPrice_ZQ(canvas, textX, lineY, t_lineY, 1, t_lineY, priceDecimal, priceRate, textPaint, true);
        }
    }

    protected void drawLeftTimeText(Canvas canvas, int cycle, ArrayList<PbKLineRecord> mKLineRecords) {
        String timeText;
        // "----" is shown when the first slot has no record.
        if (m_iStart < 0 || m_iStart >= mKLineRecords.size()) {
            timeText = "----";
        } else {
            timeText = formatTimeText(cycle,mKLineRecords.get(m_iStart));
        }
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The font size is reread from resources here, not taken from mFontSize.
        float dimension = getResources().getDimension(R.dimen.pb_font_17);
        textPaint.setTextSize(dimension);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        int width = (int) textPaint.measureText(timeText);
        PbViewTools.DrawText(canvas, timeText, mLineLeft + 2, mLineLeft + 2 + width,
                mKlineBottomY, mKlineBottomY + mFontH, textPaint);

    }

    protected void drawRightTimeText(Canvas canvas, int cycle, ArrayList<PbKLineRecord> mKLineRecords) {
        String timeText;
        // Last slot's record index. Example: 100 records, start 80 and 30 slots give 109, which is
        // past the end, so "----" is shown.
        int endIndex = m_iStart + m_iShowNum - 1;
        if (endIndex < 0 || endIndex >= mKLineRecords.size()) {
            timeText = "----";
        } else {
            timeText = formatTimeText(cycle, mKLineRecords.get(endIndex));
        }
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float dimension = getResources().getDimension(R.dimen.pb_font_17);
        textPaint.setTextSize(dimension);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        int width = (int) textPaint.measureText(timeText);
        // Right-aligned by measuring the text and ending 2px inside mLineRight.
        PbViewTools.DrawText(canvas, timeText, mLineRight - 2 - width, mLineRight - 2, mKlineBottomY, mKlineBottomY + mFontH, textPaint);

    }

    /**
     * For cycles 1 to 3, the yyyymmdd string is split into year-month-day, and the raw string is
     * used if it is too short to cut. Other cycles show the last four date digits and the time
     * field divided by 100.
     */
    private String formatTimeText(int cycle,PbKLineRecord kRecord) {
        String timeText;
        if (cycle == 1 || cycle == 2 || cycle == 3) {
            String date = PbSTD.getDateSringyyyymmdd(kRecord.date);
            try {
                timeText = String.format("%s-%s-%s", date.substring(0, 4), date.substring(4, 6), date.substring(6, 8));
            } catch (Exception ex) {
                timeText = PbSTD.getDateSringyyyymmdd(kRecord.date);
            }

        } else {
            //其他周期显示月日和时分
            String date = PbSTD.getDateSringyyyymmdd(kRecord.date);
            if (date.length() >= 4) {
                date = date.substring(date.length() - 4, date.length());
            }
            String time = PbSTD.getTimeSringhhmm(kRecord.time / 100);
            timeText = date + " " + time;
        }
        return timeText;
    }

    protected void drawBackground(Canvas canvas) {
        // 绘制区域背景色
        canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));

        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);

        // 边界框
        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        // The main panel's frame starts mFontH - 1 above mKlineTopY, leaving room for the main
        // titles inside the border.
        canvas.drawLine(mLineLeft, (mKlineTopY - (mFontH - 1)), mLineRight, (mKlineTopY - (mFontH - 1)), linePaint);
        canvas.drawLine(mLineLeft, mKlineBottomY, mLineRight, mKlineBottomY, linePaint);
        canvas.drawLine(mLineLeft, (mKlineTopY - (mFontH - 1)), mLineLeft, mKlineBottomY, linePaint);
        canvas.drawLine(mLineRight, (mKlineTopY - (mFontH - 1)), mLineRight, mKlineBottomY, linePaint);
        canvas.drawLine(mLineLeft, mTechTopY, mLineRight, mTechTopY, linePaint);
        canvas.drawLine(mLineLeft, mTechBottomY, mLineRight, mTechBottomY, linePaint);
        canvas.drawLine(mLineLeft, mTechTopY, mLineLeft, mTechBottomY, linePaint);
        canvas.drawLine(mLineRight, mTechTopY, mLineRight, mTechBottomY, linePaint);

        // Guide lines are thinner and dashed, and the path effect set below stays on linePaint for
        // later steps until it is reset.
        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        linePaint.setStrokeWidth(0.8f);

        Path path = new Path();

        // 主图中间虚线
        path.moveTo(mLineLeft, mKlineMiddleY);
        path.lineTo(mLineRight, mKlineMiddleY);
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        linePaint.setPathEffect(effect);
        canvas.drawPath(path, linePaint);

        // 主图横向虚线
        path.moveTo(mLineLeft, (int) (mKlineTopY + (mLineSpace * 1.5)));
        path.lineTo(mLineRight, (int) (mKlineTopY + (mLineSpace * 1.5)));
        canvas.drawPath(path, linePaint);
        // With lines at 1.5 and 4.5 spaces and one at mKlineTopY, the grid matches the six-space
        // span drawYPrice uses for its labels.
        path.moveTo(mLineLeft, (int) (mKlineTopY + (mLineSpace * 4.5)));
        path.lineTo(mLineRight, (int) (mKlineTopY + (mLineSpace * 4.5)));
        canvas.drawPath(path, linePaint);

        // 上面一条虚线
        path.moveTo(mLineLeft, mKlineTopY);
        path.lineTo(mLineRight, mKlineTopY);
        canvas.drawPath(path, linePaint);
    }

    /**
     * Left empty here; it is called last in drawIndexView so a subclass override draws above
     * everything else.
     */
    protected void drawRule(Canvas canvas) {
    }

    /**
     * Gets the touch X relative to the view and the Y in raw screen coordinates.
     */
    interface AreaClickListener {
        void onAreaClick(int x, int y);
    }
}
