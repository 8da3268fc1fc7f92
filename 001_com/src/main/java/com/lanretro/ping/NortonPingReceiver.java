/*
 * Forwards each broadcast it receives to NortonPingService by retargeting the same Intent, so the
 * action and data are kept, and starting the service with it.
 */
package com.lanretro.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NortonPingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            intent.setClass(context, NortonPingService.class);
            context.startService(intent);
            return;
        } catch (Throwable e) {
            if (Log.isLoggable("NortonPing", 3))
                Log.d("NortonPing", "onReceive Fail", e);
        }
    }
}
