/*
 * Runnable that redraws the app list of the receiver that posted it.
 */
package com.lanretro.monitor;

final class RefreshRunnable implements Runnable {

    final RefreshReceiver receiver;

    RefreshRunnable(final RefreshReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.appListView.refreshList();
    }
}
