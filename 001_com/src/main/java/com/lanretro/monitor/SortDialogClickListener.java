/*
 * Passes the tapped row's position straight to sortApps as the sort order, so the rows of the sort
 * dialog must follow the order codes sortApps expects. The list is then redrawn and the dialog
 * closed.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles uninstaller sort dialog click operations
 */
final class SortDialogClickListener implements AdapterView.OnItemClickListener {
    final UninstallAppView appView;
    final Dialog dialog;

    SortDialogClickListener(UninstallAppView uninstallView, Dialog sortDialog) {
        appView = uninstallView;
        dialog = sortDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        appView.sortApps(position);
        appView.refreshList();
        dialog.dismiss();
    }
}
