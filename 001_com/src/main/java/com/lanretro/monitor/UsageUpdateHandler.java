/*
 * Handles message code 2 on the handler's thread by redrawing mobile usage, plus Wi-Fi usage when
 * not roaming; other message codes are ignored.
 */
package com.lanretro.monitor;

import android.os.Handler;
import android.os.Message;

final class UsageUpdateHandler extends Handler 
{
    private final BaseUsageStats stats;

    UsageUpdateHandler(final BaseUsageStats stats)
    {
        this.stats = stats;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        if (msg.what == 2)
        {
            stats.updateMobileUsage();
            if (!stats.isRoaming())
            {
                stats.updateWifiUsage();
            }
        }
    }
}
