/*
 * Cancel-button handler for a CheckBoxDialog: it sets the details screen's deleteInProgress back
 * to 0, then cancels the dialog.
 */
package com.lanretro.monitor;

import android.view.View;

final class ApkDetailsCancelListener implements
		View.OnClickListener {
	final ApkDetails details;
	final CheckBoxDialog dialog;

	ApkDetailsCancelListener(ApkDetails details,
			CheckBoxDialog dialog) {
		this.details = details;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		details.deleteInProgress = 0;
		dialog.cancel();
	}
}
