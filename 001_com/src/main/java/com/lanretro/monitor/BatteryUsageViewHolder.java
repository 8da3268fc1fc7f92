/*
 * Caches one usage row's child views so BatteryUsageAdapter can rebind a recycled row without
 * repeated findViewById lookups.
 */
package com.lanretro.monitor;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class BatteryUsageViewHolder
{
    ProgressBar progressBar;
    ImageView iconView;
    TextView nameView;
    TextView valueView;
    TextView unitView;

    final NetworkUsageChartActivity  activity;

    BatteryUsageViewHolder(NetworkUsageChartActivity activity)
    {
        this.activity = activity;
    }
}
