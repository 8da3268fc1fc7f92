package com.lanretro.monitor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.monitor.utils.SettingsStore;

final class ScreenStateReceiver extends BroadcastReceiver {
	final SleepProfileService service;

	ScreenStateReceiver(SleepProfileService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			service.currentProfile = SettingsStore.getCurrentBatteryProfile(context);
			service.savedProfile = SettingsStore.getSleepSaverProfile(context);
			if (!service.currentProfile.equals(service.savedProfile)) {
				Log.d("SleepProfileService", "Screen off - Sleep Profile Active");
				SettingsStore.setPhoneActive(context, false);
				service.enterSleepProfile(context);
			}
		} else if (!SettingsStore.isPhoneActive(context)) {
			Log.d("SleepProfileService", "Screen on - Sleep Profile Inactive");
			SettingsStore.setPhoneActive(context, true);
			service.updateProfileForBattery(context);
		}
	}
}
