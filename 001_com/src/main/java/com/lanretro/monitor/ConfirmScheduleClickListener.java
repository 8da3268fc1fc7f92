/*
 * OK button of the sleep-schedule confirmation. It saves the sleep-mode flag and updates the
 * status label. It then replaces both sleep alarms using the chosen start and stop times, closes
 * both dialogs and sends the owner's check message.
 */
package com.lanretro.monitor;

import android.util.Log;
import android.view.View;

import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.SettingsStore;

import java.util.Calendar;

final class ConfirmScheduleClickListener implements
		View.OnClickListener {
	final Calendar startTime;
    final Calendar stopTime;
    final SaveScheduleClickListener parent;

	ConfirmScheduleClickListener(SaveScheduleClickListener parent,
			Calendar startTime, Calendar stopTime) {
		this.parent = parent;
		this.startTime = startTime;
		this.stopTime = stopTime;
	}

	public final void onClick(View paramView) {
		SettingsStore
				.setSleepModeStatus(parent.owner,
						BatteryProfileNewView.sleepModeEnabled);
		parent.owner.sleepModeStatusText
				.setText(BatteryProfileNewView.sleepModeEnabled ? parent.owner
						.getResources().getString(R.string.on) : parent.owner
						.getResources().getString(R.string.off));

		// Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so this logs the 24-hour times.
		Log.d("SleepProfileService", "Start Time Hr: "
				+ startTime.get(11) + ", Min: "
				+ startTime.get(12) + "\n, "
				+ "Stop time Hr: " + stopTime.get(11)
				+ ", Min: " + stopTime.get(12));
		// Both named alarms are cancelled first, so the old alarms are cleared before new ones are
		// set.
		BatteryProfileStore.cancelAlarm(parent.owner, "StartSleepProfile");
		BatteryProfileStore.cancelAlarm(parent.owner, "StopSleepProfile");
		// When stop falls before start (for example, start 22:00 and stop 06:00 on the same date),
		// the Calendars go to scheduleSleepAlarms. Otherwise their millisecond times go to
		// scheduleSleepProfile.
		if ( stopTime.before(startTime)) {
			BatteryProfileStore.scheduleSleepAlarms(parent.owner,
					startTime, stopTime);
		} else {
			BatteryProfileStore.scheduleSleepProfile(parent.owner,
					startTime.getTimeInMillis(),
					stopTime.getTimeInMillis());
		}
		parent.owner.profileDialog.dismiss();
		parent.owner.sleepModeDialog.dismiss();
		parent.owner.sendCheckMessage(null);
		// The field is cleared only after the dismiss above, which still needs the reference.
		parent.owner.profileDialog = null;
	}
}
