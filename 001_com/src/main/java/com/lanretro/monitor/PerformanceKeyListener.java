/*
 * Back-key handler that resets clickedButtonId and dismisses view.killAllDialog, whichever dialog
 * the listener is attached to.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PerformanceKeyListener implements DialogInterface.OnKeyListener
{
    final PerformanceView view;

    PerformanceKeyListener(PerformanceView view)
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
            view.killAllDialog.dismiss();
        }
        // Returning false lets the dialog's own Back handling run as well.
        return false;
    }

}
