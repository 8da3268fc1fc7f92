package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver {

    final AppListView appListView;

    RefreshReceiver(final AppListView appListView) {
        this.appListView = appListView;
    }

    @Override
    public final void onReceive(final Context ctx, final Intent itt) {
        appListView.runOnUiThread(new RefreshRunnable(this));
    }
}
