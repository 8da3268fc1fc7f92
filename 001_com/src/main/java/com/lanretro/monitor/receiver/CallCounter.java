package com.lanretro.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.monitor.service.UpdateService;
import com.lanretro.monitor.utils.CrashHandler;

/**
 *
 * to listen for the call changed intent
 */
public class CallCounter extends BroadcastReceiver {

    private static long lastCallTime = -1;

    @Override
    public void onReceive(Context ctx, Intent intent) {

        // Install the global exception handler first
        CrashHandler.install(ctx);

        String intentAction = intent.getAction();
        if ((intentAction != null) && (intentAction.equals("com.lanretro.monitor.intent.action.CALL_CHANGED"))) {
            final long now = System.currentTimeMillis();
            //ignore repeated broadcasts within five seconds
            if (Math.abs(now - lastCallTime) >= 5000) {
                Intent intentMaintainer = new Intent(ctx, UpdateService.class);
                intentMaintainer.putExtra("Type", 11);
                intentMaintainer.putExtra("Lock", false);
                intentMaintainer.putExtra("FromReceiver", true);
                ctx.startService(intentMaintainer);
                lastCallTime = System.currentTimeMillis();
            }
        }
    }
}
