/*
 * AM/PM button for the stop picker. It swaps the two buttons, then moves the picker's hour by 12
 * to the other half of the day.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.Button;

import java.util.Calendar;

final class StopAmPmClickListener implements View.OnClickListener {
	final Button hideButton;
	final Button showButton;
	final BatteryProfileNewView owner;

	StopAmPmClickListener(BatteryProfileNewView owner, Button hideButton,
			Button showButton) {
		this.owner = owner;
		this.hideButton = hideButton;
		this.showButton = showButton;
	}

	@Override
	public final void onClick(View v) {
		hideButton.setVisibility(View.GONE);
		showButton.setVisibility(View.VISIBLE);
		Calendar localCalendar = BatteryProfileNewView.getPickerTime(owner.stopTimePicker);
		// Calendar field 9 is AM_PM, and 0 means AM. For example, 6 AM becomes 18, and 18 goes
		// back to 6.
		if (localCalendar.get(9) == 0) {
			owner.stopTimePicker.setCurrentHour(Integer
					.valueOf(owner.stopTimePicker.getCurrentHour().intValue() + 12));
		} else {
			owner.stopTimePicker.setCurrentHour(Integer
					.valueOf(owner.stopTimePicker.getCurrentHour().intValue() - 12));
		}
	}
}
