package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VolumeReceiver extends BroadcastReceiver {
    final VolumeSeekBarView view;

    VolumeReceiver(VolumeSeekBarView view) {
        this.view = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        view.refreshVolumeViews();
    }
}
