package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.WatchTestSupport;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Market boards through their own code: futures board rows, pushes, groups, sorting, long-press
 * menu, row tap; each sibling board; My quotes; search.
 */
@RunWith(RobolectricTestRunner.class)
public class PbMarketBoardsTest {

    private BoardHostActivity host;

    private <T extends Fragment> T show(T fragment) {
        WatchTestSupport.startApp();
        host = Robolectric.buildActivity(BoardHostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment, "board").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private PbTListView list(Fragment f) {
        return (PbTListView) f.getView().findViewById(R.id.listView_right);
    }

    private static int dataCount(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    @Test
    public void futuresBoardListsMainContractsRedrawsOnPushAndChangesGroup() {
        PbQiHuoFragment f = show(new PbQiHuoFragment());
        PbTListView lv = list(f);
        assertEquals(PbGlobalData.getInstance().getZLHYCodeList().size(), dataCount(lv));
        lv.layout(0, 0, 1080, 1920);
        Message push = Message.obtain(f.mHandler, 1002);
        Bundle b = new Bundle();
        b.putInt("functionNO", 17);
        push.setData(b);
        f.mHandler.handleMessage(push);
        TextView name = (TextView) lv.getChildAt(1).findViewById(R.id.item1);
        assertFalse(name.getText().toString().isEmpty());

        // commodity options (group 6) has sub-groups: one picked in the sliding menu (the header's left button)
        ((PbHorizontalListView) f.getView().findViewById(R.id.hlv_listview)).performItemClick(6);
        int all = dataCount(lv);
        f.getView().findViewById(R.id.tv_public_head_left).performClick();
        ListView menu = (ListView) f.getView().findViewById(R.id.lv_sliding_menu);
        String sub = (String) menu.getItemAtPosition(1);
        menu.performItemClick(null, 1, 1);
        assertEquals(sub, ((TextView) f.getView().findViewById(R.id.tv_public_head_left)).getText().toString());
        assertEquals(f.getHQTableItemMap().get(sub).size(), dataCount(lv));
        assertTrue(dataCount(lv) < all);
    }

    @Test
    public void pullToRefreshAndRefreshButtonResubscribe() {
        PbQiHuoFragment f = show(new PbQiHuoFragment());
        PbTListView lv = list(f);
        lv.layout(0, 0, 1080, 1920);
        int before = f.mRequestCode[0];
        // pulled down from the list's top edge and let go
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 0, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 500, 300, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 500, 300, 0));
        int pulled = f.mRequestCode[0];
        assertNotEquals(before, pulled);
        f.getView().findViewById(R.id.img_public_head_right_update).performClick();
        assertNotEquals(pulled, f.mRequestCode[0]);
    }

    @Test
    public void columnSortCyclesDescAscNone() {
        PbXianHuoFragment f = show(new PbXianHuoFragment());
        TextView head = (TextView) f.getView().findViewById(R.id.item2);
        head.performClick();
        assertEquals(2, f.getSortFlag(0));
        head.performClick();
        assertEquals(1, f.getSortFlag(0));
        head.performClick();
        assertEquals(0, f.getSortFlag(0));
    }

    @Test
    public void longPressTogglesWatchlistAndRowTapOpensDetail() {
        WatchTestSupport.setWatchlist();
        PbGuiJinShuFragment f = show(new PbGuiJinShuFragment());
        PbTListView lv = list(f);
        lv.layout(0, 0, 1080, 1920);
        PbNameTableItem item = f.getNameItems().get(0);
        f.onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        f.onMenuItemClick(100);
        WatchTestSupport.await("added after the store replies",
                () -> PbSelfStockManager.getInstance().isStockExist(item.ContractID, item.MarketID));
        f.onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        f.onMenuItemClick(100);
        WatchTestSupport.await("removed after the store replies",
                () -> !PbSelfStockManager.getInstance().isStockExist(item.ContractID, item.MarketID));

        lv.getChildAt(1).findViewById(R.id.nameLayout).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("PbMarketDetailActivity"));
        assertEquals(item.ContractID, next.getStringExtra("code"));
    }

    @Test
    public void longPressQuickBuyReachesQuickTradeDialog() {
        PbQiHuoFragment f = show(new PbQiHuoFragment());
        PbTListView lv = list(f);
        lv.layout(0, 0, 1080, 1920);
        f.onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        f.onMenuItemClick(101);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void eachSiblingBoardListsItsMarket() {
        Fragment[] boards = {new PbGuPiaoFragment(), new PbXianHuoFragment(), new PbQiQuanFragment(), new PbQiHuoQiQuanFragment()};
        for (Fragment board : boards) {
            show(board);
            assertTrue(board.getClass().getSimpleName(), dataCount(list(board)) > 0);
        }
    }

    @Test
    public void myQuotesShowsTabsAndOpensHeaderSetting() {
        PbWoDeHangQingFragment f = show(new PbWoDeHangQingFragment());
        assertFalse(PbMineHQDataManager.getInstance().getMineHQUserSettingInfos().isEmpty());
        assertTrue(f.mCurrentChildFragment instanceof PbQiHuoFragment);
        f.getView().findViewById(R.id.img_public_head_right_myhq_setting).performClick();
        assertEquals(PbMyHqHeadSettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchByCodeByNameAndNoMatch() {
        WatchTestSupport.startApp();
        PbStockSearchActivity a = Robolectric.buildActivity(PbStockSearchActivity.class).setup().get();
        ArrayList<PbNameTableItem> byCode = PbStockSearchActivity.search(PbGlobalData.getInstance().getZLHYCodeList().get(0));
        assertFalse(byCode.isEmpty());
        ArrayList<PbNameTableItem> byName = PbStockSearchActivity.search(byCode.get(0).ContractName);
        assertFalse(byName.isEmpty());
        a.doSearch("没有这个合约");
        TextView empty = (TextView) a.findViewById(R.id.tv_search_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(PbStockSearchActivity.NO_MATCH, empty.getText().toString());
        assertNotEquals(null, byName.get(0).ContractID);
    }
}
