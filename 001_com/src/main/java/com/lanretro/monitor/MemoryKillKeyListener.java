/*
 * On the back key, resets killDialogState to 0 and dismisses the dialog. Returning false leaves
 * the key event unconsumed, so the dialog's default handling still sees it.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MemoryKillKeyListener implements DialogInterface.OnKeyListener {

	final MemoryUsageChartActivity activity;
	MemoryKillKeyListener(MemoryUsageChartActivity activity) {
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
