/*
 * Click listener that only dismisses the check box dialog it was given.
 */
package com.lanretro.monitor;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final AppListView appListView;
    final CheckBoxDialog dialog;

    DismissClickListener(final AppListView appListView, final CheckBoxDialog dialog) {
        this.appListView = appListView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
