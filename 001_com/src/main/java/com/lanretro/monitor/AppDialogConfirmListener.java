/*
 * Handles the confirm button of a check-box dialog. It selects the package in the
 * AppStorageAdapter singleton, reloads the app list, notifies AppActions of a running app change
 * and closes the dialog.
 */
package com.lanretro.monitor;

import android.view.View;

import com.lanretro.monitor.apps.AppActions;

final class AppDialogConfirmListener implements View.OnClickListener 
{
    private final AppListView listView;
    private final String packageName;
    private final CheckBoxDialog dialog;

    AppDialogConfirmListener(final AppListView listView, 
            final String packageName, final CheckBoxDialog confirmDialog)
    {
        this.listView = listView;
        this.packageName = packageName;
        this.dialog = confirmDialog;
    }

    @Override
    public final void onClick(final View v) 
    {
        // The store is updated before refreshList, so the reloaded list already sees the change.
        AppStorageAdapter.getInstance(listView).selectItem(packageName);
        // refresh the list view.
        listView.refreshList();
        // notify running application change
        AppActions.notifyRunningAppChange(listView);
        dialog.dismiss();
    }
}
