/*
 * Popup-menu handler that maps each menu id to an action: opening the About, Settings or Help
 * screen, sharing the app, or the more-apps entry.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.lanretro.monitor.utils.MonitorUtils;

final class TabviewMenuItemClickListener implements
		PopupMenu.OnMenuItemClickListener {
	final BatteryProfileSettingsTabview owner;

	TabviewMenuItemClickListener(BatteryProfileSettingsTabview view) {
		owner = view;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.About_menu:
			owner.startActivity(new Intent(owner, ProductAboutView.class));
			break;
		case R.id.Settings_menu:
			Intent nextActivity = new Intent();
			nextActivity.setClass(owner, SettingsTabView.class);
			// Passes tab_view_index 0 to SettingsTabView.
			nextActivity.putExtra("tab_view_index", 0);
			owner.startActivity(nextActivity);
			break;
		case R.id.Help_menu:
			owner.startActivity(new Intent(owner, ProductHelpView.class));
			break;
		case R.id.Share_menu:
			MonitorUtils.shareApp(owner);
			break;
		// The More_apps entry calls rateApp.
		case R.id.More_apps:
			MonitorUtils.rateApp(owner);
			break;
		}
		// Returns true for every id, including unmatched ones, so each click counts as handled.
		return true;
	}
}
