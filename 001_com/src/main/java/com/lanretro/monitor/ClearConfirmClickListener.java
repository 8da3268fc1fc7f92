/*
 * Confirm button of the clear-cache dialog. It resets the alert-shown state, asks AppActions to
 * free storage, rescans the caches, then closes the dialog.
 */
package com.lanretro.monitor;

import android.view.View;

import com.lanretro.monitor.apps.AppActions;

final class ClearConfirmClickListener implements View.OnClickListener {
	final ClearCacheView owner;
	final CheckBoxDialog dialog;

	ClearConfirmClickListener(ClearCacheView view, CheckBoxDialog dialog) {
		owner = view;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		ClearCacheView.resetAlertShown(owner, 0);
		AppActions.freeStorage(owner);
		// The rescan runs right after freeStorage so the list is rebuilt from the new sizes.
		owner.loadAppCaches();
		dialog.dismiss();
	}
}
