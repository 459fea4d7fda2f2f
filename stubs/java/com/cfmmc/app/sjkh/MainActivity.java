package com.cfmmc.app.sjkh;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stands in for the CFMMC futures account-opening app (com.cfmmc.app.sjkh.MainActivity): shows
 * the broker, phone and channel it was started with (extras brokerId, mobile, channel, packName).
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("期货开户\nbrokerId=" + getIntent().getStringExtra("brokerId")
                + "\nmobile=" + getIntent().getStringExtra("mobile")
                + "\nchannel=" + getIntent().getStringExtra("channel"));
        setContentView(text);
    }
}
