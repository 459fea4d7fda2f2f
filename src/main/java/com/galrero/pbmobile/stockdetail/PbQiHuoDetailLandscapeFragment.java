package com.galrero.pbmobile.stockdetail;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.IndexDataOutput;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.PbLandScapeTrendLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataOther;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQiHuoDetailLandscapeFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, ReferenceHandlerInterface, PbOnThemeChangedListener {

	private static final String TAG = "PbQiHuoDetailLandscapeFragment";
	private int requestId;
	private int requestSubId;
	private PbModuleObject moduleObject;
	private PbGlobalData globalData;
	private PbStockRecord stockRecord = null;

	// 横屏详情：分时和各种K线共用同一个切换容器
	private View rootView;
	private FrameLayout klineFrame;
	private ViewFlipper trendKlineFlipper;
	public RadioGroup mRgTrendKline;
	private PbLandScapeTrendLineView trendLineView;
	private PbLandScapeKLineView klineView;
	private PbMoreKLinePopWindow moreKLinePopWindow;
	private PbKLinePopWindowAdapter klinePopAdapter;

	private RadioButton oneMinuteButton;

	// 五日分时数据
	private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendGroups;
	// 五日数据日期
	private ArrayList<Integer> fiveDayTradeDates;
	// 分时数据
	private ArrayList<PbTrendRecord> trendRecords;
	// 日K数据，也用于1分钟、5分钟、60分钟K线
	private ArrayList<PbKLineRecord> klineDayRecords;

	// 成交明细数据
	private ArrayList<PbDealRecord> dealRecords;
	// 转成K线的分时行情
	private ArrayList<PbTrendRecord> trendRecordsBuffer;
	// 请求号：0 分时，1 五日分时，2 K线，3 订阅，4 K线历史，5 成交明细
	public int mRequestCode[];

	// 周K数据
	private ArrayList<PbKLineRecord> klineWeekRecords;
	// 月K数据
	private ArrayList<PbKLineRecord> klineMonthRecords;
	// 分钟K数据
	private ArrayList<PbKLineRecord> klineMinuteRecords;

	private static final int STATE_IDLE = 0;
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_PENDING = 2;
	// 数据加载标记
	private int dataFlags = 0;
	/**
	 * These are bit flags. FLAG_KLINE_LOADED (1) is set when the history reply arrives and
	 * FLAG_TREND_LOADED (16) after the intraday bars are built. Only the sum, 17, allows live
	 * updates on minute views.
	 */
	private static final int FLAG_KLINE_LOADED = 1;
	private static final int FLAG_TREND_LOADED = 16;
	private static final int FLAG_KLINE_AND_TREND_LOADED = FLAG_KLINE_LOADED
			+ FLAG_TREND_LOADED;

	// 由分时数据合成的分钟K线
	private ArrayList<PbKLineRecord> pendingKLineRecords;

	// 详情的标题栏
	private View bigTrendKlineTitle;
	private View bigKlineTitlePop;
	private View trendTitlePop;
	private TextView nameView;
	private TextView lastPriceView;
	private TextView changeView;
	private TextView changePercentView;
	private TextView updateTimeView;
	private ImageView closeImage; // 关闭按钮

	// K线标题详情
	private TextView klineTimeView; // 时间数值
	private TextView klineCloseView; // 现价
	private TextView klineChangeView; // 涨跌
	private TextView klineChangePercentView; // 涨跌幅
	private TextView klineOpenView; // 开盘
	private TextView klineHighView; // 最高
	private TextView klineVolumeView; // 成交量
	private TextView klineSettleView; // 结算
	private TextView klineLowView; // 最低
	private TextView klineHoldingView; // 持仓量
	// 分时标题详情
	private TextView trendTimeView; // 时间值
	private TextView trendPriceView; // 价格值
	private TextView trendChangeView; // 涨跌幅
	private TextView trendVolumeView; // 成交量
	private TextView trendAverageView; // 均价值

	// 分钟周期定义
	String[] cycleLabels = new String[] { "1分钟", "3分钟", "5分钟", "15分钟", "30分钟",
			"60分钟", "120分钟", "240分钟" };
	/**
	 * The view types for the minute menu, matching cycleLabels entry by entry.
	 */
	int[] cycleValues = new int[] { 6, 7, 8, 9, 10, 11, 12, 13 };

	// 当前页面显示的是否为自选品种
	private boolean isSelfStock;
	private TextView addDeleteSelfButton;
	// 是否支持交易
	private boolean isTradeSupported;
	private String tradeVarietyType; // 0:证券； 6：期权； 7：贵金属现货 ；8：期货 ； 10 :现货
	// 是否为股票
	private boolean isStock = false;
	// 复权参数
	int fqType;
	float fqFactorA;
	float fqFactorB;
	// K线是否需要重新设置Kview的开始位置
	private boolean needResetKLineParam = false;
	private int klineAddCount = 0;
	// 当前View的Type：2 分时，20 五日，3 日K，4 周K，5 月K，
	// 6 1分钟，7 3分钟，8 5分钟，9 15分钟，10 30分钟，11 60分钟，12 120分钟，13 240分钟
	private int viewType = 2;
	ReferencePbHandler pbHandler;
	private GestureDetector gestureDetector;
	private int touchMode = 0;
	float touchDownX = 0;
	float touchDownY = 0;
	float pinchStartSpacing = 1.f;
	private int viewStyle;
	ValueAnimator scrollAnimator;
	private PbThemeChangeReceiver themeReceiver;
	private boolean indicatorChanged = false;


	@Override
	public void onDataPush(int moduleId, int requestCode, int functionNo, long dwErrorCode, int reservId, JSONObject jsonObj) {
		PbStockRecord newRecord;
		boolean bShouldUpdateView = false;
		// Data type 56005 carries a popup message for the activity, not quote data.
		if (functionNo == 56005) {
			((PbBaseActivity) mActivity).processPopWindow(jsonObj, reservId);
		} else {
			newRecord = new PbStockRecord();
			PbHQDataOther hq_Other = PbHQDataManager.getInstance().getHQData_Other();
			// The pushed snapshot is read into a temporary record first. It is copied into
			// stockRecord only when the lookup succeeds.
			if (hq_Other.getData(newRecord, stockRecord.MarketID, stockRecord.ContractID, false) == true) {
				stockRecord.copyData(newRecord);
				refreshTitle();
				if (viewType == 2) {
					if (trendLineView != null) {
						setOptionDataForTLine(newRecord, true);
						setOptionDataForTDetail(newRecord, true);
						trendLineView.updateData(stockRecord, null);
						trendLineView.updateAllView(viewStyle);
					}
				} else if (viewType == 20) {
					if (trendLineView != null) {
						setOptionDataForTLine(newRecord, true);
						setOptionDataForTDetail(newRecord, true);
						if (fiveDayTrendGroups != null
								&& fiveDayTrendGroups.size() > 0) {
							// Today's slot in the five-day groups is replaced with a fresh copy of
							// trendRecords, so later pushes to trendRecords do not reach the
							// stored group.
							ArrayList<PbTrendRecord> todayTrenData = new ArrayList<>(trendRecords.size());
							todayTrenData.addAll(trendRecords);
							fiveDayTrendGroups.remove(0);
							fiveDayTrendGroups.add(0, todayTrenData);
						}
						trendLineView.updateData(stockRecord, null);
						trendLineView.updateAllView(viewStyle);
					}
				} else {
					if (viewType == 3) {
						setOptionDataForKLine(stockRecord, true, klineDayRecords);
						bShouldUpdateView = true;
					} else if (viewType == 4) {
						setOptionDataForWeekKLine(stockRecord, true, klineWeekRecords);
						bShouldUpdateView = true;
					} else if (viewType == 5) {
						setOptionDataForMonthKLine(stockRecord, true, klineMonthRecords);
						bShouldUpdateView = true;
					} else if (viewType == 7
							|| viewType == 9
							|| viewType == 10
							|| viewType == 12
							|| viewType == 13) {
						// Minute views may apply live pushes only after both the history and the
						// intraday part have arrived. Otherwise the pushed tick would be merged
						// into a list that is still being rebuilt.
						if(dataFlags == FLAG_KLINE_AND_TREND_LOADED){
							setOptionDataForMinKLine(stockRecord, true, klineMinuteRecords);
							bShouldUpdateView = true;
						}
					} else if (viewType == 6
							|| viewType == 8
							|| viewType == 11) {
						if(dataFlags == FLAG_KLINE_AND_TREND_LOADED){
							setOptionDataFor1MinKLine(stockRecord, true, klineDayRecords);
							bShouldUpdateView = true;
						}
					} else {
						bShouldUpdateView = true;
					}
					if (klineView != null) {
						klineView.updateData(stockRecord);
						if (bShouldUpdateView) {
							klineView.updateAllData(true);
						}
					}
				}

				// 刷新成交明细
				if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
					requestTick();
				}
			}
		}
	}

	@Override
	public void onDataAllReturn(int moduleId, int requestCode, int functionNo, long dwErrorCode, int reservId, JSONObject jsonObj) {

		// Replies are matched by the code returned for each request (mRequestCode) together with
		// the data type, so a late reply to an older request of another kind is ignored.
		if (mRequestCode[0] == requestCode && functionNo == 11) {
			ArrayList<PbTrendRecord> trendData = PbHQDataManager.getInstance().parseHQTrendData(jsonObj, stockRecord);
			if (trendData != null) {
				trendRecords.clear();
				trendRecords.addAll(trendData);

				trendRecordsBuffer.clear();
				for (PbTrendRecord trendItem : trendData) {
					PbTrendRecord bufferItem = new PbTrendRecord();
					bufferItem.Copy(trendItem);
					trendRecordsBuffer.add(bufferItem);
				}
				// The builders below start at index 1 and never read index 0, so the first
				// record's open, high, low, volume and amount are folded into the second one here.
				// Without this, the opening record would be lost from every K line built from
				// trendRecordsBuffer.
				if(trendRecordsBuffer.size() > 1){
					PbTrendRecord firstRcord = trendRecordsBuffer.get(0);
					PbTrendRecord secondRecord = trendRecordsBuffer.get(1);
					// The second record takes the first one's open. High and low widen to cover
					// both records. Volume and amount add up, so 10 lots at index 0 and 4 at index
					// 1 give 14 at index 1.
					secondRecord.open = firstRcord.open;
					secondRecord.high = Math.max(firstRcord.high, secondRecord.high);
					secondRecord.low = Math.min(firstRcord.low, secondRecord.low);
					secondRecord.volume = (long) (firstRcord.volume + secondRecord.volume);
					secondRecord.amount = (long) (firstRcord.amount + secondRecord.amount);
				}
			}
			if (viewType == 2) {
				// 更新分时图
				trendLineView.updateData(stockRecord, null);
				trendLineView.updateAllView(viewStyle);
			} else if (viewType == 20) {
				// 更新五日分时图
				fiveDayTrendGroups.clear();
				fiveDayTradeDates.clear();

				// 获取服务器返回的五日分时标记日期
				Integer fitstTradeDate = 0;
				JSONArray colsVec = (JSONArray) jsonObj.get("Data");
				if (colsVec != null) {
					int nRow = colsVec.size();
					for (int i = 0; i < nRow; i++) {
						JSONObject tempObject = (JSONObject) colsVec.get(i);
						String tempString = tempObject
								.getAsString("20");
						fitstTradeDate = PbSTD.StringToInt(tempString);
					}
				}
				// Five-day data keeps dates and groups in step: index 0 is today, taken from the
				// intraday reply, and earlier days follow in the order they arrive.
				fiveDayTradeDates.add(fitstTradeDate);
				// 今天的分时数据作为五日分时的第一天数据
				ArrayList<PbTrendRecord> todayTrenData = new ArrayList<PbTrendRecord>(
						trendRecords.size());
				todayTrenData.addAll(trendRecords);
				fiveDayTrendGroups.add(todayTrenData);
				// 逐日请求之前的分时数据
				requestFiveDayTrend(fiveDayTrendGroups.size());
				trendLineView.updateData(stockRecord, null);
				trendLineView.updateAllView(viewStyle);
			} else if (viewType != 2
					&& viewType != 20) {
				// 用分时数据合成分钟K线
				if (viewType == 6) {
					// 处理一分钟
					buildMinuteKLines();
					dataFlags |= FLAG_TREND_LOADED;

				} else if (viewType == 8) {
					// 处理五分钟
					buildFiveMinuteKLines();
					dataFlags |= FLAG_TREND_LOADED;
				} else if (viewType == 11) {
					// 处理1小时
					buildHourKLines();
					dataFlags |= FLAG_TREND_LOADED;
				}else if (viewType == 7) {
					buildAggregatedKLine(3);
					buildMinKLineByStep(8);
					dataFlags |= FLAG_TREND_LOADED;
				}else if (viewType == 9) {
					buildAggregatedKLine(15);
					buildMinKLineByStep(6);
					dataFlags |= FLAG_TREND_LOADED;
				}
				else if (viewType == 10) {
					buildAggregatedKLine(30);
					buildMinKLineByStep(9);
					dataFlags |= FLAG_TREND_LOADED;
				}else if (viewType == 12) {
					buildAggregatedKLine(120);
					buildMinKLineByStep(11);
					dataFlags |= FLAG_TREND_LOADED;
				} else if (viewType == 13) {
					buildAggregatedKLine(240);
					buildMinKLineByStep(10);
					dataFlags |= FLAG_TREND_LOADED;
				}
				if (klineView != null) {
					if(needResetKLineParam){
						klineView.resetKLineParam();
						needResetKLineParam = false;
					}
					klineView.updateData(stockRecord);
					klineView.updateAllData(false);
				}
			}
		} else if (mRequestCode[1] == requestCode && functionNo == 11) {
			if (viewType == 20) {
				// 更新五日分时图
				// 获取服务器返回的五日分时标记日期
				Integer fitstTradeDate = 0;
				JSONArray colsVec = (JSONArray) jsonObj.get("Data");
				if (colsVec != null) {
					int nRow = colsVec.size();
					for (int i = 0; i < nRow; i++) {
						JSONObject tempObject = (JSONObject) colsVec.get(i);
						String tempString = tempObject
								.getAsString("20");
						fitstTradeDate = PbSTD.StringToInt(tempString);
					}
				}

				fiveDayTradeDates.add(fitstTradeDate);
				ArrayList<PbTrendRecord> trendData = PbHQDataManager
						.getInstance().parseHQTrendData(jsonObj, stockRecord);
				// A day with no parsed data still gets an empty group, so dates and groups stay
				// aligned and the chain moves on.
				if (trendData == null) {
					trendData = new ArrayList<PbTrendRecord>();
				}
				fiveDayTrendGroups.add(trendData);
				// The size doubles as the next day offset: after 2 groups the request asks for
				// offset 2.
				if (fiveDayTrendGroups.size() < 5) {
					requestFiveDayTrend(fiveDayTrendGroups.size());
				}
				trendLineView.updateData(stockRecord, null);
				trendLineView.updateAllView(viewStyle);
			}
		} else if (mRequestCode[2] == requestCode && functionNo == 13) {
			// K线历史数据
			if (viewType == 2
					|| viewType == 1
					|| viewType == 20) {
				return;
			} else {
				// 更新K线数据
				PbLog.e("PbQiHuoDetailLandscapeFragment",
						"mViewType" + viewType);
				// The adjustment factors are reset before each history reply. Only fqType 2 reads
				// factors A and B from the first data row; every other type leaves them at 0.
				fqFactorA = 0.f;
				fqFactorB = 0.f;
				fqType = 0;
				JSONArray colsVec = (JSONArray) jsonObj.get("Data");
				if (colsVec != null && colsVec.size() > 0) {
					JSONObject tempObject = (JSONObject) colsVec.get(0);
					fqFactorA = 0.f;
					fqFactorB = 0.f;
					fqType = PbSTD.StringToInt(tempObject
							.getAsString("1018"));
					if (fqType == 2) {
						fqFactorA = PbSTD.StringToValue(tempObject
								.getAsString("1019"));
						fqFactorB = PbSTD.StringToValue(tempObject
								.getAsString("1020"));
					}
				}
				ArrayList<PbKLineRecord> klineData = PbHQDataManager
						.getInstance().parseHQKLineData(jsonObj);

				if (klineData != null) {
					klineDayRecords.clear();
					klineDayRecords.addAll(klineData);
				}
				// The history part of a minute view is marked as loaded here. The intraday request
				// that follows sets the second flag when its reply is built.
				dataFlags |= FLAG_KLINE_LOADED;
				// 分钟K线还需请求分时数据来合成
				if (viewType == 6) {
					requestTrend();
				}else if (viewType == 8) {
					requestTrend();
				}else if (viewType == 11) {
					requestTrend();
				}else if (viewType == 3) {
					setOptionDataForKLine(stockRecord, true, klineDayRecords);
				} else if (viewType == 4) {
					if (klineData != null) {
						klineWeekRecords.clear();
						klineWeekRecords.addAll(klineData);
					}
					setOptionDataForWeekKLine(stockRecord, true,
							klineWeekRecords);
				} else if (viewType == 5) {
					if (klineData != null) {
						klineMonthRecords.clear();
						klineMonthRecords.addAll(klineData);
					}
					setOptionDataForMonthKLine(stockRecord, true,
							klineMonthRecords);
				}else if (viewType == 7) {
					requestTrend();
				}else if (viewType == 9) {
					requestTrend();
				}else if (viewType == 10) {
					requestTrend();
				}else if (viewType == 12) {
					requestTrend();
				}else if (viewType == 13) {
					requestTrend();
				}
				// The view is redrawn once both parts are loaded, or at once for day, week and
				// month bars.
				if (((dataFlags & FLAG_KLINE_AND_TREND_LOADED) == FLAG_KLINE_AND_TREND_LOADED
						|| (viewType == 3
						|| viewType == 4 || viewType == 5))
						&& klineView != null) {
					if(needResetKLineParam){
						klineView.resetKLineParam();
						needResetKLineParam = false;
					}
					klineView.updateData(stockRecord);
					klineView.updateAllData(false);
				}
			}
		} else if (mRequestCode[4] == requestCode && functionNo == 13) {
			// Any history reply clears the in-flight flag, so scrolling may ask for more history
			// again.
			klineView.mbKLineRequesting = false;
			if (viewType == 2
					|| viewType == 1
					|| viewType == 20){
				return;
			}else{
				ArrayList<PbKLineRecord> klineRecords = PbHQDataManager.getInstance().
						parseHQKLineData(jsonObj);
				applyHistoryKLine(klineRecords);
				if(klineView != null){
					klineView.updateWithHistory();
				}
			}

		} else if (mRequestCode[5] == requestCode && functionNo == 12) {
			// 更新成交明细图
			ArrayList<PbDealRecord> dealData = PbHQDataManager.getInstance().parseHQDetailData(jsonObj);
			if (dealData != null) {
				dealRecords.clear();
				dealRecords.addAll(dealData);
			}
			if (viewType == 2) {
				trendLineView.updateAllView(viewStyle);
			}
		}
	}

	@Override
	public void onDataCurStatus(int moduleId, int requestCode, int functionNo, long errorCode, int curStatus, JSONObject jsonObj) {

	}

	@Override
	public void onOtherMessage(int reqType, Bundle extras) {

	}

	public void setIsStock(boolean isStock) {
		this.isStock = isStock;
	}

	/**
	 * The incoming record is copied into this fragment's own record, so later changes by the
	 * caller do not reach it. The first history load after this resets the K-line view's position.
	 */
	public void updateStockData(PbStockRecord stockRecord, int viewType) {
		if(this.stockRecord == null){
			this.stockRecord = new PbStockRecord();
		}
		if (stockRecord != null) {
			this.stockRecord.copyData(stockRecord);
		}
		this.viewType = viewType;
		needResetKLineParam = true;
	}

	@Override
	public void updateView() {
		switch (viewType) {
			case 2: {
				requestTrend();
				requestTick();
			}
			break;
			case 3: {
				requestKLineForCycle(0);
			}
			break;
			case 4: {
				requestKLineForCycle(5);
			}
			break;
			case 5: {
				requestKLineForCycle(6);
			}
			break;
			case 6:
			case 7:
				requestKLineForCycle(1);
				break;
			case 20: {
				requestTrend();
				requestTick();
			}
			break;
			case 8:
			case 9:
			case 10:
				requestKLineForCycle(2);
				break;
			case 11:
			case 12:
			case 13:
				requestKLineForCycle(3);
				break;
			default:
				break;
		}
		refreshTitle();
		subscribeHQ();
	}

	@Override
	public View initView() {
		if (isStock) {
			if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
					|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
				viewStyle = 3;
				rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
			} else if (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
					|| PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
				rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
			} else {
				rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_detail_fragment_landscape_gupiao, null);
			}
		} else {
			rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
		}

		// The page id and the request ids below use the same value, so replies for this page are
		// routed here.
		mPagerId = 801307;
		pbHandler = new ReferencePbHandler(this);
		mBaseHandler = pbHandler;

		beginPageMonitor();

		initData2();
		initViews();
		refreshTitle();
		return rootView;
	}

	/**
	 * 配置主题
	 */
	private void beginPageMonitor() {

		// Futures and spot-like contracts use one theme layout. Other stocks use the other layout
		// and its view ids.
		if (!isStock
				|| (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag))
				|| (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))
				|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
				|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))) {
			applyQihuoTheme();
		} else {
			openAccountFallback();
		}
	}

	private void openAccountFallback() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_hq_detail_landscape_gupiao, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_hq_detail_landscape_title, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_hq_detail_landscape_qhxh_framelayout, "c_4_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_pb_big_view_name, "c_1_6");

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_pb_big_view_gxsj, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_pb_big_view_shijianzhi, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_trend_price, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_trend_zf, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_trend_cj, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_trend_average, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_pb_kline_shijianzhi, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_close, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_open, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_high, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_liang, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_close2, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_low, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_change, "c_1_6");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_hq_detail_landscape_qhxh_framelayout, "c_5_9");

		ColorStateList csl = PbThemeManager.getInstance().createColorStateList();
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_hq_detail_bottom, "c_2_2");
		((RadioButton) rootView.findViewById(R.id.rb_fenshi)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_fiveday)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_ri_kline)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_week_kline)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_month_kline)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_one_minute_kline)).setTextColor(csl);

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_top, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_bottom, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_1, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_2, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_3, "c_3_2");
	}

	private void applyQihuoTheme() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_hq_detail_landscape_qihuo, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_hq_detail_landscape_title, "c_4_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_pb_big_view_name, "c_1_6");

		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_pb_big_view_gxsj, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_pb_big_view_shijianzhi, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_trend_price, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_trend_zf, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_trend_cj, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_trend_average, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_pb_kline_shijianzhi, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_close, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_open, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_high, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_cj, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_clear, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_low, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kline_cc, "c_1_6");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_hq_detail_landscape_qhxh_framelayout, "c_5_9");

		ColorStateList csl = PbThemeManager.getInstance().createColorStateList();
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_hq_detail_bottom, "c_2_2");
		((RadioButton) rootView.findViewById(R.id.rb_fenshi)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_fiveday)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_ri_kline)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_week_kline)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_month_kline)).setTextColor(csl);
		((RadioButton) rootView.findViewById(R.id.rb_one_minute_kline)).setTextColor(csl);

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_top, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_bottom, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_1, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_2, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_3, "c_3_2");

	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment sends no requests; onHiddenChanged does that when it becomes visible.
		if (this.isHidden() == true) {
			return;
		}
		updateView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result 200 from request 100 means the indicators changed. The K-line view reloads them,
		// and goBack reports the change.
		if (resultCode == 200 && requestCode == 100) {
			indicatorChanged = true;
			if (PbViewTools.isKLineViewType(viewType)) {
				if (klineView != null) {
					klineView.updateKLineIndexs();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public synchronized boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * touchMode is 1 for one finger, 2 during a two-finger pinch and 0 after lifting. While it is
	 * 2, events are kept from the gesture detector so a pinch is not read as a fling or scroll.
	 */
	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		if(PbViewTools.isKLineViewType(viewType)){
			klineView.setKLineTop(klineFrame.getTop());
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				touchDownX = event.getX();
				touchDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				klineView.onZoomStop();
				if (klineView.mPopinfoFlag) {
					klineView.DismissTitle(true);
					updateTitleInfo(false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(touchMode == 2){
					//缩放K线
					float dist = getFingerSpacing(event);
					// The zoom amount is the change in finger spacing since the second finger went
					// down.
					klineView.onScaleLine(dist - pinchStartSpacing);
				}else{
					klineView.setKLineTop(klineFrame.getTop());
					if (klineView.mPopinfoFlag) {
						klineView.onMoveLine(event);
						updateTitleInfo(true);
					} else {
						updateTitleInfo(false);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				touchMode = 2;
				pinchStartSpacing = getFingerSpacing(event);
				break;
			}
		}else if(viewType == 2 || viewType == 20){

			trendLineView.setTrendLineTop(klineFrame.getTop());
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:{
					touchMode = 1;
				}
				break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:{
					touchMode = 0;
					if (trendLineView.mPopinfoFlag) {
						trendLineView.DismissInfo(true);
						updateTitleInfo(false);
					}
				}
				break;
				case MotionEvent.ACTION_MOVE:{
					if(touchMode == 2){
						return false;
					}
					trendLineView.setTrendLineTop(klineFrame.getTop());
					if (trendLineView.mPopinfoFlag) {
						trendLineView.onMoveLine(event);
						updateTitleInfo(true);
					} else {
						updateTitleInfo(false);
					}
				}
				break;
				case MotionEvent.ACTION_POINTER_DOWN:{
					touchMode = 2;
				}
				break;
				default:
					break;
			}
		}

		// This second switch keeps touchMode right for every view type, including types that
		// neither branch above handles.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:{
				touchMode = 1;
			}
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:{
				touchMode = 0;
			}
			break;
			case MotionEvent.ACTION_POINTER_DOWN:{
				touchMode = 2;
			}
			break;
			default:
				break;
		}
		if(touchMode == 2){
			return false;
		}

		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			updateView();
		}
	}

	/**
	 * 订阅主推行情
	 */
	private void subscribeHQ() {
		PbJSONArray reqContractArray = new PbJSONArray();

		PbJSONObject reqContract = new PbJSONObject();
		try{
			reqContract.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
			reqContract.put("3", stockRecord.ContractID,
					false);
		}catch (NullPointerException e){
			e.printStackTrace();
			return;
		}

		// The subscription holds this single contract. A missing contract ID makes reqContract.put
		// throw, and the method then returns without subscribing.
		reqContractArray.add(reqContract.getString());

		PbJSONObject contents = new PbJSONObject();
		contents.put("1", reqContractArray.getString(), true);
		String sSubData = contents.toJSONString();

		if (moduleObject.mModuleObj != null) {
			mRequestCode[3] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(requestId, requestSubId, 0, sSubData);
		}
	}

	private void initData2() {

		// 数据初始化
		requestId = 801307;
		requestSubId = 801307;

		moduleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule(
				"PbModuleHQ", 0, moduleObject);
		globalData = PbGlobalData.getInstance();
		// Six request codes, in the order listed at mRequestCode.
		mRequestCode = new int[6];

		// 获取globalData里缓存的数据以便更新UI
		fiveDayTrendGroups = globalData.getTrendDataArrayFive();
		fiveDayTradeDates = globalData.getTrendDateFive();
		trendRecords = globalData.getLandTrendDataArray();
		klineDayRecords = globalData.getLandKLineDataArray();
		klineWeekRecords = globalData.getLandKLineWeekArray();
		klineMonthRecords = globalData.getLandKLineMonthArray();
		klineMinuteRecords = globalData.getLandKLineMinArray();
		dealRecords = globalData.getLandDealDataArray();
		pendingKLineRecords = new ArrayList<>();
		trendRecordsBuffer = new ArrayList<>();
		fiveDayTrendGroups.clear();
		fiveDayTradeDates.clear();
		trendRecords.clear();
		klineDayRecords.clear();
		klineWeekRecords.clear();
		klineMonthRecords.clear();
		klineMinuteRecords.clear();
		dealRecords.clear();

		isSelfStock = false;

		gestureDetector = new GestureDetector(mActivity, new PbGestureListener());
	}

	private void initViews() {

		bindTitleViews();

		setupTrendKlineViews();

		setupTradeAndSelfButtons();
	}

	private void setupTradeAndSelfButtons() {

		addDeleteSelfButton = (TextView) rootView.findViewById(R.id.tv_landscape_add_delete_mystock);
		addDeleteSelfButton.setOnClickListener(this);
		if (stockRecord != null) {
			if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
				isSelfStock = true;
				addDeleteSelfButton.setBackgroundResource(PbContractDetailUtil.getLandscapeDeleteSelfBtnResId());
			} else {
				isSelfStock = false;
				addDeleteSelfButton.setBackgroundResource(PbContractDetailUtil.getLandscapeAddSelfBtnResId());
			}
		} else {
			isSelfStock = false;
			addDeleteSelfButton.setBackgroundResource(PbContractDetailUtil.getLandscapeAddSelfBtnResId());
		}

		View trade = rootView.findViewById(R.id.tv_landscape_trade);
		trade.setBackgroundResource(PbContractDetailUtil.getLandscapeTradeBtnResId());
		// 根据品种确定交易类型
		String varietyType = "";
		// Variety codes: 6 options, 0 securities, 10 spot, 7 precious-metal spot, 8 futures.
		// Anything else stays empty and is checked for trade support as such.
		if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
			varietyType = "6";
		} else if (PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag)) {
			varietyType = "0";
		} else if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
			varietyType = "10";
		} else if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
			varietyType = "7";
		} else if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)) {
			varietyType = "8";
		}
		tradeVarietyType = varietyType;
		isTradeSupported = PbGlobalData.getInstance().isTradeSupport(varietyType);

		if (isTradeSupported) {
			if(tradeVarietyType != "7"){
				trade.setVisibility(View.VISIBLE);
				trade.setOnClickListener(this);
			} else {
				if(!(PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))){
					trade.setVisibility(View.GONE);
				} else {
					trade.setOnClickListener(this);
				}
			}
		} else {
			trade.setVisibility(View.GONE);
		}

		// Securities never show the trade button, whatever the support check says.
		if (PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag)) {
			trade.setVisibility(View.GONE);
		}
	}

	private void refreshTitle() {
		if (stockRecord == null) {
			return;
		}

		updateHeaderText();
	}

	private void bindTitleViews() {
		bigTrendKlineTitle = (View) rootView.findViewById(R.id.llayout_big_trend_kline_title);
		trendTitlePop = (View) rootView.findViewById(R.id.llayout_big_trend_title_pop);
		bigKlineTitlePop = (View) rootView.findViewById(R.id.llayout_big_kline_title_pop);

		if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
				|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
				|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
				|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))
				|| PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag)
				|| PbDataTools.isStockIndex(stockRecord.MarketID, stockRecord.GroupFlag)) {
			rootView.findViewById(R.id.rb_fiveday).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.rb_fiveday).setVisibility(View.GONE);
		}

		nameView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_name);
		lastPriceView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_xianjia);
		changeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zd);
		changePercentView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zdf);
		updateTimeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_gxsj);
		changePercentView.setVisibility(View.GONE);
		updateTimeView.setOnClickListener(titleClickListener);

		closeImage = (ImageView) rootView.findViewById(R.id.img_pb_big_view_close);
		closeImage.setOnClickListener(this);
		klineTimeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_shijianzhi);
		klineCloseView = (TextView) rootView.findViewById(R.id.tv_pb_kline_close_price);
		klineChangeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_zd);
		klineChangePercentView = (TextView) rootView.findViewById(R.id.tv_pb_kline_zdf);

		klineOpenView = (TextView) rootView.findViewById(R.id.tv_pb_kline_kai_zhi);
		klineHighView = (TextView) rootView.findViewById(R.id.tv_pb_kline_gao_zhi);
		klineVolumeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_cjl_zhi);
		klineSettleView = (TextView) rootView.findViewById(R.id.tv_pb_kline_jie_zhi);
		klineLowView = (TextView) rootView.findViewById(R.id.tv_pb_kline_di_zhi);
		klineHoldingView = (TextView) rootView.findViewById(R.id.tv_pb_kline_ccl_zhi);

		trendTimeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_shijianzhi);
		trendPriceView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_jiage);
		trendChangeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zhangdiezhi);
		trendVolumeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_chengjiao);
		trendAverageView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_junjia);

		bigTrendKlineTitle.setVisibility(View.VISIBLE);
		trendTitlePop.setVisibility(View.GONE);
		bigKlineTitlePop.setVisibility(View.GONE);
	}

	private void updateHeaderText() {

		if (PbDataTools.isStockCash_GuPiao(stockRecord.MarketID) == true
				|| PbDataTools.isStockCash_QH(stockRecord.MarketID, stockRecord.GroupFlag)) {
			nameView.setText(PbViewTools.getStringByFieldID(stockRecord,
					22));
		} else {
			nameView.setText(PbViewTools.getStringByFieldID(stockRecord,
					22)
					+ "("
					+ PbViewTools.getStringByFieldID(stockRecord,
					10) + ")");
		}
		String priceString = PbViewTools.getStringByFieldID(stockRecord,
				5);
		lastPriceView.setText(priceString);
		int color = PbViewTools.getColorByFieldID(stockRecord,
				5);
		lastPriceView.setTextColor(color);

		String fudongdianString = PbViewTools.getStringByFieldID(stockRecord,
				32);
		String zfString = PbViewTools.getStringByFieldID(stockRecord,
				24);
		fudongdianString = fudongdianString + "/" + zfString;
		changeView.setText(fudongdianString);
		color = PbViewTools.getColorByFieldID(stockRecord,
				5);
		changeView.setTextColor(color);

		// nUpdateTime/100000 gives hours and minutes as one number. For example, 93512000 gives
		// 935, shown as "9:35".
		String updateTimeText = String.format("%s:%02d", stockRecord.HQRecord.nUpdateTime / 100000 / 100, stockRecord.HQRecord.nUpdateTime / 100000 % 100);
		updateTimeView.setText("更新时间:" + updateTimeText);
	}

	private void setupTrendKlineViews() {
		mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
		oneMinuteButton = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);

		klineFrame = (FrameLayout) rootView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
		klineFrame.setOnTouchListener(this);
		klineFrame.setLongClickable(true);
		klineFrame.setFocusable(true);
		klineFrame.setClickable(true);
		oneMinuteButton.setOnClickListener(this);
		mRgTrendKline.setOnCheckedChangeListener(this);
		trendKlineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
		switch(viewType){
			case 2:
			{
				if(trendLineView == null){
					if(PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)){
						// When the second sell price is 0, the five-level quote panel is hidden.
						// Otherwise the panel is sized from the record.
						if(stockRecord.HQRecord.sellPrice[1] == 0)
						{
							trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
							trendLineView.goneFive();
						}else{
							trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
							trendLineView.setWuDangNum(stockRecord);
						}
					}else{
						trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
					}
				}


				if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
						&& !(PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))) {
					trendLineView.goneFive();
				}
				trendLineView.setParams(false, false);
				trendLineView.updateData(stockRecord, null);

				trendKlineFlipper.addView(trendLineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_fenshi))).setChecked(true);
			}
			break;

			case 20:
			{
				if(trendLineView == null){
					if(PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)){
						if(stockRecord.HQRecord.sellPrice[1] == 0)
						{
							trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
							trendLineView.goneFive();
						}else{
							trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
							trendLineView.setWuDangNum(stockRecord);
						}
					}else{
						trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
					}
				}

				if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
						&& !(PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))) {
					trendLineView.goneFive();
				}

				trendLineView.setParams(true, false);
				trendLineView.updateData(stockRecord, null);
				trendKlineFlipper.addView(trendLineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_fiveday))).setChecked(true);
			}
			break;

			case 3:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine();
				klineView.updateData(stockRecord);
				klineView.SetCycle(1);

				trendKlineFlipper.addView(klineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_ri_kline))).setChecked(true);
			}
			break;

			case 4:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine();
				klineView.updateData(stockRecord);
				klineView.SetCycle(2);

				trendKlineFlipper.addView(klineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_week_kline))).setChecked(true);
			}
			break;

			case 5:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine();
				klineView.updateData(stockRecord);
				klineView.SetCycle(3);

				trendKlineFlipper.addView(klineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_month_kline))).setChecked(true);
			}
			break;

			case 6:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){

						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}


				clearDetailScreenForKLine();
				klineView.updateData(stockRecord);
				klineView.SetCycle(7);

				trendKlineFlipper.addView(klineView);

				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_one_minute_kline))).setChecked(true);
				oneMinuteButton.setText(cycleLabels[0]);

			}
			break;

			case 7:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){

						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}


				clearDetailScreenForKLine();
				klineView.updateData(stockRecord);
				klineView.SetCycle(8);
				trendKlineFlipper.addView(klineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_one_minute_kline))).setChecked(true);
				oneMinuteButton.setText(cycleLabels[1]);

			}
			break;

			case 8:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){

						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine();
				klineView.updateData(stockRecord);
				klineView.SetCycle(4);

				trendKlineFlipper.addView(klineView);

				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_one_minute_kline))).setChecked(true);
				oneMinuteButton.setText(cycleLabels[2]);

			}
			break;

			case 9:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){

						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}
				clearDetailScreenForKLine();
				klineView.updateData(stockRecord);
				klineView.SetCycle(6);
				trendKlineFlipper.addView(klineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_one_minute_kline))).setChecked(true);
				oneMinuteButton.setText(cycleLabels[3]);

			}
			break;

			case 10:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){

						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}
				clearDetailScreenForKLine();
				klineView.setFQEnable(true);
				klineView.updateData(stockRecord);
				klineView.SetCycle(9);
				trendKlineFlipper.addView(klineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_one_minute_kline))).setChecked(true);
				oneMinuteButton.setText(cycleLabels[4]);

			}
			break;

			case 11:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){

						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}
				clearDetailScreenForKLine();
				klineView.setFQEnable(true);
				klineView.updateData(stockRecord);
				klineView.SetCycle(5);
				trendKlineFlipper.addView(klineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_one_minute_kline))).setChecked(true);
				oneMinuteButton.setText(cycleLabels[5]);

			}
			break;

			case 12:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){

						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}
				clearDetailScreenForKLine();
				klineView.setFQEnable(true);
				klineView.updateData(stockRecord);
				klineView.SetCycle(11);
				trendKlineFlipper.addView(klineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_one_minute_kline))).setChecked(true);
				oneMinuteButton.setText(cycleLabels[6]);

			}
			break;

			case 13:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}
				clearDetailScreenForKLine();
				klineView.setFQEnable(true);
				klineView.updateData(stockRecord);
				klineView.SetCycle(10);

				trendKlineFlipper.addView(klineView);

				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_one_minute_kline))).setChecked(true);
				oneMinuteButton.setText(cycleLabels[7]);

			}
			break;

			default:
			{
				viewType = 2;
				if(trendLineView == null){
					if(PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)){
						if(stockRecord.HQRecord.sellPrice[1] == 0)
						{
							trendLineView = new PbLandScapeTrendLineView(mActivity, false, false);
						}else{
							trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
							trendLineView.setWuDangNum(stockRecord);
						}

					}else{
						trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
					}
				}
				trendLineView.setParams(false, false);

				trendLineView.updateData(stockRecord, null);

				trendKlineFlipper.addView(trendLineView);
				((RadioButton)(mRgTrendKline.findViewById(R.id.rb_fenshi))).setChecked(true);
			}
			break;
		}
	}

	/**
	 * Only one child stays in the flipper: the new view is added and shown, then the old first
	 * child is removed. Switching to the type already shown does nothing.
	 */
	private void switchToView(int type, View view) {
		if (type == viewType) {
			return;
		}
		trendKlineFlipper.addView(view);
		viewType = type;
		trendKlineFlipper.showNext();

		trendKlineFlipper.removeViewAt(0);
	}

	private void switchViewType(int type, boolean forUI) {

		// A running fling animation would keep scrolling the K-line view while it is being
		// replaced, so it is stopped first.
		stopScrollAnimation();

		switch(type){
			case 2:
			{
				if(trendLineView == null){
					if(PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)){
						if(stockRecord.HQRecord.sellPrice[1] == 0)
						{
							trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
							trendLineView.goneFive();
						}else{
							trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
							trendLineView.setWuDangNum(stockRecord);
						}

					}else{
						trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
					}
				}


				if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
						&& !(PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))) {
					trendLineView.goneFive();
				}
				trendLineView.setParams(false, false);
				trendLineView.updateData(stockRecord, null);

				if (forUI) {
					switchToView(type, trendLineView);
				}
				viewType = 2;
				requestTrend();
				requestTick();
			}
			break;

			case 20:
			{
				if(trendLineView == null){
					if(PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)){
						if(stockRecord.HQRecord.sellPrice[1] == 0)
						{
							trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
							trendLineView.goneFive();
						}else{
							trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
							trendLineView.setWuDangNum(stockRecord);
						}

					}else{
						trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
					}
				}
				if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
						&& !(PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))) {
					trendLineView.goneFive();
				}

				trendLineView.setParams(true, false);
				trendLineView.updateData(stockRecord, null);
				if (forUI) {
					switchToView(type, trendLineView);
				}
				viewType = 20;
				requestTrend();
				requestTick();
			}
			break;

			case 3:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {
					switchToView(type, klineView);
				}
				klineView.SetCycle(1);
				viewType = 3;
				requestKLineForCycle(0);
			}
			break;

			case 4:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {

					switchToView(type, klineView);
				}
				klineView.SetCycle(2);
				viewType = 4;
				requestKLineForCycle(5);
			}
			break;

			case 5:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {

					switchToView(type, klineView);
				}
				klineView.SetCycle(3);
				viewType = 5;
				requestKLineForCycle(6);
			}
			break;

			case 6:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {

					switchToView(type, klineView);
				}
				klineView.SetCycle(7);
				viewType = 6;
				requestKLineForCycle(1);
			}
			break;

			case 7:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {

					switchToView(type, klineView);
				}
				klineView.SetCycle(8);
				viewType = 7;
				requestKLineForCycle(1);
			}
			break;

			case 8:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {

					switchToView(type, klineView);
				}
				klineView.SetCycle(4);
				viewType = 8;
				requestKLineForCycle(2);
			}
			break;

			case 9:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {

					switchToView(type, klineView);
				}
				klineView.SetCycle(6);
				viewType = 9;
				requestKLineForCycle(2);
			}
			break;

			case 10:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){

						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {

					switchToView(type, klineView);
				}
				klineView.SetCycle(9);
				viewType = 10;
				requestKLineForCycle(2);
			}
			break;

			case 11:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {
					switchToView(type, klineView);
				}
				klineView.SetCycle(5);
				viewType = 11;
				requestKLineForCycle(3);
			}
			break;

			case 12:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){

						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{

						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {

					switchToView(type, klineView);
				}
				klineView.SetCycle(11);
				viewType = 12;
				requestKLineForCycle(3);
			}
			break;

			case 13:
			{
				if(klineView == null){
					if(PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
							|| (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag))
							|| (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))){
						klineView = new PbLandScapeKLineView(mActivity, isStock, true);

					}else{
						klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
					}
					klineView.initFragment(this);
				}

				clearDetailScreenForKLine(false);
				klineView.updateData(stockRecord);
				if (forUI) {

					switchToView(type, klineView);
				}
				klineView.SetCycle(10);
				viewType = 13;
				requestKLineForCycle(3);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * 发送K线历史数据请求
	 */
	private void requestHistoryKLine(int type) {

		PbKLineRecord firstKLineReocord = klineView.getFirstKLine();
		if(firstKLineReocord == null){
			return;
		}
		PbJSONObject reqData = new PbJSONObject();

		int date = firstKLineReocord.date;
		int time = firstKLineReocord.time;
		int cycle = klineView.GetCycle();

		reqData.put("5", "0",
				false);
		reqData.put("6", "0",
				false);
		// Day, week and month cycles (1 to 3) ask for history before the first bar's date only.
		// Minute cycles also send its time.
		if(cycle == 1
				|| cycle == 2
				|| cycle == 3){
			reqData.put("7", PbSTD.IntToString(date),
					false);
		}else{
			reqData.put("7", PbSTD.IntToString(date),
					false);
			reqData.put("8", PbSTD.IntToString(time),
					false);
		}
		// History is fetched in pages of 300 bars with the view's current adjustment type.
		reqData.put("9", PbSTD.IntToString(300),
					false);
		reqData.put("10", PbSTD.IntToString(klineView.mFQType),
				false);
		String contents = reqData.toJSONString();

		try{
			if (moduleObject.mModuleObj != null) {
				mRequestCode[4] = ((PbHQService) moduleObject.mModuleObj)
						.HQQueryHistory(requestId, requestSubId, stockRecord.MarketID, stockRecord.ContractID, type, contents);
				// The in-flight flag is set only when a request was actually sent.
				klineView.mbKLineRequesting = true;
			}
		}catch (NullPointerException e){
			e.printStackTrace();
			klineView.mbKLineRequesting = false;
		}
	}

	/**
	 * 发送K线数据请求
	 */
	private void requestKLineForCycle(int type) {
		// Every new K-line request clears both load flags, so live minute updates pause until the
		// new history and intraday data are both back.
		dataFlags = 0;
		PbJSONObject reqData = new PbJSONObject();

		int fqType = klineView.mFQType;
		reqData.put("5", "0",
				false);
		reqData.put("6", "0",
				false);
		reqData.put("7", "0",
				false);
		reqData.put("8", "0",
				false);
		reqData.put("9", PbSTD.IntToString(300),
				false);
		reqData.put("10", PbSTD.IntToString(fqType),
				false);
		String contents = reqData.toJSONString();

		try{
			if (moduleObject.mModuleObj != null) {
				mRequestCode[2] = ((PbHQService) moduleObject.mModuleObj)
						.HQQueryHistory(requestId, requestSubId, stockRecord.MarketID, stockRecord.ContractID, type, contents);
			}
		}catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * 请求分时数据
	 */
	private void requestTrend() {
		PbJSONObject reqData = new PbJSONObject();
		reqData.put("4", "0",
				false);
		reqData.put("5", "0",
				false);
		String content = reqData.toJSONString();
		try {
			if (moduleObject.mModuleObj != null) {
				mRequestCode[0] = ((PbHQService) moduleObject.mModuleObj)
						.HQQueryTrend(requestId, requestSubId, stockRecord.MarketID, stockRecord.ContractID, content);
			}
		} catch (NullPointerException e) {
			PbLog.e(TAG, e.toString());
		}
	}

	/**
	 * 请求五日分时中之前某一天的数据
	 */
	private void requestFiveDayTrend(int type) {
		PbJSONObject reqData = new PbJSONObject();
		boolean needRequest = false;
		int tradeDetailSize = fiveDayTrendGroups.size();
		if (tradeDetailSize > 0) {
			ArrayList<PbTrendRecord> dayData = fiveDayTrendGroups
					.get(tradeDetailSize - 1);
			// A size of 0 or more always holds, so a request goes out whenever at least one day is
			// loaded.
			if (dayData != null && dayData.size() >= 0) {
				// The current trade date is sent with offset `type`, which is how earlier days are
				// addressed.
				reqData.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate),
						false);
				reqData.put("5", "1",
						false);
				reqData.put("8", PbSTD.IntToString(type),
						false);
				needRequest = true;
			}

		}
		if (needRequest) {
			String contents = reqData.toJSONString();
			if (moduleObject.mModuleObj != null) {
				mRequestCode[1] = ((PbHQService) moduleObject.mModuleObj)
						.HQQueryTrend(requestId, requestSubId, stockRecord.MarketID, stockRecord.ContractID, contents);
			}
		}

	}

	public void goBack() {
		// 退出横屏，返回当前视图类型
		Intent intent = new Intent();
		// The caller gets the current view type and whether the indicators changed. The flag is
		// cleared once it has been reported.
		intent.putExtra("viewtype", viewType);
		intent.putExtra("indicator", indicatorChanged);
		indicatorChanged = false;
		mActivity.setResult(1, intent);
		mActivity.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.rb_one_minute_kline){
			if (klineView == null) {
				klineView = new PbLandScapeKLineView(mActivity, (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) ? isStock : !isStock, true);
				klineView.initFragment(this);
			}
			klineView.setFQEnable(true);
			showMoreKLinePopup(oneMinuteButton);
		}else if(id == R.id.img_pb_big_view_close){
			goBack();
		}else if(id == R.id.tv_landscape_add_delete_mystock){
			if (isSelfStock) {
				int selectedIndex = -1;
				int count = PbSelfStockManager.getInstance().getSelfStockNum();
				for (int i = 0; i < count; i++) {
					PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
					if (codeInfo != null) {
						if (stockRecord.ContractID.equalsIgnoreCase(codeInfo.ContractID) && stockRecord.MarketID == codeInfo.MarketID){
							selectedIndex = i;
							break;
						}
					}
				}

				// If no matching entry is found, index -1 is passed on as it stands.
				PbCodeInfo delCode = PbSelfStockManager.getInstance().getSelfStockByIndex(selectedIndex);
				int ret = PbSelfStockManager.getInstance().delSelfStock(requestId, requestSubId, "3", delCode);
				if (ret >= 0) {
					isSelfStock = false;
					addDeleteSelfButton.setBackgroundResource(PbContractDetailUtil.getLandscapeAddSelfBtnResId());
					Toast.makeText(mActivity, "该自选已删除！",
							Toast.LENGTH_LONG).show();
				}

			} else {

				PbCodeInfo stockInfo = new PbCodeInfo(stockRecord.MarketID,stockRecord.ContractID, stockRecord.GroupOffset,
						stockRecord.ContractName, stockRecord.GroupFlag);
				ArrayList<PbCodeInfo> stockList = new ArrayList<PbCodeInfo>(1);
				stockList.add(stockInfo);
				// A result of -1 means the contract is already in the list, and -2 means the list
				// is full.
				int ret = PbSelfStockManager.getInstance().addSelfStock(requestId, requestSubId, "3", stockList);
				if (ret >= 0) {
					isSelfStock = true;
					addDeleteSelfButton.setBackgroundResource(PbContractDetailUtil.getLandscapeDeleteSelfBtnResId());
					Toast.makeText(mActivity, "已添加到自选！",
							Toast.LENGTH_LONG).show();
				}else if(ret == -1){
					Toast.makeText(mActivity, "自选已存在！",
							Toast.LENGTH_LONG).show();
				}else if(ret == -2){
					Toast.makeText(mActivity, "自选超过最大限制！",
							Toast.LENGTH_LONG).show();
				}
			}
		}else if(id == R.id.tv_landscape_trade){
			if(isTradeSupported){
				if (PbRegisterManager.getInstance().isVisitorWithoutToken()
						&& PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
					PbRegisterManager.getInstance().showRegisterPage(false);
					return;
				}
				// The trade page id depends on the variety type.
				if(tradeVarietyType == "7"){
					PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802601);
				}else{
					PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802301);
				}
			}
		}
	}

	/**
	 * 更多K线周期popupWindow
	 *
	 * @param clickView 弹窗依附的按钮
	 */
	private void showMoreKLinePopup(View clickView) {

		moreKLinePopWindow = new PbMoreKLinePopWindow(mActivity, clickView, false);
		klinePopAdapter = new PbKLinePopWindowAdapter(mActivity, cycleLabels);
		moreKLinePopWindow.setContent(klinePopAdapter);
		moreKLinePopWindow.setPopWindowCallback(popCallback);

	}

	//RadioGroup check点击
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.rb_fenshi){
			if (klineView != null) {
				klineView.setFQEnable(true);
			}
			oneMinuteButton.setText("分钟");
			// Intraday and five-day share the same trend view, so switching between them only
			// resets its parameters and leaves the flipper alone.
			if (viewType != 20) {
				switchViewType(2, true);
			} else {
				switchViewType(2,
						false);
			}
		}else if(checkedId == R.id.rb_fiveday){
			if (klineView != null) {
				klineView.setFQEnable(true);
			}
			oneMinuteButton.setText("分钟");
			if (viewType == 2) {
				switchViewType(20, false);
			} else {
				switchViewType(20,
						true);
			}
		}else if(checkedId == R.id.rb_ri_kline){
			if (klineView != null) {
				klineView.setFQEnable(true);
			}
			oneMinuteButton.setText("分钟");
			// K-line cycles share one K-line view, so the flipper is swapped only when coming from
			// an intraday view.
			if (viewType == 2 || viewType == 20) {
				switchViewType(3, true);
			} else {
				switchViewType(3,
						false);
			}
		}else if(checkedId == R.id.rb_week_kline){
			if (klineView != null) {
				klineView.setFQEnable(true);
			}
			oneMinuteButton.setText("分钟");
			if (viewType == 2
					|| viewType == 20) {
				switchViewType(4, true);
			} else {
				switchViewType(4, false);
			}
		}else if(checkedId == R.id.rb_month_kline){
			if (klineView != null) {
				klineView.setFQEnable(true);
			}
			oneMinuteButton.setText("分钟");
			if (viewType == 2
					|| viewType == 20) {
				switchViewType(5, true);
			} else {
				switchViewType(5,
						false);
			}
		}
	}

	private void buildMinuteKLines() {
		int count = trendRecordsBuffer.size();

		if (count > 0) {
			int klinecount = klineDayRecords.size();
			if (klinecount > 0) {
				PbTrendRecord trend_start = trendRecordsBuffer.get(0);
				PbKLineRecord lastKLine = klineDayRecords.get(klinecount - 1);
				// If the history already ends on a later date than the first intraday record, the
				// intraday data would only duplicate bars, so nothing is built.
				if (lastKLine.date > trend_start.date) {
					return;
				}
				// Trend times are multiplied by 100 to match the K-line time scale. A history bar
				// at or after the first trend minute on the same day means the day is already
				// covered.
				if (lastKLine.date == trend_start.date
						&& lastKLine.time >= trend_start.time * 100) {
					return;
				}
			}

			// klineAddCount counts only the bars built from today's intraday data. The live minute
			// updates use it as the index of today's latest bar.
			klineAddCount = 0;
			for (int i = 1; i < count; i++) {
				PbTrendRecord trend = trendRecordsBuffer.get(i);
				PbKLineRecord kLineRecord = new PbKLineRecord();

				kLineRecord.open = trend.open;
				kLineRecord.date = trend.date;
				// The time is scaled by 100 to the K-line time format used throughout this class.
				kLineRecord.time = trend.time * 100;
				kLineRecord.high = trend.high;
				kLineRecord.low = trend.low;
				kLineRecord.close = trend.now;
				if (stockRecord != null && stockRecord.HQRecord != null) {
					kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				}
				kLineRecord.ccl = trend.ccl;
				kLineRecord.volume = (long) trend.volume;
				kLineRecord.amount = (long) trend.amount;

				// Records with no positive low are left out, so minutes without trades produce no
				// bar.
				if (kLineRecord.low > 0) {
					// The shared day/minute list never grows past 1500. The oldest bar is dropped
					// first.
					if(klineDayRecords.size() >= 1500){
						klineDayRecords.remove(0);
					}
					klineDayRecords.add(kLineRecord);
					klineAddCount ++;
				}
			}
		}
	}

	/**
	 * 用分时数据合成五分钟K线
	 */
	private void buildFiveMinuteKLines() {
		int count = trendRecordsBuffer.size();
		if (count > 0) {
			int klinecount = klineDayRecords.size();
			if (klinecount > 0) {
				PbTrendRecord trend_start = trendRecordsBuffer.get(0);
				PbKLineRecord lastKLine = klineDayRecords.get(klinecount - 1);
				if (lastKLine.date > trend_start.date) {
					return;
				}
				if (lastKLine.date == trend_start.date
						&& lastKLine.time >= trend_start.time * 100) {
					return;
				}
			}

			klineAddCount = 0;
			// Index 0 is excluded because its data now lives in index 1. For example, 243 records
			// leave 242 usable ones, which make 48 full five-record bars plus a remainder bar of
			// 2.
			count = count - 1;
			int klineCount = count / 5;
			int reCount = count % 5;

			for (int i = 0; i < klineCount; i++) {
				PbKLineRecord kLineRecord = new PbKLineRecord();

				// Full bar i covers buffer indexes 5*i+1 through 5*i+5. It takes its open from the
				// first of these and its date and time from the last, so bar 0 spans indexes 1 to
				// 5.
				kLineRecord.open = trendRecordsBuffer.get(5 * i + 1).open;
				kLineRecord.date = trendRecordsBuffer.get(5 * i + 5).date;
				kLineRecord.time = trendRecordsBuffer.get(5 * i + 5).time * 100;
				kLineRecord.high = trendRecordsBuffer.get(5 * i + 1).high;
				kLineRecord.close = trendRecordsBuffer.get(5 * i + 1).now;
				if (stockRecord != null && stockRecord.HQRecord != null) {
					kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				}
				kLineRecord.ccl = trendRecordsBuffer.get(5 * i + 1).ccl;
				kLineRecord.volume = (long) trendRecordsBuffer.get(5 * i + 1).volume;
				kLineRecord.amount = (long) trendRecordsBuffer.get(5 * i + 1).amount;
				kLineRecord.low = trendRecordsBuffer.get(5 * i + 1).low;
				// Zero prices and zero open interest in later records are skipped, so the close
				// and ccl keep the last nonzero value. Volume and amount always add up.
				for (int j = 1; j < 5; j++) {
					if (trendRecordsBuffer.get(5 * i + 1 + j).now > 0) {
						kLineRecord.close = trendRecordsBuffer
								.get(5 * i + 1 + j).now;
					}

					if (trendRecordsBuffer.get(5 * i + 1 + j).ccl > 0) {
						kLineRecord.ccl = trendRecordsBuffer.get(5 * i + 1 + j).ccl;
					}

					kLineRecord.volume += (long) trendRecordsBuffer.get(5 * i + 1 + j).volume;

					kLineRecord.amount += (long) trendRecordsBuffer.get(5 * i + 1 + j).amount;
					kLineRecord.high = Math.max(kLineRecord.high,
							trendRecordsBuffer.get(5 * i + 1 + j).high);

					// A low of 0 counts as "no price yet": the first positive low replaces it, and
					// after that the smaller value wins.
					if (trendRecordsBuffer.get(5 * i + 1 + j).low > 0) {
						if (kLineRecord.low == 0) {
							kLineRecord.low = trendRecordsBuffer
									.get(5 * i + 1 + j).low;
						} else {
							kLineRecord.low = Math.min(kLineRecord.low,
									trendRecordsBuffer.get(5 * i + 1 + j).low);
						}
					}
				}
				// Bars whose low stays 0 (no trade in the window) are dropped. The list is capped
				// at 1500 by dropping the oldest bar before each add.
				if (kLineRecord.low > 0) {
					if(klineDayRecords.size() >= 1500){
						klineDayRecords.remove(0);
					}
					klineDayRecords.add(kLineRecord);
					klineAddCount++;
				}

			}

			// The remainder bar gets the time of the end of its full window through PointToTime,
			// not the time of its last record. With 2 leftover records it is stamped with point
			// 5*(klineCount+1).
			if (reCount > 0) {

				PbKLineRecord kLineRecord = new PbKLineRecord();

				kLineRecord.open = trendRecordsBuffer.get(5 * klineCount + 1).open;
				kLineRecord.date = trendRecordsBuffer.get(count).date;
				if (stockRecord != null) {
					kLineRecord.time = PbKDateTools.PointToTime(5 * (klineCount + 1),
							stockRecord) * 100;
				} else {
					kLineRecord.time = trendRecordsBuffer.get(count).time * 100;
				}

				kLineRecord.close = trendRecordsBuffer
						.get(5 * klineCount + 1).now;
				if (stockRecord != null && stockRecord.HQRecord != null) {
					kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				}
				kLineRecord.ccl = trendRecordsBuffer.get(5 * klineCount + 1).ccl;
				kLineRecord.high = trendRecordsBuffer.get(5 * klineCount + 1).high;
				if (trendRecordsBuffer.get(5 * klineCount + 1).low > 0) {
					kLineRecord.low = trendRecordsBuffer.get(5 * klineCount + 1).low;
				}
				kLineRecord.volume = (long) trendRecordsBuffer.get(5 * klineCount + 1).volume;

				kLineRecord.amount = (long) trendRecordsBuffer.get(5 * klineCount + 1).amount;
				for (int j = 1; j < reCount; j++) {
					if (trendRecordsBuffer.get(5 * klineCount + j + 1).now > 0) {
						kLineRecord.close = trendRecordsBuffer.get(5 * klineCount + j + 1).now;
					}
					if (trendRecordsBuffer.get(5 * klineCount + j + 1).ccl > 0) {
						kLineRecord.ccl = trendRecordsBuffer.get(5 * klineCount + j + 1).ccl;
					}

					kLineRecord.high = Math.max(kLineRecord.high,
							trendRecordsBuffer.get(5 * klineCount + j + 1).high);

					if (kLineRecord.low == 0) {
						kLineRecord.low = trendRecordsBuffer
								.get(5 * klineCount + 1 + j).low;
					} else if (trendRecordsBuffer.get(5 * klineCount + 1 + j).low > 0) {
						kLineRecord.low = Math.min(kLineRecord.low,
								trendRecordsBuffer.get(5 * klineCount + 1 + j).low);
					}

					kLineRecord.volume = (long) (kLineRecord.volume
							+ trendRecordsBuffer.get(5 * klineCount + 1 + j).volume);
					kLineRecord.amount = (long) (kLineRecord.amount
							+ trendRecordsBuffer.get(5 * klineCount + 1 + j).amount);
				}
				if (kLineRecord.low > 0) {
					if(klineDayRecords.size() >= 1500){
						klineDayRecords.remove(0);
					}
					klineDayRecords.add(kLineRecord);
					klineAddCount ++;
				}
			}
		}
	}

	private void buildHourKLines() {
		int count = trendRecordsBuffer.size();
		if (count > 0) {
			int klinecount = klineDayRecords.size();
			if (klinecount > 0) {
				PbTrendRecord trend_start = trendRecordsBuffer.get(0);
				PbKLineRecord lastKLine = klineDayRecords.get(klinecount - 1);
				if (lastKLine.date > trend_start.date) {
					return;
				}
				if (lastKLine.date == trend_start.date
						&& lastKLine.time >= trend_start.time * 100) {
					return;
				}
			}
			// The same layout as the five-minute builder, with windows of 60 records. For example,
			// 242 records give 241 usable ones: 4 full hourly bars plus a 1-record remainder.
			count = count - 1;
			int klineCount = count / 60;
			int reCount = count % 60;

			klineAddCount = 0;
			for (int i = 0; i < klineCount; i++) {
				PbKLineRecord kLineRecord = new PbKLineRecord();
				kLineRecord.open = trendRecordsBuffer.get(60 * i + 1).open;
				// An hourly bar is stamped with the date and time of the 60th record in its
				// window.
				kLineRecord.date = trendRecordsBuffer.get(60 * i + 60).date;
				kLineRecord.time = trendRecordsBuffer.get(60 * i + 60).time * 100;
				kLineRecord.high = trendRecordsBuffer.get(60 * i + 1).high;
				kLineRecord.close = trendRecordsBuffer.get(60 * i + 1).now;
				if (stockRecord != null && stockRecord.HQRecord != null) {
					kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				}
				kLineRecord.ccl = trendRecordsBuffer.get(60 * i + 1).ccl;
				kLineRecord.volume = (long) trendRecordsBuffer.get(60 * i + 1).volume;
				kLineRecord.amount = (long) trendRecordsBuffer.get(60 * i + 1).amount;
				kLineRecord.low = trendRecordsBuffer.get(60 * i + 1).low;
				for (int j = 1; j < 60; j++) {
					if (trendRecordsBuffer.get(60 * i + 1 + j).now > 0) {
						kLineRecord.close = trendRecordsBuffer
								.get(60 * i + 1 + j).now;
					}

					if (trendRecordsBuffer.get(60 * i + 1 + j).ccl > 0) {
						kLineRecord.ccl = trendRecordsBuffer
								.get(60 * i + 1 + j).ccl;
					}

					kLineRecord.volume += (long) trendRecordsBuffer.get(60 * i + 1 + j).volume;

					kLineRecord.amount += (long) trendRecordsBuffer.get(60 * i + 1 + j).amount;
					kLineRecord.high = Math.max(kLineRecord.high,
							trendRecordsBuffer.get(60 * i + 1 + j).high);

					if (trendRecordsBuffer.get(60 * i + 1 + j).low > 0) {
						if (kLineRecord.low == 0) {
							kLineRecord.low = trendRecordsBuffer
									.get(60 * i + 1 + j).low;
						} else {
							kLineRecord.low = Math.min(kLineRecord.low,
									trendRecordsBuffer.get(60 * i + 1 + j).low);
						}
					}
				}
				if (kLineRecord.low > 0) {
					if(klineDayRecords.size() >= 1500){
						klineDayRecords.remove(0);
					}
					klineDayRecords.add(kLineRecord);
					klineAddCount ++;
				}

			}

			// A partial last hour gets the end time of a full 60-record window, so it lines up
			// with the later hourly bars.
			if (reCount > 0) {

				PbKLineRecord kLineRecord = new PbKLineRecord();

				kLineRecord.open = trendRecordsBuffer.get(60 * klineCount + 1).open;
				kLineRecord.date = trendRecordsBuffer.get(count).date;
				if (stockRecord != null) {
					kLineRecord.time = PbKDateTools.PointToTime(60 * (klineCount + 1),
							stockRecord) * 100;
				} else {
					kLineRecord.time = trendRecordsBuffer.get(count).time * 100;
				}

				kLineRecord.close = trendRecordsBuffer.get(60 * klineCount + 1).now;
				if (stockRecord != null && stockRecord.HQRecord != null) {
					kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				}
				kLineRecord.ccl = trendRecordsBuffer.get(60 * klineCount + 1).ccl;
				kLineRecord.high = trendRecordsBuffer.get(60 * klineCount + 1).high;
				if (trendRecordsBuffer.get(60 * klineCount + 1).low > 0) {
					kLineRecord.low = trendRecordsBuffer.get(60 * klineCount + 1).low;
				}
				kLineRecord.volume = (long) trendRecordsBuffer.get(60 * klineCount + 1).volume;

				kLineRecord.amount = (long) trendRecordsBuffer.get(60 * klineCount + 1).amount;
				for (int j = 1; j < reCount; j++) {
					if (trendRecordsBuffer.get(60 * klineCount + j + 1).now > 0) {
						kLineRecord.close = trendRecordsBuffer.get(60 * klineCount + j + 1).now;
					}
					if (trendRecordsBuffer.get(60 * klineCount + j + 1).ccl > 0) {
						kLineRecord.ccl = trendRecordsBuffer.get(60 * klineCount + j + 1).ccl;
					}

					kLineRecord.high = Math.max(kLineRecord.high,
							trendRecordsBuffer.get(60 * klineCount + j + 1).high);

					if (kLineRecord.low == 0) {
						kLineRecord.low = trendRecordsBuffer
								.get(60 * klineCount + 1 + j).low;
					} else if (trendRecordsBuffer.get(60 * klineCount + 1 + j).low > 0) {
						kLineRecord.low = Math.min(kLineRecord.low,
								trendRecordsBuffer.get(60 * klineCount + 1 + j).low);
					}

					kLineRecord.volume = (long) (kLineRecord.volume
							+ trendRecordsBuffer.get(60 * klineCount + 1 + j).volume);
					kLineRecord.amount = (long) (kLineRecord.amount
							+ trendRecordsBuffer.get(60 * klineCount + 1 + j).amount);
				}
				if (kLineRecord.low > 0) {
					if(klineDayRecords.size() >= 1500){
						klineDayRecords.remove(0);
					}
					klineDayRecords.add(kLineRecord);
					klineAddCount ++;
				}
			}
		}
	}

	/**
	 * Builds bars of `step` intraday records into pendingKLineRecords, not the shared list.
	 * buildMinKLineByStep later appends them after the grouped history. The list is cleared first,
	 * so repeated calls never accumulate.
	 */
	private void buildAggregatedKLine(int step){
		int count = trendRecordsBuffer.size();
		pendingKLineRecords.clear();
		if (count > 0) {
			count = count - 1;
			// With step 15 and 242 usable records, this gives 16 full bars and a 2-record
			// remainder bar.
			int klineCount = count / step;
			int reCount = count % step;

			klineAddCount = 0;
			for (int i = 0; i < klineCount; i++) {
				PbKLineRecord kLineRecord = new PbKLineRecord();

				kLineRecord.open = trendRecordsBuffer.get(step * i + 1).open;
				kLineRecord.date = trendRecordsBuffer.get(step * i + step).date;
				kLineRecord.time = trendRecordsBuffer.get(step * i + step).time * 100;
				kLineRecord.high = trendRecordsBuffer.get(step * i + 1).high;
				kLineRecord.close = trendRecordsBuffer.get(step * i + 1).now;
				if (stockRecord != null && stockRecord.HQRecord != null) {
					kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				}
				kLineRecord.ccl = trendRecordsBuffer.get(step * i + 1).ccl;
				kLineRecord.volume = (long) trendRecordsBuffer.get(step * i + 1).volume;
				kLineRecord.amount = (long) trendRecordsBuffer.get(step * i + 1).amount;
				kLineRecord.low = trendRecordsBuffer.get(step * i + 1).low;
				for (int j = 1; j < step; j++) {
					if (trendRecordsBuffer.get(step * i + 1 + j).now > 0) {
						kLineRecord.close = trendRecordsBuffer
								.get(step * i + 1 + j).now;
					}

					if (trendRecordsBuffer.get(step * i + 1 + j).ccl > 0) {
						kLineRecord.ccl = trendRecordsBuffer
								.get(step * i + 1 + j).ccl;
					}

					kLineRecord.volume += (long) trendRecordsBuffer.get(step * i + 1 + j).volume;

					kLineRecord.amount += (long) trendRecordsBuffer.get(step * i + 1 + j).amount;
					kLineRecord.high = Math.max(kLineRecord.high,
							trendRecordsBuffer.get(step * i + 1 + j).high);

					if (trendRecordsBuffer.get(step * i + 1 + j).low > 0) {
						if (kLineRecord.low == 0) {
							kLineRecord.low = trendRecordsBuffer
									.get(step * i + 1 + j).low;
						} else {
							kLineRecord.low = Math.min(kLineRecord.low,
									trendRecordsBuffer.get(step * i + 1 + j).low);
						}
					}
				}
				if (kLineRecord.low > 0) {
					if(pendingKLineRecords.size() >= 1500){
						pendingKLineRecords.remove(0);
					}
					pendingKLineRecords.add(kLineRecord);
					klineAddCount ++;
				}
			}
			if (reCount > 0) {
				PbKLineRecord kLineRecord = new PbKLineRecord();

				kLineRecord.open = trendRecordsBuffer.get(step * klineCount + 1).open;
				kLineRecord.date = trendRecordsBuffer.get(count).date;
				if (stockRecord != null) {
					kLineRecord.time = PbKDateTools.PointToTime(step * (klineCount + 1),
							stockRecord) * 100;
				} else {
					kLineRecord.time = trendRecordsBuffer.get(count).time * 100;
				}

				kLineRecord.close = trendRecordsBuffer.get(step * klineCount + 1).now;
				if (stockRecord != null && stockRecord.HQRecord != null) {
					kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				}
				kLineRecord.ccl = trendRecordsBuffer.get(step * klineCount + 1).ccl;
				kLineRecord.high = trendRecordsBuffer.get(step * klineCount + 1).high;
				if (trendRecordsBuffer.get(step * klineCount + 1).low > 0) {
					kLineRecord.low = trendRecordsBuffer.get(step * klineCount + 1).low;
				}
				kLineRecord.volume = (long) trendRecordsBuffer.get(step * klineCount + 1).volume;

				kLineRecord.amount = (long) trendRecordsBuffer.get(step * klineCount + 1).amount;
				for (int j = 1; j < reCount; j++) {
					if (trendRecordsBuffer.get(step * klineCount + j + 1).now > 0) {
						kLineRecord.close = trendRecordsBuffer.get(step * klineCount + j + 1).now;
					}
					if (trendRecordsBuffer.get(step * klineCount + j + 1).ccl > 0) {
						kLineRecord.ccl = trendRecordsBuffer.get(step * klineCount + j + 1).ccl;
					}

					kLineRecord.high = Math.max(kLineRecord.high,
							trendRecordsBuffer.get(step * klineCount + j + 1).high);

					if (kLineRecord.low == 0) {
						kLineRecord.low = trendRecordsBuffer
								.get(step * klineCount + 1 + j).low;
					} else if (trendRecordsBuffer.get(step * klineCount + 1 + j).low > 0) {
						kLineRecord.low = Math.min(kLineRecord.low,
								trendRecordsBuffer.get(step * klineCount + 1 + j).low);
					}

					kLineRecord.volume = (long) (kLineRecord.volume
							+ trendRecordsBuffer.get(step * klineCount + 1 + j).volume);
					kLineRecord.amount = (long) (kLineRecord.amount
							+ trendRecordsBuffer.get(step * klineCount + 1 + j).amount);
				}
				if (kLineRecord.low > 0) {
					if(pendingKLineRecords.size() >= 1500){
						pendingKLineRecords.remove(0);
					}
					pendingKLineRecords.add(kLineRecord);
					klineAddCount ++;
				}
			}
		}
	}

	/**
	 * Groups the base bars in klineDayRecords into larger bars, then appends today's pending bars.
	 * The step follows tradeStep: 10 gives 4, 8 or 6 gives 3, 11 gives 2, anything else gives 6.
	 */
	private void buildMinKLineByStep(int tradeStep){
		int klineCount = klineDayRecords.size();
		klineMinuteRecords.clear();
		// Together with the request type chosen in updateView, the step fixes the cycle. For
		// example, view 9 asks for type 2 bars and merges 3 of them, and view 13 asks for type 3
		// bars and merges 4 of them.
		int step = 6;
		if(tradeStep == 10){
			step = 4;
		}else if(tradeStep == 8 || tradeStep == 6){
			step = 3;
		}else if(tradeStep == 11){
			step = 2;
		}
		if(klineCount > 0){
			// The first group starts as a copy of the first base bar with volume, amount and
			// volSell cleared. The loop then adds index 0 back in, so its totals are counted once.
			PbKLineRecord kLineRecord = new PbKLineRecord();
			kLineRecord.Copy(klineDayRecords.get(0));
			kLineRecord.volume = 0;
			kLineRecord.amount = 0;
			kLineRecord.volSell = 0;
			int index = 0;
			for(int i = 0; i < klineCount; i ++){
				// A bar joins the current group only while it is on the same trading day and the
				// group has fewer than `step` members. So a day boundary always starts a new
				// group, even when the group is short.
				if(PbKDateTools.same_trade_day(kLineRecord, klineDayRecords.get(i), stockRecord)
						&& index < step){
					index ++;
					kLineRecord.date = klineDayRecords.get(i).date;
					kLineRecord.time = klineDayRecords.get(i).time;
					kLineRecord.close = klineDayRecords.get(i).close;
					kLineRecord.clearPrice = klineDayRecords.get(i).clearPrice;
					kLineRecord.ccl = klineDayRecords.get(i).ccl;
					kLineRecord.high = Math.max(kLineRecord.high, klineDayRecords.get(i).high);
					kLineRecord.low = Math.min(kLineRecord.low, klineDayRecords.get(i).low);

					kLineRecord.volume = kLineRecord.volume + klineDayRecords.get(i).volume;
					kLineRecord.volSell = kLineRecord.volSell + klineDayRecords.get(i).volSell;
					kLineRecord.amount = kLineRecord.amount + klineDayRecords.get(i).amount;
					kLineRecord.raiseNum = klineDayRecords.get(i).raiseNum;
					kLineRecord.fallNum = klineDayRecords.get(i).fallNum;
				}else{
					klineMinuteRecords.add(kLineRecord);
					index = 1;
					// A new group starts from the record object held in klineDayRecords itself,
					// not from a copy. Later merges into the group write into that list element.
					kLineRecord = klineDayRecords.get(i);
				}
				// The group still open at the last base bar is added here, so the final group is
				// never lost.
				if(i >= klineCount - 1){
					klineMinuteRecords.add(kLineRecord);
				}
			}
		}
		// Pending intraday bars are appended only if the grouped history ends before the first
		// intraday minute. If there is history but no intraday buffer, nothing is appended.
		int minuteCount = klineMinuteRecords.size();
		if(minuteCount > 0){
			if(trendRecordsBuffer != null && trendRecordsBuffer.size() > 0){
				PbTrendRecord trend_start = trendRecordsBuffer.get(0);
				PbKLineRecord lastKLine = klineMinuteRecords.get(minuteCount - 1);
				if (lastKLine.date > trend_start.date) {
					return;
				}
				if (lastKLine.date == trend_start.date
						&& lastKLine.time >= trend_start.time * 100) {
					return;
				}
			}
			else{
				return;
			}
		}
		// The 1500-bar cap also applies while appending, so each added bar beyond the cap drops
		// the oldest one.
		for(int i = 0; i< pendingKLineRecords.size(); i++){
			if(klineMinuteRecords.size() >= 1500){
				klineMinuteRecords.remove(0);
			}
			klineMinuteRecords.add(pendingKLineRecords.get(i));
		}
	}

	public void setOptionDataForKLine(PbStockRecord stockRecord, boolean isUpdate, ArrayList<PbKLineRecord> klineRecords) {

		if (isUpdate){
			// A quote with both last and open price at 0 has not traded yet and is not turned into
			// a bar.
			if (stockRecord == null || (stockRecord.HQRecord.nLastPrice == 0
					&& stockRecord.HQRecord.nOpenPrice == 0)) {
				return;
			}

			int nKLineNum = klineRecords.size(); // 存在的K线个数
			// The day bar is appended when the quote's trade date is later than the last bar, and
			// updated in place when the dates match. An older date changes nothing.
			if (nKLineNum == 0
					|| stockRecord.HQRecord.nTradeDate > klineRecords.get(nKLineNum - 1).date) {

				if (nKLineNum >= 1500) {
					// 大于最大个数
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					klineRecords.remove(0);
				}
				PbKLineRecord kLineRecord = new PbKLineRecord();
				kLineRecord.date = stockRecord.HQRecord.nTradeDate;
				kLineRecord.volume = (long) stockRecord.HQRecord.volume;
				kLineRecord.amount = (long) stockRecord.HQRecord.amount;
				kLineRecord.high = stockRecord.HQRecord.nHighPrice;
				kLineRecord.low = stockRecord.HQRecord.nLowPrice;
				kLineRecord.open = stockRecord.HQRecord.nOpenPrice;
				kLineRecord.close = stockRecord.HQRecord.nLastPrice;
				kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

				// A new bar built from the raw quote is converted to the same back-adjusted scale
				// as the history reply.
				if (fqType == 2) {
					recoverData(kLineRecord, stockRecord.PriceRate,
							fqFactorA, fqFactorB);
				}
				klineRecords.add(kLineRecord);
				return;
			} else if (stockRecord.HQRecord.nTradeDate == klineRecords
					.get(nKLineNum - 1).date) {
				PbKLineRecord kLineRecord = klineRecords.get(nKLineNum - 1);
				kLineRecord.volume = (long) stockRecord.HQRecord.volume;
				kLineRecord.amount = (long) stockRecord.HQRecord.amount;
				kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
				// High and low are taken only when nonzero, so a quote without them keeps the
				// bar's earlier values.
				if (stockRecord.HQRecord.nHighPrice != 0) {
					kLineRecord.high = stockRecord.HQRecord.nHighPrice;
				}

				if (stockRecord.HQRecord.nLowPrice != 0) {
					kLineRecord.low = stockRecord.HQRecord.nLowPrice;
				}

				kLineRecord.close = stockRecord.HQRecord.nLastPrice;
				kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				return;
			}
		}
	}

	public void setOptionDataForWeekKLine(PbStockRecord stockRecord, boolean isUpdate, ArrayList<PbKLineRecord> klineRecords) {

		if (isUpdate){
			if (stockRecord == null || (stockRecord.HQRecord.nLastPrice == 0
					&& stockRecord.HQRecord.nOpenPrice == 0)) {
				return;
			}
			int nKLineNum = klineRecords.size(); // 存在的K线个数
			// A new week bar is opened only for a later trade date outside the last bar's week. A
			// date inside that week updates the last bar instead.
			if (nKLineNum == 0
					|| (stockRecord.HQRecord.nTradeDate > klineRecords
					.get(nKLineNum - 1).date
					&& !PbKDateTools.same_week(
					stockRecord.HQRecord.nTradeDate,
					klineRecords.get(nKLineNum - 1).date))) {

				if (nKLineNum >= 1500) {
					// 大于最大个数
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					klineRecords.remove(0);
				}
				PbKLineRecord kLineRecord = new PbKLineRecord();
				kLineRecord.date = stockRecord.HQRecord.nTradeDate;
				kLineRecord.volume = (long) stockRecord.HQRecord.volume;
				kLineRecord.amount = (long) stockRecord.HQRecord.amount;
				kLineRecord.high = stockRecord.HQRecord.nHighPrice;
				kLineRecord.low = stockRecord.HQRecord.nLowPrice;
				kLineRecord.open = stockRecord.HQRecord.nOpenPrice;
				kLineRecord.close = stockRecord.HQRecord.nLastPrice;
				kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
				kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;

				if (fqType == 2) {
					recoverData(kLineRecord, stockRecord.PriceRate,
							fqFactorA, fqFactorB);
				}
				klineRecords.add(kLineRecord);
				return;
			} else if (stockRecord.HQRecord.nTradeDate >= klineRecords
					.get(nKLineNum - 1).date
					&& PbKDateTools.same_week(
					stockRecord.HQRecord.nTradeDate,
					klineRecords.get(nKLineNum - 1).date)) {
				PbKLineRecord kLineRecord = klineRecords.get(nKLineNum - 1);
				// For week bars the pushed currentCJ is added to the volume, while amount and open
				// interest are replaced with the day totals from the quote.
				kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;

				kLineRecord.amount = (long) stockRecord.HQRecord.amount;
				kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

				int nPriceHigh = stockRecord.HQRecord.nHighPrice;
				// With back-adjusted prices (fqType 2), the pushed prices go through the same A/B
				// factors as the history before they are compared with the bar.
				if (fqType == 2){
					nPriceHigh = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nHighPrice, stockRecord.PriceRate,
							fqFactorA, fqFactorB);
				}
				if (kLineRecord.high < nPriceHigh) {
					kLineRecord.high = nPriceHigh;
				}

				int nPriceLow = stockRecord.HQRecord.nLowPrice;
				if (fqType == 2){
					nPriceLow = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLowPrice, stockRecord.PriceRate,
							fqFactorA, fqFactorB);
				}

				// The low only moves down when the quote carries a positive low, so an empty low
				// of 0 never becomes the bar's low.
				if (kLineRecord.low > nPriceLow && stockRecord.HQRecord.nLowPrice > 0) {
					kLineRecord.low = nPriceLow;
				}

				int nPriceClose = stockRecord.HQRecord.nLastPrice;
				if (fqType == 2){
					nPriceClose = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLastPrice, stockRecord.PriceRate,
							fqFactorA, fqFactorB);
				}
				kLineRecord.close = nPriceClose;
				kLineRecord.date = stockRecord.HQRecord.nTradeDate;
				kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				return;
			}
		}
	}

	/**
	 * Routes prepended history to the list the current view draws from. The day-based and
	 * 1/5/60-minute views share klineDayRecords.
	 */
	private void applyHistoryKLine(ArrayList<PbKLineRecord> klineRecords){
		if(viewType == 6){
			prependKLines(klineRecords, klineDayRecords);
		}else if(viewType == 8){
			prependKLines(klineRecords, klineDayRecords);
		}
		else if(viewType == 11){
			prependKLines(klineRecords, klineDayRecords);
		}
		else if(viewType == 3){
			prependKLines(klineRecords, klineDayRecords);
		}else if(viewType == 4){
			prependKLines(klineRecords, klineWeekRecords);
		}else if(viewType == 5){
			prependKLines(klineRecords, klineMonthRecords);
		}else if(viewType == 7
				|| viewType == 9
				|| viewType == 10
				|| viewType == 12
				|| viewType == 13){
			// History for composite minute cycles arrives as base bars and is regrouped to the
			// view's cycle before it is prepended.
			klineRecords = PbContractDetailUtil.processHistoryMinutesKLine(klineRecords, viewType, stockRecord);
			prependKLines(klineRecords, klineMinuteRecords);
		}
	}

	/**
	 * Inserts older history in front of the target list. It walks the source from newest to oldest
	 * and inserts each bar at index 0, so the original order is kept.
	 */
	private void prependKLines(ArrayList<PbKLineRecord> source, ArrayList<PbKLineRecord> target){
		if(source != null && source.size() > 0 && target != null ){
			int targetSize = target.size();
			// A full list (1500) takes no more history, and the loop stops once the cap is
			// reached.
			if(targetSize >= 1500){
				return;
			}
			int startIndex = source.size() - 1;
			int startIndexAdd = 0;
			for(int i = startIndex; i >= 0 && targetSize < 1500; i--){
				if(targetSize > 0){
					PbKLineRecord lastRecord = target.get(0);
					// A source bar with the same date and time as the current first bar overlaps
					// with it and is skipped.
					if(source.get(i).date == lastRecord.date && source.get(i).time == lastRecord.time){
						continue;
					}
				}
				target.add(0, source.get(i));
				targetSize = target.size();
				startIndexAdd ++;
			}
			// The view is told how many bars were inserted in front, so it can keep its visible
			// position.
			klineView.setStartIndexAdd(startIndexAdd);
		}
	}

	public void setOptionDataForMonthKLine(PbStockRecord stockRecord, boolean isUpdate, ArrayList<PbKLineRecord> klineRecords) {

		if (isUpdate){
			if (stockRecord == null || (stockRecord.HQRecord.nLastPrice == 0
					&& stockRecord.HQRecord.nOpenPrice == 0)) {
				return;
			}

			int nKLineNum = klineRecords.size(); // 存在的K线个数

			// The same rule as the week bars, using calendar months.
			if (nKLineNum == 0
					|| (stockRecord.HQRecord.nTradeDate > klineRecords
					.get(nKLineNum - 1).date
					&& !PbKDateTools.same_month(
					stockRecord.HQRecord.nTradeDate,
					klineRecords.get(nKLineNum - 1).date))) {

				if (nKLineNum >= 1500) {
					// 大于最大个数
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					klineRecords.remove(0);
				}
				PbKLineRecord kLineRecord = new PbKLineRecord();
				kLineRecord.date = stockRecord.HQRecord.nTradeDate;
				kLineRecord.volume = (long) stockRecord.HQRecord.volume;
				kLineRecord.amount = (long) stockRecord.HQRecord.amount;
				kLineRecord.high = stockRecord.HQRecord.nHighPrice;
				kLineRecord.low = stockRecord.HQRecord.nLowPrice;
				kLineRecord.open = stockRecord.HQRecord.nOpenPrice;
				kLineRecord.close = stockRecord.HQRecord.nLastPrice;
				kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

				if (fqType == 2) {
					recoverData(kLineRecord, stockRecord.PriceRate,
							fqFactorA, fqFactorB);
				}
				klineRecords.add(kLineRecord);
				return;
			} else if (stockRecord.HQRecord.nTradeDate >= klineRecords
					.get(nKLineNum - 1).date
					&& PbKDateTools.same_month(
					stockRecord.HQRecord.nTradeDate,
					klineRecords.get(nKLineNum - 1).date)) {
				PbKLineRecord kLineRecord = klineRecords.get(nKLineNum - 1);
				kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;

				kLineRecord.amount = (long) stockRecord.HQRecord.amount;
				kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

				int nPriceHigh = stockRecord.HQRecord.nHighPrice;
				if (fqType == 2){
					nPriceHigh = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nHighPrice, stockRecord.PriceRate,
							fqFactorA, fqFactorB);
				}

				if (kLineRecord.high < nPriceHigh) {
					kLineRecord.high = nPriceHigh;
				}

				int nPriceLow = stockRecord.HQRecord.nLowPrice;
				if (fqType == 2){
					nPriceLow = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLowPrice, stockRecord.PriceRate,
							fqFactorA, fqFactorB);
				}
				if (kLineRecord.low > nPriceLow && stockRecord.HQRecord.nLowPrice > 0) {
					kLineRecord.low = nPriceLow;
				}

				int nPriceClose = stockRecord.HQRecord.nLastPrice;
				if (fqType == 2){
					nPriceClose = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLastPrice, stockRecord.PriceRate,
							fqFactorA, fqFactorB);
				}
				kLineRecord.close = nPriceClose;

				kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
				kLineRecord.date = stockRecord.HQRecord.nTradeDate;
				return;
			}
		}
	}

	public void setOptionDataForMinKLine(PbStockRecord stockRecord, boolean isUpdate, ArrayList<PbKLineRecord> klineRecords) {

		if (isUpdate){

			if (stockRecord == null
					|| (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0)) {
				return;
			}

			if (stockRecord.HQRecord == null) {
				return;
			}

			// Each price or volume change is applied once. The flag is cleared here, so a second
			// push without new data adds nothing.
			if (!stockRecord.HQRecord.bPriceOrVolumeUpdated) {
				return;
			} else {
				stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
			}

			// Ticks outside trading time are ignored, so they never create bars.
			if(!PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)){
				return;
			}

			// The update time divided by 1000 is passed to TimeToPoint to get the minute index
			// within the trading day. The index is 1-based, as the "-1" below assumes.
			int updateMinuteIndex = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);

			int klineRecordsNum = klineRecords.size();
			int cycleNum = 0;
			int cycle_minute = 3;
			if(this.getKLineViewCycle() == 8){
				cycle_minute = 3;
				// 在一天的第几个3分钟
				cycleNum = (updateMinuteIndex / 3) + ((updateMinuteIndex % 3) == 0 ? 0 : 1) - 1;
			}else if(this.getKLineViewCycle() == 6){
				cycle_minute = 15;
				cycleNum = (updateMinuteIndex / 15) + ((updateMinuteIndex % 15) == 0 ? 0 : 1) - 1;
			}else if(this.getKLineViewCycle() == 9){
				cycle_minute = 30;
				cycleNum = (updateMinuteIndex / 30) + ((updateMinuteIndex % 30) == 0 ? 0 : 1) - 1;
			}else if(this.getKLineViewCycle() == 10){
				cycle_minute = 240;
				cycleNum = (updateMinuteIndex / 240) + ((updateMinuteIndex % 240) == 0 ? 0 : 1) - 1;
			}else if(this.getKLineViewCycle() == 11){
				cycle_minute = 120;
				cycleNum = (updateMinuteIndex / 120) + ((updateMinuteIndex % 120) == 0 ? 0 : 1) - 1;
			}

			// A tick at or before the latest built bar only updates that bar, and only when it
			// belongs to the last bar. Ticks for older bars are ignored.
			if (cycleNum<=(klineAddCount-1) && klineRecordsNum>0) {
				//本周期最后一个是否是实时的周期
				if (cycleNum==(klineAddCount-1) && klineRecordsNum>0) {
					PbKLineRecord kLineRecord = klineRecords.get(klineRecordsNum-1);
					// currentCJ is treated as the volume of the latest tick, so it is added. The
					// amount grows by the tick's average price times that volume.
					kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
					kLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice
							* stockRecord.HQRecord.currentCJ);

					if (kLineRecord.high < stockRecord.HQRecord.nLastPrice) {
						kLineRecord.high = stockRecord.HQRecord.nLastPrice;
					}

					if (kLineRecord.low > stockRecord.HQRecord.nLastPrice) {
						kLineRecord.low = stockRecord.HQRecord.nLastPrice;
					}

					kLineRecord.close = stockRecord.HQRecord.nLastPrice;
					kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
					kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
					return;
				}
			} else {
				// When the tick falls past the latest bar, the missing bars are filled in order.
				// Empty bars in the gap copy the previous bar's open as all four prices and have
				// zero volume. The bar for the tick itself opens at the last price.
				for (int i=klineAddCount; i<=cycleNum; i++) {
					if (i==cycleNum) {	//最后一个
						PbKLineRecord kLineRecord = new PbKLineRecord();
						kLineRecord.date = stockRecord.HQRecord.nUpdateDate;
						kLineRecord.volume = (long) stockRecord.HQRecord.currentCJ;
						kLineRecord.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice
								* stockRecord.HQRecord.currentCJ);
						kLineRecord.high = stockRecord.HQRecord.nLastPrice;
						kLineRecord.low = stockRecord.HQRecord.nLastPrice;
						kLineRecord.open = stockRecord.HQRecord.nLastPrice;
						kLineRecord.close = stockRecord.HQRecord.nLastPrice;
						kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
						// The bar's time is the end of its cycle: PointToTime of (cycleNum+1)
						// times the cycle length, scaled by 100.
						kLineRecord.time = PbKDateTools.PointToTime(((cycleNum+1)*cycle_minute), stockRecord) * 100;
						kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
						if (klineRecords.size() >= 1500) {
							klineRecords.remove(0);
						}
						klineRecords.add(kLineRecord);
						klineAddCount ++;
					} else {
						if(klineRecords.size() > 0){
							PbKLineRecord kLineRecord = new PbKLineRecord();
							kLineRecord.date = klineRecords.get(klineRecords.size()-1).date;
							kLineRecord.volume = 0;
							kLineRecord.amount = 0;
							kLineRecord.high = klineRecords.get(klineRecords.size()-1).open;
							kLineRecord.low = klineRecords.get(klineRecords.size()-1).open;
							kLineRecord.open = klineRecords.get(klineRecords.size()-1).open;
							kLineRecord.close = klineRecords.get(klineRecords.size()-1).open;
							kLineRecord.clearPrice = klineRecords.get(klineRecords.size()-1).clearPrice;
							kLineRecord.time = PbKDateTools.PointToTime(((i+1)*cycle_minute), stockRecord) * 100;
							kLineRecord.ccl = klineRecords.get(klineRecords.size()-1).ccl;

							if (klineRecords.size() >= 1500) {
								klineRecords.remove(0);
							}
							klineRecords.add(kLineRecord);
							klineAddCount ++;
						}
					}
				}
			}
		}
	}

	public void setOptionDataFor1MinKLine(PbStockRecord stockRecord, boolean isUpdate, ArrayList<PbKLineRecord> klineRecords) {

		if (isUpdate){

			if (stockRecord == null
					|| (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) ) {
				return;
			}

			if (stockRecord.HQRecord == null) {
				return;
			}
			if (!stockRecord.HQRecord.bPriceOrVolumeUpdated) {
				return;
			} else {
				stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
			}

			if(!PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)){
				return;
			}

			int updateMinuteIndex = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);

			int klineRecordsNum = klineRecords.size();
			int cycleNum = 0;
			int cycle_minute = 1;
			if(this.getKLineViewCycle() == 7){
				cycle_minute = 1;
				// 在一天的第几个1分钟
				cycleNum = updateMinuteIndex/1-1;
			}else if(this.getKLineViewCycle() == 4){
				cycle_minute = 5;
				// Five-minute bars round up like the other cycles: index 11 gives 2+1-1 = 2, the
				// third bar.
				cycleNum = (updateMinuteIndex/5)+((updateMinuteIndex%5)==0?0:1)-1;
			}else if(this.getKLineViewCycle() == 5){
				cycle_minute = 60;
				cycleNum = updateMinuteIndex/60+((updateMinuteIndex%60)==0?0:1)-1;
			}


			if (cycleNum<=(klineAddCount-1) && klineRecordsNum>0) {
				//本周期最后一个是否是实时的周期
				if (cycleNum==(klineAddCount-1) && klineRecordsNum>0) {
					PbKLineRecord kLineRecord = klineRecords.get(klineRecordsNum-1);
					kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
					kLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice
							* stockRecord.HQRecord.currentCJ);

					if (kLineRecord.high < stockRecord.HQRecord.nLastPrice) {
						kLineRecord.high = stockRecord.HQRecord.nLastPrice;
					}

					if (kLineRecord.low > stockRecord.HQRecord.nLastPrice) {
						kLineRecord.low = stockRecord.HQRecord.nLastPrice;
					}

					kLineRecord.close = stockRecord.HQRecord.nLastPrice;
					kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
					kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
					return;
				}
			} else {
				for (int i=klineAddCount; i<=cycleNum; i++) {
					if (i==cycleNum) {	//最后一个
						PbKLineRecord kLineRecord = new PbKLineRecord();
						kLineRecord.date = stockRecord.HQRecord.nUpdateDate;
						kLineRecord.volume = (long) stockRecord.HQRecord.currentCJ;
						kLineRecord.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice
								* stockRecord.HQRecord.currentCJ);
						kLineRecord.high = stockRecord.HQRecord.nLastPrice;
						kLineRecord.low = stockRecord.HQRecord.nLastPrice;
						kLineRecord.open = stockRecord.HQRecord.nLastPrice;
						kLineRecord.close = stockRecord.HQRecord.nLastPrice;
						kLineRecord.clearPrice = stockRecord.HQRecord.nClearPrice;
						kLineRecord.time = PbKDateTools.PointToTime(((cycleNum+1)*cycle_minute), stockRecord) * 100;
						kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
						if (klineRecords.size() >= 1500) {
							klineRecords.remove(0);
						}
						klineRecords.add(kLineRecord);
						klineAddCount ++;
					} else {
						if(klineRecords.size() > 0){
							PbKLineRecord kLineRecord = new PbKLineRecord();
							kLineRecord.date = klineRecords.get(klineRecords.size()-1).date;
							kLineRecord.volume = 0;
							kLineRecord.amount = 0;
							kLineRecord.high = klineRecords.get(klineRecords.size()-1).open;
							kLineRecord.low = klineRecords.get(klineRecords.size()-1).open;
							kLineRecord.open = klineRecords.get(klineRecords.size()-1).open;
							kLineRecord.close = klineRecords.get(klineRecords.size()-1).open;
							kLineRecord.clearPrice = klineRecords.get(klineRecords.size()-1).clearPrice;
							kLineRecord.time = PbKDateTools.PointToTime(((i+1)*cycle_minute), stockRecord) * 100;
							kLineRecord.ccl = klineRecords.get(klineRecords.size()-1).ccl;

							if (klineRecords.size() >= 1500) {
								klineRecords.remove(0);
							}
							klineRecords.add(kLineRecord);
							klineAddCount ++;
						}
					}
				}
			}
		}
	}

	public int getKLineViewCycle(){
		if(klineView != null){
			return klineView.GetCycle();
		}
		return 1;
	}

	public void clearDetailScreenForKLine() {
		// The condition is true for every view type, so the shared K-line lists are always reset.
		if(viewType != 2 || viewType != 20){
			globalData.resetLandKLineDataArray();
			globalData.resetLandKLineMinArray();
			globalData.resetLandKLineMonthArray();
			globalData.resetLandKLineWeekArray();
			resetKLineParam();
			if (klineView!= null) {
				klineView.updateAllData(false);
			}
		}
	}

	public void clearDetailScreenForKLine(boolean resetScreenIndex) {
		if(viewType != 2 || viewType != 20){
			globalData.resetLandKLineDataArray();
			globalData.resetLandKLineMinArray();
			globalData.resetLandKLineMonthArray();
			globalData.resetLandKLineWeekArray();
			resetKLineParam();
			if (klineView!= null) {
				klineView.updateAllData(false);
			}
		}
	}

	public void resetKLineParam(){
		if (klineView!= null) {
			klineView.resetKLineParam();
		}
	}

	public void setOptionDataForTLine(PbStockRecord stockRecord, boolean IsUpdate) {

		if (IsUpdate){
			PbTrendRecord trendRecord = new PbTrendRecord();
			// The same /100000 scaling gives the minute stamp used by the intraday records.
			trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
			trendRecord.volume = stockRecord.HQRecord.currentCJ;
			trendRecord.now = stockRecord.HQRecord.nLastPrice;
			trendRecord.date = stockRecord.HQRecord.nTradeDate;
			trendRecord.average = stockRecord.HQRecord.nAveragePrice;

			int nCount = trendRecords.size();

			// A push older than the last intraday minute is dropped. A newer minute appends a
			// record, and the same minute adds the volume and updates the price.
			if (nCount != 0
					&& trendRecord.time < trendRecords.get(trendRecords.size() - 1).time) {
				return;
			}

			if (nCount == 0
					|| trendRecord.time > trendRecords
					.get(trendRecords.size() - 1).time) {
				// Appending stops past 1500 records, and later minutes are then ignored.
				if (nCount > 1500) {
					// 大于最大个数
					return;
				}
				trendRecords.add(trendRecord);
			} else if (trendRecord.time == trendRecords
					.get(trendRecords.size() - 1).time) {
				PbTrendRecord tempTrendRecord = trendRecords
						.get(trendRecords.size() - 1);
				tempTrendRecord.volume += trendRecord.volume;
				tempTrendRecord.time = trendRecord.time;
				tempTrendRecord.now = trendRecord.now;
			}
		}
	}

	public void recoverData(PbKLineRecord kRecord, int nHQPriceRate, float fFQFactorA, float fFQFactorB) {
		kRecord.high = PbDataTools.convertPriceByFQBackWeightAB(kRecord.high, nHQPriceRate,
				fqFactorA, fqFactorB);
		kRecord.low = PbDataTools.convertPriceByFQBackWeightAB(kRecord.low, nHQPriceRate,
				fqFactorA, fqFactorB);
		kRecord.open = PbDataTools.convertPriceByFQBackWeightAB(kRecord.open, nHQPriceRate,
				fqFactorA, fqFactorB);
		kRecord.close = PbDataTools.convertPriceByFQBackWeightAB(kRecord.close, nHQPriceRate,
				fqFactorA, fqFactorB);
	}

	/**
	 * 计算两指间距离
	 *
	 * @param event 触控事件对象
	 * @return 返回距离
	 */
	private float getFingerSpacing(MotionEvent event) {
		// If the event has only one pointer, getX(1) throws and the spacing stays 0.
		float result = 0;
		try{
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			result = (float) Math.sqrt(x * x + y * y);
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}

	View.OnClickListener titleClickListener = new View.OnClickListener() {

		// The last three click times are kept, oldest first. The dialog opens when the oldest of
		// the three is at most 600 ms old, and not again while it is open.
		long[] clickTimestamps = new long[3];
		boolean dumpDialogShowing = false;

		@Override
		public void onClick(View v) {
			System.arraycopy(clickTimestamps, 1,
					 clickTimestamps, 0,
					 clickTimestamps.length - 1);

			clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();

			// 连续3次点击更新时间的时间间隔小于600毫秒时，弹出指标数据导出提示框
			if(SystemClock.uptimeMillis() - clickTimestamps[0] <= 600
					&& dumpDialogShowing == false){
				new PbAlertDialog(getContext()).builder().setTitle("提示")
						.setMsg("导出所有指标数据？（路径:SD卡根目录/PbMobile/IndexLog)")
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								IndexDataOutput.dumpAll(stockRecord.ContractName, klineView.getKLineData(),
										PbIndexManager.getInstance().getAllCheckInterface());
								dumpDialogShowing = false;
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dumpDialogShowing = false;
							}
						})
						.show();
				dumpDialogShowing = true;
			}
		}
	};

	PbMoreKLinePopWindow.PopWindowCallBack popCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
		@Override
		public void popwindowdo(int position) {
			oneMinuteButton.setText(cycleLabels[position]);
			// The popup position indexes cycleLabels and cycleValues in parallel, so both arrays
			// must keep the same order and length.
			if(viewType == 1 || viewType == 2
					|| viewType == 20){
				switchViewType(cycleValues[position], true);
			}else{
				switchViewType(cycleValues[position], false);
			}

		}
	};

	class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (PbViewTools.isKLineViewType(viewType)) {
				klineView.setKLineTop(klineFrame.getTop());
				klineView.onTouchLine(e);
				if (klineView.mPopinfoFlag) {
					updateTitleInfo(true);
				} else {
					updateTitleInfo(false);
				}
			}else if(viewType == 2
					|| viewType == 20){
				trendLineView.setTrendLineTop(klineFrame.getTop());
				trendLineView.onTouchLine(e);
				if (trendLineView.mPopinfoFlag) {
					updateTitleInfo(true);
				} else {
					updateTitleInfo(false);
				}
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			goBack();
			return super.onDoubleTap(e);
		}

		/**
		 * The speed sets a boost of (|v|/10000)^-0.5, which is 1 at 10000 and above. For example,
		 * v = 2500 gives a boost of 2 and a distance of 2500*2/-8 = -625. The sign is flipped to
		 * match the view's scroll direction.
		 */
		private float computeFlingDistance(float curVel){
			float toDistance = 0;
			float maxVel = 10000.f;
			float absVel = Math.abs(curVel);
			float acc = 1.f;
			if(absVel >= maxVel){
				acc = 1.0f;
			}else if(curVel > 0){
				acc = (float)Math.pow(Math.abs(curVel/maxVel), -0.5f);
			}else{
				acc = (float)Math.pow(Math.abs(curVel/maxVel), -0.5f);
			}
			toDistance = curVel * acc / -8.f;
			return toDistance;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			// Only horizontal flings longer than 100 px count. Shorter ones fall through to
			// scrolling.
			result = Math.abs(e1.getRawX() - e2.getRawX()) > 100;
			float distanceX = e1.getRawX() - e2.getRawX();

			float toDistance = computeFlingDistance(velocityX);
			PbLog.d("onflingscroll", "velocityX:" + velocityX
					+ " scrollX:" + distanceX + " toDistance:" + toDistance);
			if (!result) {
				return false;
			}else{
				if (PbViewTools.isKLineViewType(viewType)) {
					klineView.setKLineTop(klineFrame.getTop());
					// At the oldest loaded bar a fling asks for more history instead of scrolling,
					// unless a request is already in flight.
					if (klineView.mbKLineDataOver && !klineView.mbKLineRequesting) {
						switch (viewType) {
							case 3:
								requestHistoryKLine(0);
								break;
							case 4:
								requestHistoryKLine(5);
								break;
							case 5:
								requestHistoryKLine(6);
								break;
							case 6:
							case 7:
								requestHistoryKLine(1);
								break;
							case 8:
							case 9:
							case 10:
								requestHistoryKLine(2);
								break;
							case 11:
							case 12:
							case 13:
								requestHistoryKLine(3);
								break;
							default:
								break;
						}
					} else {
						startScrollAnimation((int) e2.getY(), (int) toDistance, 0);
					}
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (viewType == 2 || viewType == 20) {

				trendLineView.setTrendLineTop(klineFrame.getTop());
				trendLineView.onLongPressLine(e);
				if (trendLineView.mPopinfoFlag) {
					updateTitleInfo(true);
				} else {
					updateTitleInfo(false);
				}
			} else if(PbViewTools.isKLineViewType(viewType)) {
				klineView.setKLineTop(klineFrame.getTop());
				klineView.onLongPressLine(e);
				if (klineView.mPopinfoFlag) {
					updateTitleInfo(true);
				} else {
					updateTitleInfo(false);
				}
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (PbViewTools.isKLineViewType(viewType)) {
				klineView.setKLineTop(klineFrame.getTop());
				if (klineView.mPopinfoFlag) {
					if (distanceX > 0 || distanceX < 0) {
						klineView.onMoveLine(e2);
					}
					return true;
				} else if (klineView.mbKLineDataOver && !klineView.mbKLineRequesting) {
					switch (viewType) {
						case 3:
							requestHistoryKLine(0);
							break;
						case 4:
							requestHistoryKLine(5);
							break;
						case 5:
							requestHistoryKLine(6);
							break;
						case 6:
						case 7:
							requestHistoryKLine(1);
							break;
						case 8:
						case 9:
						case 10:
							requestHistoryKLine(2);
							break;
						case 11:
						case 12:
						case 13:
							requestHistoryKLine(3);
							break;
						default:
							break;
					}
				} else {
					klineView.onScrollLine(e2.getY(), distanceX, distanceY);
				}
			}
			return false;
		}
	}

	/**
	 * 更新详情的标题头信息
	 */
	private void updateTitleInfo(boolean flag) {
		if (flag) {
			bigTrendKlineTitle.setVisibility(View.GONE);
			if (viewType != 2 && viewType != 20) {

				ArrayList<PbKLineRecord> klineData = klineView.getKLineData();
				int cnt = klineView.getCurrentSelectIndex();

				if (klineData == null || cnt < 0 || cnt >= klineData.size()) {
					return;
				}

				PbKLineRecord kLineRecord = klineData.get(cnt);
				if (kLineRecord == null) {
					return;
				}

				PbKLineRecord kpRecord = kLineRecord;
				// Change and color are measured against the previous bar's base. The first bar is
				// measured against itself.
				if (cnt > 0) {
					kpRecord = klineData.get(cnt - 1);
				}
				int lBase = PbDataTools.getLastBasePriceWithPreKLine(stockRecord, kpRecord);

				String priceString = PbViewTools.getStringByPrice(
						kLineRecord.open, stockRecord.HQRecord.nLastPrice,
						stockRecord.PriceDecimal, stockRecord.PriceRate);
				int color = PbViewTools.getColor(kLineRecord.open, lBase);
				klineOpenView.setTextColor(color);

				klineOpenView.setText(priceString);

				priceString = PbViewTools.getStringByPrice(kLineRecord.high,
						stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
						stockRecord.PriceRate);
				color = PbViewTools.getColor(kLineRecord.high, lBase);
				klineHighView.setTextColor(color);

				klineHighView.setText(priceString);

				priceString = PbViewTools.getStringByVolume(kLineRecord.volume,
						stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
				klineVolumeView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
				klineVolumeView.setText(priceString);

				if (isStock) {
					priceString = PbViewTools.getStringByPrice(kLineRecord.close,
							stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
							stockRecord.PriceRate);
				} else {
					priceString = PbViewTools.getStringByPrice(
							kLineRecord.clearPrice,
							stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
							stockRecord.PriceRate);
				}

				color = PbViewTools.getColor(isStock ? kLineRecord.close : kLineRecord.clearPrice, lBase);
				klineSettleView.setTextColor(color);
				klineSettleView.setText(priceString);

				priceString = PbViewTools.getStringByPrice(kLineRecord.low,
						stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
						stockRecord.PriceRate);
				klineLowView.setTextColor(PbViewTools.getColor(kLineRecord.low, lBase));
				klineLowView.setText(priceString);
				// 持仓量
				klineHoldingView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
				klineHoldingView.setText(priceString);

				PbStockBaseInfoRecord baseInfoRecord;
				String holdString ;

				if (isStock) {
					baseInfoRecord = new PbStockBaseInfoRecord();
					PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(baseInfoRecord, stockRecord.MarketID, stockRecord.ContractID);
					holdString = PbViewTools.getHSL(kLineRecord.volume,
							baseInfoRecord.FlowCapital, true);
					if(stockRecord != null){
						if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
							holdString = PbViewTools.getStringByVolume((long) kLineRecord.ccl,
									stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
						}
					}
				} else {
					holdString = PbViewTools.getStringByVolume((long) kLineRecord.ccl,
							stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
				}
				klineHoldingView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
				klineHoldingView.setText(holdString);

				// For day bars on the latest bar, change and change percent come from the live
				// quote fields instead of the bar.
				if (klineView.GetCycle() == 1
						&& cnt == klineData.size() - 1) {
					priceString = PbViewTools.getStringByFieldID(stockRecord,
							32);
				} else {
					priceString = PbViewTools.getStringByPrice(kLineRecord.close - lBase,
							stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
							stockRecord.PriceRate);
					if(kLineRecord.close - lBase > 0){
						priceString = "+" + priceString;
					}
				}
				color = PbViewTools.getColor(kLineRecord.close, lBase);
				klineChangeView.setTextColor(color);
				klineChangeView.setText(priceString);

				if (klineView.GetCycle() == 1
						&& cnt == klineData.size() - 1) {
					priceString = PbViewTools.getStringByFieldID(stockRecord,
							24);
				} else {
					priceString = PbViewTools.getZDF(
							kLineRecord.close - lBase, lBase, 1, true, true);
					if(kLineRecord.close - lBase > 0){
						priceString = "+" + priceString;
					}
				}

				color = PbViewTools.getColor(kLineRecord.close, lBase);
				klineChangePercentView.setTextColor(color);
				klineChangePercentView.setText(priceString);

				priceString = PbViewTools.getStringByPrice(kLineRecord.close,
						stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
						stockRecord.PriceRate);
				color = PbViewTools.getColor(kLineRecord.close, lBase);
				klineCloseView.setTextColor(color);
				klineCloseView.setText(priceString);

				String date = "";
				if(klineView.GetCycle() != 1
						&& klineView.GetCycle() != 2
						&& klineView.GetCycle() != 3){
					date = PbSTD.getDateSringyyyymmdd(klineData.get(cnt).date);
					String MM = "";
					String DD = "";
					// For minute cycles, the first two of the last four date digits go into DD and
					// the last two into MM, so the text reads month-day followed by hh:mm.
					if(date.length() >= 4){
						MM = date.substring(date.length() - 4, date.length());
						if(MM.length() >= 2){
							DD = MM.substring(0, MM.length()-2);
							MM = MM.substring(MM.length()-2, MM.length());
						}
					}
					date = DD + "-" + MM + " " +
							PbSTD.getTimeSringhhmm(klineData.get(cnt).time / 100);
				}else{
					date = PbSTD.getDateSringyyyymmdd(klineData.get(cnt).date);
					String yyyy = "";
					String MM = "";
					String DD = "";
					if(date.length() >= 4){
						yyyy = date.substring(0, date.length() - 4);
						MM = date.substring(date.length() - 4, date.length());
						if(MM.length() >= 2){
							DD = MM.substring(0, MM.length()-2);
							MM = MM.substring(MM.length()-2, MM.length());
						}
					} else {
						yyyy = date;
					}
					date = yyyy + "" + DD + "" + MM;
				}
				klineTimeView.setText(date);

				bigKlineTitlePop.setVisibility(View.VISIBLE);
				trendTitlePop.setVisibility(View.GONE);
			} else {
				ArrayList<PbTrendRecord> trendData = trendLineView.getCurrentTrendArray();
				if(trendData == null){
					return;
				}
				int cnt = trendLineView.getCurrentSelectIndex();
				if (cnt < 0 || cnt >= trendData.size()){
					return;
				}
				PbTrendRecord trendRecord = trendData.get(cnt);

				PbTrendRecord showTrendRecord = new PbTrendRecord();
				showTrendRecord.Copy(trendRecord);
				String priceString = PbViewTools.getStringByPrice(
						showTrendRecord.now,
						stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
						stockRecord.PriceRate);
				int color = PbViewTools.getColor(showTrendRecord.now,
						stockRecord.HQRecord.nLastClear);
				trendPriceView.setTextColor(color);
				trendPriceView.setText(priceString);

				// 均价为0时取前一个不为0的均价显示，都为0则取当前价
				if(trendData.get(0).average <= 0 && cnt == 0){
					showTrendRecord.average = showTrendRecord.now;
				}

				if(showTrendRecord.average <= 0 && cnt > 0){
					for(int i = cnt - 1; i >= 0; i--){
						if(trendData.get(i).average > 0){
							showTrendRecord.average = trendData.get(i).average;
							break;
						}else if(i == 0 && trendData.get(0).average <= 0){
							showTrendRecord.average = showTrendRecord.now;
						}
					}
				}

				priceString = PbViewTools.getStringByPrice(
						showTrendRecord.average,
						stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
						stockRecord.PriceRate);
				color = PbViewTools.getColor(showTrendRecord.average,
						stockRecord.HQRecord.nLastClear);
				trendAverageView.setTextColor(color);
				trendAverageView.setText(priceString);

				int lBase = PbDataTools.getLastBasePrice(stockRecord);
				priceString = PbViewTools.getZDF(showTrendRecord.now - lBase,
						lBase, 1, true, true);
				if(showTrendRecord.now - lBase > 0){
					priceString = "+" + priceString;
				}
				color = PbViewTools.getColor(showTrendRecord.now, lBase);
				trendChangeView.setTextColor(color);
				trendChangeView.setText(priceString);

				priceString = PbViewTools.getStringByVolume(
						(long) showTrendRecord.volume, stockRecord.MarketID,
						stockRecord.VolUnit, 6, false, false);
				color = PbThemeManager.getInstance().getGeneralTextColor();
				trendVolumeView.setTextColor(color);
				if(isStock){
					priceString = priceString + "手";
				}
				trendVolumeView.setText(priceString);

				String dateString = PbSTD.getDateSringyyyymmdd(showTrendRecord.date);
				String MM = "";
				String DD = "";
				if(dateString.length() >= 4){
					MM = dateString.substring(dateString.length() - 4, dateString.length());
					if(MM.length() >= 2){
						DD = MM.substring(0, MM.length()-2);
						MM = DD + MM.substring(MM.length()-2, MM.length());
					}
					dateString = MM;
				}
				String TT = PbSTD.getTimeSringhhmm(showTrendRecord.time);

				dateString = dateString + " " + TT;
				color = PbThemeManager.getInstance().getColorById("c_1_7");
				trendTimeView.setTextColor(color);
				trendTimeView.setText(dateString);
				bigKlineTitlePop.setVisibility(View.GONE);
				trendTitlePop.setVisibility(View.VISIBLE);
			}
		} else {
			bigTrendKlineTitle.setVisibility(View.VISIBLE);
			bigKlineTitlePop.setVisibility(View.GONE);
			trendTitlePop.setVisibility(View.GONE);
		}
	}

	protected void stopScrollAnimation(){
		if(scrollAnimator != null && scrollAnimator.isRunning()){
			scrollAnimator.cancel();
			try {
				// The caller's thread sleeps for 100 ms after cancelling, which blocks the UI
				// whenever this runs on it.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void startScrollAnimation(final int touchY, final int moveDistance, int startDelay){
		stopScrollAnimation();
		scrollAnimator = ValueAnimator.ofInt(0, moveDistance);
		// The duration is 4/3 ms per pixel: a 625-pixel fling runs about 833 ms.
		scrollAnimator.setDuration(Math.abs(moveDistance)*4/3);
		scrollAnimator.setStartDelay(0);
		scrollAnimator.setRepeatCount(0);
		scrollAnimator.setRepeatMode(ValueAnimator.RESTART);
		scrollAnimator.setInterpolator(new DecelerateInterpolator());
		final int[] lastValue = new int[]{0};

		scrollAnimator.addUpdateListener(animator -> {
			int value = (int) animator.getAnimatedValue();
			int valueDiff = value - lastValue[0];
			// Only steps above 100 pixels are passed on, and the position is updated just then, so
			// the small differences add up before the view scrolls.
			if (Math.abs(valueDiff) > 100) {
				lastValue[0] = value;
				klineView.onScrollLine(touchY, valueDiff, 0);
			}
		});
		scrollAnimator.start();
	}

	/**
	 * 请求分笔成交明细
	 */
	private void requestTick() {
		PbJSONObject reqData = new PbJSONObject();
		// Tick request: up to 2000 records.
		reqData.put("4", "-1",
				false);
		reqData.put("5", "2000",
				false);
		reqData.put("6", "1",
				false);
		String contents = reqData.toJSONString();
		if (moduleObject.mModuleObj != null) {
			mRequestCode[5] = ((PbHQService) moduleObject.mModuleObj).HQQueryTick(requestId, requestSubId, stockRecord.MarketID, stockRecord.ContractID, contents);
		}
	}

	public void setOptionDataForTDetail(PbStockRecord stockRecord, boolean IsUpdate) {

		if (IsUpdate){
			PbDealRecord dealRecord = new PbDealRecord();
			// Tick times use /1000, a finer stamp than the intraday minutes. Only ticks later than
			// the last one with positive volume are kept.
			dealRecord.time = this.stockRecord.HQRecord.nUpdateTime / 1000;
			dealRecord.volume = this.stockRecord.HQRecord.currentCJ;

			int nCount = dealRecords.size();
			if (nCount == 0 || dealRecord.time > dealRecords.get(nCount - 1).time) {
				if (dealRecord.volume > 0) {
					dealRecord.now = this.stockRecord.HQRecord.nLastPrice;
					dealRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;
					// The tick detail list keeps the 12 most recent deals.
					if (nCount >= 12) {
						dealRecords.remove(0);
					}
					dealRecords.add(dealRecord);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		themeReceiver = new PbThemeChangeReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
		getActivity().getApplicationContext().registerReceiver(themeReceiver, mFilter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The receiver was registered on the application context in onAttach, so it must be
		// unregistered on the same context here.
		getActivity().getApplicationContext().unregisterReceiver(themeReceiver);
		themeReceiver = null;
	}

	@Override
	public void onThemeChanged() {
		beginPageMonitor();
		setupTradeAndSelfButtons();
	}
}
