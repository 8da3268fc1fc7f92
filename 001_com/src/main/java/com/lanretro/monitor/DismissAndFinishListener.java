/*
 * Click handler for a CheckBoxDialog button that closes both the dialog and the
 * NetworkUsageChartActivity, finishing the activity first and dismissing the dialog second.
 */
package com.lanretro.monitor;

import android.view.View;

final class DismissAndFinishListener implements View.OnClickListener
{
    final NetworkUsageChartActivity activity;
    final CheckBoxDialog dialog;

    DismissAndFinishListener(NetworkUsageChartActivity activity, CheckBoxDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v)
    {
        activity.finish();
        dialog.dismiss();
    }
}
