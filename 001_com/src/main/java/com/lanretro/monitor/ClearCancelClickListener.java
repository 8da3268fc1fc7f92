/*
 * Cancel button of the clear-cache confirmation. It resets the owner's alert-shown state with 0
 * and dismisses the dialog without clearing anything.
 */
package com.lanretro.monitor;

import android.view.View;

final class ClearCancelClickListener implements View.OnClickListener {
	final ClearCacheView owner;
	final CheckBoxDialog dialog;

	ClearCancelClickListener(ClearCacheView view, CheckBoxDialog dialog) {
		owner = view;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		ClearCacheView.resetAlertShown(owner, 0);
		dialog.dismiss();
	}
}
