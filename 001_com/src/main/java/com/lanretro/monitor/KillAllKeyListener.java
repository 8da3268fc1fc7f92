package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KillAllKeyListener implements DialogInterface.OnKeyListener {
    final StartActivity activity;
    
    KillAllKeyListener(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    activity.setDialogState(0);
		    dialog.dismiss();
		}
		
		return false;
	}
}
