/*
 * The UI thread step that MemoryRefreshTask posts after each sampling pass. It refreshes the
 * adapter, marks the activity loaded, then updates the count bar.
 */
package com.lanretro.monitor;

final class TaskUiUpdateRunnable implements Runnable {

	final MemoryRefreshTask task;
	TaskUiUpdateRunnable(MemoryRefreshTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		task.activity.refreshAdapter();
		task.activity.loaded = true;
		task.activity.updateCountBar();		
	}
	
}
