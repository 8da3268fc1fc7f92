/*
 * Responds to a scheduled alarm by starting a live update when the collector permits it, then
 * arranging the next alarm.
 */
package com.lanretro.liveupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.ncwproxy.smrs.collector.Collector;

public class NmuLiveUpdateAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("LiveUpdate", "Receive alarm event on schedule time");
        
        // Only start the update when the collector allows it
        if (Collector.canDoUpdate(context)) {
            LiveupdateManager.getInstance().runUpdate(true);
        }
        // Runs even when the update was skipped, so a refused check still leaves the next alarm
        // set.
        NmuLiveUpdateScheduler.scheduleNextUpdate(context);
    }
}
