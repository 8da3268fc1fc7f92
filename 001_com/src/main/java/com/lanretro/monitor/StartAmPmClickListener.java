/*
 * AM/PM button for the start picker. It swaps the two buttons, then moves the picker's hour by 12
 * to the other half of the day.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.Button;

import java.util.Calendar;

final class StartAmPmClickListener implements View.OnClickListener {
	final Button hideButton;
	final Button showButton;
	final BatteryProfileNewView owner;

	StartAmPmClickListener(BatteryProfileNewView owner, Button hideButton,
			Button showButton) {
		this.owner = owner;
		this.hideButton = hideButton;
		this.showButton = showButton;
	}

	@Override
	public final void onClick(View v) {
		hideButton.setVisibility(View.GONE);
		showButton.setVisibility(View.VISIBLE);
		Calendar time = BatteryProfileNewView.getPickerTime(owner.startTimePicker);
		// Calendar field 9 is AM_PM, and 0 means AM. For example, 9 AM becomes 21, and 21 goes
		// back to 9.
		if (time.get(9) == 0) {
			owner.startTimePicker.setCurrentHour(Integer.valueOf(owner.startTimePicker
					.getCurrentHour().intValue() + 12));
		} else {
			owner.startTimePicker.setCurrentHour(Integer.valueOf(owner.startTimePicker
					.getCurrentHour().intValue() - 12));
		}
	}
}
