package cn.priderex.authsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.priderex.authsdk.StandIn;

import java.io.File;

/**
 * Stands in for the Priderex auth SDK's ID-card camera screen: it returns the picture it is given
 * for its request code ({@link StandIn#pictures}) as the "imagePath" extra, or cancels.
 */
public class IDCardCaptureActivity extends Activity {
    public static final String EXTRA_CODE = "code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = StandIn.pictures.get(getIntent().getIntExtra(EXTRA_CODE, 0));
        if (path != null && new File(path).isFile()) {
            setResult(RESULT_OK, new Intent().putExtra("imagePath", path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
