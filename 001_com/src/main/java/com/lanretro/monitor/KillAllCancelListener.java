package com.lanretro.monitor;

import android.view.View;

final class KillAllCancelListener implements View.OnClickListener {
    final StartActivity activity;
    final CheckBoxDialog dialog;
    
    KillAllCancelListener(StartActivity activity, CheckBoxDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        activity.setDialogState(0);
        dialog.dismiss();
    }
}
