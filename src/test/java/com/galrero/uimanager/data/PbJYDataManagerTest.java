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

/** Trade sessions: login replies, registering under the cid, orders, queries and cancels. */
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
        final int cid = trade().WTLogin(page.id, page.id, type.getBytes(), "0".getBytes(), account.getBytes(),
                password.getBytes(), 0, "{}");
        return waitFor(new Callable<Bundle>() {
            public Bundle call() {
                Bundle b = page.find(1000, 90002, 6011);
                return b != null && b.getInt("reservId") == cid ? b : null;
            }
        });
    }

    /** Login and registration as the login page's handleLoginData does; returns the cid. */
    private int loginAndRegister() throws Exception {
        Bundle b = login("8", "800001", "123456");
        int cid = b.getInt("reservId");
        JSONObject row = (JSONObject) ((JSONArray) ((JSONObject) b.getSerializable("jData")).get("data")).get(0);
        PbTradeData data = new PbTradeData(null);
        data.zjzh = row.getAsString("51");
        data.session = row.getAsString("4");
        data.mTradeLoginFlag = true;
        PbUser user = new PbUser("8", "0", "800001");
        user.setCid(cid);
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
        assertEquals("800001", PbJYDataManager.getInstance().getCurrentTradeData(cid).zjzh);
        assertEquals("8", PbJYDataManager.getInstance().getLoginTypeByCid(cid));
        JSONObject list = (JSONObject) JSONValue.parse(PbJYDataManager.getInstance().getLoginList());
        assertTrue(list.toJSONString().contains("\"CID\":" + cid));

        reply(page, 90002, PbJYDataManager.getInstance().Request_Money(cid, page.id, page.id));
        JSONObject money = (JSONObject) rows(PbJYDataManager.getInstance().getCurrentTradeData(cid).GetMoney()).get(0);
        assertEquals("800001", money.getAsString("51"));
        assertTrue(PbSTD.StringToDouble(money.getAsString("111")) > 0);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject r = (JSONObject) login("8", "800001", "000000").getSerializable("jData");
        assertTrue(PbSTD.StringToInt(r.getAsString("1")) < 0);
        assertEquals("密码错误", r.getAsString("2"));
    }

    @Test
    public void crossingOrderTradesIntoPositionsMoneyAndDeals() throws Exception {
        int cid = loginAndRegister();
        PbJYDataManager m = PbJYDataManager.getInstance();
        reply(page, 90002, m.Request_Money(cid, page.id, page.id));
        double before = PbSTD.StringToDouble(((JSONObject) rows(m.getCurrentTradeData(cid).GetMoney()).get(0)).getAsString("111"));

        int req = trade().WTRequest(page.id, page.id, cid, 6021,
                "{\"54\":\"SHFE\",\"63\":\"cu2502\",\"112\":\"0\",\"117\":\"0\",\"129\":\"99990\",\"130\":\"2\"}");
        String orderNo = ((JSONObject) rows((JSONObject) reply(page, 90002, req).getSerializable("jData")).get(0)).getAsString("65");
        reply(page, 90002, m.Request_HoldStock(cid, page.id, page.id, "", ""));
        reply(page, 90002, m.Request_Money(cid, page.id, page.id));
        reply(page, 90002, m.Request_DRCJ(cid, page.id, page.id));

        PbTradeData data = m.getCurrentTradeData(cid);
        String held = "";
        for (Object o : rows(data.GetHoldStock())) {
            if ("cu2502".equals(((JSONObject) o).getAsString("63"))) {
                held = ((JSONObject) o).getAsString("135");
            }
        }
        assertTrue(PbSTD.StringToInt(held) >= 2);
        assertTrue(PbSTD.StringToDouble(((JSONObject) rows(data.GetMoney()).get(0)).getAsString("111")) < before);
        assertTrue(rows(data.GetDRCJ()).toJSONString().contains("\"65\":\"" + orderNo + "\""));
    }

    @Test
    public void restingOrderShowsInOrdersAndCanBeCancelled() throws Exception {
        final int cid = loginAndRegister();
        final PbJYDataManager m = PbJYDataManager.getInstance();
        int req = trade().WTRequest(page.id, page.id, cid, 6021,
                "{\"54\":\"SHFE\",\"63\":\"al2501\",\"112\":\"0\",\"117\":\"0\",\"129\":\"100\",\"130\":\"1\"}");
        final String orderNo = ((JSONObject) rows((JSONObject) reply(page, 90002, req).getSerializable("jData")).get(0)).getAsString("65");
        reply(page, 90002, m.Request_DRWT(cid, page.id, page.id));
        JSONObject order = null;
        for (Object o : rows(m.getCurrentTradeData(cid).GetDRWT())) {
            if (orderNo.equals(((JSONObject) o).getAsString("65"))) {
                order = (JSONObject) o;
            }
        }
        assertEquals("0", order.getAsString("156"));

        int cancel = m.Request_WTCD(cid, page.id, page.id, orderNo, order.getAsString("66"), "", order.getAsString("54"),
                order.getAsString("63"), "", "", null);
        assertEquals("0", ((JSONObject) reply(page, 90002, cancel).getSerializable("jData")).getAsString("1"));
        String status = waitFor(new Callable<String>() {
            public String call() {
                for (Object o : rows(m.getCurrentTradeData(cid).GetDRWT())) {
                    if (orderNo.equals(((JSONObject) o).getAsString("65")) && "3".equals(((JSONObject) o).getAsString("156"))) {
                        return "3";
                    }
                }
                return null;
            }
        });
        assertEquals("3", status);
    }
}
