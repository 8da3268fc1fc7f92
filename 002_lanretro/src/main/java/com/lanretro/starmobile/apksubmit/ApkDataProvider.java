/*
 * ContentProvider over the ApkDataHelper database, where each content URI (authority plus table
 * name) maps to one of four tables through a static UriMatcher. Module code gets the provider from
 * getContentProvider, which builds one instance per process with a private constructor, attaches
 * the application context and runs onCreate. Calls then go straight to that object. Every write
 * notifies observers on its URI, and query registers its cursor for those notifications. Static
 * helpers walk the database directory to delete the files named after the database, or to add up
 * their size.
 */
package com.lanretro.starmobile.apksubmit;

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

/**
 * Provide a data access layer without information of the underlying database.
 */
public class ApkDataProvider extends ContentProvider implements ApkDataValues {
  /**
   * URI spec of the data provider.
   */
  public interface CollectorContent {
    /**
     * Also the URI host that the UriMatcher entries below are registered under.
     */
    public static final String AUTHORITY = "com.lanretro.starmobile.apksubmit";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
  }

  /**
   * Callback that procDatabaseFile invokes once for each matching database file.
   */
  public interface DbFileHandler {
    abstract void processFile(File f);
  }

  private static UriMatcher sUriMatcher = null;
  /**
   * Process-wide instance, created and read only under the class lock in getContentProvider.
   */
  private static ApkDataProvider mInstance = null;
  /**
   * Assigned only in onCreate; every CRUD method and vacuum dereferences it, so onCreate must have
   * run first.
   */
  private ApkDataHelper mOpenHelper;

  private ApkDataProvider() {
  }

  static {
    // NO_MATCH is -1, so any URI not registered below matches as -1; insert relies on this value.
    sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    sUriMatcher.addURI(CollectorContent.AUTHORITY,
        UPLOADED_APK_TABLE, ID_UPLOADED_APK_TABLE);
    sUriMatcher.addURI(CollectorContent.AUTHORITY,
        APK_NAME_TABLE, ID_APK_NAME_TABLE);
    sUriMatcher.addURI(CollectorContent.AUTHORITY,
        CACHED_APK_TABLE, ID_CACHED_APK_TABLE);
    sUriMatcher.addURI(CollectorContent.AUTHORITY,
        APK_SFHASH_TABLE, ID_APK_SFHASH_TABLE);
  }

  public static final Uri apk_uploaded_URI = Uri
      .parse("content://" + CollectorContent.AUTHORITY + "/"
          + UPLOADED_APK_TABLE);
  public static final Uri apk_name_URI = Uri.parse("content://"
      + CollectorContent.AUTHORITY + "/" + APK_NAME_TABLE);
  public static final Uri apk_cached_URI = Uri.parse("content://"
      + CollectorContent.AUTHORITY + "/" + CACHED_APK_TABLE);
  public static final Uri apk_sfhash_URI = Uri.parse("content://"
      + CollectorContent.AUTHORITY + "/" + APK_SFHASH_TABLE);

  /**
   * The first call creates the instance and later calls return it, ignoring ct. attachInfo gives
   * the provider the application context, which getContext() returns in onCreate and in the notify
   * calls.
   */
  public static ApkDataProvider getContentProvider(Context ct) {
    synchronized (ApkDataProvider.class) {
      if (mInstance != null) return mInstance;
      mInstance = new ApkDataProvider();
      mInstance.attachInfo(ct.getApplicationContext(), null);
      mInstance.onCreate();
      return mInstance;
    }
  }

  /**
   * Deletes the rows matching selection in the mapped table and returns the count. An unknown URI
   * throws before any notification is sent.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = 0;
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();

    switch (sUriMatcher.match(uri)) {
      case ID_UPLOADED_APK_TABLE:
        count = db.delete(UPLOADED_APK_TABLE, selection, selectionArgs);
        break;
      case ID_APK_NAME_TABLE:
        count = db.delete(APK_NAME_TABLE, selection, selectionArgs);
        break;
      case ID_CACHED_APK_TABLE:
        count = db.delete(CACHED_APK_TABLE, selection, selectionArgs);
        break;
      case ID_APK_SFHASH_TABLE:
        count = db.delete(APK_SFHASH_TABLE, selection, selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    // Fires even when count is 0.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(Uri uri) {
    String ret = null;
    switch (sUriMatcher.match(uri)) {
      case ID_UPLOADED_APK_TABLE:
        ret = "vnd.android.cursor.dir/vnd.symantec.smrs.UPLOADED_APK_TABLE";
        break;
      case ID_APK_NAME_TABLE:
        ret = "vnd.android.cursor.dir/vnd.symantec.smrs.APK_NAME_TABLE";
        break;
      case ID_CACHED_APK_TABLE:
        ret = "vnd.android.cursor.dir/vnd.symantec.smrs.CACHED_APK_TABLE";
        break;
      case ID_APK_SFHASH_TABLE:
        ret = "vnd.android.cursor.dir/vnd.symantec.smrs.APK_SFHASH_TABLE";
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return ret;
  }

  @Override
  public Uri insert(Uri uri, ContentValues initialValues) {
    int matcher = sUriMatcher.match(uri);
    // The switch below has no default, so this check is the only rejection of an unknown URI.
    if (matcher < 0) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    long rowID = 0;
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    switch (matcher) {
      case ID_UPLOADED_APK_TABLE:
        rowID = db.insert(UPLOADED_APK_TABLE, null, initialValues);
        break;
      case ID_APK_NAME_TABLE:
        rowID = db.insert(APK_NAME_TABLE, null, initialValues);
        break;
      case ID_CACHED_APK_TABLE:
        rowID = db.insert(CACHED_APK_TABLE, null, initialValues);
        break;
      case ID_APK_SFHASH_TABLE:
        rowID = db.insert(APK_SFHASH_TABLE, null, initialValues);
    }

    Uri rowUri = null;
    // SQLiteDatabase.insert returns -1 on failure, so only a real row id builds a URI. For
    // example, row 7 in apk_sfhash gives .../apk_sfhash/7. Anything else throws SQLException,
    // which ApkDataBase catches.
    if (rowID > 0) {
      rowUri = ContentUris.withAppendedId(uri, rowID);
      getContext().getContentResolver().notifyChange(rowUri, null);
      return rowUri;
    }

    throw new SQLException("Failed to insert row into " + uri);
  }

  @Override
  public boolean onCreate() {
    // Only builds the helper; the database file is opened on the first getWritableDatabase or
    // getReadableDatabase call.
    mOpenHelper = new ApkDataHelper(getContext());
    return true;
  }

  /**
   * Picks a default sort per table when sortOrder is null or empty: md5 for three tables, and path
   * for cached_apk. The caller owns the returned cursor and must close it.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    String orderBy = sortOrder;
    switch (sUriMatcher.match(uri)) {
      case ID_UPLOADED_APK_TABLE:
        qb.setTables(UPLOADED_APK_TABLE);
        if (TextUtils.isEmpty(sortOrder)) {
          orderBy = ApkDataValues.UploadedApkColumns.md5;
        }
        break;
      case ID_APK_NAME_TABLE:
        qb.setTables(APK_NAME_TABLE);
        if (TextUtils.isEmpty(sortOrder)) {
          orderBy = ApkDataValues.ApkNameColumns.md5;
        }
        break;
      case ID_CACHED_APK_TABLE:
        qb.setTables(CACHED_APK_TABLE);
        if (TextUtils.isEmpty(sortOrder)) {
          orderBy = ApkDataValues.CachedApkColumns.path;
        }
        break;
      case ID_APK_SFHASH_TABLE:
        qb.setTables(APK_SFHASH_TABLE);
        if (TextUtils.isEmpty(sortOrder)) {
          orderBy = ApkDataValues.ApkSFHashColumns.md5;
        }
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    SQLiteDatabase db = mOpenHelper.getReadableDatabase();

    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
    // Lets observers of this cursor hear the notifyChange calls that writes to the same URI send.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    int count = 0;
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    switch (sUriMatcher.match(uri)) {
      case ID_UPLOADED_APK_TABLE:
        count = db.update(UPLOADED_APK_TABLE, values, selection, selectionArgs);
        break;
      case ID_APK_NAME_TABLE:
        count = db.update(APK_NAME_TABLE, values, selection, selectionArgs);
        break;
      case ID_CACHED_APK_TABLE:
        count = db.update(CACHED_APK_TABLE, values, selection, selectionArgs);
        break;
      case ID_APK_SFHASH_TABLE:
        count = db.update(APK_SFHASH_TABLE, values, selection, selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  /**
   * Does nothing if the main database file is missing. Otherwise it passes each regular file in
   * the database directory whose name starts with "symc_apk." to the handler. For example,
   * symc_apk.db and symc_apk.db-journal match, but symc_apk_old.db does not.
   */
  public static void procDatabaseFile(Context ct, DbFileHandler hd) {
    File dbFile = ct.getDatabasePath(DATABASE_NAME);
    if (!dbFile.exists()) {
      return;
    }
    File parentDir = dbFile.getParentFile();
    File[] files = parentDir.listFiles();
    if (files != null) {
      String amsgPrefix = DATABASE + ".";
      for (File f : files) {
        if (!f.isFile()) {
          continue;
        }
        if (f.getName().startsWith(amsgPrefix)) {
          hd.processFile(f);
        }
      }
    }
  }

  public static void deleteDatabaseFile(Context ct) {
    // Runs DelHandler on every matching file.
    procDatabaseFile(ct, new DelHandler());
  }

  /**
   * Returns the total length in bytes of the matching files, or 0 when the main database file does
   * not exist.
   */
  public static long getDatabaseSize(Context ct) {
    SizeHandler sh = new SizeHandler();
    procDatabaseFile(ct, sh);

    return sh.getSize();
  }

  /**
   * Instance method, so it is reached through getContentProvider. Only SQLException is caught
   * here; any other exception propagates.
   */
  public void vacuum() {
    try {
      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      db.execSQL("VACUUM");
    } catch (SQLException e) {
      CommonUtil.logw("get sql exception when vacuum", e);
    }
  }

  public static class DelHandler implements DbFileHandler {
    public DelHandler() {
    }

    @Override
    public void processFile(File f) {
      // If immediate deletion fails, the file is instead scheduled for deletion when the VM exits.
      if (!f.delete()) {
        f.deleteOnExit();
      }
    }
  }

  public static class SizeHandler implements DbFileHandler {
    /**
     * Adds across processFile calls; getDatabaseSize uses a fresh handler each time, so each total
     * starts at 0.
     */
    private long totalSize = 0L;

    public SizeHandler() {
    }

    @Override
    public void processFile(File f) {
      totalSize += f.length();
    }

    public long getSize() {
      return totalSize;
    }
  }
}
