/*
 * Tests the watchlist edit page on four stored contracts: a pin, a drag and a two-row delete each
 * go to the watchlist store, and codes() reads the store back as "market|code" strings, which
 * await compares because the store replies asynchronously. Afterwards the watchlist page must list
 * only the contracts that remain, in the stored order.
 */
package com.galrero.pbmobile.selfstock;

import static com.galrero.pbmobile.selfstock.WatchTestSupport.await;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.codes;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.drag;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.layout;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.openWatchlist;
import static com.galrero.pbmobile.selfstock.WatchTestSupport.setWatchlist;
import static org.junit.Assert.assertEquals;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.dslv.PbDragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The watchlist edit page (803001): pin, drag, delete through the watchlist store; the list follows. */
@RunWith(RobolectricTestRunner.class)
public class PbSelfStockEditActivityTest {

    @Test
    public void pinDragAndDeleteReachTheStoreAndTheWatchlistFollows() {
        setWatchlist(3000, "cu2501", 3000, "al2501", 3100, "m2501", 3200, "SR501");
        PbSelfStockEditActivity a = Robolectric.buildActivity(PbSelfStockEditActivity.class).setup().get();
        PbDragSortListView lv = (PbDragSortListView) a.findViewById(R.id.lv_selfstock_edit);
        assertEquals(4, lv.getAdapter().getCount());

        // The list is laid out again before each step, since the step before changed its rows and
        // the children must exist for getChildAt.
        layout(lv);
        lv.getChildAt(2).findViewById(R.id.iv_selfstock_edit_top).performClick();
        // Pinning the third row, m2501, moves it to the front and keeps the others in order.
        await("pinned", () -> codes().equals(Arrays.asList("3100|m2501", "3000|cu2501", "3000|al2501", "3200|SR501")));

        layout(lv);
        // Dragging row 0 to position 3 moves m2501 from the front to the end.
        drag(lv, 0, 3);
        await("dragged", () -> codes().equals(Arrays.asList("3000|cu2501", "3000|al2501", "3200|SR501", "3100|m2501")));

        layout(lv);
        // Tapping rows 0 and 2 marks cu2501 and SR501; the delete button removes both and leaves
        // al2501 and m2501.
        lv.getChildAt(0).performClick();
        lv.getChildAt(2).performClick();
        a.findViewById(R.id.tv_selfstock_delete).performClick();
        await("deleted", () -> codes().equals(Arrays.asList("3000|al2501", "3100|m2501")));
        assertEquals(2, lv.getAdapter().getCount());

        PbTListView watch = (PbTListView) openWatchlist().getView().findViewById(R.id.lv_pb_mystock_listview);
        ArrayList<String> shown = new ArrayList<String>();
        // Starting at the header count skips the header views, so only contract rows are read.
        for (int i = watch.getHeaderViewsCount(); i < watch.getAdapter().getCount(); i++) {
            shown.add(((PbNameTableItem) watch.getItemAtPosition(i)).ContractID);
        }
        assertEquals(Arrays.asList("al2501", "m2501"), shown);
    }
}
