/*
 * Handles the sleep-mode switch. It stores the state, swaps which of the two buttons is shown, and
 * enables or disables both time pickers.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

final class ScheduleToggleListener implements
		CompoundButton.OnCheckedChangeListener {
	final Button hideButton;
	final Button showButton;
	final BatteryProfileNewView owner;

	ScheduleToggleListener(BatteryProfileNewView owner, Button hideButton,
			Button showButton) {
		this.owner = owner;
		this.hideButton = hideButton;
		this.showButton = showButton;
	}

	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// This is a static field, so the value is shared by every BatteryProfileNewView and read
		// by the save and confirm listeners.
		BatteryProfileNewView.sleepModeEnabled = isChecked;
		hideButton.setVisibility(View.GONE);
		showButton.setVisibility(View.VISIBLE);
		if (!isChecked) {
			owner.startTimePicker.setEnabled(false);
			owner.stopTimePicker.setEnabled(false);
			// Switching off also passes 22, 0, 6, 0 to setSleepTimes while the pickers are
			// disabled.
			owner.setSleepTimes(22, 0, 6, 0);
		} else {
			owner.startTimePicker.setEnabled(true);
			owner.stopTimePicker.setEnabled(true);
		}
	}
}
