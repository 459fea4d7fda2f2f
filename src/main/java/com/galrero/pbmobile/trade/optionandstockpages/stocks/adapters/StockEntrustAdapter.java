/*
 * Binds rows of the day's stock orders. It supplies the entrust column config, formats quantity
 * and price, attaches an extras grid to each row and decides for each row whether to show a cancel
 * button. That decision runs on a computation thread and is delivered on the main thread. There a
 * check against boundRows drops results meant for a row holder that has since been bound to other
 * data. The cancel button's listener gets the row position and the handler passed to the
 * constructor.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockEntrustListItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionCancelTransactionListener;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.tools.PbDataTools;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class StockEntrustAdapter extends BaseStockAdapter<StockEntrustListItem> {
    private Handler handler;
    // Latest data and position bound to each row holder.
    private final Map<StockEntrustListItem, Object[]> boundRows = new WeakHashMap<>();

    public StockEntrustAdapter(Context c, Handler h) {
        super(c);
        this.handler = h;
    }

    @Override
    protected JSONArray getConfigJson() {
        return StockConfig.getInstance().getEntrustJson();
    }

    @Override
    protected boolean onConfigTraversed(StockEntrustListItem holder, JSONObject fieldInfo, Object data, int position) {
        // Recorded before the async work starts, so the callback can tell whether the holder was
        // rebound in the meantime.
        boundRows.put(holder, new Object[]{data, position});
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            JSONObject currentData = (JSONObject)data;
            String info = fieldInfo.getAsString("subscriptionInfo");
            // Only the field whose subscriptionInfo is "156" emits a result; for other fields the
            // observable never emits, and the button is left as it was.
            if ("156".equalsIgnoreCase(info)) {
                String value = currentData.getAsString("156");
                // 未成交且允许撤单时显示撤单按钮
                boolean enabled = !PbDataTools.isTradeSucceed(value) && (PbDataTools.isCDStatusEnabled(value));
                e.onNext(enabled);
                e.onComplete();
            }
        })
                .observeOn(AndroidSchedulers.mainThread(),false,100)
                .subscribeOn(Schedulers.computation())
                .subscribe(showBtn -> {
                    Object[] bound = boundRows.get(holder);
                    // For example, a holder bound to row 3 and then recycled for row 7 before the
                    // result arrives fails the position check, and the stale row-3 answer is
                    // dropped; data is compared by identity.
                    if (bound == null || bound[0] != data || !bound[1].equals(position)) {
                        return;
                    }
                    if((boolean)showBtn){
                        holder.getCancelBtn().setVisibility(View.VISIBLE);
                        // A new listener is set on each bind, so a recycled button carries its
                        // current position.
                        holder.getCancelBtn().setOnClickListener(new OptionCancelTransactionListener(position, mContext, handler));
                    } else {
                        holder.getCancelBtn().setVisibility(View.GONE);
                    }
                });
        return false;
    }

    @Override
    protected CharSequence getStringFromField(JSONObject jsonObject, String fieldId) {
        if ("130".equalsIgnoreCase(fieldId)) {
            // Order quantity is shown with zero decimal places.
            return PbTradeDetailUtils.formatWithDigits(jsonObject.getAsString(fieldId), 0);
        } else if ("129".equalsIgnoreCase(fieldId)) {
            return OptionStockUtils.getStockPrice(jsonObject);
        }
        // The name and buy/sell fields are handled by BaseStockAdapter.
        return super.getStringFromField(jsonObject, fieldId);
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter getExtraInfosAdapter(StockEntrustListItem holder, @NonNull JSONObject data) {
        // A new extras adapter is built on each call, bound to the row's grid and data.
        return new StockEntrustExtraInfoAdapter(mContext, holder.getGvExtras(), data);
    }

    @Override
    protected StockEntrustListItem getItemViewHolder(Context context) {
        return new StockEntrustListItem(context);
    }

    @NonNull
    @Override
    protected String getDefaultUnrenderedText() {
        return "----";
    }

    @Override
    protected boolean isListItemExpandable(int position) {
        // Every row can expand, whatever its position.
        return true;
    }
}
