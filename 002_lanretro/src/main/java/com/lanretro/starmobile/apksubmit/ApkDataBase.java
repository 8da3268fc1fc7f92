/*
 * Static helpers that read and write APK records by calling the in-process ApkDataProvider
 * singleton directly, not through a ContentResolver. Two tables get an upsert that queries first
 * and then inserts or updates: one maps an sfhash key to an APK md5, the other sets an uploaded
 * flag per md5. getApkInfo reads the uploaded table and then the name table to fill one ApkInfo.
 * Every method logs any exception and reports failure as false or null, and closes its cursor in
 * finally.
 */
package com.lanretro.starmobile.apksubmit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lanretro.util.CommonUtil;

/**
 * Wrapper class of ContentProvider.
 */
public class ApkDataBase {
  /**
   * Value object filled by getApkInfo; uploaded stays false and name stays null until a setter
   * runs.
   */
  public static class ApkInfo {
    private String md5 = null;
    private boolean uploaded = false;
    private String name = null;

    public String getMd5() {
      return md5;
    }

    public void setMd5(String val) {
      md5 = val;
    }

    public boolean getUploaded() {
      return uploaded;
    }

    public void setUploaded(boolean val) {
      uploaded = val;
    }

    public String getName() {
      return name;
    }

    public void setName(String val) {
      name = val;
    }
  }

  /**
   * Upserts the md5 for an sfhash key. It queries only _ID for matching rows, inserts a row with
   * both columns when none match, and otherwise rewrites md5 on every matching row. It returns
   * false on a null cursor or any exception; a failed insert reaches here as the provider's
   * SQLException.
   */
  public static boolean setFileMd5(Context ct, String shahash, String md5) {
    Cursor result = null;
    Uri tmpUri = ApkDataProvider.apk_sfhash_URI;
    try {
      String where_str = ApkDataValues.ApkSFHashColumns.sfhash + "=?";
      result = ApkDataProvider.getContentProvider(ct).query(tmpUri,
          new String[] { BaseColumns._ID }, where_str,
          new String[] { shahash }, null);
      if (null == result) {
        return false;
      }
      ContentValues m = new ContentValues();
      // Choosing insert or update by the match count keeps repeated calls for one sfhash from
      // adding rows: the first call inserts and later calls update.
      if (result.getCount() == 0) {
        // not exist, insert new.
        m.put(ApkDataValues.ApkSFHashColumns.md5, md5);
        m.put(ApkDataValues.ApkSFHashColumns.sfhash, shahash);
        ApkDataProvider.getContentProvider(ct).insert(tmpUri, m);
      } else {
        // exist, update it.
        m.put(ApkDataValues.ApkSFHashColumns.md5, md5);
        ApkDataProvider.getContentProvider(ct).update(tmpUri, m, where_str,
            new String[] { shahash });
      }
    } catch (SQLException e) {
      CommonUtil.logw("Get sql exception:", e);
      return false;
    } catch (IllegalArgumentException e) {
      CommonUtil.logw("Get illegal argument exception:", e);
      return false;
    } catch (Exception e) {
      CommonUtil.logw("Failed to set sfhash.", e);
      return false;
    } finally {
      // Runs on the early false returns as well as on success, so the query cursor is never left
      // open.
      if (result != null) result.close();
    }
    return true;
  }

  /**
   * Returns the md5 of the first matching row, or null if there is no match, the cursor is null or
   * an exception occurs. With no sortOrder, the provider sorts this table by md5, so the smallest
   * md5 wins if duplicates exist.
   */
  public static String getFileMd5(Context ct, String sfhash) {
    Cursor result = null;
    try {
      String where_str = ApkDataValues.ApkSFHashColumns.sfhash + "=?";
      result = ApkDataProvider.getContentProvider(ct).query(
          ApkDataProvider.apk_sfhash_URI,
          new String[] {ApkDataValues.ApkSFHashColumns.md5}, where_str,
          new String[] { sfhash }, null);
      if (null == result) {
        return null;
      }
      if (!result.moveToFirst()) {
        return null;
      }
      // getColumnIndex finds md5 because it is the only column in the projection above.
      return result.getString(result.getColumnIndex(ApkDataValues.ApkSFHashColumns.md5));
    } catch (SQLException e) {
      CommonUtil.logw("Get sql exception:", e);
      return null;
    } catch (IllegalArgumentException e) {
      CommonUtil.logw("Get illegal argument exception:", e);
      return null;
    } catch (Exception e) {
      CommonUtil.logw("Failed in IsApkUploaded.", e);
      return null;
    } finally {
      if (result != null) result.close();
    }
  }

  /**
   * Same upsert as setFileMd5 on the uploaded table, keyed by md5. The flag is stored as the
   * string "1", and the update path sets it on every row that has that md5.
   */
  public static boolean setUploadedApk(Context ct, String md5) {
    Cursor result = null;
    Uri tmpUri = ApkDataProvider.apk_uploaded_URI;
    try {
      String where_str = ApkDataValues.UploadedApkColumns.md5 + "=?";
      result = ApkDataProvider.getContentProvider(ct).query(tmpUri,
          new String[] { BaseColumns._ID }, where_str,
          new String[] { md5 }, null);
      if (null == result) {
        return false;
      }
      ContentValues m = new ContentValues();
      if (result.getCount() == 0) {
        // not exist, insert new.
        m.put(ApkDataValues.UploadedApkColumns.md5, md5);
        m.put(ApkDataValues.UploadedApkColumns.flag, "1");
        ApkDataProvider.getContentProvider(ct).insert(
            ApkDataProvider.apk_uploaded_URI, m);
      } else {
        // exist, update it.
        m.put(ApkDataValues.UploadedApkColumns.flag, "1");
        ApkDataProvider.getContentProvider(ct).update(
            ApkDataProvider.apk_uploaded_URI, m, where_str,
            new String[] { md5 });
      }
    } catch (SQLException e) {
      CommonUtil.logw("Get sql exception:", e);
      return false;
    } catch (IllegalArgumentException e) {
      CommonUtil.logw("Get illegal argument exception:", e);
      return false;
    } catch (Exception e) {
      CommonUtil.logw("Failed in SetUploadedApk.", e);
      return false;
    } finally {
      if (result != null) result.close();
    }
    return true;
  }

  /**
   * Returns null when the md5 has no row in the uploaded table, so a record that was never
   * uploaded gives null, not uploaded=false. If an exception is thrown partway, it is logged and
   * the partly filled object is still returned, with uploaded possibly still false.
   */
  public static ApkInfo getApkInfo(Context ct, String md5) {
    Cursor result = null;
    ApkInfo apkInfo = new ApkInfo();
    apkInfo.setMd5(md5);
    try {
      String where_str = ApkDataValues.UploadedApkColumns.md5 + "=?";
      result = ApkDataProvider.getContentProvider(ct).query(
          ApkDataProvider.apk_uploaded_URI,
          new String[] { ApkDataValues.UploadedApkColumns.md5 }, where_str,
          new String[] { md5 }, null);
      if (null == result) {
        return null;
      }
      if (!result.moveToFirst()) {
        return null;
      }
      apkInfo.setUploaded(true);
      // Closed here because the next query reassigns result, and finally closes only the last
      // cursor held.
      result.close();

      // Reuses where_str built from UploadedApkColumns.md5; this works because ApkNameColumns.md5
      // is the same column name, "md5".
      result = ApkDataProvider.getContentProvider(ct).query(
          ApkDataProvider.apk_name_URI,
          new String[] { ApkDataValues.ApkNameColumns.md5, ApkDataValues.ApkNameColumns.name },
          where_str, new String[] { md5 }, null);
      // A null cursor here discards the uploaded result already found and returns null.
      if (null == result) {
        return null;
      }
      if (!result.moveToFirst()) {
        // A missing name row does not fail the lookup: the object is returned with uploaded true
        // and name null.
        apkInfo.setName(null);
      } else {
        apkInfo.setName(result.getString(result.getColumnIndex(ApkDataValues.ApkNameColumns.name)));
      }
    } catch (SQLException e) {
      CommonUtil.logw("Get sql exception:", e);
    } catch (IllegalArgumentException e) {
      CommonUtil.logw("Get illegal argument exception:", e);
    } catch (Exception e) {
      CommonUtil.logw("get exception in getApkInfo:", e);
    } finally {
      if (result != null) result.close();
    }
    return apkInfo;
  }
}
