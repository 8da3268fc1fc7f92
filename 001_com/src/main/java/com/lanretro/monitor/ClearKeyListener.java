/*
 * Key handler for the clear-cache dialog: Back resets the owner's alert-shown state and dismisses
 * the dialog.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ClearKeyListener implements DialogInterface.OnKeyListener {
	final ClearCacheView owner;

	ClearKeyListener(ClearCacheView view) {
		owner = view;
	}

	@Override
	public final boolean onKey(DialogInterface dlg, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ClearCacheView.resetAlertShown(owner, 0);
			dlg.dismiss();
		}
		// Returning false leaves every key unconsumed, so default handling still runs.
		return false;
	}
}
