/*
 * Responds to any change on the stop time picker by hiding one button and showing the other; the
 * new hour and minute are not used. The same swap runs for the start picker and the AM/PM buttons.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

final class StopTimeChangedListener implements
		TimePicker.OnTimeChangedListener {
	final Button hideButton;
	final Button showButton;
	final BatteryProfileNewView owner;

	StopTimeChangedListener(BatteryProfileNewView owner, Button hideButton,
			Button showButton) {
		this.owner = owner;
		this.hideButton = hideButton;
		this.showButton = showButton;
	}

	public final void onTimeChanged(TimePicker paramTimePicker, int paramInt1,
			int paramInt2) {
		hideButton.setVisibility(View.GONE);
		showButton.setVisibility(View.VISIBLE);
	}
}
