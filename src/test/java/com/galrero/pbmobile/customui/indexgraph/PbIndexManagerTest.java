/*
 * Checks the indicator engine after PbIndexManager loads its definitions from the app's files,
 * using a ten-bar series rising by one. The MA indicator is checked for its default parameters and
 * values, and MACD for values under short user parameters. getIndexData returns one array per
 * indicator line, indexed by bar. MACD's parameters are put back at the end because the singleton
 * keeps them for later tests.
 */
package com.galrero.pbmobile.customui.indexgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.uimanager.data.PbKLineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Indicator values through the engine the charts use: MA and MACD on a known rising series. */
@RunWith(RobolectricTestRunner.class)
public class PbIndexManagerTest {

    private static ArrayList<PbKLineRecord> series() {
        ArrayList<PbKLineRecord> list = new ArrayList<PbKLineRecord>();
        for (int c = 10; c < 20; c++) {
            PbKLineRecord r = new PbKLineRecord();
            // All four prices of a bar are equal, so closes run from 10 to 19 whichever price
            // field an indicator uses.
            r.open = r.high = r.low = r.close = c;
            list.add(r);
        }
        return list;
    }

    @Test
    public void maAndMacdValues() {
        PbIndexManager m = PbIndexManager.getInstance();
        m.initIndexFromFile(RuntimeEnvironment.getApplication());
        PbIndexBean ma = m.getIndexByID("MA");
        assertEquals(Arrays.asList("5", "10", "20", "40", "60"), ma.getDefaultParams());
        double[][] maData = m.createIndexImpl(ma).getIndexData(0, 10, series(), 10);
        // The first MA line has period 5, so bars 0 to 3 have no full window and hold NaN. Bar 9
        // averages 15 to 19, which gives 17.
        assertTrue(Double.isNaN(maData[0][3]));
        assertEquals(12.0, maData[0][4], 1e-9);   // (10+11+12+13+14)/5
        assertEquals(17.0, maData[0][9], 1e-9);

        PbIndexBean macd = m.getIndexByID("MACD");
        macd.setUserParams(Arrays.asList("2", "4", "3"));
        double[][] d = m.createIndexImpl(macd).getIndexData(0, 10, series(), 10);
        // EMA2 = 10, 32/3; EMA4 = 10, 10.4 -> DIF 0.2667, DEA = EMA3(DIF) 0.1333, MACD = 2*(DIF-DEA)
        assertEquals(0.0, d[0][0], 1e-9);
        assertEquals(32.0 / 3 - 10.4, d[0][1], 1e-9);
        // DEA uses a weight of 2/(3+1) = 0.5 starting from 0, so on bar 1 it is half of DIF. MACD
        // = 2 × (DIF − DIF/2) then equals DIF.
        assertEquals((32.0 / 3 - 10.4) / 2, d[1][1], 1e-9);
        assertEquals(32.0 / 3 - 10.4, d[2][1], 1e-9);
        // Restores the defaults on the shared singleton.
        macd.setUserParams(macd.getDefaultParams());
    }
}
