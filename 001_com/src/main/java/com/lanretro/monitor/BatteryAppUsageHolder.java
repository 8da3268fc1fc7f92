package com.lanretro.monitor;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class BatteryAppUsageHolder {
    final BatteryAppUsageView view;
    ImageView icon;
    ProgressBar progressBar;
    TextView nameView;
    TextView valueView;
    TextView unitView;

    BatteryAppUsageHolder(final BatteryAppUsageView view) {
        this.view = view;
    }
}
