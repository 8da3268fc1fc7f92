/*
 * Opens installed_apps_data.db at schema version 7; the database holds the installed apps table
 * and the battery profile table. A new database gets both tables in their latest shape from
 * onCreate. An existing database moves between versions through the migrations array, one entry
 * per version step: upward in onUpgrade and downward in onDowngrade. Each migration holds this
 * helper and reads its context when it runs.
 */
package com.lanretro.monitor.model;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Using this Database helper class we will execute all operations like
 * inserting, deleting, getting information. This class extends SQlite helper
 * class
 * 
 */
public final class InstalledAppsDbHelper extends SQLiteOpenHelper {
	/**
	 * Migrations read this field to reset the stored initialized flag. It is assigned in the
	 * constructor, after the migrations array is built.
	 */
	Context context = null;


	/**
	 * An array of migrations needed to be performed on the database in order to
	 * change them from one version to another. Upgrading from version v runs
	 * entry v; downgrading from version v runs entry v - 2.
	 */
	public DbMigration[] migrations = {

			new DbMigration(this),
			new DbMigration(this),
			new DbMigration(this),
			new DbMigration(this),
			new DbMigration(this),
			new BatteryProfileMigration(this),
			new CustomProfileMigration(this),
			new NoOpMigration(this)

	};

	public InstalledAppsDbHelper(Context context) {
		// onUpgrade reads migrations[ver] for each ver from the old version up to this number
		// minus one, so the array has to reach that index.
		super(context, "installed_apps_data.db", null, 7);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		StringBuffer s = new StringBuffer(
				"CREATE TABLE IF NOT EXISTS installedappsinfotable (_id integer PRIMARY KEY autoincrement, pkg_name text unique, app_label text, version text, is_running integer, is_excluded integer, is_auto_running integer, install_type integer, local_total_cpu_time long, local_memory_usage long, local_battery_usage long, local_network_usage long, local_start_count long, operator_distribution text, model_distribution text, android_distribution text, version_distribution text, user_base_rank integer, power_usage_rank integer, power_usage_details text, cpu_time integer, cpu_time_rank integer, memory_cost integer, memory_cost_rank integer, network_band_width integer, network_band_width_rank integer, cloud_info_update_date text DEFAULT NULL);");

		database.execSQL(s.toString());

		// This shape already includes is_custom_profile, so a fresh install at version 7 runs no
		// migration.
		s = new StringBuffer(
				"CREATE TABLE IF NOT EXISTS batteryProfileTable (_id integer PRIMARY KEY autoincrement, profile_name text, wifi_on integer, mobile_data_on integer, bluetooth_on integer, ringer_vibrate_typu integer, notification_vibrate_on integer, haptic_feedback_on integer, auto_sync_on integer, orientation_on integer, screen_timeout integer, auto_brightness_on integer, brightness integer, silent_mode_on integer, ringer_volume integer, media_volume integer, kill_bg_apps_on integer,gps_on integer, airplane_mode_on integer, nfc_on integer, data_raming_on integer, only_2g_on integer, audible_touch_tones_on integer, audible_selection_on integer, screen_lock_sounds_on integer, animation_type integer, background_data_on integer, is_custom_profile integer);");

		database.execSQL(s.toString());

	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w("HouseKeeper", "Upgrading database from version "
				+ oldVersion + " to " + newVersion);

		try {
			// Steps run in ascending order. From 5 to 7 this calls migrations[5],
			// BatteryProfileMigration, and then migrations[6], CustomProfileMigration, so the
			// rebuilt table gains the flag column. Entries 0 to 4 are base DbMigration objects
			// with empty bodies.
			for (int ver = oldVersion; ver < newVersion; ver++) {
				if (migrations[ver] != null) {
					migrations[ver].upgrade(db);
				}
			}

		} catch (SQLException e) {
			Log.w("HouseKeeper",
					"error: " + e.getMessage());
			// The exception is rethrown after logging, so a failed step reaches whoever opened the
			// database.
			throw e;
		}
	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w("HouseKeeper",
				"onDowngrade - called, oldVersion : " + oldVersion
						+ ", newVersion : " + newVersion);

		try {
			// Going from version v down to n runs entry ver-2 for each ver above n. Going from 8
			// to 7 calls migrations[6], whose downgrade drops and recreates the profile table.
			for (int ver = oldVersion; ver > newVersion; ver--) {
				if (migrations[ver - 2] != null) {
					migrations[ver - 2].downgrade(db);
				}
			}

		} catch (SQLException e) {
			// Unlike the upgrade path, a failed downgrade step is only logged, and the open
			// continues.
			Log.w("HouseKeeper",
					"error: " + e.getMessage());
		}
	}

}
