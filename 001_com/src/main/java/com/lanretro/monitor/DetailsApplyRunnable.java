/*
 * Calls showAppInfo on the view held by its task. The task posts it to the UI thread when loading
 * ends.
 */
package com.lanretro.monitor;

final class DetailsApplyRunnable implements Runnable {
    final DetailsLoadTask task;

    DetailsApplyRunnable(final DetailsLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.view.showAppInfo();
    }
}
