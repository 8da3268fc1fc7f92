/*
 * Turns size results into AppItems in the uninstaller's list, on the handler's thread. Messages
 * with what 0 carry a package name, a label and an installed size. A package already in
 * loadedPackages is skipped, so a repeated report adds no second row. The list is re-sorted and
 * redrawn in batches rather than once per item.
 */
package com.lanretro.monitor;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanretro.monitor.utils.MonitorUtils;

final class AppLoadHandler extends Handler {
    final UninstallAppView view;

    AppLoadHandler(UninstallAppView appView) {
        view = appView;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                    Bundle msgData = msg.getData();
                    String pkgName = msgData.getString("pkg_name");
                    String appName = msgData.getString("app_name");
                    long installedSize = msgData.getLong("installed_size");
                    // A null loadedPackages means the view's lists are gone, so the message is
                    // ignored.
                    if (view.loadedPackages != null && !view.loadedPackages.contains(pkgName)) {
                        // The count rises before the appItems check, so it still advances when the
                        // item is then dropped.
                        view.loadedCount++;
                        AppItem item = new AppItem(view);
                        item.label = appName;
                        item.packageName = pkgName;
                        item.size = installedSize;
                        item.sizeText = MonitorUtils.formatSizeZeroDecimals(view, installedSize);
                        ApplicationInfo info = MonitorUtils.getApplicationInfo(view, pkgName);
                        // The last-used time comes from the usage map keyed by the app's uid.
                        // Without an entry, lastUsed stays 0.
                        if (view.appUsage.usageByUid.containsKey(info.uid)) {
                            item.lastUsed = view.appUsage.usageByUid.get(info.uid).lastUsed;
                        }
                        // Only add the item while the list still exists
                        if (view.appItems != null) {
                            view.appItems.add(item);
                            view.loadedPackages.add(item.packageName);
                            // Refresh the view on every 5th application load
                            if (view.loadedCount % 5 == 0) {
                                // With totalCount 12, redraws happen at counts 5, 10 and 12.
                                view.sortApps(view.sortOrder);
                                view.refreshList();
                                view.updateStatus();
                            }
                            // Also refresh on the last application load
                            if (view.loadedCount >= view.totalCount) {
                                view.sortApps(view.sortOrder);
                                view.refreshList();
                                view.updateStatus();
                            }
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            // Any exception is printed and that message's item is dropped, but the handler keeps
            // running.
            ex.printStackTrace();
        }
    }
}
