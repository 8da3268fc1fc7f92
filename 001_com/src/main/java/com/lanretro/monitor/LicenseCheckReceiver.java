package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lanretro.licensemanager.LicenseConfigLoader;
import com.lanretro.licensemanager.LicenseConfigLoader.LicenseType;
import com.lanretro.licensemanager.LicenseManager;

final class LicenseCheckReceiver extends BroadcastReceiver {
    final StartActivity activity;
    
    LicenseCheckReceiver(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (Intent.ACTION_TIME_TICK.equals(action)) { 
            activity.pendingCount++;
            
            // Check the license every 15 minutes
            if (activity.pendingCount % 15 == 0) {
                Log.d("StartActivity", "regularly check license !");
                LicenseManager.getChecker(context).isLicenseValid();
                activity.updateLicenseButtons();
            }
            
            LicenseManager.getChecker(context).nextServerCheck(activity);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            LicenseConfigLoader configLoader = new LicenseConfigLoader(activity.getBaseContext());
            String licenseType = configLoader.getLicenseType();

            if (licenseType.equalsIgnoreCase(LicenseType.SAMSUNG_IAB.toString())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI );

                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    Log.d("StartActivity", "Device connected via Wi-Fi");
                    LicenseManager.getChecker(activity.getBaseContext()).isServerLicenseValid(activity);
                }
                
                activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    Log.d("StartActivity", "Device connected via mobile network");
                    LicenseManager.getChecker(activity.getBaseContext()).isServerLicenseValid(activity);
                }
            }
        }
    }
}
