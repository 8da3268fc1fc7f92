/*
 * Closes the given check-box dialog when its button is clicked.
 */
package com.lanretro.monitor;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener 
{
    private final AppListView listView;
    private final CheckBoxDialog dialog;

    DialogDismissListener(final AppListView listView,
            final CheckBoxDialog infoDialog) 
    {
        this.listView = listView;
        this.dialog = infoDialog;
    }

    @Override
    public final void onClick(final View v) 
    {
        dialog.dismiss();
    }
}
