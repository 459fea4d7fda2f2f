/*
 * Checks that the watchlist in PbSelfStockManager follows the user set by modifySelfStockParam. A
 * stock added for one user is stored for that user. Syncing as another user empties the local
 * list, and syncing back as the first user restores it. Every add and sync returns a request
 * number, and the test waits for module 90005's reply before reading the list, so the list is
 * always read after the reply has been handled.
 */
package com.galrero.uimanager.data;

import static com.galrero.uimanager.PbCoreTestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.uimanager.PbCoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The watchlist kept by the store per user, synced back into the app's list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbSelfStockManagerTest {

    @Test
    public void addedStockReachesStoreAndComesBackOnSync() throws Exception {
        PbCoreTestSupport.Page page = PbCoreTestSupport.startLoggedIn(803000);
        PbSelfStockManager m = PbSelfStockManager.getInstance();
        // The token and user id set here are the ones the following add is sent under.
        m.modifySelfStockParam(false, "tk", 20001L);
        PbCodeInfo cu = new PbCodeInfo();
        cu.MarketID = 3000;
        cu.ContractID = "cu2501";
        ArrayList<PbCodeInfo> add = new ArrayList<PbCodeInfo>();
        add.add(cu);
        reply(page, 90005, m.addSelfStock(page.id, page.id, "tk", add));
        assertTrue(m.isStockExist("cu2501", 3000));

        m.modifySelfStockParam(false, "tk2", 20002L);
        reply(page, 90005, m.sycSelfStock(page.id, page.id));
        // User 20002 has nothing stored, so the sync leaves the list empty.
        assertEquals(0, m.getSelfStockNum());

        m.modifySelfStockParam(false, "tk", 20001L);
        reply(page, 90005, m.sycSelfStock(page.id, page.id));
        // Back as user 20001, the sync restores the single stock added earlier.
        assertEquals(1, m.getSelfStockNum());
        assertEquals("cu2501", m.getSelfStockByIndex(0).ContractID);

        // a stock of a market whose code table is not loaded is kept, not dropped and deleted
        PbCodeInfo lme = new PbCodeInfo();
        lme.MarketID = 8100;
        lme.ContractID = "CA3M";
        add.set(0, lme);
        reply(page, 90005, m.addSelfStock(page.id, page.id, "tk", add));
        reply(page, 90005, m.sycSelfStock(page.id, page.id));
        assertTrue(m.isStockExist("CA3M", 8100));
        // A second sync still finds both stocks: cu2501 of market 3000 and CA3M of 8100, so the
        // count is 2.
        reply(page, 90005, m.sycSelfStock(page.id, page.id));
        assertEquals(2, m.getSelfStockNum());
    }
}
