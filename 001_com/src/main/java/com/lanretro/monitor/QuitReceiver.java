package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class QuitReceiver extends BroadcastReceiver {
    final FirstLaunchWizardScreen activity;

    QuitReceiver(FirstLaunchWizardScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.lanretro.monitor.quit".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
