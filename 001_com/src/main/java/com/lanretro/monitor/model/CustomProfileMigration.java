/*
 * Adds the custom-profile flag column to the battery profile table and fills it from the profile
 * name: 0 for the four default names and 1 for any other name. A downgrade drops the profile
 * table, has the helper recreate its tables, and sets the stored initialized flag to false.
 */
package com.lanretro.monitor.model;

import android.database.sqlite.SQLiteDatabase;

import com.lanretro.monitor.utils.SettingsStore;

/**
 * Adds the custom profile flag to the battery profile table; the default
 * profiles are marked as not custom, all others as custom.
 *
 *
 */
final class CustomProfileMigration extends DbMigration {

    CustomProfileMigration(InstalledAppsDbHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public final void upgrade(SQLiteDatabase db) {

        // Placed inside the quoted UPDATE below, this text yields profile_name = 'Less Usage' OR
        // profile_name = 'Least Usage' OR profile_name = 'Standard Usage' OR profile_name =
        // 'Last', so one statement marks all four defaults.
        String defaultProfileName = "Less Usage"
                + "' OR "
                + "profile_name"
                + " = '"
                + "Least Usage"
                + "' OR "
                + "profile_name"
                + " = '"
                + "Standard Usage"
                + "' OR "
                + "profile_name"
                + " = '"
                + "Last";

        db.execSQL(

        "ALTER TABLE batteryProfileTable ADD is_custom_profile integer"

        );

        db.execSQL(

        "UPDATE batteryProfileTable SET is_custom_profile=0 where profile_name = '"
                + defaultProfileName + "'"

        );

        // A row whose profile_name is NULL satisfies neither UPDATE, so its flag stays NULL.
        db.execSQL(

        "UPDATE batteryProfileTable SET is_custom_profile=1 where "
                + "profile_name <> 'Less Usage' AND profile_name <> 'Least Usage' AND profile_name <> 'Standard Usage' AND profile_name <> 'Last'"

        );

    }

    @Override
    public final void downgrade(SQLiteDatabase db) {
        // onCreate reissues IF NOT EXISTS creates for both tables, so the installed apps table
        // keeps its rows and only the profile table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS batteryProfileTable");
        this.dbHelper.onCreate(db);
        // Reset the database init flag
        SettingsStore.setDatabaseInitialized(this.dbHelper.context, false);
    }
}
