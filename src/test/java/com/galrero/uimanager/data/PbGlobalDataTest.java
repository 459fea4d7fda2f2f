/*
 * Checks that a cloud certify token saved through PbGlobalData can be restored after the in-memory
 * copy is cleared. The test stores the token, clears it, reloads it with initTokenInfoFromFile,
 * then checks the token text, user id and expiry. setUp runs the full app start before each test,
 * so preferences and the app config are in place first.
 */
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

/** The cloud certify token: saved, read back and checked for expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbGlobalDataTest {

    @Before
    public void setUp() {
        PbCoreTestSupport.start();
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
        // setCloudCertifyTokenInfo reports whether the JSON was accepted. All seven fields are
        // filled here.
        assertTrue(g.setCloudCertifyTokenInfo(token));

        // Clearing first makes the reads below return what initTokenInfoFromFile loaded rather
        // than the values just set. The test expects 0 from that load.
        g.clearCloudCertifyTokenInfo();
        assertEquals(0, g.initTokenInfoFromFile());
        assertEquals("tk-1", g.getCloudCertifyToken());
        assertEquals(10001L, g.getCloudCertifyUserId());
        // With this begin time and an active time of 120, the token is expected to still be valid.
        assertFalse(g.isCloudCertifyTokenExpired());
    }
}
