/*
 * Migration step that discards the battery profile table and rebuilds it empty, without the
 * custom-profile flag column, then sets the stored database-initialized flag to false. It runs
 * from the migrations array of InstalledAppsDbHelper, and a downgrade through this step does
 * nothing.
 */
package com.lanretro.monitor.model;

import android.database.sqlite.SQLiteDatabase;

import com.lanretro.monitor.utils.SettingsStore;

/**
 * Recreates the battery profile table.
 *
 *
 */
final class BatteryProfileMigration extends DbMigration {

    BatteryProfileMigration(InstalledAppsDbHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public final void upgrade(SQLiteDatabase db) {

        StringBuffer s;

        // Dropping first loses every existing profile row, so the IF NOT EXISTS create below
        // always builds a fresh table.
        db.execSQL("DROP TABLE IF EXISTS batteryProfileTable");

        // The is_custom_profile column is absent here. The helper's version is 7, so any upgrade
        // that runs this step runs CustomProfileMigration right after it, and that step adds the
        // column.
        s = new StringBuffer(
                "CREATE TABLE IF NOT EXISTS batteryProfileTable (_id integer PRIMARY KEY autoincrement, profile_name text, wifi_on integer, mobile_data_on integer, bluetooth_on integer, ringer_vibrate_typu integer, notification_vibrate_on integer, haptic_feedback_on integer, auto_sync_on integer, orientation_on integer, screen_timeout integer, auto_brightness_on integer, brightness integer, silent_mode_on integer, ringer_volume integer, media_volume integer, kill_bg_apps_on integer,gps_on integer, airplane_mode_on integer, nfc_on integer, data_raming_on integer, only_2g_on integer, audible_touch_tones_on integer, audible_selection_on integer, screen_lock_sounds_on integer, animation_type integer, background_data_on integer);");

        db.execSQL(s.toString());

        // Reset the database init flag
        SettingsStore.setDatabaseInitialized(this.dbHelper.context, false);
    }

    @Override
    public final void downgrade(SQLiteDatabase db) {
    }

}
