/*
 * Switches device settings between stored battery profiles around a sleep period. onStart marks
 * sleep as scheduled, stores the profile named Sleep as the sleep-saver profile, registers
 * screenReceiver, and if the screen is already off and that profile isn't current calls
 * enterSleepProfile, which remembers the profile to return to in the temp sleep slot. onDestroy,
 * with the screen off, calls updateProfileForBattery, which picks the next profile from battery
 * level and charging state. Both paths end in applyProfile, which loads a profile's settings and
 * writes only those that differ from the live ones.
 */
package com.lanretro.monitor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.lanretro.monitor.AppStorageAdapter;
import com.lanretro.monitor.datastate.MobileDataChecker;
import com.lanretro.monitor.utils.AppItem;
import com.lanretro.monitor.utils.AudioHelper;
import com.lanretro.monitor.utils.AutoRotation;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.BluetoothControl;
import com.lanretro.monitor.utils.HapticSettings;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NetworkControl;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.ScreenSettings;
import com.lanretro.monitor.utils.SettingsSnapshot;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.VibrateHelper;
import com.lanretro.monitor.utils.VolumeControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SleepProfileService extends Service {
	/**
	 * Brightness of the last profile that applyProfile applied to the end; static, so one value is
	 * shared by all instances.
	 */
	static int savedBrightness;

	/**
	 * Profile active when sleep began; onStart fills it only while the screen is off, and
	 * enterSleepProfile may swap it for the undefined profile after saving the live settings.
	 */
	AppItem currentProfile;
	/**
	 * Sleep-saver profile read back in onStart; enterSleepProfile marks it current and applies it.
	 */
	AppItem savedProfile;
	/**
	 * Trigger profile, applied by updateProfileForBattery in the low-battery branch when battery
	 * alerts are off and it isn't the none profile.
	 */
	private AppItem triggerProfile;
	/**
	 * Profile to return to after sleep, read from the temp sleep slot; applyBatteryProfile
	 * restores it.
	 */
	private AppItem batteryProfile;
	/**
	 * Last battery profile, restored once charging takes the level above the alert level.
	 */
	private AppItem chargingProfile;

	/**
	 * Registered in onStart; onDestroy unregisters it and sets the field to null.
	 */
	private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null; // to ensure it can NOT be bound to
	}

	@Override
	public void onCreate() {
		Log.d("SleepProfileService", "onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("SleepProfileService", "onStart");

		AppItem myProfile;
		Cursor cursor;

		SettingsStore.setSleepScheduled(this, true);

		// Get sleep profiles details
		String[] projection = new String[] { "_id ", "profile_name",
				"is_custom_profile" };

		// Looks up the profile named Sleep with type 0; the first two columns are read by
		// position, so index 0 is the id and 1 the name, following the projection order.
		cursor = BatteryProfileStore.queryProfile(this, projection, "Sleep",
				0);

		// If the cursor is null or has no row, this AppItem is stored with none of its fields set
		// here.
		myProfile = new AppItem();

		if (cursor != null && cursor.moveToFirst()) {
			int uid = cursor.getInt(0);
			String pname = cursor.getString(1);
			int type = cursor.getInt(cursor
					.getColumnIndex("is_custom_profile"));
			Log.d("SleepProfileService", "set sleep profile entries");
			// save selected sleep-saver profile into preference for future use
			myProfile.uid = uid;
			myProfile.packageName = pname;
			myProfile.type = type;
		}
		// sleep profile that was selected or configured
		SettingsStore.setSleepSaverProfile(this, myProfile);

		IntentFilter sleepIntentFilter = new IntentFilter(
				Intent.ACTION_SCREEN_ON);
		sleepIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		sleepIntentFilter.addAction(Intent.ACTION_USER_PRESENT);

		registerReceiver(screenReceiver, sleepIntentFilter);

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

		// With the screen on, nothing is applied here. With it off, the sleep profile is entered
		// unless it already equals the current profile, in which case the phone-active flag is
		// left as it was.
		if (!pm.isScreenOn()) {
			currentProfile = SettingsStore.getCurrentBatteryProfile(this);
			savedProfile = SettingsStore.getSleepSaverProfile(this);

			if (!currentProfile.equals(savedProfile)) {
				Log.d("SleepProfileService", "onStart Sleep Profile Active");
				SettingsStore.setPhoneActive(this, false);
				enterSleepProfile(this);
			}
		}
	}

	/**
	 * Function to set Sleep Profile if device is not in use
	 */
	final void enterSleepProfile(Context aContext) {

		// Clear the temporary sleep profile
		SettingsStore.setTempSleepProfile(this, new AppItem());

		// Log before Sleep Profile is applied
		MonitorUtils.logSleepProfile(aContext, "Prior to SleepProfile");

		// Save auto created profile for current applied settings
		if (currentProfile == null
				|| currentProfile.equals(MonitorUtils
						.getUndefinedProfile(this))) {

			// Taken when no profile is current or the current one is the undefined profile: the
			// live settings are captured into the last-profile slot, and currentProfile becomes
			// the undefined profile so the step below points the temp slot at that slot.
			SettingsSnapshot snapshot = new SettingsSnapshot();

			snapshot.wifiOn = NetworkControl.isWifiOn(this);
			snapshot.mobileDataOn = MobileDataChecker
					.isMobileDataEnabled(this);
			snapshot.bluetoothOn = BluetoothControl.isBluetoothOn(this);
			snapshot.ringerVibrateType = VibrateHelper.getVibrateState(this);
			snapshot.hapticFeedbackOn = HapticSettings.isHapticFeedbackOn(this);
			snapshot.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
			snapshot.orientationOn = AutoRotation.isAutoRotationOn(this);
			snapshot.screenTimeout = ScreenSettings.getScreenTimeout(this);
			snapshot.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(this);
			snapshot.brightness = ScreenSettings.getScreenBrightness(this);
			snapshot.silentModeOn = AudioHelper.isRingerNotNormal(this);
			snapshot.ringerVolume = AudioHelper.getVolume(this);
			snapshot.mediaVolume = VolumeControl.getVolume(this);
			snapshot.isDefault = false;

			BatteryProfileStore.updateProfile(this,
					MonitorUtils.getLastProfile(this), snapshot);

			currentProfile = MonitorUtils.getUndefinedProfile(this);
		}

		// Marked current before applying; if applyProfile finds no stored row for savedProfile it
		// returns early and this marking is what remains.
		SettingsStore.setCurrentBatteryProfile(this, savedProfile);

		// Remember the profile that was active before the sleep profile
		if (currentProfile.equals(MonitorUtils.getUndefinedProfile(this))) {
			// updateProfileForBattery later reads the temp sleep slot as batteryProfile: the
			// undefined profile is stored as the last-profile slot holding the captured settings,
			// any other profile as itself.
			SettingsStore.setTempSleepProfile(this,
					MonitorUtils.getLastProfile(this));

		} else {
			SettingsStore.setTempSleepProfile(this, currentProfile);
		}

		applyProfile(this, savedProfile);
		MonitorUtils.logSleepProfile(aContext, "SleepProfile");
	}

	/**
	 * Function to update auto apply profile based on battery availability
	 */
	final void updateProfileForBattery(Context aContext) {

		// All four profiles are reloaded from SettingsStore on each call, so only values written
		// to the store earlier reach this method.
		currentProfile = SettingsStore.getCurrentBatteryProfile(aContext);
		triggerProfile = SettingsStore.getTriggerBatteryProfile(aContext);
		batteryProfile = SettingsStore.getTempSleepProfile(aContext);
		chargingProfile = SettingsStore.getLastBatteryProfile(aContext);

		// Device Charging/Discharging
		int batteryLevel = readBatteryLevel();

		int alertLevel = Integer.valueOf(SettingsStore
				.getLowBatteryAlertLevel(aContext));

		// Low-battery branch: level at or below the alert level, alert level above 1, and status
		// not Charging. Example: level 12, alert 15, discharging lands here; so does an unreadable
		// capacity file, since readBatteryLevel then returns 0.
		if (batteryLevel <= alertLevel && alertLevel > 1 && !isCharging()) { // Discharging

			// With battery alerts on, or the trigger set to the none profile, only the pre-sleep
			// profile is restored, and only if it has a package name.
			if (SettingsStore.isBatteryAlertEnabled(aContext)
					|| triggerProfile.equals(MonitorUtils.getNoneProfile(aContext))) {

				// Apply Selected Profile based on Battery Change
				if (batteryProfile.packageName != null) {
					MonitorUtils.logSleepProfile(aContext,
							"Prior to BatteryProfile");
					// For Changing to BatteryProfile
					applyBatteryProfile();
					MonitorUtils.logSleepProfile(aContext,
							"SleepProfile - Changed to BatteryProfile");

				}
			}

			else {

				MonitorUtils.logSleepProfile(aContext,
						"Prior to trigger profile");

				boolean triggerApplied = false;

				// With a real pre-sleep profile stored, a trigger equal to it is applied directly
				// and both the last battery and temp slots are cleared.
				if (batteryProfile != null
						&& !batteryProfile.equals(MonitorUtils
								.getUndefinedProfile(this))) {
					// if trigger profile is same as the stored battery profile
					if (triggerProfile.equals(batteryProfile)) {
						applyProfile(this, triggerProfile);
						SettingsStore.setLastBatteryProfile(this,
								new AppItem());
						SettingsStore.setTempSleepProfile(this,
								new AppItem());
						triggerApplied = true;
					}
				} else {
					// No pre-sleep profile: the live settings are captured into the last-profile
					// slot and batteryProfile becomes the undefined profile, so that slot is what
					// gets remembered below.
					SettingsSnapshot snapshot = new SettingsSnapshot();

					snapshot.wifiOn = NetworkControl.isWifiOn(this);
					snapshot.mobileDataOn = MobileDataChecker
							.isMobileDataEnabled(this);
					snapshot.bluetoothOn = BluetoothControl.isBluetoothOn(this);
					snapshot.ringerVibrateType = VibrateHelper
							.getVibrateState(this);
					snapshot.hapticFeedbackOn = HapticSettings.isHapticFeedbackOn(this);
					snapshot.autoSyncOn = ContentResolver
							.getMasterSyncAutomatically();
					snapshot.orientationOn = AutoRotation
							.isAutoRotationOn(this);
					snapshot.screenTimeout = ScreenSettings
							.getScreenTimeout(this);
					snapshot.autoBrightnessOn = ScreenSettings
							.isAutoBrightnessOn(this);
					snapshot.brightness = ScreenSettings
							.getScreenBrightness(this);
					snapshot.silentModeOn = AudioHelper.isRingerNotNormal(this);
					snapshot.ringerVolume = AudioHelper.getVolume(this);
					snapshot.mediaVolume = VolumeControl.getVolume(this);
					snapshot.isDefault = false;

					BatteryProfileStore.updateProfile(this,
							MonitorUtils.getLastProfile(this), snapshot);

					batteryProfile = MonitorUtils.getUndefinedProfile(this);
				}

				// The trigger is marked current; the last battery profile becomes the last-profile
				// slot when batteryProfile is undefined, else batteryProfile itself; then the
				// trigger is applied and the temp slot cleared.
				if (!triggerApplied) {
					SettingsStore.setCurrentBatteryProfile(this, triggerProfile);
					if (batteryProfile.equals(MonitorUtils.getUndefinedProfile(this))) {

						SettingsStore.setLastBatteryProfile(this,
								MonitorUtils.getLastProfile(this));
					} else {
						SettingsStore.setLastBatteryProfile(this,
								batteryProfile);
					}
					applyProfile(this, triggerProfile);

					SettingsStore.setTempSleepProfile(this,
							new AppItem());
				}

				MonitorUtils.logSleepProfile(aContext,
						"SleepProfile - Changed to TriggerProfile");
			}

		} else if (batteryLevel > alertLevel && isCharging() && alertLevel > 1) { // Charging

			// Apply Selected Profile based on Battery Change
			if (!SettingsStore.isBatteryAlertEnabled(aContext)
					&& chargingProfile.packageName != null) {
				// Reached with battery alerts off and a last battery profile that has a package
				// name: that profile is restored and both slots are cleared; otherwise the
				// pre-sleep profile is restored.
				MonitorUtils.logSleepProfile(aContext,
						"Prior to BatteryProfile");
				// Apply Charging profile upon Charging plugged
				applyProfile(this, chargingProfile);
				// Update Battery cycle last profile to a dummy one
				SettingsStore.setLastBatteryProfile(this,
						new AppItem());
				SettingsStore.setTempSleepProfile(this, new AppItem());
				MonitorUtils.logSleepProfile(aContext,
						"SleepProfile - Changed to BatteryProfile");

			} else {
				MonitorUtils.logSleepProfile(aContext,
						"Prior to BatteryProfile");
				applyBatteryProfile();
				MonitorUtils.logSleepProfile(aContext,
						"SleepProfile - Changed to BatteryProfile");
			}
		} else {

			// Every remaining case restores the pre-sleep profile: alert level 1 or below, level
			// above the alert without charging, or level at or below the alert while charging.
			MonitorUtils.logSleepProfile(aContext, "Prior to BatteryProfile");
			applyBatteryProfile();
			MonitorUtils.logSleepProfile(aContext,
					"SleepProfile - Changed to BatteryProfile");

		}

		// after application of latest profiles settings
		sendBroadcast(new Intent(
				"com.lanretro.monitor.service.SleepProfileService.applyProfile.refreshViews"));
	}

	/**
	 * Parses the first line of the kernel's battery capacity file, a percentage, with
	 * NumberFormatUtils; a missing or unreadable file, or any exception while reading, leaves the
	 * result at 0.
	 */
	private static int readBatteryLevel() {
		int batteryLevel = 0;

		try {
			File f = new File("/sys/class/power_supply/battery/capacity");
			if (f.exists() && f.canRead()) {
				BufferedReader reader = new BufferedReader(new FileReader(f),
						100);
				String line = reader.readLine();
				batteryLevel = NumberFormatUtils.parseInt(line);
			}

		} catch (Exception ex) {
		}

		return batteryLevel;

	}

	/**
	 * True only when the status file's first line, trimmed, is exactly Charging; Full or any other
	 * status, a missing or unreadable file, or an empty file (readLine gives null and trim throws
	 * into the catch) gives false.
	 */
	private static boolean isCharging() {
		boolean plugged = false;

		try {
			File f = new File("/sys/class/power_supply/battery/status");

			if (f.exists() && f.canRead()) {
				BufferedReader reader = new BufferedReader(new FileReader(f),
						100);
				String line = reader.readLine();

				plugged = line.trim().equals("Charging");
				reader.close();
			}
		} catch (Exception ex) {
		}

		return plugged;
	}

	/**
	 * Function to apply selected profile based on battery change
	 */
	private void applyBatteryProfile() {
		// batteryProfile is assigned only in updateProfileForBattery, so this restores the profile
		// that method loaded and then clears the temp sleep slot.
		applyProfile(this, batteryProfile);
		SettingsStore.setTempSleepProfile(this, new AppItem());
	}

	/**
	 * Resolves aProfile to its localized form and builds a snapshot either from the live settings
	 * (undefined profile) or from the profile's stored row, then writes each setting only where it
	 * differs from the live value. Returns with nothing changed when no row is found. On success
	 * it records aProfile as current, or the undefined profile when aProfile is the last-profile
	 * slot, and keeps the brightness in savedBrightness.
	 */
	private void applyProfile(Context aContext, AppItem aProfile) {
		AppItem resolvedProfile;
		boolean profileLoaded = false;

		/*
		 * There are 3 kinds of profiles: 1. User customized profile 2. default
		 * profiles 3. Undefined profile
		 */
		resolvedProfile = MonitorUtils.getLocalizedProfile(aContext, aProfile);

		SettingsSnapshot snapshot = new SettingsSnapshot();
		Cursor cursor = null;

		// Undefined profile: the snapshot mirrors the live settings, so the compare-and-set steps
		// below find nothing to change; the vibrate state is still rewritten and the current
		// profile recorded.
		if (resolvedProfile.equals(MonitorUtils.createUndefinedProfile())) {

			// save setting for later retrieval
			snapshot.wifiOn = NetworkControl.isWifiOn(aContext);
			snapshot.mobileDataOn = MobileDataChecker
					.isMobileDataEnabled(aContext);
			snapshot.bluetoothOn = BluetoothControl.isBluetoothOn(aContext);
			snapshot.ringerVibrateType = VibrateHelper.getVibrateState(aContext);
			snapshot.hapticFeedbackOn = HapticSettings.isHapticFeedbackOn(aContext);
			snapshot.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
			snapshot.orientationOn = AutoRotation.isAutoRotationOn(aContext);
			snapshot.screenTimeout = ScreenSettings.getScreenTimeout(aContext);
			snapshot.autoBrightnessOn = ScreenSettings
					.isAutoBrightnessOn(aContext);
			snapshot.brightness = ScreenSettings.getScreenBrightness(aContext);
			snapshot.silentModeOn = AudioHelper.isRingerNotNormal(aContext);
			snapshot.ringerVolume = AudioHelper.getVolume(aContext);
			snapshot.mediaVolume = VolumeControl.getVolume(aContext);
			snapshot.isDefault = false;
			profileLoaded = true;

		} else {

			String[] projection = null;
			String packageName = resolvedProfile.packageName;
			int customType = resolvedProfile.type;

			// Looks the profile up by package name and custom type; a null cursor or zero rows
			// leaves profileLoaded false and the method returns below.
			cursor = BatteryProfileStore.queryProfile(this, projection,
					packageName, customType);

			if (cursor != null && cursor.getCount() != 0) {
				// save setting for later retrieval
				cursor.moveToFirst();
				// Built-in profiles keep some values live instead of taking them from the row:
				// standard usage keeps wifi, bluetooth, sync and all three audio values; less
				// usage keeps wifi, sync, silent mode and ringer volume; sleep keeps the three
				// audio values and the vibrate state. Any other profile takes all of these from
				// the row.
				if (resolvedProfile.equals(MonitorUtils
						.createStandardUsageProfile(aContext))) {
					snapshot.wifiOn = NetworkControl.isWifiOn(aContext);
					snapshot.bluetoothOn = BluetoothControl
							.isBluetoothOn(aContext);
					snapshot.autoSyncOn = ContentResolver
							.getMasterSyncAutomatically();
					snapshot.silentModeOn = AudioHelper.isRingerNotNormal(aContext);
					snapshot.ringerVolume = AudioHelper.getVolume(aContext);
					snapshot.mediaVolume = VolumeControl.getVolume(aContext);
				} else if (resolvedProfile.equals(MonitorUtils
						.createLessUsageProfile(aContext))) {
					snapshot.wifiOn = NetworkControl.isWifiOn(aContext);
					snapshot.bluetoothOn = cursor
							.getInt(cursor
									.getColumnIndex("bluetooth_on")) == 1;
					snapshot.autoSyncOn = ContentResolver
							.getMasterSyncAutomatically();
					snapshot.silentModeOn = AudioHelper.isRingerNotNormal(aContext);
					snapshot.ringerVolume = AudioHelper.getVolume(aContext);
					snapshot.mediaVolume = cursor
							.getInt(cursor
									.getColumnIndex("media_volume"));
				} else if (resolvedProfile.equals(MonitorUtils
						.createSleepProfile(aContext))) {
					snapshot.wifiOn = cursor
							.getInt(cursor.getColumnIndex("wifi_on")) == 1;
					snapshot.bluetoothOn = cursor
							.getInt(cursor
									.getColumnIndex("bluetooth_on")) == 1;
					snapshot.autoSyncOn = cursor
							.getInt(cursor.getColumnIndex("auto_sync_on")) == 1;
					snapshot.silentModeOn = AudioHelper.isRingerNotNormal(aContext);
					snapshot.ringerVolume = AudioHelper.getVolume(aContext);
					snapshot.mediaVolume = VolumeControl.getVolume(aContext);
					snapshot.ringerVibrateType = VibrateHelper.getVibrateState(aContext);
				} else {
					snapshot.wifiOn = cursor
							.getInt(cursor.getColumnIndex("wifi_on")) == 1;
					snapshot.bluetoothOn = cursor
							.getInt(cursor
									.getColumnIndex("bluetooth_on")) == 1;
					snapshot.autoSyncOn = cursor
							.getInt(cursor.getColumnIndex("auto_sync_on")) == 1;
					snapshot.silentModeOn = cursor
							.getInt(cursor
									.getColumnIndex("silent_mode_on")) == 1;
					snapshot.ringerVolume = cursor
							.getInt(cursor
									.getColumnIndex("ringer_volume"));
					snapshot.mediaVolume = cursor
							.getInt(cursor
									.getColumnIndex("media_volume"));
				}
				// Mobile data, haptic feedback, timeout, rotation, auto brightness and brightness
				// always come from the row; a stored flag counts as on only when it equals 1.
				snapshot.mobileDataOn = cursor
						.getInt(cursor.getColumnIndex("mobile_data_on")) == 1;

				// Skipped for the sleep profile, which keeps the live vibrate state read above.
				if (!resolvedProfile.equals(MonitorUtils
						.createSleepProfile(aContext))) {
					snapshot.ringerVibrateType = cursor
							.getInt(cursor
									.getColumnIndex("ringer_vibrate_typu"));
				}
				snapshot.hapticFeedbackOn = cursor
						.getInt(cursor.getColumnIndex("haptic_feedback_on")) == 1;
				snapshot.screenTimeout = cursor
						.getInt(cursor.getColumnIndex("screen_timeout"));
				snapshot.orientationOn = cursor
						.getInt(cursor.getColumnIndex("orientation_on")) == 1;
				snapshot.autoBrightnessOn = cursor
						.getInt(cursor
								.getColumnIndex("auto_brightness_on")) == 1;
				snapshot.brightness = cursor
						.getInt(cursor.getColumnIndex("brightness"));

				snapshot.isDefault = false;
				cursor.close();
				cursor = null;
				profileLoaded = true;
			}

		}

		// the profile to be applied was not found in the database
		if (!profileLoaded) {
			return;
		}

		// Each setting is compared with its live value and written only on a difference. Example:
		// a live brightness of 200 and a snapshot value of 80 calls setScreenBrightness with 80,
		// while equal values skip the call.
		if (ScreenSettings.isAutoBrightnessOn(aContext) != snapshot.autoBrightnessOn)
			ScreenSettings.setAutoBrightness(aContext, snapshot.autoBrightnessOn);
		if (ScreenSettings.getScreenBrightness(aContext) != snapshot.brightness)
			ScreenSettings.setScreenBrightness(aContext, snapshot.brightness);

		if (NetworkControl.isWifiOn(aContext) != snapshot.wifiOn) {
			NetworkControl.setRadioEnabled(aContext, snapshot.wifiOn);
		}

		// Mobile data is changed only when AppStorageAdapter reports an SDK version of 8 or
		// higher.
		if (AppStorageAdapter.getSdkVersion() >= 8
				&& MobileDataChecker.isMobileDataEnabled(aContext) != snapshot.mobileDataOn) {
			NetworkControl.setMobileData(aContext, snapshot.mobileDataOn);
		}

		if (BluetoothControl.isBluetoothOn(aContext) != snapshot.bluetoothOn) {
			if (snapshot.bluetoothOn) {
				BluetoothControl.enableBluetooth();
			} else {
				BluetoothControl.disableBluetooth();
			}
		}

		if (HapticSettings.isHapticFeedbackOn(aContext) != snapshot.hapticFeedbackOn)
			HapticSettings.setHapticFeedbackOn(aContext, snapshot.hapticFeedbackOn);

		if (ContentResolver.getMasterSyncAutomatically() != snapshot.autoSyncOn)
			ContentResolver.setMasterSyncAutomatically(snapshot.autoSyncOn);

		if (AutoRotation.isAutoRotationOn(aContext) != snapshot.orientationOn)
			AutoRotation.setAutoRotation(aContext, snapshot.orientationOn);

		if (ScreenSettings.getScreenTimeout(aContext) != snapshot.screenTimeout)
			ScreenSettings.setScreenTimeout(aContext, snapshot.screenTimeout);

		// Audio write order depends on the live ringer mode and the target: when the ringer is not
		// normal and the target is normal, the mode switches before the volumes are set; in every
		// other case both volumes are set first and the mode after.
		if (AudioHelper.isRingerNotNormal(aContext)) {
			if (snapshot.silentModeOn) {
				if (AudioHelper.getVolume(aContext) != snapshot.ringerVolume) {
					AudioHelper.setVolume(aContext, snapshot.ringerVolume);
				}
				if (VolumeControl.getVolume(aContext) != snapshot.mediaVolume) {
					VolumeControl.setVolume(aContext, snapshot.mediaVolume);
				}
				if (AudioHelper.isRingerNotNormal(aContext) != snapshot.silentModeOn) {
					AudioHelper.setVibrateMode(aContext, snapshot.silentModeOn);
				}
			} else {
				if (AudioHelper.isRingerNotNormal(aContext) != snapshot.silentModeOn) {
					AudioHelper.setVibrateMode(aContext, snapshot.silentModeOn);
				}
				if (AudioHelper.getVolume(aContext) != snapshot.ringerVolume) {
					AudioHelper.setVolume(aContext, snapshot.ringerVolume);
				}
				if (VolumeControl.getVolume(aContext) != snapshot.mediaVolume) {
					VolumeControl.setVolume(aContext, snapshot.mediaVolume);
				}
			}
		} else {
			if (AudioHelper.getVolume(aContext) != snapshot.ringerVolume) {
				AudioHelper.setVolume(aContext, snapshot.ringerVolume);
			}
			if (VolumeControl.getVolume(aContext) != snapshot.mediaVolume) {
				VolumeControl.setVolume(aContext, snapshot.mediaVolume);
			}
			if (AudioHelper.isRingerNotNormal(aContext) != snapshot.silentModeOn) {
				AudioHelper.setVibrateMode(aContext, snapshot.silentModeOn);
			}
		}
		// Written on every successful call, with no comparison against the live value.
		VibrateHelper.setVibrateState(aContext, snapshot.ringerVibrateType);

		// When aProfile is the last-profile slot, the undefined profile is recorded as current
		// instead of the slot.
		if (aProfile.equals(MonitorUtils.getLastProfile(aContext)))
			SettingsStore
					.setCurrentBatteryProfile(aContext, MonitorUtils.getUndefinedProfile(aContext));
		else
			SettingsStore.setCurrentBatteryProfile(aContext, aProfile);

		// after successful application of settings of a profile
		savedBrightness = snapshot.brightness;

	}

	@Override
	public void onDestroy() {
		Log.d("SleepProfileService",
				"onDestroy - powerManager Sleep Profile Inactive");

		SettingsStore.setSleepScheduled(this, false);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

		// Only if the screen is still off is the phone marked active and a battery-based profile
		// applied; with the screen on, no profile changes here.
		if (!pm.isScreenOn()) {
			Log.d("SleepProfileService", "Deactivating Sleep Profile");
			SettingsStore.setPhoneActive(this, true);
			updateProfileForBattery(this);
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
		// the field is nulled on either path, so a second call skips unregistering.
		try {
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
		} catch (Exception e) {
			screenReceiver = null;
		}
	}
}
