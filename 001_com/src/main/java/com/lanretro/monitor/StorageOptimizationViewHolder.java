package com.lanretro.monitor;

import android.widget.ImageView;
import android.widget.TextView;

final class StorageOptimizationViewHolder {
    final StorageOptimizationView optimizationView;
    
    ImageView iconView;
	TextView titleView;
	TextView summaryView;
	ImageView indicatorView;
	
	StorageOptimizationViewHolder(StorageOptimizationView optimizationView) {
	    this.optimizationView = optimizationView;
	}
}
