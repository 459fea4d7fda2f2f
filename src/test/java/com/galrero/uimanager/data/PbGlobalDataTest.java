package com.galrero.uimanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrero.uimanager.PbCoreTestSupport;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The app config and header settings read from the unpacked pbres and the assets; the certify token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbGlobalDataTest {

    @Before
    public void setUp() {
        PbCoreTestSupport.start();
    }

    @Test
    public void readsAppConfigAndHeaderSettings() {
        PbGlobalData g = PbGlobalData.getInstance();
        g.setAppComm();

        assertEquals("http://127.0.0.1:18080/certification_WebService/login", g.getCloudCertifyURL());
        assertTrue(g.isHQSupport("8") && g.isTradeSupport("8") && !g.isTradeSupport("9"));
        assertEquals(5, g.getAppNavigatorByLevel(0).mNavigatorArray.size());
        assertEquals(803000, g.getAppNavigatorByLevel(0).mNavigatorArray.get(1).mPageId);

        ArrayList<PbMyTitleSetting> columns = g.getQHTitleSettingArray_DZ();
        assertEquals("最新", columns.get(0).name);
        assertEquals("5", columns.get(0).id);
        assertEquals(7, columns.size());
        assertEquals("最新", g.getSELFTitleSettingArray_DZ().get(0).name);

        assertEquals("602", g.getQHsettingList().get(1).mIds);
        assertEquals("3000", g.getQHsettingList().get(1).getMarketMenuList().get(0).mRules.get(0).mMarketID);
        assertEquals("cu2501", g.getZLHYCodeList().get(0));
        assertEquals("399001", g.getHSZhiShuArray().get(1).ContractID);
    }

    @Test
    public void savesAndReadsCloudCertifyToken() {
        PbGlobalData g = PbGlobalData.getInstance();
        JSONObject token = new JSONObject();
        token.put("token", "tk-1");
        token.put("userId", 10001L);
        token.put("tokenBeginTime", 20991216103000000L);
        token.put("tokenActiveTime", 120L);
        token.put("loginName", "13800000000");
        token.put("pwd", "secret");
        token.put("loginType", "1");
        assertTrue(g.setCloudCertifyTokenInfo(token));

        g.clearCloudCertifyTokenInfo();
        assertEquals(0, g.initTokenInfoFromFile());
        assertEquals("tk-1", g.getCloudCertifyToken());
        assertEquals(10001L, g.getCloudCertifyUserId());
        assertFalse(g.isCloudCertifyTokenExpired());
    }
}
