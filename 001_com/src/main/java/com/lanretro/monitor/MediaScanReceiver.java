package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.licensemanager.LicenseManager;

final class MediaScanReceiver extends BroadcastReceiver {
    final StartActivity activity;
    
    MediaScanReceiver(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            Log.d("StartActivity", "SD card: ACTION_MEDIA_SCANNER_FINISHED!");
            LicenseManager.getChecker(context).isLicenseValid();
        }
    }
}
