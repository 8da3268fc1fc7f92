/*
 * Dialog key listener for NetworkUsageChartActivity that dismisses whichever dialog it is attached
 * to when the Back key arrives.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ActivityKeyDismissListener implements DialogInterface.OnKeyListener
{
    final NetworkUsageChartActivity activity;

    ActivityKeyDismissListener(NetworkUsageChartActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            dialog.dismiss();
        }
        // Returning false leaves the key event unconsumed, so default dialog key handling still
        // runs after the dismiss.
        return false;
    }

}
