/*
 * Broadcast receiver that rebuilds the PerformanceView auto-kill buttons with argument -1 when the
 * refresh action arrives.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PerformanceRefreshReceiver extends BroadcastReceiver {

    final PerformanceView view;

    PerformanceRefreshReceiver(PerformanceView view)
    {
        super();
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Comparing from the constant side means a null action simply fails the match.
        if ("com.symantect.monitor.view.refresh.action".equals(intent.getAction()))
        {
            view.setupAutoKillButtons(-1);
        }
    }
}
