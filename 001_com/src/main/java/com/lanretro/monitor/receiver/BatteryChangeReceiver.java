package com.lanretro.monitor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.util.Log;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.BatteryAlertNotification;
import com.lanretro.monitor.BatteryProfileSettingsTabview;
import com.lanretro.monitor.EmptyActivity;
import com.lanretro.monitor.R;
import com.lanretro.monitor.SdkVersion;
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

public class BatteryChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (!LicenseManager.isEulaAccepted(ctx)) {
            return;
        }

        int currentBatteryLevel = 0;
        // get the current battery level
        currentBatteryLevel = intent.getIntExtra("level", -1);
        if (currentBatteryLevel >= 0) {
            Log.d("HouseKeeper", "Level: " + currentBatteryLevel);
        } else {
            currentBatteryLevel = readBatteryLevel();
        }

        // get the battery alert level
        String levelConfig = SettingsStore.getLowBatteryAlertLevel(ctx);
        int lowBatteryAlertLevel = Integer.valueOf(levelConfig);

        // get trigger battery profile
        AppItem triggerProfile = SettingsStore.getTriggerBatteryProfile(ctx);

        // get current battery profile
        AppItem currentProfile = SettingsStore.getCurrentBatteryProfile(ctx);

        // update battery current battery level
        if (SettingsStore.getBatteryLevel(ctx) != currentBatteryLevel) {

            SettingsStore.setBatteryLevel(ctx, currentBatteryLevel);

            // Read the last reported alert level
            int lastAlertBatteryLevel = SettingsStore.getLastAlertBatteryLevel(ctx);

            if (currentBatteryLevel <= lowBatteryAlertLevel && lastAlertBatteryLevel > lowBatteryAlertLevel
                    && lowBatteryAlertLevel > 1 && !isCharging(intent)) {

                SettingsStore.setLastAlertBatteryLevel(ctx, currentBatteryLevel);
                NotificationManager nManager = (NotificationManager) ctx
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.cancel(32);
                nManager.cancel(33);
                nManager.cancel(34);
                if (SettingsStore.isBatteryAlertEnabled(ctx)
                        && !triggerProfile.equals(MonitorUtils.getNoneProfile(ctx))) {
                    // Notify the battery charge is low

                    int soundProfileType = SettingsStore.getAlertSoundProfileIndex(ctx);
                    // Save the current ring profile
                    boolean tmpVibrateOnRing = VibrateHelper.isVibrateOnRing(ctx);

                    // Open the battery alert when the notification is tapped
                    Intent pendingIntent = new Intent(ctx, BatteryAlertNotification.class);
                    pendingIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent.putExtra("isIncharge", 0);// not in charge
                    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, pendingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification notifyDetails = new Notification();
                    notifyDetails.tickerText = ctx.getResources().getString(R.string.battery_less_than,
                            NumberFormatUtils.formatPercent(lowBatteryAlertLevel));
                    MonitorUtils.applyNotificationSound(ctx, notifyDetails, soundProfileType);
                    // set the message time
                    notifyDetails.when = System.currentTimeMillis();

                    notifyDetails.icon = R.drawable.icon;
                    notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;

                    notifyDetails.setLatestEventInfo(ctx, ctx.getResources().getString(R.string.battery_alert),
                            ctx.getResources().getString(R.string.battery_alert_content,
                                    NumberFormatUtils.formatPercent(lowBatteryAlertLevel)), contentIntent);
                    nManager.notify(32, notifyDetails);

                    // Resume the previous ring profile
                    VibrateHelper.setVibrateOnRing(ctx, tmpVibrateOnRing);
                } else if (SettingsStore.isBatteryAlertEnabled(ctx)
                        && triggerProfile.equals(MonitorUtils.getNoneProfile(ctx))) {
                    int alertSoundIndexForOnly = SettingsStore.getAlertSoundProfileIndex(ctx);

                    Intent pendingIntent = new Intent(ctx, BatteryProfileSettingsTabview.class);
                    pendingIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, pendingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification notifyDetails = new Notification();
                    notifyDetails.tickerText = ctx.getResources().getString(R.string.battery_less_than,
                            NumberFormatUtils.formatPercent(lowBatteryAlertLevel));
                    MonitorUtils.applyNotificationSound(ctx, notifyDetails, alertSoundIndexForOnly);
                    // set the message time
                    notifyDetails.when = System.currentTimeMillis();
                    notifyDetails.icon = R.drawable.icon;
                    notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
                    notifyDetails.setLatestEventInfo(ctx, ctx.getResources().getString(R.string.battery_alert),
                            ctx.getResources().getString(R.string.battery_alert_only,
                                    NumberFormatUtils.formatPercent(lowBatteryAlertLevel)), contentIntent);
                    nManager.notify(34, notifyDetails);
                } else if (!SettingsStore.isBatteryAlertEnabled(ctx)
                        && !triggerProfile.equals(MonitorUtils.getNoneProfile(ctx))
                        && (!SettingsStore.isSleepScheduled(ctx) || SettingsStore.isPhoneActive(ctx))) {
                    // No alert and the trigger profile is not none

                    // Store the current quick profile
                    if (currentProfile != null && !currentProfile.equals(MonitorUtils.getUndefinedProfile(ctx))) {
                        // preserve the current battery profile
                        if (currentProfile.equals(triggerProfile)) {
                            // There is no need to apply the trigger profile here
                            SettingsStore.setLastBatteryProfile(ctx, MonitorUtils.getNoneProfile(ctx));
                            return;
                        }
                    } else {
                        // The current profile is not available
                        // So read the current settings and save as last profile
                        SettingsSnapshot currentSettings = new SettingsSnapshot();
                        currentSettings.wifiOn = NetworkControl.isWifiOn(ctx);
                        currentSettings.mobileDataOn = MobileDataChecker.isMobileDataEnabled(ctx);
                        currentSettings.bluetoothOn = BluetoothControl.isBluetoothOn(ctx);
                        currentSettings.ringerVibrateType = VibrateHelper.getVibrateState(ctx);
                        currentSettings.vibrateOnRing = VibrateHelper.isVibrateOnRing(ctx);
                        currentSettings.hapticFeedbackOn = HapticSettings.isHapticFeedbackOn(ctx);
                        currentSettings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
                        currentSettings.orientationOn = AutoRotation.isAutoRotationOn(ctx);
                        currentSettings.screenTimeout = ScreenSettings.getScreenTimeout(ctx);
                        currentSettings.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(ctx);
                        currentSettings.brightness = ScreenSettings.getScreenBrightness(ctx);
                        currentSettings.silentModeOn = AudioHelper.isRingerNotNormal(ctx);
                        currentSettings.ringerVolume = AudioHelper.getVolume(ctx);
                        currentSettings.mediaVolume = VolumeControl.getVolume(ctx);
                        currentSettings.isDefault = false;
                        BatteryProfileStore.updateProfile(ctx, MonitorUtils.getLastProfile(ctx),
                                currentSettings);
                        currentProfile = MonitorUtils.getUndefinedProfile(ctx);
                    }

                    if (currentProfile.equals(MonitorUtils.getUndefinedProfile(ctx))) {
                        SettingsStore.setLastBatteryProfile(ctx, MonitorUtils.getLastProfile(ctx));
                    } else {
                        SettingsStore.setLastBatteryProfile(ctx, currentProfile);
                    }

                    int tobeSetScreenBrightness = applyProfile(ctx, triggerProfile);
                    // Launch the empty activity

                    Intent pendingIntent = new Intent(ctx, EmptyActivity.class);
                    pendingIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Pass the brightness to apply to the empty activity
                    pendingIntent.putExtra("brightness", tobeSetScreenBrightness);
                    ctx.startActivity(pendingIntent);

                } // Trigger profile is not none
            } else if (currentBatteryLevel > lowBatteryAlertLevel && isCharging(intent)
                    && lowBatteryAlertLevel > 1) {
                NotificationManager nManager = (NotificationManager) ctx
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.cancel(32);
                nManager.cancel(33);
                nManager.cancel(34);
                // set the current battery level to last alert level
                SettingsStore.setLastAlertBatteryLevel(ctx, currentBatteryLevel);

                AppItem lastProfile = SettingsStore.getLastBatteryProfile(ctx);
                SettingsSnapshot triggerProfileSettings = loadProfileSettings(ctx, triggerProfile);
                SettingsSnapshot currentProfileSettings = loadProfileSettings(ctx,
                        MonitorUtils.getUndefinedProfile(ctx));
                if (lastProfile == null || lastProfile.equals(currentProfile)) {
                    SettingsStore.setLastBatteryProfile(ctx, new AppItem());
                } else if (SettingsStore.isBatteryAlertEnabled(ctx) && lastProfile.packageName != null) {
                    if (!hasSettingsChanged(triggerProfileSettings, currentProfileSettings)) {
                        nManager.notify(33, buildChargeNotification(ctx, currentBatteryLevel));
                    } else if (SettingsStore.isSleepScheduled(ctx) && !SettingsStore.isPhoneActive(ctx)) {
                        // The current settings differ,
                        // so compare with the temporary sleep profile instead
                        AppItem tempSleepProfile = SettingsStore.getTempSleepProfile(ctx);
                        if (tempSleepProfile != null) {
                            SettingsSnapshot tempSleepProfileSettings = loadProfileSettings(ctx, tempSleepProfile);
                            if (!hasSettingsChanged(triggerProfileSettings, tempSleepProfileSettings)) {
                                nManager.notify(33, buildChargeNotification(ctx, currentBatteryLevel));
                            }
                        }
                    }
                } else if (!SettingsStore.isBatteryAlertEnabled(ctx) && lastProfile.packageName != null
                        && (!SettingsStore.isSleepScheduled(ctx) || SettingsStore.isPhoneActive(ctx))) {
                    // Previous battery profile is found
                    // but there is no alert...

                    // Now compare the trigger profile settings with the current settings

                    if (!hasSettingsChanged(triggerProfileSettings, currentProfileSettings)) {

                        SettingsStore.setLastBatteryProfile(ctx, new AppItem());
                        int tobeSetScreenBrightness = applyProfile(ctx, lastProfile);

                        // Launch the empty activity
                        Intent pendingIntent = new Intent(ctx, EmptyActivity.class);
                        pendingIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Pass the brightness to apply to the empty activity
                        pendingIntent.putExtra("brightness", tobeSetScreenBrightness);
                        ctx.startActivity(pendingIntent);
                        MonitorUtils.logSleepProfile(ctx, "BatteryChange - SettingLastBatteryProfile");

                    }
                }
            }
        }
    }

    private static Notification buildChargeNotification(Context ctx, int currentBatteryLevel) {
        int soundProfileType = SettingsStore.getAlertSoundProfileIndex(ctx);

        Intent pendingIntent = new Intent(ctx, BatteryAlertNotification.class);
        pendingIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent.putExtra("isIncharge", 1);// in charge
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, pendingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notifyDetails = new Notification();
        notifyDetails.tickerText = ctx.getResources().getString(R.string.battery_charge,
                NumberFormatUtils.formatPercent(currentBatteryLevel));
        notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
        MonitorUtils.applyNotificationSound(ctx, notifyDetails, soundProfileType);
        notifyDetails.when = System.currentTimeMillis();

        notifyDetails.icon = R.drawable.icon;
        notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;

        String notification_msg = ctx.getResources().getString(R.string.change_profile_note_in_charge,
                NumberFormatUtils.formatPercent(currentBatteryLevel));
        notifyDetails.setLatestEventInfo(ctx, ctx.getResources()
                .getString(R.string.battery_alert), notification_msg, contentIntent);
        return notifyDetails;
    }

    private static boolean isBatteryCharging() {
        boolean statusCharging = false;
        try {
            File statusFile = new File("/sys/class/power_supply/battery/status");
            if (statusFile.exists() && statusFile.canRead()) {
                BufferedReader capReader = new BufferedReader(new FileReader(statusFile), 100);
                String status = capReader.readLine().trim();
                if ("Charging".equals(status)) {
                    statusCharging = true;
                }
                capReader.close();
            }
        } catch (Exception e) {
        }
        return statusCharging;
    }

    private boolean isCharging(Intent intent) {
        boolean charging = false;
        int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
        // It is in charging;
        charging = (BatteryManager.BATTERY_STATUS_CHARGING == status);

        // Either the sysfs status or the broadcast status counts as charging
        return isBatteryCharging() || charging;
    }

    private static int readBatteryLevel() {
        int capacity = 0;
        try {
            File capFile = new File("/sys/class/power_supply/battery/capacity");
            if (capFile.exists() && capFile.canRead()) {
                BufferedReader capReader = new BufferedReader(new FileReader(capFile), 100);
                String capacityLine = capReader.readLine();
                capacity = NumberFormatUtils.parseInt(capacityLine);
            }
        } catch (Exception e) {
        }
        return capacity;
    }

    private static SettingsSnapshot loadProfileSettings(Context ctx, AppItem appItem) {
        AppItem appItemWithSummary = MonitorUtils.getLocalizedProfile(ctx, appItem);
        SettingsSnapshot settings = new SettingsSnapshot();
        
        if (appItemWithSummary.equals(MonitorUtils.createUndefinedProfile())) {
        	 // read the current settings
            settings.wifiOn = NetworkControl.isWifiOn(ctx);
            settings.mobileDataOn = MobileDataChecker.isMobileDataEnabled(ctx);
            settings.bluetoothOn = BluetoothControl.isBluetoothOn(ctx);
            settings.ringerVibrateType = VibrateHelper.getVibrateState(ctx);
            settings.hapticFeedbackOn = HapticSettings.isHapticFeedbackOn(ctx);
            settings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
            settings.orientationOn = AutoRotation.isAutoRotationOn(ctx);
            settings.screenTimeout = ScreenSettings.getScreenTimeout(ctx);
            settings.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(ctx);
            settings.brightness = ScreenSettings.getScreenBrightness(ctx);
            settings.silentModeOn = AudioHelper.isRingerNotNormal(ctx);
            settings.ringerVolume = AudioHelper.getVolume(ctx);
            settings.mediaVolume = VolumeControl.getVolume(ctx);
            settings.isDefault = false;
        	
        } else {

	        Cursor cursor = BatteryProfileStore.queryProfile(ctx, null, appItemWithSummary.packageName,
	                appItemWithSummary.type);
	        if (cursor == null) {
	            return null;
	        }
	
	        if (cursor.getCount() == 0) {
	            return null;
	        }
	
	        cursor.moveToFirst();
	
	        // read the settings from cursor
	        if (appItemWithSummary.equals(MonitorUtils.createStandardUsageProfile(ctx))) {
	            settings.wifiOn = NetworkControl.isWifiOn(ctx);
	            settings.bluetoothOn = BluetoothControl.isBluetoothOn(ctx);
	            settings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
	            settings.silentModeOn = AudioHelper.isRingerNotNormal(ctx);
	            settings.ringerVolume = AudioHelper.getVolume(ctx);
	            settings.mediaVolume = VolumeControl.getVolume(ctx);
	        } else if (appItemWithSummary.equals(MonitorUtils.createLessUsageProfile(ctx))) {
	            settings.wifiOn = NetworkControl.isWifiOn(ctx);
	            settings.bluetoothOn = (cursor.getInt(cursor.getColumnIndex("bluetooth_on")) == 1);
	            settings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
	            settings.silentModeOn = AudioHelper.isRingerNotNormal(ctx);
	            settings.ringerVolume = AudioHelper.getVolume(ctx);
	            settings.mediaVolume = cursor.getInt(cursor.getColumnIndex("media_volume"));
	        } else {
	            settings.wifiOn = cursor.getInt(cursor.getColumnIndex("wifi_on")) == 1;
	            settings.bluetoothOn = (cursor.getInt(cursor.getColumnIndex("bluetooth_on")) == 1);
	            settings.autoSyncOn = (cursor.getInt(cursor.getColumnIndex("auto_sync_on")) == 1);
	            settings.silentModeOn = (cursor.getInt(cursor.getColumnIndex("silent_mode_on")) == 1);
	            settings.ringerVolume = cursor.getInt(cursor.getColumnIndex("ringer_volume"));
	            settings.mediaVolume = cursor.getInt(cursor.getColumnIndex("media_volume"));
	        }
	
	        settings.mobileDataOn = cursor.getInt(cursor.getColumnIndex("mobile_data_on")) == 1;
	        settings.ringerVibrateType = cursor.getInt(cursor.getColumnIndex("ringer_vibrate_typu"));
	        settings.hapticFeedbackOn = (cursor.getInt(cursor.getColumnIndex("haptic_feedback_on")) == 1);
	        settings.screenTimeout = cursor.getInt(cursor.getColumnIndex("screen_timeout"));
	        settings.orientationOn = (cursor.getInt(cursor.getColumnIndex("orientation_on")) == 1);
	        settings.autoBrightnessOn = cursor.getInt(cursor.getColumnIndex("auto_brightness_on")) == 1;
	        settings.brightness = cursor.getInt(cursor.getColumnIndex("brightness"));
	        settings.isDefault = false;
	        cursor.close();
        }
        return settings;
    }

    private int applyProfile(Context ctx, AppItem appItem) {

        SettingsSnapshot settings = loadProfileSettings(ctx, appItem);
        if (settings == null) {
            return ScreenSettings.getScreenBrightness(ctx);
        }

        // Set the wifi state
        if (NetworkControl.isWifiOn(ctx) != settings.wifiOn) {
            NetworkControl.setRadioEnabled(ctx, settings.wifiOn);
        }

        // Ensure to store the mobile data state for froyo and above
        if (SdkVersion.getSdkVersion() >= 8) {
            if (MobileDataChecker.isMobileDataEnabled(ctx) != settings.mobileDataOn) {
                NetworkControl.setMobileData(ctx, settings.mobileDataOn);
            }
        }

        // Set the Bluetooth state
        if (BluetoothControl.isBluetoothOn(ctx) != settings.bluetoothOn) {
            if (settings.bluetoothOn) {
                BluetoothControl.enableBluetooth();
            } else {
                BluetoothControl.disableBluetooth();
            }
        }

        // Set the haptic feedback state
        if (HapticSettings.isHapticFeedbackOn(ctx) != settings.hapticFeedbackOn) {
            HapticSettings.setHapticFeedbackOn(ctx, settings.hapticFeedbackOn);
        }

        // Set the auto sync state
        if (ContentResolver.getMasterSyncAutomatically() != settings.autoSyncOn) {
            ContentResolver.setMasterSyncAutomatically(settings.autoSyncOn);
        }

        // Set the auto rotation state
        if (AutoRotation.isAutoRotationOn(ctx) != settings.orientationOn) {
            AutoRotation.setAutoRotation(ctx, settings.orientationOn);
        }
        // Set the screen timeout
        if (ScreenSettings.getScreenTimeout(ctx) != settings.screenTimeout) {
            ScreenSettings.setScreenTimeout(ctx, settings.screenTimeout);
        }

        // Set the auto brightness state
        if (ScreenSettings.isAutoBrightnessOn(ctx) != settings.autoBrightnessOn) {
            ScreenSettings.setAutoBrightness(ctx, settings.autoBrightnessOn);
        }

        // Set the brightness value
        if (ScreenSettings.getScreenBrightness(ctx) != settings.brightness) {
            ScreenSettings.setScreenBrightness(ctx, settings.brightness);
        }

        // Set the silent mode state and ringer volume
        if (AudioHelper.isRingerNotNormal(ctx)) {
            if (settings.silentModeOn) {
                //battery profile: mute
                //set volumes first
                if (AudioHelper.getVolume(ctx) != settings.ringerVolume) {
                    AudioHelper.setVolume(ctx, settings.ringerVolume);
                }
                if (VolumeControl.getVolume(ctx) != settings.mediaVolume) {
                    VolumeControl.setVolume(ctx, settings.mediaVolume);
                }
                //check to set up mute state value finally
                if (AudioHelper.isRingerNotNormal(ctx) != settings.silentModeOn) {
                    AudioHelper.setVibrateMode(ctx, settings.silentModeOn);
                }
            } else {
                //battery profile: not mute
                //set the ringer mode first
                if (AudioHelper.isRingerNotNormal(ctx) != settings.silentModeOn) {
                    AudioHelper.setVibrateMode(ctx, settings.silentModeOn);
                }
                if (AudioHelper.getVolume(ctx) != settings.ringerVolume) {
                    AudioHelper.setVolume(ctx, settings.ringerVolume);
                }
                if (VolumeControl.getVolume(ctx) != settings.mediaVolume) {
                    VolumeControl.setVolume(ctx, settings.mediaVolume);
                }
            }
        } else {
            if (AudioHelper.getVolume(ctx) != settings.ringerVolume) {
                AudioHelper.setVolume(ctx, settings.ringerVolume);
            }
            if (VolumeControl.getVolume(ctx) != settings.mediaVolume) {
                VolumeControl.setVolume(ctx, settings.mediaVolume);
            }
            //set the ringer mode last
            if (AudioHelper.isRingerNotNormal(ctx) != settings.silentModeOn) {
                AudioHelper.setVibrateMode(ctx, settings.silentModeOn);
            }
        }

        VibrateHelper.setVibrateState(ctx, settings.ringerVibrateType);

        // If the applied profile is the default one, mark the current profile as undefined
        if (MonitorUtils.getLocalizedProfile(ctx, appItem).equals(MonitorUtils.createLastProfile(ctx))) {
            SettingsStore.setCurrentBatteryProfile(ctx, MonitorUtils.getUndefinedProfile(ctx));
        } else {
            SettingsStore.setCurrentBatteryProfile(ctx, appItem);
        }

        return settings.brightness;
    }

    private static boolean hasSettingsChanged(SettingsSnapshot settingsA, SettingsSnapshot settingsB) {
        boolean hasSettingsChanged = false;

        if (settingsA == null || settingsB == null) {
            return hasSettingsChanged;
        }

        // If silent mode is on for both, then ringer volume need not be compared
        if ((settingsA.silentModeOn && settingsB.silentModeOn)) {
            //do nothing
        } else if (settingsA.silentModeOn || settingsB.silentModeOn || (settingsA.ringerVolume != settingsB.ringerVolume)) {
            hasSettingsChanged = true;
        }

        if (settingsA.wifiOn != settingsB.wifiOn) {
            hasSettingsChanged = true;
        }

        // Check mobile data only above froyo
        if (SdkVersion.getSdkVersion() > 8 && (settingsA.mobileDataOn != settingsB.mobileDataOn)) {
            hasSettingsChanged = true;
        }

        // Check bluetooth only on devices where bluetooth is available
        if (BluetoothAdapter.getDefaultAdapter() != null && (settingsA.bluetoothOn != settingsB.bluetoothOn)) {
            hasSettingsChanged = true;
        }

        if (settingsA.ringerVibrateType != settingsB.ringerVibrateType) {
            hasSettingsChanged = true;
        }

        if (settingsA.hapticFeedbackOn != settingsB.hapticFeedbackOn) {
            hasSettingsChanged = true;
        }

        if (settingsA.autoSyncOn != settingsB.autoSyncOn) {
            hasSettingsChanged = true;
        }

        if (settingsA.orientationOn != settingsB.orientationOn) {
            hasSettingsChanged = true;
        }

        if (settingsA.screenTimeout != settingsB.screenTimeout) {
            hasSettingsChanged = true;
        }

        if ((settingsA.autoBrightnessOn != settingsB.autoBrightnessOn)) {
            hasSettingsChanged = true;
        } else if (!(settingsA.autoBrightnessOn) && !(settingsB.autoBrightnessOn)
                && (settingsA.brightness != settingsB.brightness)) {
            hasSettingsChanged = true;
        }

        if (settingsA.mediaVolume != settingsB.mediaVolume) {
            hasSettingsChanged = true;
        }

        return hasSettingsChanged;
    }
}
