/*
 * Save button of the sleep-mode dialog, with two paths. With sleep mode on, it reads both pickers,
 * rejects equal times with a toast, and opens a confirmation CheckBoxDialog that describes the
 * profile changes. That dialog is wired to ConfirmScheduleClickListener,
 * CancelScheduleClickListener and ScheduleKeyListener, which reach the owner through this
 * instance. With sleep mode off, it cancels both alarms, saves the off state and closes the
 * sleep-mode dialog straight away.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.Toast;

import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.SettingsStore;

import java.util.Calendar;

final class SaveScheduleClickListener implements View.OnClickListener {
	final BatteryProfileNewView owner;

	private SaveScheduleClickListener(BatteryProfileNewView view) {
		owner = view;
	}

	SaveScheduleClickListener(BatteryProfileNewView view, byte unused) {
		this(view);
	}

	public final void onClick(View view) {
		if (BatteryProfileNewView.sleepModeEnabled) {
			Calendar startTime = BatteryProfileNewView.getPickerTime(owner.startTimePicker);
			Calendar stopTime = BatteryProfileNewView.getPickerTime(owner.stopTimePicker);

			// Equal times leave an empty window. For example, 22:00 and 22:00 stop here, before
			// any dialog is shown.
			if (startTime.getTimeInMillis() == stopTime.getTimeInMillis()) {
				Toast.makeText(
						owner,
						owner.getResources().getString(
								R.string.err_invalid_schedule),
						Toast.LENGTH_SHORT).show();
				return;
			}
			owner.loadProfile(owner,
					owner.currentProfile);
			// The dialog is kept on the owner so the confirm, cancel and key listeners can dismiss
			// it and clear the field.
			owner.profileDialog = new CheckBoxDialog(owner);
			// The dialog is shown first; the findViewById calls below look up views in its
			// content.
			owner.profileDialog.show();
			owner.profileDialog.setTitleResId(R.string.confirm);
			owner.profileDialog
					.showAlertIcon(android.R.drawable.ic_dialog_alert);
			owner.profileDialog.setContentText(BatteryProfileStore
					.describeChanges(
							owner.loadSleepProfile(),
							owner, owner.columnIndexes, owner.profileSnapshot));
			owner.profileDialog.setTitleStyle(owner.getResources().getColor(
					R.color.nortoncolor), 25.0F);
			owner.profileDialog.hideCheckBox();
			// The Calendars read above go to the confirm listener, which schedules the alarms from
			// them.
			owner.profileDialog.setOkButton(R.string.btn_ok,
					new ConfirmScheduleClickListener(this, startTime, stopTime));
			owner.profileDialog.setCancelButton(R.string.btn_cancel,
					new CancelScheduleClickListener(this));
			owner.profileDialog.findViewById(R.id.horizontalDivider)
					.setVisibility(View.VISIBLE);
			owner.profileDialog.findViewById(R.id.dialog_icon).setVisibility(View.VISIBLE);
			owner.profileDialog.setOnKeyListener(new ScheduleKeyListener(this));
		} else {
			// Off path: there is no confirmation, and the alarms and status change at once.
			BatteryProfileStore.cancelAlarm(owner, "StartSleepProfile");
			BatteryProfileStore.cancelAlarm(owner, "StopSleepProfile");
			SettingsStore.setSleepModeStatus(owner,
					BatteryProfileNewView.sleepModeEnabled);
			owner.sleepModeStatusText.setText(
					BatteryProfileNewView.sleepModeEnabled ? owner
							.getResources().getString(R.string.on) : owner
							.getResources().getString(R.string.off));
			owner.sleepModeDialog.dismiss();
			owner.sendCheckMessage(null);
		}
	}
}
