package com.galrero.pbmobile.trade.quick;

import static com.galrero.pbmobile.trade.tradedetailpages.PbTradePagesTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick buy from a futures board row: the quick-trade dialog, the order, and the order number shown by the board. */
@RunWith(RobolectricTestRunner.class)
public class PbQuickTradeTest {

    /** The market tab of the main page, holding one board. */
    public static class BoardHost extends PbBaseActivity implements PbOnHQFragmentListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(android.R.id.custom);
            setContentView(content);
        }

        @Override
        public void switchHQFragment(int type) {
        }

        @Override
        public int getHQPage() {
            return 11;
        }

        @Override
        public void resetToPos() {
        }

        @Override
        public void clearHScrollView() {
        }

        @Override
        public void addHScrollView(PbCHScrollView view) {
        }

        @Override
        public void addHViews(PbCHScrollView view, ListView listView) {
        }
    }

    @Test
    public void quickBuyFromABoardRowOrdersAndShowsTheOrderNumber() throws Exception {
        login("8", "800001");
        // The market menus the board groups its rows by, as the startup page reads them.
        PbGlobalData.getInstance().initAppPrivate(RuntimeEnvironment.getApplication());
        BoardHost host = Robolectric.buildActivity(BoardHost.class).setup().get();
        PbQiHuoFragment board = new PbQiHuoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, board, "board").commitNow();
        idle();
        PbTListView lv = (PbTListView) board.getView().findViewById(R.id.listView_right);
        waitUntil("first board row", () -> {
            lv.layout(0, 0, 1080, 1920);
            return lv.getItemAtPosition(1) instanceof PbNameTableItem && lv.getChildAt(1) != null;
        });
        final PbNameTableItem item = (PbNameTableItem) lv.getItemAtPosition(1);
        waitUntil("quote of the row", () -> {
            PbStockRecord record = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, false);
            return PbTradeDetailUtils.isNumeric(PbViewTools.getStringByFieldID(record, 73));
        });

        board.onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        board.onMenuItemClick(101);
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
