package com.lanretro.monitor;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

/**
 * Implements {@link android.content.pm.IPackageStatsObserver.Stub} and posts the
 * package sizes to the details view.
 */
final class StatsObserver extends IPackageStatsObserver.Stub {

    // The details view to update
    final AppDetailsView view;

    StatsObserver(final AppDetailsView outerView) {
        this.view = outerView;
    }

    /**
     * Called from the binder side, so view updates go through runOnUiThread. On failure nothing is
     * posted and the views keep their text. The total is code + data + cache, for example 4 + 2 +
     * 1 MB = 7 MB.
     */
    @Override
    public final void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) {
        if (succeeded) {
            long cSize = pStats.codeSize;
            long dSize = pStats.dataSize;
            long cacSize = pStats.cacheSize;
            final long total = cSize + dSize + cacSize;

            // Update detail information
            final String batteryUsage = view.getBatteryUsagePercent();
            view.runOnUiThread(new StatsUpdate(this, cSize, dSize, cacSize, total, batteryUsage));
        }
    }
}
