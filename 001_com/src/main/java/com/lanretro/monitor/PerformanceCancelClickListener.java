/*
 * Cancel handler for the kill-all dialog that resets clickedButtonId to -1 and closes the dialog
 * without killing anything.
 */
package com.lanretro.monitor;

import android.view.View;

final class PerformanceCancelClickListener implements View.OnClickListener
{
    final PerformanceView view;

    PerformanceCancelClickListener(PerformanceView view)
    {
        super();
        this.view = view;
    }


    @Override
    public void onClick(View v)
    {
        view.clickedButtonId = -1;
        view.killAllDialog.dismiss();
    }
}
