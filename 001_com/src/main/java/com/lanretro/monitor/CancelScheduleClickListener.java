/*
 * Cancel button of the schedule confirmation dialog. It dismisses the owner's profileDialog and
 * then sets that field to null.
 */
package com.lanretro.monitor;

import android.view.View;

final class CancelScheduleClickListener implements View.OnClickListener {
	final SaveScheduleClickListener parent;

	CancelScheduleClickListener(SaveScheduleClickListener parent) {
		this.parent = parent;
	}

	public final void onClick(View view) {
		parent.owner.profileDialog.dismiss();
		parent.owner.profileDialog = null;
	}
}
