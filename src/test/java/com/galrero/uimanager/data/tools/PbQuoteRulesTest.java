/*
 * Checks PbSTD's string and time helpers and the quote formatting of PbKDateTools, PbDataTools and
 * PbViewTools on one record built by futures(). The record trades in three sessions, 09:00–10:15,
 * 10:30–11:30 and 13:30–15:00, with times written as HHMM numbers. Prices are stored multiplied by
 * PbViewTools.PRICE_SCALE and printed with no decimals.
 */
package com.galrero.uimanager.data.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbQuoteRulesTest {

    private static PbStockRecord futures() {
        PbStockRecord r = new PbStockRecord();
        r.MarketID = 3000;
        r.PriceDecimal = 0;
        r.TradeFields = 3;
        r.Start = new short[]{900, 1030, 1330, 0};
        r.End = new short[]{1015, 1130, 1500, 0};
        r.HQRecord.nLastClear = 74800 * PbViewTools.PRICE_SCALE;
        r.HQRecord.nLastPrice = 75548 * PbViewTools.PRICE_SCALE;
        return r;
    }

    @Test
    public void configFieldsAndSessions() {
        // Fields are counted from 1, and a missing field gives "".
        assertEquals("SHFE", PbSTD.GetValue("3000|SHFE|上期所", 2, '|'));
        assertEquals("", PbSTD.GetValue("a|b", 3, '|'));
        assertEquals(0, PbSTD.StringToInt("x"));
        assertEquals(12, PbSTD.StringToInt("12.9"));
        assertEquals("12.5", PbSTD.subZeroAndDot("12.50"));
        assertEquals(75, PbSTD.getMinutes(900, 1015));
        // This span crosses midnight: 21:00 to 02:30 is 180 + 150 = 330 minutes.
        assertEquals(330, PbSTD.getMinutes(2100, 230));
        assertEquals(1030, PbSTD.getTimeWithAdd(1015, 15));

        PbStockRecord r = futures();
        assertTrue(PbKDateTools.IsInTradeTime(1400, r));
        // 10:20 falls in the break between 10:15 and 10:30.
        assertFalse(PbKDateTools.IsInTradeTime(1020, r));
        assertEquals(1, PbKDateTools.TimeToPoint(90030, r));
        // TimeToPoint takes HHMMSS. The first session spans 75 minutes, so 10:30:00, the start of
        // the second session, is point 76, and PointToTime labels that point 1031.
        assertEquals(76, PbKDateTools.TimeToPoint(103000, r));
        assertEquals(1031, PbKDateTools.PointToTime(76, r));
    }

    @Test
    public void futuresChangeIsMeasuredFromSettlement() {
        PbStockRecord r = futures();
        assertTrue(PbDataTools.isStockQH(r.MarketID, r.GroupFlag));
        assertEquals("8", PbDataTools.getTradeLoginType(r.MarketID, r.GroupFlag));
        assertEquals("75548", PbViewTools.getStringByFieldID(r, 5));
        // The change is measured from nLastClear: 75548 − 74800 = 748, and 748 / 74800 = 1.00%.
        assertEquals("+748", PbViewTools.getStringByFieldID(r, 32));
        assertEquals("+1.00%", PbViewTools.getStringByFieldID(r, 24));
        // A zero price prints as "----".
        assertEquals("----", PbViewTools.getStringByPrice(0, 0, 2, 1));
        assertEquals("12.34万", PbViewTools.getStringByVolume(1234000, (short) 3000, 10, 2, false, false));
    }
}
