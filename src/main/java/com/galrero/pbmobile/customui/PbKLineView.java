/*
 * Shows a scrollable, zoomable candlestick chart with an optional screen-switch button and a
 * floating panel that lists one candle's prices, change, volume and holdings or turnover. The
 * outer view picks the record list for the current cycle from the global data and holds the state
 * the inner KLine reads while drawing: the list, the selected index, the right-hand offset, the
 * touch x and the cross-line y. Gestures arrive at the outer methods and are passed to KLine,
 * which maps x to a candle, moves the window start or candle width, and calls back to show or hide
 * the panel. updateAllData recomputes the visible range, redraws, and refreshes the panel while it
 * is active.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * K线的View
 *
 */
public class  PbKLineView extends FrameLayout
{
	/**
	 * Log tag used by the inner chart's log lines.
	 */
	final static public String TAG = "PbKLineView";
	protected Context			mContext;
	/**
	 * Only read in initData: when true, the daily array is loaded at construction; otherwise
	 * kLineData stays null until SetCycle or resetKLineData runs.
	 */
	private boolean isPortrait = true;
	private PbGlobalData globalData;
	/**
	 * Inner chart created in initViews; every touch, scroll and zoom call on this view is passed
	 * to it.
	 */
	private KLine kLine;
	/**
	 * Rebuilt from scratch each time showSubIndexPopWindow runs.
	 */
	PopupWindow indexPopWindow;
	private DisplayMetrics screenMetrics;
	/**
	 * Chooses which row fillPopInfo shows: the turnover row when true, the holdings row when
	 * false.
	 */
	private boolean showCje;
	/**
	 * Created on first use in showPopInfo and removed and set to null by dismissCrosslineAndPop,
	 * so null means no panel is attached.
	 */
	private View popView;
	/**
	 * Last x from a long press or move; fillPopInfo maps it back to a candle each time the panel
	 * is refreshed, so the panel stays on the same column after new data arrives.
	 */
	private int touchX;
	/**
	 * Pixel width from a dimension resource, used both as the panel's layout width and to place it
	 * flush with the right edge.
	 */
	private int popWidth;
	
	private boolean showScreenSwitch;
	
	private static int popSideLeft = 1;
	private static int popSideRight = 2;
	/**
	 * Static, so one side is shared by every instance. It starts at 0, which matches neither
	 * constant, so showPopInfo places the panel on the right until setPopPosition runs.
	 */
	private static int popSideCurrent;
	
	/**
	 * Read once from preferences. When true, the horizontal cross line snaps to the selected
	 * candle's close and its label shows that close; when false, it follows the finger and shows
	 * the price at that height.
	 */
	private boolean crossLineFollowKLine;
	private int crossLineY;

	/**
	 * Pixels between the chart's edges and the plotting area on the left and right.
	 */
	protected final int MARGIN_WITH_BORDER = 6;

	public ImageButton mIb_screenSwitch;

	private int switchMargin = 5;
	
	private int kLineTop;

	/**
	 * SetCycle maps 1, 2 and 3 to the day, week and month arrays and 6, 8, 9, 10 and 11 to the
	 * minute array. 1 to 3 also get date-only labels, while the other values get day plus time.
	 */
	protected int mCycle = 1;

	/**
	 * Quote record that supplies price decimals, rate, market and volume unit for all formatting;
	 * the panel and the price label need it to be non-null.
	 */
	protected PbStockRecord mOptionData;

	/**
	 * True while the cross line and panel are active. ShowPopTitle sets it and
	 * dismissCrosslineAndPop clears it. While it is set, drawRule draws the cross line and a tap
	 * closes it instead of cycling the indicator type.
	 */
	public boolean mPopinfoFlag;

	/**
	 * Absolute index into kLineData of the highlighted candle, not an index relative to the
	 * visible window.
	 */
	private int selectIndex;

	/**
	 * Set by fillPopInfo; drawRule reads its close when the cross line follows the candle.
	 */
	private PbKLineRecord selectRecord;
	/**
	 * Number of newest candles hidden to the right of the window; 0 keeps the newest candle at the
	 * right edge. getShowNum derives the window start from it.
	 */
	private int endOffset;
	
	
	/**
	 * List selected by SetCycle or initData; the inner chart reads it through getKLineRecords.
	 */
	private ArrayList<PbKLineRecord>kLineData;
	
	/**
	 * Set when scrolling reaches the oldest candle (start 0), or when zooming out while the
	 * records do not fill a screen.
	 */
	public boolean mbKLineDataOver;
	
	/**
	 * Fields are assigned before initData and initViews because those methods read isPortrait,
	 * showScreenSwitch and the screen metrics.
	 */
	public PbKLineView(Context paramContext ,boolean isPortrait ,boolean showScreenSwitch)
	{
		super(paramContext);
		mContext = paramContext;
		this.isPortrait = isPortrait;
		this.showScreenSwitch = showScreenSwitch;
		initData(paramContext);
		
		this.initViews(paramContext);
	}

	private void initData(Context context) {
		globalData = PbGlobalData.getInstance();
		// Default is false, so the cross line follows the finger unless the setting was stored.
		crossLineFollowKLine = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
		screenMetrics = PbViewTools.getScreenSize(context);
		if(isPortrait){
			kLineData = globalData.getKLineDataArray();
		}
		
		popWidth = this.getResources().getDimensionPixelSize(R.dimen.pb_hq_pixel260);
	}

	/**
	 * Nests the chart in a vertical and a horizontal layout whose width is fixed to the screen
	 * width, then adds the switch button last so it is drawn above the chart. The button's
	 * position is set later, in KLine.onLayout.
	 */
	private void initViews(Context context) 
	{
		FrameLayout fl = new FrameLayout(context);
		
		LinearLayout hScrollContainer = new LinearLayout(context);
		hScrollContainer.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout verticalLayout = new LinearLayout(context);
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		
		{
			kLine = new KLine(context);
			verticalLayout.addView(kLine);
			
			// Both callback arguments are ignored; any click on an indicator name opens the same
			// sub-indicator window.
			kLine.setSubIndexNameClickListener((index, mainOrSub) -> showSubIndexPopWindow());
			
			hScrollContainer.addView(verticalLayout, new LayoutParams(screenMetrics.widthPixels, LayoutParams.MATCH_PARENT));
		}
		fl.addView(hScrollContainer);
		this.addView(fl);

		if (showScreenSwitch) {
			mIb_screenSwitch = new ImageButton(mContext);
			mIb_screenSwitch.setBackgroundResource(R.drawable.pb_hq_detail_switch_landscape);
			mIb_screenSwitch.setId(R.id.kLine_switch_btn);

			LayoutParams lp2 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(mIb_screenSwitch, lp2);
		}
	}

	private void showSubIndexPopWindow(){
		Pb_Portrait_KLine_IndexSelectionPanel indexSelectionPanel = new Pb_Portrait_KLine_IndexSelectionPanel(mContext ,kLine ,true);
		indexSelectionPanel.updateData();
		indexSelectionPanel.setViewOnClickListener(view -> disMissSubIndexPopWindow());
		indexPopWindow = new PopupWindow(indexSelectionPanel);
		indexPopWindow.setWidth(indexSelectionPanel.getTotalWidth());
		indexPopWindow.setHeight(indexSelectionPanel.getTotalHeight());
		indexPopWindow.setFocusable(true);
		indexPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		indexPopWindow.setOutsideTouchable(true);
		indexPopWindow.setOnDismissListener(() -> kLine.setIndexPopWindowOnDismiss(true));

		indexPopWindow.setTouchable(true);
		indexSelectionPanel.setSelection(kLine.subIndexPos);
		// Places the panel's bottom edge on the chart's price-area bottom line. For example, view
		// top at screen y 300, mKlineBottomY 500 and panel height 200 give a top of 600.
		indexPopWindow.showAtLocation(this, Gravity.LEFT | Gravity.TOP, kLine.mLeft+8, getPopWindowY()-indexSelectionPanel.getTotalHeight());
		kLine.setIndexPopWindowOnDismiss(false);
	}

	/**
	 * Converts the chart's price-area bottom, which is relative to this view, to a screen y by
	 * adding this view's screen top.
	 */
	private int getPopWindowY(){
    	int[] location = new int[2];
		getLocationOnScreen(location);  // 获得K线view在屏幕中的绝对坐标
		return location[1]+kLine.mKlineBottomY;
	}

	/**
	 * Rebuilds the window only when it is showing, so its contents reflect the chart's current
	 * state; otherwise this does nothing.
	 */
	private void refreshSubIndexPopWindow(){
		if(indexPopWindow != null){
			if(indexPopWindow.isShowing()){
				indexPopWindow.dismiss();
				showSubIndexPopWindow();
			}
		}
	}

	public void disMissSubIndexPopWindow(){
		if(indexPopWindow != null){
			if(indexPopWindow.isShowing()){
				indexPopWindow.dismiss();
			}
		}
	}

	public void setKLineTop(int top)
	{
		kLineTop = top;
	}

	public void updateData(PbStockRecord data)
	{
		mOptionData = data;
	}

	public void resetKLineParam(boolean resetBaseNum)
	{
		PbLog.i("KLineView", "resetKLineParam");
	}

	/**
	 * Replaces the list with a new empty one, so the chart shows nothing until SetCycle selects a
	 * global array again.
	 */
	public void resetKLineData() {
		kLineData = new ArrayList<PbKLineRecord>();
	}
	/**
	 * Only swaps the list. The chart's count, start and visible range are recomputed by the next
	 * updateAllData or layout change.
	 */
	public void SetCycle(int cycle)
	{
		mCycle = cycle;
		if (mCycle == 1) {
			kLineData = globalData.getKLineDataArray();
		} else if(mCycle == 2) {
			kLineData = globalData.getKLineWeekArray();
		} else if(mCycle == 3) {
			kLineData = globalData.getKLineMonthArray();
		} else if(mCycle == 8
				|| mCycle == 6
				|| mCycle == 9
				|| mCycle == 11
				|| mCycle == 10){
			kLineData = globalData.getKLineMinArray();
		} else {
			// Any unlisted cycle falls back to the daily array.
			kLineData = globalData.getKLineDataArray();
		}
	}
	
	public int GetCycle(){
		return mCycle;
	}
	
	/**
	 * Index 0 is drawn leftmost by getShowNum, so this returns the oldest record of the current
	 * list, or null when the list is missing or empty.
	 */
	public PbKLineRecord getFirstKLine() {
		if(kLineData != null && kLineData.size() > 0)
			return kLineData.get(0);
		else
			return null;
	}
	/* *
	 * 
	 * @Title: onTouchLine 
	 * @Description: TODO(处理行情区域的单击事件)
	 * @param @param event
	 * @return void
	 * @throws
	 */
	public void onTouchLine(MotionEvent event){
        // The chart acts only on ACTION_UP events.
        kLine.onTouchLine(event);
	}
	
	/* *
	 * 
	 * @Title: onLongPressLine 
	 * @Description: TODO(处理K线的长按事件)
	 * @return void
	 * @throws
	 */
	public void onLongPressLine(MotionEvent event)
	{
        kLine.onLongPressLine(event);
	}
	
	/* *
	 * 
	 * @Title: onMoveLine 
	 * @Description: TODO(处理K线的移动事件)
	 * @return void
	 * @throws
	 */
	public void onMoveLine(MotionEvent event) 
	{
        kLine.onMoveLine(event);
	}

	/*
	 * 处理K线的滑动事件
	 */
	public void onScrollLine(float e1, float e2, float e3){
		// The first value is tested against the chart's vertical bounds, the second is the scroll
		// distance, and the third is not used by the chart.
		kLine.onScrollLine(e1, e2, e3);
	}

	/*
	 * 处理K线的缩放事件
	 */
	public void onScaleLine(float scaleFactor){
		kLine.onScaleLine(scaleFactor);
	}

	/**
	 * 缩放停止
	 */
	public void onZoomStop(){
        kLine.onZoomStop();
    }
	
	/* *
	 * 
	 * @Title: updateAllData 
	 * @Description: TODO(更新K线数据)
	 * @return void
	 * @throws
	 */
	public void updateAllData() 
	{
		// Recomputes the range, then rechecks the selection and refreshes the panel so its values
		// track the new data while it is open.
		if(kLine != null){
			kLine.updateAllData();
		}

		if(mPopinfoFlag){
			ShowPopTitle();
			showPopInfo();
		}
	}
	
	/* *
	 * 
	 * @Title: updateKLineIndexs 
	 * @Description: TODO(更新K线区域所有指标)
	 * @return void
	 * @throws
	 */
	public void updateKLineIndexs() 
	{
		if(kLine != null){
			kLine.updateAllSelectedIndexs();
			invalidate();
		}
	}

	public ArrayList<PbKLineRecord> getKLineData()
	{
		return kLineData;
	}
	
	public int getCurrentSelectIndex() {
		return selectIndex;
	}
	
	/**
	 * Shows nothing itself. It closes the panel when the selection is outside the list, the list
	 * is empty or there is no quote; otherwise it only sets the flag that makes drawRule draw the
	 * cross line.
	 */
	public void ShowPopTitle()
	{
		if(selectIndex < 0 || kLineData == null || kLineData.size() == 0 
				|| selectIndex >= kLineData.size())
		{
			dismissCrosslineAndPop(false);
			return;
		}

		if(mOptionData == null)
		{
			dismissCrosslineAndPop(false);
			return;
		}

		mPopinfoFlag = true;
	}
	
	/**
	 * 隐藏十字线
	 * @param refresh
	 */
	public void dismissCrosslineAndPop(boolean refresh){
		// When no panel exists this returns at once, leaving mPopinfoFlag as it is.
		if(popView == null){
			return;
		}
		if(popView.getParent() != null){
			this.removeView(popView);
		}
		popView = null;
		mPopinfoFlag = false;
		// With false, only state changes; the calling gesture handlers call invalidate themselves.
		if(refresh && kLine != null){
			kLine.invalidate();
		}
	}

	/* *
	 * 
	 * @Title: setStartIndexAdd 
	 * @Description: TODO(偏移k线起始位置)
	 * @return void
	 * @throws
	 */
	public void setStartIndexAdd(int add)
	{
		// The chart ignores values that are zero or negative.
		kLine.setStartIndexAdd(add);
	}

	/**
	 * Creates the panel on first use and fills it. It then places it at the chart's price-area
	 * top, on the left or flush with the right plot edge.
	 */
	private void showPopInfo(){
		if(kLineData == null || kLineData.size() == 0 || mOptionData == null){
			return;
		}

		if(popView == null){
			popView = View.inflate(mContext, R.layout.pb_hq_detail_pop_kline_info, null);
			this.addView(this.popView, new FrameLayout.LayoutParams(popWidth,LayoutParams.WRAP_CONTENT));
		}
		fillPopInfo();
		// setPopPosition picks the left side when the touch is right of centre, so the panel sits
		// opposite the finger.
		if(popSideCurrent == popSideLeft){// 在左侧显示
			popView.setX(kLine.mLineLeft);
		}else{// 在右侧显示
			if (popWidth!=0) {
				popView.setX(kLine.mLineRight-popWidth);
			}
		}

		popView.setY(kLine.mKlineTopY);
	}
	
	/**
	 * Recomputes selectIndex from touchX, overriding the caller's value, and stops early when the
	 * index or record is missing. The theme is applied first so labels are recoloured even then.
	 */
	private void fillPopInfo() {
		applyPopTheme();
		selectIndex = kLine.indexAtX(touchX);

		if(selectIndex < 0 || selectIndex >= kLineData.size()){
			return;
		}
		selectRecord = kLineData.get(selectIndex);
		if(selectRecord == null) {
			return;
		}
		String timeString;
		// For day, week and month cycles, the yyyymmdd string is split into its last four
		// characters (month then day, two each) and the rest as the year, and these are joined
		// with dashes; a string shorter than four characters is shown as the year alone.
		if(mCycle == 1 
				|| mCycle == 2
				|| mCycle == 3){
			String date = PbSTD.getDateSringyyyymmdd(selectRecord.date);
			String year = date;
			String month = "";
			String day = "";
			if(date.length() >= 4)
			{
				int compdate = date.length() - 4;
				year = date.substring(0, compdate);
				date = date.substring(date.length() - 4, date.length());

				if (date.length() >= 2) {
					compdate = date.length() - 2;
					month = date.substring(0, compdate);
					day = date.substring(date.length() - 2, date.length());
				}
			}
			timeString = year + "-" + month + "-" + day;
		}else{
			// Other cycles show the last four characters of the date followed by the hhmm time of
			// the record's time divided by 100.
			String date = PbSTD.getDateSringyyyymmdd(selectRecord.date);
			if(date.length() >= 4)
			{
				date = date.substring(date.length()-4, date.length());
			}
			timeString = date + " "+ PbSTD.getTimeSringhhmm(selectRecord.time / 100);
		}
		TextView tvTime = (TextView)popView.findViewById(R.id.pop_kline_time);
		tvTime.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		tvTime.setText(timeString);
		// The previous candle supplies the reference price; the first candle has none, so it is
		// its own reference.
		PbKLineRecord prevKLine;
		if(selectIndex > 0){
			prevKLine = this.kLineData.get(selectIndex - 1);
		}else{
			prevKLine = selectRecord;
		}
		// Each price colour and the change percentage are measured against this base price.
		int basePrice = PbDataTools.getLastBasePriceWithPreKLine(mOptionData,prevKLine);
		//开
		String openString = PbViewTools.getStringByPrice(selectRecord.open,
				mOptionData.HQRecord.getnLastPrice(), 
				mOptionData.PriceDecimal, 
				mOptionData.PriceRate);
		TextView tvOpen = (TextView)popView.findViewById(R.id.pop_kline_price_origin);
		tvOpen.setTextColor(PbViewTools.getPopColor(selectRecord.open,basePrice));
		tvOpen.setText(openString);
		//高
		String maxString = PbViewTools.getStringByPrice(selectRecord.high,
				mOptionData.HQRecord.nLastPrice, 
				mOptionData.PriceDecimal,
				mOptionData.PriceRate);
		TextView tvMax = (TextView)popView.findViewById(R.id.pop_kline_price_max);
		tvMax.setTextColor(PbViewTools.getPopColor(selectRecord.high,basePrice));
		tvMax.setText(maxString);
		//低
		String minString = PbViewTools.getStringByPrice(selectRecord.low,
				mOptionData.HQRecord.nLastPrice, 
				mOptionData.PriceDecimal,
				mOptionData.PriceRate);
		TextView tvMin = (TextView)popView.findViewById(R.id.pop_kline_price_min);
		tvMin.setTextColor(PbViewTools.getPopColor(selectRecord.low,basePrice));
		tvMin.setText(minString);
		//收
		String newString = PbViewTools.getStringByPrice(selectRecord.close,
				mOptionData.HQRecord.nLastPrice,
				mOptionData.PriceDecimal,
				mOptionData.PriceRate);
		TextView tvNew = (TextView)popView.findViewById(R.id.pop_kline_price_final);
		tvNew.setTextColor(PbViewTools.getPopColor(selectRecord.clearPrice,basePrice));
		tvNew.setText(newString);
		//涨幅
		String kFDString;
		// For the last candle of a weekly cycle, the change is taken from quote field 24 instead
		// of being computed from the base price.
		if(mCycle == 2 
				&& selectIndex == kLineData.size() - 1) // 如果是周K线且是最后一根K线的情况
		{
			kFDString = PbViewTools.getStringByFieldID(mOptionData, 24);
		}
		else
		{
			// Change is (close minus base) over base, formatted by getZDF; a plus sign is added
			// only for a rise, so zero has no sign.
			kFDString = PbViewTools.getZDF(selectRecord.close
					- basePrice, basePrice, 1, true, true);
			if(selectRecord.close - basePrice > 0) {
				kFDString = "+" + kFDString;
			}
		}
		TextView tvfd = (TextView)popView.findViewById(R.id.pop_kline_price_range);
		tvfd.setTextColor(PbViewTools.getPopColor(selectRecord.close,basePrice));
		tvfd.setText(kFDString);
		//成交量
		String volumeString = PbViewTools.getStringByVolume(selectRecord.volume,
				mOptionData.MarketID, 
				mOptionData.VolUnit,
				6, 
				false, 
				false);
		TextView tvVol = (TextView)popView.findViewById(R.id.pop_kline_amount_deal);
		tvVol.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		tvVol.setText(volumeString);
		//持仓
		String chiCangString = PbViewTools.getStringByAmount((long)selectRecord.ccl,
				mOptionData.MarketID, 
				1, 
				6, 
				false, 
				false);
		TextView tvChiCang = (TextView)popView.findViewById(R.id.pop_kline_amount_hold);
		tvChiCang.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		tvChiCang.setText(chiCangString);
		//成交额
		String amountString = PbViewTools.getStringByAmount(selectRecord.amount,
				mOptionData.MarketID, 
				1, 
				6, 
				false, 
				true);
		TextView tvAmount = (TextView)popView.findViewById(R.id.pop_kline_cje);
		tvAmount.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		tvAmount.setText(amountString);
		// 普通界面显示成交量,持仓量，横屏界面显示成交额
		View linearLayoutLl_cc = popView.findViewById(R.id.ll_kline_popinof_cc);
		View linearLayoutLl_cje = popView.findViewById(R.id.ll_kline_popinof_cje);
		
		// Exactly one of the two rows is visible: turnover when showCje is set, holdings
		// otherwise.
		if(this.showCje){
			linearLayoutLl_cc.setVisibility(View.GONE);
			linearLayoutLl_cje.setVisibility(View.VISIBLE);
		}else{
			linearLayoutLl_cc.setVisibility(View.VISIBLE);
			linearLayoutLl_cje.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置浮窗的颜色.
	 */
	private void applyPopTheme() {
		// Must run with popView non-null; it is reached only from fillPopInfo after showPopInfo
		// has inflated the panel.
		this.popView.findViewById(R.id.ll_pop_kline_info).setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_time, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_open, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_high, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_low, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_close, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_fd, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_cjl, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_cc, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_cje, "c_1_7");
	}
	
	/* *
	 * 设置浮窗是否显示成交额
	 * @param showLandscapeCje
	 */
	public void setShowCJE(boolean showLandscapeCje) {
		this.showCje = showLandscapeCje;
	}
	
	/**
	 * A touch at or left of the centre puts the panel on the right. For example, with a plot
	 * centre of 540, touch x 300 gives the right side and 700 the left.
	 */
	private void setPopPosition(int touchX){
		if (kLine.mViewRect.centerX()>=touchX) {
			popSideCurrent=popSideRight;
		}else{
			popSideCurrent=popSideLeft;
		}
	}
	
	/**
	 * Valid only on a view built with showScreenSwitch true; otherwise the button field is null.
	 */
	public void disableLandascapeSwitch(){
		mIb_screenSwitch.setVisibility(View.GONE);
	}

	/**
	 * K线区域
	 *
	 *
	 */
	public class KLine extends PbIndexDrawView{
		/**
		 * Pinch distance per step of candle width. A 1080-pixel screen gives 43, so a pinch of 130
		 * changes the width by 130 / 43 = 3 (integer division).
		 */
		int scaleStep = screenMetrics.widthPixels/25 * 1;
		public KLine(Context context){
			super(context, true);
		}

        /**
         * Divides the height into the price area, a two-font-high gap for the time label, and the
         * indicator area. Example: bottom 800 and mFontH 30 give top 30, space (790-30-60)/8 =
         * 87.5, indicator 615 to 790, price bottom 555 and middle 292.
         */
        private void updateLayoutBounds() {
			//计算布局区间位置
			mLeft = mViewRect.left;
			mRight = mViewRect.right;

			mStockPanelY = 0;

			mLineLeft = mLeft + MARGIN_WITH_BORDER ;
			mLineRight = mViewRect.right - MARGIN_WITH_BORDER;
			mKlineTopY = mStockPanelY + mFontH;

			//K线底部
			mTechBottomY = mViewRect.bottom - 10;
			mLineSpace = (mTechBottomY - mKlineTopY - mFontH*2) / 8.0;
			mTechTopY = (int) (mTechBottomY - mLineSpace * 2.0);
			mKlineBottomY = mTechTopY - mFontH*2;
			mKlineMiddleY = (int)(mKlineBottomY - mLineSpace * 3.0);
		}

		public void resetParam(){
			endOffset = 0;
			m_iItemWidth = 15;
			m_iItemWidth_Base = 15;
			m_iStart = 0;
			selectIndex = 0;
		}

		public void setStartIndexAdd(int add){
			if(add > 0){
				m_iStart  += add;
			}
		}

		/**
		 * Moves the selection to the newest candle unless the panel is showing, zeroes the price
		 * ranges, and recomputes the visible window.
		 */
		private void initDataRange() {
			PbLog.i(TAG, "dataInit");
			mKLineNum = kLineData.size();
			if(!mPopinfoFlag && mKLineNum > 0){
				selectIndex = mKLineNum - 1;
				PbLog.d("KLineView", "dataInit--->m_iIndex = " + selectIndex +", mKLineNum = " + mKLineNum);
			}
			mMaxPrice = 0;
			mMinPrice = 0;
			mMaxPriceWithAva = 0;
			mMinPriceWithAva = 0;
			getShowNum();
		}

		public void updateAllData() {
			initDataRange();
			this.invalidate();
		}

		/**
		 * Runs only when the bounds change. It then recomputes the layout and window and places
		 * the switch button so its bottom sits 25 pixels above the price-area bottom line, near
		 * the right plot edge.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// 获取K线控件宽度,重新设置bounds
			if (changed) {
                mViewRect.set(l, t, r, b);
				PbLog.d(TAG, "onLayout--->top = " +  mViewRect.top + ", bottom = " +  mViewRect.bottom + ", left = " +  mViewRect.left + ", right = " +  mViewRect.right);
                updateLayoutBounds();
				initDataRange();

				if (showScreenSwitch) {
					this.positionScreenSwitch(mLineRight ,mKlineBottomY - 30 - mIb_screenSwitch.getMeasuredHeight());
				}
			}
		}

		/**
		 * Offsets x left by the button width plus margin and moves y down by the margin. The
		 * button must already be measured, or its size reads as zero.
		 */
		private void positionScreenSwitch(int right,int bottom) {
			int lp_x = right - mIb_screenSwitch.getMeasuredWidth() - switchMargin;
			int lp_y = bottom + switchMargin;
			mIb_screenSwitch.setX(lp_x);
			mIb_screenSwitch.setY(lp_y);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}

		/**
		 * These overrides hand the outer view's shared state to the drawing code in
		 * PbIndexDrawView.
		 */
		@Override
		protected ArrayList<PbKLineRecord> getKLineRecords() {
			return kLineData;
		}

		@Override
		protected PbStockRecord getStockRecord() {
			return mOptionData;
		}

		@Override
		protected int getCycle() {
			return mCycle;
		}

		@Override
		protected int getKIndex() {
			return selectIndex;
		}

		@Override
		protected int getXOffset() {
			return 0;
		}

		/**
		 * 绘制K线背景
		 * @param canvas
		 */
		@Override
		protected void drawBackground(Canvas canvas)
		{
			canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));

			//背景边框
			linePaint.setAntiAlias(true);
			linePaint.setPathEffect(null);
			linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
			linePaint.setStyle(Style.STROKE);
			linePaint.setStrokeWidth(2);
			//横向线
			canvas.drawLine(mLineLeft, mKlineBottomY, mLineRight, mKlineBottomY, linePaint);
			canvas.drawLine(mLineLeft, mTechTopY, mLineRight, mTechTopY, linePaint);
			canvas.drawLine(mLineLeft, mTechBottomY, mLineRight, mTechBottomY, linePaint);

			//画横线
			linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
			linePaint.setStrokeWidth(0.8f);
			linePaint.setStyle(Style.STROKE);
			Path path = new Path();
			path.moveTo(mLineLeft, mKlineMiddleY);
			path.lineTo(mLineRight, mKlineMiddleY);
			// Dashes of 5 pixels on and 5 off, with the pattern shifted by 1.
			DashPathEffect dashEffect = new DashPathEffect(new float[] { 5, 5, 5, 5 },1);
			linePaint.setPathEffect(dashEffect);
			canvas.drawPath(path, linePaint);

			path.moveTo(mLineLeft, mKlineTopY);
			path.lineTo(mLineRight, mKlineTopY);
			canvas.drawPath(path, linePaint);

			path.moveTo(mLineLeft, (int)(mKlineTopY + 1.5 * mLineSpace));
			path.lineTo(mLineRight, (int)(mKlineTopY + 1.5 * mLineSpace));
			canvas.drawPath(path, linePaint);

			path.moveTo(mLineLeft, (int)(mKlineTopY + 4.5 * mLineSpace));
			path.lineTo(mLineRight, (int)(mKlineTopY + 4.5 * mLineSpace));
			canvas.drawPath(path, linePaint);
		}

		/**
		 * Draws only while the panel flag is set. The vertical line goes through the centre of the
		 * selected candle, whose x is its position relative to the window start times the step.
		 * Example: left 6, index 105, start 100, width 15, separation 2 gives 6 + 2 + 5 * 17 + 7 =
		 * 100.
		 */
		@Override
		protected void drawRule(Canvas canvas)
		{

			if(kLineData.size() <= 0)
			{
				return;
			}

			if(mPopinfoFlag)
			{
				//画当日竖线
				int positon = mLineLeft + 2 + (selectIndex - m_iStart) * (m_iItemWidth + m_iSeparate)+(m_iItemWidth/2);

				linePaint.setAntiAlias(true);
				linePaint.setStyle(Style.STROKE);
				linePaint.setColor(RULE_BCG_COLOR);
				linePaint.setStrokeWidth(1);
				Path path = new Path();
				path.moveTo(positon, mKlineTopY);
				path.lineTo(positon, mKlineBottomY);
				canvas.drawPath(path, linePaint);

				path.moveTo(positon, mTechTopY);
				path.lineTo(positon, mTechBottomY);
				canvas.drawPath(path, linePaint);

				// Clamps the horizontal line into the price area, so a finger over the indicator
				// area pins it to the bottom line.
				int lineY = crossLineY;
				if (lineY >= mKlineBottomY) {
					lineY = mKlineBottomY;
				}
				if (lineY <= mKlineTopY) {
					lineY = mKlineTopY;
				}
				if (lineY >= mKlineTopY && lineY <= mKlineBottomY) {
					//画当前价格横线
					path.moveTo(mLineLeft, lineY);
					path.lineTo(mLineRight, lineY);
					canvas.drawPath(path, linePaint);
					textPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_19"));
					textPaint.setAlpha(0xE4);
					textPaint.setStyle(Style.FILL_AND_STROKE);
					textPaint.setTextSize(mFontSize);
					textPaint.setTextAlign(Align.CENTER);
					String priceString = "----";
					// Inverts the price-to-y mapping: price = min + (bottom - y) / mDivscale. With
					// min 1000, bottom 555, y 455 and scale 0.5, that gives 1200. At the very top
					// the maximum is used directly.
					if (!crossLineFollowKLine) {
						int preClose;
						if (lineY == mKlineTopY) {
							preClose = mMaxPriceWithAva;
						}else{
							preClose = (int) (mMinPriceWithAva + (mKlineBottomY - lineY) / mDivscale);
						}
						priceString = PbViewTools.getStringByPrice(preClose,
	                            mOptionData.HQRecord.nLastPrice,
								mOptionData.PriceDecimal,
								mOptionData.PriceRate);
					}else{
						if (selectRecord!=null) {
							priceString = PbViewTools.getStringByPrice(selectRecord.close,
		                            mOptionData.HQRecord.nLastPrice,
		                            mOptionData.PriceDecimal,
		                            mOptionData.PriceRate);
						}
					}
					int realBorderWidth = 10;
					int realFontHeight = mFontH + realBorderWidth;
					int textWidth = (int) textPaint.measureText(priceString) + realBorderWidth;
					// The price label goes on the side opposite the panel so the two do not
					// overlap.
					if (popSideCurrent == popSideLeft) {
						mRectF.set(mLineRight - textWidth, lineY - realFontHeight / 2, mLineRight, lineY + realFontHeight / 2);
					}else{
						mRectF.set(mLineLeft, lineY - realFontHeight / 2, mLineLeft+textWidth, lineY + realFontHeight / 2);
					}
					// Shifts the label box so it stays inside the price area near the top or
					// bottom edge.
					if(lineY < (mKlineTopY + realFontHeight / 2)) {
						mRectF.offsetTo(mRectF.left, mKlineTopY);
					}else if(lineY > (mKlineBottomY - realFontHeight / 2)) {
						mRectF.offsetTo(mRectF.left, mKlineBottomY - realFontHeight);
					}
					textPaint.setColor(RULE_BCG_COLOR);
					textPaint.setStyle(Style.FILL_AND_STROKE);
					textPaint.setTextSize(mFontSize);
					textPaint.setTextAlign(Align.CENTER);
					canvas.drawRect(mRectF, textPaint);
					textPaint.setColor(RULE_TEXT_COLOR);
					textPaint.setTextSize(mFontSize);
					PbViewTools.DrawText(canvas, priceString, (int)mRectF.left, (int)mRectF.right, (int)mRectF.top, (int)mRectF.bottom, textPaint);
				}

				textPaint.setColor(RULE_BCG_COLOR);
				textPaint.setStyle(Style.FILL_AND_STROKE);
				textPaint.setTextSize(mFontSize);
				textPaint.setTextAlign(Align.CENTER);
				textPaint.measureText("20100101");
				int realTimeWidth ;
				// The label width is sized for the longest text of its format, date plus time or
				// an eight-digit date, plus 10 pixels of padding.
				if (mCycle != 1 && mCycle != 2 && mCycle != 3) {
					realTimeWidth = (int) textPaint.measureText("0101 00:00") + 10;
				}else{
					realTimeWidth = (int) textPaint.measureText("20100101") + 10;
				}
				RectF tmpRectf = new RectF();
				int timeInWidth = realTimeWidth / 2;
				// Centres the time box on the vertical line in the gap below the price area and
				// slides it inward when it would cross the right edge or either plot edge.
				if(positon + timeInWidth < (mRight)) {
					tmpRectf.set(positon - timeInWidth, mKlineBottomY + 1, positon + timeInWidth, mTechTopY - 1);
				}else {
					tmpRectf.set((mRight) - 1 - realTimeWidth, mKlineBottomY + 1, (mRight) - 1, mTechTopY - 1);
				}
				if(positon < mLineLeft + timeInWidth ) {
					tmpRectf.offsetTo(mLineLeft, tmpRectf.top);
				}else if(positon > mLineRight-timeInWidth){
					tmpRectf.offsetTo(mLineRight - realTimeWidth, tmpRectf.top);
				}

				canvas.drawRect(tmpRectf, textPaint);
				textPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_5"));
				textPaint.setTextSize(mFontSize);
				String timeString;
				if (mCycle != 1 && mCycle != 2 && mCycle != 3) {
					String date = PbSTD.getDateSringyyyymmdd(kLineData.get(selectIndex).date);
					if(date.length() >= 4)
					{
						date = date.substring(date.length()-4 ,date.length());
					}
					timeString = date + " "+ PbSTD.getTimeSringhhmm(kLineData.get(selectIndex).time / 100);
				}else{
					timeString = PbSTD.getDateSringyyyymmdd(kLineData.get(selectIndex).date);
				}
				PbViewTools.DrawText(canvas, timeString, (int)tmpRectf.left, (int)tmpRectf.right, (int)tmpRectf.top, (int)tmpRectf.bottom, textPaint);
			}
		}

		/**
		 * @Title: getShowNum
		 * @Description: TODO(计算可画k线条数)
		 * @return void
		 * @throws
		 */
		private void getShowNum()
		{
			// Screen count is the plot width over one candle step. Example: plot 6 to 1074, step
			// 17 gives 1066 / 17 = 62; 200 records with endOffset 10 give start 128 and show 62;
			// 40 records give start 0 and show 40.
			mKLineNum = kLineData.size();
			if(mKLineNum <= 0)
			{
				return;
			}
			m_iScreenNum = (mLineRight - mLineLeft - 2) / (m_iItemWidth + m_iSeparate);
			if(m_iScreenNum <= 0){
				return;
			}
			m_iStart = mKLineNum - m_iScreenNum - endOffset;
			if(mKLineNum >= m_iScreenNum){
				m_iStart = mKLineNum - endOffset - m_iScreenNum;
			}
			if(m_iStart<0 || mKLineNum < m_iScreenNum){
				m_iStart = 0;
			}
			m_iShowNum = mKLineNum - m_iStart - endOffset;
			if (m_iShowNum > m_iScreenNum) {
				m_iShowNum = m_iScreenNum;
			}
			if (m_iShowNum > mKLineNum) {
				m_iShowNum = mKLineNum;
			}
			if(m_iStart + m_iShowNum > mKLineNum)
			{
				m_iStart = 0;
			}
		}

		/**
		 * Maps x to an absolute candle index and clamps it to the visible window. Example: left 6,
		 * step 17, start 40, x 100 gives (100-6-1)/17 = 5, so index 45. With nothing visible, it
		 * returns start minus 1.
		 */
		private int indexAtX(int x){
			int touchIndex = (x - mLineLeft - 1) / (m_iItemWidth+m_iSeparate) + m_iStart;
			if(touchIndex < m_iStart){
				touchIndex = m_iStart;
			}else if(touchIndex >= m_iStart + m_iShowNum){
				touchIndex = m_iStart + m_iShowNum - 1;
			}
			return touchIndex;
		}

		/* *
		 * 处理K线的长按事件
		 */
		public void onLongPressLine(MotionEvent event)
		{
			// A long press right after a scroll or zoom is swallowed and clears the scrolling
			// flag.
			PbLog.d(TAG, "------------------onLongPressLine------------------" + event.getAction());
			touchX = (int) event.getX();
			int touchY = (int) event.getY();

			if(m_bScrolling)
			{
				m_bScrolling = false;
				return;
			}
			if(kLineData == null || kLineData.size() == 0)
			{
				return ;
			}
			{
				// A press within the plot's horizontal bounds selects a candle at any height,
				// places the cross line and panel, and sets the flag. A press outside the bounds
				// closes them.
				if(touchX > mLineLeft && touchX < mLineRight)
				{
					selectIndex = indexAtX(touchX);
					setCrossLineY(touchY);
					setPopPosition(touchX);
					showPopInfo();
					ShowPopTitle();
				}
				else if(touchX > mLineLeft && touchX < mLineRight && touchY > mTechTopY && touchY < mTechBottomY)
				{
					setNextTechType();
				}
				else
				{
					dismissCrosslineAndPop(false);
				}
				invalidate();
			}
			return;
		}

		/* *
		 * 
		 * @Title: onTouchLine 
		 * @Description: TODO(处理K线的单击事件)
		 * @return void
		 * @throws
		 */
		public void onTouchLine(MotionEvent event)
		{
			// Only ACTION_UP is handled. The local touchX hides the field, so a tap never moves
			// the panel's column.
			PbLog.d(TAG, "------------------onTouchLine------------------" + event.getAction());
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();

			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(m_bScrolling)
				{
					m_bScrolling = false;
					PbLog.d(TAG, "------------------onTouchLine------------------" + m_bScrolling);
					return;
				}
				// A tap in the price area closes an open cross line, or else cycles the main
				// indicator. A tap in the indicator area does the same for the indicator type. A
				// tap anywhere else closes the cross line.
				if(touchX > mLineLeft && touchX < mLineRight && touchY > mKlineTopY && touchY < mKlineBottomY)
				{
					if(mPopinfoFlag)
					{
						dismissCrosslineAndPop(false);
					}
					else
					{
						setNextMainType();
					}
					invalidate();
				}
				else if(touchX > mLineLeft && touchX < mLineRight && touchY > mTechTopY && touchY < mTechBottomY)
				{
					if(mPopinfoFlag)
					{
						dismissCrosslineAndPop(false);
					}
					else
					{
						setNextTechType();
					}
					invalidate();
				}
				else
				{
					dismissCrosslineAndPop(false);
					invalidate();
				}
			}
		}

		/**
		 * Centre x of the candle at an absolute index, measured from the window start.
		 */
		private int xForIndex(int index){
			return mLineLeft + m_iSeparate + (index - m_iStart) * (m_iItemWidth+m_iSeparate) + (m_iItemWidth / 2);
		}

		/* *
		 * 
		 * @Title: onMoveLine 
		 * @Description: TODO(处理K线的移动事件)
		 * @return void
		 * @throws
		 */
		public void onMoveLine(MotionEvent event)
		{
			// Unlike a long press, moves are accepted across the full view width (mLeft to
			// mRight), at any height.
			touchX = (int) event.getX();
			int touchY = (int) event.getY();

			if(kLineData == null || kLineData.size() == 0)
			{
				return ;
			}

			if(event.getAction() != MotionEvent.ACTION_MOVE)
			{
				return;
			}

			// 移动事件时判断是在行情区域还是分时区域
			if(touchX > mLeft && touchX < mRight)
			{
				selectIndex = indexAtX(touchX);
				setCrossLineY(touchY);
				setPopPosition(touchX);
				ShowPopTitle();
				showPopInfo();
				invalidate();
			}
			else
			{
				dismissCrosslineAndPop(false);
			}
		}

		/**
		 * In follow mode, y = bottom - (close - min) * scale, rounded and capped at the bottom.
		 * Example: bottom 555, close 1200, min 1000, scale 0.5 gives 455. When the index is 0 or
		 * the record is null, the previous y is kept.
		 */
		private void setCrossLineY(int touchY){
			if (!crossLineFollowKLine) {
				crossLineY = touchY;
			}else{
				if(selectIndex > 0 && selectIndex < kLineData.size()){
					PbKLineRecord kLine = kLineData.get(selectIndex);
					if (kLine!=null) {
						int closeY = mKlineBottomY - (int) ((kLine.close - mMinPriceWithAva) * mDivscale + 0.5);
						int realClose = Math.min(closeY, mKlineBottomY);
						crossLineY = realClose;
					}
				}
			}
		}
		
		/**
         * 处理k线的滑动事件
         */
		public void onScrollLine(float e1, float distance, float e2)
		{
			if(e1 < mKlineTopY || e1 > mKlineBottomY){
				return;
			}
			int width = m_iItemWidth;
			int screenNum = m_iScreenNum;
			int dataWidth = width + m_iSeparate;  // 每个k线的宽度
			int movePX = Math.abs((int) distance);  // 偏移的像素
			if(movePX <= dataWidth){ // 小于一个k线的宽度不做任何处理
				return;
			}
			if(mPopinfoFlag){  // 十字线显示时先隐藏
				dismissCrosslineAndPop(false);
			}
			int moveScreenNum = movePX/dataWidth;  // 偏移k线的个数
			if (distance < 0) {
				m_iStart -= moveScreenNum;
				endOffset += moveScreenNum;
			} else {
				// 当期K线不满一屏时不处理手势滑动事件
				if (screenNum > kLineData.size()) {
					return;
				}
				m_iStart += moveScreenNum;
				endOffset -= moveScreenNum;
			}
			
			if(m_iStart>mKLineNum-screenNum){
				m_iStart = mKLineNum-screenNum;
			}
			if(m_iStart<0){
				m_iStart = 0;
			}
			if(endOffset < 0){
				endOffset = 0;
			}
			if(endOffset>mKLineNum-screenNum){
				endOffset = mKLineNum-screenNum;
			}

			mbKLineDataOver = (m_iStart == 0);
			
			getShowNum();
			invalidate();
		}

		/**
		 * Sets the scrolling flag so the release after a pinch is not treated as a tap or long
		 * press. Width is the base width plus pinch distance over scaleStep, held between 1 and
		 * 25; the base changes only in onZoomStop, so each pinch is measured from its starting
		 * width.
		 */
		public void onScaleLine(float e1){
			dismissCrosslineAndPop(false);
			m_bScrolling = true;
			if(e1 > 0){
				m_iItemWidth = m_iItemWidth_Base + (int) e1/scaleStep;
				if(m_iItemWidth>25){
					m_iItemWidth = 25;
				}
			}else{
				m_iItemWidth = m_iItemWidth_Base+(int) e1/scaleStep;
				if(m_iItemWidth<1){
					m_iItemWidth = 1;
				}

				// K线不满一屏时置mbKLineDataOver
				int screenNum = m_iScreenNum;
				if (screenNum > kLineData.size()) {
					mbKLineDataOver = true;
				}
			}
			getShowNum();
			invalidate();
		}
		
		public void onZoomStop(){
            // Commits the zoomed width as the base for the next pinch and clears the scrolling
            // flag.
            m_iItemWidth_Base = m_iItemWidth;
            m_bScrolling = false;
        }
	}

}
