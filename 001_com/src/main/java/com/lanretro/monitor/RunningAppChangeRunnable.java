/*
 * The UI thread step for RunningAppChangeReceiver; it asks the activity to refresh its running
 * processes.
 */
package com.lanretro.monitor;

final class RunningAppChangeRunnable implements Runnable {

	final RunningAppChangeReceiver receiver;
	RunningAppChangeRunnable(RunningAppChangeReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public final void run() {
		receiver.activity.refreshRunningProcesses();
	}
}
