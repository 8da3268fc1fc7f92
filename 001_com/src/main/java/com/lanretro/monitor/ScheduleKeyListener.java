/*
 * Key handler for the schedule confirmation dialog: Back clears the owner's profileDialog field.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ScheduleKeyListener implements DialogInterface.OnKeyListener {
	final SaveScheduleClickListener parent;

	ScheduleKeyListener(SaveScheduleClickListener parent) {
		this.parent = parent;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		parent.owner.profileDialog = null;
		// Returning false lets the dialog's default key handling run.
		return false;
	}
}
