/*
 * Responds to any change on the start time picker by hiding one button and showing the other; the
 * new hour and minute are not used. The AM/PM and toggle listeners run the same button swap.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

final class StartTimeChangedListener implements
		TimePicker.OnTimeChangedListener {
	final Button hideButton;
	final Button showButton;
	final BatteryProfileNewView owner;

	StartTimeChangedListener(BatteryProfileNewView owner, Button hideButton,
			Button showButton) {
		this.owner = owner;
		this.hideButton = hideButton;
		this.showButton = showButton;
	}

	public final void onTimeChanged(TimePicker view, int hour, int minute) {
		hideButton.setVisibility(View.GONE);
		showButton.setVisibility(View.VISIBLE);
	}
}
