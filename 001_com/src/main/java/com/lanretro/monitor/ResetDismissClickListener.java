/*
 * Click listener that reloads the list data with reloadCursor(0) and then dismisses the dialog.
 */
package com.lanretro.monitor;

import android.view.View;

final class ResetDismissClickListener implements View.OnClickListener {

    final AppListView appListView;
    final CheckBoxDialog dialog;

    ResetDismissClickListener(final AppListView appListView, final CheckBoxDialog dialog) {
        this.appListView = appListView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        appListView.reloadCursor(0);
        dialog.dismiss();
    }
}
