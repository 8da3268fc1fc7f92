/*
 * Closes a dialog when the back key is pressed.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener 
{
    private final AppListView listView;

    BackKeyDismissListener(final AppListView listView)
    {
        this.listView = listView;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode,
        final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            dialog.dismiss();
        }
        // Returning false leaves every key, including back, unconsumed, so the dialog's normal key
        // handling still runs.
        return false;
    }
}
