package com.lanretro.monitor;

import android.view.View;

final class ClearCacheConfirmListener implements View.OnClickListener {
    final StartActivity activity;
    final CheckBoxDialog dialog;
    
    ClearCacheConfirmListener(StartActivity activity, CheckBoxDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (activity.scanRunning) {
            new ClearCacheTask(activity).execute();
        }

        activity.setDialogState(0);
        dialog.dismiss();
    }
}
