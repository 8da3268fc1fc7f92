package com.lanretro.monitor;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.SettingsStore;

/**
 * The battery screen: the battery saver and the apps' battery use, one tab each.
 */
public class BatteryProfileSettingsTabview extends TabActivity {
	private Handler refreshHandler = new SettingsRefreshHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_profile_tab_view);
		CrashHandler.install(this);

		findViewById(R.id.header).setOnClickListener(new OpenStartActivityListener(this));
		findViewById(R.id.popup_menu_button).setOnClickListener(new TabviewClickListener(this));

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("BatterySaver")
				.setIndicator(getString(R.string.help_battery_saver_title))
				.setContent(new Intent(this, BatteryProfileNewView.class)));
		tabHost.addTab(tabHost.newTabSpec("BatteryUsage")
				.setIndicator(getString(R.string.sys_monitor_battery_usage))
				.setContent(new Intent(this, BatteryAppUsageView.class)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshHandler.sendEmptyMessage(0);
	}

	static void refreshProfileList(BatteryProfileSettingsTabview owner) {
		((TextView) owner.findViewById(R.id.battery_level)).setText(
				NumberFormatUtils.formatPercent(SettingsStore.getBatteryLevel(owner)));
	}

	static void showPopupMenu(BatteryProfileSettingsTabview owner) {
		PopupMenu popupMenu = new PopupMenu(owner, owner.findViewById(R.id.popup_menu_button));
		popupMenu.getMenuInflater().inflate(R.menu.options_menu, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new TabviewMenuItemClickListener(owner));
		popupMenu.show();
	}
}
