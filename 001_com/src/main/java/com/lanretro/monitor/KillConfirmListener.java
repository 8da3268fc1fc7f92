package com.lanretro.monitor;

import android.app.ActivityManager;
import android.view.View;

import com.lanretro.monitor.apps.AppActions;

final class KillConfirmListener implements View.OnClickListener {

    final CpuUsageChartActivity activity;
    final ActivityManager.RunningAppProcessInfo processInfo;
    final CheckBoxDialog dialog;

    KillConfirmListener(CpuUsageChartActivity activity, ActivityManager.RunningAppProcessInfo processInfo,
            CheckBoxDialog dialog) {
        this.activity = activity;
        this.processInfo = processInfo;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        for (int i = 0; i < processInfo.pkgList.length; i++) {
            AppStorageAdapter.getInstance(activity).selectItem(processInfo.pkgList[i]);
        }
        AppActions.notifyRunningAppChange(activity);
        activity.killDialogShowing = 0;
        dialog.dismiss();
    }
}
