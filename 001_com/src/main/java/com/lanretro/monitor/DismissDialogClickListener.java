package com.lanretro.monitor;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    final StartActivity activity;
    final CheckBoxDialog dialog;
    
    DismissDialogClickListener(StartActivity activity, CheckBoxDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        activity.setDialogState(0);
        dialog.dismiss();
    }
}
