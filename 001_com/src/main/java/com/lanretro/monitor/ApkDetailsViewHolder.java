/*
 * Caches the title view and radio button of one ApkDetailsAdapter row so that recycled rows need
 * no view lookups.
 */
package com.lanretro.monitor;

import android.widget.Button;
import android.widget.TextView;

final class ApkDetailsViewHolder {

	TextView titleView;
	Button actionButton;
	final ApkDetailsAdapter adapter;
	
	ApkDetailsViewHolder(ApkDetailsAdapter adapter) {
		this.adapter = adapter;
	}
	
}
