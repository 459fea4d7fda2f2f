/*
 * Shows a detail quote page for one instrument, chosen by the static market and code fields.
 * onPreCreated fixes the order: the layout is set, updatePageName fills stockRecord from
 * PbHQDataManager, initView binds every view and listener, and refreshAll writes field values from
 * stockRecord into those views. Each value is fetched by a numeric field id through
 * PbViewTools.getStringByFieldID, and the header status line compares trading hours against both
 * the record's update time and the device clock. Header and navigation taps show short toasts, and
 * the arrow button shows or hides the lower block. The gesture and radio-group callbacks consume
 * no events.
 */
package com.galrero.pbmobile.stockdetail;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Date;

public class PbOneStockMarketDetailActivity extends PbBaseActivity
		implements GestureDetector.OnGestureListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Static, so every instance shares these, and whatever values they hold when onPreCreated runs
	 * are the ones fetched; the defaults are code 600000 in market 1000.
	 */
	public static String mCode = "600000";
	public static short mMarket = 1000;
    private ImageView backImage;
	private ImageView upLeftImage;
	private ImageView upRightImage;
	private TextView upText;
	private TextView downText;
	private ImageView searchImage;

	private LinearLayout middleLayout;

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_hq_detail_one_stock_activity);
		updatePageName();
		initView();
		// Runs last because it writes both to stockRecord, created in updatePageName, and to views
		// bound in initView; swapping the order would dereference null fields.
		refreshAll();
	}

	private void updatePageName() {
		// A new record is created on every call, so the data comes from this fetch alone and never
		// from an earlier one.
		stockRecord = new PbStockRecord();
		PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord,
				mMarket, mCode, false);
	}

	public void initView() {
		bindHeaderViews();
		bindQuoteViews();
		bindDropdown();
		bindTradeButtons();
		bindFlagViews();
	}

	private void refreshAll() {
		refreshTitleAndStatus();
		refreshPriceFields();
		refreshRightColumn();
		refreshButtons();
	}

	private void refreshTitleAndStatus() {
		// The header title joins two record fields as "first(second)".
		upText.setText(PbViewTools.getStringByFieldID(stockRecord, 22)
				+ "(" + PbViewTools.getStringByFieldID(stockRecord, 10) + ")");

		// Integer division drops the last five digits of the update time before the trading-hours
		// check.
		boolean bIsInTradeTime = PbKDateTools.IsInTradeTime((stockRecord.HQRecord.nUpdateTime) / 100000,
				stockRecord);

        Date date = new Date();
        // Builds the device time as hour*100+minute, so 14:30 gives 1430 and 9:05 gives 905.
        int curTime = PbKDateTools.getHour(date) * 100
                + PbKDateTools.getMinute(date);

		// The trading label appears only when both the record's update time and the current clock
		// fall inside trading hours; if either check fails, the label reads closed.
		if (bIsInTradeTime) {
			downText.setVisibility(View.VISIBLE);
			downText.setText("交易中");

			// Between sessions (the lunch break, say) the wall clock lies in none of them.
			if (!PbKDateTools.IsInTradeTime(curTime, stockRecord)) {
				downText.setVisibility(View.VISIBLE);
				downText.setText("闭市");
			}

		} else {
			downText.setVisibility(View.VISIBLE);
			downText.setText("闭市");
		}
	}

	private void refreshPriceFields() {
		// The left column holds all the price fields, so refreshing them means refreshing this one
		// column.
		refreshLeftColumn();
	}

	private void refreshLeftColumn() {
		nowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
		changeView.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
		changePercentView.setText(PbViewTools.getStringByFieldID(stockRecord, 24));

		openValue.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
		highValue.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
		lowValue.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
		yearValue.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
		volumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
		turnoverValue.setText(PbViewTools.getStringByFieldID(stockRecord, 15));
	}

	private void refreshRightColumn() {
		refreshRightLabels();
		refreshRightExtra();
		refreshRightRatios();
	}

	/**
	 * Writes into the views that bindLowerLabels looks up, so bindDropdown must have run before
	 * this.
	 */
	private void refreshRightLabels() {
		closePriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
		amplitudeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 25));
		marketCapValue.setText(PbViewTools.getStringByFieldID(stockRecord, 85));
		innerVolumeValue
				.setText(PbViewTools.getStringByFieldID(stockRecord, 62));
		outerVolumeValue
				.setText(PbViewTools.getStringByFieldID(stockRecord, 75));
		peValue.setText(PbViewTools.getStringByFieldID(stockRecord, 16));
		orderRatioValue.setText(PbViewTools
				.getStringByFieldID(stockRecord, 40));
		volumeRatioValue
				.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
		pbValue.setText(PbViewTools.getStringByFieldID(stockRecord, 26));
	}

	private void refreshRightExtra() {
	}

	private void refreshRightRatios() {
	}

	private void refreshButtons() {
	}

	private void bindHeaderViews() {
		backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchImage = (ImageView) findViewById(R.id.img_public_head_right_search);
        middleLayout = (LinearLayout) findViewById(R.id.llayout_middle_layout);
		backImage.setVisibility(View.VISIBLE);
        searchImage.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);

		// The left and right arrows beside the title share the activity's onClick, which tells
		// them apart by view id.
		upLeftImage = (ImageView) findViewById(R.id.img_llayout_middle_up_left);
        upRightImage = (ImageView) findViewById(R.id.img_llayout_middle_up_right);
        upText = (TextView) findViewById(R.id.tv_llayout_middle_up);
        downText = (TextView) findViewById(R.id.tv_llayout_middle_down);

		upLeftImage.setOnClickListener(this);
        upRightImage.setOnClickListener(this);
	}

	private void bindQuoteViews() {
		bindTopQuoteViews();
		bindQuoteExtraViews();
		bindQuoteMiscViews();
	}

	/**
	 * Binds the name and value views of the lower block; only the value views are written later,
	 * by refreshRightLabels.
	 */
	private void bindLowerLabels() {
		closePriceLabel = (TextView) findViewById(R.id.tv_detail_gg_zuoshou_name);
		amplitudeLabel = (TextView) findViewById(R.id.tv_detail_gg_zhenfu_name);
		marketCapLabel = (TextView) findViewById(R.id.tv_detail_gg_zongshizhi_name);
		innerVolumeLabel = (TextView) findViewById(R.id.tv_detail_gg_neipan_name);
		outerVolumeLabel = (TextView) findViewById(R.id.tv_detail_gg_waipan_name);
		peLabel = (TextView) findViewById(R.id.tv_detail_gg_shiyinglv_name);
		orderRatioLabel = (TextView) findViewById(R.id.tv_detail_gg_weibi_name);
		volumeRatioLabel = (TextView) findViewById(R.id.tv_detail_gg_liangbi_name);
		pbLabel = (TextView) findViewById(R.id.tv_detail_gg_shijinglv_name);

		closePriceValue = (TextView) findViewById(R.id.tv_detail_gg_zuoshou_zhi);
		amplitudeValue = (TextView) findViewById(R.id.tv_detail_gg_zhenfu_zhi);
		marketCapValue = (TextView) findViewById(R.id.tv_detail_gg_zongshizhi_zhi);
		innerVolumeValue = (TextView) findViewById(R.id.tv_detail_gg_neipan_zhi);
		outerVolumeValue = (TextView) findViewById(R.id.tv_detail_gg_waipan_zhi);
		peValue = (TextView) findViewById(R.id.tv_detail_gg_shiyinglv_zhi);
		orderRatioValue = (TextView) findViewById(R.id.tv_detail_gg_weibi_zhi);
		volumeRatioValue = (TextView) findViewById(R.id.tv_detail_gg_liangbi_zhi);
		pbValue = (TextView) findViewById(R.id.tv_detail_gg_shijinglv_zhi);
	}

	/**
	 * Binding the lower labels here puts them after the top quote views and before the trade
	 * buttons in the order initView sets.
	 */
	private void bindDropdown() {
		bindLowerLabels();
	}

	private void bindTopQuoteViews() {
		nowPriceView = (TextView) findViewById(R.id.tv_detail_gg_now_price);
		changeView = (TextView) findViewById(R.id.tv_detail_gg_zd);
		changePercentView = (TextView) findViewById(R.id.tv_detail_gg_zdf);

		openLabel = (TextView) findViewById(R.id.tv_detail_gg_kaipan_name);
		highLabel = (TextView) findViewById(R.id.tv_detail_gg_zuigao_name);
		lowLabel = (TextView) findViewById(R.id.tv_detail_gg_zuidi_name);
		yearLabel = (TextView) findViewById(R.id.tv_detail_gg_niangjiu);
		volumeLabel = (TextView) findViewById(R.id.tv_detail_gg_cjl_name);
		turnoverLabel = (TextView) findViewById(R.id.tv_detail_gg_hsl_name);

		openValue = (TextView) findViewById(R.id.tv_detail_gg_kaipan_zhi);
		highValue = (TextView) findViewById(R.id.tv_detail_gg_zuigao_zhi);
		lowValue = (TextView) findViewById(R.id.tv_detail_gg_zuidi_zhi);
		yearValue = (TextView) findViewById(R.id.tv_detail_gg_niangjiuzhi);
		volumeValue = (TextView) findViewById(R.id.tv_detail_gg_cjl_zhi);
		turnoverValue = (TextView) findViewById(R.id.tv_detail_gg_hsl_zhi);

		// The arrow is the only view in this group with a listener; its taps toggle dropdownView
		// in onClick.
		dropdownButton = (ImageView) findViewById(R.id.img_detail_gg_xiala);
		dropdownButton.setOnClickListener(this);
	}

	private void bindQuoteExtraViews() {
	}

	private void bindQuoteMiscViews() {
	}

	private void bindTradeButtons() {
		buyButton = (Button) findViewById(R.id.btn_detail_buttom_buy);
		sellButton = (Button) findViewById(R.id.btn_detail_buttom_sell);
		addWatchButton = (Button) findViewById(R.id.btn_detail_buttom_add_zixuan);
		tradeButton = (Button) findViewById(R.id.btn_detail_buttom_trade);
		// The trade button's background resource is picked at run time by PbContractDetailUtil
		// rather than set by the layout.
		tradeButton.setBackgroundResource(PbContractDetailUtil.getTradeBtnResId());
		buyButton.setVisibility(View.VISIBLE);
		sellButton.setVisibility(View.VISIBLE);
		tradeButton.setVisibility(View.VISIBLE);
		addWatchButton.setVisibility(View.VISIBLE);
	}

	private void bindFlagViews() {
		headView = (View) findViewById(R.id.ind_pb_hq_detail_gg_head);
		middleTvsView = (View) findViewById(R.id.ind_pb_hq_detail_gg_middle_tvs);
		dropdownView = (View) findViewById(R.id.ind_pb_hq_detail_gg_middle_tvs_xiala);
		// These three blocks get a fixed RGB green rather than a theme colour, so theme changes do
		// not reach them.
		headView.setBackgroundColor(Color.rgb(41, 180, 98));
		middleTvsView.setBackgroundColor(Color.rgb(41, 180, 98));
		dropdownView.setBackgroundColor(Color.rgb(41, 180, 98));
	}

	private PbStockRecord stockRecord;

	private View headView;
	private View middleTvsView;
	private View dropdownView;

	private TextView nowPriceView;
	private TextView changeView;
	private TextView changePercentView;

	private TextView openLabel;
	private TextView highLabel;
	private TextView lowLabel;
	private TextView yearLabel;
	private TextView volumeLabel;
	private TextView turnoverLabel;

	private TextView openValue;
	private TextView highValue;
	private TextView lowValue;
	private TextView yearValue;
	private TextView volumeValue;
	private TextView turnoverValue;

	private TextView closePriceLabel;
	private TextView amplitudeLabel;
	private TextView marketCapLabel;
	private TextView innerVolumeLabel;
	private TextView outerVolumeLabel;
	private TextView peLabel;
	private TextView orderRatioLabel;
	private TextView volumeRatioLabel;
	private TextView pbLabel;

	private TextView closePriceValue;
	private TextView amplitudeValue;
	private TextView marketCapValue;
	private TextView innerVolumeValue;
	private TextView outerVolumeValue;
	private TextView peValue;
	private TextView orderRatioValue;
	private TextView volumeRatioValue;
	private TextView pbValue;

	private ImageView dropdownButton;
	/**
	 * Starts false while dropdownView is visible; the first arrow tap hides the view and sets this
	 * to true, and the next tap shows it and sets it back to false.
	 */
	private boolean dropdownExpanded = false;

	private Button buyButton;
	private Button sellButton;
	private Button spareButton1;
	private Button addWatchButton;
	private Button spareButton2;
	private Button spareButton3;
	private Button tradeButton;

	@Override
	public void onClick(View v) {
		// Views are told apart by resource id; ids that match no branch are ignored.
		int id = v.getId();
		// The back arrow and the search, previous and next controls show only a short toast and
		// neither leave nor change this screen.
		if (id == R.id.img_public_head_left_back) {
			Toast.makeText(this, "抬头左边返回", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.img_public_head_right_search) {
			Toast.makeText(this, "抬头右边搜索", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.img_llayout_middle_up_left) {
			Toast.makeText(this, "上个合约", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.img_llayout_middle_up_right) {
			Toast.makeText(this, "下个合约", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.img_detail_gg_xiala) {
			if (!dropdownExpanded) {
				dropdownView.setVisibility(View.GONE);
				dropdownExpanded = true;
			} else {
				dropdownView.setVisibility(View.VISIBLE);
				dropdownExpanded = false;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false from every gesture callback leaves each touch event to other handlers.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
