/*
 * Click listener that starts an AppCopyTask for the list view and then closes the dialog.
 */
package com.lanretro.monitor;

import android.view.View;

final class ExecuteClickListener implements View.OnClickListener {

    final AppListView appListView;
    final String packageName;
    final String versionName;
    final String path;
    final String extra;
    final CheckBoxDialog dialog;

    ExecuteClickListener(final AppListView appListView, final String packageName,
            final String versionName, final String path, final String extra,
            final CheckBoxDialog dialog) {
        this.appListView = appListView;
        this.packageName = packageName;
        this.versionName = versionName;
        this.path = path;
        this.extra = extra;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        // The four strings are passed in the order package name, version name, path, extra, which
        // the task must expect. The dialog is dismissed right after starting the task, whatever
        // the task later does.
        new AppCopyTask(appListView).execute(
                packageName, versionName, path, extra);

        // Dismiss anyway
        dialog.dismiss();
    }
}
