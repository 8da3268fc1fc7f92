/*
 * Constants shared by the helper, provider and ApkDataBase: the database file name and version,
 * four table names with their column names, and the UriMatcher codes. Table names also serve as
 * the content URI path segments.
 */
package com.lanretro.starmobile.apksubmit;

/**
 * Define the column names and table names that will be used in the underlying database.
 */
public interface ApkDataValues {
  public static final String OPTION_ENABLE_SUBMIT_APK = "collector_enable";
  /**
   * procDatabaseFile uses this base name plus "." to pick out the database's files.
   */
  String DATABASE = "symc_apk";
  String DATABASE_NAME = DATABASE + ".db";
  int FIRST_APKSUBMIT_VERSION = 25;
  /**
   * Passed to SQLiteOpenHelper; raising it makes existing installs run onUpgrade.
   */
  int APK_SUBMISSION_DATABASE_VERSION = FIRST_APKSUBMIT_VERSION;
  String UPLOADED_APK_TABLE = "uploaded_apk";

  public class UploadedApkColumns {
    public static final String md5 = "md5";
    public static final String flag = "flag";
  }

  String APK_NAME_TABLE = "apk_name";

  public class ApkNameColumns {
    public static final String md5 = "md5";
    public static final String name = "name";
  }

  String CACHED_APK_TABLE = "cached_apk";

  public class CachedApkColumns {
    public static final String path = "path";
    public static final String lastmodify = "lastmodify";
    public static final String md5 = "md5";
  }

  final String APK_SFHASH_TABLE = "apk_sfhash";

  public class ApkSFHashColumns {
    public static final String md5 = "md5";
    public static final String sfhash = "sfhash";
  }

  /**
   * These codes must stay distinct and must not be -1, which is UriMatcher.NO_MATCH.
   */
  public static final int ID_UPLOADED_APK_TABLE = 1;
  public static final int ID_APK_NAME_TABLE = 2;
  public static final int ID_CACHED_APK_TABLE = 3;
  public static final int ID_APK_SFHASH_TABLE = 4;
}
