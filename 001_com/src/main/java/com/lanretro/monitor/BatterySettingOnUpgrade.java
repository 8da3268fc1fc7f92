/*
 * Shows an HTML message listing the new default settings after an upgrade, seeds the default
 * battery profiles, and offers an apply action that installs the standard usage profile and a
 * nightly sleep schedule. onCreate inserts the default profiles, caches provider column indexes,
 * and fills currentSettings for an undefined profile. onResume reloads currentSettings whenever
 * the stored current profile differs from the one last loaded. loadSettingsState is the only
 * method that fills currentSettings, and applyStandardProfile relies on it running before those
 * values are pushed to the device and saved.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanretro.monitor.datastate.MobileDataChecker;
import com.lanretro.monitor.utils.AppItem;
import com.lanretro.monitor.utils.AudioHelper;
import com.lanretro.monitor.utils.AutoRotation;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.BluetoothControl;
import com.lanretro.monitor.utils.ColumnIndexes;
import com.lanretro.monitor.utils.HapticSettings;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NetworkControl;
import com.lanretro.monitor.utils.ScreenSettings;
import com.lanretro.monitor.utils.SettingsSnapshot;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.VibrateHelper;
import com.lanretro.monitor.utils.VolumeControl;
import com.lanretro.ping.PingHelper;

import java.util.Calendar;

/**
 * Show user the new settings after upgrading the App.
 *
 */
public class BatterySettingOnUpgrade extends Activity {
	//the current Settings
	SettingsSnapshot currentSettings = new SettingsSnapshot();
	
	/**
	 * Filled only in onCreate, and only when the profile provider returns a non-null cursor with
	 * at least one row; otherwise the fields stay as ColumnIndexes was constructed.
	 */
	ColumnIndexes columnIndexes = new ColumnIndexes();

	//current Profile
	private AppItem currentProfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.battery_settings_after_upgrade);

		TextView textView = (TextView) findViewById(R.id.content);

		// Each default setting becomes a line break, a label string and a bold, coloured value,
		// followed by two closing lines.
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append("<html>");
		contentBuffer.append("<p>" + getString(R.string.default_settings_html_1));
		contentBuffer.append("<br>&nbsp;" + getString(R.string.default_settings_html_2) + "&nbsp;" );
		// getColor returns a packed ARGB int, which string concatenation writes into the font tag
		// as a decimal number, not as a #RRGGBB string.
		contentBuffer.append("<b>" + "<font color="+getResources().getColor(R.color.nortoncolor)+">" + getString(R.string.default_settings_html_2_1)+"</font>" + "</b>");
		contentBuffer.append("<br>&nbsp;" + getString(R.string.default_settings_html_3)+ "&nbsp;" );
		contentBuffer.append("<b>" + "<font color="+getResources().getColor(R.color.nortoncolor)+">" +	getString(R.string.default_settings_html_3_1)+"</font>" + "</b>");
		contentBuffer.append("<br>&nbsp;" + getString(R.string.default_settings_html_4)+ "&nbsp;" );
		// Unlike the other values, this one ends with a non-breaking space inside the font tag,
		// and html_4_2 follows it as plain text outside the bold.
		contentBuffer.append("<b>" + "<font color="+getResources().getColor(R.color.nortoncolor)+">" +	getString(R.string.default_settings_html_4_1)+ "&nbsp;" + "</font>" + "</b>");
		contentBuffer.append(getString(R.string.default_settings_html_4_2));
		contentBuffer.append("<br>&nbsp;" + getString(R.string.default_settings_html_5) + "&nbsp;");
		contentBuffer.append( "<b>" + "<font color="+getResources().getColor(R.color.nortoncolor)+">");
		contentBuffer.append(getString(R.string.default_settings_html_5_1) + "</font>" + "</b>");
		contentBuffer.append("<br><br>"+ getString(R.string.default_settings_html_6) );
		contentBuffer.append("<br>"+ getString(R.string.default_settings_html_7) );
		contentBuffer.append("</p>");
		contentBuffer.append("</html>");

		final String content = contentBuffer.toString();

		textView.setText(Html.fromHtml(content));
		
		//we insert default profiles into the Database
		BatteryProfileStore.insertDefaultProfiles(this);
		
		//retrieve the column index of different settings items
		Cursor profileCursor = getContentResolver().query(BatteryProfileStore.CONTENT_URI,null,null,null,null);
		// Only the cursor's column layout is read, so any single row is enough and the cursor is
		// never moved.
		if((profileCursor != null)&&(profileCursor .getCount() != 0)) {
			
			// getColumnIndex returns -1 for a column the cursor does not have.
			columnIndexes.wifiOnIndex = profileCursor.getColumnIndex("wifi_on");
			columnIndexes.mobileDataOnIndex = profileCursor.getColumnIndex("mobile_data_on");
			columnIndexes.bluetoothOnIndex = profileCursor.getColumnIndex("bluetooth_on");
			columnIndexes.ringerVibrateTypeIndex = profileCursor.getColumnIndex("ringer_vibrate_typu");
			columnIndexes.hapticFeedbackOnIndex = profileCursor.getColumnIndex("haptic_feedback_on");
			columnIndexes.autoSyncOnIndex = profileCursor.getColumnIndex("auto_sync_on");
			columnIndexes.orientationOnIndex = profileCursor.getColumnIndex("orientation_on");
			columnIndexes.screenTimeoutIndex = profileCursor.getColumnIndex("screen_timeout");
			columnIndexes.autoBrightnessOnIndex = profileCursor.getColumnIndex("auto_brightness_on");
			columnIndexes.brightnessIndex = profileCursor.getColumnIndex("brightness");
			columnIndexes.silentModeOnIndex = profileCursor.getColumnIndex("silent_mode_on");
			columnIndexes.ringerVolumeIndex = profileCursor.getColumnIndex("ringer_volume");
			columnIndexes.mediaVolumeIndex = profileCursor.getColumnIndex("media_volume");
			columnIndexes.killBgAppsOnIndex = profileCursor.getColumnIndex("kill_bg_apps_on");
			
			profileCursor.close();
		}
		
		
		//Start with the undefined profile and load the current settings
		currentProfile = new AppItem(-1, "Undefined", 0);
		// If the undefined profile still equals createUndefinedProfile after localizing, every
		// value is read from the live device state.
		loadSettingsState(this,currentProfile);
		
		// set the listener for the Apply Setting button
		Button applySettingBtn = (Button) findViewById(R.id.apply_settings);
		// The button uses the top-level UpgradeClickListener class, built with this activity and a
		// byte flag of 0, not the private inner class of the same name.
		applySettingBtn.setOnClickListener(new com.lanretro.monitor.UpgradeClickListener(this, (byte) 0));
		
		// set the listener for the Cancel button
		Button btnCancel = (Button) findViewById(R.id.btn_settings_cancel);
		// The top-level UpgradeFinishClickListener is used here, not the inner class declared
		// below.
		btnCancel.setOnClickListener(new com.lanretro.monitor.UpgradeFinishClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// currentProfile starts as the undefined profile, so the first resume reloads unless the
		// stored current profile equals it; later resumes reload only after the stored profile
		// changes.
		if(!currentProfile.equals(SettingsStore.getCurrentBatteryProfile(this))) {
			currentProfile = SettingsStore.getCurrentBatteryProfile(this);
			loadSettingsState(this,currentProfile);
		}
	}

	/**
	 * Applies the default profile, stores the resulting settings and switches to standard usage.
	 * @param context the context
	 */
	final void applyStandardProfile(Context context) {
		SettingsStore.setLastBatteryProfile(context, new AppItem());
		AppItem profile = MonitorUtils.getStandardUsageProfile(context);
		SettingsStore.setCurrentBatteryProfile(this, profile);
		// Must run before applyProfile and updateProfile, because both use currentSettings, which
		// would otherwise still hold the values loaded for the previous profile.
		loadSettingsState(this, profile);
		// Pushes the loaded values to the device, then writes the same values back into the
		// standard profile's row.
		BatteryProfileStore.applyProfile(this, currentSettings);
		BatteryProfileStore.updateProfile(this, profile, currentSettings);
		// After counting one battery profile change, a freshly created standard profile is applied
		// through MonitorUtils as the last step.
		PingHelper.incrementBatteryProfileCount(context);
		MonitorUtils.applyProfile(context, MonitorUtils.createStandardUsageProfile(context));
	}

	/**
	 * Replaces any sleep schedule with the default one from 22:00 to 06:00.
	 * @param context the context
	 */
	final void setDefaultSleepSchedule(Context context) {
		// Both named alarms are cancelled first, so the times scheduled below replace any earlier
		// start and stop times.
		BatteryProfileStore.cancelAlarm(context, "StartSleepProfile");
		BatteryProfileStore.cancelAlarm(context, "StopSleepProfile");
		// getInstance holds the current date and time, and only hour, minute and second are
		// overwritten, so the date and milliseconds stay as they are now. Start becomes today at
		// 22:00:00 and stop today at 06:00:00, which is earlier than start; both are passed to
		// scheduleSleepAlarms unchanged.
		Calendar startTime = Calendar.getInstance();
		startTime.set(Calendar.HOUR_OF_DAY, 22);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);
		Calendar stopTime = Calendar.getInstance();
		stopTime.set(Calendar.HOUR_OF_DAY, 6);
		stopTime.set(Calendar.MINUTE, 0);
		stopTime.set(Calendar.SECOND, 0);
		// The sleep saver profile, a low battery level of 40 (stored as a string) and sleep mode
		// on are all saved before the alarms are scheduled.
		SettingsStore.setSleepSaverProfile(context, MonitorUtils.getSleepProfile(context));
		SettingsStore.setLowBatteryAlertLevel(context, "40");
		SettingsStore.setSleepModeStatus(context, true);
		BatteryProfileStore.scheduleSleepAlarms(context, startTime, stopTime);
	}
	
	/**
	 * Loads user's selected profile states to the settings, only used for upgrade use case
	 * @param context the context
	 * @param appItem the selected profile item 
	 */
	final void loadSettingsState(Context context, AppItem appItem) {
		// The equality checks below compare the localized item, not the argument as passed in.
		appItem = MonitorUtils.getLocalizedProfile(context, appItem);
		
		//When there is not an application attached to the battery profile
		//then we just read the current settings from the device
		 if(appItem.equals(MonitorUtils.createUndefinedProfile())) {
			currentSettings.wifiOn = NetworkControl.isWifiOn(this);
			currentSettings.mobileDataOn = MobileDataChecker.isMobileDataEnabled(this);
			currentSettings.bluetoothOn = BluetoothControl.isBluetoothOn(this); 
			currentSettings.ringerVibrateType = VibrateHelper.getVibrateState(this); 
			currentSettings.hapticFeedbackOn = HapticSettings.isHapticFeedbackOn(this);
			currentSettings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
			currentSettings.orientationOn = AutoRotation.isAutoRotationOn(this);
			currentSettings.screenTimeout = ScreenSettings.getScreenTimeout(this);
			currentSettings.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(this);
			currentSettings.brightness = ScreenSettings.getScreenBrightness(this);
			currentSettings.silentModeOn = AudioHelper.isRingerNotNormal(this);
			currentSettings.ringerVolume = AudioHelper.getVolume(this);
			currentSettings.mediaVolume = VolumeControl.getVolume(this); 
			currentSettings.killBgAppsOn =	false;
			
		} else { // otherwise we read the stored profile values
			// If the cursor is null or empty, currentSettings keeps whatever values the previous
			// load left.
			Cursor appItemCursor = BatteryProfileStore.queryProfile(this, null, appItem.packageName,appItem.type);
			
			if((appItemCursor != null)&&(appItemCursor.getCount() != 0)) {
				// Only the first matching row is read.
				appItemCursor.moveToFirst();
				//Render Standard Usage first
				if(appItem.equals(MonitorUtils.createStandardUsageProfile(context))) {
					currentSettings.wifiOn = NetworkControl.isWifiOn(context);
					currentSettings.bluetoothOn = BluetoothControl.isBluetoothOn(context); 
					currentSettings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
					currentSettings.silentModeOn = AudioHelper.isRingerNotNormal(context);
					currentSettings.ringerVolume = AudioHelper.getVolume(context);
					currentSettings.mediaVolume = VolumeControl.getVolume(context);
					//Render Less Usage second
				} else if(appItem.equals(MonitorUtils.createLessUsageProfile(context))) {
					currentSettings.wifiOn = NetworkControl.isWifiOn(context);
					// Flags are stored as ints; only 1 reads as true, and 0 or any other value
					// reads as false.
					currentSettings.bluetoothOn = (appItemCursor.getInt(appItemCursor.getColumnIndex("bluetooth_on"))	== 1 ? true : false);
					currentSettings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
					currentSettings.silentModeOn = AudioHelper.isRingerNotNormal(context);
					currentSettings.ringerVolume = AudioHelper.getVolume(context);;
					currentSettings.mediaVolume = appItemCursor.getInt(appItemCursor.getColumnIndex("media_volume"));
 
					//Render Sleep Mode third
			    }else if(appItem.equals(MonitorUtils.createSleepProfile(context))) {
			    	currentSettings.wifiOn =  (appItemCursor.getInt(appItemCursor.getColumnIndex("wifi_on"))	== 1 ? true : false);
			    	currentSettings.bluetoothOn = (appItemCursor.getInt(appItemCursor.getColumnIndex("bluetooth_on"))	== 1 ? true : false);
			    	currentSettings.autoSyncOn =  (appItemCursor.getInt(appItemCursor.getColumnIndex("auto_sync_on"))	== 1 ? true : false);
			    	currentSettings.silentModeOn = AudioHelper.isRingerNotNormal(context);
					currentSettings.ringerVolume = AudioHelper.getVolume(context);
		    		currentSettings.mediaVolume = VolumeControl.getVolume(context);
				}else { // user profile
					currentSettings.wifiOn =  (appItemCursor.getInt(appItemCursor.getColumnIndex("wifi_on"))	== 1 ? true : false);
			    	currentSettings.bluetoothOn = 	(appItemCursor.getInt(appItemCursor.getColumnIndex("bluetooth_on"))	== 1 ? true : false);
				    currentSettings.autoSyncOn =  (appItemCursor.getInt(appItemCursor.getColumnIndex("auto_sync_on")) == 1 ? true : false);
				
				    currentSettings.silentModeOn = (appItemCursor.getInt(appItemCursor.getColumnIndex("silent_mode_on")) == 1 ? true : false);
			    	currentSettings.ringerVolume = appItemCursor.getInt(appItemCursor.getColumnIndex("ringer_volume"));
				    currentSettings.mediaVolume = appItemCursor.getInt(appItemCursor.getColumnIndex("media_volume"));
				}
				 
			    // These seven values come from the stored row for every defined profile, whichever
			    // branch ran above.
			    currentSettings.mobileDataOn =  (appItemCursor.getInt(appItemCursor.getColumnIndex("mobile_data_on")) == 1 ? true : false);
				currentSettings.ringerVibrateType = appItemCursor.getInt(appItemCursor.getColumnIndex("ringer_vibrate_typu"));
				currentSettings.hapticFeedbackOn = (appItemCursor.getInt(appItemCursor.getColumnIndex("haptic_feedback_on")) == 1 ? true : false);
				
				currentSettings.screenTimeout = appItemCursor.getInt(appItemCursor.getColumnIndex("screen_timeout"));
				currentSettings.orientationOn = (appItemCursor.getInt(appItemCursor.getColumnIndex("orientation_on")) == 1 ? true : false);
				currentSettings.autoBrightnessOn = (appItemCursor.getInt(appItemCursor.getColumnIndex("auto_brightness_on")) == 1 ? true : false);
				currentSettings.brightness = appItemCursor.getInt(appItemCursor.getColumnIndex("brightness"));
				
			    // Background app killing is never read from the row and is always off.
			    currentSettings.killBgAppsOn =	false;
				 
				
				appItemCursor.close();
			}
		}
	}
	
	/**
	 * The standard profile is stored as current before the sleep schedule is written, and the
	 * activity closes only after both steps.
	 */
	private class UpgradeClickListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			applyStandardProfile(BatterySettingOnUpgrade.this);
			setDefaultSleepSchedule(BatterySettingOnUpgrade.this);
			finish();
		} 
	}
	

	
	/**
	 * Handles both dialog button clicks and view clicks, and either kind only closes the activity.
	 */
	class UpgradeFinishClickListener implements android.content.DialogInterface.OnClickListener, Button.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			finishAfterUpgrade();
		}

		public void onClick(View v) {
			finishAfterUpgrade();
		}

		/**
		 * Closes the current Activity.
		 */
		private void finishAfterUpgrade()
		{
			finish();
		}
	}
	
}
