package com.lanretro.monitor;

import android.view.View;

final class DismissListener implements View.OnClickListener
{
    final NetworkUsageChartActivity activity;
    final KillAlertDialog dialog;

    DismissListener(NetworkUsageChartActivity activity, KillAlertDialog dialog)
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
