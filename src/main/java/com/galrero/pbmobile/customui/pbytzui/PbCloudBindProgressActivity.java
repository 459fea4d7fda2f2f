/*
 * Shows a progress layout and is closed by being started again with the dismissProgress extra. A
 * new instance that carries the extra finishes at once without setting a layout. onNewIntent
 * handles the case where the start reaches the instance that already exists.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galrero.pbmobile.R;

/**
 * Transparent page with a spinner while a cloud-trade binding request runs
 * (PbBindAccountManager's progress page). Started again with "dismissProgress" = true it closes.
 */
public class PbCloudBindProgressActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("dismissProgress", false)) {
            finish();
            return;
        }
        setContentView(R.layout.pb_cloud_bind_progress_activity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("dismissProgress", false)) {
            finish();
        }
    }
}
