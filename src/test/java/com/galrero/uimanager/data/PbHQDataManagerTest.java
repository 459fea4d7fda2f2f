/*
 * Sends market data through the same path the platform uses. A raw JSON reply is handed to the UI
 * manager's message controller, after which PbHQDataManager's quote cache holds the record and the
 * page receives message 1000. Each test starts logged in on page 801300, so the name tables and
 * market info loaded during login are already present. The second test also sends a general-data
 * query through the market-data module and checks what the startup query manager and global
 * parameters hold afterwards.
 */
package com.galrero.uimanager.data;

import static com.galrero.uimanager.PbCoreTestSupport.hq;
import static com.galrero.uimanager.PbCoreTestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.PbCoreTestSupport;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Market data through the platform callback and the message loop: the quote cache, name tables and market info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbHQDataManagerTest {
    private PbCoreTestSupport.Page page;

    @Before
    public void setUp() throws Exception {
        page = PbCoreTestSupport.startLoggedIn(801300);
    }

    @Test
    public void quoteReplyIsCachedByMarketAndCode() throws Exception {
        String reply = "{\"Data\":[{\"10\":\"10007001\",\"11\":\"1090\",\"29\":\"1400\",\"34\":\"1350\","
                + "\"50\":[\"1399\"],\"70\":\"1000\",\"71\":\"510050\",\"73\":\"26000\"}]}";
        // DataAllReturn is called directly, as the platform callback would call it. The page id is
        // passed twice, 77 is the request number that reply() waits for below, and the length of
        // the JSON text goes alongside it.
        PbUIManager.getInstance().getMsgController().DataAllReturn(90000, 0, page.id, page.id, 77, 10, 0, 1, reply.length(), reply);
        // Waiting for the page's message ensures the controller has handled the reply before the
        // cache is read.
        reply(page, 90000, 77);

        PbStockRecord r = new PbStockRecord();
        // The lookup key is market 1090 and code 10007001, the values of fields 11 and 10 in the
        // reply. The expected prices 1400 and 1399 are field 29 and the first entry of field 50.
        assertTrue(PbHQDataManager.getInstance().getHQData_QQ().getData(r, (short) 1090, "10007001", false));
        assertEquals(1400, r.HQRecord.nLastPrice);
        assertEquals(1399, r.HQRecord.buyPrice[0]);
        assertEquals("510050", r.OptionRecord.StockCode);
        assertEquals("50ETF购12月2600", r.ContractName);
    }

    @Test
    public void loginAndStartupQueriesFillNameTablesAndMarketInfo() throws Exception {
        // Filled during login, which setUp waits for, so no request is made here.
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem((short) 3100, "m2501");
        assertEquals("豆粕2501", item.ContractName);
        assertEquals("DCE", PbHQDataManager.getInstance().getMarketInfo().getItemByMarket((short) 3101).Code);
        // The group is found through the item's GroupOffset under market 3000.
        assertEquals(3, PbHQDataManager.getInstance().getMarketInfo()
                .searchMarketGroupInfo((short) 3000, null, item.GroupOffset).TradeFields);

        // The request number returned here is what reply() matches under module 90000 among the
        // page's messages.
        int req = hq().HQQueryGeneralData(page.id, page.id, 999, "");
        reply(page, 90000, req);
        assertTrue(PbHQStartQueryManager.getInstance().isZLHYUpdated());
        assertNotNull(PbHQDataManager.getInstance().getGlobalParam().get("Data"));
    }
}
