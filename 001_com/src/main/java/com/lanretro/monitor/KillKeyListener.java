package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KillKeyListener implements DialogInterface.OnKeyListener {

    final CpuUsageChartActivity activity;

    KillKeyListener(CpuUsageChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.killDialogShowing = 0;
            dialog.dismiss();
        }
        return false;
    }
}
