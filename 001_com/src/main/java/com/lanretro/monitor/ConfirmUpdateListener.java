package com.lanretro.monitor;

import android.view.View;

import com.lanretro.monitor.utils.AppItem;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;

final class ConfirmUpdateListener implements View.OnClickListener {
	final BatteryProfileCreateDialog dialog;
	final String profileName;
	final CheckBoxDialog alertDialog;

	ConfirmUpdateListener(BatteryProfileCreateDialog dialog, String profileName, CheckBoxDialog alertDialog) {
		this.dialog = dialog;
		this.profileName = profileName;
		this.alertDialog = alertDialog;
	}

	public final void onClick(View v) {
		AppItem profile = dialog.profiles.get(dialog.profileNames.indexOf(profileName));
		BatteryProfileStore.updateProfile(dialog, profile, dialog.profileSettings);
		alertDialog.dismiss();
		SettingsStore.setCurrentBatteryProfile(dialog, profile);
		MonitorUtils.applyProfile(dialog, profile);
		dialog.closeWithResult(0);
	}
}
