/*
 * Draws an intraday price chart inside a FrameLayout, as a single child TrendView that reads the
 * outer object's stock record, trend records, session length and base price. Callers hand over the
 * minute records with setTrendLineData, then call updateData, which derives the minute count and
 * base price and asks the view to recompute its geometry and redraw. The view's computeLayout sets
 * the pixel scales and price range that onDraw needs, so it runs both from onLayout and before
 * each redraw. Drawing paints a bordered background, the price line with a filled area under it,
 * dashed grid lines, an average-price line and price labels.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;
import java.util.concurrent.Executors;

public class TrendLineViewForMultiColumn extends FrameLayout {
    private Context context;
    private TrendView trendView;
    private LinearLayout headerLayout;
    private Handler handler = new Handler();
    private PbStockRecord stockRecord;
    /**
     * Number of minute points across the full trading day; xStep divides the view width by it, and
     * 241 is the fallback when the sessions yield no minutes.
     */
    private int totalMinutes = 241;
    /**
     * Reference price that the vertical scale centres on; updateData fills it from PbDataTools
     * before the view computes its layout.
     */
    private int lastBasePrice;
    private List<PbTrendRecord> trendRecords;
    private boolean showFullScreen = false;
    /**
     * Pixel edges of the plot, copied from the view's bounds each time computeLayout runs.
     */
    private int plotRight = -1;
    private int plotLeft = -1;
    private final int maxColumns = 6;
    private int columnWidth;

    static {
        Executors.newSingleThreadExecutor();
    }

    public TrendLineViewForMultiColumn(@NonNull Context context) {
        super(context);
    }

    public TrendLineViewForMultiColumn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendLineViewForMultiColumn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor sets context and builds the child views; the other three leave
     * trendView null, which refreshTrend checks for.
     */
    public TrendLineViewForMultiColumn(Context context, boolean isPort, boolean is4Digit, boolean showFullScreen, boolean isBorder) {
        super(context);
        this.context = context;
        this.showFullScreen = showFullScreen;
        initLayout(this.context);
    }

    /**
     * Only stores the list reference, without redrawing; the new data shows after the next
     * updateData or layout change, and computeLayout may overwrite zero averages in these records.
     */
    public void setTrendLineData(List<PbTrendRecord> data) {
        trendRecords = data;
    }

    /**
     * Builds the nesting this -> FrameLayout -> horizontal LinearLayout with the theme background
     * -> vertical LinearLayout filling it -> TrendView.
     */
    private void initLayout(Context mContext) {
        FrameLayout mainLayout = new FrameLayout(mContext);
        LinearLayout mainLinearLayout = new LinearLayout(mContext);
        mainLinearLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_5_9"));
        mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout contentLayout = new LinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout = new LinearLayout(mContext);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(5, 0, 0, 0);

        float height = getResources().getDimension(R.dimen.pb_screen_F);
        trendView = new TrendView(mContext);
        contentLayout.addView(trendView);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, 0);
        if (showFullScreen) {
            llp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            llp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            llp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            llp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        mainLinearLayout.addView(contentLayout, llp);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(mainLinearLayout, lp);

        addView(mainLayout);
    }

    /*****************************正常走势图**************************************/
    public void updateData(PbStockRecord stockRecord, PbStockRecord stockRecord2) {
        // A null record returns at once, keeping the previous totalMinutes and base price, but it
        // is stored, so drawChart then draws nothing.
        this.stockRecord = stockRecord;
        if (this.stockRecord == null) {
            return;
        }
        // Adds up the minutes of each trading session; for example, two sessions of 120 minutes
        // give 240, and the increment below makes it 241 points.
        totalMinutes = 0;
        for (int i = 0; i < this.stockRecord.TradeFields; i++) {
            int minutes = PbSTD.getMinutes(this.stockRecord.Start[i], this.stockRecord.End[i]);
            totalMinutes += minutes;
        }

        // Zero or negative totals fall back to 241 so that xStep never divides by zero.
        if (totalMinutes <= 0) {
            totalMinutes = 241;
        } else {
            totalMinutes++;
        }

        // Must be set before refresh, because computeLayout measures the price range from this
        // base.
        lastBasePrice = PbDataTools.getLastBasePrice(this.stockRecord);
        refresh();
    }

    /**
     * The type argument is not read; the call just recomputes and redraws the chart view.
     */
    private void refreshTrend(int type) {
        if (trendView != null) {
            trendView.refreshView();
        }
    }

    private void refresh() {
        refreshTrend(4);
    }

    /**
     * Inner (non-static) view that reads the outer class's records and totals directly, so its
     * drawing follows whatever updateData last stored.
     */
    public class TrendView extends View {
        private final float fontSize = getResources().getDimension(R.dimen.pb_font_14);
        final Rect bounds;
        final Paint paint;
        final Paint linePaint;
        final Paint extraPaint;
        /**
         * Text height for the labels, used to lift the bottom labels so they stay inside the view.
         */
        private int fontHeight = 0;
        private final int primaryColor = getResources().getColor(R.color.pb_color1);
        private final int secondaryColor = getResources().getColor(R.color.pb_color15);
        private int left = 0;
        private int right = 0;
        private int topOffset = 0;
        private int leftX = 0;
        private int rightX = 0;
        private int topY = 0;
        private int midY = 0;
        private int bottomY = 0;
        private double gridSpacing = 0;
        private int tickMinutes = 0;
        private int upperY = 0;
        private int height = 0;
        private double xStep = 0;
        private double yScale = 0;
        private int recordCount;
        private int priceStep;

        public TrendView(Context paramContext) {
            super(paramContext);
            context = paramContext;
            bounds = new Rect();
            paint = new Paint();
            linePaint = new Paint();
            extraPaint = new Paint();
            fontHeight = PbViewTools.getFontHeight(fontSize);
        }

        /**
         * Turns the laid-out bounds and current data into drawing parameters: y coordinates of the
         * grid, pixels per minute, and a price range symmetric about lastBasePrice. It returns
         * early when there are no records or no stock record, leaving yScale and priceStep at
         * their previous or zero values.
         */
        private void computeLayout() {
            left = bounds.left;
            right = bounds.right;
            height = bounds.height();
            topOffset = 0;
            topY = topOffset;
            // Splits the height into four bands; upperY and midY both come out at about half the
            // height, and bottomY is the full height.
            gridSpacing = (height - topY) / 4.0;
            upperY = (int) (height - gridSpacing * 2);
            midY = (height - topY) / 2;
            bottomY = height;

            paint.setTextSize(fontSize);
            leftX = left;
            paint.setTextSize(fontSize);
            rightX = right;
            plotRight = rightX;
            plotLeft = leftX;
            // Pixels per minute; for example, a 482-pixel width and 241 points give 2.0.
            xStep = (rightX - leftX) / (double) totalMinutes;
            priceStep = 0;
            // A null list is treated as -1 so the check below skips both null and empty lists.
            recordCount = (trendRecords == null) ? -1 : trendRecords.size();
            if (recordCount <= 0) {
                return;
            }

            if (stockRecord == null) {
                return;
            }

            // Starts the range from the day's high and low, or from the last clear price when they
            // are zero, and widens it with the records.
            int maxPrice;
            if (stockRecord.HQRecord.nHighPrice != 0) {
                maxPrice = stockRecord.HQRecord.nHighPrice;
            } else {
                maxPrice = stockRecord.HQRecord.getnLastClear();
            }

            int minPrice;
            if (stockRecord.HQRecord.nLowPrice != 0) {
                minPrice = stockRecord.HQRecord.nLowPrice;
            } else {
                minPrice = stockRecord.HQRecord.getnLastClear();
            }

            for (int i = 0; i < recordCount; i++) {
                PbTrendRecord trendRecord = trendRecords.get(i);
                if (trendRecord == null) {
                    continue;
                }
                if (trendRecord.now != 0) {
                    maxPrice = Math.max(trendRecord.now, maxPrice);
                    minPrice = Math.min(trendRecord.now, minPrice);
                }
                // An average only widens the range when it lies within a factor of five of the
                // last price, so averages far from the price do not flatten the scale.
                if (trendRecord.average != 0 && ((trendRecord.average * 5) > stockRecord.HQRecord.nLastPrice) && (trendRecord.average < (stockRecord.HQRecord.nLastPrice * 5))) {
                    maxPrice = Math.max(trendRecord.average, maxPrice);
                    minPrice = Math.min(trendRecord.average, minPrice);
                }

                //补齐最后的均价，均价断线记录为0
                if (trendRecord.average == 0) {
                    // A zero average takes the previous record's average, or lastBasePrice for the
                    // first record, so the average line has no drops to zero; this changes the
                    // caller's records in place.
                    if (i == 0) {
                        trendRecord.average = lastBasePrice;
                    } else if (trendRecords.get(i - 1) != null) {
                        trendRecord.average = trendRecords.get(i - 1).average;
                    }
                }
            }

            // Converts the extremes into distances from the base price; for example, base 1000,
            // high 1030 and low 980 give 30 and 20.
            if (maxPrice > 0) {
                maxPrice -= lastBasePrice;
                if (maxPrice < 0) {
                    maxPrice = -maxPrice;
                }
            }
            if (minPrice > 0) {
                minPrice = lastBasePrice - minPrice;

                if (minPrice < 0) {
                    minPrice = -minPrice;
                }
            }

            // The larger distance sets a range used on both sides of the base, so the base stays
            // at the vertical middle.
            int priceRange = Math.max(minPrice, maxPrice);
            if (priceRange == 0) {
                // With a flat range the default is picked by PriceDecimal; for example,
                // PriceDecimal 2 gives 100 * 4 = 400, and values outside 0..4 leave it at 0 before
                // the minimum of 2 applies.
                int[] useDefaultRange = new int[]{10000, 1000, 100, 10, 1};
                if ((stockRecord.PriceDecimal >= 0) && (stockRecord.PriceDecimal < useDefaultRange.length)) {
                    priceRange = useDefaultRange[stockRecord.PriceDecimal] * 4;
                }
            }
            if (priceRange < 2) {
                priceRange = 2;
            }
            // Rounds an odd range up to even so priceStep = priceRange / 2 is exact; for example,
            // 31 becomes 32 and priceStep 16.
            priceRange += priceRange % 2;

            if (priceRange > 0) {
                // Maps the whole range onto the half height below the middle; for example, a
                // height of 200 and a range of 30 give 100 / 30 pixels per price unit.
                yScale = (bottomY - midY) / (double) priceRange;
            }
            priceStep = priceRange / 2;

        }

        /**
         * Computes the layout first so the draw uses the current data; postInvalidate lets this be
         * called from a thread other than the UI thread.
         */
        void refreshView() {
            computeLayout();
            postInvalidate();
        }

        private void drawContent(Canvas canvas) {
            drawChart(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Recomputes only when the bounds change; data changes go through refreshView instead.
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                bounds.set(left, top, right, bottom);
                computeLayout();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // All drawing goes through drawChart, which skips everything while no stock record is
            // set.
            super.onDraw(canvas);

            drawContent(canvas);
        }

        /**
         * The frame is drawn first because drawFrame fills the whole canvas with the background
         * colour.
         */
        void drawChart(Canvas canvas) {
            if (stockRecord == null) {
                return;
            }
            drawFrame(canvas);
            drawTrendLines(canvas);
        }

        /**
         * 画背景和边框
         */
        void drawFrame(Canvas canvas) {
            // Fills the canvas and then strokes the stored bounds in the border colour, clearing
            // any dash effect or shader left on the shared paint.
            canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));
            paint.setAntiAlias(true);
            paint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0F);
            paint.setPathEffect(null);
            paint.setShader(null);
            //画边框
            canvas.drawRect(bounds, paint);
        }

        /**
         * 画走势图
         */
        void drawTrendLines(Canvas canvas) {
            // Draws, in order, the price line and its fill, the dashed grid, the average line and
            // the labels; later steps paint over earlier ones.
            if (stockRecord == null) {
                return;
            }
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            recordCount = (trendRecords == null) ? -1 : trendRecords.size();
            if (recordCount <= 0) {
                return;
            }

            // x moves by xStep for each non-null record after the first, so record i sits at about
            // leftX + i * xStep when none are null.
            double pointX = leftX;

            Path priceLinePath = new Path();
            Path shadowPath = new Path();
            // A zero now reuses the last nonzero price, starting from the base price, so gaps stay
            // flat instead of dropping toward the bottom.
            int pointY = lastBasePrice;
            int refPrice = lastBasePrice;
            // 画折线
            for (int i = 0; i < recordCount; i++) {
                PbTrendRecord trendRecord = trendRecords.get(i);
                if (trendRecord != null) {
                    if (trendRecord.now != 0) {
                        pointY = trendRecord.now;
                    }
                    // Prices above the base go up from midY; for example, yScale 10/3 and a price
                    // 15 above the base put the point 50 pixels above the middle.
                    double nowY = midY - ((pointY - refPrice) * yScale);

                    if (i == 0) {
                        priceLinePath.moveTo((float) pointX, (float) nowY);
                        // The fill area starts at the bottom-left corner and follows the price
                        // points.
                        shadowPath.moveTo((float) leftX, (float) bottomY);

                    } else {

                        pointX += xStep;
                        priceLinePath.lineTo((float) pointX, (float) nowY);
                        shadowPath.lineTo((float) pointX, (float) nowY);
                    }
                }
            }


            // Closes the fill area down to the bottom at the last x so the area under the line can
            // be filled.
            shadowPath.lineTo((float) pointX, (float) bottomY);

            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2.0f);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_5"));
            // The line is stroked first and the fill area is then painted in a different theme
            // colour.
            canvas.drawPath(priceLinePath, linePaint);

            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(2.5f);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_7"));
            canvas.drawPath(shadowPath, linePaint);

            //画线
            paint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
            paint.setStrokeWidth(0.8F);  //画横方向的线
            paint.setStyle(Paint.Style.STROKE);
            // The same dashed paint and path object serve every grid line that follows.
            DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            paint.setPathEffect(effect);
            Path pathX = new Path();
            int extPixelY = midY;
            pathX.moveTo(leftX, extPixelY);
            pathX.lineTo(rightX, extPixelY);
            canvas.drawPath(pathX, paint);

            //画线
            extPixelY = (midY - bottomY) / 2 + bottomY;
            // Half-way between the middle and the bottom, the quarter-range line below the base.
            pathX.moveTo(leftX, extPixelY);
            pathX.lineTo(rightX, extPixelY);
            canvas.drawPath(pathX, paint);

            //画线
            extPixelY = (topY - midY) / 2 + midY;
            // Half-way between the top and the middle, the quarter-range line above the base.
            pathX.moveTo(leftX, extPixelY);
            pathX.lineTo(rightX, extPixelY);
            canvas.drawPath(pathX, paint);


            //画竖方向的线
            int tradeFields = stockRecord.TradeFields;
            // Zero sessions count as one, so the single-session tick branch below handles them.
            if (tradeFields <= 0) {
                tradeFields = 1;
            }

            // Vertical lines sit at the end of each session except the last, at the running sum of
            // session minutes times xStep.
            int pixelX = 0;
            for (int k = 1; k < tradeFields; k++) {
                int deltaMinutes = PbSTD.getMinutes(stockRecord.Start[k - 1], stockRecord.End[k - 1]);
                // Each session's pixel width is truncated on its own, so with several sessions the
                // lines can drift left by up to a pixel per session.
                pixelX += (int) (deltaMinutes * xStep);

                pathX.moveTo((leftX + pixelX), topY);
                pathX.lineTo((leftX + pixelX), bottomY);
                canvas.drawPath(pathX, paint);

                pathX.moveTo((leftX + pixelX), upperY);
                pathX.lineTo((leftX + pixelX), height);
                canvas.drawPath(pathX, paint);
            }

            if (tradeFields == 1) {
                // A single session gets two ticks at a third of its length rounded down to a
                // multiple of 30 minutes; for example, 240 minutes give 80, then 60, with lines at
                // 60 and 120 minutes.
                int fiveTradeFields = PbSTD.getMinutes(stockRecord.Start[0], stockRecord.End[0]) / 3;
                int dd = fiveTradeFields % 30;
                if (dd != 0) {
                    fiveTradeFields = fiveTradeFields - dd;
                }
                tickMinutes = fiveTradeFields;

                int pixelXX = 0;
                for (int k = 0; k < 2; k++) {
                    pixelXX += (int) (fiveTradeFields * xStep);
                    pathX.moveTo((leftX + pixelXX), topY);
                    pathX.lineTo((leftX + pixelXX), bottomY);
                    canvas.drawPath(pathX, paint);

                    pathX.moveTo((leftX + pixelXX), upperY);
                    pathX.lineTo((leftX + pixelXX), height);
                    canvas.drawPath(pathX, paint);

                }
            }

            //均线
            boolean hasAvg = false;
            // The earlier check already returned on a null or empty list, so the list is non-null
            // here.
            recordCount = trendRecords.size();
            if (recordCount <= 0) {
                return;
            }

            // The average line is drawn only if a record other than the last has a positive
            // average.
            for (int i = 0; i < recordCount - 1; i++) {
                PbTrendRecord trendRecord = trendRecords.get(i);
                if (trendRecord != null && trendRecord.average > 0) {
                    hasAvg = true;
                    break;
                }
            }

            if (!hasAvg) {
                return;
            }

            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2.0f);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_4"));
            Path avgLinePath = new Path();
            // Zero averages reuse the previous value, starting from the base price, and are scaled
            // the same way as the price line.
            int lastClear = lastBasePrice;
            int averagePrice = lastClear;

            pointX = leftX;
            for (int i = 0; i < recordCount; i++) {
                PbTrendRecord trendRecord = trendRecords.get(i);

                if (trendRecord != null) {
                    if (trendRecord.average != 0) {
                        averagePrice = trendRecord.average;
                    }
                    double avgY = midY - ((averagePrice - lastClear) * yScale);
                    if (i == 0) {
                        avgLinePath.moveTo((float) pointX, (float) avgY);
                    } else {
                        pointX += xStep;
                        avgLinePath.lineTo((float) pointX, (float) avgY);
                    }
                }
            }
            // The average line is drawn last of the lines, so it sits over the price line and the
            // grid.
            canvas.drawPath(avgLinePath, linePaint);


            paint.setTextSize(fontSize);
            paint.setAntiAlias(true);
            paint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setPathEffect(null);
            paint.setShader(null);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStrokeWidth(0.5F);

            //上下左右坐标轴
            int labelY = midY;
            // The base price is labelled in gray at the middle, on the left edge.
            paint.setColor(Color.GRAY);
            PbViewTools.DrawPrice_ZQ(canvas, leftX + 2, labelY, lastBasePrice, 1, lastBasePrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);

            // The top label shows base + 2 * priceStep, which equals the full range, placed at the
            // top edge in the up colour.
            labelY = (int) (midY - gridSpacing * 2);
            paint.setColor(PbThemeManager.getInstance().getUpColor());
            PbViewTools.DrawPrice_ZQ(canvas, leftX + 2, labelY, lastBasePrice + priceStep * 2, 1, lastBasePrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);

            // The bottom label shows base minus the full range, raised by one text height so it
            // stays inside the view.
            labelY = midY + (int) gridSpacing * 2 - fontHeight;
            paint.setColor(PbThemeManager.getInstance().getDownColor());
            PbViewTools.DrawPrice_ZQ(canvas, leftX + 2, labelY, lastBasePrice - priceStep * 2, 1, lastBasePrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);

            paint.setTextSize(fontSize);

            // The right-hand labels pass the signed change of the full range against lastBasePrice
            // to DrawZDF_ZQ, drawn at rightX - 2.
            labelY = (int) (midY - gridSpacing * 2);
            paint.setColor(PbThemeManager.getInstance().getUpColor());
            PbViewTools.DrawZDF_ZQ(canvas, rightX - 2, labelY, priceStep * 2, 1, lastBasePrice, true, true, paint, false);

            labelY = (int) (midY + (gridSpacing * 2) - fontHeight);
            paint.setColor(PbThemeManager.getInstance().getDownColor());
            // Same as above but for the negative change, at the bottom in the down colour.
            PbViewTools.DrawZDF_ZQ(canvas, rightX - 2, labelY, -priceStep * 2, 1, lastBasePrice, true, true, paint, false);

        }

    }


}
