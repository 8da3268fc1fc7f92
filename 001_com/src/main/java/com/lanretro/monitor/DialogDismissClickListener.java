/*
 * Click listener that only dismisses the dialog it was given.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {

    final AppListView appListView;
    final Dialog dialog;

    DialogDismissClickListener(final AppListView appListView, final Dialog dialog) {
        this.appListView = appListView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
