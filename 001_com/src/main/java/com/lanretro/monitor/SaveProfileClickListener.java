/*
 * Save button that stores the edited profile, makes it the current battery profile, applies it and
 * closes the save screen.
 */
package com.lanretro.monitor;

import android.view.View;

import com.lanretro.monitor.utils.AppItem;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;

final class SaveProfileClickListener implements View.OnClickListener {
	final BatteryProfileSaveDialog dialog;
	final AppItem profile;

	SaveProfileClickListener(BatteryProfileSaveDialog dialog,
			AppItem profile) {
		this.dialog = dialog;
		this.profile = profile;
	}

	@Override
	public final void onClick(View v) {
		// The order is to store the snapshot first, then mark the profile current, then apply it.
		BatteryProfileStore.updateProfile(dialog, profile,
				dialog.profileSnapshot);
		dialog.saveDialog.dismiss();
		SettingsStore.setCurrentBatteryProfile(dialog, profile);
		MonitorUtils.applyProfile(dialog, profile);
		// This finishes the whole activity, not just the inner saveDialog dismissed above.
		dialog.finish();
	}
}
