/*
 * Runnable posted to the UI thread by BatteryUsageLoadTask that refreshes the activity's usage
 * list and then its chart.
 */
package com.lanretro.monitor;

final class UpdateUsageListRunnable implements Runnable
{
    final BatteryUsageLoadTask task;

    UpdateUsageListRunnable(BatteryUsageLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.activity.refreshUsageList();
        task.activity.refreshChart();
    }

}
