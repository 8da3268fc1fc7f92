/*
 * Handles a pick from a process options list. The clicked label is mapped through
 * activity.actionIds to an option index, the option is applied to the stored group, and the item
 * dialog is dismissed.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

import com.lanretro.monitor.utils.RunningProcessList;

import java.util.List;

final class ProcessOptionClickListener implements AdapterView.OnItemClickListener {

	final MemoryUsageChartActivity activity;
	final List items;
	final RunningProcessList appInfo;
	final int position;
	ProcessOptionClickListener(MemoryUsageChartActivity activity, List items, RunningProcessList info, int position) {
		this.activity = activity;
		this.items = items;
		appInfo = info;
		this.position = position;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		int optionIndex = (Integer)activity.actionIds.get(items.get(position));
		// this.position is the process row captured at construction, not the position of the
		// clicked option.
		MemoryUsageChartActivity.applyExcludeAction(activity, optionIndex, appInfo, this.position);
		activity.itemDialog.dismiss();
	}
}
