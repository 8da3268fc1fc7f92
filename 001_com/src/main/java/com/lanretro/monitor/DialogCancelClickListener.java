package com.lanretro.monitor;

import android.view.View;

final class DialogCancelClickListener implements View.OnClickListener {
    final StartActivity activity;
    final CheckBoxDialog dialog;
    
	DialogCancelClickListener(StartActivity activity, CheckBoxDialog dialog) {
		this.activity = activity;
        this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
	    dialog.dismiss();
	}
}
