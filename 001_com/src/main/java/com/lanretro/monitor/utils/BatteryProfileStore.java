/*
 * Keeps battery-saving profiles as rows of a content provider table, one row per profile with
 * on/off flags, screen timeout, brightness and volume levels, identified by profile_name plus
 * is_custom_profile. insertDefaultProfiles seeds the built-in rows once and records their ids in
 * SettingsStore, while custom rows are added, listed, updated and deleted by name through the
 * other public storage methods. describeChanges reads one stored row and lists, as text, how it
 * differs from a SettingsSnapshot, and applyProfile writes a snapshot onto the device setting by
 * setting, touching only values that differ. The scheduling methods save a sleep window and
 * register daily repeating alarms that broadcast to AlarmReceiver, and cancelAlarm removes one of
 * them and may stop SleepProfileService.
 */
package com.lanretro.monitor.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.lanretro.monitor.R;
import com.lanretro.monitor.SdkVersion;
import com.lanretro.monitor.datastate.MobileDataChecker;
import com.lanretro.monitor.receiver.AlarmReceiver;
import com.lanretro.monitor.service.SleepProfileService;

import java.util.Calendar;

/**
 * Battery profile storage and sleep schedule helpers.
 */
public final class BatteryProfileStore {

    /**
     * Provider address for the profile table; every insert, query, update and delete below goes
     * through this one URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.lanretro.monitor/batteryprofileinfo");


    /**
     * Adds a custom profile row built from the snapshot and returns the largest _id in the table
     * after the insert. Each boolean is stored as 1 or 0. A null, empty or whitespace-only name
     * skips the insert, but the max(_id) query still runs, so in that case the caller gets the
     * highest existing id rather than a new one.
     */
    public static int insertProfile(Context context, String profileName, SettingsSnapshot settings, int isCustomProfile) {
        Cursor c;

        // trim() makes a name such as "   " count as blank too.
        if (profileName == null || profileName.trim().equals("")) {
            // do nothing
        } else {
            // The columns written here match the ones updateProfile rewrites, plus the name and
            // the custom flag that form the row's key.
            ContentValues values = new ContentValues();

            values.put("profile_name", profileName);
            values.put("wifi_on", settings.wifiOn ? 1 : 0);
            values.put("mobile_data_on", settings.mobileDataOn ? 1 : 0);
            values.put("bluetooth_on", settings.bluetoothOn ? 1 : 0);
            values.put("ringer_vibrate_typu", settings.ringerVibrateType);
            values.put("haptic_feedback_on", settings.hapticFeedbackOn ? 1 : 0);
            values.put("auto_sync_on", settings.autoSyncOn ? 1 : 0);
            values.put("orientation_on", settings.orientationOn ? 1 : 0);
            values.put("screen_timeout", settings.screenTimeout);
            values.put("auto_brightness_on", settings.autoBrightnessOn ? 1 : 0);
            values.put("brightness", settings.brightness);
            values.put("silent_mode_on", settings.silentModeOn ? 1 : 0);
            values.put("ringer_volume", settings.ringerVolume);
            values.put("media_volume", settings.mediaVolume);
            // Custom rows carry flag 1, which is the value getCustomProfiles selects on and the
            // value the built-in rows never use.
            values.put("is_custom_profile", 1);

            context.getContentResolver().insert(CONTENT_URI, values);
        }

        // The aggregate projection max(_id) yields one row with one column, read below with
        // getInt(0) as the value handed back to the caller.
        c = context.getContentResolver().query(CONTENT_URI, new String[]{"max(_id)"}, null, null,
                null);
        c.moveToFirst();
        int maxID = c.getInt(0);

        if (c != null) {
            c.close();
        }

        return maxID;

    }

    /**
     * Deletes the row keyed by the profile's name and custom flag. In AppItem, packageName holds
     * the profile name and type holds the is_custom_profile value, as getCustomProfiles fills
     * them.
     */
    public static void deleteProfile(Context context, AppItem profile) {

        // The key comes from the item returned by MonitorUtils.getLocalizedProfile, not from the
        // caller's item, so the delete targets the name as it is stored.
        profile = MonitorUtils.getLocalizedProfile(context, profile);

        if (profile.packageName == null || profile.packageName.trim().equals("")) {
            // do nothing
        } else {
            // sqlEscapeString wraps the name in single quotes and doubles any quote inside it, so
            // a name such as it's matches literally in the WHERE clause; the type is an int and is
            // appended as is.
            context.getContentResolver()
                    .delete(CONTENT_URI, "profile_name = " + DatabaseUtils.sqlEscapeString(profile.packageName) + " and "
                            + "is_custom_profile=" + profile.type, null);
        }

    }

    /**
     * Inserts the built-in Sleep row: Wi-Fi, mobile data, Bluetooth, haptics, sync, rotation and
     * auto brightness off, a 15 second timeout and low manual brightness, while vibrate state,
     * silent mode and both volumes are copied from the device at this moment. It then reads the
     * row back by name and stores column 0 as the Sleep profile id. As shown it returns true on
     * every path that does not throw.
     */
    private static boolean insertSleepProfile(Context context) {
        ContentValues values = new ContentValues();

        values.put("profile_name", "Sleep");
        values.put("wifi_on", 0);
        values.put("mobile_data_on", 0);
        values.put("bluetooth_on", 0);
        // The current vibrate state is recorded so entering Sleep leaves the vibrate behaviour as
        // it was when the row was created.
        values.put("ringer_vibrate_typu", VibrateHelper.getVibrateState(context));
        values.put("haptic_feedback_on", 0);
        values.put("auto_sync_on", 0);
        values.put("orientation_on", 0);
        // 15000 ms is 15 seconds, the same short timeout the Least Usage row uses.
        values.put("screen_timeout", 15000);
        values.put("auto_brightness_on", 0);
        int minBrightness = ScreenSettings.getMinBrightness();
        // Brightness is 11% of the maximum, rounded up: with a maximum of 255, 255 * 11 / 100 =
        // 28.05, the cast gives 28, and because 28.05 > 28 it becomes 29. The result is then
        // raised to getMinBrightness if it falls below it.
        double doubleValue = ((double) ScreenSettings.getMaxBrightness() * 11) / 100;
        int brightness = (int) doubleValue;
        if (doubleValue > brightness) {
            brightness = brightness + 1;
        }
        values.put("brightness", brightness < minBrightness ? minBrightness : brightness);
        values.put("silent_mode_on", AudioHelper.isRingerNotNormal(context) ? 1 : 0);
        values.put("ringer_volume", AudioHelper.getVolume(context));
        values.put("media_volume", VolumeControl.getVolume(context));
        // kill_bg_apps_on is written here but not by insertProfile or updateProfile, so custom
        // rows keep whatever the provider stores for it.
        values.put("kill_bg_apps_on", 0);
        values.put("is_custom_profile", 0);
        context.getContentResolver().insert(CONTENT_URI, values);

        // The read-back uses the fixed name "Sleep" with flag 0, so a custom profile that is also
        // called Sleep does not match, because custom rows carry flag 1.
        Cursor cSleepID = queryProfile(context, null, "Sleep", 0);
        cSleepID.moveToFirst();
        SettingsStore.setSleepProfileId(context, cSleepID.getInt(0));
        if (cSleepID != null) {
            cSleepID.close();
        }

        return true;

    }

    /**
     * Inserts the built-in Temp Sleep row and saves its id via setTempProfileId. Its values are
     * the same fixed set as the Last row in insertDefaultProfiles: radios, haptics, sync, rotation
     * and auto brightness on, Bluetooth off, one minute timeout, full ringer volume and a third of
     * media volume. As shown it returns true on every path that does not throw.
     */
    private static boolean insertTempSleepProfile(Context context) {
        ContentValues values = new ContentValues();

        values.put("profile_name", "Temp Sleep");
        values.put("wifi_on", 1);
        values.put("mobile_data_on", 1);
        values.put("bluetooth_on", 0);
        values.put("ringer_vibrate_typu", 0);
        values.put("haptic_feedback_on", 1);
        values.put("auto_sync_on", 1);
        values.put("orientation_on", 1);
        values.put("screen_timeout", 60000);
        values.put("auto_brightness_on", 1);
        int minBrightness = ScreenSettings.getMinBrightness();
        // Integer arithmetic truncates here instead of rounding up: 255 * 33 / 100 = 8415 / 100 =
        // 84, kept unless it is below the minimum.
        int tempProfileBrightness = (ScreenSettings.getMaxBrightness() * 33) / 100;
        values.put("brightness",
                tempProfileBrightness < minBrightness ? minBrightness : tempProfileBrightness);
        values.put("silent_mode_on", 0);
        values.put("ringer_volume", AudioHelper.getMaxVolume(context));
        // Dividing by 3.0 produces a double, so a maximum of 15 gives 5.0 and a maximum of 16
        // gives 5.333...
        values.put("media_volume", (VolumeControl.getMaxVolume(context)) / 3.0);
        values.put("kill_bg_apps_on", 0);
        values.put("is_custom_profile", 0);
        context.getContentResolver().insert(CONTENT_URI, values);

        Cursor cSleepID = queryProfile(context, null, "Temp Sleep", 0);
        cSleepID.moveToFirst();
        SettingsStore.setTempProfileId(context, cSleepID.getInt(0));
        if (cSleepID != null) {
            cSleepID.close();
        }

        return true;

    }


    /**
     * Lists custom rows newest first (_id descending) as AppItems with uid set to _id, packageName
     * to the profile name and type to the custom flag. It returns null, not an empty array, when
     * no rows match or the provider returns a null cursor, so callers must check for null.
     */
    public static AppItem[] getCustomProfiles(Context context) {
        AppItem[] retval = null;

        Cursor c = context.getContentResolver().query(CONTENT_URI,
                new String[] {"_id ",
                        "profile_name", "is_custom_profile"},
                "is_custom_profile = 1", null,
                " _id DESC");

        if (c != null) {
            int count = c.getCount();
            // An empty result returns the still-null retval right away.
            if (count == 0) {
                return retval;
            }
            // The array is sized from getCount() before iterating, so every slot filled
            // corresponds to one cursor row.
            retval = new AppItem[count];

            c.moveToFirst();
            int i = 0;
            // Both conditions bound the walk: the cursor end and the array length taken from the
            // same count.
            while (!c.isAfterLast() && i != retval.length) {
                int id = c.getInt(0);
                String s = c.getString(1);
                int isCustomProfile = c.getInt(2);
                AppItem item = new AppItem();
                item.uid = id;
                item.packageName = s;
                item.type = isCustomProfile;
                retval[i++] = item;
                c.moveToNext();
            }

            if (c != null) {
                c.close();
            }
        }

        return retval;
    }

    /**
     * Rewrites the settings columns of the row keyed by the localized name and custom flag. The
     * name, the custom flag and kill_bg_apps_on are left as stored, and a blank name skips the
     * update. If no row matches the key, the provider call changes nothing.
     */
    public static void updateProfile(Context context, AppItem profileItem, SettingsSnapshot settings) {
        profileItem = MonitorUtils.getLocalizedProfile(context, profileItem);

        if (profileItem.packageName == null || profileItem.packageName.trim().equals("")) {
            // do nothing
        } else {
            ContentValues values = new ContentValues();
            values.put("wifi_on", settings.wifiOn ? 1 : 0);
            values.put("mobile_data_on", settings.mobileDataOn ? 1 : 0);
            values.put("bluetooth_on", settings.bluetoothOn ? 1 : 0);
            values.put("ringer_vibrate_typu", settings.ringerVibrateType);
            values.put("haptic_feedback_on", settings.hapticFeedbackOn ? 1 : 0);
            values.put("auto_sync_on", settings.autoSyncOn ? 1 : 0);
            values.put("orientation_on", settings.orientationOn ? 1 : 0);
            values.put("screen_timeout", settings.screenTimeout);
            values.put("auto_brightness_on", settings.autoBrightnessOn ? 1 : 0);
            values.put("brightness", settings.brightness);
            values.put("silent_mode_on", settings.silentModeOn ? 1 : 0);
            values.put("ringer_volume", settings.ringerVolume);
            values.put("media_volume", settings.mediaVolume);

            context.getContentResolver().update(CONTENT_URI, values,
                    "profile_name = " + DatabaseUtils.sqlEscapeString(profileItem.packageName) + " and "
                            + "is_custom_profile=" + profileItem.type, null);
        }
    }

    /**
     * Returns the provider cursor for the rows matching name and custom flag; the caller owns and
     * must close it. String.valueOf turns a null name into the text "null", so the escape call
     * always gets a string and the query then looks for a row literally called null. A null
     * projection asks for every column.
     */
    public static Cursor queryProfile(Context context, String[] projection, String profileName,
            int isCustom) {
        return context.getContentResolver().query(CONTENT_URI, projection,
                "profile_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(profileName)) + " and "
                        + "is_custom_profile = " + isCustom, null, null);
    }
    /**
     * Seeds the built-in profiles. On the first call it marks the database initialized, inserts
     * Least Usage, Less Usage, Standard Usage and Last, each followed by a read-back that saves
     * its id to SettingsStore, then inserts Sleep and Temp Sleep through the helpers. On later
     * calls it only re-inserts Sleep or Temp Sleep when no row with that name and flag 0 is found.
     */
    public static void insertDefaultProfiles(Context context) {
        Cursor c;

        if (!SettingsStore.isDatabaseInitialized(context)) {
            // The flag is set before any insert, so any later call takes the else branch even if
            // an insert or read-back below throws partway through.
            SettingsStore.setDatabaseInitialized(context, true);

            ContentValues values = new ContentValues();

            // insert Least item
            values.put("profile_name", "Least Usage");
            values.put("wifi_on", 0);
            values.put("mobile_data_on", 0);
            values.put("bluetooth_on", 0);
            values.put("ringer_vibrate_typu", 1);
            values.put("haptic_feedback_on", 0);
            values.put("auto_sync_on", 0);
            values.put("orientation_on", 0);
            // Least Usage uses the shortest timeout, 15 seconds, and turns every radio and sync
            // off.
            values.put("screen_timeout", 15000);
            values.put("auto_brightness_on", 0);
            int minBrightness = ScreenSettings.getMinBrightness();
            // Same round-up as the Sleep row: 11% of 255 is 28.05, which becomes 29, then the
            // minimum floor applies.
            double doubleValue = ((double) ScreenSettings.getMaxBrightness() * 11) / 100;
            int brightness = (int) doubleValue;
            if (doubleValue > brightness) {
                brightness = brightness + 1;
            }
            values.put("brightness",
                    brightness < minBrightness ? minBrightness : brightness);
            values.put("silent_mode_on", 0);
            // Half the maximum ringer volume as a double: a maximum of 7 stores 3.5.
            values.put("ringer_volume",
                    (AudioHelper.getMaxVolume(context)) / 2.0);
            values.put("media_volume", 0);
            // Only Least Usage and Less Usage set kill_bg_apps_on to 1; the other built-in rows
            // store 0.
            values.put("kill_bg_apps_on", 1);
            values.put("is_custom_profile", 0);

            context.getContentResolver().insert(CONTENT_URI, values);

            // The read-back by fixed name and flag 0 supplies the id saved by setLeastProfileId;
            // the same pattern follows each built-in insert.
            Cursor cLeastID = queryProfile(context, null, "Least Usage", 0);
            cLeastID.moveToFirst();
            SettingsStore.setLeastProfileId(context, cLeastID
                    .getInt(0));
            if (cLeastID != null) {
                cLeastID.close();
            }

            ContentValues values2 = new ContentValues();
            // insert Less item
            values2.put("profile_name", "Less Usage");
            // Less Usage copies the device's current Wi-Fi and master sync state but forces mobile
            // data on and Bluetooth off.
            values2.put("wifi_on", NetworkControl.isWifiOn(context) ? 1 : 0);
            values2.put("mobile_data_on", 1);
            values2.put("bluetooth_on", 0);
            values2.put("ringer_vibrate_typu", 1);
            values2.put("haptic_feedback_on", 0);
            values2.put("auto_sync_on",
                    ContentResolver.getMasterSyncAutomatically() ? 1 : 0);
            values2.put("orientation_on", 1);
            values2.put("screen_timeout", 30000);
            values2.put("auto_brightness_on", 0);
            int minBrightnessLess = ScreenSettings.getMinBrightness();
            // 20% rounded up: 255 * 20 / 100 = 51.0 exactly, the cast gives 51, and no increment
            // happens because 51.0 is not greater than 51.
            double doubleValueLess = ((double) ScreenSettings.getMaxBrightness() * 20) / 100;
            int brightnessLess = (int) doubleValueLess;
            if (doubleValueLess > brightnessLess) {
                brightnessLess = brightnessLess + 1;
            }
            values2.put("brightness",
                    brightnessLess < minBrightnessLess ? minBrightnessLess : brightnessLess);
            values2.put("silent_mode_on",
                    AudioHelper.isRingerNotNormal(context) ? 1 : 0);
            values2.put("ringer_volume", AudioHelper.getVolume(context));
            // A third of the maximum media volume as a double, the same fraction used by the Last
            // and Temp Sleep rows.
            values2.put("media_volume", (VolumeControl.getMaxVolume(context)) / 3.0);
            values2.put("kill_bg_apps_on", 1);
            values2.put("is_custom_profile", 0);
            context.getContentResolver().insert(CONTENT_URI, values2);

            Cursor cLessID = queryProfile(context, null, "Less Usage", 0);
            cLessID.moveToFirst();
            SettingsStore.setLessProfileId(context, cLessID
                    .getInt(0));
            if (cLessID != null) {
                cLessID.close();
            }

            ContentValues values3 = new ContentValues();

            // insert Standard item
            values3.put("profile_name", "Standard Usage");
            // Standard Usage copies the current Wi-Fi, Bluetooth, master sync, silent mode and
            // both volumes from the device, so it records the state in effect when the database is
            // first seeded.
            values3.put("wifi_on", NetworkControl.isWifiOn(context) ? 1 : 0);
            values3.put("mobile_data_on", 1);
            values3.put("bluetooth_on",
                    BluetoothControl.isBluetoothOn(context) ? 1 : 0);
            values3.put("ringer_vibrate_typu", 0);
            values3.put("haptic_feedback_on", 1);
            values3.put("auto_sync_on",
                    ContentResolver.getMasterSyncAutomatically() ? 1 : 0);
            values3.put("orientation_on", 1);
            values3.put("screen_timeout", 60000);
            values3.put("auto_brightness_on", 1);
            int minBrightnessStd = ScreenSettings.getMinBrightness();
            // 30% rounded up: 255 * 30 / 100 = 76.5, the cast gives 76, and 76.5 > 76 raises it to
            // 77.
            double doubleValueStd = ((double) ScreenSettings.getMaxBrightness() * 30) / 100;
            int brightnessStd = (int) doubleValueStd;
            if (doubleValueStd > brightnessStd) {
                brightnessStd = brightnessStd + 1;
            }
            values3.put("brightness",
                    brightnessStd < minBrightnessStd ? minBrightnessStd : brightnessStd);
            values3.put("silent_mode_on",
                    AudioHelper.isRingerNotNormal(context) ? 1 : 0);
            values3.put("ringer_volume", AudioHelper.getVolume(context));
            values3.put("media_volume", VolumeControl.getVolume(context));
            values3.put("kill_bg_apps_on", 0);
            values3.put("is_custom_profile", 0);
            context.getContentResolver().insert(CONTENT_URI, values3);

            Cursor cStandardID = queryProfile(context, null, "Standard Usage", 0);
            cStandardID.moveToFirst();
            SettingsStore.setStandardProfileId(context, cStandardID
                    .getInt(0));
            if (cStandardID != null) {
                cStandardID.close();
            }

            ContentValues values4 = new ContentValues();

            // insert Last item
            values4.put("profile_name", "Last");
            // Last uses only fixed values apart from the device's brightness range and maximum
            // volumes.
            values4.put("wifi_on", 1);
            values4.put("mobile_data_on", 1);
            values4.put("bluetooth_on", 0);
            values4.put("ringer_vibrate_typu", 0);
            values4.put("haptic_feedback_on", 1);
            values4.put("auto_sync_on", 1);
            values4.put("orientation_on", 1);
            values4.put("screen_timeout", 60000);
            values4.put("auto_brightness_on", 1);
            int minBrightnessLast = ScreenSettings.getMinBrightness();
            // Truncating integer percent, as in the Temp Sleep row: 33% of 255 gives 84.
            int lastProfileBrightness = (ScreenSettings.getMaxBrightness() * 33) / 100;
            values4.put("brightness",
                    lastProfileBrightness < minBrightnessLast ? minBrightnessLast : lastProfileBrightness);
            values4.put("silent_mode_on", 0);
            values4.put("ringer_volume", AudioHelper.getMaxVolume(context));
            values4.put("media_volume", (VolumeControl.getMaxVolume(context)) / 3.0);
            values4.put("kill_bg_apps_on", 0);
            values4.put("is_custom_profile", 0);
            context.getContentResolver().insert(CONTENT_URI, values4);

            Cursor cLastID = queryProfile(context, null, "Last", 0);
            cLastID.moveToFirst();
            SettingsStore.setLastProfileId(context, cLastID
                    .getInt(0));
            if (cLastID != null) {
                cLastID.close();
            }

            // The helpers return true on every path shown, so these early returns are reached only
            // if the helpers' results change.
            if (!insertSleepProfile(context)) {
                return;
            }

            if (!insertTempSleepProfile(context)) {
                return;
            }

        } else {

            // moveToFirst() returns false when the cursor has no rows, meaning the Sleep row is
            // missing, and only then is it inserted again.
            c = queryProfile(context, null, "Sleep", 0);
            if (c != null) {
                if (!c.moveToFirst()) {
                    insertSleepProfile(context);
                }
            }

            // The same missing-row check is done for Temp Sleep with its own cursor.
            Cursor cTemp = queryProfile(context, null, "Temp Sleep", 0);
            if (cTemp != null) {
                if (!cTemp.moveToFirst()) {
                    insertTempSleepProfile(context);
                }
            }

            // Both cursors are closed only after both checks and any re-inserts have run.
            c.close();
            cTemp.close();

        }
    }
    /**
     * Builds a text preview of what applying the stored profile would change compared to the
     * snapshot. The output is a header line, a blank line, then one " * " line per differing
     * setting, or a closing "will not make any changes" sentence when nothing differs. columns
     * supplies the cursor column positions, and the row is looked up by the localized name while
     * the header prints the caller's unlocalized name. A missing row returns an empty string.
     */
    public static String describeChanges(AppItem profileItem, Context context, ColumnIndexes columns, SettingsSnapshot settings) {
        boolean changesFound;
        String resultString;

        AppItem localizedProfile = MonitorUtils.getLocalizedProfile(context, profileItem);
        Cursor c = queryProfile(context, null, localizedProfile.packageName, localizedProfile.type);

        // Returns "" when the provider gives no cursor or no matching row, so callers cannot tell
        // a missing row from a failed query.
        if (c == null || c.getCount() == 0) {
            return "";
        }

        c.moveToFirst();

        resultString = profileItem.packageName + " " + context.getResources().getString(
                R.string.mode)
                + " "
                + context.getResources().getString(R.string.will_make_following_changes)
                + "\n\n";
        changesFound = false;

        // isSettingApplicable takes these indices in this method: 0 Wi-Fi, 1 Bluetooth, 2 auto
        // sync, 3 silent mode, 4 media volume, 5 ringer volume, 6 ringer vibrate. Each stored flag
        // counts as on only when it equals 1.
        boolean bWifiOn = (c.getInt(columns.wifiOnIndex) == 1) ? true : false;
        if (isSettingApplicable(profileItem, 0, context)) {
            if (bWifiOn != settings.wifiOn) {
                changesFound = true;
                resultString += " * "
                        + (bWifiOn ? context.getResources().getString(R.string.turn_on) : context
                                .getResources().getString(R.string.turn_off))
                        + " "
                        + context.getResources().getString(R.string.battery_profile_wifi_setting)
                        + "\n";
            }
        }

        // Mobile data is listed only when the SDK level is above 8 and hasNetworkOperator(context,
        // true) is true; it is not filtered by isSettingApplicable.
        if (SdkVersion.getSdkVersion() > 8) {
            if (NetworkControl.hasNetworkOperator(context, true)) {
                boolean bData = (c.getInt(columns.mobileDataOnIndex) == 1) ? true : false;
                if (bData != settings.mobileDataOn) {
                    changesFound = true;
                    resultString += " * "
                            + (bData ? context.getResources().getString(R.string.turn_on) :
                                context.getResources().getString(R.string.turn_off))
                            + " "
                            + context.getResources().getString(R.string.battery_profile_mobile_data_setting)
                            + "\n";
                }
            }
        }

        boolean bBluetoothOn = (c.getInt(columns.bluetoothOnIndex) == 1) ? true : false;
        if (isSettingApplicable(profileItem, 1, context)) {
            if (bBluetoothOn != settings.bluetoothOn) {
                changesFound = true;
                resultString += " * "
                        + (bBluetoothOn ? context.getResources().getString(R.string.turn_on) : context
                                .getResources().getString(R.string.turn_off))
                        + " "
                        + context.getResources().getString(R.string.battery_profile_bluetooth_setting)
                        + "\n";
            }
        }

        // The vibrate type is reduced to one on/off flag whose meaning depends on silent mode:
        // with silent on, types 0 and 2 count as on; with it off, types 0 and 3 do. The profile
        // side uses the stored silent flag, while the snapshot side uses the device's current
        // ringer mode rather than settings.silentModeOn. Example: stored silent 1 with type 2
        // gives profileRinger true; a device in normal mode with snapshot type 2 gives
        // settingsRinger false, so a "turn on" line is added.
        boolean bSilentModeOn = (c.getInt(columns.silentModeOnIndex) == 1) ? true : false;
        int ringerVibrateType = c.getInt(columns.ringerVibrateTypeIndex);
        boolean profileRinger = false;
        boolean settingsRinger = false;
        if (AudioHelper.isRingerNotNormal(context)) {
            if (settings.ringerVibrateType == 0 || settings.ringerVibrateType == 2) {
                settingsRinger = true;
            }
        } else {
            if (settings.ringerVibrateType == 0 || settings.ringerVibrateType == 3) {
                settingsRinger = true;
            }
        }
        if (bSilentModeOn) {
            if (ringerVibrateType == 0 || ringerVibrateType == 2) {
                profileRinger = true;
            }
        } else {
            if (ringerVibrateType == 0 || ringerVibrateType == 3) {
                profileRinger = true;
            }
        }

        if (isSettingApplicable(profileItem, 6, context)) {
            if (profileRinger != settingsRinger) {
                changesFound = true;
                resultString += " * "
                        + (profileRinger ? context.getResources().getString(R.string.turn_on) : context
                                .getResources().getString(R.string.turn_off))
                        + " "
                        + context.getResources().getString(
                                R.string.battery_profile_ringer_vibrate_setting) + "\n";
            }
        }

        // Haptic feedback, rotation, screen timeout and auto brightness are compared for every
        // profile without an applicability check.
        boolean bHapticFeedbackOn = (c.getInt(columns.hapticFeedbackOnIndex) == 1) ? true : false;
        if (bHapticFeedbackOn != settings.hapticFeedbackOn) {
            changesFound = true;
            resultString += " * "
                    + (bHapticFeedbackOn ? context.getResources().getString(R.string.turn_on) : context
                            .getResources().getString(R.string.turn_off))
                    + " "
                    + context.getResources().getString(
                            R.string.battery_profile_haptic_feedback_setting) + "\n";
        }

        boolean bAutoSyncOn = (c.getInt(columns.autoSyncOnIndex) == 1) ? true : false;
        if (isSettingApplicable(profileItem, 2, context)) {
            if (bAutoSyncOn != settings.autoSyncOn) {
                changesFound = true;
                resultString += " * "
                        + (bAutoSyncOn ? context.getResources().getString(R.string.turn_on) : context
                                .getResources().getString(R.string.turn_off))
                        + " "
                        + context.getResources().getString(
                                R.string.battery_profile_auto_sync_setting) + "\n";
            }
        }

        boolean bOrientationOn = (c.getInt(columns.orientationOnIndex) == 1) ? true : false;
        if (bOrientationOn != settings.orientationOn) {
            changesFound = true;
            resultString += " * "
                    + (bOrientationOn ? context.getResources().getString(R.string.turn_on) : context
                            .getResources().getString(R.string.turn_off))
                    + " "
                    + context.getResources().getString(
                            R.string.battery_profile_orientation_setting) + "\n";
        }

        // The stored timeout is looked up in ScreenSettings.screenTimeouts. Both branches pass the
        // same millisecond value to getScreenTimeoutLabel, since a found entry equals
        // screenTimeout.
        int screenTimeout = c.getInt(columns.screenTimeoutIndex);
        if (screenTimeout != settings.screenTimeout) {
            int screenIndex = -1;
            for (int i = 0; i < ScreenSettings.screenTimeouts.length; i++) {
                if (ScreenSettings.screenTimeouts[i] == screenTimeout) {
                    screenIndex = i;
                    break;
                }
            }

            if (screenIndex != -1) {
                resultString += " * "
                        + context.getResources().getString(
                                R.string.set_to,
                                context.getResources().getString(
                                        R.string.battery_profile_screen_timeout_setting))
                        + " "
                        + ScreenSettings.getScreenTimeoutLabel(context,
                                ScreenSettings.screenTimeouts[screenIndex])
                        + "\n";
            } else {
                resultString += " * "
                        + context.getResources().getString(
                                R.string.set_to,
                                context.getResources().getString(
                                        R.string.battery_profile_screen_timeout_setting))
                        + " "
                        + ScreenSettings.getScreenTimeoutLabel(context, screenTimeout)
                        + "\n";
            }

            changesFound = true;

        }

        boolean bAutoBrightnessOn = (c.getInt(columns.autoBrightnessOnIndex) == 1) ? true : false;
        if (bAutoBrightnessOn != settings.autoBrightnessOn) {
            changesFound = true;
            resultString += " * "
                    + (bAutoBrightnessOn ? context.getResources().getString(R.string.turn_on) : context
                            .getResources().getString(R.string.turn_off))
                    + " "
                    + context.getResources().getString(
                            R.string.battery_profile_auto_brightness_setting) + "\n";
        }

        // Manual brightness is described only when the stored profile keeps auto brightness off,
        // because an auto brightness profile does not use the stored level.
        if (!bAutoBrightnessOn) {
            int screenBrightness = c.getInt(columns.brightnessIndex);
            if (screenBrightness != settings.brightness) {
                // Truncating percent of the maximum: a stored 29 with a maximum of 255 is
                // 0.1137..., shown as 11%, which matches the 11% used by the seeded Least Usage
                // and Sleep rows.
                int percent = (int) (((double) screenBrightness / ScreenSettings.getMaxBrightness()) * 100.0d);
                MonitorUtils.clampPercent(percent);

                resultString += " * "
                        + context.getResources().getString(
                                R.string.set_to,
                                context.getResources().getString(
                                        R.string.battery_profile_brightness))
                        + " "
                        + NumberFormatUtils.formatPercent(percent) + "\n";
                changesFound = true;
            }
        }

        // Silent mode is reported for profiles whose index 3 is applicable, which excludes
        // Standard Usage, Less Usage and Sleep.
        if (isSettingApplicable(profileItem, 3, context)) {
            if (bSilentModeOn != settings.silentModeOn) {
                changesFound = true;
                resultString += " * "
                        + (bSilentModeOn ? context.getResources().getString(R.string.turn_on) : context
                                .getResources().getString(R.string.turn_off))
                        + " "
                        + context.getResources().getString(R.string.silent_mode) + "\n";
            }
        }

        // Ringer volume is described only when the stored profile is not silent and index 5 is
        // applicable.
        if (!bSilentModeOn) {
            int volumeRinger = c.getInt(columns.ringerVolumeIndex);
            if (isSettingApplicable(profileItem, 5, context)) {
                if (volumeRinger != settings.ringerVolume) {
                    // Percent of the ringer maximum, truncated: a stored 5 with a maximum of 7
                    // gives 71%.
                    int percent = (int) (((double) volumeRinger / AudioHelper.getMaxVolume(context)) * 100);
                    MonitorUtils.clampPercent(percent);

                    resultString += " * "
                            + context.getResources()
                                    .getString(
                                            R.string.set_to,
                                            context.getResources().getString(
                                                    R.string.battery_profile_ringer_volume_setting))
                            + " "
                            + context.getResources().getString(
                                    R.string.battery_profile_volume_setting)
                            + " "
                            + NumberFormatUtils.formatPercent(percent) + "\n";
                    changesFound = true;
                }
            }
        }

        int mediaVolume = c.getInt(columns.mediaVolumeIndex);
        if (isSettingApplicable(profileItem, 4, context)) {
            if (mediaVolume != settings.mediaVolume) {
                // The percent is bounded to 0..100 right here, so a stored level above the current
                // maximum still shows as 100%.
                int percent = (int) (((double) mediaVolume / VolumeControl.getMaxVolume(context)) * 100);
                if (percent < 0) {
                    percent = 0;
                } else if (percent > 100) {
                    percent = 100;
                }

                resultString += " * "
                        + context.getResources().getString(
                                R.string.set_to,
                                context.getResources().getString(
                                        R.string.battery_profile_media_volume_setting))
                        + " " + context.getResources().getString(R.string.battery_profile_volume_setting) + " "
                        + NumberFormatUtils.formatPercent(percent) + "\n";
                changesFound = true;
            }
        }

        // The closing sentence is added after the header only when no setting line was written
        // above.
        if (!changesFound) {
            resultString += profileItem.packageName + " "
                    + context.getResources().getString(R.string.mode) + " "
                    + context.getResources().getString(R.string.will_not_make_any_changes)
                    + "\n";
        }

        // The cursor is closed here, once every column has been read and the text is complete.
        c.close();

        return resultString;
    }

    /**
     * Decides whether describeChanges reports a setting index for this profile. Standard Usage
     * suppresses 0 to 5 and reports only ringer vibrate; Less Usage suppresses Wi-Fi, auto sync,
     * silent mode and ringer volume; Sleep suppresses silent mode, both volumes and ringer
     * vibrate; any other profile reports everything. The profiles are tested in this order with
     * AppItem.equals, so the first match decides.
     */
    private static boolean isSettingApplicable(AppItem profileItem, int settingIndex, Context context) {
        if (profileItem.equals(MonitorUtils.getStandardUsageProfile(context))) {
            switch (settingIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    return false;
                default:
                    return true;
            }
        } else if (profileItem.equals(MonitorUtils.getLessUsageProfile(context))) {
            switch (settingIndex) {
                case 0:
                case 2:
                case 3:
                case 5:
                    return false;
                default:
                    return true;
            }
        } else if (profileItem.equals(MonitorUtils.getSleepProfile(context))) {
            switch (settingIndex) {
                case 3:
                case 4:
                case 5:
                case 6:
                    return false;
                default:
                    return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Sets the window brightness only when the snapshot uses manual brightness, leaving the window
     * alone under auto brightness.
     */
    public static void applyBrightnessSetting(Activity activity, SettingsSnapshot settings) {
        if (!settings.autoBrightnessOn) {
            ScreenSettings.setWindowBrightness(activity, settings.brightness);
        }
    }

    /**
     * Applies the snapshot's settings to the device.
     */
    public static void applyProfile(Activity activity, SettingsSnapshot settings) {
        // Every setting below is read first and written only when the device value differs from
        // the snapshot. The auto brightness mode is switched before the brightness level is
        // written.
        if (ScreenSettings.isAutoBrightnessOn(activity) != settings.autoBrightnessOn) {
            ScreenSettings.setAutoBrightness(activity, settings.autoBrightnessOn);
        }

        // A differing level is written both to the window and to the system setting;
        // applyBrightnessSetting then sets the window level again whenever auto brightness is off,
        // even if the level already matched.
        if (ScreenSettings.getScreenBrightness(activity) != settings.brightness) {
            ScreenSettings.setWindowBrightness(activity, settings.brightness);
            ScreenSettings.setScreenBrightness(activity, settings.brightness);
        }

        applyBrightnessSetting(activity, settings);

        // The Wi-Fi target is passed to NetworkControl.setRadioEnabled when the current Wi-Fi
        // state differs.
        if (NetworkControl.isWifiOn(activity) != settings.wifiOn) {
            NetworkControl.setRadioEnabled(activity, settings.wifiOn);
        }

        // Mobile data is applied from SDK level 8 upward, using MobileDataChecker for the current
        // state.
        if (SdkVersion.getSdkVersion() >= 8) {
            if (MobileDataChecker.isMobileDataEnabled(activity) != settings.mobileDataOn) {
                NetworkControl.setMobileData(activity, settings.mobileDataOn);
            }
        }

        // Bluetooth is switched with the no-argument enable and disable calls, so only the
        // direction depends on the snapshot.
        if (BluetoothControl.isBluetoothOn(activity) != settings.bluetoothOn) {
            if (settings.bluetoothOn) {
                BluetoothControl.enableBluetooth();
            } else {
                BluetoothControl.disableBluetooth();
            }
        }

        if (HapticSettings.isHapticFeedbackOn(activity) != settings.hapticFeedbackOn) {
            HapticSettings.setHapticFeedbackOn(activity, settings.hapticFeedbackOn);
        }

        // Master sync is a device-wide flag read and written through the static ContentResolver
        // methods, with no context needed.
        if (ContentResolver.getMasterSyncAutomatically() != settings.autoSyncOn) {
            ContentResolver.setMasterSyncAutomatically(settings.autoSyncOn);
        }

        if (AutoRotation.isAutoRotationOn(activity) != settings.orientationOn) {
            AutoRotation.setAutoRotation(activity, settings.orientationOn);
        }

        if (ScreenSettings.getScreenTimeout(activity) != settings.screenTimeout) {
            ScreenSettings.setScreenTimeout(activity, settings.screenTimeout);
        }

        // The audio steps are ordered by the current ringer mode and the target. When the device
        // is currently not in normal mode and the target is not silent, the mode is switched first
        // and the volumes are written afterwards; in the other cases the volumes are written
        // before the mode check.
        if (AudioHelper.isRingerNotNormal(activity)) {
            // volumes are set before entering silent mode and after leaving it
            if (settings.silentModeOn) {
                if (AudioHelper.getVolume(activity) != settings.ringerVolume) {
                    AudioHelper.setVolume(activity, settings.ringerVolume);
                }
                if (VolumeControl.getVolume(activity) != settings.mediaVolume) {
                    VolumeControl.setVolume(activity, settings.mediaVolume);
                }
                if (AudioHelper.isRingerNotNormal(activity) != settings.silentModeOn) {
                    AudioHelper.setVibrateMode(activity, settings.silentModeOn);
                }
            } else {
                if (AudioHelper.isRingerNotNormal(activity) != settings.silentModeOn) {
                    AudioHelper.setVibrateMode(activity, settings.silentModeOn);
                }
                if (AudioHelper.getVolume(activity) != settings.ringerVolume) {
                    AudioHelper.setVolume(activity, settings.ringerVolume);
                }
                if (VolumeControl.getVolume(activity) != settings.mediaVolume) {
                    VolumeControl.setVolume(activity, settings.mediaVolume);
                }
            }
        } else {
            if (AudioHelper.getVolume(activity) != settings.ringerVolume) {
                AudioHelper.setVolume(activity, settings.ringerVolume);
            }
            if (VolumeControl.getVolume(activity) != settings.mediaVolume) {
                VolumeControl.setVolume(activity, settings.mediaVolume);
            }
            if (AudioHelper.isRingerNotNormal(activity) != settings.silentModeOn) {
                AudioHelper.setVibrateMode(activity, settings.silentModeOn);
            }
        }
        // The vibrate state is written last and unconditionally, after the ringer mode has been
        // settled.
        VibrateHelper.setVibrateState(activity, settings.ringerVibrateType);

    }

    /**
     * Stores the sleep window and sets the daily start and stop alarms.
     */
    public static void scheduleSleepProfile(Context context, long sleepStartMillis, long sleepStopMillis) {
        // Both times are saved before the alarms are set, so the stored window and the scheduled
        // alarms refer to the same millisecond values.
        SettingsStore.setSleepSaverStartTime(context, sleepStartMillis);
        SettingsStore.setSleepSaverStopTime(context, sleepStopMillis);

        // The action names are what tell the two alarms apart, since both use the same receiver
        // and request code 0.
        setRepeatingAlarm(context, sleepStartMillis, "StartSleepProfile");
        setRepeatingAlarm(context, sleepStopMillis, "StopSleepProfile");
    }

    /**
     * Registers a wake-up alarm that repeats every day from alarmStartTime, given in wall-clock
     * epoch milliseconds, and broadcasts an Intent to AlarmReceiver with alarmName as its action.
     * With FLAG_UPDATE_CURRENT, calling this again for the same action reuses the matching
     * PendingIntent, and the new setRepeating call replaces the earlier alarm.
     */
    private static void setRepeatingAlarm(Context context, long alarmStartTime, String alarmName) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(alarmName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Cancels the alarm for the named action by rebuilding an equal PendingIntent (same receiver,
     * action and request code). It then stops SleepProfileService when SettingsStore reports a
     * sleep schedule.
     */
    public static void cancelAlarm(Context context, String alarmName) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(alarmName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        if(SettingsStore.isSleepScheduled(context)) {
            Intent startServiceIntent = new Intent(context, SleepProfileService.class);
            context.stopService(startServiceIntent);
        }
    }

    /**
     * Chooses dates for the two alarms around now, shifting one of them by a day (24 * 60 * 60 *
     * 1000 = 86,400,000 ms). If the stop time is still ahead, the start moves back a day: at 01:00
     * with start 22:00 and stop 07:00 today, the start becomes yesterday 22:00. Otherwise the stop
     * moves forward a day: at 23:00 the same inputs give start today 22:00 and stop tomorrow
     * 07:00.
     */
    public static void scheduleSleepAlarms(Context context, Calendar startTime, Calendar stopTime) {
        if (stopTime.after(Calendar.getInstance())) {
            scheduleSleepProfile(context, startTime.getTimeInMillis() - 24 * 60 * 60 * 1000, stopTime.getTimeInMillis());
        } else {
            scheduleSleepProfile(context, startTime.getTimeInMillis(), stopTime.getTimeInMillis() + 24 * 60 * 60 * 1000);
        }
    }

}
