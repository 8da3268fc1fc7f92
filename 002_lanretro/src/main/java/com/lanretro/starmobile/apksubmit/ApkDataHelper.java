/*
 * SQLiteOpenHelper that defines the schema of the four APK tables in one database file. onCreate
 * and onUpgrade both call createDb, which uses CREATE TABLE IF NOT EXISTS so it can run safely
 * over tables that already exist.
 */
package com.lanretro.starmobile.apksubmit;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.lanretro.util.CommonUtil;

/**
 * Create the underlying database and provide methods to query.
 */
public class ApkDataHelper extends SQLiteOpenHelper implements ApkDataValues {
  /**
   * Passes the shared file name and version; SQLiteOpenHelper calls onCreate or onUpgrade the
   * first time the database is opened.
   */
  ApkDataHelper(Context context) {
    super(context, DATABASE_NAME, null, APK_SUBMISSION_DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createDb(db, true);
  }

  private void createDb(SQLiteDatabase db, boolean isNew) {
    try {
      db.execSQL("PRAGMA wal_autocheckpoint=100;");
    } catch (SQLException ex) {
      CommonUtil.logw("Get SQLException running wal setting.");
    } catch (Exception e) {
      CommonUtil.logw("Get exception :", e);
    }
    db.execSQL("CREATE TABLE IF NOT EXISTS " + UPLOADED_APK_TABLE + " ("
        + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + UploadedApkColumns.md5 + " VARCHAR, "
        + UploadedApkColumns.flag + " " + "VARCHAR" + ");");
    db.execSQL("CREATE TABLE IF NOT EXISTS " + APK_NAME_TABLE + " ("
        + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + ApkNameColumns.md5 + " VARCHAR, "
        + ApkNameColumns.name + " " + "VARCHAR" + ");");
    db.execSQL("CREATE TABLE IF NOT EXISTS " + CACHED_APK_TABLE + " ("
        + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + CachedApkColumns.path + " VARCHAR,"
        + CachedApkColumns.lastmodify + " LONG,"
        + CachedApkColumns.md5 + " VARCHAR" + ");");
    db.execSQL("CREATE TABLE IF NOT EXISTS " + APK_SFHASH_TABLE + " ("
        + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + ApkSFHashColumns.md5 + " VARCHAR, "
        + ApkSFHashColumns.sfhash + " " + "VARCHAR" + ");");
    if (isNew) {
      createInitialValues(db);
    }
  }

  private void createInitialValues(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    CommonUtil.logd("Upgrading Database from Version "
        + oldVersion + " to Version " + newVersion);
    // The helper is only constructed with APK_SUBMISSION_DATABASE_VERSION, so this test passes on
    // every upgrade. Three tables are dropped and recreated empty, but apk_sfhash is not dropped,
    // so its rows survive.
    if (newVersion == APK_SUBMISSION_DATABASE_VERSION) {
      db.execSQL("DROP TABLE IF EXISTS " + UPLOADED_APK_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + APK_NAME_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + CACHED_APK_TABLE);
    }

    // isNew is false, so no initial values are seeded after an upgrade.
    createDb(db, false);
  }
}
