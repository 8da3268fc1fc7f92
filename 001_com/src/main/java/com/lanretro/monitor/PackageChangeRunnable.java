/*
 * Runs on the UI thread after a package broadcast, reloading the MoveToSdcardView list and then
 * updating its empty view.
 */
package com.lanretro.monitor;

final class PackageChangeRunnable implements Runnable {

	final PackageChangeReceiver receiver;
	PackageChangeRunnable(PackageChangeReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public final void run() {
		receiver.view.refreshList();
		receiver.view.updateEmptyView();
	}
	
}
