/*
 * Runs on the UI thread after an app removal and redraws the uninstaller view from requeried
 * cursor data.
 */
package com.lanretro.monitor;

final class AppChangeRunnable implements Runnable {
    final AppChangeReceiver receiver;

    AppChangeRunnable(AppChangeReceiver appChangeReceiver) {
        receiver = appChangeReceiver;
    }

    @Override
    public final void run() {
        // Requery the cursor before refreshing the views
        receiver.view.cursor.requery();
        // The requery runs first so the list, the status and the cursor view all read the updated
        // rows.
        receiver.view.refreshList();
        receiver.view.updateStatus();
        receiver.view.refreshCursorView();
    }
}
