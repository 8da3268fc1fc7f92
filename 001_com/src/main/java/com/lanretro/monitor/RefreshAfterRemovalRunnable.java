/*
 * Runnable posted to the UI thread after a package removal. It calls the view's onClean, then
 * refreshes its adapter and size labels.
 */
package com.lanretro.monitor;

final class RefreshAfterRemovalRunnable implements Runnable {
	final AppRemovedReceiver receiver;

	RefreshAfterRemovalRunnable(AppRemovedReceiver receiver) {
		this.receiver = receiver;
	}

	public final void run() {
		receiver.owner.onClean();
		receiver.owner.notifyAdapterChanged();
		receiver.owner.updateSizeViews();
	}
}
