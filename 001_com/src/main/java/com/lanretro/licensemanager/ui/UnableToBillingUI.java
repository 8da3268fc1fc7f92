package com.lanretro.licensemanager.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanretro.monitor.R;

/**
 * Tells the user why the purchase can't be made; closes with RESULT_CANCELED.
 */
public class UnableToBillingUI extends Activity implements View.OnClickListener {
    public static final String REASON_KEY = "reason";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_market_unable_billing_form);
        ((TextView) findViewById(R.id.cause_problem)).setText(getIntent().getCharSequenceExtra(REASON_KEY));
        ((Button) findViewById(R.id.cancel)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
