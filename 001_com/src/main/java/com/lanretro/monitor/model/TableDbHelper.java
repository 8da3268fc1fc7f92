/*
 * Opens a single-table database, creating the table from the SQL the caller passes in and
 * rebuilding it from scratch on any version upgrade.
 */
package com.lanretro.monitor.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class TableDbHelper extends SQLiteOpenHelper {
	private String createSql = null;
	private String tableName = null;

	TableDbHelper(Context context, String dbName, int version,
			String createSql) {
		super(context, dbName, null, version);
		this.createSql = createSql;
		// The stored table name is the database name, so onUpgrade drops the table named after the
		// database before it reruns the create SQL.
		this.tableName = dbName;

	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		database.execSQL(this.createSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w("HouseKeeper", "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + this.tableName);
		onCreate(db);

	}
}
