/*
 * Draws an intraday price chart inside a FrameLayout. A TrendView child plots price, average, an
 * optional second-instrument curve, volume bars and, for some markets, a ccl curve, beside an
 * optional right panel. updateData fixes the minute count and base price. updateAllView then makes
 * TrendView.calculateLayout derive the scales from the record lists held by PbGlobalData before
 * onDraw paints them. Touch events pass through onTouch into a GestureDetector: a long press sets
 * the static touch_mode, moves a cross line and fills a popup, and lifting the finger removes it.
 * A double tap can open PbLandscapeDetailActivity.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hosts the chart, the popup and the switch button as its own children, so the popup and button
 * are placed with setX/setY over the chart rather than by the layout.
 */
public class PbTrendLineView extends FrameLayout implements View.OnTouchListener
{
	public static final String TAG = "PbTrendLineView";
	
	private static final int PRIVATE_TOUCH_ZOOM = 1;
	private static final int PRIVATE_TOUCH_LONG_PRESS = 2;
	/**
	 * Values stored in touch_mode; -1 means no gesture is in progress and is what onTouch writes
	 * on ACTION_UP.
	 */
	public static final int TOUCH_MODE_ZOOM = 1;
	public static final int TOUCH_MODE_LONG_PRESS = 2;
	public static final int TOUCH_MODE_SCROLL = 3;
	/**
	 * Static, so one value is shared by every instance: a long press in one chart leaves the mode
	 * set for all of them until an ACTION_UP reaches onTouch.
	 */
	public static int touch_mode;
	
	/** Handler which Handle the events of Touch */
	private GestureDetector gestureDetector;
	
	public PbGlobalData mMyApp; /**< Global Parameters of the system */
 	/**
 	 * Inner view that does all the drawing and owns the plot geometry that the popup, switch
 	 * button and pulse code read.
 	 */
 	public TrendView mTrendView;
	public ImageButton mIb_screenSwitch;
	/**
	 * Legend row above the chart; its measured height is added when placing the popup and switch
	 * button, because those sit in this frame while the plot coordinates are measured inside
	 * TrendView below the legend.
	 */
	public LinearLayout layoutTrendText;
	/**
	 * True while the popup is shown; drawRule paints the cross lines only then, and updateAllView
	 * rebuilds the popup on new data while it is set.
	 */
	public boolean mPopinfoFlag;
	
	/**< Number of trading minutes of one day, plus one */
	private int tradeMinutes = 241;
	
	private Context context;
	private LinearLayout trendContainer;
	private LinearLayout.LayoutParams trendParams;
	private LinearLayout.LayoutParams rightParams;

	/**
	 * These hold the lists returned by PbGlobalData in initData and are not reassigned here, so
	 * calculateLayout reads, and writes filled-in averages into, whatever those references point
	 * to.
	 */
	protected ArrayList<PbDealRecord> dealRecords;
	private ArrayList<PbTrendRecord> stockTrendRecords;
	protected ArrayList<PbTrendRecord> trendRecords;
	/**
	 * One inner list per day; index 0 is drawn in the rightmost day slot, a null entry is skipped
	 * and an empty one is padded.
	 */
	private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendRecords;	
	/**
	 * Flattened form of fiveDayTrendRecords, rebuilt by calculateLayout from the highest day index
	 * down to 0 so it runs left to right across the chart; five-day indexes from the cross line
	 * point into it.
	 */
	protected ArrayList<PbTrendRecord> fiveDayDetailRecords;
	/**
	 * Day numbers used to label day slots whose record list is empty.
	 */
	private ArrayList<Integer> trendDates;
	
	/**
	 * Set by updateData; updateTrend and calculateLayout return early while it is null.
	 */
	private PbStockRecord stockRecord;
	/**
	 * Instrument behind the second curve; its last close is that curve's base and the centre of
	 * its scale.
	 */
	private PbStockRecord subStockRecord;
	private DisplayMetrics screenMetrics;

	private Pb_Ctrl_Trend_RightPanel rightPanel;
	
	/**
	 * Base of the price axis from PbDataTools.getLastBasePrice, refreshed in updateData; prices
	 * map to y relative to it and zero averages are replaced by it.
	 */
	private int lastBasePrice;

	/**
	 * Chosen at construction; rightPanel is only created when it is true then.
	 */
	private boolean showRightPanel = true;

	/**
	 * When set, the x axis holds five days of tradeMinutes slots and drawing reads
	 * fiveDayTrendRecords and fiveDayDetailRecords instead of trendRecords.
	 */
	protected boolean fiveDay = false;

	private boolean fullScreen = false;

	/**
	 * Copies of the plot edges made by calculateLayout, -1 until the first layout;
	 * updateSelectedIndex measures touches from leftBound.
	 */
	private int rightBound = -1;

	private int leftBound = -1;

	/**
	 * Index into trendRecords, or into fiveDayDetailRecords when fiveDay is set;
	 * updateSelectedIndex puts it on the last record when a touch falls outside the data.
	 */
	private int selectedIndex;

	/**
	 * Record shown in the popup, stored by updatePopupContent and read by drawRule for the left
	 * price label.
	 */
	private PbTrendRecord selectedRecord;
	private FrameLayout pulseLayout;

	private ImageView pulseInnerView;

	private ImageView pulseOuterView;

	private AnimationSet pulseAnimation;
	
	/**< Y coordinate of the horizontal cross line */
	private int crossLineY;
	
	private LinearLayout rootLayout;
	private int pulseWidth = 28;

	private int pulseHeight = 28;

	/**
	 * Spacing between the screen switch button and the plot corner, taken from a dimension
	 * resource.
	 */
	private int pixelGap = (int) getResources().getDimension(R.dimen.pb_hq_pixel14);
	
	private int touchYOffset;
	
	private FrameLayout.LayoutParams pulseInnerParams;

	private FrameLayout.LayoutParams pulseOuterParams;

	private final int initialMaxLevel = 16;

	private final float zeroOffset = 0;

	/**
	 * Length in milliseconds of one cycle of the pulse animation.
	 */
	private final long pulseDuration = 1555;
	
	/**
	 * Digit count passed to the volume and amount formatters.
	 */
	private final int volumeDigits = 6;	
	
	private boolean initFlag = false;

	/**
	 * When true the legend row is hidden; calculateLayout applies it again on each layout.
	 */
	private boolean hideQhQqTrend = false;

	/**
	 * Popup width in pixels; PopupInfo uses it both as the popup's layout width and to right-align
	 * the popup against plotRight.
	 */
	final private int popupWidth = getResources().getDimensionPixelSize(R.dimen.pb_hq_pixel260);
	
	/**< Side of the popup: 1 left, 2 right */
	private int popupSide = 0;
	
	/**
	 * Chooses whether the popup shows the amount row or the ccl row; only one of them is visible.
	 */
	boolean showCje;
	TextView timeView;
	TextView dateView;
	TextView priceView;
	TextView averageView;
	TextView changeView;
	TextView turnoverView;
	TextView holdView;
	TextView amountView;
	View ccLayout;
	View amountLayout;

	/**
	 * Decides at construction whether the switch button is created at all.
	 */
	private boolean landscapeSwitchEnabled = true;

	/**
	 * Cleared by disableLandscapeSwitch; the double tap handler and openLandscapeDetail both check
	 * it.
	 */
	private boolean landscapeSwitchAllowed = true;

	/**
	 * Inflated lazily by PopupInfo and added to this frame; null whenever the popup is not shown.
	 */
	private View popupView;
	

	/**
	 * The flags are stored before initData and initViews because initViews reads showRightPanel,
	 * showStockTrend, landscapeSwitchEnabled and fullScreen to build the layout. Touch handling is
	 * switched on last, after gestureDetector exists, since onTouch forwards every event to it.
	 */
	public PbTrendLineView(Context context, boolean show_right, boolean hq_curve, boolean full_screen, boolean landscapeSwitchEnabled)
	{
		super(context);
		showRightPanel = show_right;
		this.context = context;
		showStockTrend = hq_curve;
		this.landscapeSwitchEnabled = landscapeSwitchEnabled;
		this.fullScreen = full_screen;
		// Initial parameters
		initData(context);
		initViews(context);
		gestureDetector = new GestureDetector(context, new PbGestureListener());
		setTouchEnable(true);
	}

	/**
	 * Registers this view as its own touch listener so onTouch sees the raw events; false removes
	 * the listener and makes the view non-clickable.
	 */
	public void setTouchEnable(boolean touch_enable) {
		if (touch_enable) {
			setClickable(true);
			this.setOnTouchListener(this);
		} else {
			setClickable(false);
			this.setOnTouchListener(null);
		}
	}

	/**
	 * Only stores the flags; the chart changes once calculateLayout runs again through
	 * updateAllView or a layout pass.
	 */
	public void setParams(boolean flag_fiveday, boolean hq_curve) {
		this.fiveDay = flag_fiveday;
		this.showStockTrend = hq_curve;
	}

	public void setQhQqTrendHide(boolean hide)
	{
		this.hideQhQqTrend = hide;
	}

	/**
	 * Rebuilds the row with the chart container alone at full width and at the height stored in
	 * trendParams; the rightPanel object is kept for showRightPanel.
	 */
	public void hideRightPanel()
	{
		rootLayout.removeAllViews();
		android.widget.FrameLayout.LayoutParams containerParams = new android.widget.FrameLayout.LayoutParams(-1, trendParams.height);
		rootLayout.addView(trendContainer, containerParams);
	}

	/**
	 * Reattaches both children with a 70/30 split of the screen width, e.g. 756 and 324 pixels on
	 * a 1080-pixel screen; rightPanel has to exist, which only holds when the panel was enabled at
	 * construction.
	 */
	public void showRightPanel()
	{
		rootLayout.removeAllViews();
		trendParams.width = screenMetrics.widthPixels * 7/10;
		rightParams.width = screenMetrics.widthPixels * 3/10;
		rootLayout.addView(trendContainer, trendParams);
		rootLayout.addView(rightPanel, rightParams);
	}

	/**
	 * Initial Global Parameters
	 * 
	 * @param context
	 *            Context
	 */
	private void initData(Context context)
	{ 
		// Takes all shared lists from the PbGlobalData singleton; fiveDayDetailRecords is the only
		// list this view creates itself.
		mMyApp = PbGlobalData.getInstance();
		screenMetrics = PbViewTools.getScreenSize(context);
		dealRecords = mMyApp.getDealDataArray();
		trendRecords = mMyApp.getTrendDataArray();
		fiveDayDetailRecords = new ArrayList<PbTrendRecord>();
		trendDates = mMyApp.getTrendDateFive();
		stockTrendRecords = mMyApp.getTrendStockDataArray();
		fiveDayTrendRecords = mMyApp.getTrendDataArrayFive();		
	}

	/**
	 * Initial Views
	 * 
	 * @param context
	 *            Context
	 */
	private void initViews(Context context)
	{
		// Builds the tree: this frame holds a frame that holds a horizontal row, and the row holds
		// a vertical container with the legend and TrendView, plus the right panel when enabled.
		FrameLayout view = new FrameLayout(context);
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);

		trendContainer = new LinearLayout(context);
		// Must run after trendContainer is created, since it sets that container's background.
		initViewColors();
		trendContainer.setOrientation(LinearLayout.VERTICAL);
		layoutTrendText = new LinearLayout(context);
		layoutTrendText.setOrientation(LinearLayout.HORIZONTAL);
		layoutTrendText.setGravity(Gravity.CENTER_VERTICAL);
		layoutTrendText.setPadding(5, 0, 0, 0);
		// Converts the pixel dimension with px2dip before passing it to setTextSize, which reads
		// its argument as scaled pixels.
		float fontsize = PbViewTools.px2dip(context, this.getResources().getDimension(R.dimen.pb_screen_F));

		ImageView iconiv1 = new ImageView(context);
		iconiv1.setBackgroundResource(R.drawable.pb_point01);
		iconiv1.setPadding(5, 2, 2, 2);
		layoutTrendText.addView(iconiv1);

		TextView textCC = new TextView(context);
		textCC.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		textCC.setText("\u671f\u6743\u8d70\u52bf");
		textCC.setTextSize(fontsize);
		textCC.setPadding(0, 0, 10, 0);
		layoutTrendText.addView(textCC);

		ImageView iconiv2 = new ImageView(context);
		iconiv2.setBackgroundResource(R.drawable.pb_point02);
		iconiv2.setPadding(2, 2, 2, 2);
		layoutTrendText.addView(iconiv2);

		TextView textZG = new TextView(context);
		textZG.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		textZG.setTextSize(fontsize);
		textZG.setText("\u6b63\u80a1\u8d70\u52bf");
		layoutTrendText.addView(textZG);

		layoutTrendText.setVisibility(VISIBLE);
		trendContainer.addView(layoutTrendText);
		// The legend only belongs with the second curve, so it stays hidden when that curve is off
		// or hideQhQqTrend is set.
		if(hideQhQqTrend || !this.showStockTrend)
			layoutTrendText.setVisibility(GONE);

		mTrendView = new TrendView(context);
		trendContainer.addView(mTrendView);

		trendParams = new LinearLayout.LayoutParams(0, 0);
		rightParams = new LinearLayout.LayoutParams(0, 0);
		// With the panel the chart gets 68% and the panel 32% of the screen width, truncated by
		// the int casts: 734 and 345 pixels on a 1080-pixel screen.
		if (showRightPanel)
		{
			trendParams.width = (int) (screenMetrics.widthPixels * 0.68);
			trendParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			rightParams.width = (int) (screenMetrics.widthPixels * 0.32);
			rightParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			rootLayout.addView(trendContainer,trendParams);
			rightPanel = new Pb_Ctrl_Trend_RightPanel(context);
			rootLayout.addView(rightPanel, rightParams);
		}
		else
		{
			// Without the panel the chart fills the row (-1 is MATCH_PARENT) and rightPanel stays
			// null, so methods that use the panel need panel mode.
			if (fullScreen) {
				trendParams.width = -1;
				trendParams.height = -1;
			}else{
				trendParams.width = -1;
				trendParams.height = -1;
			}
			rightParams.width = 0;
			rightParams.height = 0;
			rootLayout.addView(trendContainer, trendParams);
		}
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(-1, -1);
		view.addView(rootLayout, rootParams);
		this.addView(view);
		// The button is added after the chart so it draws on top; positionScreenSwitch places it
		// later from TrendView.onLayout.
		if(landscapeSwitchEnabled)
		{
			mIb_screenSwitch = new ImageButton(context);
			mIb_screenSwitch.setBackgroundResource(R.drawable.pb_hq_detail_switch_landscape);
			mIb_screenSwitch.setId(R.id.trend_switch_btn);
			FrameLayout.LayoutParams switchButtonParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.addView(mIb_screenSwitch, switchButtonParams);
		}
	}

	public void initViewColors()
	{
		trendContainer.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_5_9"));
	}

	/**
	 * This and the next few methods delegate to rightPanel and so work only when the panel was
	 * created at construction.
	 */
	public void goneDetail()
	{
		rightPanel.goneMingXi();
	}

	public void goneFive()
	{
		rightPanel.goneFive();
	}

	public void visibleFive()
	{
		rightPanel.visibleFive();
	}

	/**
	 * Null data is ignored rather than forwarded to the panel.
	 */
	public void setWuDangNum(PbStockRecord optionData)
	{
		if (optionData != null)
			rightPanel.setWuDangNum(optionData);
	}
	
	/**
	 * Whether the second-instrument curve and its scale are computed and drawn.
	 */
	private boolean showStockTrend;	
	/**
	 * Stores both records and rederives tradeMinutes by summing PbSTD.getMinutes over each
	 * session's Start and End and adding one slot, e.g. two sessions of 120 give 241; with no
	 * record or a sum of 0 or less it falls back to 241. Nothing is redrawn here, so call
	 * updateAllView afterwards.
	 */
	public void updateData(PbStockRecord record, PbStockRecord sub_record)
	{
		stockRecord = record;
		subStockRecord = sub_record;
		/**< Sum up the minutes of all trading sessions */		
		tradeMinutes = 0;
		if(stockRecord != null){
			for(int i=0; i<stockRecord.TradeFields; ++i){
				int tempMinutes = PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
				tradeMinutes += tempMinutes;
			}
		}
		
		if(tradeMinutes <= 0)
			tradeMinutes = 241;
		else
			tradeMinutes = tradeMinutes + 1;
		lastBasePrice = PbDataTools.getLastBasePrice(stockRecord);
  	}

	/**
	 * Public entry for callers that route touch events here instead of through onTouch.
	 */
	public void onTouchLine(MotionEvent motionEvent)
	{
		mTrendView.onTouchLine(motionEvent);
	}

	/**
	 * Called by the gesture listener right after it sets touch_mode.
	 */
	private void dispatchLongPress(MotionEvent motionEvent)
	{
		mTrendView.onLongPressLine(motionEvent);
	}
	
	/**
	 * Only reached from onTouch while touch_mode is the long-press mode.
	 */
	private void dispatchMove(MotionEvent motionEvent)
	{
		mTrendView.onMoveLine(motionEvent);
	}
	
	/**
	 * Recomputes the scales and repaints, passes the new data to the right panel in panel mode,
	 * and rebuilds the popup when it is open so its values follow the new data.
	 */
	public void updateAllView(int dataType)
	{
		if (mTrendView != null)
			mTrendView.updateAllView();
		if (showRightPanel && (rightPanel != null))
		{
			rightPanel.updateData(stockRecord, dealRecords, dataType);
		}
		if(mPopinfoFlag)
		{
			PopupInfo();
		}
  	}
	
	/**
	 * Uses a fixed dataType of 4 for the right panel update.
	 */
	public void updateAllView()
	{
		int dataType = 4;
		updateAllView(dataType);
	}
	
	/**
	 * 禁用横竖屏切换
	 */
	public void disableLandscapeSwitch() {
		// Needs the button to exist, which holds only when landscapeSwitchEnabled was true at
		// construction.
		mIb_screenSwitch.setVisibility(View.GONE);
		landscapeSwitchAllowed = false;
	}

	/**
	 * Removes and forgets the popup and clears mPopinfoFlag. Cross lines are drawn only while that
	 * flag is set, so true repaints at once to erase them and false leaves the repaint to the
	 * caller.
	 */
	protected void dismissPopup(boolean hideCrossLines) {
		if(popupView == null) return;
		if(popupView.getParent() != null) {
			removeView(popupView);
		}
		popupView = null;
		mPopinfoFlag = false;
		if(hideCrossLines && mTrendView != null) {
			mTrendView.invalidate();
		}
	}

  	public int getCurrentSelectIndex()
	{
		return selectedIndex;
	}

	/**
	 * Only stores the flag; it neither adds nor removes the panel, but drawBackground reads it for
	 * the side frame lines.
	 */
	public void setShowRight(boolean b)
	{
			showRightPanel = b;
	}

	/**
	 * Holds the plot geometry in pixels, from clientRect down to the per-minute and per-price
	 * scales, all set by calculateLayout; the draw methods and the outer touch, popup and pulse
	 * code read these fields.
	 */
	public class TrendView extends View
	{
		/**
		 * Stored by onLayout from the bounds it receives; calculateLayout reads its left, right
		 * and height.
		 */
		Rect clientRect;
		Paint paint;
		Paint linePaint;
		Paint fillPaint;

		private int clientBottom = 0; 
		private int clientLeft = 0;
		private int clientRight = 0;
		private int clientTop = 0;
		
		/** Top of the price chart */ 
		private int plotTop = 0;
		/** Bottom of the price chart */ 
		private int plotBottom = 0;
		/**
		 * Horizontal extent shared by the price and volume charts, inset six pixels from each side
		 * of the client area.
		 */
		private int plotLeft = 0;
		private int plotRight = 0;
		
		/** Y coordinate of the base price line */
		private int midTop = 0;
		/** Top of the volume chart */
		private int volumeTop = 0;
		
		/** Minutes between the extra vertical lines of a single trading session */ 
		private int segmentMinutes = 0;
		/**
		 * Horizontal pixels per minute slot; in five-day mode the plot width covers five times
		 * tradeMinutes.
		 */
		private double pixelPerMinute = 0; 
		
		
		/**
		 * Vertical pixels per price unit for the main curve: lastBasePrice maps to midTop and a
		 * move of the full range maps to plotBottom or just below plotTop.
		 */
		private double pixelPerPrice = 0;
		/**
		 * Same kind of scale for the second curve, measured from its own last close.
		 */
		private double pixelPerPriceStock = 0;
		/**< One sixth of the drawable height */
		private double rowHeight = 0;
		/**
		 * Record counts from the last calculateLayout or drawTrendLine; drawVolume and drawCCL use
		 * dataCount as their guard.
		 */
		private int dataCount;
		private int stockCount;
		/**
		 * Half of the largest price move, used as the step between the price scale labels.
		 */
		private int halfRange;
		private int stockHalfRange;

		private int fontHeight = 0; 
		
		private final float fontSize = getResources().getDimension(R.dimen.pb_font_14);
		private final int ruleBackColor = PbThemeManager.getInstance().getColorById("c_5_19");
		private final int ruleTextColor = PbThemeManager.getInstance().getColorById("c_1_5");	
		
		/**
		 * Also writes the outer view's context field.
		 */
		public TrendView(Context context)
		{
			super(context);
			PbTrendLineView.this.context = context;

			clientRect = new Rect();
			paint = new Paint();
			linePaint = new Paint();
			fillPaint = new Paint();
			// Set the parameter of text height
			fontHeight = PbViewTools.getFontHeight(fontSize);
		}



		/**
		 * Resets the selection index held by the outer view.
		 */
		public void resetParam()
		{
			selectedIndex = 0;
		}

		/**
		 * Derives the geometry first: clientBottom is the height less 5 and plotTop is 5; the rest
		 * minus one font height is split into six rows. The price chart takes four rows from
		 * plotTop, a strip one font high below it holds the time labels, and the volume chart
		 * takes the last two rows. For a 305-pixel height with fontHeight 20: rowHeight 45.83,
		 * midTop 96, plotBottom 188, volumeTop 208.
		 */
		private void calculateLayout() {
			clientLeft = clientRect.left;
			clientRight = clientRect.right;

			// Uses the height rather than clientRect.bottom, so the vertical geometry is measured
			// from this view's own top.
			clientBottom = clientRect.height()-5;
			clientTop = 0;
			PbLog.d(TAG, "drawInit--->mClientRect--->top = " + clientRect.top + ", bottom = " + clientRect.bottom);
			plotTop = clientTop + 5;
			rowHeight = (clientBottom - plotTop - fontHeight) / 6.0;
			volumeTop = (int) (clientBottom - rowHeight * 2.0);
			midTop = (int) (plotTop + rowHeight * 2.0);
			plotBottom = volumeTop - fontHeight;

			paint.setTextSize(fontSize);
			plotLeft = clientLeft + 6;
			
			paint.setTextSize(fontSize);
			plotRight = clientRight - 6;

			// Published to the outer view for updateSelectedIndex and the pulse clamping.
			rightBound = plotRight;
			leftBound = plotLeft;
			
			int fenshiMinute = tradeMinutes;		
			// Example: a 600-pixel view gives a plot width of 588, so 241 minutes give about 2.44
			// pixels per minute, or about 0.49 across five days.
			if(fiveDay)
				pixelPerMinute = (double) (plotRight - plotLeft) / (double) (fenshiMinute*5);
			else
				pixelPerMinute = (double) (plotRight - plotLeft) / (double) fenshiMinute;
			
			// Applies the hidden state of the legend again, in case setQhQqTrendHide was called
			// after construction.
			if(hideQhQqTrend)
			{
				if(layoutTrendText == null) 
					return;
				layoutTrendText.setVisibility(GONE);
			}
			
			int max = 0;
			int min = 0;
			double temp;
			PbTrendRecord data;			
			// Reset first so an early return below leaves a zero range.
			halfRange = 0;
			dataCount = trendRecords.size();
			if (dataCount <= 0)
			{
				return;
			}
			
			if (stockRecord == null)
			{
				return;
			}
			
			// The range starts from the day's high and low, each falling back to the last clear
			// price when it is 0.
			max = stockRecord.HQRecord.nHighPrice != 0 
				? stockRecord.HQRecord.nHighPrice : stockRecord.HQRecord.getnLastClear();
			min = stockRecord.HQRecord.nLowPrice != 0 
				? stockRecord.HQRecord.nLowPrice : stockRecord.HQRecord.getnLastClear();

			if(fiveDay)
			{
				// Rebuilds the flat five-day list on every call; days run from the highest index
				// down to 0 so the flat list ends with day 0 in the rightmost slot.
				fiveDayDetailRecords.clear();
				int size = fiveDayTrendRecords.size();	
				ArrayList<PbTrendRecord> newList2 = new ArrayList<PbTrendRecord>();
					for (int j = size-1; j >= 0; j--)
					{
						newList2 = fiveDayTrendRecords.get(j);
						if((newList2 != null) && (newList2.size()>0)){
							fiveDayDetailRecords.addAll(newList2);
							for (int i = 0; i < newList2.size(); i++)
							{
								data = newList2.get(i);
								if (data.now != 0)
								{
									max = Math.max(data.now, max);
									min = Math.min(data.now, min);
								}
								if (data.average != 0)
								{
									// An average widens the range only within a factor of five of
									// the last price: with nLastPrice 1000 it must lie strictly
									// between 200 and 5000.
									if ((data.average * 5 > stockRecord.HQRecord.nLastPrice) && (data.average < stockRecord.HQRecord.nLastPrice * 5))
									{
										max = Math.max(data.average, max);
										min = Math.min(data.average, min);
									}
								}
								// A zero average is overwritten in the shared record with the
								// previous minute's average, or with lastBasePrice at the first
								// minute, so later reads see a continuous value.
								if(data.average == 0)
								{
									if(i==0)
										data.average = lastBasePrice;
									else
										data.average = newList2.get(i-1).average;
								}
							}
						}
						else if(newList2 != null){
							// Days without data are filled with empty records
							for (int i = 0; i < tradeMinutes; i++)
							{
								// Padding an empty day with tradeMinutes fresh records keeps every
								// later day at its full slot width in the flat list.
								data = new PbTrendRecord();
								fiveDayDetailRecords.add(data);
							}
						}
					}					
			}
			else
			{
				// Single-day scan over trendRecords, with the same rules as the five-day branch.
				for (int i = 0; i < dataCount; i++)
				{
					data = trendRecords.get(i);
					if (data.now != 0)
					{
						max = Math.max(data.now, max);
						min = Math.min(data.now, min);
					}
					if (data.average != 0)
					{
						if ((data.average * 5 > stockRecord.HQRecord.nLastPrice) && (data.average < stockRecord.HQRecord.nLastPrice * 5))
						{
							max = Math.max(data.average, max);
							min = Math.min(data.average, min);
						}
					}
					if(data.average == 0)
					{
						if(i==0)
							data.average = lastBasePrice;
						else
							data.average = trendRecords.get(i-1).average;
					}
				}
			}
			
			// Turns the high and low into distances from the base, both made positive so the
			// larger one sets a symmetric range; e.g. base 1000, high 1050 and low 980 give 50 and
			// 20, so max becomes 50.
			if ((max > 0))
			{
				max = max - lastBasePrice;
				if (max < 0)
				{
					max = -max;
				}
			}
			if ((min > 0))
			{
				min = lastBasePrice - min;
				if (min < 0)
				{
					min = -min;
				}
			}

			max = Math.max(min, max);
			// A flat day would give a zero range; it is replaced by four times the table value
			// picked by PriceDecimal, e.g. PriceDecimal 2 gives 100 × 4 = 400, and a PriceDecimal
			// outside 0 to 4 leaves it for the floor of 2 below.
			if ( 0 == max)
			{
				int [] PRICE_DECIMAL_STYLE = {10000, 1000, 100, 10, 1};
				if (stockRecord.PriceDecimal >=0 && stockRecord.PriceDecimal < PRICE_DECIMAL_STYLE.length)
				{
					max = PRICE_DECIMAL_STYLE[stockRecord.PriceDecimal] * 4;
				}
			}

			if (max < 2){   //if Maximum or Minimum Value of the Y Axes lower than 2, adjust to 2
				max = 2;
			}

			// plotBottom − midTop is the pixel span of the whole range: with 92 pixels and max 50,
			// pixelPerPrice is 1.84 and halfRange becomes 25.
			if(max > 0){
				temp=(double)(plotBottom - midTop);
				pixelPerPrice = temp / max;
			}
			
			halfRange = max/2;
			
			/** Range of the underlying stock curve */	
			if(showStockTrend)
			{				
				// The second curve gets its own scale around its last close, so both curves fill
				// the same height whatever their price levels; with no data or no sub record it
				// returns early and pixelPerPriceStock keeps its earlier value.
				stockCount = stockTrendRecords.size();
				if (stockCount <= 0)
				{
					return;
				}

				if (subStockRecord == null)
				{
					return;
				}

				max = subStockRecord.HQRecord.nHighPrice != 0
						? subStockRecord.HQRecord.nHighPrice : subStockRecord.HQRecord.getnLastClose();
				min = subStockRecord.HQRecord.nLowPrice != 0 
						? subStockRecord.HQRecord.nLowPrice : subStockRecord.HQRecord.getnLastClose();
				
				for (int i = 0; i < stockCount; i++)
				{
					data = stockTrendRecords.get(i);
					if (data.now != 0)
					{
						max = Math.max(data.now, max);
						min = Math.min(data.now, min);
					}
				}
				
				if ((max > 0))
				{
					max = max - subStockRecord.HQRecord.getnLastClose();
					if (max < 0)
					{
						max = -max;
					}
				}
				if ((min > 0))
				{
					min = subStockRecord.HQRecord.getnLastClose() - min;
					if (min < 0)
					{
						min = -min;
					}
				}
				
				max = Math.max(min, max);

				if ( 0 == max)
				{
					int [] PRICE_DECIMAL_STYLE = {10000, 1000, 100, 10, 1};
					if (subStockRecord.PriceDecimal >=0 && subStockRecord.PriceDecimal < PRICE_DECIMAL_STYLE.length)
					{
						max = PRICE_DECIMAL_STYLE[subStockRecord.PriceDecimal] * 4;
					}
				}

				if (max < 2){   //if Maximum or Minimum Value of the Y Axes lower than 2, adjust to 2
					max = 2;
				}

				if(max > 0){
					temp=(double)(plotBottom - midTop);
					pixelPerPriceStock = temp / max;
				}
				
				stockHalfRange = max/2;
			}
		}


		/**
		 * Call after data changes; a layout pass alone recalculates only when the bounds change.
		 */
		public void updateAllView()
		{
			calculateLayout();
			invalidate();
		}

		private void drawFrame(Canvas canvas)
		{
			PbLog.i("ScreenDetailActivity", "Received push data1 drawNow");
			updateTrend(canvas);
		}
		
		/**
		 * Initial the layout of contents
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom)
		{
			super.onLayout(changed, left, top, right, bottom);

			// Bounds are only stored when they change; data changes go through updateAllView
			// instead.
			if (changed)
			{
				clientRect.set(left, top, right, bottom);
				PbLog.d(TAG, "onLayout--->top = " + clientRect.top + ", bottom = " + clientRect.bottom
						+ ", left = " + clientRect.left + ", right = " + clientRect.right);
				calculateLayout();
				// locate screen switch
				if(landscapeSwitchEnabled) {
					// Puts the switch button at the right end of the volume chart's top edge.
					PbTrendLineView.this.positionScreenSwitch(plotRight, volumeTop);
				}
			}
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			drawFrame(canvas);
		}

		/**
		 * Update canvas parts within current rectangle
		 * 
		 * @param canvas
		 *            Canvas
		 */
		public void updateTrend(Canvas canvas)
		{
			// Nothing is drawn, not even the background, until updateData has supplied a record.
			if (stockRecord == null)
			{
				return;
			}
			// Later layers paint over earlier ones, so the background must come first and drawRule
			// last to keep the cross lines on top.
			drawBackground(canvas);			
			drawTrendLine(canvas);			
			drawVolume(canvas);
			if(PbDataTools.isStockQiQuan(stockRecord.MarketID) ||  PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
					|| PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockCash_QH(stockRecord.MarketID, stockRecord.GroupFlag))
				drawCCL(canvas);
			drawRule(canvas);
		}

		/** Draws the cross lines and their labels while the popup is shown */
		protected void drawRule(Canvas canvas)
		{
			// Nothing is drawn while trendRecords is empty, even in five-day mode.
			int posX = 0;
			if(trendRecords.size() <= 0) return;
			if (mPopinfoFlag)
			{
				// The x position is one pixel in from plotLeft and, in five-day mode, skips the
				// blank slots of missing days: with 3 days loaded and 241 minutes, index 10 sits
				// 10 + 2 × 241 = 492 slots from plotLeft.
				posX = (int) (plotLeft + 1 + (pixelPerMinute * (selectedIndex + (fiveDay ? tradeMinutes * Math.max(5 - fiveDayTrendRecords.size(), 0) : 0))) );
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_19"));
				linePaint.setStrokeWidth(1.0F);
				// The same path is reused, so each drawPath call paints the earlier segments again
				// as well.
				Path path = new Path();
				path.moveTo(posX, plotTop);
				path.lineTo(posX, plotBottom);				
				canvas.drawPath(path, linePaint);
				path.moveTo(posX, volumeTop);
				path.lineTo(posX, clientBottom);
				canvas.drawPath(path, linePaint);
				path.moveTo(plotLeft, crossLineY);
				path.lineTo(plotRight,crossLineY);
				canvas.drawPath(path, linePaint);
				
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setTextSize(fontSize);
				paint.setTextAlign(Align.CENTER);
				String kDataText = "----";
				if(fiveDay)
				{
					// The left label shows the selected record's price, or dashes when no record
					// has been selected yet.
					kDataText = selectedRecord!= null ?  PbViewTools.getStringByPrice(selectedRecord.now, stockRecord.HQRecord.nLastPrice,
							stockRecord.PriceDecimal, stockRecord.PriceRate) : "----";
					int w1 = (int) paint.measureText(kDataText);	
					w1 += 10;
					int textHeight = fontHeight + 10;
					RectF rect = new RectF();
					// The label box is centred on crossLineY and moved back inside the price chart
					// when it would cross plotTop or plotBottom.
					rect.set(plotLeft, crossLineY - textHeight / 2, plotLeft + w1, crossLineY + textHeight / 2);
					/**< Keep the label inside the price chart */
					if (rect.top < plotTop)
					{
						rect.offsetTo(plotLeft, plotTop);
					}
					else if (rect.bottom > plotBottom)
					{
						rect.offsetTo(plotLeft, plotBottom - textHeight);
					}
					paint.setColor(ruleBackColor);
					canvas.drawRect(rect, paint);
					paint.setColor(ruleTextColor);
					PbViewTools.DrawText(canvas, kDataText, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);

					// Maps crossLineY back to a price distance: with halfRange 25 and the line one
					// rowHeight above midTop the value is 25, which getZDF then formats against
					// lastBasePrice.
					int perPrice = ( (int) (halfRange * (midTop - crossLineY) / rowHeight));
					kDataText = PbViewTools.getZDF(perPrice, lastBasePrice, 1, true, true);
					w1 = (int) paint.measureText(kDataText);	
					w1 += 10;
					rect.set(plotRight - w1, crossLineY - textHeight / 2, plotRight, crossLineY + textHeight / 2);
					if (rect.top < plotTop)
					{
						rect.offsetTo(plotRight - w1, plotTop);
					}
					else if (rect.bottom > plotBottom)
					{
						rect.offsetTo(plotRight - w1, plotBottom - textHeight);
					}
					paint.setColor(ruleBackColor);
					canvas.drawRect(rect, paint);
					paint.setColor(ruleTextColor);
					PbViewTools.DrawText(canvas, kDataText, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);

					// Time label below the price chart
					w1 = (int) paint.measureText("0101 00:23");
					w1 += 10;
					RectF rect2 = new RectF();
					rect2.set(posX - w1 / 2, plotBottom + 1, posX + w1 / 2, volumeTop - 1);
					if (posX - w1 < plotLeft)
					{
						rect2.offsetTo(plotLeft, plotBottom + 1);
					}
					else if (posX + w1 > plotRight)
					{
						rect2.offsetTo(plotRight - w1, plotBottom + 1);
					}
					paint.setColor(ruleBackColor);
					canvas.drawRect(rect2, paint);
					
					String day0 = "";
					// Shows the last four characters of the record's date string followed by its
					// time.
					kDataText = PbSTD.getDateSringyyyymmdd(fiveDayDetailRecords.get(selectedIndex).date);
					if(kDataText.length() >= 4)
						day0 = kDataText.substring(kDataText.length()-4, kDataText.length());
					else
						day0 = kDataText;
					String hhmmString = PbSTD.getTimeSringhhmm((fiveDayDetailRecords.get(selectedIndex)).time);
					paint.setColor(PbThemeManager.getInstance().getColorById("c_1_5"));
					PbViewTools.DrawText(canvas, day0 + " " + hhmmString, (int) rect2.left, (int) rect2.right, (int) rect2.top, (int) rect2.bottom, paint);
				}
				else
				{
					kDataText = selectedRecord!= null ? PbViewTools.getStringByPrice(selectedRecord.now, stockRecord.HQRecord.nLastPrice,
							stockRecord.PriceDecimal, stockRecord.PriceRate) : "----";
					int w1 = (int) paint.measureText(kDataText);
					w1 += 10;
					int textHeight = fontHeight + 10;
					RectF rect = new RectF();
					rect.set(plotLeft, crossLineY - textHeight / 2, plotLeft + w1, crossLineY + textHeight / 2);
					/**< Keep the label inside the price chart */
					if (rect.top < plotTop)
					{
						rect.offsetTo(plotLeft, plotTop);
					}
					else if (rect.bottom > plotBottom)
					{
						rect.offsetTo(plotLeft, plotBottom - textHeight);
					}
					paint.setColor(ruleBackColor);
					canvas.drawRect(rect, paint);
					paint.setColor(ruleTextColor);
					PbViewTools.DrawText(canvas, kDataText, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);

					int perPrice = ( (int) (halfRange * (midTop - crossLineY) / rowHeight));

					kDataText = PbViewTools.getZDF(perPrice, lastBasePrice, 1, true, true);
					w1 = (int) paint.measureText(kDataText);
					w1 += 10;
					rect.set(plotRight - w1, crossLineY - textHeight / 2, plotRight, crossLineY + textHeight / 2);
					if (rect.top < plotTop)
					{
						rect.offsetTo(plotRight - w1, plotTop);
					}
					else if (rect.bottom > plotBottom)
					{
						rect.offsetTo(plotRight - w1, plotBottom - textHeight);
					}
					paint.setColor(ruleBackColor);
					canvas.drawRect(rect, paint);
					paint.setColor(ruleTextColor);
					PbViewTools.DrawText(canvas, kDataText, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, paint);

					// Time label below the price chart
					w1 = (int) paint.measureText("0101 00:23");
					w1 += 10;
					RectF rect2 = new RectF();
					rect2.set(posX - w1 / 2, plotBottom + 1, posX + w1 / 2, volumeTop - 1);
					if (posX + w1 / 2 > plotRight)
					{
						rect2.offsetTo(plotRight - w1, plotBottom + 1);
					}
					else if (posX - w1 / 2 < plotLeft)
					{
						rect2.offsetTo(plotLeft, plotBottom + 1);
					}
					paint.setColor(ruleBackColor);
					canvas.drawRect(rect2, paint);
					String day0 = "";
					// Reads trendRecords at selectedIndex, which the touch handlers keep within
					// that list's size.
					kDataText = PbSTD.getDateSringyyyymmdd(trendRecords.get(selectedIndex).date);
					if(kDataText.length() >= 4)
						day0 = kDataText.substring(kDataText.length()-4, kDataText.length());
					else
						day0 = kDataText;
					String hhmmString = PbSTD.getTimeSringhhmm((trendRecords.get(selectedIndex)).time);
					paint.setColor(ruleTextColor);
					PbViewTools.DrawText(canvas, day0 + " " + hhmmString, (int) rect2.left, (int) rect2.right, (int) rect2.top, (int) rect2.bottom, paint);
				}
				
			}
		}
		
		/** Draws the frame lines of the price and volume charts */
		protected void drawBackground(Canvas canvas)
		{
			// Fills the whole canvas with the theme background, which is why this layer runs
			// first.
			canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));
			
			paint.setAntiAlias(true);
			paint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setPathEffect(null);
			paint.setShader(null);
			int left = plotLeft;		
			
			canvas.drawLine(plotLeft, plotTop, plotRight, plotTop, paint);
			canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint);
			// The vertical side lines of both charts are drawn only in panel mode.
			if(showRightPanel)
			{
				canvas.drawLine(plotRight, plotTop, plotRight, plotBottom, paint);
				canvas.drawLine(left, plotTop, left, plotBottom, paint);
			}

			paint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
			canvas.drawLine(plotLeft, volumeTop, plotRight, volumeTop, paint);
			// Two rows below volumeTop is the bottom of the volume chart: with volumeTop 208 and
			// rowHeight 45.83 the line lands at 298 after the int casts.
			int _midTop = (int) (volumeTop + rowHeight);
			_midTop = (int) (_midTop + rowHeight);
			canvas.drawLine(plotLeft, _midTop, plotRight, _midTop, paint);			
			if(showRightPanel)
			{
				canvas.drawLine(plotRight, volumeTop, plotRight, clientBottom, paint);
				canvas.drawLine(plotLeft, volumeTop, plotLeft, clientBottom, paint);
			}

		}

		/**
		 * Draws the time axis, the price curves, the grid and the price scales
		 * 
		 * @param canvas
		 *            Canvas
		 */
		protected void drawTrendLine(Canvas canvas)
		{
			int i = 0;
			int minutes = 0;
			int xOffset = 0;
			int minute = 0;
			PbTrendRecord tdata = null;
			float textwidth = 0.0f;
			double x = 0.0;
			double y = 0.0;
			Path path = null;
			Path path1 = null;
			String kDataText;
			
			if (stockRecord == null)
			{
				PbLog.e(TAG, "mOptionData == null");
				return;
			}
			
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			
			// Five-day axis: each day is labelled with the date of its last record, without the
			// first four characters when longer than four, at the left of its slot; day j uses
			// slot 4 − j.
			if(fiveDay)
			{
				int day = fiveDayTrendRecords.size();
				int baseXLine = plotLeft;
				ArrayList<PbTrendRecord> newList1 = new ArrayList<PbTrendRecord>();
				for (int j = 0; j < day; j++)
				{
					newList1 = fiveDayTrendRecords.get(j);
					paint.setTextSize(fontSize);
					paint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
					paint.setStrokeWidth(1);
					paint.setTextAlign(Align.CENTER);
					kDataText = "";

					if((newList1 != null) && (newList1.size()>0)){
						kDataText = PbSTD.IntToString((newList1.get(newList1.size()-1)).date);
						if(kDataText.length() > 4)
							kDataText = kDataText.substring(4);
						textwidth = paint.measureText(kDataText);
						
						x = plotLeft + (float)(tradeMinutes*pixelPerMinute)*(4-j) + 2;
						y = (double)plotBottom;
						PbViewTools.DrawText(canvas, kDataText, (int)x, (int)((float) x + textwidth), (int)y, 0, paint);
					}
					else if((newList1 != null) && (trendDates != null) && (j < (trendDates.size()-1)))
					{
						// An empty day takes its label from trendDates; a null day gets no label.
						kDataText = PbSTD.IntToString(trendDates.get(j));
						if(kDataText.length() > 4)
							kDataText = kDataText.substring(4);
						textwidth = paint.measureText(kDataText);
						
						x = plotLeft + (float)(tradeMinutes*pixelPerMinute)*(4-j) + 2;
						y = (double)plotBottom;
						PbViewTools.DrawText(canvas, kDataText, (int)x, (int)((float) x + textwidth), (int)y, 0, paint);
					}
				}	
			}
			else
			{
				float XAxis;
				XAxis = plotLeft;
				// Single-day axis: for each session the start time goes near the session's left
				// edge and the end time, with a slash when more sessions follow, just before its
				// right edge; with more than two sessions only the final end time is drawn.
				if(tradeMinutes > 1)
				{
					int tradeQuantity = stockRecord.TradeFields;
					for (i = 0; i < tradeQuantity; i++)
					{
						/**< Start and end time of each trading session */
						paint.setTextSize(fontSize);
						paint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
						paint.setStrokeWidth(1);
						paint.setTextAlign(Align.CENTER);
						kDataText = PbSTD.getTimeSringhhmm(stockRecord.Start[i]);
						minutes = PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
						textwidth = paint.measureText(kDataText);
						
						x = i == 0 ? XAxis + paint.measureText("/") : XAxis + (paint.measureText("/") + textwidth);
						y = (double) plotBottom;
						PbViewTools.DrawText(canvas, kDataText, (int) x, (int)((float) x + textwidth), (int)y, 0, paint);
						
						kDataText = PbSTD.getTimeSringhhmm(stockRecord.End[i]);
						if(i != (tradeQuantity-1))
							kDataText += "/";
						textwidth = paint.measureText(kDataText);	
						// XAxis moves to where the end label must start so that it ends one pixel
						// before the session's right edge.
						XAxis = (float) x + (float) (minutes * pixelPerMinute) - textwidth - 1.0F;
						if(tradeQuantity > 2)
						{
							if( i == (tradeQuantity-1))
								PbViewTools.DrawText(canvas, kDataText, (int) XAxis, (int)(XAxis + textwidth), (int)y, 0, paint);
						}
						else
							PbViewTools.DrawText(canvas, kDataText, (int) XAxis, (int)(XAxis + textwidth), (int)y, 0, paint);							
					}
					
					// segmentMinutes is assigned further down in this method, in the grid section,
					// so this block reads the value stored by an earlier draw.
					if ((tradeQuantity == 1) && (segmentMinutes > 0)){
						XAxis = plotLeft;			
						for (i = 1; i <= 2; i++)
						{
							/**< Times of the extra vertical lines */
							paint.setTextSize(fontSize);
							paint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
							paint.setStrokeWidth(1);
							paint.setTextAlign(Align.CENTER);
							// Labels the two inner divisions of a single session with the start
							// time plus one and two segments.
							kDataText = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(stockRecord.Start[0], segmentMinutes*i));
							minutes = segmentMinutes;
							textwidth = paint.measureText(kDataText);
							
							XAxis = XAxis + (float) (minutes * pixelPerMinute) - 1.0F;
							x = XAxis - textwidth/2;
							y = (double) plotBottom;
							PbViewTools.DrawText(canvas, kDataText, (int) x, (int)(XAxis + textwidth/2), (int)y, 0, paint);
						}
					}
				}
			}
			
			/** Price curve */
			{
				// Recounted here because the price curve, and drawVolume after it, rely on
				// dataCount matching trendRecords.
				dataCount = trendRecords.size();
				
				if (dataCount <= 0)
				{
					PbLog.e(TAG, "mDataNum <= 0");
					return;
				}
				
				if(fiveDay)
				{
					int dataCount1 = fiveDayTrendRecords.size();
					if(dataCount1 > 0)
					{
						// Missing days are left blank at the start of the chart
						x = plotLeft + pixelPerMinute * tradeMinutes*(5-dataCount1);	
						int detailCount = fiveDayDetailRecords.size();						
						path = new Path();
						path1 = new Path();
						int base = lastBasePrice;
						for (i = 0; i < detailCount; i++)
						{
							tdata = fiveDayDetailRecords.get(i);
							if (tdata == null)
								continue;
							// Zero prices, which include the padded records of empty days, are
							// drawn on plotBottom.
							if(tdata.now == 0)
								y = plotBottom;
							else{
								y = tdata.now;
								y = midTop - (y - base) * pixelPerPrice;
							}

							// x advances only from the second drawn record on, and a null record
							// takes no slot.
							if (i == 0)
							{
								path.moveTo((float) x, (float) y);	
								path1.moveTo((float) x, plotBottom);
							}
							else
							{
								x += pixelPerMinute;
								path.lineTo((float) (x), (float) (y));
								path1.lineTo((float) (x), (float) (y));
							}	
						}
						// path1 follows the curve from the bottom edge and closes back down to
						// plotBottom, giving the filled area drawn in the second color.
						path1.lineTo((float) (x), plotBottom);
						
						linePaint.setAntiAlias(true);
						linePaint.setPathEffect(null);
						linePaint.setStyle(Paint.Style.STROKE);
						linePaint.setStrokeWidth(2.5F);
						linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_5"));	
						canvas.drawPath(path, linePaint);

						linePaint.setAntiAlias(true);
						linePaint.setPathEffect(null);
						linePaint.setStyle(Style.FILL);
						linePaint.setStrokeWidth(2.5F);
						linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_7"));
						canvas.drawPath(path1, linePaint);
					}
				}
				else
				{
					x = plotLeft;
					double tempNow = 0;
					double y1 = 0;
					int base = lastBasePrice;
					path = new Path();
					path1 = new Path();
					// Starting from the base and keeping the last non-zero price, minutes without
					// a price repeat the previous level instead of dropping.
					tempNow = base;
					for (i = 0; i < dataCount; i++)
					{
						tdata = trendRecords.get(i);
						if (tdata == null)
							continue;
						if(tdata.now != 0)
							tempNow = tdata.now;
						y = tempNow;
						// Example: base 1000, price 1025, pixelPerPrice 1.84 and midTop 96 give y
						// = 96 − 25 × 1.84 ≈ 50.
						y1 = midTop - (y - base) * pixelPerPrice;
						if (i == 0)
						{
							path.moveTo((float) x, (float) y1);	
							path1.moveTo((float) plotLeft, (float) plotBottom);
						}
						else
						{
							x += pixelPerMinute;
							path.lineTo((float) (x), (float) (y1));
							path1.lineTo((float) (x), (float) (y1));
						}		
					}
					path1.lineTo((float) (x), (float) plotBottom);
					
					linePaint.setAntiAlias(true);
					linePaint.setPathEffect(null);
					linePaint.setStyle(Paint.Style.STROKE);
					linePaint.setStrokeWidth(2.5F);
					linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_5"));
					canvas.drawPath(path, linePaint);

					linePaint.setAntiAlias(true);
					linePaint.setPathEffect(null);
					linePaint.setStyle(Style.FILL);
					linePaint.setStrokeWidth(2.5F);
					linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_7"));
					canvas.drawPath(path1, linePaint);
				}
			}
			x = 0;
			y = 0;
			/** Curve of the underlying stock */
			if(showStockTrend && stockTrendRecords.size() > 0 && subStockRecord != null)
			{
				// Drawn only when the flag, data and sub record are all present; it shares the x
				// scale but uses pixelPerPriceStock around its own last close.
				stockCount = stockTrendRecords.size();
				
				linePaint.setAntiAlias(true);
				linePaint.setPathEffect(null);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth(2.0f);
				linePaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
				x = plotLeft;
				path = new Path();
				
				int base = subStockRecord.HQRecord.getnLastClose();
				int tempNow = base;
				for (i = 0; i < stockCount; i++)
				{
					tdata = stockTrendRecords.get(i);
					if (tdata == null)
						continue;
					if(tdata.now != 0)
						tempNow = tdata.now;
					y = tempNow;
					y = midTop - (y - base) * pixelPerPriceStock;
					if (i == 0)
					{
						path.moveTo((float) x, (float) y);
					}
					else
					{
						x += pixelPerMinute;
						path.lineTo((float) x, (float) y);
					}
				}
				canvas.drawPath(path, linePaint);
			}

			paint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
			paint.setStrokeWidth(0.8f);
			paint.setStyle(Paint.Style.STROKE);
			path = new Path();
			path.moveTo(plotLeft, midTop);
			path.lineTo(plotRight, midTop);
			// Dashes of 5 on and 5 off; the paint keeps this effect for all grid lines drawn
			// below.
			DashPathEffect effects = new DashPathEffect(new float[] {5, 5, 5, 5}, 1);
			paint.setPathEffect(effects);
			canvas.drawPath(path, paint);

			// Quarter lines: halfway between midTop and plotBottom, then halfway between plotTop
			// and midTop.
			i = (midTop - plotBottom) / 2;
			i += plotBottom;
			path.moveTo(plotLeft, i);
			path.lineTo(plotRight, i);
			canvas.drawPath(path, paint);
			
			i = (plotTop - midTop) / 2;
			i += midTop;
			path.moveTo(plotLeft, i);
			path.lineTo(plotRight, i);
			canvas.drawPath(path, paint);						
			
			if(!fiveDay)
			{
				y = 0;
				x = plotLeft;
				int tradeFields = stockRecord.TradeFields;
				if(tradeFields <= 0)
					tradeFields = 1;
				// Session separators sit at the cumulative minutes of the sessions before them,
				// each step truncated to whole pixels.
				xOffset = 0;
				// Separators between trading sessions
				for (i = 1; i < tradeFields; i++)
				{
					xOffset += (int) (PbSTD.getMinutes(stockRecord.Start[i-1], stockRecord.End[i-1]) * pixelPerMinute);
					path.moveTo(plotLeft+xOffset, plotTop);
					path.lineTo(plotLeft+xOffset, plotBottom);
					canvas.drawPath(path, paint);
					
					path.moveTo(plotLeft+xOffset, volumeTop);
					path.lineTo(plotLeft+xOffset, clientBottom);
					canvas.drawPath(path, paint);
				}	

				if(tradeFields == 1)
				{
					// A single session is split into three parts, rounded down to half hours
					xOffset = 0;
					// Example: a 240-minute session gives 80, cut to 60, so lines fall at 60 and
					// 120 minutes; the result is kept in segmentMinutes for the axis labels.
					minute = PbSTD.getMinutes(stockRecord.Start[0], stockRecord.End[0]);
					minute = minute/3;
					if(minute % 30 != 0)
						minute = minute - minute % 30;
					segmentMinutes = minute;
					for(i = 0; i < 2; i++ ){	
						xOffset += (int) (minute * pixelPerMinute);
						path.moveTo(plotLeft+xOffset, plotTop);
						path.lineTo(plotLeft+xOffset, plotBottom);
						canvas.drawPath(path, paint);

						path.moveTo(plotLeft+xOffset, volumeTop);
						path.lineTo(plotLeft+xOffset, clientBottom);
						canvas.drawPath(path, paint);
					}					
				}

				dataCount = trendRecords.size();
				if (dataCount <= 0)
				{
					return;
				}
				/** Average price line, only if some average is known */
				int j = 0;
				// Looks for the first record with a positive average; reaching the last index ends
				// the method without drawing the average line.
				while (j < (dataCount-1)){
					if (trendRecords.get(j).average > 0)
						break;
					j++;
				}
				if(j==(dataCount-1))
					return;
								
				linePaint.setAntiAlias(true);
				linePaint.setPathEffect(null);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth(2.0f);
				linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_4"));
				x = plotLeft;
				path = new Path();
				
				int base = lastBasePrice;
				// Keeps the last non-zero average so gaps hold their level.
				int tempNow = base;
				for (i = 0; i < dataCount; i++)
				{
					tdata = trendRecords.get(i);
					if (tdata == null)
						continue;
					if(tdata.average != 0)
						tempNow = tdata.average;
					
					y = midTop - (tempNow - base) * pixelPerPrice;
					if (i == 0)
					{
						path.moveTo((float) x, (float) y);
					}
					else
					{
						x += pixelPerMinute;
						path.lineTo((float) x, (float) y);
					}
				}
				canvas.drawPath(path, linePaint);	
			}
			else
			{
				// Separators between the five days
				xOffset = 0;
				// Day separators at each multiple of tradeMinutes slots, four in all.
				for (i = 1; i < 5; i++)
				{
					xOffset += (int) (tradeMinutes * pixelPerMinute);
					path.moveTo(plotLeft+xOffset, plotTop);
					path.lineTo(plotLeft+xOffset, plotBottom);
					canvas.drawPath(path, paint);
					path.moveTo(plotLeft+xOffset, volumeTop);
					path.lineTo(plotLeft+xOffset, clientBottom);
					canvas.drawPath(path, paint);
				}

				int day = fiveDayTrendRecords.size();
				if(day > 0)
				{
					/**< Average price line of the five days */
					int dataCount1 = fiveDayDetailRecords.size();
					boolean haveData = false;
					// Ends the method when no record has a positive average.
					for (i = 0; i < dataCount1; i++){
						tdata = fiveDayDetailRecords.get(i);
						if (tdata.average > 0) {
							haveData = true;
							break;
						}
					}

					if(!haveData)
						return;
					
					linePaint.setAntiAlias(true);
					linePaint.setPathEffect(null);
					linePaint.setStyle(Paint.Style.STROKE);
					linePaint.setStrokeWidth(2.0f);
					linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_4"));	
					// Starts after the blank slots of missing days, matching the five-day price
					// curve.
					x = plotLeft + pixelPerMinute * tradeMinutes*(5-day);	
					path = new Path();
					int base = lastBasePrice;
					for (i = 0; i < dataCount1; i++)
					{
						tdata = fiveDayDetailRecords.get(i);
						if (tdata == null)
							continue;
						// Zero averages, as in padded days, are drawn on plotBottom.
						if(tdata.average == 0)
							y = plotBottom;
						else{
							y = tdata.average;
							y = midTop - (y - base) * pixelPerPrice;
						}					
						if (i == 0)
						{
							path.moveTo((float) x, (float) y);	
						}
						else
						{
							x += pixelPerMinute;
							path.lineTo((float) x, (float) y);
						}						
					}
					canvas.drawPath(path, linePaint);
				}
			}
							
			paint.setTextSize(fontSize);
			paint.setAntiAlias(true);
			paint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setPathEffect(null);
			paint.setShader(null);
			paint.setTextAlign(Align.LEFT);
			paint.setStrokeWidth(0.5f);
			
			int _midTop = midTop;
			int top = 0;
			/**< Price scale on the left */
			{
				// Five labels: lastBasePrice at midTop, then one and two halfRange steps above and
				// below it, one rowHeight apart.
				top = _midTop;
				x = plotLeft+2;
				
				PbViewTools.DrawPrice_ZQ(canvas, (int) x, top,
						lastBasePrice, 1, lastBasePrice,
						stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);
				
				top = (int) (_midTop - rowHeight);
				PbViewTools.DrawPrice_ZQ(canvas, (int) x, top,
						lastBasePrice + halfRange, 1, lastBasePrice,
						stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);
				
				top = (int) (top - rowHeight);
				PbViewTools.DrawPrice_ZQ(canvas, (int) x, top,
						lastBasePrice + halfRange*2, 1, lastBasePrice,
						stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);
							
				top = (int) (_midTop + rowHeight);
				PbViewTools.DrawPrice_ZQ(canvas, (int) x, top,
						lastBasePrice - halfRange, 1, lastBasePrice,
						stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);
				
				// The lowest label is raised by one font height so its text stays above
				// plotBottom.
				top = (int) (_midTop + ((int) rowHeight) - fontHeight + rowHeight);
				PbViewTools.DrawPrice_ZQ(canvas, (int) x, top,
						lastBasePrice - halfRange*2, 1, lastBasePrice,
						stockRecord.PriceDecimal, stockRecord.PriceRate, paint, false);				
			}
			
			/** Change percentage scale on the right */
			{
				paint.setTextSize(fontSize);

				top = _midTop;
				// Right-hand labels mirror the left ones as differences from the base, drawn from
				// plotRight − 2, with the lowest one raised in the same way.
				x = plotRight - 2;
				PbViewTools.DrawZDF_ZQ(canvas, (int) x, top,
						0, 1, lastBasePrice, true, true, paint, false);
				
				top = (int) (_midTop - rowHeight);
				PbViewTools.DrawZDF_ZQ(canvas, (int) x, top,
						halfRange, 1, lastBasePrice, true, true, paint, false);
				
				top = (int) (top - rowHeight);
				PbViewTools.DrawZDF_ZQ(canvas, (int) x, top,
						halfRange*2, 1, lastBasePrice, true, true, paint, false);
				
				top = (int) (_midTop - fontHeight + (int) (rowHeight) + rowHeight);
				PbViewTools.DrawZDF_ZQ(canvas, (int) x, top,
						-halfRange*2, 1, lastBasePrice, true, true, paint, false);
				
				top = (int) (_midTop + rowHeight);
				PbViewTools.DrawZDF_ZQ(canvas, (int) x, top,
						-halfRange, 1, lastBasePrice, true, true, paint, false);								
			}
		}
		
		/** Draws the volume bars */
		protected void drawVolume(Canvas canvas)
		{
			long maxVol = 0;
			double dRatio = 0.0;
			int i;

			// dataCount comes from the drawTrendLine call just before, so the single-day count
			// also guards the five-day branch.
			if (dataCount <= 0 || stockRecord == null)
			{
				PbLog.e(TAG, "mDataNum <= 0");
				return;
			}
			
			if(fiveDay)
			{
				int day = fiveDayTrendRecords.size();
				ArrayList<PbTrendRecord> newList3 = new ArrayList<PbTrendRecord>();
				PbTrendRecord data;
				for (int j = 0; j < day; j++)
				{
					newList3 = fiveDayTrendRecords.get(j);
					if(newList3 != null){
						for (i = 0; i < newList3.size(); i++)
						{
							data = newList3.get(i);
							if(data != null)
								maxVol = (long) Math.max(data.volume, maxVol);
						}
					}
				}
			}
			else
			{
				for (i = 0; i < dataCount; i++)
				{
					PbTrendRecord trendRecord = trendRecords.get(i);
					if (trendRecord == null)
					{
						continue;
					}
					maxVol = (long) Math.max(trendRecord.volume, maxVol);
				}
			}
			// Bars scale so the largest volume spans two rows: with maxVol 5000 and rowHeight
			// 45.83, a volume of 2500 reaches about 46 pixels above the baseline; when no volume
			// is positive dRatio stays 0 and every bar collapses to the baseline.
			if (maxVol > 0)
				dRatio = (double) (rowHeight * 2) / maxVol;
			
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setPathEffect(null);
			
			if(fiveDay)
			{				
				int day = fiveDayTrendRecords.size();
				ArrayList<PbTrendRecord> newList3 = new ArrayList<PbTrendRecord>();
				PbTrendRecord data = null;

				for (int day1 = 0; day1 < day; day1++){
					// Day 0 is the latest day, drawn rightmost
					double xOffset1 = plotLeft + pixelPerMinute * tradeMinutes*(4-day1) + 1.0;
					// Each day starts at its own slot, so a short day leaves blank space at its
					// end instead of shifting the days after it.
					newList3 = fiveDayTrendRecords.get(day1);
					if(newList3 != null){
						for (int j = 0; j < newList3.size(); j++){
							// The first minute is colored by comparing its price with the open
							// price, later minutes by comparing with the minute before; rising,
							// falling and equal each get their own theme color.
							if(j == 0)
							{
								if (newList3.get(0).now > stockRecord.HQRecord.nOpenPrice)
								{
									linePaint.setStrokeWidth(2);
									linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
								}
								else if (newList3.get(0).now < stockRecord.HQRecord.nOpenPrice)
								{
									linePaint.setStrokeWidth(2);
									linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
								}
								else
								{
									linePaint.setStrokeWidth(2);
									linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
								}
							}
							else if (newList3.get(j).now > newList3.get(j - 1).now)
							{
								linePaint.setStrokeWidth(2);
								linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
							}
							else if (newList3.get(j).now < newList3.get(j - 1).now)
							{
								linePaint.setStrokeWidth(2);
								linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
							}
							else
							{
								linePaint.setStrokeWidth(2);
								linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
							}
							data = newList3.get(j);
							if (null == data)
							{
								continue;
							}

							float height = (float) (clientBottom - 1 - (data.volume * dRatio));
							// Clamped to volumeTop so a bar cannot reach into the price area.
							if (height < volumeTop)
								height = volumeTop;

							if ((height >= volumeTop) && (height < clientBottom)) {
								canvas.drawLine((float) xOffset1, height, (float) xOffset1, clientBottom - 1, linePaint);
							}
							xOffset1 += pixelPerMinute;
						}					
					}
				}	
			}
			else
			{
					
				double xOffset = plotLeft + 1;			
				for (i = 0; i < dataCount; i++)
				{
					if(i == 0)
					{
						if (trendRecords.get(0).now > stockRecord.HQRecord.nOpenPrice)
						{
							linePaint.setStrokeWidth(2);
							linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
						}
						else if (trendRecords.get(0).now < stockRecord.HQRecord.nOpenPrice)
						{
							linePaint.setStrokeWidth(2);
							linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
						}
						else
						{
							linePaint.setStrokeWidth(2);
							linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
						}
					}
					else if (trendRecords.get(i).now > trendRecords.get(i - 1).now)
					{
						linePaint.setStrokeWidth(2);
						linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
					}
					else if (trendRecords.get(i).now < trendRecords.get(i - 1).now)
					{
						linePaint.setStrokeWidth(2);
						linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
					}
					else
					{
						linePaint.setStrokeWidth(2);
						linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
					}
					PbTrendRecord trendRecord = trendRecords.get(i);
					if (trendRecord == null)
					{
						continue;
					}
					float height = (float) (clientBottom - 1 - trendRecord.volume * dRatio);
					if (height < volumeTop)
						height = volumeTop;
					if ((height >= volumeTop) && (height < clientBottom))
					{
						canvas.drawLine((float) xOffset, height, (float) xOffset, clientBottom - 1, linePaint);
					}
					xOffset += pixelPerMinute;
				}
			}
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			
			// The top-left label shows the largest volume, which the full bar height stands for,
			// and a 0 is written at the bottom.
			String volTitle = PbViewTools.getStringByVolume(maxVol,
					stockRecord.MarketID, stockRecord.VolUnit, volumeDigits, false, false);

			paint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
			paint.setTextSize(fontSize);
			paint.setTextAlign(Align.LEFT);
			paint.setAntiAlias(true);
			paint.setPathEffect(null);
			paint.setShader(null);
			paint.setStrokeWidth(0.5f);
			int offset = (int) paint.measureText(volTitle);
			PbViewTools.DrawText(canvas, volTitle, (int) (plotLeft + 2), (int) (plotLeft + offset + 2 +  2), volumeTop, 0, paint);
			offset = (int) (paint.measureText("0"));
			PbViewTools.DrawText(canvas, "0", (int) (plotLeft + 2), (int) (plotLeft + offset + 2 +  2), clientBottom - fontHeight, 0, paint);
		}

		/** Draws the open interest curve in the volume area */
		protected void drawCCL(Canvas canvas)
		{
			long maxCCL = 0;
			long minCCL = 0;

			if (dataCount <= 0 || stockRecord == null)
			{
				PbLog.e(TAG, "mDataNum <= 0");
				return;
			}
			
			if(fiveDay)
			{
				int day = fiveDayTrendRecords.size();
				ArrayList<PbTrendRecord> newList3 = new ArrayList<PbTrendRecord>();
				PbTrendRecord data;
				for (int j = 0; j < day; j++){
					newList3 = fiveDayTrendRecords.get(j);
					if(newList3 != null){
						for (int i = 0; i < newList3.size(); i++){
							data = newList3.get(i);
							if(data != null){
								maxCCL = (long) Math.max(data.ccl, maxCCL);
								// minCCL is the smallest positive value, seeded by the first
								// positive one, so zero entries do not pull the floor down.
								if(data.ccl > 0){
									if(minCCL> 0)
										minCCL = (long) Math.min(data.ccl, minCCL);
									else
										minCCL = (long)data.ccl;
								}
							}
						}					
					}
				}

				// Equal bounds would divide by zero; widening by 100 keeps the scale finite.
				if(maxCCL <= minCCL)
					maxCCL = minCCL+100;
				
				double dRatio = 0.0;
				if (maxCCL > 0)
				{
					// The curve spans the upper volume row: minCCL sits at clientBottom −
					// rowHeight and maxCCL at volumeTop. Example: a range of 1000 to 1200 with
					// rowHeight 45.83 puts 1100 about 23 pixels above that baseline.
					dRatio = (double) (rowHeight) / (maxCCL-minCCL);
				}

				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setPathEffect(null);
				linePaint.setStrokeWidth(2);
				linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_6"));			

				// Starts after the slots of missing days; here x advances after every record,
				// including the first.
				double x = plotLeft + pixelPerMinute * tradeMinutes*(5-day) + 1.0;
				double y = 0.0;
				Path path = new Path();
				double lastCcl = 0.0;
				for (int i = 0; i < fiveDayDetailRecords.size(); i++)
				{
					data = fiveDayDetailRecords.get(i);
					if (data == null){
						continue;
					}
					// The last positive value is carried forward; before the first one the point
					// stays on clientBottom − rowHeight.
					if(!(data.ccl <= 0.0))
						lastCcl = data.ccl;

					y = clientBottom - rowHeight;
					if(lastCcl > 0.0)
						y = clientBottom - rowHeight - (lastCcl-minCCL) * dRatio;
					
					if (i == 0)
						path.moveTo((float) x, (float) y);
					else				
						path.lineTo((float) x, (float) y);
					x += pixelPerMinute;
				}
				canvas.drawPath(path, linePaint);
			}
			else
			{
						
				for (int i = 0; i < dataCount; i++){
					PbTrendRecord data = trendRecords.get(i);
					if (data == null)
					{
						continue;
					}
					maxCCL = (long) Math.max(data.ccl, maxCCL);	
					if(data.ccl > 0){
						if(minCCL > 0)
							minCCL = (long) Math.min(data.ccl, minCCL);
						else
							minCCL = (long)data.ccl;
					}
				}

				if(maxCCL <= minCCL)
					maxCCL = minCCL+100;
				
				double dRatio = 0.0;
				if (maxCCL > 0)
				{
					dRatio = (double) (rowHeight) / (maxCCL-minCCL);
				}

				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setPathEffect(null);
				linePaint.setStrokeWidth(2);
				linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_6"));			

				double x = plotLeft + 1;
				double y = 0.0;
				Path path = new Path();
				double lastCcl = 0.0;
				for (int i = 0; i < dataCount; i++)
				{
					PbTrendRecord data = trendRecords.get(i);
					if (data == null)
					{
						continue;
					}
					if(!(data.ccl <= 0.0))
						lastCcl = data.ccl;

					y = clientBottom - rowHeight;
					if(lastCcl > 0.0)
						y = clientBottom - rowHeight - (lastCcl-minCCL) * dRatio;
					
					if (i == 0)
						path.moveTo((float) x, (float) y);
					else				
						path.lineTo((float) x, (float) y);
					x += pixelPerMinute;
				}
				canvas.drawPath(path, linePaint);
			}
		}

		/**
		 * Get value of Top Coordinates of Curvilineal Mapping Range 
		 * 
		 * @return
		 */
		public int getLineTop()
		{
			return plotTop - fontHeight / 2;
		}

		/**
		 *  View Center width 
		 *  
		 *  @return
		 */
		public int getClientHalfWidth()
		{
			return (clientRect.right - clientRect.left) / 2;
		}

		/**
		 * Starts the cross line: sets the popup side, then, inside the plot, picks the record
		 * under the finger and snaps crossLineY to that record's price, using the base for a zero
		 * price, before showing the popup. Outside the plot the popup is only dismissed on
		 * ACTION_UP.
		 */
		public void onLongPressLine(MotionEvent motionEvent)
		{
			int x = (int)motionEvent.getX();
			crossLineY = (int)motionEvent.getY();

			int posX = x;
			
			setPopPosition(posX);

			if(x > plotLeft && x < plotRight){
				updateSelectedIndex(posX);

				if(fiveDay){
					if (fiveDayDetailRecords != null && selectedIndex >= 0 && selectedIndex < fiveDayDetailRecords.size())
					{
						PbTrendRecord record = fiveDayDetailRecords.get(selectedIndex);

						if(record != null){						
							int base = lastBasePrice;
							int now = record.now == 0 ?base : record.now;

							crossLineY = (int)(midTop - (now - base) * pixelPerPrice);
						}							
					}
				}
				else if (trendRecords != null && selectedIndex >= 0 && selectedIndex < trendRecords.size())
				{
					PbTrendRecord record = trendRecords.get(selectedIndex);
					if(record != null){						
						int base = lastBasePrice;
						int now = record.now == 0 ?base : record.now;

						crossLineY = (int)(midTop - (now - base) * pixelPerPrice);
					}
				}
				
				PopupInfo();				
				invalidate();
			}else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
				dismissPopup(false);
				invalidate();
			}
		}

		/**
		 * Follows the finger on ACTION_MOVE in the same way but accepts the whole client width
		 * instead of the plot, and leaving it dismisses the popup. Other actions are ignored, and
		 * nothing happens while trendRecords is empty, even in five-day mode.
		 */
		public void onMoveLine(MotionEvent motionEvent)
		{
			int x = (int)motionEvent.getX();
			crossLineY = (int)motionEvent.getY();

			int posX = x;			

			if(null==trendRecords || 0==trendRecords.size()){ return;}

			if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
				setPopPosition(posX);

				if(x > clientLeft && x < clientRight){
					updateSelectedIndex(posX);
					if(fiveDay){
						if (fiveDayDetailRecords != null && selectedIndex >= 0 && selectedIndex < fiveDayDetailRecords.size())
						{
							PbTrendRecord record = fiveDayDetailRecords.get(selectedIndex);

							if(record != null){						
								int base = lastBasePrice;
								int now = record.now == 0 ?base : record.now;

								crossLineY = (int)(midTop - (now - base) * pixelPerPrice);
							}
						}
					}
					else if (trendRecords != null && selectedIndex >= 0 && selectedIndex < trendRecords.size())
					{
						PbTrendRecord record = trendRecords.get(selectedIndex);
						if(record != null){						
							int base = lastBasePrice;
							int now = record.now == 0 ?base : record.now;

							crossLineY = (int)(midTop - (now - base) * pixelPerPrice);
						}
					}
					
					PopupInfo();				
					invalidate();
				}else{
					dismissPopup(false);
					invalidate();
				}
			}
		}
					
		/**
		 * Subtracts touchYOffset from y before hit-testing; on ACTION_UP every branch ends with
		 * the popup dismissed if shown and a redraw.
		 */
		public void onTouchLine(MotionEvent motionEvent){

			PbLog.d(TAG, "------------------onTouchLine------------------" + motionEvent.getAction());
			int x = (int)motionEvent.getX();
			int y = (int)motionEvent.getY() - touchYOffset;
			
			if(motionEvent.getAction() == MotionEvent.ACTION_UP){						
				if(x>plotLeft && x<plotRight && y>plotTop && y<plotBottom){
					if(mPopinfoFlag){
						dismissPopup(false);
					}		
					invalidate();
				}
				else if(x>plotLeft && x<plotRight && y>volumeTop && y<clientBottom){
					if(mPopinfoFlag){
						dismissPopup(false);
					}
					invalidate();
				}
				else{
					dismissPopup(false);
					invalidate();
				}
			}
		}
		
		/**
		 * Shows the popup on the side opposite to the touch point
		 */
		private void setPopPosition(int posX){
			// Touches on the left half set side 2, which PopupInfo places against plotRight; the
			// right half sets side 1, placed at plotLeft.
			if(posX <= clientRect.centerX())
				popupSide = 2;
			else {
				popupSide = 1;
			}
			
		}
	}

 	/**
 	 * Turns gestures recognised by gestureDetector into chart actions; flings and scrolls are not
 	 * consumed here.
 	 */
 	class PbGestureListener extends GestureDetector.SimpleOnGestureListener
    {
		@Override
		public boolean onDoubleTap(MotionEvent motionEvent)
		{
			// Needs an Activity context because openLandscapeDetail starts the activity from it.
			if (context instanceof Activity && landscapeSwitchEnabled && landscapeSwitchAllowed)
			{
				openLandscapeDetail();
			}
			return super.onDoubleTap(motionEvent);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent motionEvent)
		{
			// The mode is set before dispatching so the following ACTION_MOVE events in onTouch
			// drive the cross line.
			touch_mode = TOUCH_MODE_LONG_PRESS;
			dispatchLongPress(motionEvent);
			super.onLongPress(motionEvent);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
 	
	public void setShowCJE(boolean showCje)
	{
		this.showCje = showCje;
	}
	
 	/**
	 * Color for a value compared with a reference value
	 */
	static public int getColor(int value, int base)
	{
		// Static helper that only forwards to PbViewTools.getColor.
		return PbViewTools.getColor(value, base);
	}

 	/**
	 * update select index of the data record from trend list
	 */
	private void updateSelectedIndex(int posX){
		// Converts x to a slot by dividing its distance from leftBound by pixelPerMinute, e.g. x
		// 250, leftBound 6 and 2.44 pixels per minute give 100.0 and index 100. A position outside
		// the data selects the last record, and an empty list gives −1, which PopupInfo rejects.
		double test = (double) ((posX - leftBound) / mTrendView.pixelPerMinute);
		if(fiveDay){
			// Missing days are blank at the start of the five-day chart, so their minutes come off.
			test -= tradeMinutes * Math.max(5 - fiveDayTrendRecords.size(), 0);
			if (test >= 0 && test < fiveDayDetailRecords.size())
			{
				selectedIndex = (int) test;
			}
			else
			{
				selectedIndex = fiveDayDetailRecords.size() - 1;
			}
		}
		else{
			if (test >= 0 && test < trendRecords.size())
			{
				selectedIndex = (int) test;
			}
			else
			{
				selectedIndex = trendRecords.size() - 1;
			}
		}
	}
	 
	/**
	 * Dismisses the popup when selectedIndex is outside the active list, which also covers the −1
	 * of an empty list. Otherwise it inflates and adds the popup once, refills every field and
	 * places it at the top of the price chart, below the legend when the second curve is on; while
	 * popupSide is still 0 the x position is left unchanged.
	 */
	public void PopupInfo()
	{
		if (fiveDay)
		{
			if((selectedIndex < 0) || (selectedIndex >= fiveDayDetailRecords.size()))
			{
				PbLog.d(TAG, "PopupInfo--->DismissInfo");
				dismissPopup(false);				
				return;
			}
		}else{
			if((selectedIndex < 0) || (selectedIndex >= trendRecords.size()))
			{
				PbLog.d(TAG, "PopupInfo--->DismissInfo");
				dismissPopup(false);
				return;
			}
		}

		if (popupView == null) {
			popupView = View.inflate(context, R.layout.pb_hq_detail_pop_trendline_info, null);
			addView(popupView, new FrameLayout.LayoutParams(popupWidth, LayoutParams.WRAP_CONTENT));
		}
		updatePopupContent();
		int topOffset = showStockTrend ? layoutTrendText.getMeasuredHeight() : 0;

		if (popupSide == 1) {
			popupView.setX(mTrendView.plotLeft);
		} else if ((popupSide == 2) && (popupWidth != 0)) {
			popupView.setX((mTrendView.plotRight) - popupWidth);
		}
		popupView.setY(mTrendView.plotTop + topOffset);
		mPopinfoFlag = true;
	}
	
	/**
	 * Reapplies the theme colors and fills each field from the selected record; selectedRecord is
	 * also what drawRule labels.
	 */
	private void updatePopupContent(){
		applyPopupTheme();

		String date, time, dateAndMonth, month, day;
		int perPrice = 0;
		String kDataText1;
		
		if(trendRecords == null) return;
		if(fiveDay){
			if((selectedIndex >= 0) && (selectedIndex < fiveDayDetailRecords.size())) {	
				selectedRecord = fiveDayDetailRecords.get(selectedIndex);
			}
			else
			{
				return;
			}
		}
		else{		
			if((selectedIndex >= 0) && (selectedIndex < trendRecords.size()))
			{
				selectedRecord = trendRecords.get(selectedIndex);
			}
			else
			{
				return;
			}
		}

		date = PbSTD.getDateSringyyyymmdd(selectedRecord.date);
		month = "";
		day = "";
		dateAndMonth = "";
		// Keeps the last four characters of the date string and splits them into two pairs shown
		// with a dash between them; a string shorter than four characters leaves both pairs empty
		// and shows only the dash.
		if(date.length() >= 4)
		{
			dateAndMonth = date.substring(date.length()-4, date.length());
		}

		if(dateAndMonth.length() >= 2)
		{
			month = dateAndMonth.substring(0, dateAndMonth.length() - 2);	
			day = dateAndMonth.substring( dateAndMonth.length() - 2, dateAndMonth.length());		
		}

		date = month + "-" + day;
		time = PbSTD.getTimeSringhhmm(selectedRecord.time);
		
		dateView = (TextView) popupView.findViewById(R.id.pop_kline_date);
		timeView = (TextView) popupView.findViewById(R.id.pop_kline_time);
		dateView.setText(date);
		timeView.setText(time);
		dateView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		timeView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

		// Price
		kDataText1 = PbViewTools.getStringByPrice(selectedRecord.now, stockRecord.HQRecord.nLastPrice,
				stockRecord.PriceDecimal, stockRecord.PriceRate);
		priceView = (TextView) popupView.findViewById(R.id.pop_trendLine_price);
		// Price and average are colored against the last clear price, the change against the base
		// price.
		priceView.setTextColor(PbViewTools.getPopColor(selectedRecord.now, stockRecord.HQRecord.nLastClear));
		priceView.setText(kDataText1);
		
		// Average price
		kDataText1 = PbViewTools.getStringByPrice(selectedRecord.average, stockRecord.HQRecord.nLastPrice,
				stockRecord.PriceDecimal, stockRecord.PriceRate);
		averageView = (TextView) popupView.findViewById(R.id.pop_trendLine_average);
		averageView.setTextColor(PbViewTools.getPopColor(selectedRecord.now, stockRecord.HQRecord.nLastClear));
		averageView.setText(kDataText1);
		
		// Change percentage
		int base = PbDataTools.getLastBasePrice(stockRecord);
		// perPrice is the record's move from the base; a plus sign is added only for a positive
		// move.
		perPrice = selectedRecord.now - base;
		kDataText1 = PbViewTools.getZDF(perPrice, base, 1, true, true);
		if(perPrice > 0)
		{
			kDataText1 = "+" + kDataText1;
		}
		changeView = (TextView) popupView.findViewById(R.id.pop_trendLine_down);
		changeView.setTextColor(PbViewTools.getPopColor(selectedRecord.now, base));
		changeView.setText(kDataText1);

		// Volume
		kDataText1 = PbViewTools.getStringByVolume((long)selectedRecord.volume, stockRecord.MarketID, stockRecord.VolUnit, volumeDigits, false, false);
		turnoverView = (TextView) popupView.findViewById(R.id.pop_trendLine_turnover);
		turnoverView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		turnoverView.setText(kDataText1);

		// Open interest
		ccLayout = popupView.findViewById(R.id.ll_popinof_cc);
		amountLayout = popupView.findViewById(R.id.ll_popinof_cje);
		// Volume is formatted with the stock's VolUnit, the ccl and amount texts with a unit of 1.
		kDataText1 = PbViewTools.getStringByAmount((long)selectedRecord.ccl, stockRecord.MarketID, 1, volumeDigits, false, false);
		holdView = (TextView) popupView.findViewById(R.id.pop_trendLine_hold);
		holdView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		holdView.setText(kDataText1);

		// Turnover amount
		kDataText1 = PbViewTools.getStringByAmount((long)selectedRecord.amount, stockRecord.MarketID, 1, volumeDigits, false, true);
		amountView = (TextView) popupView.findViewById(R.id.pop_trendLine_cje);
		amountView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		amountView.setText(kDataText1);
		// Only one of the amount and ccl rows is visible, chosen by showCje.
		if(showCje) {
			amountLayout.setVisibility(VISIBLE);
			ccLayout.setVisibility(GONE);
		}
		else
		{
			ccLayout.setVisibility(VISIBLE);
			amountLayout.setVisibility(GONE);
		}
	}

	/**
	 * Looks the views up on each call, so it works on a freshly inflated popup as well.
	 */
	private void applyPopupTheme(){
		View infoContainer = popupView.findViewById(R.id.ll_pop_trendline_info);
		infoContainer.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popupView, R.id.tv_time,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popupView, R.id.tv_price,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popupView, R.id.tv_average,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popupView, R.id.tv_zdf,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popupView, R.id.tv_fenliang,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popupView, R.id.tv_cc,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popupView, R.id.tv_cje,"c_1_7");

	}

	/**
	 * set init value of pulse view for tick animation 
	 */
	@Deprecated
	private void initPulseAnimation() {
		// Builds two oval views in a frame and an endless animation that grows from nothing to
		// full size around its centre while fading to 30% opacity, each cycle lasting
		// pulseDuration with deceleration. Returns at once when the pulse frame is already
		// attached; the frame starts invisible until setPulseVisible shows it.
		if (pulseLayout != null && pulseLayout.getParent() != null)
			return;
		pulseOuterView = new ImageView(context);
		pulseInnerView = new ImageView(context);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(getResources().getColor(R.color.pb_color2));

		GradientDrawable drawable1 = new GradientDrawable();
		drawable1.setShape(GradientDrawable.OVAL);
		drawable1.setColor(getResources().getColor(R.color.pb_color2));

		// setBackground needs API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			pulseOuterView.setBackgroundDrawable(drawable1);
			pulseInnerView.setBackgroundDrawable(drawable);
		} else {
			pulseOuterView.setBackground(drawable1);
			pulseInnerView.setBackground(drawable);
		}
		pulseInnerParams = new FrameLayout.LayoutParams(16, 16);
		pulseOuterParams = new FrameLayout.LayoutParams(pulseWidth, pulseHeight);
		pulseInnerParams.gravity = Gravity.CENTER;
		pulseOuterParams.gravity = Gravity.CENTER;
		pulseLayout = new FrameLayout(context);
		pulseLayout.addView(pulseOuterView, pulseInnerParams);
		pulseLayout.addView(pulseInnerView, pulseOuterParams);
		ScaleAnimation scaleAnim =
                new ScaleAnimation(
                        0.0F,
                        1.0F,
                        0.0F,
                        1.0F,
                        ScaleAnimation.RELATIVE_TO_SELF,
                        zeroOffset + 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
                        zeroOffset + 0.5f);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0.3f);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        pulseAnimation = new AnimationSet(true);
        pulseAnimation.addAnimation(scaleAnim);
        pulseAnimation.addAnimation(alphaAnim);
        pulseAnimation.setInterpolator(new DecelerateInterpolator());
        pulseAnimation.setFillAfter(false);
        pulseAnimation.setDuration(pulseDuration);
        trendContainer.addView(pulseLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        pulseLayout.setVisibility(View.INVISIBLE);
        pulseInnerView.startAnimation(pulseAnimation);
	}

	/**
	 * Reads the device clock as an HHmm number, e.g. 09:05 becomes 905, and lets
	 * PbKDateTools.IsInTradeTime judge it for stockRecord.
	 */
	private boolean isInTradeTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HHmm");
		String hhmmString = formatter.format(new Date());
		int time = Integer.parseInt(hhmmString);
		return PbKDateTools.IsInTradeTime(time, stockRecord);
	}

	/**
	 * Detaches the pulse frame if attached and drops it, so initPulseAnimation can build a new
	 * one.
	 */
	public void removeLastestView(){
		if (trendContainer == null)
			return;
		if (pulseLayout == null)
			return;
		if (pulseLayout != null && pulseLayout.getParent() != null) {
			trendContainer.removeView(pulseLayout);
		}
		pulseLayout = null;
	}

	/**
	 * Hiding uses GONE; showing restarts the animation only when the frame was hidden, so repeated
	 * calls do not restart a running pulse.
	 */
	private void setPulseVisible(final boolean b) {
		if (pulseLayout == null) return;
		if (pulseLayout.getParent() == null) return;
		if (!b){
			pulseLayout.setVisibility(View.GONE);
			return;
		}
		if (b && pulseAnimation != null &&
				(pulseLayout.getVisibility() == View.GONE || pulseLayout.getVisibility() == View.INVISIBLE)){
			pulseLayout.setVisibility(View.VISIBLE);
			pulseInnerView.startAnimation(pulseAnimation);
		}
	}

	/**
	 * Moves the pulse view to the given point during trading time
	 * @param x
	 * @param y
	 */
	@Deprecated
	private void updatePulsePosition(double x, double y) {
		if (pulseLayout == null){
			return;
		}
		if (pulseLayout.getParent() == null){
			return;
		}
		if (!isInTradeTime())
			return;

		// Centres the pulse on the point, then clamps its corner to the plot: x to
		// leftBound..rightBound and y to plotTop..plotBottom; outside trading time nothing moves.
		int ox = (int) (x - pulseWidth/2);
		int oy = (int) (y - pulseHeight/2);
		if (ox < leftBound)
			ox = leftBound;
		if (ox > rightBound)
			ox = rightBound;
		if (oy < mTrendView.plotTop)
			oy = mTrendView.plotTop;
		if (oy > mTrendView.plotBottom)
			oy = mTrendView.plotBottom;

		pulseLayout.setX(ox);
		pulseLayout.setY(oy);

		setPulseVisible(true);
	}

	/**
	 * position of the full screen control
	 */
	private void positionScreenSwitch(int x, int y) {
		// Places the button left of x by its own measured width plus pixelGap and below y by
		// pixelGap, adding the legend height when showStockTrend is set because y is measured
		// inside TrendView below the legend.
		int ox = 0;
		ox = x - mIb_screenSwitch.getMeasuredWidth() - pixelGap;
		int oy = 0;
		if(showStockTrend)
			oy = y + pixelGap + layoutTrendText.getMeasuredHeight();
		else
			oy = y + pixelGap;

		mIb_screenSwitch.setX(ox);
		mIb_screenSwitch.setY(oy);
	}

	/**
	 * Sees raw events before gestureDetector: ACTION_UP after a long press removes the popup and
	 * its cross lines and resets the mode, a second finger lifting ends the zoom mode, and moves
	 * during a long press stop parents from intercepting and drag the cross line. Every event then
	 * goes to gestureDetector, whose result is returned.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		int action = motionEvent.getActionMasked();
		switch (action)
		{
			case MotionEvent.ACTION_UP:			
				if(touch_mode == TOUCH_MODE_LONG_PRESS)
					dismissPopup(true);
				touch_mode = -1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if(touch_mode == TOUCH_MODE_ZOOM)
					touch_mode = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if(touch_mode == TOUCH_MODE_LONG_PRESS) {
					requestDisallowInterceptTouchEvent(true);
					dispatchMove(motionEvent);
				}
				break;
			default:
				break;
		}
		return gestureDetector.onTouchEvent(motionEvent);
	}

	/**
	 * Passes the market, code and group flag of stockRecord plus a fixed viewtype of 2, and starts
	 * the activity for a result with request code 1; it needs a non-null stockRecord and an
	 * Activity context.
	 */
	private void openLandscapeDetail() {
		if (!landscapeSwitchAllowed) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("market", stockRecord.MarketID);
		intent.putExtra("code", stockRecord.ContractID);
		intent.putExtra("groupflag", stockRecord.GroupFlag);
		intent.putExtra("viewtype", 2);
		intent.setClass(context, PbLandscapeDetailActivity.class);
		((Activity) context).startActivityForResult(intent, 1);
	}
}
