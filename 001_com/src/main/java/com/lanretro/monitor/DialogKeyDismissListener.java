/*
 * Key listener that dismisses the dialog when the back key arrives.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyDismissListener implements DialogInterface.OnKeyListener {

    final AppListView appListView;

    DialogKeyDismissListener(final AppListView appListView) {
        this.appListView = appListView;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        // Returning false lets the dialog's default back handling run as well.
        return false;
    }
}
