package com.galrero.uimanager.data;

import static com.galrero.uimanager.PbCoreTestSupport.hq;
import static com.galrero.uimanager.PbCoreTestSupport.reply;
import static com.galrero.uimanager.PbCoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.PbCoreTestSupport;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Market data through the platform callback, the message loop and the quote cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbHQDataManagerTest {
    private static final String SUB_CU = "{\"1\":[{\"2\":\"3000\",\"3\":\"cu2501\"}]}";
    private PbCoreTestSupport.Page page;

    @Before
    public void setUp() throws Exception {
        page = PbCoreTestSupport.startLoggedIn(801300);
    }

    private static PbStockRecord cached(short market, String code) {
        PbStockRecord r = new PbStockRecord();
        return PbHQDataManager.getInstance().getHQData(r, market, code, false) ? r : null;
    }

    @Test
    public void quoteReplyIsCachedByMarketAndCode() throws Exception {
        String reply = "{\"Data\":[{\"10\":\"10007001\",\"11\":\"1090\",\"29\":\"1400\",\"34\":\"1350\","
                + "\"50\":[\"1399\"],\"70\":\"1000\",\"71\":\"510050\",\"73\":\"26000\"}]}";
        PbUIManager.getInstance().getMsgController().DataAllReturn(90000, 0, page.id, page.id, 77, 10, 0, 1, reply.length(), reply);
        reply(page, 90000, 77);

        PbStockRecord r = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData_QQ().getData(r, (short) 1090, "10007001", false));
        assertEquals(1400, r.HQRecord.nLastPrice);
        assertEquals(1399, r.HQRecord.buyPrice[0]);
        assertEquals("510050", r.OptionRecord.StockCode);
        assertEquals("50ETF购12月2600", r.ContractName);
    }

    @Test
    public void loginAndStartupQueriesFillNameTablesAndMarketInfo() throws Exception {
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem((short) 3100, "m2501");
        assertEquals("豆粕2501", item.ContractName);
        assertEquals("DCE", PbHQDataManager.getInstance().getMarketInfo().getItemByMarket((short) 3101).Code);
        assertEquals(3, PbHQDataManager.getInstance().getMarketInfo()
                .searchMarketGroupInfo((short) 3000, null, item.GroupOffset).TradeFields);

        int req = hq().HQQueryGeneralData(page.id, page.id, 999, "");
        reply(page, 90000, req);
        assertTrue(PbHQStartQueryManager.getInstance().isZLHYUpdated());
        assertNotNull(PbHQDataManager.getInstance().getGlobalParam().get("Data"));
    }

    @Test
    public void subscriptionDeliversQuotesThenPushesChanges() throws Exception {
        int req = hq().HQSubscribe(page.id, page.id, 0, SUB_CU);
        Bundle answer = reply(page, 90000, req);
        assertEquals(10, answer.getInt("functionNO"));
        final int first = cached((short) 3000, "cu2501").HQRecord.nLastPrice;
        assertTrue(first > 0);

        hq().applyTrade((short) 3000, "cu2501", first / 10000.0 + 50, 2, 0);
        Bundle push = waitFor(new Callable<Bundle>() {
            public Bundle call() {
                return page.find(1002, 90000, 10);
            }
        });
        assertNotNull(push.getSerializable("jData"));
        assertEquals(first + 500000, cached((short) 3000, "cu2501").HQRecord.nLastPrice);
    }

    @Test
    public void trendAndKLineQueriesComeBackParsed() throws Exception {
        PbStockRecord cu = new PbStockRecord();
        int trendReq = hq().HQQueryTrend(page.id, page.id, (short) 3000, "cu2502", "{\"4\":\"0\",\"5\":\"0\"}");
        JSONObject trendJson = (JSONObject) reply(page, 90000, trendReq).getSerializable("jData");
        ArrayList<PbTrendRecord> trend = PbHQDataManager.getInstance().parseHQTrendData(trendJson, cu);
        assertEquals(151, trend.size());
        assertEquals(901, trend.get(0).time);
        assertTrue(trend.get(150).now > 0 && trend.get(150).average > 0);

        int klineReq = hq().HQQueryHistory(page.id, page.id, (short) 3000, "cu2502", 0, "{\"9\":\"300\"}");
        JSONObject klineJson = (JSONObject) reply(page, 90000, klineReq).getSerializable("jData");
        ArrayList<PbKLineRecord> bars = PbHQDataManager.getInstance().parseHQKLineData(klineJson);
        assertTrue(bars.size() > 100);
        assertTrue(bars.get(0).date < bars.get(bars.size() - 1).date);
        PbKLineRecord last = bars.get(bars.size() - 1);
        assertTrue(last.low <= last.close && last.close <= last.high && last.volume > 0);
    }
}
