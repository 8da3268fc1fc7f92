package com.lanretro.monitor;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Target of the roaming data notification: takes the user to the system's
 * data roaming settings.
 */
public class TransferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("com.lanretro.data.ROAMING".equals(getIntent().getAction())) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(4);
            try {
                startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
            } catch (Exception e) {
                Log.e("HouseKeeper", "No data roaming settings screen", e);
            }
        }
        finish();
    }
}
