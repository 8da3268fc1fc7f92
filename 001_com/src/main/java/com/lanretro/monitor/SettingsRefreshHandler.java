/*
 * Handler that refreshes the settings tab's profile list on message 0 and ignores every other
 * message code.
 */
package com.lanretro.monitor;

import android.os.Handler;
import android.os.Message;

final class SettingsRefreshHandler extends Handler {
	final BatteryProfileSettingsTabview owner;

	SettingsRefreshHandler(BatteryProfileSettingsTabview view) {
		owner = view;
	}

	public final void handleMessage(Message message) {
		if (message.what == 0) {
			BatteryProfileSettingsTabview.refreshProfileList(owner);
		}
	}
}
