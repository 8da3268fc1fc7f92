package com.lanretro.monitor;

final class RefreshRunnable3 implements Runnable {
    final AppChangeReceiver receiver;

    RefreshRunnable3(AppChangeReceiver appChangeReceiver) {
        receiver = appChangeReceiver;
    }

    @Override
    public final void run() {
        // Requery the cursor before refreshing the views
        receiver.view.cursor.requery();
        receiver.view.refreshList();
        receiver.view.updateStatus();
        receiver.view.refreshCursorView();
    }
}
