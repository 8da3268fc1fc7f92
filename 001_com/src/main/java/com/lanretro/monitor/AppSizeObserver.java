/*
 * Receives one package's size statistics and passes them to the view's sizeHandler. It sends a
 * what 0 message holding the package name, the label and the total size, so the list is built on
 * the handler's thread rather than on the binder callback thread.
 */
package com.lanretro.monitor;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Message;

final class AppSizeObserver extends IPackageStatsObserver.Stub {
    final UninstallAppView view;
    final String packageName;
    final String appName;

    AppSizeObserver(UninstallAppView appView, String pkgName, String label) {
        view = appView;
        packageName = pkgName;
        appName = label;
    }

    @Override
    public final void onGetStatsCompleted(PackageStats pStats,
            boolean succeeded) {
        if (succeeded) {
            // The total is code plus data plus cache bytes, so 10, 4 and 1 MB give 15 MB. A failed
            // query sends nothing.
            long totalSize = 0L + pStats.codeSize + pStats.dataSize + pStats.cacheSize;
            Message msg = view.sizeHandler.obtainMessage();
            msg.what = 0;
            Bundle msgData = new Bundle();
            msgData.putString("pkg_name", packageName);
            msgData.putString("app_name", appName);
            msgData.putLong("installed_size", totalSize);
            msg.setData(msgData);
            view.sizeHandler.sendMessage(msg);
        }
    }
}
