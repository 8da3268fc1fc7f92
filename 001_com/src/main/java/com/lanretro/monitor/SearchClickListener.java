/*
 * Toggles the installer's search box, or tells the user why search is unavailable.
 */
package com.lanretro.monitor;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

final class SearchClickListener implements View.OnClickListener {
    final ApkInstaller installer;

    SearchClickListener(ApkInstaller apkInstaller) {
        installer = apkInstaller;
    }

    @Override
    public final void onClick(View v) {
        if (installer.searchEnabled) {
            // Ignore clicks less than 500 ms apart
            synchronized (this) {
                // Clicks within 500 ms of the last accepted one are dropped, so clicks at 1000 and
                // 1300 ms toggle only once. The timestamp is kept on the installer, so it is
                // shared across listener instances.
                long now = System.currentTimeMillis();
                if (Math.abs(now - installer.lastSearchClickTime) < 500) {
                    return;
                }
                installer.lastSearchClickTime = now;
            }
            installer.toggleSearch();
        } else {
            // When search is disabled, the message shown depends on whether external storage is
            // mounted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Toast toast = Toast.makeText(installer, R.string.sort_search_disabled, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = Toast.makeText(installer, R.string.sd_card_not_mounted, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
