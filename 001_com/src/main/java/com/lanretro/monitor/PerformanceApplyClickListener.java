/*
 * Confirm handler for the kill-all dialog. In order, it kills background apps, bumps the manual
 * kill count, announces the running-app change, then resets clickedButtonId to -1 and closes the
 * dialog.
 */
package com.lanretro.monitor;

import android.view.View;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.ping.PingHelper;

final class PerformanceApplyClickListener implements View.OnClickListener
{
    final PerformanceView view;

    PerformanceApplyClickListener(PerformanceView view)
    {
        super();
        this.view = view;
    }


    @Override
    public void onClick(View v)
    {
        MonitorUtils.killBackgroundApps(view);
        PingHelper.incrementManualKillCount(view);
        AppActions.notifyRunningAppChange(view);
        view.clickedButtonId = -1;
        view.killAllDialog.dismiss();
    }
}
