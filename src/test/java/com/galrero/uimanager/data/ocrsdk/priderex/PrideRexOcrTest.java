/*
 * Checks ID-card OCR end to end. PrideRexOcr.startOcr opens OCRIDActivity for request
 * REQUEST_OCRID_CODE, capture taps each side's picture and feeds the capture activity's result
 * back, and tapRecognise presses the button. returnToPage then hands OCRIDActivity's result to
 * PrideRexOcr.onActivityResult, as the page would. A successful recognition closes the screen with
 * RESULT_OK and sends the card with both pictures. With StandIn.card null, the screen stays open
 * and shows a toast, and a back press yields ERRCODE_USER_RETURNED.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.priderex.OCRIDActivity;
import com.galrero.uimanager.data.ocrsdk.IdentTestSupport;
import com.galrero.uimanager.data.ocrsdk.IdentTestSupport.PageHandler;

import cn.priderex.authsdk.StandIn;
import cn.priderex.authsdk.ui.IDCardCaptureActivity;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** ID-card OCR for H5: PrideRexOcr opens OCRIDActivity, which captures, recognises and answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrideRexOcrTest {
    private Activity page;
    private PageHandler handler;

    @Before
    public void setUp() throws Exception {
        IdentTestSupport.setUp();
        // This is set before startOcr so the OCR intent targets OCRIDActivity.
        PrideRexOcr.setOcrActivity(OCRIDActivity.class);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new PageHandler();
    }

    /** startOcr opens the OCR screen for request 101. */
    private OCRIDActivity openOcrScreen() {
        new PrideRexOcr(handler, page).startOcr();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Const.REQUEST_OCRID_CODE, started.requestCode);
        assertEquals(OCRIDActivity.class.getName(), started.intent.getComponent().getClassName());
        // A full setup() is needed so the views exist and accept clicks.
        return Robolectric.buildActivity(OCRIDActivity.class, started.intent).setup().get();
    }

    /** A tap on the side's picture opens the camera stand-in, whose picture comes back. */
    private void capture(OCRIDActivity ocr, int viewId) throws Exception {
        final ImageView image = ocr.findViewById(viewId);
        image.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(ocr).getNextStartedActivityForResult();
        // Only create() runs, and the capture result is read from the shadow right after, so the
        // capture activity is expected to set its result during create.
        ActivityController<IDCardCaptureActivity> controller = Robolectric.buildActivity(IDCardCaptureActivity.class, camera.intent).create();
        ShadowActivity shot = shadowOf(controller.get());
        // receiveResult matches the started intent to its request code and delivers the picture to
        // OCRIDActivity.
        shadowOf(ocr).receiveResult(camera.intent, shot.getResultCode(), shot.getResultIntent());
        // The picture is shown asynchronously, so the wait ends once the view has a drawable.
        IdentTestSupport.waitFor(() -> image.getDrawable() != null);
    }

    /** The button under the pictures. */
    private void tapRecognise(OCRIDActivity ocr) {
        ViewGroup content = (ViewGroup) ocr.findViewById(R.id.demo_img_id_back).getParent();
        // The button is taken as the last child of the back picture's parent, so moving it in the
        // layout breaks this lookup.
        content.getChildAt(content.getChildCount() - 1).performClick();
    }

    private void returnToPage(OCRIDActivity ocr) throws Exception {
        ShadowActivity shadow = shadowOf(ocr);
        // The request code and result are passed exactly as the page's onActivityResult would
        // receive them.
        PrideRexOcr.onActivityResult(Const.REQUEST_OCRID_CODE, shadow.getResultCode(), shadow.getResultIntent(), handler, page);
        IdentTestSupport.waitFor(() -> !handler.messages.isEmpty());
    }

    @Test
    public void recognisedCardReachesThePageWithBothPictures() throws Exception {
        OCRIDActivity ocr = openOcrScreen();
        capture(ocr, R.id.demo_img_id_front);
        capture(ocr, R.id.demo_img_id_back);

        tapRecognise(ocr);
        // Recognition is asynchronous; the wait ends once OCRIDActivity has closed itself.
        IdentTestSupport.waitFor(ocr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());

        returnToPage(ocr);
        assertEquals(1000, handler.messages.get(0).what);
        assertEquals(Const.ID_OCR_ONLY, handler.last().getInt("functionNO"));
        assertEquals(Const.ERRCODE_OK, handler.last().getString(Const.KEY_ERRORCODE));
        String data = handler.last().getString(Const.KEY_DATA);
        assertTrue(data.startsWith("___jsonObject:"));
        JSONObject card = (JSONObject) JSONValue.parse(data.substring("___jsonObject:".length()));
        assertEquals(StandIn.card.getName(), card.getAsString("name"));
        assertEquals(StandIn.card.getIdCard(), card.getAsString("cardId"));
        assertEquals(StandIn.card.getValidateTo(), card.getAsString("validateTo"));
        // The pictures are Base64 without line breaks; decoding each to a non-empty array shows
        // both sides were sent.
        assertTrue(Base64.decode(card.getAsString(Const.ID_FRONT), Base64.NO_WRAP).length > 0);
        assertTrue(Base64.decode(card.getAsString(Const.ID_BACK), Base64.NO_WRAP).length > 0);
    }

    @Test
    public void failedRecognitionKeepsTheScreenAndTheUserReturnsTheErrorCode() throws Exception {
        // A null StandIn.card makes recognition fail for the rest of this test.
        StandIn.card = null;
        OCRIDActivity ocr = openOcrScreen();
        capture(ocr, R.id.demo_img_id_front);
        capture(ocr, R.id.demo_img_id_back);

        tapRecognise(ocr);
        IdentTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // This is the failure message OCRIDActivity shows as a toast while it stays open.
        assertEquals("身份证识别失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ocr.isFinishing());

        ocr.onBackPressed();
        // Leaving by back press sets RESULT_CANCELED, which reaches the page as
        // ERRCODE_USER_RETURNED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ocr).getResultCode());
        returnToPage(ocr);
        assertEquals(Const.ID_OCR_ONLY, handler.last().getInt("functionNO"));
        assertEquals(Const.ERRCODE_USER_RETURNED, handler.last().getString(Const.KEY_ERRORCODE));
    }
}
