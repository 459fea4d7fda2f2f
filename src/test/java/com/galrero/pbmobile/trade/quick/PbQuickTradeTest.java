package com.galrero.pbmobile.trade.quick;

import static com.galrero.pbmobile.selfstock.WatchTestSupport.LONG_TOUCH;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.menu;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.openMarketTab;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.pickMarket;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.touch;
import static com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick buy from a futures board row of the 行情 tab: the quick-trade dialog, the order, and the order number shown by the board. */
@RunWith(RobolectricTestRunner.class)
public class PbQuickTradeTest {

    @Test
    public void quickBuyFromABoardRowOrdersAndShowsTheOrderNumber() throws Exception {
        login("8", "800001");
        PbQiHuoFragment board = (PbQiHuoFragment) pickMarket(openMarketTab(), "期货");
        ListView lv = (ListView) board.getView().findViewById(R.id.listView_right);
        waitUntil("first board row", () -> lv.getItemAtPosition(1) instanceof PbNameTableItem && lv.getChildAt(1) != null);
        final PbNameTableItem item = (PbNameTableItem) lv.getItemAtPosition(1);
        waitUntil("quote of the row", () -> {
            PbStockRecord record = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, false);
            return PbTradeDetailUtils.isNumeric(PbViewTools.getStringByFieldID(record, 73));
        });

        touch(lv.getChildAt(1).findViewById(R.id.hv_item), LONG_TOUCH);
        assertEquals("快买", menu().get(1).getText().toString());
        menu().get(1).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PbQuickTradeDialog);
        assertEquals("快买", ((android.widget.TextView) dialog.findViewById(R.id.tv_quick_trade_title)).getText().toString());

        dialog.findViewById(R.id.btn_quick_trade_confirm).performClick();
        assertFalse(dialog.isShowing());
        waitUntil("order number from the board", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().matches("委托编号：\\d+"));
    }
}
