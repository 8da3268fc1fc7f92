/*
 * Handles the file scanner's broadcasts for the installer. Scan completion hides the progress
 * indicator and the status text. Each file-found notice moves the scanner's pending paths into the
 * installer's shared queue and wakes the threads waiting on its monitor object.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ScanReceiver extends BroadcastReceiver {
    final ApkInstaller installer;

    ScanReceiver(ApkInstaller apkInstaller) {
        installer = apkInstaller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String intentStr = intent.getAction();
        if (intentStr.equals("com.lanretro.monitor.SCAN_COMPLETE")) {
            installer.progress.setVisibility(View.GONE);
            installer.statusText.setVisibility(View.INVISIBLE);
        } else if (intentStr.equals("com.lanretro.monitor.FILE_FOUND")) {
            // put the files to the list
            if (installer.scanner == null) {
                return;
            }
            // The paths are appended under the list's lock before the monitor is notified, so a
            // woken consumer finds them already queued.
            String[] files = installer.scanner.takePendingPaths();
            synchronized (installer.pendingPaths) {
                for (String filePath : files) {
                    installer.pendingPaths.add(filePath);
                }
            }
            synchronized (installer.monitor) {
                installer.monitor.notifyAll();
            }
        }
    }
}
