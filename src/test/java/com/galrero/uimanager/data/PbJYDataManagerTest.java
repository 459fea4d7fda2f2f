/*
 * Logs in a trade account through the trade module and registers the session in PbJYDataManager
 * the way the login page does. It then checks the lookups by cid, the login list and a money
 * query. login sends WTLogin and waits for the 6011 answer whose reservId equals the returned cid.
 * loginAndRegister builds the PbUser and PbTradeData from the first data row of that answer, and
 * it must finish before Request_Money, which is given the same cid.
 */
package com.galrero.uimanager.data;

import static com.galrero.uimanager.PbCoreTestSupport.reply;
import static com.galrero.uimanager.PbCoreTestSupport.trade;
import static com.galrero.uimanager.PbCoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.PbCoreTestSupport;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** Trade sessions: registering under the cid, the login list and a money query of the session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbJYDataManagerTest {
    private PbCoreTestSupport.Page page;

    @Before
    public void setUp() throws Exception {
        page = PbCoreTestSupport.startLoggedIn(802002);
    }

    /** Sends the login as the login page does; returns the 6011 reply of the new cid. */
    private Bundle login(String type, String account, String password) throws Exception {
        // WTLogin returns the cid at once. The answer arrives later as message 1000 of module
        // 90002, function 6011.
        final int cid = trade().WTLogin(page.id, page.id, type.getBytes(), "0".getBytes(), account.getBytes(),
                password.getBytes(), 0, "{}");
        return waitFor(new Callable<Bundle>() {
            public Bundle call() {
                Bundle b = page.find(1000, 90002, 6011);
                // find only returns the first 6011 answer on the page. If that answer belonged to
                // another cid, this condition stays null and the wait times out instead of
                // matching a later one.
                return b != null && b.getInt("reservId") == cid ? b : null;
            }
        });
    }

    /** Login and registration as the login page's handleLoginData does; returns the cid. */
    private int loginAndRegister() throws Exception {
        Bundle b = login("8", "800001", "123456");
        int cid = b.getInt("reservId");
        // jData holds the parsed reply. Its data array's first row supplies field 51, copied into
        // zjzh, and field 4, copied into session.
        JSONObject row = (JSONObject) ((JSONArray) ((JSONObject) b.getSerializable("jData")).get("data")).get(0);
        PbTradeData data = new PbTradeData(null);
        data.zjzh = row.getAsString("51");
        data.session = row.getAsString("4");
        data.mTradeLoginFlag = true;
        PbUser user = new PbUser("8", "0", "800001");
        user.setCid(cid);
        // The user and the trade data are stored under the same cid that the user was given.
        // setCurrentCid then makes it the current session.
        PbJYDataManager.getInstance().addUserAndTradeData(user, data, cid);
        PbJYDataManager.getInstance().setCurrentCid(cid);
        return cid;
    }

    private JSONArray rows(JSONObject json) {
        return (JSONArray) json.get("data");
    }

    @Test
    public void loginReplyRegistersUserAndTradeDataUnderItsCid() throws Exception {
        int cid = loginAndRegister();
        // zjzh came from field 51 of the login reply, so this checks that the reply reports the
        // account that logged in.
        assertEquals("800001", PbJYDataManager.getInstance().getCurrentTradeData(cid).zjzh);
        assertEquals("8", PbJYDataManager.getInstance().getLoginTypeByCid(cid));
        JSONObject list = (JSONObject) JSONValue.parse(PbJYDataManager.getInstance().getLoginList());
        // The list is checked as text for the pair "CID":<cid> with the number unquoted.
        assertTrue(list.toJSONString().contains("\"CID\":" + cid));

        // Request_Money returns its request number. Once that reply reaches the page, the result
        // is expected in the session's trade data through GetMoney.
        reply(page, 90002, PbJYDataManager.getInstance().Request_Money(cid, page.id, page.id));
        JSONObject money = (JSONObject) rows(PbJYDataManager.getInstance().getCurrentTradeData(cid).GetMoney()).get(0);
        assertEquals("800001", money.getAsString("51"));
        // Field 111 is parsed as a number and must be greater than zero.
        assertTrue(PbSTD.StringToDouble(money.getAsString("111")) > 0);
    }
}
