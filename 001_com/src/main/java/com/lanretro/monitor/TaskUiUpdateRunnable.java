package com.lanretro.monitor;

final class TaskUiUpdateRunnable implements Runnable {

	final MemoryRefreshTask task;
	TaskUiUpdateRunnable(MemoryRefreshTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		task.activity.updateAdapter();
		task.activity.loaded = true;
		task.activity.updateView();		
	}
	
}
