/*
 * On every broadcast, regardless of its action, schedules an AdapterRefresher for the held
 * ApkInstaller to run five seconds later.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

final class DelayedRefreshReceiver extends BroadcastReceiver {
    final ApkInstaller installer;

    DelayedRefreshReceiver(ApkInstaller apkInstaller) {
        installer = apkInstaller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The no-argument Handler binds to the main thread's looper, where onReceive runs; the
        // receiver does not wait for the refresh.
        new Handler().postDelayed(new AdapterRefresher(installer), 5000);
    }
}
