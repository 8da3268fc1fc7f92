package com.lanretro.liveupdate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.liveupdate.LiveupdateManager;

public class TimeChangedReceiver extends BroadcastReceiver {
    /**
     * Schedule the next LiveUpdate alarm after the local time has changed
     * 
     * @param context
     *            The context running BroadcastReceiver
     * @param intent
     *            The received intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("LiveUpdate", "Receive local time changed event");
        // Scheduling gets the application context rather than the receiver's, whose lifetime ends
        // with onReceive.
        Context appContext = context.getApplicationContext();
        LiveupdateManager preference = LiveupdateManager.getInstance();
        // Only reschedules; a time change never starts an update by itself.
        preference.scheduleNextUpdate(appContext);
    }
}
