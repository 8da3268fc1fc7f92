package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver {
    final StartActivity activity;
    
    RefreshReceiver(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.symantect.monitor.view.refresh.action".equals(intent.getAction())) {
            activity.updateLicenseButtons();
        }
    }
}
