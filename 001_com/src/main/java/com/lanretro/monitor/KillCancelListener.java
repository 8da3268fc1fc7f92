package com.lanretro.monitor;

import android.view.View;

final class KillCancelListener implements View.OnClickListener {

    final CpuUsageChartActivity activity;
    final CheckBoxDialog dialog;

    KillCancelListener(CpuUsageChartActivity activity, CheckBoxDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        activity.killDialogShowing = 0;
        dialog.dismiss();
    }
}
