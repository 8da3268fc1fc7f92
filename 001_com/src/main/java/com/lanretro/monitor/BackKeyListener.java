package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

	final MemoryUsageChartActivity activity;
	BackKeyListener(MemoryUsageChartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.killDialogState = 0;
			dialog.dismiss();
		}
		return false;
	}

}
