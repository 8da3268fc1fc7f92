package com.lanretro.smrs.collector.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorConstants;
import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.data.LoggedItem;
import com.lanretro.smrs.collector.data.Setting;
import com.lanretro.smrs.collector.data.inventory.SmrsAndroidPackageData;
import com.lanretro.smrs.collector.data.runtime.SmrsAndroidRuntimeInfo;
import com.lanretro.smrs.collector.provider.CollectorDataProvider;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.util.SmrsUtils;
import com.lanretro.util.ApkHasher;
import com.lanretro.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class CollectorUtils extends CollectorConstants {
    private static final String CALL_OUTGOING_WHERE = "type=2 and _id >?";
    private static final String CALL_INCOMING_WHERE = "type=1 and _id >?";

    private static final String SMS_OUTGOING_WHERE = "type=2 and _id > ?";
    private static final String SMS_INCOMING_WHERE = "type=1 and _id > ?";

    private static final int SMS_INCOMING_TYPE = 1;
    private static final int SMS_OUTGOING_TYPE = 2;
    private static final String TYPE = "type";

    public static final String KEY_COUNT = "count";
    public static final String KEY_MAX_ID = "maxId";
    public static final Uri SMSURI = Uri.parse("content://sms");

    /**
     * Returns a Map whose KEY_MAX_ID element is the maximum value of
     * the _id key among the new records in the Incoming Message table,
     * and whose KEY_COUNT element is the number of new records.
     * @param context A context through which to access a ContentResolver
     * @param maxId The exclusive lower bound of eligible _id values
     */
    public static Map<String, Long> getIncomingSmsCountAndMaxId(Context context,
        long maxId) {
        // Sorting by _id descending makes the first row the largest new _id, and getCount gives
        // the number of rows with _id above maxId. With no new rows both values stay 0. SMS type 1
        // is received messages.
        Cursor c = context.getContentResolver().query(SMSURI,
            new String[] { "_id" },
            SMS_INCOMING_WHERE, new String[] { String.valueOf(maxId) },
            "_id desc");
        Map<String, Long> results = new HashMap<String, Long>();
        results.put(KEY_MAX_ID, (long)0);
        results.put(KEY_COUNT, (long)0);
        try {
            if (c != null && c.moveToNext()) {
                long max = c.getLong(0);
                long count = c.getCount();
                results.put(KEY_MAX_ID, max);
                results.put(KEY_COUNT, count);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return results;
    }


    /**
     * Returns a Map whose KEY_MAX_ID element is the maximum value of
     * the _id key among the new records in the OutGoing Message table,
     * and whose KEY_COUNT element is the number of new records.
     * @param context A context through which to access a ContentResolver
     * @param maxId The exclusive lower bound of eligible _id values
     */
    public static Map<String, Long> getOutgoingSmsCountAndMaxId(Context context,
        long maxId) {
        // Same as the incoming query, with SMS type 2 for sent messages.
        Cursor c = context.getContentResolver().query(SMSURI,
            new String[] { "_id" },
            SMS_OUTGOING_WHERE, new String[] { String.valueOf(maxId) },
            "_id desc");
        Map<String, Long> results = new HashMap<String, Long>();
        results.put(KEY_MAX_ID, (long)0);
        results.put(KEY_COUNT, (long)0);
        try {
            if (c != null && c.moveToNext()) {
                long max = c.getLong(0);
                long count = c.getCount();
                results.put(KEY_MAX_ID, max);
                results.put(KEY_COUNT, count);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return results;
    }

    /**
     * Returns a Map whose KEY_MAX_ID element is the maximum value of
     * the _id key among the new records in the OutGoing Call table,
     * and whose KEY_COUNT element is the number of new records.
     * @param context A context through which to access a ContentResolver
     * @param maxId The exclusive lower bound of eligible _id values
     */
    public static Map<String, Long> getOutgoingCallCountAndMaxId(Context context, long maxId) {
        // CallLog type 2 is outgoing calls. The first row of the descending sort holds the maximum
        // _id.
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
            new String[] { CallLog.Calls._ID },
            CALL_OUTGOING_WHERE, new String[] { String.valueOf(maxId) },
            CallLog.Calls._ID + " desc");
        Map<String, Long> results = new HashMap<String, Long>();
        results.put(KEY_MAX_ID, (long)0);
        results.put(KEY_COUNT, (long)0);
        try {
            if (c != null && c.moveToNext()) {
                long max = c.getLong(0);
                long count = c.getCount();
                results.put(KEY_MAX_ID, max);
                results.put(KEY_COUNT, count);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return results;
    }

    /**
     * Returns a Map whose KEY_MAX_ID element is the maximum value of
     * the _id key among the new records in the Incoming Call Log table,
     * and whose KEY_COUNT element is the number of new records.
     * @param context A context through which to access a ContentResolver
     * @param maxId The exclusive lower bound of eligible _id values
     */
    public static Map<String, Long> getIncomingCallCountAndMaxId(Context context, long maxId) {
        // CallLog type 1 is incoming calls. With no rows above maxId both values stay 0.
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
            new String[] { CallLog.Calls._ID },
            CALL_INCOMING_WHERE, new String[] { String.valueOf(maxId) },
            CallLog.Calls._ID + " desc");
        Map<String, Long> results = new HashMap<String, Long>();
        results.put(KEY_MAX_ID, (long)0);
        results.put(KEY_COUNT, (long)0);
        try {
            if (c != null && c.moveToNext()) {
                long max = c.getLong(0);
                long count = c.getCount();
                results.put(KEY_MAX_ID, max);
                results.put(KEY_COUNT, count);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return results;
    }

    /**
     * Utility to read a settings option string
     *
     * @param context The application context.
     * @param optionname The name of the setting option.
     * @param defaultvalue The default value of the setting option.
     *
     * @return A string associates with the set option, else the default value if fail.
     */
    public static String readSettingString(Context context, String optionname, String defaultvalue) {
        Cursor cur = null;
        try
        {
            final String where_str = "option=?";
            cur = LocalContentProvider.getContentProvider(context).query(
                Setting.CONTENT_SETTINGS_URI,
                new String[]{"value"},
                where_str,
                new String[]{optionname},
                null);

            if (cur == null) {
              return defaultvalue;
            }
            if (!cur.moveToFirst()) {
              return defaultvalue;
            }

            int idx = cur.getColumnIndex("value");
            // Returns the stored value as is, which can be null if the row holds no value.
            return cur.getString(idx);
        } catch (Exception ex) {
            SmrsUtils.log(context, android.util.Log.ERROR, "Smrs",
                          "readSettingString fail", ex);
            return defaultvalue;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Utility to read a settings option long
     *
     * @param context The application context.
     * @param optionname The name of the setting option.
     * @param defaultvalue The default value of the setting option.
     *
     * @return A long associates with the set option, else the default value if fail.
     */
    public static Long readSettingLong(Context context, String optionname, long defaultvalue) {
        String v = CollectorUtils.readSettingString(context, optionname,
            String.valueOf(defaultvalue));
        try {
            // A stored null or non-numeric value fails to parse and falls back to defaultvalue.
            return Long.parseLong(v);
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    /**
     * Utility to read a settings option boolean
     *
     * @param context The application context.
     * @param optionname The name of the setting option.
     * @param defaultvalue The default value of the setting option.
     *
     * @return A boolean associates with the set option, else the default value if fail.
     */
    public static Boolean readSettingBool(Context context, String optionname, boolean defaultvalue) {
        String v = CollectorUtils.readSettingString(context, optionname,
            String.valueOf(defaultvalue));
        try {
            // Boolean.parseBoolean never throws, so any stored text other than "true" (in any
            // case) yields false rather than defaultvalue.
            return Boolean.parseBoolean(v);
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    /**
     * Utility to write a settings option string
     *
     * @param context The application context.
     * @param optionname The name of the setting option.
     * @param value The value of the setting option to set.
     *
     */
    public static void writeSettingString(Context context, String optionname, String value) {
        Cursor cur = null;
        try
        {
            final String where_str = "option=?";
            cur = LocalContentProvider.getContentProvider(context).query(
                Setting.CONTENT_SETTINGS_URI,
                new String[]{"_id"},
                where_str,
                new String[]{optionname},
                null);

            // A null cursor silently skips the write. The existence check and the insert or update
            // are separate provider calls.
            if (cur == null) {
              return;
            }
            ContentValues args = new ContentValues();
            if (cur.getCount() == 0) {
                /* Option not present, it's a new key-value to add */
                args.put("option", optionname);
                args.put("value", value);
                LocalContentProvider.getContentProvider(context).insert(Setting.CONTENT_SETTINGS_URI,
                    args);
            }
            else
            {
                /* Option present, it's a key-value to update */
                args.put("value", value);
                LocalContentProvider.getContentProvider(context).update(
                    Setting.CONTENT_SETTINGS_URI,
                    args,
                    where_str,
                    new String[]{optionname});
            }
        } catch (Exception ex) {
            SmrsUtils.log(context, android.util.Log.ERROR, "Smrs",
                          "writeSettingString fail", ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Utility to write a settings option long
     *
     * @param context The application context.
     * @param optionname The name of the setting option.
     * @param value The value of the setting option to set.
     *
     */
    public static void writeSettingLong(Context context, String optionname, long value) {
        CollectorUtils.writeSettingString(context, optionname, String.valueOf(value));
    }

    /**
     * Utility to write a settings option boolean
     *
     * @param context The application context.
     * @param optionname The name of the setting option.
     * @param value The value of the setting option to set.
     *
     */
    public static void writeSettingBool(Context context, String optionname, boolean value) {
        CollectorUtils.writeSettingString(context, optionname, String.valueOf(value));
    }

    /**
     * Returns a Map whose KEY_MAX_ID element is the maximum value of
     * the _id key among the new records in the specified table,
     * and whose KEY_COUNT element is the number of new records.
     * @param context A context through which to access a ContentResolver.
     * @param optionname The table to check - CallLog or SMS.
     * @param lastID The lastID of current checking.
     */
    public static Map<String, Long> getCountAndMaxId(Context context, String optionname, long lastID) {
        Map<String, Long> results = null;

        try {
            // The COUNT and max_id option names for one table run the same query, since both
            // values come back together.
            if ("call_incoming_COUNT".equals(optionname) ||
                "call_incoming_max_id".equals(optionname)) {
                results = getIncomingCallCountAndMaxId(context, lastID);
            }
            else if ("call_outgoing_COUNT".equals(optionname) ||
                "call_outgoing_max_id".equals(optionname)) {
                results = getOutgoingCallCountAndMaxId(context, lastID);
            }
            else if ("sms_incoming_COUNT".equals(optionname) ||
                "sms_incoming_max_id".equals(optionname)) {
                results = getIncomingSmsCountAndMaxId(context, lastID);
            }
            else if ("sms_out_going_COUNT".equals(optionname) ||
                "sms_out_going_max_id".equals(optionname)) {
                results = getOutgoingSmsCountAndMaxId(context, lastID);
            }
        } catch (Throwable t) {
            Log.e("Smrs", "Query Fail", t);
        }
        // Reached both for unknown option names and for failed queries. Either way callers get 0
        // for both keys, never null.
        if (results == null) {
            /* Unknown table or failed query */
            Log.e("Smrs", "Invalid Option:" +optionname);
            results = new HashMap<String, Long>();
            results.put(KEY_MAX_ID, 0L);
            results.put(KEY_COUNT, 0L);
        }
        return results;
    }

    /*
    * Return a collection of Strings, each of which is the concatenation of
    * an element of packageDigest followed by a semicolon and the corresponding element of crashCount.
    */
    public static Collection<? extends String> getAllLoggedItems(Context context) {
        Cursor c = null;
        ArrayList<String> results = new ArrayList<String>();
        try {
            c = LocalContentProvider.getContentProvider(context).query(
                LoggedItem.CONTENT_LOGGED_ITEMS_URI,
                null,
                null,
                null,
                null);
            if (c == null) {
                return results;
            }

            int nNameIndex = c.getColumnIndex("package_digest");
            int nCrashIndex = c.getColumnIndex("crash_count");
            // Each entry has the form "digest;count". On a failure partway through, the rows read
            // so far are still returned.
            while (c.moveToNext()) {
                String pkgName = c.getString(nNameIndex);
                long crash = c.getLong(nCrashIndex);
                results.add(pkgName + ";" + crash);
            }
        } catch (Throwable t) {
            Log.e("Smrs", "Query Fail", t);
        } finally {
            if( c != null) {
                c.close();
            }
        }
        return results;
    }

    /**
     * Remove all of the contents in Logged Items table.
     * @param context The context.
     */
    public static void clearLoggedItems(Context context) {
        LocalContentProvider.getContentProvider(context).delete(
            LoggedItem.CONTENT_LOGGED_ITEMS_URI,
            null,
            null);
    }

	/*
     * broadcast an intent with the given action
     */
    public static void broadcast(Context context, String intentName) {
        try {
            Intent intent = new Intent(intentName);
            // Request code 0 and flags 0. Any failure in creating or sending is logged and
            // swallowed, so callers get no signal.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            pIntent.send();
        } catch (Throwable t) {
            Log.e("Smrs", "broadcast fail", t);
        }
    }

    public static void saveLoggedAppActivityInfo(Context context, SmrsUtils.LoggedAppActivityInfo info) {
        // 4: triggered by a crash
        if (info.TriggeredBy == 4) {
            updateCrashCount(context, info);
        }
    }

    static private void updateCrashCount(Context context, SmrsUtils.LoggedAppActivityInfo info) {
        if (info.PackageName == null) {
            return;
        }

        PackageInfo pInfo = null;
        try {
            // An uninstalled package leaves pInfo null and nothing is recorded.
            pInfo = context.getPackageManager().getPackageInfo(info.PackageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pInfo != null) {
            /*Compute the  package digest*/
            String digest = getDigests(pInfo, context)[0];
            if (digest == null) {
                return;
            }
            Cursor c = null;
            try {
                /*
                 * See if an entry with specified digest is already present.
                 */
                c = LocalContentProvider.getContentProvider(context).query(
                    LoggedItem.CONTENT_LOGGED_ITEMS_URI,
                    null,
                    "package_digest=?",
                    new String[] {digest},
                    null);
                ContentValues values = new ContentValues();
                // An existing row is incremented in place by its _id. Otherwise a new row starts
                // the count at 1.
                if (c != null && c.moveToNext()) {
                    int nIdIndex = c.getColumnIndex("_id");
                    int nCrashIndex = c.getColumnIndex("crash_count");
                    /* Key found. Update its record */
                    values.put("crash_count", c.getLong(nCrashIndex) + 1);
                    int _id = c.getInt(nIdIndex);
                    LocalContentProvider.getContentProvider(context).update(
                        ContentUris.withAppendedId(LoggedItem.CONTENT_LOGGED_ITEMS_URI, _id),
                        values,
                        null,
                        null);
                } else {
                    /* Key not found. Add a new one */
                    values.put("package_digest", digest);
                    values.put("crash_count", 1);
                    LocalContentProvider.getContentProvider(context).insert(
                        LoggedItem.CONTENT_LOGGED_ITEMS_URI,
                        values);
                }
            } catch (Throwable t) {
                Log.e("Smrs", "Query Fail", t);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     *-----------------------------------------------------------------------------------
     * With the given package name, get the code / data / cache / total sizes.
     *-----------------------------------------------------------------------------------
     */
    public static boolean getPackageSize(PackageManager pm, String packageName, long[] size) {

        CountDownLatch count = new CountDownLatch(1);
        SizeObserver sizeObserver = new SizeObserver();
        sizeObserver.invokeGetSize(pm, packageName, count);

        try {
            // Blocks with no timeout until either the observer callback or the failure path in
            // invokeGetSize counts the latch down. The latch also makes the callback thread's
            // writes to succeeded and stats visible here.
            count.await();
        } catch (InterruptedException e) {
            Log.e("Smrs", "Failed computing size for pkg : " + packageName, e);
            return false;
        }

        // size must hold at least 4 elements: code, data, cache and their sum. It is left
        // untouched on failure.
        if(sizeObserver.succeeded) {
            long codeSize = sizeObserver.stats.codeSize;
            long dataSize = sizeObserver.stats.dataSize;
            long cacheSize = sizeObserver.stats.cacheSize;
            long totalSize = codeSize + dataSize + cacheSize;
            size[0] = codeSize;
            size[1] = dataSize;
            size[2] = cacheSize;
            size[3] = totalSize;
        }

        return sizeObserver.succeeded;
    }
    private static class SizeObserver extends IPackageStatsObserver.Stub {

        boolean succeeded;
        PackageStats stats;
        private CountDownLatch mCount;
        
        public void invokeGetSize(PackageManager pm, String packageName, CountDownLatch latch) {
            mCount = latch;
            try {
                // getPackageSizeInfo is not part of the public PackageManager API, so it is looked
                // up reflectively. Any lookup or invoke failure still releases the latch.
                Method getPackageSizeInfo = pm.getClass().getMethod(
                        "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(pm, packageName, this);
            } catch (Throwable t) {
                Log.e("Smrs", "get package size fail", t);
                succeeded = false;
                mCount.countDown();
            }
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean pSucceeded) {
            succeeded = pSucceeded;
            stats = pStats;
            mCount.countDown();
        }
    }

    public static long getPackagePid(Context context, String packageName) {
        long pid = -1;
        if(context.checkCallingOrSelfPermission("android.permission.GET_TASKS") == PackageManager.PERMISSION_DENIED) {
            return pid;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        // Returns the pid of the first running process whose package list contains packageName.
        // Returns -1 when none matches or the GET_TASKS permission is denied.
        for(ActivityManager.RunningAppProcessInfo info : running) {
            if(info.pkgList != null && info.pkgList.length > 0) {
                for(String pkg : info.pkgList) {
                    if(pkg != null && pkg.equals(packageName)) {
                        return info.pid;
                    }
                }
            }
        }
        return pid;
    }

    public static long getTimeCollectorDataExpiredBefore(Context context) {
        Cursor cursor = null;
        try {
            cursor = LocalContentProvider.getContentProvider(context).query(SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, new String[] {"time"}, null, null, "time desc");
            // Rows are ordered newest first, so the 0-based position maxCount is the newest row
            // beyond the retained maxCount rows. Example: maxCount 3 with times 50, 40, 30, 20, 10
            // returns 21, making 20 and 10 older than the cutoff. Returns -1 when there are no
            // more than maxCount rows or the query fails.
            if(cursor != null && cursor.getCount() > CollectorSettings.getMaxCollectRecordsCount(context)) {
                 if(cursor.moveToPosition((int) CollectorSettings.getMaxCollectRecordsCount(context))) {
                     return cursor.getLong(0) + 1;
                 }
            }
        } catch (Throwable t) {
            // fall through to -1
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public static void notifyCollectorDataUploaded(Context context) {
        CollectorUtils.writeSettingLong(context, "op_last_uploadtime", System.currentTimeMillis());
    }

    public static void notifyTimeChanged(Context context) {
        // -1 is written as the last upload time after a clock change in place of a real timestamp.
        CollectorUtils.writeSettingLong(context, "op_last_uploadtime", -1);
    }

    /**
     * Chunk size for transferFile: 20 * 1024 * 1024 bytes, 20 MiB per transferTo call.
     */
    private static final int APK_CHUNCK_SIZE = 20 * 1024 * 1024;

    public static String[] getDigestsCache(final String p, final Context ctx) {
        Cursor c = LocalContentProvider.getContentProvider(ctx).query(
            CollectorDataProvider.DIGEST_URI,
            new String[] { "digest", "mDigest" },
            "package=?",
            new String[] { p },
            null);
        if (c != null) {
            if (c.moveToNext()) {
                // The stored digest has no prefix, so the package name and '-' are prepended to
                // match getDigests. Returns null when no row exists.
                final String digest = p + '-' + c.getString(0);
                final String mDigest = c.getString(1);
                c.close();
                return new String[] { digest, mDigest };
            } else {
                c.close();
            }
        }
        return null;
    }

    public static void deleteDigestsCache(final String p, final Context ctx) {
        LocalContentProvider.getContentProvider(ctx).delete(
            CollectorDataProvider.DIGEST_URI,
            "package=?",
            new String[] { p });
    }

    public static String[] getDigests(final PackageInfo p, final Context ctx) {
        Cursor c = LocalContentProvider.getContentProvider(ctx).query(
            CollectorDataProvider.DIGEST_URI,
            new String[] { "digest", "mDigest", "footprint" },
            "package=?",
            new String[] { p.packageName },
            null);
        String digest = null;
        String mDigest = null;
        String myFootPrint = getFootPrint(p);
        if (c != null) {
            // A cached row is reused only while its footprint still matches the installed package.
            // A stale row is deleted and the digests are recomputed and inserted again.
            if (c.moveToNext()) {
                digest = p.packageName + '-' + c.getString(0);
                mDigest = c.getString(1);
                String footPrint = c.getString(2);
                // The cursor is closed before the delete so the same provider is not queried and
                // written with the cursor still open.
                c.close();
                if (myFootPrint.equals(footPrint)) {
                    return new String[] { digest, mDigest };
                } else {
                    LocalContentProvider.getContentProvider(ctx).delete(
                        CollectorDataProvider.DIGEST_URI,
                        "package=?",
                        new String[] { p.packageName });
                }
            } else {
                c.close();
            }
        }
        digest = getDigestForPackage(p);
        // An app whose public and private source paths match is hashed as one plain SHA-2 hex
        // string. Otherwise the hash from ApkHasher.getLockedAppHash is prefixed with '$' so the
        // two kinds can be told apart. mDigest stays null if that hash is null.
        if (p.applicationInfo.publicSourceDir.equals(p.applicationInfo.sourceDir)) {
            // single file
            mDigest = CommonUtil.byte2hex(ApkHasher.getSingularSha2(p.applicationInfo.publicSourceDir), false);
        } else {
            // signed apk files
            byte[] sfHash = ApkHasher.getLockedAppHash(p, p.applicationInfo.publicSourceDir);
            if (sfHash != null) {
                mDigest = '$' + CommonUtil.byte2hex(sfHash, false);
            }
        }
        ContentValues values = new ContentValues();
        values.put("package", p.packageName);
        // The table stores the digest without the "package-" prefix, and readers add it back.
        // Example: "com.a-3F2C" is stored as "3F2C".
        String dbDigest = digest.substring(p.packageName.length() + 1);
        values.put("digest", dbDigest);
        values.put("mDigest", mDigest);
        values.put("footprint", myFootPrint);
        LocalContentProvider.getContentProvider(ctx).insert(CollectorDataProvider.DIGEST_URI, values);

        return new String[] { digest, mDigest };
    }

    private static String getFootPrint(final PackageInfo pInfo) {
        String versionName = pInfo.versionName;
        if (versionName == null) {
            versionName = "null";
        }
        String footPrint = null;
        if (pInfo.applicationInfo != null && pInfo.applicationInfo.publicSourceDir != null) {
            File f = new File(pInfo.applicationInfo.publicSourceDir);
            // Cheap change detector built from remainders of the file size, versionCode, mtime and
            // versionName hash. Example: length 123456, versionCode 207 and mtime ending 789 give
            // "456|7|789|h". Different builds can share a footprint, and the hash remainder can be
            // negative.
            footPrint =
                  (f.length() % 1000) + "|" + (pInfo.versionCode % 100) + "|"
                + (f.lastModified() % 1000) + "|" + (versionName.hashCode() % 100);
        } else {
            // With no source path the two remainders are joined without a separator.
            footPrint = "" + (versionName.hashCode() % 1000) + (pInfo.versionCode % 1000);
        }

        return footPrint;
    }

    public static String getDigestForPackage(PackageInfo p) {
        String digest = null;
        try {
            StringBuilder sb = new StringBuilder();
            // A null versionName is concatenated as the text "null".
            sb.append(p.packageName + ":" + p.versionCode + ":" + p.versionName + "\n");
            Signature[] sigs = p.signatures;
            // Signatures are only present when PackageInfo was fetched with GET_SIGNATURES.
            // Without them the digest is null.
            if (sigs != null) {
                String[] sigStrs = new String[sigs.length];
                // Signature strings are sorted so the digest does not depend on the order in which
                // the signatures are listed.
                for (int i = 0; i < sigStrs.length; i++) {
                    sigStrs[i] = sigs[i].toCharsString();
                }
                Arrays.sort(sigStrs);
                for (int i = 0; i < sigStrs.length; i++) {
                    sb.append(sigStrs[i] + "\n");
                }
                digest = p.packageName + "-" + CommonUtil.getSHA(sb.toString(), false);
            }
            return digest;
        } catch (Exception ex) {
            Log.i("Smrs", "get exception", ex);
        }
        return digest;
    }

    /**
     *-----------------------------------------------------------------------------------
     * Check for su binaries to determine if the system has been rooted.
     *-----------------------------------------------------------------------------------
     */
    public static boolean isRooted(Context context) {
        final String sufiles[] = {
            "/system/xbin/su",
            "/system/bin/su"
        };

        // Only the presence of these two paths is checked. An exception on either path is ignored
        // and the next is tried.
        for (String s : sufiles) {
            try {
                File f = new File(s);
                if (f.exists()) {
                    return true;
                }
            } catch (Exception ex) {
                // NO-OP
            }
        }
        return false;
    }

    public static void transferFile(final File src, final File dst) throws Exception {
        // chunk transfer
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dst);
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();
        // FileChannel.transferTo with an explicit position does not move the source channel's
        // position, so the loop advances it by hand. Without that it would never reach size().
        // Example: a 45 MiB file is copied as 20, 20 and 5 MiB.
        while (inChannel.position() != inChannel.size()) {
            int length;
            if (inChannel.size() - inChannel.position() < APK_CHUNCK_SIZE) {
                length = (int) (inChannel.size() - inChannel.position());
            } else {
                length = APK_CHUNCK_SIZE;
            }
            inChannel.transferTo(inChannel.position(), length, outChannel);
            inChannel.position(inChannel.position() + length);
        }
        inChannel.close();
        outChannel.close();
    }

    public static int getInventoryCount(Context context) {
        int savedCnt = 0;
        // Counts rows in the package table with count(*). Returns 0 when the cursor is null or
        // empty.
        Cursor c = LocalContentProvider.getContentProvider(context).query(
            SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI,
            new String[] {"count(*)"},
            null,
            null,
            null);
        if(c != null) {
            if(c.moveToNext()) {
                savedCnt = c.getInt(0);
            }
            c.close();
        }

        return savedCnt;
    }
}
