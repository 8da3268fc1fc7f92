/*
 * Opens the call data database, creating its single table from the SQL the caller passes in.
 */
package com.lanretro.monitor.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CallDataDbHelper extends SQLiteOpenHelper {
	private String createSql = null;

	CallDataDbHelper(Context context, String dbName, int version,
			String createSql) {
		super(context, dbName, null, version);
		this.createSql = createSql;
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		database.execSQL(this.createSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		// Runs on every version increase, whatever the old version was, and adds the roaming
		// column with 0 for existing rows.
		db.execSQL("ALTER table calldatatable add column roam integer default 0;");

	}
}
