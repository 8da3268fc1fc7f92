/*
 * Handles the back key in the period dialog by clearing the open flag on stats and dismissing the
 * dialog.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CycleDialogKeyListener implements
        DialogInterface.OnKeyListener
{
    private final CycleDialogClickListener parent;

    CycleDialogKeyListener(final CycleDialogClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog,
            final int keyCode, final KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            parent.stats.usagePeriodLayout = false;
            dialog.dismiss();
        }
        // Returning false leaves the key unconsumed after the dialog closes.
        return false;
    }
}
