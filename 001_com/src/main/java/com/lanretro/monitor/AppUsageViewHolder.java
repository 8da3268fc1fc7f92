/*
 * Caches the views of one memory usage row (icon, name, value, unit, progress bar, exclusion text
 * and kill button) so that AppUsageAdapter can rebind a recycled row without lookups.
 */
package com.lanretro.monitor;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class AppUsageViewHolder {

	ImageView icon;
	TextView nameView;
	TextView usageValue;
	TextView usageUnit;
	ProgressBar progress;
	TextView excludeView;
	Button killButton;
	final MemoryUsageChartActivity activity;
	
	AppUsageViewHolder(MemoryUsageChartActivity activity) {
		this.activity = activity;
	}
	
}
