/*
 * Opens a page that sends one trade query for the current account and shows the reply. onCreate
 * reads the account cid, registers for replies and sends getQueryFunction(). onDataAllReturn keeps
 * only the reply for that module, cid and function, and hands its rows to showResult. The page id,
 * title, query and showResult are hooks that PbEligibilityNotifyActivity overrides.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.os.Bundle;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.personalinfo.bases.PbAsyncBaseActivity;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 我的适当性 (page 820010): the current trade account's risk evaluation (20001): level and state.
 */
public class PbMyEligibilityActivity extends PbAsyncBaseActivity {

    /**
     * Protected so subclasses send requests and show results with the same service, account and
     * text view.
     */
    protected PbTradeRequestService mTradeService;
    protected int mCid;
    protected TextView mInfoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_eligibility_info_activity);
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText(getPageTitle());
        mInfoView = (TextView) findViewById(R.id.tv_eligibility_info);
        mTradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        // The cid is read once, so replies for any other account are ignored, even if the current
        // account changes while the page is open.
        mCid = PbJYDataManager.getInstance().getCurrentCid();
        ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(this);
        // Registered before the request is sent, so the reply has a listener; the empty string
        // sends no extra fields.
        mTradeService.WTRequest(mOwner, mReceiver, mCid, getQueryFunction(), "");
    }

    @Override
    protected int getPagerId() {
        return 820010;
    }

    protected String getPageTitle() {
        return "我的适当性";
    }

    protected int getQueryFunction() {
        return 20001;
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        if (moduleId != 90002 || reservId != mCid || functionNo != getQueryFunction() || jData == null) {
            return;
        }
        JSONArray rows = (JSONArray) jData.get("data");
        // A negative field 1 or no rows both show the no-information text. As a result, showResult
        // always gets at least one row.
        if (PbSTD.StringToInt(jData.getAsString("1")) < 0 || Utils.isEmpty(rows)) {
            mInfoView.setText("暂无适当性信息");
            return;
        }
        showResult(rows);
    }

    protected void showResult(JSONArray rows) {
        JSONObject evaluation = (JSONObject) rows.get(0);
        String state = evaluation.getAsString("672");
        String stateText = "有效";
        // Only field 672 of the first row sets the state: "1" or "3" gives 需重新测评, "2" gives 已过期,
        // and anything else, null included, gives 有效.
        if ("1".equals(state) || "3".equals(state)) {
            stateText = "需重新测评";
        } else if ("2".equals(state)) {
            stateText = "已过期";
        }
        mInfoView.setText("风险承受能力：" + evaluation.getAsString("574") + "\n风险等级：" + evaluation.getAsString("572")
                + "\n测评状态：" + stateText);
    }
}
