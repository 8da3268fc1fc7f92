package com.lanretro.monitor;

final class RefreshRunnable2 implements Runnable {

	final RunningAppChangeReceiver receiver;
	RefreshRunnable2(RunningAppChangeReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public final void run() {
		receiver.activity.refreshRunningProcesses();
	}
}
