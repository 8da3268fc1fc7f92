/*
 * Exposes the installed apps table and the battery profile table of one SQLite database to other
 * components through content URIs under a single authority. Each operation matches the URI to code
 * 1 or 2 to pick the table and throws IllegalArgumentException for any other path. The static
 * helper is set only in onCreate, so every operation relies on onCreate having run. Query cursors
 * register on their URI, and delete and update notify that URI, so listeners can refresh after a
 * change.
 */
package com.lanretro.monitor.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Database Provider which specifies all the database operations using Sqlite In
 * built provider as base class
 * 
 */
public class InstalledAppsDataProvider extends ContentProvider {
	/**
	 * The field is static, so a later onCreate replaces the helper for every instance.
	 */
	private static InstalledAppsDbHelper dbHelper;

	// match codes: 1 = installed apps info, 2 = battery profile info
	private static UriMatcher uriMatcher = null;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.lanretro.monitor", "installappsinfo", 1);
		uriMatcher.addURI("com.lanretro.monitor", "batteryprofileinfo", 2);

	}

	public InstalledAppsDataProvider() {

	}

	/**
	 * Observers are notified even when no row matched. A null selection deletes every row of the
	 * matched table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db;
		int rowsAffected = 0;
		db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			rowsAffected = db.delete("installedappsinfotable",
					selection, selectionArgs);
			break;
		case 2:
			rowsAffected = db.delete("batteryProfileTable", selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

	/**
	 * Both codes report directory MIME types. A path with an appended id, such as the one insert
	 * returns, matches no code and throws.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.symantec.monitor.installedapps"
					+ "info";
			break;
		case 2:
			type = "vnd.android.cursor.dir/vnd.symantec.monitor.batteryProfile"
					+ "info";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	/**
	 * The column passed as the second argument to db.insert lets an empty ContentValues still
	 * insert a row. On failure SQLite returns -1, so the method returns null and broadcasts
	 * nothing. On success the id is appended, so row 12 gives .../batteryprofileinfo/12.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = 0L;
		Uri _uri = null;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
		case 1:
			rowId = db.insert("installedappsinfotable",
					"pkg_name", values);
			break;
		case 2:
			rowId = db.insert("batteryProfileTable",
					"profile_name", values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		if (rowId > 0L) {
			_uri = ContentUris.withAppendedId(uri, rowId);

			getContext().getContentResolver().notifyChange(_uri, null);
		}

		return _uri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new InstalledAppsDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db;
		Cursor c;
		// Reads also go through the writable database handle.
		db = dbHelper.getWritableDatabase();
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case 1:
			qBuilder.setTables("installedappsinfotable");
			break;

		case 2: {
			qBuilder.setTables("batteryProfileTable");
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		c = qBuilder.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Registering the request URI lets the notifyChange calls in update and delete reach
		// whoever holds this cursor.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db;
		int rowsAffected = 0;
		db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			rowsAffected = db.update("installedappsinfotable", values,
					selection, selectionArgs);
			break;
		case 2: {
			rowsAffected = db.update("batteryProfileTable", values,
					selection, selectionArgs);

			break;
		}

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		// The broadcast happens whatever number of rows changed, including zero.
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsAffected;
	}
}
