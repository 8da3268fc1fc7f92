/*
 * Creates and upgrades the collector's SQLite schema. onCreate and onUpgrade both call createDb,
 * which sets the WAL autocheckpoint and issues CREATE TABLE IF NOT EXISTS for all seven tables, so
 * running it again leaves existing tables and their data in place. On an upgrade to version 25,
 * onUpgrade first drops the older data tables so that createDb rebuilds them empty, then resets
 * the full-inventory setting to "0".
 */
package com.lanretro.smrs.collector.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class CollectorDatabaseHelper extends SQLiteOpenHelper implements
		DatabaseValues {

	private static String TAG = "Smrs";
	/**
	 * Equal to DATABASE_VERSION, so while that stays 25, every upgrade takes the drop-and-reset
	 * branches.
	 */
	private static int FIRST_PROTOBUF_VERSION = 25;
	
	/**
	 * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file to choose
	 * between onCreate and onUpgrade.
	 */
	CollectorDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDb(db, true);
	}

	/**
	 * newTable is true only when called from onCreate, and it gates createInitialValues.
	 */
	private void createDb(SQLiteDatabase db, boolean newTable) {
		try {
			// Checkpoints automatically once the log reaches 100 pages; a failure is only logged
			// so that the tables are still created.
			db.execSQL("PRAGMA wal_autocheckpoint=100;");
		} catch (Exception e) {
			
			Log.i(TAG, "can not set the checkpoint");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ SETTING_TABLE
				+ " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "option"
				+ " VARCHAR"
				+ ", "
				+ "value"
				+ " VARCHAR"
				+ ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ RUNTIME_INFO_TABLE
				+ " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY"
				+ ", "
				+ "time"
				+ " LONG"
				+ ","
				+ "data" + " BLOB" + ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ LOGGED_ITEMS_TABLE
				+ " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "package_digest"
				+ " VARCHAR"
				+ "," + "crash_count" + " LONG" + " );");

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ MISC_BINAY_TABLE
				+ " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MiscBinaryColumns.KEY
				+ " VARCHAR"
				+ ","
				+ MiscBinaryColumns.DATA
				+ " BLOB"
				+ " );");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ INVENTORY_INFO_TABLE
				+ " ("
				+ "_id"
				+ " INTEGER PRIMARY KEY"
				+ ", "
				+ "time"
				+ " LONG"
				+ ","
				+ "data" + " BLOB" + ");");

		// Expands to "CREATE TABLE IF NOT EXISTS digest_info(_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, package VARCHAR,digest VARCHAR, mDigest VARCHAR,footprint VARCHAR);".
		String sql = String
				.format("CREATE TABLE IF NOT EXISTS %1$s(%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s VARCHAR,%4$s VARCHAR, %5$s VARCHAR,%6$s VARCHAR);",
						DIGEST_TABLE, BaseColumns._ID,
						CacheColumns.PACKAGE_NAME, CacheColumns.DIGEST,
						CacheColumns.MANIFEST_DIGEST, CacheColumns.FOOTPRINT);
		db.execSQL(sql);
		sql = String.format(
				"CREATE TABLE IF NOT EXISTS %1$s(%2$s INTEGER PRIMARY KEY AUTOINCREMENT, %3$s VARCHAR,%4$s INTEGER);",
				STRING_INDEX_TABLE, BaseColumns._ID, StringIndexColumns.NAME,
				StringIndexColumns.INDEX);
		db.execSQL(sql);
		if (newTable) {
			createInitialValues(db);
		}
	}

	private void createInitialValues(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.i(TAG, "Upgrade Databae from Version " + oldVersion + " to Version " + newVersion);
		
		if (newVersion == FIRST_PROTOBUF_VERSION) {
			// older tables hold data in a different format, so drop them
			// and let createDb make them again
			db.execSQL("DROP TABLE IF EXISTS package_stats");
			db.execSQL("DROP TABLE IF EXISTS runtime_info");
			db.execSQL("DROP TABLE IF EXISTS digest_info");
			db.execSQL("DROP TABLE IF EXISTS logged_items");
			db.execSQL("DROP TABLE IF EXISTS inventory_info");
		    db.execSQL("DROP TABLE IF EXISTS string_index");
		}

		createDb(db, false);

		// Runs after createDb so that the setting table exists; the UPDATE changes nothing if no
		// row holds this option.
		if (newVersion == FIRST_PROTOBUF_VERSION) {
			Log.i(TAG, "Set fullInventoryGenerated to false due to change of data format");
			db.execSQL("UPDATE setting SET value=? WHERE option=?", new String[] { "0",  
					DatabaseValues.OPTION_FULL_INVENTORY_SAVED});
		}
	}
}
