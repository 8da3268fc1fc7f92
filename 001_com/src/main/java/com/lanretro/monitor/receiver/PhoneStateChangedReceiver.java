package com.lanretro.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.SettingsStore;

/**
 * Receiver to receive the phone status broadcast messages
 */
public class PhoneStateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        CrashHandler.install(context);
        
        if (action != null && action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                long currentTime = System.currentTimeMillis(); 
                
                String phoneStatus = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                
                if (phoneStatus.equals(TelephonyManager.EXTRA_STATE_IDLE )) {
                    Log.d("HouseKeeper", "setCDMALastEndCallTime:" + currentTime);
                    // The phone is at IDLE state, just update the last call end time
                    SettingsStore.setLastCdmaEndCallTime(context, currentTime);
                }
                
                if (phoneStatus.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    Log.d("HouseKeeper", "setCDMALastCallTime:" + currentTime);
                    // The phone is at OFFHOOK state, just update the last call start time
                    SettingsStore.setLastCdmaCallTime(context, currentTime);
                }                
            }
        }
    }

}
