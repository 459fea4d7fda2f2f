package cn.priderex.authsdk.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.StandIn;

/**
 * Stands in for the Priderex auth SDK's liveness screen: the face picture it is given
 * ({@link StandIn#facePicture}) becomes PriderexAuthSDK.bestFaceData with result 2008; without
 * one it ends with 2009.
 */
public class LivenessActivity extends Activity {
    public static final String EXTRA_ACTIONS = "actions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] face = StandIn.read(StandIn.facePicture);
        if (face != null && face.length > 0) {
            PriderexAuthSDK.bestFaceData = face;
            setResult(PriderexAuthSDK.RESULT_LIVENESS_PASS);
        } else {
            setResult(PriderexAuthSDK.RESULT_LIVENESS_FAIL);
        }
        finish();
    }
}
