/*
 * Handles the confirm button. It reloads the list data, selects the entry with the given label,
 * redraws the list, reports the running-app change and finally closes the dialog.
 */
package com.lanretro.monitor;

import android.view.View;

import com.lanretro.monitor.apps.AppActions;

final class ConfirmClickListener implements View.OnClickListener {

    final AppListView appListView;
    final String label;
    final CheckBoxDialog dialog;

    ConfirmClickListener(final AppListView appListView, final String label,
            final CheckBoxDialog dialog) {
        this.appListView = appListView;
        this.label = label;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        // reloadCursor(0) runs before the selection and redraw, so both act on freshly loaded
        // data.
        appListView.reloadCursor(0);
        AppStorageAdapter.getInstance(appListView).selectItem(label);
        appListView.refreshList();

        AppActions.notifyRunningAppChange(appListView);

        // Dismiss confirmation dialog
        dialog.dismiss();
    }
}
