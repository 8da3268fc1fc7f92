/*
 * Posted by DeviceInfoHandler after device info is loaded, so that DeviceInfoView.updateInfoViews
 * runs on the UI thread.
 */
package com.lanretro.monitor;

final class UpdateRunnable implements Runnable {

	final DeviceInfoHandler handler;
	UpdateRunnable(DeviceInfoHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		DeviceInfoView.updateInfoViews(handler.infoView);
	}
	
}
