/*
 * Runs the PrideRex liveness and identity flows under Robolectric against a bare host activity,
 * with a PageHandler collecting the messages the code under test sends to the page. Each test
 * starts a flow, polls until the handler holds a message, then checks the function number, the
 * error code and the JSON payload of the last message. The failure cases swap the static
 * Const.BASE_URL for an unanswering address and put it back afterwards, so any code reading that
 * static meanwhile sees the swapped url.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galrero.uimanager.data.ocrsdk.IdentTestSupport;
import com.galrero.uimanager.data.ocrsdk.IdentTestSupport.PageHandler;

import cn.priderex.authsdk.StandIn;
import cn.priderex.authsdk.ui.LivenessActivity;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Liveness with face compare, and the NAME_ID identity transaction, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrideRexIdentityTest {
    private Activity page;
    private PageHandler handler;

    @Before
    public void setUp() throws Exception {
        IdentTestSupport.setUp();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new PageHandler();
    }

    private static JSONObject data(PageHandler handler) {
        // The data string starts with a "___jsonObject:" prefix before the JSON text, so cutting
        // off that prefix's length leaves text JSONValue can parse; the cast throws
        // ClassCastException if the text is not a JSON object.
        return (JSONObject) JSONValue.parse(handler.last().getString(Const.KEY_DATA).substring("___jsonObject:".length()));
    }

    @Test
    public void livenessFacePictureIsComparedAndTheVerdictReachesThePage() throws Exception {
        new PrideRexRemote(handler, page).startLivenessTest("{\"token\":\"h5-token\"}");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The remote has to start LivenessActivity for a result with request code 802, and that
        // same code is passed back to onActivityResult below.
        assertEquals(802, started.requestCode);
        assertEquals(LivenessActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only onCreate of the liveness screen runs here, and the result code and intent it sets
        // are what get passed back as the SDK's verdict.
        ShadowActivity liveness = shadowOf(Robolectric.buildActivity(LivenessActivity.class, started.intent).create().get());

        PrideRexRemote.onActivityResult(started.requestCode, liveness.getResultCode(), liveness.getResultIntent(), handler, page);
        // The verdict reaches the handler asynchronously, so the assertions wait until at least
        // one message has arrived.
        IdentTestSupport.waitFor(() -> !handler.messages.isEmpty());
        assertEquals(1000, handler.messages.get(0).what);
        assertEquals(Const.ID_LIVENESS, handler.last().getInt("functionNO"));
        assertEquals("0", handler.last().getString(Const.KEY_ERRORCODE));
        assertEquals("1", data(handler).getAsString("pass"));
    }

    @Test
    public void authProcessRegistersRunsTheSdkAndSendsTheQueriedIdentity() throws Exception {
        PrideRexManager manager = new PrideRexManager(handler, page);
        // The live test is started before the auth process, the same order in both auth tests.
        manager.startLiveTest();
        manager.startAuthProcess();
        IdentTestSupport.waitFor(() -> !handler.messages.isEmpty());

        assertEquals(Const.IDOCR_H5_FUNCNO, handler.last().getInt("functionNO"));
        assertEquals(Const.ERRCODE_OK, handler.last().getString(Const.KEY_ERRORCODE));
        JSONObject identity = data(handler);
        assertEquals(StandIn.card.getName(), identity.getAsString("name"));
        assertEquals(StandIn.card.getIdCard(), identity.getAsString("cardId"));

        // The transaction goes to the [OCR] url of the config: where that url does not answer, it fails.
        handler.messages.clear();
        pageGetsAnErrorWithTheServiceDown(manager::startAuthProcess);
    }

    @Test
    public void authProcessTellsThePageWhenTheResultQueryGetsNoReply() throws Exception {
        PrideRexManager manager = new PrideRexManager(handler, page);
        manager.startLiveTest();
        manager.startAuthProcess();
        // The transaction is registered and the SDK's verdict waits on the main looper; then the
        // service stops answering, so the result query that follows the verdict gets no reply.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // Nothing new is started; only the result query already pending runs while the url is
        // down.
        pageGetsAnErrorWithTheServiceDown(() -> { });
    }

    /** Runs whileDown with the [OCR] url on a port that does not answer, then waits for the page's error. */
    private void pageGetsAnErrorWithTheServiceDown(Runnable whileDown) throws Exception {
        String configured = Const.BASE_URL;
        // Port 1 on the loopback address is expected to have no listener, so the request fails
        // instead of reaching the configured service.
        Const.BASE_URL = "http://127.0.0.1:1";
        try {
            whileDown.run();
            IdentTestSupport.waitFor(() -> !handler.messages.isEmpty());
            assertEquals(Const.ERRCODE_GENERAL_ERR, handler.last().getString(Const.KEY_ERRORCODE));
        } finally {
            // Restoring the url in finally keeps later tests on the configured url even when the
            // assertion above fails.
            Const.BASE_URL = configured;
        }
    }
}
