/*
 * Queries the settlement statement of one day and shows it as text. onPreCreated prefills the date
 * field, the first onResume sends the request, and the query button resends it with whatever date
 * is typed. Each send stores the request number it gets back. Replies arrive on handler, which is
 * installed as mBaseHandler, and only the reply to the latest request is shown, either as its
 * error text or as the rows' texts joined.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Settlement statement query of the futures trade drawer (page 802309): asks the trade server for
 * the statement of a day (function 6072, "171"/"172" start/end date yyyyMMdd, default the last
 * trade day) and shows the joined "360" texts; a reply with "1" < 0 shows "2".
 */
public class PbTradeJSDWebActivity extends PbBaseActivity implements View.OnClickListener {

    private EditText dateEdit;
    private TextView contentText;
    /**
     * Number of the latest request; it stays -1 until the first send, which is how onResume knows
     * the page has not queried yet.
     */
    private int requestNo = -1;

    private final PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null || !preHandleMessage(msg)) {
                return;
            }
            // Replies to older queries are dropped by comparing requestNO, so pressing query twice
            // shows only the second answer.
            if (msg.what != 1000 || data.getInt("functionNO") != 6072 || data.getInt("requestNO") != requestNo) {
                return;
            }
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            if (jData == null) {
                return;
            }
            String err = jData.getAsString("1");
            if (err != null && PbSTD.StringToInt(err) < 0) {
                String text = jData.getAsString("2");
                contentText.setText(TextUtils.isEmpty(text) ? "加载失败，请稍后查询！" : text);
                return;
            }
            // Rows are appended in array order with no separator; a row without "360" adds
            // nothing, and no rows or only empty ones show the no-data text.
            StringBuilder content = new StringBuilder();
            JSONArray array = (JSONArray) jData.get("data");
            if (array != null) {
                for (Object obj : array) {
                    String text = ((JSONObject) obj).getAsString("360");
                    if (text != null) {
                        content.append(text);
                    }
                }
            }
            contentText.setText(content.length() > 0 ? content.toString() : "无结算单数据");
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 802309;
        mBaseHandler = handler;
        setContentView(R.layout.pb_trade_jsd_web_activity);
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText("结算单查询");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(this);
        findViewById(R.id.btn_jsd_query).setOnClickListener(this);
        dateEdit = findViewById(R.id.et_jsd_date);
        contentText = findViewById(R.id.tv_jsd_content);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null && !TextUtils.isEmpty(tradeData.last_trade_date)) {
            // Only the hyphens are removed, so a stored yyyy-MM-dd date becomes the yyyyMMdd form
            // the request sends; with no trade data the field stays empty.
            dateEdit.setText(tradeData.last_trade_date.replaceAll("-", ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume queries on its own; coming back from another page does not reload
        // once a request number is held.
        if (requestNo < 0) {
            query();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        } else if (v.getId() == R.id.btn_jsd_query) {
            query();
        }
    }

    private void query() {
        PbTradeRequestService service = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        if (service == null) {
            contentText.setText("连接失败，请检查网络!");
            return;
        }
        String date = dateEdit.getText().toString().trim();
        JSONObject json = new JSONObject();
        json.put("229", "1");
        // The same date goes into both fields, so the request covers that single day.
        json.put("171", date);
        json.put("172", date);
        contentText.setText("查询中...");
        requestNo = service.WTRequest(mPagerId, mPagerId, PbJYDataManager.getInstance().getCurrentCid(), 6072, json.toJSONString());
    }
}
