/*
 * Shows watched instruments in a multi-column RecyclerView whose data comes from
 * SelfStockDataManager. Loading work is handed to post, and adapter updates are wrapped in
 * runOnUiThread. onResume reloads the list and then requests trend lines and quote pushes; replies
 * with function 11 or module 90005 put trend data into the adapter by index, while module 90000
 * replies and pushes lead to a startup check or a reload. A GestureDetector on the list turns
 * confirmed single taps into UI command 801001, after the name table is copied into global state.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.data.TrendRequestReturn;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnActivityViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.BaseActivity;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.List;

import net.minidev.json.JSONObject;

public class MultiColumnSelfStockActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PbStartupDataQuery.AllHQQueryReturnInterface {

    /**
     * Latest result of getSelfStock, replaced on every reload.
     */
    private List<BasicInfoBean> basicInfos;
    private SelfStockDataManager dataManager;

    private MultiColumnActivityViewHolder viewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The refresh indicator is turned on before the first load; reloadSelfStock turns it off.
        super.onCreate(savedInstanceState);
        viewHolder = new MultiColumnActivityViewHolder(this);
        dataManager = new SelfStockDataManager();
        viewHolder.init(this);
        setContentView(viewHolder.rootView);
        viewHolder.swipeRefreshLayout.setOnRefreshListener(this);
        viewHolder.swipeRefreshLayout.setRefreshing(true);
        viewHolder.setRefreshing(true);

        viewHolder.rvMultiColumn.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(MultiColumnSelfStockActivity.this, new GestureDetector.SimpleOnGestureListener() {

                // Returns -1 when no row lies under the touch point, and also when the adapter
                // position is RecyclerView.NO_POSITION.
                private int getItemPosition(MotionEvent e) {
                    View childView = viewHolder.rvMultiColumn.findChildViewUnder(e.getX(), e.getY());
                    if (childView == null) {
                        return -1;
                    }
                    return viewHolder.rvMultiColumn.getChildAdapterPosition(childView);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    try {
                        int position = getItemPosition(e);
                        if (position < 0) return false;
                        if (dataManager.selfList == null || dataManager.selfList.size() < 1) return false;
                        BasicInfoBean data = dataManager.selfList.get(position);
                        if (data == null) {
                            return false;
                        }
                        if (PbDataTools.isStockQiQuan(data.marketId) && (!(PbGlobalData.getInstance().isHQSupportGPQQ()))) {
                            return false;
                        }
                        if (data.marketId == 0) {
                            return false;
                        }

                        // stockindex is the tapped position but the copied array is
                        // selfStockNametTable, so both must share the same order; the UI command
                        // itself runs through runOnUiThread.
                        post(() -> {
                            PbGlobalData.getInstance().mCurrentStockArray.clear();
                            PbGlobalData.getInstance().mCurrentStockArray.addAll(dataManager.selfStockNametTable);
                            Intent intent = new Intent();
                            intent.putExtra("market", data.marketId);
                            intent.putExtra("code", data.contractId);
                            intent.putExtra("groupflag", data.GroupFlag);
                            intent.putExtra("stockindex", position);
                            runOnUiThread(()->{
                                PbUICommand command = new PbUICommand(801001, MultiColumnSelfStockActivity.this, intent, false);
                                PbUIManager.getInstance().execUICommand(command);
                            });
                        });

                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return false;
                }

            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                return gestureDetector.onTouchEvent(e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        post(() -> {
            reloadSelfStock();
            post(() -> {
                dataManager.requestTrendLine();
                dataManager.requestHQPush();
            });
        });
    }

    /**
     * The indicator is cleared and the empty-list view shown when the result is null or empty.
     */
    private void reloadSelfStock() {
        post(() -> {
            basicInfos = dataManager.getSelfStock();
            runOnUiThread(() -> {
                viewHolder.setRefreshing(false);
                viewHolder.multiColumnAdapter.setBasicData(basicInfos);
                viewHolder.setNoSelfStockViewVisible(basicInfos == null || basicInfos.size() < 1);
            });
        });
    }

    @Override
    public void onDataAllReturn(JSONObject jsonObj, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        super.onDataAllReturn(jsonObj, moduleId, reservId, functionNo, owner, requestNo, errorCode);
        if (functionNo == 11) {
            post(() -> {
                TrendRequestReturn trr = dataManager.onTrendDataReturn(jsonObj, requestNo);
                if (trr == null) {
                    return;
                }
                runOnUiThread(() -> {
                    viewHolder.multiColumnAdapter.setTrendData(trr.trend, trr.index);
                });
            });
        } else if (moduleId == 90000) {
            // Passes this as the AllHQQueryReturnInterface callback; onAllDataReturned below is
            // that callback.
            PbStartupDataQuery.getInstance().checkHQDataReturn(this);
        } else if (moduleId == 90005) {
            // Module 90005 both reloads the list and tries to parse the same reply as trend data.
            post(() -> {
                reloadSelfStock();
                TrendRequestReturn trr = dataManager.onTrendDataReturn(jsonObj, requestNo);
                if (trr == null) {
                    return;
                }
                runOnUiThread(() -> {
                    viewHolder.multiColumnAdapter.setTrendData(trr.trend, trr.index);
                });
            });
        }
    }

    @Override
    public void onDataPush(JSONObject jsonObj, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        super.onDataPush(jsonObj, moduleId, reservId, functionNo, owner, requestNo, errorCode);
        switch (functionNo) {
            case 56005:
                PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                processPopWindow(jsonObj, reservId);
                break;
            case 56006:
                PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                break;
            default:
                if (moduleId == 90000) {
                    reloadSelfStock();
                }
                break;
        }
    }

    private void refreshQuotes() {
        // Unlike reloadSelfStock, this leaves the refresh indicator and the empty-list view as
        // they are.
        post(()->{
            List list = dataManager.refreshHQ();
            runOnUiThread(()->{
                viewHolder.multiColumnAdapter.setBasicData(list);
            });
        });
    }

    @Override
    public void onRefresh() {
        reloadSelfStock();

    }

    @Override
    public void onAllDataReturned() {
        // Once all startup quote data has returned, the list is reloaded and trend lines are
        // requested, without a new push request.
        reloadSelfStock();
        post(dataManager::requestTrendLine);

    }
}
