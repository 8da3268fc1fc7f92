/*
 * Refreshes the installer list five seconds after a broadcast arrives.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DelayedRefreshReceiver extends BroadcastReceiver {
    final ApkInstaller installer;

    DelayedRefreshReceiver(ApkInstaller apkInstaller) {
        installer = apkInstaller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            // If the sleep is interrupted, the trace is printed and the refresh still runs.
            e.printStackTrace();
        }
        installer.refresh();
    }
}
