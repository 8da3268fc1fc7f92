/*
 * Binder that holds a FileScanService and returns it from getService, so whoever holds the binder
 * can call that service directly.
 */
package com.lanretro.monitor.service;

import android.os.Binder;

public final class FileScanBinder extends Binder {
	final FileScanService service;

	public FileScanBinder(final FileScanService fileScanService) {
		super();
		this.service = fileScanService;
	}

	
	public final FileScanService getService() {
		return service;
	}
}
