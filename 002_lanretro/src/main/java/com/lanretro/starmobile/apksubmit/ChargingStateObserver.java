/*
 * Tracks whether the device is charging from battery broadcasts, keeping the answer in a static
 * flag that the receiver writes and callers read. checkChargingState registers the receiver when
 * needed and waits briefly for a broadcast. unregisterBatteryObserver detaches the receiver but
 * keeps the object for reuse. A switch from charging to not charging also stops the
 * ApkIntentHandle thread.
 */
package com.lanretro.starmobile.apksubmit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanretro.util.CommonUtil;

public class ChargingStateObserver {
    /**
     * Starts false, so until a broadcast arrives every caller is told the device is not charging.
     */
    private static volatile boolean m_isBatteryCharging = false;
    private static BroadcastReceiver m_batteryReceiver_inner = null;
    /**
     * Non-null marks the receiver as registered. m_batteryReceiver_inner holds the single receiver
     * instance, created once and reused for each registration.
     */
    private static BroadcastReceiver m_batteryReceiver = null;

    public static synchronized void setChargingState(boolean bCharging) {
        // Acts only on a change, so repeated broadcasts with the same state neither log nor call
        // stopThread again.
        if (m_isBatteryCharging != bCharging) {
            if (!bCharging) {
                ApkIntentHandle handle = ApkIntentHandle.getInstance();
                handle.stopThread();
            }

            CommonUtil.logd("set power state:" + (bCharging?"true":"false"));

            m_isBatteryCharging = bCharging;
        }
    }

    public static synchronized boolean getChargingState(Context ct) {
        return m_isBatteryCharging;
    }
    
    public static boolean checkChargingState(Context ct){
        ChargingStateObserver.checkBatteryObserver(ct);
        try {
            // Gives a newly registered receiver time to get ACTION_BATTERY_CHANGED, which Android
            // delivers on registration as a sticky broadcast. If the receiver was already
            // registered, this only delays.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        	CommonUtil.logi("interrupt when check charging.");
            return false;
        }

        return ChargingStateObserver.getChargingState(ct);
    }
    
    public static void checkBatteryObserver(Context c){
        if(m_batteryReceiver == null){
            CommonUtil.logi("reg battery observer.");
            try{
                ChargingStateObserver.registerBatteryObserver(c);
            }catch(Exception e){
                CommonUtil.logi("set battery observer failed,may because of register the observer again.");
            }
        }
    }

    public static void unregisterBatteryObserver(Context ct) {
        if (m_batteryReceiver != null) {
        	CommonUtil.logi("unreg battery observer.");
            try{
                ct.unregisterReceiver(m_batteryReceiver);
            }catch(Exception e){
                CommonUtil.logi("the receiver is not registered.");
            }
            m_batteryReceiver = null;
        }
    }

    private static void registerBatteryObserver(Context ct){
        if (m_batteryReceiver_inner == null) {
            m_batteryReceiver_inner = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN);
                    CommonUtil.logi("status: " + status);

                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    CommonUtil.logi("plugged: " + plugged);
                    // charging on USB power, or plugged into AC power
                    if ((status == BatteryManager.BATTERY_STATUS_CHARGING && (plugged == BatteryManager.BATTERY_PLUGGED_USB))
                            || (plugged == BatteryManager.BATTERY_PLUGGED_AC)) {
                        // Reached for AC power with any status, or for USB only while the status
                        // is CHARGING. Any other power source, and no power, counts as not
                        // charging.
                        ChargingStateObserver.setChargingState(true);

                    } else {
                        ChargingStateObserver.setChargingState(false);
                    }
                }
            };
        }
        
        m_batteryReceiver = m_batteryReceiver_inner; 
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ct.registerReceiver(m_batteryReceiver, filter);
    }

}
