package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes the details once the shown app is uninstalled. */
final class PackageRemovedReceiver extends BroadcastReceiver {
    final AppDetailsView view;

    PackageRemovedReceiver(AppDetailsView view) {
        this.view = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getData() != null && view.packageName.equals(intent.getData().getSchemeSpecificPart())) {
            view.finish();
        }
    }
}
