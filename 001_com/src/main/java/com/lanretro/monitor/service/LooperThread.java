/*
 * Looper thread for InstalledAppsInfoUpdateService: it lowers its own priority, creates the
 * service's handler on this thread's looper, and only then wakes threads waiting on service.lock
 * before it starts looping.
 */
package com.lanretro.monitor.service;

import android.os.Looper;

final class LooperThread extends Thread {
	final InstalledAppsInfoUpdateService service;

	public LooperThread(final InstalledAppsInfoUpdateService service,
			final String tag) {
		super(tag);
		this.service = service;
	}

	@Override
	public final void run() {
		// background priority, one step less favorable
		int priority = 11;
		android.os.Process.setThreadPriority(priority);
		Looper.prepare();
		service.handler = new InstalledAppsHandler(this);
		synchronized (service.lock) {
			service.lock.notifyAll();
		}
		Looper.loop();
	}
}
