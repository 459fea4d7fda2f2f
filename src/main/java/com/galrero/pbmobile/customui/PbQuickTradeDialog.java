/*
 * Builds an order dialog for one contract and one side. onCreate chooses the offset from the
 * opposite-side holdings, fills the price from the saved quick-price mode and fills the amount
 * from the saved default. onClick turns the edited fields into an order map and passes it to
 * PbQuickTradeManager. closableAmount must run before the offset is chosen because it also sets
 * closesToday. show registers the dialog's page id as the top page with PbUIManager.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 快捷下单框（页面 802400）：合约、买卖方向、开平（有反方向持仓时平仓，否则开仓）、价格（按快捷价格方式
 * DefaultKJFSMode_QH：0 对手价，1 最新价，2 排队价，可改）和数量（默认 DefaultOrderCount_QH）。确认后发委托并关闭。
 */
public class PbQuickTradeDialog extends Dialog implements View.OnClickListener {
    /**
     * Registered with PbUIManager as the top page each time the dialog is shown.
     */
    public static final int PAGE_ID = 802400;

    private final boolean buy;
    private final PbStockRecord record;
    private final String loginType;
    /**
     * Picks the trade data whose holdings closableAmount reads, and is passed on to the order
     * sender.
     */
    private final int cid;
    /**
     * Handed to sendQuickOrder unchanged along with the order.
     */
    private final int pagerId;
    private EditText etPrice;
    private EditText etAmount;
    /** 0 开仓，1 平仓，2 平今 */
    private int offset;
    /**
     * Set as a side effect of closableAmount; true only when every matching holding can be closed
     * today, which turns a close into 平今 (offset 2).
     */
    private boolean closesToday;

    public PbQuickTradeDialog(Activity activity, boolean buy, PbStockRecord record, String loginType, int cid, int pagerId) {
        super(activity, R.style.AlertDialogStyle);
        this.buy = buy;
        this.record = record;
        this.loginType = loginType;
        this.cid = cid;
        this.pagerId = pagerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_quick_trade_dialog);
        TextView title = (TextView) findViewById(R.id.tv_quick_trade_title);
        title.setText(buy ? "快买" : "快卖");
        ((TextView) findViewById(R.id.tv_quick_trade_contract)).setText(record.ContractName + " " + record.ContractID);
        // Must run before the offset line below, since it fills closesToday as it sums.
        int closable = closableAmount();
        // 股票卖出总是平仓，同下单页
        offset = closable > 0 || !buy && "0".equals(loginType) ? (closesToday ? 2 : 1) : 0;
        ((TextView) findViewById(R.id.tv_quick_trade_offset)).setText(offset == 0 ? "开仓" : (offset == 2 ? "平今" : "平仓") + "（可平 " + closable + "）");
        etPrice = (EditText) findViewById(R.id.et_quick_trade_price);
        etPrice.setText(defaultPrice());
        etAmount = (EditText) findViewById(R.id.et_quick_trade_amount);
        int amount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1);
        // A close caps the saved default at what can be closed: a default of 5 with 3 closable
        // shows 3. An open uses the default as it is.
        etAmount.setText(PbSTD.IntToString(offset > 0 ? Math.min(amount, closable) : amount));
        findViewById(R.id.btn_quick_trade_cancel).setOnClickListener(this);
        findViewById(R.id.btn_quick_trade_confirm).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        PbUIManager.getInstance().registerTop(PAGE_ID);
    }

    private String defaultPrice() {
        // Mode 0, and any value other than 1 or 2, takes the counterparty branch below, which uses
        // the same two fields as mode 2 but swapped by side.
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QH", 0);
        int field;
        if (mode == 1) {
            field = 5;
        } else if (mode == 2) {
            field = buy ? 72 : 73;
        } else {
            field = buy ? 73 : 72;
        }
        String price = PbViewTools.getStringByFieldID(record, field);
        // An empty or non-numeric quote falls back to field 5. If that is also unusable the box
        // starts empty, and confirm rejects it until the user types a price.
        if (!PbTradeDetailUtils.isNumeric(price)) {
            price = PbViewTools.getStringByFieldID(record, 5);
        }
        return PbTradeDetailUtils.isNumeric(price) ? price : "";
    }

    /**
     * 反方向持仓的可用数量：买时看空头（112 不为 0），卖时看多头；这些持仓都该平今时 closesToday 为 true。
     */
    private int closableAmount() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null || tradeData.GetHoldStock() == null) {
            return 0;
        }
        // Holdings come as a JSON object whose "data" array has one row per position; a missing
        // array yields 0.
        JSONArray rows = (JSONArray) tradeData.GetHoldStock().get("data");
        int total = 0;
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = (JSONObject) rows.get(i);
            StringBuffer code = new StringBuffer();
            // Maps the row's trade market and code to the quote market and fills code, so both can
            // be compared with the record's quote ids.
            int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), code, null);
            boolean isLong = PbSTD.StringToValue(row.getAsString("112")) == 0;
            // Only positions on the other side count: a buy looks at rows whose 112 is non-zero, a
            // sell at rows whose 112 is 0. The code comparison ignores case.
            if (market == record.MarketID && code.toString().equalsIgnoreCase(record.ContractID) && isLong != buy) {
                // 平今，同下单页：平今的市场上要平的持仓都是今天开的（503 为 1）
                boolean today = PbTradeData.IsTradeMarketSupportPingJin(row.getAsString("54")) && "1".equals(row.getAsString("503"));
                // The first match sets the flag from its own today value; later matches can only
                // clear it, so one older position among today's makes it false.
                closesToday = (total == 0 || closesToday) && today;
                // Field 137 is summed across every matching row as the closable amount.
                total += (int) PbSTD.StringToValue(row.getAsString("137"));
            }
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_quick_trade_confirm) {
            String price = etPrice.getText().toString().trim();
            String amount = etAmount.getText().toString().trim();
            // Rejects a price that is not numeric or an amount that parses to zero or less, and
            // keeps the dialog open.
            if (!PbTradeDetailUtils.isNumeric(price) || PbSTD.StringToInt(amount) <= 0) {
                Toast.makeText(getContext(), "请输入委托价格和数量", Toast.LENGTH_SHORT).show();
                return;
            }
            // Keys are the trade protocol's field ids: market, code, direction (0 buy, 1 sell),
            // offset as 0, 1 or 2, and the price and amount as typed.
            JSONObject order = new JSONObject();
            order.put("54", PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupFlag));
            order.put("63", record.ContractID);
            order.put("112", buy ? "0" : "1");
            order.put("117", PbSTD.IntToString(offset));
            order.put("129", price);
            order.put("130", amount);
            // 先关框再发委托：关框消息排在应答之前，发起页面先重新登记为顶层页面，应答才交到它手里
            dismiss();
            PbQuickTradeManager.getInstance().sendQuickOrder(cid, loginType, pagerId, order);
            return;
        }
        // Cancel, and any other view routed here, just closes without sending.
        dismiss();
    }
}
