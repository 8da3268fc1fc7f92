package com.lanretro.licensemanager.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanretro.monitor.R;

/**
 * Shows the licence details: when it was bought and until when it is valid.
 */
public class LicenseInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_license_infomation);
        ((TextView) findViewById(R.id.license_creation_date)).setText(getIntent().getStringExtra("key_start"));
        ((TextView) findViewById(R.id.license_valid_until)).setText(getIntent().getStringExtra("key_expire"));
    }
}
