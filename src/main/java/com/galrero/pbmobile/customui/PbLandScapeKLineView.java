/*
 * Draws a landscape candlestick chart: a FrameLayout wraps an inner KLine drawing view and, when
 * withRightPanel is set, a side panel that takes one sixth of the screen width. The outer class
 * holds the state both share: the record list chosen by cycle, the selected index, the cross-line
 * y, the scroll offset and the popup flag. KLine reads that state through its overridden getters
 * and changes it in its gesture handlers. The public gesture methods forward to KLine, which
 * recomputes the visible window, selection and cross line, then invalidates. SetCycle only swaps
 * the list, so a later updateAllData, updateWithHistory or resetKLineParam applies it.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbLandScapeKLineView extends FrameLayout {

    public static final String TAG = "PbLandScapeKLineView";

    /**
     * Inner drawing view built in initViews; every gesture and data refresh ends up here.
     */
    private KLine kLineView;

    /**
     * Records the chart draws. When showFullData is false this stays null until SetCycle or
     * resetKLineData assigns it, and initKLineData returns early while it is null.
     */
    private ArrayList<PbKLineRecord> kLineRecords;

    private PbGlobalData globalData;

    private PbStockRecord stockRecord;

    /**
     * Per SetCycle: 1 day, 2 week, 3 month, and 6, 8, 9, 10 or 11 a minute cycle; any other value
     * is treated like day.
     */
    private int cycleType = 1;

    private DisplayMetrics screenMetrics;

    /**
     * Index into kLineRecords of the candle under the cross line. After a data init it moves to
     * the last record unless the popup is showing.
     */
    private int selectIndex;

    /**
     * Y pixel of the horizontal cross line: either the raw touch y or, in follow mode, the
     * selected close mapped into the main chart.
     */
    private int crossLineY;

    /**
     * Stays null when withRightPanel is false, so every use is null-checked.
     */
    private Pb_LandScape_Ctrl_Kline_RightPanel rightPanel;

    /**
     * Set true when a scroll reaches the first record (m_iStart == 0), or when zooming out leaves
     * room for more candles than the list holds.
     */
    public boolean mbKLineDataOver = false;
    /**
     * While true, drawLandRule draws the cross line with its price and date labels. ShowPopTitle
     * sets it and DismissTitle clears it.
     */
    public boolean mPopinfoFlag = false;
    public boolean mbKLineInFirst;
    /**
     * Read once from preferences in initData. When true, the horizontal cross line snaps to the
     * close of the selected candle instead of following the finger.
     */
    private boolean crossLineFollow;
    private PbBaseFragment fragment;
    private int kLineTop;
    /**
     * Number of newest records pushed off the right edge by scrolling; 0 keeps the latest candle
     * at the right edge. getShowNum derives m_iStart from it.
     */
    private int scrollOffset;
    private boolean showFullData = true;
    private boolean withRightPanel = true;
    /**
     * Horizontal inset between the view edge and the plotting area, applied on both sides in
     * updateRect.
     */
    private final int sidePadding = (int) getResources().getDimension(R.dimen.pb_hq_pixel14);
    private final int sidePaddingInner = (int) getResources().getDimension(R.dimen.pb_hq_pixel14) - 3;
    private Context context;

    // 复权 类型定义
    public final static int KLINE_FQ_NO = 0; // 不复权
    public final static int KLINE_FQ_QIAN = 1; // 前复权
    public final static int KLINE_FQ_HOU = 2; // 后复权
    public int mFQType = KLINE_FQ_NO;
    public boolean mbKLineRequesting = false;

    /**
     * initData has to run before initViews, because initViews sizes the chart and panel from
     * screenMetrics.
     */
    public PbLandScapeKLineView(Context context, boolean showFullData, boolean withRightPanel) {
        super(context);
        this.withRightPanel = withRightPanel;
        this.context = context;
        this.showFullData = showFullData;
        initData(context);
        initViews(context);
    }

    /**
     * With showFullData the daily list is bound at once; otherwise the list stays unset until a
     * later call assigns one.
     */
    private void initData(Context context) {
        globalData = PbGlobalData.getInstance();
        screenMetrics = PbViewTools.getScreenSize(context);
        crossLineFollow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        if (showFullData) {
            kLineRecords = globalData.getLandKLineDataArray();
        }
    }

    /**
     * Splits the screen width between the chart and the panel. On a 1920-pixel-wide screen the
     * chart gets 1600 and the panel 320; without the panel the chart takes all 1920. The panel
     * receives the KLine instance and starts on its current subIndexPos.
     */
    private void initViews(Context context) {
        FrameLayout rootFrame = new FrameLayout(context);

        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout leftTable = new LinearLayout(context);
        leftTable.setOrientation(LinearLayout.VERTICAL);
        kLineView = new KLine(context);
        leftTable.addView(kLineView);

        if (withRightPanel) {
            FrameLayout.LayoutParams leftViewParams = new FrameLayout.LayoutParams(screenMetrics.widthPixels * 5 / 6,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            horizontalLayout.addView(leftTable, leftViewParams);

            // 右侧panel
            FrameLayout.LayoutParams rightViewParams = new FrameLayout.LayoutParams(screenMetrics.widthPixels * 1 / 6,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            rightPanel = new Pb_LandScape_Ctrl_Kline_RightPanel(context, kLineView, showFullData);
            rightPanel.setSelection(kLineView.subIndexPos);
            horizontalLayout.addView(rightPanel, rightViewParams);
        } else {
            FrameLayout.LayoutParams leftViewParams = new FrameLayout.LayoutParams(screenMetrics.widthPixels,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            horizontalLayout.addView(leftTable, leftViewParams);
        }
        rootFrame.addView(horizontalLayout);
        addView(rootFrame);
    }

    public void initFragment(PbBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setKLineTop(int top) {
        kLineTop = top;
    }

    /**
     * Needed before a popup can show: ShowPopTitle refuses while this is null, because
     * drawLandRule formats prices from its fields.
     */
    public void updateData(PbStockRecord stockRecord) {
        this.stockRecord = stockRecord;
    }

    /**
     * Restores the default zoom and scroll, recomputes the visible window from the current list,
     * then hides the popup without forcing a redraw.
     */
    public void resetKLineParam() {
        PbLog.i("KLineView", "resetKLineParam");
        kLineView.resetParam();
        kLineView.initKLineData(false);
        DismissTitle(false);
    }

    /**
     * Binds a fresh empty list, detached from the global arrays, so the chart draws nothing until
     * SetCycle binds a real one.
     */
    public void resetKLineData() {
        kLineRecords = new ArrayList<>();
    }

    /**
     * Only reassigns the list reference and does not redraw; any unrecognised code falls back to
     * the daily array.
     */
    public void SetCycle(int cycle) {
        cycleType = cycle;
        if (cycleType == 1)// 日
        {
            kLineRecords = globalData.getLandKLineDataArray();
        } else if (cycleType == 2)// 周
        {
            kLineRecords = globalData.getLandKLineWeekArray();
        } else if (cycleType == 3)// 月
        {
            kLineRecords = globalData.getLandKLineMonthArray();
        } else if (cycleType == 8
                || cycleType == 6
                || cycleType == 9
                || cycleType == 11
                || cycleType == 10) {// 分钟
            kLineRecords = globalData.getLandKLineMinArray();
        } else {
            kLineRecords = globalData.getLandKLineDataArray();
        }
    }

    /**
     * Returns the record at index 0, which getShowNum places at the far left (oldest) end; returns
     * null for a null or empty list.
     */
    public PbKLineRecord getFirstKLine() {
        if (kLineRecords != null && kLineRecords.size() > 0) {
            return kLineRecords.get(0);
        }
        return null;
    }


    /**
     * Moves the window start forward by add; zero or negative values are ignored. It neither
     * recomputes m_iShowNum nor redraws.
     */
    public void setStartIndexAdd(int add) {
        kLineView.setStartIndexAdd(add);
    }

    public int GetCycle() {
        return cycleType;
    }

    public void onTouchLine(MotionEvent event) {
        kLineView.onTouchLine(event);
    }

    public void onLongPressLine(MotionEvent event) {
            kLineView.onLongPressLine(event);
    }

    public void onMoveLine(MotionEvent event) {
            kLineView.onMoveLine(event);
    }

    public void onScrollLine(float beginY, float distanceX, float distanceY) {
            kLineView.onScrollLine(beginY, distanceX, distanceY);
    }

    public void onScaleLine(float scale) {
            kLineView.onScaleLine(scale);
    }

    public void onZoomStop() {
            kLineView.onZoomStop();
    }

    /**
     * Refreshes the chart and then the panel, which gets a third of the screen height. It re-shows
     * the popup so that a selection now out of range, or a missing stock record, dismisses it.
     */
    public void updateAllData(boolean isPush) {
        if (kLineView != null) {
            kLineView.updateAllData(isPush);
        }
        if (withRightPanel && rightPanel != null) {
            rightPanel.updateData(stockRecord, screenMetrics.heightPixels / 3);
        }
        if (mPopinfoFlag) {
            ShowPopTitle();
        }
    }

    /**
     * Re-reads the selected indicators and invalidates this container.
     */
    public void updateKLineIndexs() {
        if (kLineView != null) {
            kLineView.updateAllSelectedIndexs();
            invalidate();
        }
    }

    /**
     * Like updateAllData but always re-inits with isPush false, and leaves the popup flag
     * untouched.
     */
    public void updateWithHistory() {
        if (kLineView != null) {
            kLineView.updateWithHistory();
        }
        if (withRightPanel && rightPanel != null) {
            rightPanel.updateData(stockRecord, screenMetrics.heightPixels / 3);
        }
    }


    public ArrayList<PbKLineRecord> getKLineData() {
        return kLineRecords;
    }

    public int getCurrentSelectIndex() {
        return selectIndex;
    }

    /**
     * Landscape chart view. scaleUnit is the pinch distance that adds one pixel of candle width:
     * on a 1920-pixel screen, 1920 / 25 = 76.
     */
    public class KLine extends PbIndexDrawView {
        private final int labelTextColor = PbThemeManager.getInstance().getColorById("c_1_5");
        private final int crossLineColor = PbThemeManager.getInstance().getColorById("c_5_19");
        int scaleUnit = screenMetrics.widthPixels / 25 * 1;

        public KLine(Context context) {
            super(context, false);
        }

        /**
         * Stores the adjustment type in the outer field and asks the fragment, if one is attached,
         * to redraw.
         */
        public void drawFQType(int fqtype) {
            mFQType = fqtype;
            if (fragment != null) {
                fragment.updateView();
            }
        }


        /**
         * Splits the height into eight line spaces plus two font-height gaps. For bottom 610 and
         * font height 30: top 30, tech bottom 600, space (600 - 30 - 60) / 8 = 63.75, tech top
         * 472, main bottom 412, middle 220. The 60-pixel gap between main bottom and tech top
         * holds the date label.
         */
        private void updateRect() {
            mLeft = mViewRect.left;
            mRight = mViewRect.right;
            mStockPanelY = 0;
            mLineLeft = mLeft + sidePadding;
            mLineRight = mViewRect.right - sidePadding;
            mKlineTopY = mStockPanelY + mFontH;
            mTechBottomY = mViewRect.bottom - 10;
            mLineSpace = (mTechBottomY - mKlineTopY - mFontH * 2) / 8.0;
            mTechTopY = (int) (mTechBottomY - mLineSpace * 2.0);
            mKlineBottomY = mTechTopY - mFontH * 2;
            mKlineMiddleY = (int) (mKlineBottomY - mLineSpace * 3.0);
        }

        /**
         * Resets zoom to a 15-pixel candle and clears the scroll. selectIndex 0 is temporary: the
         * following initKLineData moves it to the last record unless the popup is open.
         */
        public void resetParam() {
            scrollOffset = 0;
            m_iItemWidth = 15;
            m_iItemWidth_Base = 15;
            selectIndex = 0;

        }

        public void setStartIndexAdd(int add) {
            if (add > 0) {
                m_iStart = m_iStart + add;
            }
        }

        /**
         * Recounts records and zeroes the price extremes before recomputing the window. The
         * selection jumps to the newest record only while no popup is open, so an open cross line
         * stays on its candle.
         */
        private void initKLineData(boolean isPush) {
            PbLog.i(TAG, "dataInit");
            {
                if (kLineRecords == null) {
                    return;
                }
                mKLineNum = kLineRecords.size();
                if (!mPopinfoFlag) {
                    if (mKLineNum > 0) {
                        selectIndex = mKLineNum - 1;
                        PbLog.d("KLineView", "dataInit--->m_iIndex = " + selectIndex + ", mKLineNum = " + mKLineNum);
                    }
                }
                mMaxPrice = 0;
                mMinPrice = 0;
                mMaxPriceWithAva = 0;
                mMinPriceWithAva = 0;
                getShowNum();
            }
        }

        public void updateAllData(boolean isPush) {
            initKLineData(isPush);
            invalidate();
        }

        public void updateWithHistory() {
            initKLineData(false);
            invalidate();
        }

        /**
         * Geometry is rebuilt only when the bounds change. updateRect must run before
         * initKLineData because getShowNum divides the mLineLeft to mLineRight span.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            if (changed) {
                mViewRect.set(left, top, right, bottom);
                PbLog.d(TAG, "onLayout--->top = " + mViewRect.top + ", bottom = " + mViewRect.bottom + ", left = " + mViewRect.left + ", right = " + mViewRect.right);
                updateRect();
                initKLineData(false);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        /**
         * These getters pass the outer class's live state to the base drawing class.
         */
        @Override
        protected ArrayList<PbKLineRecord> getKLineRecords() {
            return kLineRecords;
        }

        @Override
        protected PbStockRecord getStockRecord() {
            return stockRecord;
        }

        @Override
        protected int getCycle() {
            return cycleType;
        }

        @Override
        protected int getKIndex() {
            return selectIndex;
        }


        /**
         * Passes the outer fields in as parameters; the parameters shadow those fields inside
         * drawLandRule.
         */
        @Override
        protected void drawRule(Canvas canvas) {
            drawLandRule(canvas, mPopinfoFlag, crossLineFollow, crossLineY,
                    selectIndex, cycleType, kLineRecords);
        }

        // 根据起始位置、最后位置计算移动后的开始和结束位置
        private void getShowNum() {
            mKLineNum = kLineRecords.size();
            if (mKLineNum <= 0) {
                return;
            }

            m_iScreenNum = (mLineRight - mLineLeft - 2)
                    / (m_iItemWidth + m_iSeparate);
            if (m_iScreenNum <= 0) {
                return;
            }
            m_iStart = mKLineNum - m_iScreenNum - scrollOffset;
            if (mKLineNum >= m_iScreenNum) {
                m_iStart = mKLineNum - scrollOffset - m_iScreenNum;
            }
            // When there are fewer records than slots, the chart starts at record 0 and is
            // left-aligned instead of right-aligned.
            if (m_iStart < 0 || mKLineNum < m_iScreenNum) {
                m_iStart = 0;
            }
            m_iShowNum = mKLineNum - m_iStart - scrollOffset;

            if (m_iShowNum > m_iScreenNum) {
                m_iShowNum = m_iScreenNum;
            }
            if (m_iShowNum > mKLineNum) {
                m_iShowNum = mKLineNum;
            }
            // Last guard so that start plus count never runs past the end of the list.
            if (m_iStart + m_iShowNum > mKLineNum) {
                m_iStart = 0;
            }
            PbLog.d("istart",
                    " is push :\n land scape. istart:" + m_iStart + " klineNum:"
                            + mKLineNum + " screenNum:" + m_iScreenNum);
        }

        /**
         * For x = mLineLeft + 41 with 18 pixels per item, 40 / 18 = 2, giving m_iStart + 2. The
         * result is clamped to the visible window, so touches in the margins pick the edge
         * candles.
         */
        private int indexFromX(int x) {
            //计算传入的坐标对应的klinedata下标
            int index = (x - mLineLeft - 1)
                    / (m_iItemWidth + m_iSeparate) + m_iStart;
            if (index < m_iStart) {
                index = m_iStart;
            } else if (index >= m_iStart + m_iShowNum) {
                index = m_iStart + m_iShowNum - 1;
            }
            return index;
        }

        /**
         * crossLineY takes the raw touch y first; setCrossLineY may replace it in follow mode.
         */
        public void onLongPressLine(MotionEvent event) {
            PbLog.d(TAG, "------------------onLongPressLine------------------" + event.getAction());
            int mouseX = (int) event.getX();
            int mouseY = (int) event.getY();
            crossLineY = mouseY;

            // A press that arrives while the zoom flag is still set is swallowed and only clears
            // the flag.
            if (m_bScrolling) {
                m_bScrolling = false;
                return;
            }

            // Inside the horizontal plot range, the press selects the candle under the finger and
            // opens the popup. Outside it, the popup is dismissed.
            if (mouseX > mLineLeft && mouseX < mLineRight) {
                selectIndex = indexFromX(mouseX);
                setCrossLineY(mouseY);
                ShowPopTitle();
            } else if (mouseX > mLineLeft && mouseX < mLineRight
                    && mouseY > mTechTopY && mouseY < mTechBottomY) {// 技术指标区域

                if (rightPanel != null) {
                    //定位技术指标下标
                    setNextTechType();
                    rightPanel.setSelection(subIndexPos);
                }
            } else {
                DismissTitle(false);
            }
            // 刷新界面
            invalidate();
        }

        /**
         * Tap handler. On ACTION_UP the selection first resets to the last visible candle.
         */
        public void onTouchLine(MotionEvent event) {
            PbLog.d(TAG, "------------------onTouchLine------------------" + event.getAction());
            int mouseX = (int) event.getX();
            int mouseY = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                selectIndex = m_iStart + m_iShowNum - 1;
            }

            if (m_bScrolling) {
                m_bScrolling = false;
                PbLog.d(TAG, "------------------onTouchLine------------------"+m_bScrolling);
                return;
            }

            // A tap in the main chart closes an open popup; with no popup open it moves to the
            // next main indicator.
            if (mouseX > mLineLeft && mouseX < mLineRight
                    && mouseY > mKlineTopY && mouseY < mKlineBottomY) {// k线主图
                if (mPopinfoFlag) {
                    DismissTitle(false);
                } else {
                    setNextMainType();
                }
            } else if (mouseX > mLineLeft && mouseX < mLineRight
                    && mouseY > mTechTopY && mouseY < mTechBottomY) {// 技术指标区域
                if (mPopinfoFlag) {
                    DismissTitle(false);
                } else {
                    if (rightPanel != null) {
                        setNextTechType();
                        rightPanel.setSelection(subIndexPos);
                    }
                }
            } else {
                DismissTitle(false);
            }
            // 刷新界面
            invalidate();
        }

        /**
         * Inverse of indexFromX: returns the centre x of the candle at index.
         */
        private int xFromIndex(int index) {
            return mLineLeft + m_iSeparate + (index - m_iStart)
                    * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;
        }

        /**
         * The horizontal test uses the whole view (mLeft to mRight), not the plot range;
         * indexFromX clamping maps the padding to the edge candles. Every move event invalidates,
         * even outside that range.
         */
        public void onMoveLine(MotionEvent event) {
            int mouseX = (int) event.getX();
            int mouseY = (int) event.getY();

            crossLineY = mouseY;

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mouseX > mLeft && mouseX < mRight) {
                    selectIndex = indexFromX(mouseX);
                    setCrossLineY(mouseY);
                    ShowPopTitle();
                }
                invalidate();
            }
        }

        /**
         * Only drags that begin inside the main chart band scroll.
         */
        public void onScrollLine(float beginY, float distanceX, float distanceY) {
            if (beginY < mKlineTopY || beginY > mKlineBottomY) {
                return;
            }

            int oneItemWidth = m_iItemWidth + m_iSeparate;
            int absoluteDistanceX = Math.abs((int) distanceX);

            // Moves only in whole candles, and only when a single event covers more than one item
            // width. For distanceX -50 at 18 pixels per item, itemMove is 2: start drops by 2 and
            // scrollOffset grows by 2, showing older data.
            if (absoluteDistanceX > oneItemWidth) {

                if (mPopinfoFlag) {
                    DismissTitle(false);
                }
                int itemMove = absoluteDistanceX / oneItemWidth;

                if (distanceX < 0) {
                    m_iStart = m_iStart - itemMove;
                    scrollOffset = scrollOffset + itemMove;
                } else {
                    // Forward scrolling is refused when every record already fits on screen.
                    if (m_iScreenNum > kLineRecords.size()) {
                        return;
                    }
                    m_iStart = m_iStart + itemMove;
                    scrollOffset = scrollOffset - itemMove;
                }
                // The clamps keep start and scrollOffset within 0 to mKLineNum - m_iScreenNum.
                // getShowNum then recomputes start from scrollOffset, so scrollOffset is the value
                // that sticks.
                if (m_iStart > mKLineNum - m_iScreenNum) {
                    m_iStart = mKLineNum - m_iScreenNum;
                }
                if (m_iStart < 0) {
                    m_iStart = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset > mKLineNum - m_iScreenNum) {
                    scrollOffset = mKLineNum - m_iScreenNum;
                }
                mbKLineDataOver = m_iStart == 0;
                getShowNum();
                selectIndex = m_iStart + m_iShowNum - 1;
                invalidate();
            }
        }

        /**
         * Width is the base plus distance / scaleUnit, with integer division rounding toward zero.
         * Base 15 and distance 152 at unit 76 give 17, clamped to 1 through 25. m_bScrolling is
         * set so that the tap or long press that follows a pinch is swallowed.
         */
        public void onScaleLine(float distanceX) {
            DismissTitle(false);
            m_bScrolling = true;
            if (distanceX > 0) {
                m_iItemWidth = m_iItemWidth_Base
                        + ((int) distanceX) / scaleUnit;
                if (m_iItemWidth > 25) {
                    m_iItemWidth = 25;
                }
            } else {
                m_iItemWidth = m_iItemWidth_Base
                        + ((int) distanceX) / scaleUnit;
                if (m_iItemWidth < 1) {
                    m_iItemWidth = 1;
                }
                if (m_iScreenNum > kLineRecords.size()) {
                    mbKLineDataOver = true;
                }
            }
            getShowNum();
            invalidate();
        }

        /**
         * Commits the current width as the new base, so the next pinch scales from here rather
         * than from the width before this pinch.
         */
        public void onZoomStop() {
            m_iItemWidth_Base = m_iItemWidth;
            m_bScrolling = false;
        }

        @Override
        protected int getXOffset() {
            return 0;
        }

        /**
         * In follow mode the close maps to bottom - (close - minPriceWithAva) * mDivscale,
         * rounded. Only values below the main chart are clamped, to its bottom. For index 0, or an
         * out-of-range index, crossLineY keeps the raw touch y the caller already stored.
         */
        private void setCrossLineY(int y) {
            if (!crossLineFollow) {
                crossLineY = y;
            } else if (selectIndex > 0 && selectIndex < kLineRecords.size()) {
                PbKLineRecord kLineData = kLineRecords.get(selectIndex);
                if (kLineData != null && m_iStart >= 0 && m_iStart < mKLineNum) {
                    int candlestickY = mKlineBottomY - (int) ((kLineData.close - mMinPriceWithAva) * mDivscale + 0.5);

                    int lineY;
                    //超出主图底部时，调整到k线主图底部
                    if (candlestickY > mKlineBottomY) {
                        lineY = mKlineBottomY;
                    } else
                        lineY = candlestickY;
                    crossLineY = lineY;
                }
            }
        }

        // 画十字线
        protected void drawLandRule(Canvas canvas, boolean mPopinfoFlag, boolean crossLineFollow,
                                    int crossLineY, int selectIndex, int cycleType, ArrayList<PbKLineRecord> kLineRecords) {
            String dateHourStr;

            int nKLineNum = kLineRecords.size();
            if (nKLineNum <= 0) {
                return;
            }

            if (mPopinfoFlag) {// 显示详细信息
                int lineX = mLineLeft + 2 + (selectIndex - m_iStart) * (m_iItemWidth + m_iSeparate)
                        + m_iItemWidth / 2;
                int lineY = crossLineY;

                linePaint.setAntiAlias(true);

                // 画x轴
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setColor(crossLineColor);

                Path path = new Path();
                path.moveTo(lineX, mKlineTopY);
                path.lineTo(lineX, mKlineBottomY);
                canvas.drawPath(path, linePaint);

                path.moveTo(lineX, mTechTopY);
                path.lineTo(lineX, mTechBottomY);
                canvas.drawPath(path, linePaint);


                final int minPrice = mMinPriceWithAva, maxPrice = mMaxPriceWithAva;

                //画y轴
                if (lineY >= mKlineBottomY) {
                    lineY = mKlineBottomY;
                }
                if (lineY <= mKlineTopY) {
                    lineY = mKlineTopY;
                }

                if (lineY >= mKlineTopY && lineY <= mKlineBottomY) {
                    path.moveTo(mLineLeft, lineY);
                    path.lineTo(mLineRight, lineY);
                    canvas.drawPath(path, linePaint);

                    // 显示十字线所在价格
                    textPaint.setColor(crossLineColor);
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextSize(mFontSize);
                    textPaint.setTextAlign(Paint.Align.CENTER);

                    String sDesRealPriceText;

                    if (!crossLineFollow) {
                        // Price units per pixel of the main chart height, kept fractional so the
                        // label follows the y position across the whole price range.
                        double dprice = (double) (maxPrice - minPrice)
                                / (mKlineBottomY - mKlineTopY);
                        int realtimePrice = (int) (dprice * (mKlineBottomY - lineY)) + minPrice;
                        if (lineY == mKlineTopY) {
                            realtimePrice = maxPrice;
                        }
                        sDesRealPriceText = PbViewTools.getStringByPrice(
                                realtimePrice, stockRecord.HQRecord.nLastPrice,
                                stockRecord.PriceDecimal, stockRecord.PriceRate);
                    } else {
                        sDesRealPriceText = PbViewTools.getStringByPrice(kLineRecords.get(selectIndex).close,
                                stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
                                stockRecord.PriceRate);
                    }
                    // The price box is the text width plus 10 pixels wide and the font height plus
                    // 10 tall. It is anchored at the left edge and shifted so it never crosses the
                    // main chart's top or bottom.
                    int desBoxWidth = (int) textPaint.measureText(sDesRealPriceText) + 10;
                    int desBoxHeight = mFontH + 10;

                    RectF desSize = new RectF();
                    desSize.set(mLineLeft, lineY
                                    - desBoxHeight / 2,
                            mLineLeft + desBoxWidth, lineY + desBoxHeight / 2);
                    if (lineY < mKlineTopY + desBoxHeight / 2) {
                        desSize.offsetTo(desSize.left, mKlineTopY);
                    } else if (lineY > mKlineBottomY - desBoxHeight / 2) {
                        desSize.offsetTo(desSize.left, mKlineBottomY
                                - desBoxHeight);
                    }
                    canvas.drawRoundRect(desSize, 2.f, 2.f, textPaint);

                    textPaint.setColor(labelTextColor);
                    textPaint.setTextSize(mFontSize);

                    PbViewTools.DrawText(canvas, sDesRealPriceText,
                            (int) desSize.left - 0, (int) desSize.right + 0,
                            (int) desSize.top, (int) desSize.bottom, textPaint);

                }

                textPaint.setColor(crossLineColor);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setTextSize(mFontSize);
                textPaint.setTextAlign(Paint.Align.CENTER);

                // Sizes the date box from sample strings plus 10 pixels of padding, wider for
                // minute cycles that also show the time. The box fills the gap between the main
                // chart and the indicator pane.
                String dateTimeStr = "20100101";
                int width = (int) textPaint.measureText(dateTimeStr);
                if (cycleType == 1
                        || cycleType == 2
                        || cycleType == 3) {// 日周月
                    width = (int) textPaint.measureText("20100101") + 10;
                } else {// 分钟
                    width = (int) textPaint.measureText("0101 00:00") + 10;
                }
                RectF dateSize = new RectF();
                if ((lineX + width / 2) < mRight) {
                    dateSize.set(lineX - width / 2, mKlineBottomY + 1, lineX
                                    + width / 2,
                            mTechTopY - 1);
                } else {
                    dateSize.set(mRight - 1 - width, mKlineBottomY + 1, mRight
                            - 1, mTechTopY - 1);
                }
                // Keeps the box within the plot range when the candle sits near either edge.
                if (lineX < mLineLeft + width / 2) {
                    dateSize.offsetTo(mLineLeft, dateSize.top);
                } else if (lineX > mLineRight - width / 2) {
                    dateSize.offsetTo(mLineRight - width, dateSize.top);
                }

                canvas.drawRoundRect(dateSize, 2.f, 2.f, textPaint);

                textPaint.setColor(labelTextColor);
                textPaint.setTextSize(mFontSize);

                if (cycleType == 1
                        || cycleType == 2
                        || cycleType == 3) {// 日周月
                    dateHourStr = PbSTD
                            .getDateSringyyyymmdd(kLineRecords.get(selectIndex).date);
                } else {// 分钟
                    // Minute cycles keep the last four characters of the yyyymmdd string (month
                    // and day) and add the record's time divided by 100, formatted as hh:mm.
                    String dateStr = PbSTD
                            .getDateSringyyyymmdd(kLineRecords.get(selectIndex).date);
                    if (dateStr.length() >= 4) {
                        dateStr = dateStr.substring(dateStr.length() - 4,
                                dateStr.length());
                    }
                    dateHourStr = dateStr
                            + " "
                            + PbSTD.getTimeSringhhmm((kLineRecords
                            .get(selectIndex).time / 100));
                }

                PbViewTools.DrawText(canvas, dateHourStr,
                        (int) dateSize.left - 0, (int) dateSize.right + 0,
                        (int) dateSize.top, (int) dateSize.bottom, textPaint);
            }
        }
    }

    /**
     * Only sets the flag and does not redraw; callers invalidate afterwards. The popup is refused
     * when the selection is outside the list or there is no stock record, because drawing it reads
     * both.
     */
    public void ShowPopTitle() {
        if (selectIndex >= 0
                && selectIndex < kLineRecords.size()) {
            if (stockRecord == null) {
                DismissTitle(false);
                return;
            }
            mPopinfoFlag = true;
        } else {
            DismissTitle(false);
        }
    }

    /**
     * Pass true to also redraw the chart; gesture handlers pass false because they invalidate
     * themselves.
     */
    public void DismissTitle(boolean isRedraw) {
        mPopinfoFlag = false;
        if (isRedraw && kLineView != null) {
            kLineView.invalidate();
        }
    }

    /**
     * Does nothing when the chart was built without a right panel.
     */
    public void setFQEnable(boolean enable) {
        if (rightPanel != null) {
            rightPanel.setFQEnable(enable);
        }
    }
}
