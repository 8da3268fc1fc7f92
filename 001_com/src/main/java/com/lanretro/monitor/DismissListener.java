/*
 * Click handler that dismisses its CheckBoxDialog and leaves the NetworkUsageChartActivity open,
 * unlike DismissAndFinishListener.
 */
package com.lanretro.monitor;

import android.view.View;

final class DismissListener implements View.OnClickListener
{
    final NetworkUsageChartActivity activity;
    final CheckBoxDialog dialog;

    DismissListener(NetworkUsageChartActivity activity, CheckBoxDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
