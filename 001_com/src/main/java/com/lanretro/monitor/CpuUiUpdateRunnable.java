package com.lanretro.monitor;

final class CpuUiUpdateRunnable implements Runnable {

    final CpuUsageTask task;

    CpuUiUpdateRunnable(CpuUsageTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.activity.dataLoaded = true;
        task.activity.notifyAdapterChanged();
        task.activity.updateRunningCount();
    }
}
