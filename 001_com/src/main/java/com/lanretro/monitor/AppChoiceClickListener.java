/*
 * Confirms an app copy from a choice dialog. It passes the package, the APK path picked by the
 * list view's current selectedIndex and the application info to AppListView.copyApp, then closes
 * the dialog.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.view.View;

final class AppChoiceClickListener implements View.OnClickListener 
{
    private final AppListView listView;
    private final String packageName;
    private final String[] APK_PATHS;
    private final ApplicationInfo info;
    private final Dialog dialog;

    AppChoiceClickListener(final AppListView listView,
                           final String packageId, final String[] apkPaths,
                           final ApplicationInfo appInfo, Dialog choiceDlg)
    {
        this.listView = listView;
        this.packageName = packageId;
        this.APK_PATHS = apkPaths;
        this.info = appInfo;
        this.dialog = choiceDlg;
    }

    @Override
    public final void onClick(final View v) 
    {
        // The path is read at click time, so it follows the row last stored in selectedIndex; that
        // index must lie inside APK_PATHS.
        listView.copyApp(packageName,
                APK_PATHS[listView.selectedIndex], info);
        dialog.dismiss();
    }
}
