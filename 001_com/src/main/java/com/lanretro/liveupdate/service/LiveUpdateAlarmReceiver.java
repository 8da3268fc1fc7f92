package com.lanretro.liveupdate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.liveupdate.LiveupdateManager;

/**
 * Always starts an update on each alarm, with no collector check, then reschedules.
 */
public class LiveUpdateAlarmReceiver extends BroadcastReceiver {
    /**
     * Start LiveUpdate and schedule the next LiveUpdate alarm
     * 
     * @param context
     *            The context running BroadcastReceiver
     * @param intent
     *            The received intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("LiveUpdate", "Receive alarm event on schedule time");
        // Despite its name, this holds the LiveupdateManager instance that both starts the update
        // and reschedules.
        LiveupdateManager preference = LiveupdateManager.getInstance();
        
        // Kick off Update
        preference.runUpdate(true);
        // Reset update schedule
        preference.scheduleNextUpdate(context);
    }
}
