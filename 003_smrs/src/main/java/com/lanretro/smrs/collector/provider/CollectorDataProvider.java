/*
 * Exposes the collector's SQLite tables through the ContentProvider interface. A static UriMatcher
 * maps each content path to an integer code, and delete, getType, insert, query and update switch
 * on that code to pick a table, throwing IllegalArgumentException for unmatched URIs. onCreate
 * must run before any of them, because it builds the CollectorDatabaseHelper that each call opens
 * the database through. Writes notify the ContentResolver, and query registers the same URI on its
 * cursor so that observers see those changes. Static helpers measure or remove the database files
 * on disk, and GetTableInfo totals blob sizes through the shared instance from
 * LocalContentProvider.
 */
package com.lanretro.smrs.collector.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Provider of the collector's local database. Retrieves, deletes, inserts and
 * updates data in its tables.
 */
public class CollectorDataProvider extends ContentProvider implements
		DatabaseValues {

	/**
	 * Result of GetTableInfo: size is the sum of blob lengths in bytes and count is the number of
	 * rows read.
	 */
	public static class TableInfo {
		public int size = 0;
		public int count = 0;
	}

	/**
	 * Match codes returned by sUriMatcher; the codes only need to be distinct, so the gaps at 20,
	 * 22 and 24 have no effect. The *_ID codes carry a numeric row id as the second path segment.
	 */
	private static final int RUNTIME_INFO = 1;
	private static final int RUNTIME_INFO_ID = 2;
	private static final int SETTINGS = 3;
	private static final int SETTINGS_ID = 4;
	private static final int LOGGED_ITEMS = 5;
	private static final int INVENTORY_INFO = 6;
	private static final int LOGGED_ITEMS_ID = 7;
	private static final int DIGEST = 20 ;
	private static final int STRING_INDEX = 22 ;
	private static final int MISC_BINARY = 24 ;
	
	private static UriMatcher sUriMatcher = null;

	static {
		// With NO_MATCH, an unknown path returns -1 and falls to each switch's default branch. The
		// "#" wildcard matches only numeric segments, so the id later read with
		// getPathSegments().get(1) is a string of digits.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "runtimeinfo",
				RUNTIME_INFO);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "runtimeinfo/#",
				RUNTIME_INFO_ID);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "settings",
				SETTINGS);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "settings/#",
				SETTINGS_ID);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "loggeditems",
				LOGGED_ITEMS);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "packageinfo",
				INVENTORY_INFO);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "loggeditems/#",
				LOGGED_ITEMS_ID);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "digest",
				DIGEST);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "stringindex",
				STRING_INDEX);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "miscbinary",
				MISC_BINARY);
	}

	/**
	 * Public URIs for three of the tables; they match the DIGEST, STRING_INDEX and MISC_BINARY
	 * paths registered above.
	 */
	public static final Uri DIGEST_URI = Uri
			.parse("content://com.lanretro.smrs.collector/digest");
	public static final Uri STRING_INDEX_URI = Uri
			.parse("content://com.lanretro.smrs.collector/stringindex");
	public static final Uri MISC_BINARY_URI = Uri
			.parse("content://com.lanretro.smrs.collector/miscbinary");

	/**
	 * Assigned in onCreate and dereferenced by every CRUD method and by vacuum, so onCreate has to
	 * run first.
	 */
	private CollectorDatabaseHelper mOpenHelper;

	/**
	 * Queries the table through the shared provider from LocalContentProvider rather than through
	 * this object, then adds the length of each row's "data" blob. Returns null only when the
	 * query gives no cursor. For example, three rows of 10, 20 and 5 bytes give size 35 and count
	 * 3.
	 */
	public TableInfo GetTableInfo(Context c, Uri table) {
		TableInfo info = null;
		Cursor cur = LocalContentProvider.getContentProvider(c).query(table,
				null, null, null, null);
		if (cur != null) {
			info = new TableInfo();
			try {
				int colIndex = cur.getColumnIndex("data");
				cur.getCount();
				// A row whose data is null throws at s.length; the catch ends the loop and keeps
				// the totals counted so far.
				while (cur.moveToNext()) {
					byte[] s = cur.getBlob(colIndex);
					info.size += s.length;
					info.count++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * A FULL checkpoint copies the write-ahead log back into the main database file. Errors are
	 * printed and swallowed, so a delete does not fail because of the checkpoint.
	 */
	private void doCheckpoint(SQLiteDatabase db)
	{
		try {
		   db.execSQL("PRAGMA  wal_checkpoint(FULL)");
		} catch (Exception error) {
			error.printStackTrace();
		}		
	}
	
	/**
	 * VACUUM rebuilds the database file to give back space freed by deletes; an SQLException is
	 * only printed.
	 */
	public void vacuum() {
		try {
			mOpenHelper.getWritableDatabase().execSQL("VACUUM");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing unless the main database file exists; its parent directory is then scanned for
	 * the files to remove.
	 */
	public static void deleteDatabaseFile(Context context) {
		// remove every file sharing the database name prefix, including WAL and journal files
		File f = context.getDatabasePath(DATABASE_NAME);
		if (f.exists()) {
			File parent = f.getParentFile();
			File[] fs = parent.listFiles();
			if (fs != null) {
				// The trailing dot limits matches to names such as "symc_collector.db" and
				// "symc_collector.db-wal".
				String name = DATABASE+".";
				for (File child : fs) {
					if (child.isFile() && child.getName().startsWith(name)) {
						try {
							// File.delete reports failure by returning false; the deleteOnExit
							// fallback runs only when delete throws, for example with a
							// SecurityException.
							child.delete();
						} catch (Exception e) {
							e.printStackTrace();
							try {
								child.deleteOnExit();
							} catch (Exception ex) {
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same prefix scan as deleteDatabaseFile and sums the file lengths; returns 0 when
	 * the main file is missing. For example, a 40960-byte .db file plus an 8192-byte -wal file
	 * give 49152.
	 */
	public static long getDatabaseSize(Context context)
	{
		long size = 0;
		// count every file sharing the database name prefix, including WAL and journal files
		File f = context.getDatabasePath(DATABASE_NAME);
		if (f.exists()) {
			File parent = f.getParentFile();
			File[] fs = parent.listFiles();
			if (fs != null) {
				String name = DATABASE+".";
				for (File child : fs) {
					if (child.isFile() && child.getName().startsWith(name)) {
						size += child.length(); 
					}
				}
			}
		}
		
		return size;
	}
	
	/**
	 * For id URIs the row id is combined with the caller's clause, so "settings/7" with where
	 * "option=?" becomes "_id=7 AND (option=?)". Returns the number of rows deleted.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {			
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case RUNTIME_INFO:
			count = db.delete(RUNTIME_INFO_TABLE, where, whereArgs);
			// Only deletes from the runtime info table force a checkpoint afterwards.
			doCheckpoint(db);
			break;

		case RUNTIME_INFO_ID:
			String runtimeinfoId = uri.getPathSegments().get(1);
			count = db
					.delete(RUNTIME_INFO_TABLE,
							"_id"
									+ "="
									+ runtimeinfoId
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;

		case SETTINGS:
			count = db.delete(SETTING_TABLE, where, whereArgs);
			break;

		case SETTINGS_ID:
			String settingsId = uri.getPathSegments().get(1);
			count = db
					.delete(SETTING_TABLE,
							"_id"
									+ "="
									+ settingsId
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;

		case LOGGED_ITEMS:
			count = db.delete(LOGGED_ITEMS_TABLE,where, whereArgs);
			break;
			
		case INVENTORY_INFO:
			count = db.delete(INVENTORY_INFO_TABLE, where, whereArgs);
			break;

		case DIGEST:
			count = db.delete(DIGEST_TABLE, where, whereArgs);
			break;

		case STRING_INDEX:
			count = db.delete(STRING_INDEX_TABLE, where, whereArgs);
			break;
		case MISC_BINARY:
			count = db.delete(MISC_BINAY_TABLE, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The collection codes map to "cursor.dir" types and the two id codes to "cursor.item" types.
	 */
	@Override
	public String getType(Uri uri) {
		String string;
		switch (sUriMatcher.match(uri)) {
		case RUNTIME_INFO:
			string = "vnd.android.cursor.dir/vnd.symantec.smrs.runtimeinfo";
			break;
		case RUNTIME_INFO_ID:
			string = "vnd.android.cursor.item/vnd.symantec.smrs.runtimeinfo";
			break;
		case SETTINGS:
			string = "vnd.android.cursor.dir/vnd.symantec.smrs.settings";
			break;
		case SETTINGS_ID:
			string = "vnd.android.cursor.item/vnd.symantec.smrs.settings";
			break;
		case LOGGED_ITEMS:
			string = "vnd.android.cursor.dir/vnd.symantec.smrs.loggeditems";
			break;
		case INVENTORY_INFO:
			string = "vnd.android.cursor.dir/vnd.symantec.smrs.packageinfo";
			break;
		case DIGEST:
			string = "vnd.android.cursor.dir/vnd.symantec.smrs.digest";
			break;
		case STRING_INDEX:
			string = "vnd.android.cursor.dir/vnd.symantec.smrs.stringindex";
			break;
		case MISC_BINARY:
			string = "vnd.android.cursor.dir/vnd.symantec.smrs.miscbinary";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return string;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sUriMatcher.match(uri);
		// Id URIs are rejected here, because rows can only be inserted into a whole table.
		if (match != RUNTIME_INFO && match != SETTINGS
				&& match != LOGGED_ITEMS && match != MISC_BINARY
				&& match != INVENTORY_INFO && match != DIGEST
				&& match != STRING_INDEX) {
			throw new IllegalArgumentException(("Unknown URI " + uri));
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		long rowId = 0;

		if (match == RUNTIME_INFO) {
			// Runtime and inventory rows get the current time in milliseconds unless the caller
			// supplied "time"; query sorts these tables on that column.
			if (!values.containsKey("time")) {
				values.put("time", System.currentTimeMillis());
			}
			// "data" is the nullColumnHack: with empty values, SQLite still inserts one row and
			// sets that column to NULL.
			rowId = db.insert(RUNTIME_INFO_TABLE, "data", values);
			
		} else if (match == SETTINGS) {
			rowId = db.insert(SETTING_TABLE, "option", values);
			
		} else if (match == INVENTORY_INFO) {
			if (!values.containsKey("time")) {
				values.put("time", System.currentTimeMillis());
			}
			rowId = db.insert(INVENTORY_INFO_TABLE, "data",  values);
			
		} else if (match == LOGGED_ITEMS) {
			rowId = db
					.insert(LOGGED_ITEMS_TABLE, "package_digest", values);
			
		} else if (match == DIGEST) {
			rowId = db.insert(DIGEST_TABLE, null, values);
			
		} else if (match == STRING_INDEX) {
			rowId = db.insert(STRING_INDEX_TABLE, null, values);
			
		} else if (match == MISC_BINARY) {
			rowId = db.insert(MISC_BINAY_TABLE, null, values);
			
		}
		// db.insert returns -1 on failure, so this check turns a failed insert into an
		// SQLException. On success the row URI, such as "digest/12", is both notified and
		// returned.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		} else
			throw new SQLException(("Failed to insert row into " + uri));
	}

	/**
	 * Only builds the helper; the database itself is opened on the first getWritableDatabase or
	 * getReadableDatabase call.
	 */
	@Override
	public boolean onCreate() {
		Context context = getContext();
		mOpenHelper = new CollectorDatabaseHelper(context);
		return true;
	}

	/**
	 * When sortOrder is empty, each table gets its own default order: runtime and inventory rows
	 * newest first, settings by option, logged items by _id, and the other three by their key
	 * column.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String orderBy = sortOrder;

		switch (sUriMatcher.match(uri)) {
		case RUNTIME_INFO:
			qb.setTables(RUNTIME_INFO_TABLE);

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "time" + " desc";
			}
			break;

		case RUNTIME_INFO_ID:
			qb.setTables(RUNTIME_INFO_TABLE);
			// SQLiteQueryBuilder ANDs this "_id=<id>" condition with any selection the caller
			// passes.
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "time" + " desc";
			}
			break;

		case SETTINGS:
			qb.setTables(SETTING_TABLE);

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "option" + " asc";
			}
			break;

		case SETTINGS_ID:

			qb.setTables(SETTING_TABLE);
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "option" + " asc";
			}
			break;

		case LOGGED_ITEMS:
			qb.setTables(LOGGED_ITEMS_TABLE);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id" + " asc";
			}
			break;

		case INVENTORY_INFO:
			qb.setTables(INVENTORY_INFO_TABLE);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "time" + " desc";
			}
			break;

		case DIGEST:
			qb.setTables(DIGEST_TABLE);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = CacheColumns.PACKAGE_NAME;
			}
			break;

		case STRING_INDEX:
			qb.setTables(STRING_INDEX_TABLE);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = StringIndexColumns.INDEX;
			}
			break;
		case MISC_BINARY:
			qb.setTables(MISC_BINAY_TABLE);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = MiscBinaryColumns.KEY;
			}
			break;
		default:
			throw new IllegalArgumentException((("Unknown URI " + uri)));
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// The cursor watches this URI and its descendants, so inserts notified on appended row
		// URIs also reach cursors over the whole table.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Id URIs compose "_id=<id>" with the caller's clause in the same way as delete; unlike
	 * delete, this also accepts LOGGED_ITEMS_ID. Returns the number of rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		String segment;

		switch (sUriMatcher.match(uri)) {
		case RUNTIME_INFO:
			count = db.update(RUNTIME_INFO_TABLE, values, where, whereArgs);
			break;

		case RUNTIME_INFO_ID:
			segment = uri.getPathSegments().get(1);
			count = db.update(RUNTIME_INFO_TABLE, values,
					"_id"
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case SETTINGS:
			count = db.update(SETTING_TABLE, values, where, whereArgs);
			break;

		case SETTINGS_ID:
			segment = uri.getPathSegments().get(1);
			count = db
					.update(SETTING_TABLE, values, "_id" + "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case LOGGED_ITEMS:
			count = db.update(LOGGED_ITEMS_TABLE, values, where, whereArgs);
			break;

		case LOGGED_ITEMS_ID:
			segment = uri.getPathSegments().get(1);
			count = db.update(LOGGED_ITEMS_TABLE, values, "_id"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case DIGEST:
			count = db.update(DIGEST_TABLE, values, where, whereArgs);
			break;
			
		case STRING_INDEX:
			count = db.update(STRING_INDEX_TABLE, values, where, whereArgs);
			break;
			
		case MISC_BINARY:
			count = db.update(MISC_BINAY_TABLE, values, where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException(("Unknown URI " + uri));
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
