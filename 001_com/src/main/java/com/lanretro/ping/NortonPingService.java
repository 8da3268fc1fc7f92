/*
 * Handles each intent on the IntentService worker thread and picks ping work by action. Boot
 * schedules the weekly ping. A replacement of this app's own package calls sendWeeklyPingAlways.
 * TIME_SET sends nothing. Any other action sends the installation, weekly, conversion and function
 * pings and registers, all with the same PingTarget. Every path then schedules the weekly ping,
 * and any Throwable is discarded.
 */
package com.lanretro.ping;

import android.app.IntentService;
import android.content.Intent;

public class NortonPingService extends IntentService {
    public NortonPingService() {
        super("NortonPingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                PingHelper.scheduleWeeklyPing(this);
            } else if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
                // Replacements of other packages, or a null data string, skip the ping and go
                // straight to scheduling.
                String str = intent.getDataString();
                // skip the "package:" prefix of the data string
                if (str != null)
                    if (str.substring(8).equals(getPackageName()))
                        PingHelper.sendWeeklyPingAlways(this, new PingTarget("Example Toolkit App", "12098"), true, true);
            } else if (!"android.intent.action.TIME_SET".equals(intent.getAction())) {
                PingHelper.sendInstallationPing(this, new PingTarget("Example Toolkit App", "12098"));
                PingHelper.sendWeeklyPing(this, new PingTarget("Example Toolkit App", "12098"));
                PingHelper.sendConversionPing(this, new PingTarget("Example Toolkit App", "12098"));
                PingHelper.sendFunctionWeeklyPing(this, new PingTarget("Example Toolkit App", "12098"));
                PingRegistrar.register(this, new PingTarget("Example Toolkit App", "12098"));
            }
            // Reached after every branch, including the boot branch, which has already scheduled
            // once above.
            PingHelper.scheduleWeeklyPing(this);
        } catch (Throwable e) {
        }
    }
}
