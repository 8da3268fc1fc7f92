package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

import com.lanretro.monitor.utils.ScreenSettings;

final class ScreenTimeoutItemListener implements AdapterView.OnItemClickListener {
	final BatteryProfileNewView owner;
	final int selectedIndex;

	ScreenTimeoutItemListener(BatteryProfileNewView view, int selectedIndex) {
		owner = view;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != selectedIndex) {
			ScreenSettings.setScreenTimeout(owner, ScreenSettings.screenTimeouts[position]);
			owner.profileSnapshot.screenTimeout = ScreenSettings.screenTimeouts[position];
			owner.screenTimeoutSummary.setText(owner.getResources().getText(R.string.battery_profile_screen_timeout_setting_mode)
					+ ScreenSettings.getScreenTimeoutLabel(owner, owner.profileSnapshot.screenTimeout));
			owner.revertProfileIfChanged(R.id.screen_timeout_layout);
		}
		owner.screenTimeoutDialog.dismiss();
	}
}
