/*
 * On the back key, reloads the list data and dismisses the dialog, like the reset button.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ResetKeyListener implements DialogInterface.OnKeyListener {

    final AppListView appListView;

    ResetKeyListener(final AppListView appListView) {
        this.appListView = appListView;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appListView.reloadCursor(0);
            dialog.dismiss();
        }
        // Returning false keeps the key unconsumed, so default dialog handling still follows.
        return false;
    }
}
