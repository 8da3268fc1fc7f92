/*
 * Carries the code, data, cache and total sizes plus a battery usage text, and writes them into
 * the details view when run. Each size is formatted by MonitorUtils.formatBytes. Each view is
 * checked for null, so an absent view only skips its value. It touches views, so it has to run on
 * the UI thread.
 */
package com.lanretro.monitor;

import com.lanretro.monitor.utils.MonitorUtils;

/**
 * A {@link Runnable} which updates the size and usage views on the UI thread.
 */
final class StatsUpdate implements Runnable {

    final long codeSize;
    final long dataSize;
    final long cacheSize;
    final long totalSize;
    /**
     * Holds the battery usage text shown in batteryUsageView, not an app label.
     */
    final String label;

    final StatsObserver observer;

    StatsUpdate(final StatsObserver obs, long cSize, long dSize,
            long cacSize, long total, String batteryUsage) {
        this.observer = obs;
        this.codeSize = cSize;
        this.dataSize = dSize;
        this.cacheSize = cacSize;
        this.totalSize = total;
        this.label = batteryUsage;
    }

    @Override
    public final void run() {
        // All views are reached through the observer, so this runnable keeps that observer and its
        // details view alive until it runs.
        if (observer.view.codeSizeView != null) {
            observer.view.codeSizeView.setText(MonitorUtils.formatBytes(observer.view, codeSize));
        }

        if (observer.view.dataSizeView != null) {
            observer.view.dataSizeView.setText(MonitorUtils.formatBytes(observer.view, dataSize));
        }

        if (observer.view.cacheSizeView != null) {
            observer.view.cacheSizeView.setText(MonitorUtils.formatBytes(observer.view, cacheSize));
        }

        if (observer.view.sizeView != null) {
            observer.view.sizeView.setText(MonitorUtils.formatBytes(observer.view, totalSize));
        }

        if (observer.view.batteryUsageView != null) {
            observer.view.batteryUsageView.setText(label);
        }
    }
}
