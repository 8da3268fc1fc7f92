/*
 * Caches a recycled row's text view and button for RadioButtonAdapter.
 */
package com.lanretro.monitor.model;

import android.widget.Button;
import android.widget.TextView;

final class ViewHolder {
	final RadioButtonAdapter adapter;
	TextView text;
	Button button;

	ViewHolder(RadioButtonAdapter adapter) {
		this.adapter = adapter;
	}

}
