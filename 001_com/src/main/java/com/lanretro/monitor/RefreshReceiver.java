/*
 * Receives broadcasts in one of two modes, fixed by the constructor used. In activity mode it
 * updates the license buttons, and only when the intent's action matches the expected string. In
 * list mode it redraws the app list on the UI thread for every intent it receives.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver {

    final AppListView appListView;
    final StartActivity activity;

    RefreshReceiver(final AppListView appListView) {
        this.appListView = appListView;
        this.activity = null;
    }

    RefreshReceiver(StartActivity activity) {
        this.appListView = null;
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context ctx, final Intent intent) {
        // Activity mode returns early, so the appListView field, which is null in this mode, is
        // never touched.
        if (activity != null) {
            if ("com.symantect.monitor.view.refresh.action".equals(intent.getAction())) {
                activity.updateLicenseButtons();
            }
            return;
        }
        // No action check in list mode: any intent delivered here triggers a refresh.
        appListView.runOnUiThread(new RefreshRunnable(this));
    }
}
