/*
 * Click handler that opens the settings tab view's popup menu through its static showPopupMenu.
 */
package com.lanretro.monitor;

import android.view.View;

final class TabviewClickListener implements View.OnClickListener {
	final BatteryProfileSettingsTabview owner;

	TabviewClickListener(BatteryProfileSettingsTabview view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		BatteryProfileSettingsTabview.showPopupMenu(owner);
	}
}
