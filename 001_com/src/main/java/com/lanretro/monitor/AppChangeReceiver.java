/*
 * Keeps the uninstaller view in step with the app's own package broadcasts. A removal drops the
 * entry and schedules a cursor requery and redraw on the UI thread. An install adds the entry only
 * when the package is not a system app.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.utils.MonitorUtils;

/*
 * Broadcast receiver that is notified when new application package is installed or removed
 */
final class AppChangeReceiver extends BroadcastReceiver {
    final UninstallAppView view;

    AppChangeReceiver(UninstallAppView appView) {
        view = appView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Package is added or removed, refresh list
        String installedPackageName = intent.getStringExtra("installed_pkg_name");
        if (intentAction.equals("com.lanretro.monitor.app.removed")) {
            view.removeApp(installedPackageName);
            // The redraw goes through runOnUiThread because it touches views.
            view.runOnUiThread(new AppChangeRunnable(this));
        } else if (intentAction.equals("com.lanretro.monitor.app.installed")) {
            ApplicationInfo info = MonitorUtils.getApplicationInfo(context,
                    installedPackageName);
            // System apps are not added to the list through this path.
            if (!AppActions.isSystemApp(info)) {
                view.addApp(installedPackageName, info.loadLabel(
                        context.getPackageManager()).toString());
            }
        }
    }
}
