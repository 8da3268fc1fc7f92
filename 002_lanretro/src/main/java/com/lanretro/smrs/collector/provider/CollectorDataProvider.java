/*
 * Exposes several SQLite tables through one content authority: a static UriMatcher maps each path
 * to a code, and query, insert, update and delete switch on that code to pick the table in the
 * database that CollectorDatabaseHelper opens. Collection paths apply the caller's selection as
 * given, while the "/#" paths add an _id test taken from the path. Each write that completes calls
 * notifyChange on its URI, and query registers its URI on the returned cursor, so observers of a
 * path see changes. Static helpers measure or remove the database files on disk by name prefix,
 * and vacuum and a WAL checkpoint compact or flush the file.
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

import com.lanretro.util.CommonUtil;

import java.io.File;

public class CollectorDataProvider extends ContentProvider implements DatabaseValues {
	/**
	 * Codes only need to be distinct so each switch can tell paths apart; a URI that matches
	 * nothing yields UriMatcher.NO_MATCH (-1) and reaches the default branch, which throws.
	 */
	private static final int RUNTIME_INFO = 1;
	private static final int RUNTIME_INFO_ID = 2;
	private static final int SETTINGS = 3;
	private static final int SETTINGS_ID = 4;
	private static final int LOGGED_ITEMS = 5;
	private static final int INVENTORY_INFO = 6;
	private static final int LOGGED_ITEMS_ID = 7;
	private static final int DIGEST = 20;
	private static final int STRING_INDEX = 22;
	private static final int MISC_BINARY = 24;

	private static UriMatcher sUriMatcher = null;
	static {
		// The root is NO_MATCH, so only the paths added below resolve; "#" matches a numeric
		// segment only, so "settings/7" gives SETTINGS_ID while "settings/abc" and "digest/3" give
		// NO_MATCH.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		sUriMatcher.addURI("com.lanretro.smrs.collector", "runtimeinfo", RUNTIME_INFO);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "runtimeinfo/#", RUNTIME_INFO_ID);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "settings", SETTINGS);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "settings/#", SETTINGS_ID);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "loggeditems", LOGGED_ITEMS);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "packageinfo", INVENTORY_INFO);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "loggeditems/#", LOGGED_ITEMS_ID);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "digest", DIGEST);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "stringindex", STRING_INDEX);
		sUriMatcher.addURI("com.lanretro.smrs.collector", "miscbinary", MISC_BINARY);
	}

	/**
	 * Totals built by GetTableInfo: size is the summed byte length of the data blobs read, count
	 * the number of rows read.
	 */
	public static class TableInfo {
		public int size = 0;
		public int count = 0;
	}

	// Digest URI
	public static final Uri DIGEST_URI = Uri.parse("content://com.lanretro.smrs.collector"
			+ "/digest");

	// String index URI
	public static final Uri STRING_INDEX_URI = Uri.parse("content://com.lanretro.smrs.collector"
			+ "/stringindex");

	// Misc Binary URI
	public static final Uri MISC_BINARY_URI = Uri.parse("content://com.lanretro.smrs.collector"
			+ "/miscbinary");

	/**
	 * Queries every row of uri through LocalContentProvider and sums the "data" blobs; two rows of
	 * 10 and 6 bytes give size 16 and count 2. A null cursor returns null, while an exception
	 * mid-scan is logged and the partial totals read so far are returned.
	 */
	public TableInfo GetTableInfo(Context cx, Uri uri) {
		Cursor c = LocalContentProvider.getContentProvider(cx).query(uri, null, null, null, null);
		TableInfo info = null;
		if (c != null) {
			info = new TableInfo();
			try {
				int col = c.getColumnIndex("data");
				c.getCount();
				while (c.moveToNext()) {
					byte[] value = c.getBlob(col);
					info.size += value.length;
					info.count++;
				}

			} catch (Exception ex) {
				CommonUtil.logd("get exception:", ex);
			} finally {
				// Closing in finally releases the cursor whether the loop completes or throws.
				if (c != null)
					c.close();
			}
		}
		return info;
	}

	/**
	 * A FULL checkpoint copies write-ahead-log pages into the main database file; any failure is
	 * swallowed so a delete that already succeeded still returns its count.
	 */
	private void doCheckpoint(SQLiteDatabase db) {
		try {
			db.execSQL("PRAGMA  wal_checkpoint(FULL)"); // flush WAL contents into the database
		} catch (Exception ex) {
		}
	}

	/**
	 * VACUUM rebuilds the file to release freed pages and needs the writable database; an
	 * SQLException is logged rather than rethrown, so callers cannot tell whether it ran.
	 */
	public void vacuum() {
		try {
			mOpenHelper.getWritableDatabase().execSQL("VACUUM"); // shrink file
		} catch (SQLException ex) {
			CommonUtil.logd("get sql exception:", ex);
		}
	}

	/**
	 * The main file's path is used only to find its folder; every regular file there whose name
	 * starts with "symc_collector." is removed, which covers the .db file and companions such as
	 * "-wal" or "-journal". Nothing is removed when the .db file itself is absent.
	 */
	public static void deleteDatabaseFile(Context context) {
		File dbFile = context.getDatabasePath("symc_collector.db");
		if (dbFile.exists()) {
			File folder = dbFile.getParentFile();
			File[] files = folder.listFiles();
			if (files != null) {
				String preFix = "symc_collector.";
				for (File file : files) {
					if (file.isFile() && file.getName().startsWith(preFix)) {
						try {
							// File.delete reports ordinary failure by returning false; the catch
							// handles thrown exceptions and then falls back to deleteOnExit.
							file.delete();
						} catch (Exception ex) {
							CommonUtil.logd("get exception:", ex);
							try {
								file.deleteOnExit();
							} catch (Exception ex2) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same prefix scan as deleteDatabaseFile and sums file lengths, so a 40960-byte .db
	 * plus an 8192-byte -wal returns 49152; returns 0 when the .db file is missing.
	 */
	public static long getDatabaseSize(Context context) {
		File dbFile = context.getDatabasePath("symc_collector.db");
		long fileSize = 0;
		if (dbFile.exists()) {
			File folder = dbFile.getParentFile();
			File[] files = folder.listFiles();
			if (files != null) {
				String preFix = "symc_collector.";
				for (File file : files) {
					if (file.isFile() && file.getName().startsWith(preFix)) {
						fileSize += file.length();
					}
				}
			}
		}
		return fileSize;
	}

	/**
	 * Set in onCreate; every query, insert, update and delete obtains its database from it.
	 */
	private CollectorDatabaseHelper mOpenHelper;

	/**
	 * Returns the row count from SQLiteDatabase.delete, where a null where removes every row of
	 * the table. For id paths the caller's where is wrapped in parentheses and ANDed, so
	 * "settings/7" with "a=1 OR b=2" becomes "_id=7 AND (a=1 OR b=2)" and the OR cannot escape the
	 * id test.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case RUNTIME_INFO:
			count = db.delete("runtime_info", where, whereArgs);
			// Only runtime_info deletes are followed by a checkpoint; other tables leave freed
			// pages in the log until SQLite checkpoints on its own.
			doCheckpoint(db);
			break;
		case SETTINGS:
			count = db.delete("setting", where, whereArgs);
			break;
		case SETTINGS_ID:
			String settingsId = uri.getPathSegments().get(1);
			count = db.delete("setting", "_id" + "=" + settingsId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case LOGGED_ITEMS:
			count = db.delete("logged_items", where, whereArgs);
			break;
		case RUNTIME_INFO_ID:
			String runtimeId = uri.getPathSegments().get(1);
			count = db.delete("runtime_info", "_id" + "="
					+ runtimeId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case INVENTORY_INFO:
			count = db.delete("inventory_info", where, whereArgs);
			break;
		case DIGEST:
			count = db.delete("digest_info", where, whereArgs);
			break;
		case STRING_INDEX:
			count = db.delete("string_index", where, whereArgs);
			break;
		case MISC_BINARY:
			count = db.delete("misc_binary", where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Collection paths report a "dir" type and id paths an "item" type, so "packageinfo",
	 * "digest", "stringindex" and "miscbinary" have only a dir form.
	 */
	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case RUNTIME_INFO:
			return "vnd.android.cursor.dir/vnd.symantec.smrs.runtimeinfo";
		case RUNTIME_INFO_ID:
			return "vnd.android.cursor.item/vnd.symantec.smrs.runtimeinfo";
		case SETTINGS:
			return "vnd.android.cursor.dir/vnd.symantec.smrs.settings";
		case SETTINGS_ID:
			return "vnd.android.cursor.item/vnd.symantec.smrs.settings";
		case LOGGED_ITEMS:
			return "vnd.android.cursor.dir/vnd.symantec.smrs.loggeditems";
		case INVENTORY_INFO:
			return "vnd.android.cursor.dir/vnd.symantec.smrs.packageinfo";
		case DIGEST:
			return "vnd.android.cursor.dir/vnd.symantec.smrs.digest";
		case STRING_INDEX:
			return "vnd.android.cursor.dir/vnd.symantec.smrs.stringindex";
		case MISC_BINARY:
			return "vnd.android.cursor.dir/vnd.symantec.smrs.miscbinary";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only collection paths are accepted; any id path or unknown URI throws before the
		// database is opened.
		if (sUriMatcher.match(uri) != RUNTIME_INFO && sUriMatcher.match(uri) != SETTINGS
				&& sUriMatcher.match(uri) != LOGGED_ITEMS && sUriMatcher.match(uri) != MISC_BINARY
				&& sUriMatcher.match(uri) != INVENTORY_INFO && sUriMatcher.match(uri) != DIGEST
				&& sUriMatcher.match(uri) != STRING_INDEX) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = 0;
		if (sUriMatcher.match(uri) == RUNTIME_INFO) {

			// The caller's ContentValues is changed in place: a missing time is filled with the
			// current milliseconds, which the default "time desc" query order relies on to put
			// newest rows first.
			if (!initialValues.containsKey("time")) {
				Long now = Long.valueOf(System.currentTimeMillis());
				initialValues.put("time", now);
			}

			// The "data" null-column hack lets an empty ContentValues still produce a valid INSERT
			// with data set to NULL; the digest, string index and misc binary inserts pass null,
			// so empty values there fail.
			rowId = db.insert("runtime_info", "data",
					initialValues);
		} else if (sUriMatcher.match(uri) == SETTINGS) {
			rowId = db.insert("setting", "option", initialValues);
		} else if (sUriMatcher.match(uri) == INVENTORY_INFO) {

			if (!initialValues.containsKey("time")) {
				Long now = Long.valueOf(System.currentTimeMillis());
				initialValues.put("time", now);
			}

			rowId = db.insert("inventory_info", "data",
					initialValues);
		} else if (sUriMatcher.match(uri) == LOGGED_ITEMS) {
			rowId = db.insert("logged_items", "package_digest",
					initialValues);
		} else if (sUriMatcher.match(uri) == DIGEST)
			rowId = db.insert("digest_info", null, initialValues);
		else if (sUriMatcher.match(uri) == STRING_INDEX)
			rowId = db.insert("string_index", null, initialValues);
		else if (sUriMatcher.match(uri) == MISC_BINARY)
			rowId = db.insert("misc_binary", null, initialValues);

		// SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException; on
		// success the new id is appended, for example ".../runtimeinfo/12", and that URI is both
		// notified and returned.
		if (rowId > 0) {
			uri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened lazily on the first
		// getReadableDatabase or getWritableDatabase call. Returning true reports that the
		// provider loaded.
		mOpenHelper = new CollectorDatabaseHelper(getContext());
		return true;
	}

	/**
	 * Each path picks a table and a default order used only when sortOrder is empty; for id paths
	 * appendWhere adds the _id test, which SQLiteQueryBuilder ANDs with the caller's selection.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String orderBy;
		switch (sUriMatcher.match(uri)) {
		case RUNTIME_INFO:
			qb.setTables("runtime_info");
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "time desc";
			} else {
				orderBy = sortOrder;
			}
			break;
		case SETTINGS:
			qb.setTables("setting");
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "option asc";
			} else {
				orderBy = sortOrder;
			}
			break;
		case LOGGED_ITEMS:
			qb.setTables("logged_items");
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id asc";
			} else {
				orderBy = sortOrder;
			}
			break;
		case SETTINGS_ID:
			qb.setTables("setting");
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "option asc";
			} else {
				orderBy = sortOrder;
			}
			break;
		case RUNTIME_INFO_ID:
			qb.setTables("runtime_info");
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "time desc";
			} else {
				orderBy = sortOrder;
			}
			break;
		case INVENTORY_INFO:
			qb.setTables("inventory_info");
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "time desc";
			} else {
				orderBy = sortOrder;
			}
			break;
		case DIGEST:
			qb.setTables("digest_info");
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "package";
			} else {
				orderBy = sortOrder;
			}
			break;
		case STRING_INDEX:
			qb.setTables("string_index");
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "idx";
			} else {
				orderBy = sortOrder;
			}
			break;
		case MISC_BINARY:
			qb.setTables("misc_binary");
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "option";
			} else {
				orderBy = sortOrder;
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// No grouping or having clause is applied, and the cursor watches the same URI that writes
		// notify on.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns the number of rows changed; id paths, including "loggeditems/#", build their where
	 * clause the same way delete does, and "packageinfo" is not accepted here and throws.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case RUNTIME_INFO:
			count = db.update("runtime_info", values, where, whereArgs);
			break;
		case SETTINGS:
			count = db.update("setting", values, where, whereArgs);
			break;
		case LOGGED_ITEMS:
			count = db.update("logged_items", values, where, whereArgs);
			break;
		case LOGGED_ITEMS_ID:
			String loggedId = uri.getPathSegments().get(1);
			count = db.update("logged_items", values, "_id"
					+ "=" + loggedId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case SETTINGS_ID:
			String settingId = uri.getPathSegments().get(1);
			count = db.update("setting", values, "_id" + "="
					+ settingId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case RUNTIME_INFO_ID:
			String runtimeId = uri.getPathSegments().get(1);
			count = db.update("runtime_info", values, "_id"
					+ "=" + runtimeId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DIGEST:
			count = db.update("digest_info", values, where, whereArgs);
			break;
		case STRING_INDEX:
			count = db.update("string_index", values, where, whereArgs);
			break;
		case MISC_BINARY:
			count = db.update("misc_binary", values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notification is sent on the URI as passed, without an appended id, and even when no rows
		// changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
