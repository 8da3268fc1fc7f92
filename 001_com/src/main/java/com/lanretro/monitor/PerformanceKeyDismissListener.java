/*
 * Back-key handler for a PerformanceView dialog that resets clickedButtonId to -1 and dismisses
 * the dialog it is attached to.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PerformanceKeyDismissListener implements DialogInterface.OnKeyListener
{
    final PerformanceView view;

    PerformanceKeyDismissListener(PerformanceView view)
    {
        super();
        this.view = view;
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            view.clickedButtonId = -1;
            dialog.dismiss();
        }
        // Returning false leaves the key unconsumed, so default handling still runs.
        return false;
    }
}
