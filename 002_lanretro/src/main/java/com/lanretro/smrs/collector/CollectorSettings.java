package com.lanretro.smrs.collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.lanretro.smrs.collector.provider.CollectorDataProvider;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.util.DeviceUtils;
import com.lanretro.starmobile.apksubmit.ApkIntentHandle;
import com.lanretro.util.CommonUtil;

import java.io.File;

/**
 * Static accessors for collector settings. Most values live in the private "ncw_collector"
 * preference file. The running-collector claim lives in Settings.System, where every package on
 * the device can read it.
 */
public class CollectorSettings {

	public static String DEFAULT_COLLECTOR_URL = "https://collector.example/incident-mbl/1";
	public static int DEFAULT_COL_DUR = 60;
	public static int DEFAULT_UPD_DUR = 24 * 60;
	/**
	 * 1,800,000 ms is 30 minutes. It is compared against MAX_COLLECT_INTERVAL, which is also in
	 * milliseconds.
	 */
	public static final long DEFAULT_MIN_COLLECT_INTERVAL = 1800000;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The product fits in an int, so no long literal
	 * is needed.
	 */
	public static final long MAX_COLLECT_INTERVAL = 24 * 60 * 60 * 1000;
	// Default cloud inventory upload interval - 4 weeks;
	public static final long DEFAULT_FULL_INVENTORY_UPLOAD_INTERVAL = 7 * 4;
	// Default mobile network upload wait days
	public static final long DAFAULT_MOBILE_UPLOAD_WAIT_DAYS = 10;
	// Default maximum collect records count before a full inventory upload is
	// required if upload fails.
	public static final long DEFAULT_MAX_COLLECT_RECORDS_COUNT = 72;

	/**
	 * Device hashes fall in [0, 10000). isApkSubmissionThrottled divides by 100 to get a 0-99
	 * percentage bucket.
	 */
	private static final int MAX_DEVICE_HASH = 10000;

	private static final String OPTION_DEVICE_HASH = "device_hash";
	private static final String OPTION_THROTTLE_START = "throttle_start";
	private static final String OPTION_THROTTLE_END = "throttle_end";
	private static final String OPTION_MIN_VERSION = "min_version";
	private static final String OPTION_THROTTLE_APKSUB_PERCENT = "throttle_apk_percent";
	private static final String OPTION_APKSUB_ENABLE = "OPTION_APKSUB_enable";
	private static final String OPTION_APKSUB_COUNTLIMIT_PERDAY = "OPTION_APKSUB_COUNTLIMIT_PERDAY";
	private static final String OPTION_APKSUB_SIZELIMIT_PERDAY = "OPTION_APKSUB_SIZELIMIT_PERDAY";
	private static final String OPTION_APKSUB_SIZELIMIT_FILE = "OPTION_APKSUB_SIZELIMIT_FILE";
	public static final String OPTION_MOBILE_UPLOAD_WAIT_DAYS = "mobile_upload_wait";

	private static final String OPTION_COLLECTOR_ENABLE = "collector_enable";
	private static final String OPTION_COLLECTOR_DEBUG = "collector_debug";
	public static final String OPTION_FULL_INVENTORY_UPLOAD_INTERVAL = "full_inventory_upload_interval";
	public static final String OPTION_MAX_COLLECT_RECORDS_COUNT = "max_collect_records_count";
	public static final String OPTION_MIN_COLLECT_INTERVAL = "min_interval";

	/**
	 * Indicates whether data can only be uploaded when device is connected to
	 * Wi-Fi. Valid values:
	 * 
	 * <br>
	 * true: restrict upload to only when device is connected to Wi-Fi.<br>
	 * false: allow upload to happen regardless if device is connected to Wi-Fi.
	 */
	public static final String OPTION_UPLOAD_ONLY_ON_WIFI = "upload_only_on_wifi";
	public static final String OPTION_SHUT_DOWN_AFTER_DISABLE = "collector_autoshutdown";
	public static final String OPTION_COLLECTOR_URL = "collector_url";
	public static final String OPTION_SMRS_VERSION = "smrs_version";
	public static final String OPTION_COLLECTOR_ENABLE_SCD = "collector_enable_scd";
	/** Last time of device collect in device profile */
	public static final String OPTION_LAST_COLLECT = "last_collect";
	public static final String OPTION_LAST_UPLOAD_SUCCESS = "last_upload_success";
	private static final String OPTION_LAST_VACUUM = "last_vacuum";
	public static final String OPTION_COLLECTOR_URL_VALID = "url_valid_time";
	public static final String OPTION_RECOVER_FROM_FORCE_STOP = "if_recover_from_forcestop";

	public static final String OPTION_COLLECTOR_LAST_NATIVE_START = "native_start";

	// we need to prevent two collectors from running on one device.
	// We achieve this by putting package:versionCode into this field
	// And if the version number is larger than ncw version, we won't
	// be running.
	public static final String RUNNING_COLLECTOR_KEY = "com.lanretro.smrs.ncw.running";

	private static final String RUNNING_SMRSD_KEY = "com.lanretro.ncw.smrsd.running";

	public static final String OPTION_SHRINK_UPLOAD_SIZE = "shrink_upload_size";

	private static final String OPTION_DATA_SIZE_WIFI = "wifi_size";
	private static final String OPTION_DATA_SIZE_MOBILE = "mobi_size";
	private static final String OPTION_FIRST_COLLECT = "first_collect";
	/** Time until which the collector is suspended */
	private static final String OPTION_COLLECTOR_SUSPENDED_UNTIL = "collector_suspend";
	
	/**
	 * Stored as a long. setInventoryUploadIntervalDays maps 0 and anything larger than this to
	 * this value.
	 */
	private final static long INFINITE_UPLOAD_INTERVAL = Integer.MAX_VALUE;

	/**
	 * Indicates if the data issue caused by internal storage full is solved.
	 * If there is an original collector enable setting in the database, it is
	 * loaded into the preference file.
	 */
	private static final String internalStorageSolved = "dataIssueSolved";

	/**
	 * Compares against the "package:versionCode" value written by checkRunningCondition.
	 */
	public static boolean isCollectorRunningOnPackage(String packageName,
			Context context) {
		String running = getRunningCollector(context);
		if (running == null)
			return false;
		else {
			// The trailing colon stops "com.a" from matching a claim made by "com.ab".
			return running.startsWith(packageName + ":");
		}
	}

	public static void removeRunningCollector(Context context) {
		Settings.System.putString(context.getContentResolver(),
				RUNNING_COLLECTOR_KEY, "");
	}

	public static String getRunningCollector(Context context) {
		String val = Settings.System.getString(context.getContentResolver(),
				RUNNING_COLLECTOR_KEY);
		// removeRunningCollector writes "" rather than deleting the key, so an empty value is
		// treated the same as no claim.
		if ("".equals(val))
			val = null;
		return val;
	}

	public static void removeRunningSmrsd(Context context) {
		Settings.System.putString(context.getContentResolver(),
				RUNNING_SMRSD_KEY, "");
	}

	/**
	 * check whether we should suspend oursleves
	 * 
	 * 
	 * @param context
	 * @param guessRunning
	 *            whether to check that the other package is still installed
	 * @return true if we should continue running otherwise return false.
	 */
	public static boolean checkRunningCondition(Context context,
			boolean guessRunning) {

		// The claim has the form "package:versionCode". A claim that is missing, or exactly ours,
		// needs no version comparison.
		String val = CollectorSettings.getRunningCollector(context);
		// 30320013 is this collector's version code
		String mine = context.getPackageName() + ":"
				+ 30320013;

		// We don't need to kill ourselves
		boolean shouldSuspended = false;
		if (val != null && !mine.equals(val)) {
			// Let's the package name and version number
			String[] vals = val.split(":");
			// only when we get package & version, we conduct the following
			// logic
			if (vals.length >= 2) {
				// With fewer than two parts the claim is ignored. It is then overwritten below,
				// because it cannot equal ours.
				String otherPackage = vals[0];

				// should resume on empty
				if (otherPackage.equals("")) {
					// Returns before the write below, so an entry with an empty package stays as
					// it is.
					return true;
				}

				int otherVersion = 0;
				try {
					// A version that does not parse stays 0. Since 0 is below our version, such a
					// claim never suspends us.
					otherVersion = Integer.valueOf(vals[1]);
				} catch (NumberFormatException e) {
					/* Do nothing leave other version at 0 */
				}

				boolean samePackage = otherPackage.equals(context
						.getPackageName());
				// see if the other package is still installed
				if (!samePackage && guessRunning) {
					PackageManager pm = context.getPackageManager();
					PackageInfo pinfo = null;
					try {
						pinfo = pm.getPackageInfo(otherPackage, 0);
					} catch (PackageManager.NameNotFoundException e) {
					}

					// The other package is no longer installed, so its claim is stale. Marking it
					// as the same package skips the version check, and clearing val lets the write
					// below replace the claim.
					if (pinfo == null) {
						shouldSuspended = false;
						samePackage = true;
						val = null;
					}
				}
				// Only a different package with an equal or newer version makes us step aside. A
				// stale claim from our own package, such as one left by an older version, is
				// simply taken over.
				if (!samePackage && 30320013 <= otherVersion) {
					// if we ever even get here on the same package, it is
					// likely something catastrophic must have happened
					// so this condition protect against infinite loop
					shouldSuspended = true;
				}

				// check if we too should shutdown if running on an external
				// storage dir
				PackageManager pm = context.getPackageManager();
				// This check only runs while another collector's claim is present. An app
				// installed on external storage then always suspends, whatever the versions are.
				Boolean ifOnSdCard = false;
				try {
					PackageInfo pi = pm.getPackageInfo(
							context.getPackageName(), 0);
					ApplicationInfo ai = pi.applicationInfo;
					ifOnSdCard = (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (ifOnSdCard) {
					shouldSuspended = true;
				}
			}
		}
		// If we are not being suspended or the running app is not me, we update
		// the system settings
		if (!shouldSuspended && !mine.equals(val)) {
			Settings.System.putString(context.getContentResolver(),
					CollectorSettings.RUNNING_COLLECTOR_KEY,
					context.getPackageName() + ":" + 30320013);
		}

		return !shouldSuspended;
	}

	public static boolean isThrottled(Context ctx) {
		long minVer = getMinVersion(ctx);
		// versions older than the required minimum are always throttled
		boolean throttle = true;
		// The minimum version defaults to 0, so without a stored minimum the version never causes
		// throttling.
		if (30320013 >= minVer) {
			long start = getThrottleStart(ctx);
			throttle = false;
			// A start of -1 means no window is stored. An end smaller than start, including an
			// unset end of -1, also disables the window.
			if (start >= 0) {
				long end = getThrottleEnd(ctx);
				// we should also throttle with any partial numbers
				if (end >= start) {
					int hashcode = getDeviceHashCode(ctx);
					// The window is inclusive at both ends. A negative hash is always throttled.
					throttle = hashcode < 0 || (hashcode >= start && hashcode <= end);
				}
			}
		}
		return throttle;
	}
	
	public static boolean isApkSubmissionThrottled(Context ctx){
		long throttleLowerThan = getThrottleApkPercentage(ctx);
		// If there's no throttle value set, return false to indicate its not throttled.
		boolean throttled = false;
		// The stored value defaults to 98 and the setter ignores negatives, so this branch
		// normally runs.
		if (throttleLowerThan >= 0 ){
			int hashcode = getDeviceHashCode(ctx);
			// If devicehash is invalid, too, take it as being throttled
			
			if ( hashcode < 0 ){
				throttled = true;
			}
			else{
				// The bucket is hash / 100, in 0-99. With the default of 98, hash 9750 gives
				// bucket 97 and is throttled, while hash 9800 gives 98 and is not. A value of 0
				// throttles no device; 100 throttles every device.
				throttled = hashcode /100 < throttleLowerThan;
			}
		}
		return throttled;
	}

	
	/**
	 * Returns the stored hash if there is one. Otherwise it derives the hash once and stores it,
	 * so later calls return the same value.
	 */
	public static int getDeviceHashCode(Context ctx) {
		long temp = CollectorSettings.getDeviceHash(ctx);
		int hash; 
		if (temp >= 0) {
			hash = (int) temp;
		} else {

			String deviceId = DeviceUtils.getDeviceId(ctx);
			if (deviceId == null){
				// if we cant get Device ID, use System.currentTimeMillis() mod 10000
				hash = (int)(((System.currentTimeMillis()/1000) % MAX_DEVICE_HASH));
				// Stored so that later calls return this value instead of a new time-based one.
				CollectorSettings.setDeviceHash(ctx, hash);
				
				return hash;
			} else {
				String mac_sub;
				int len = deviceId.length();
				// Only IDs longer than 32 characters are lowercased. Shorter IDs are used exactly
				// as returned.
				if (len > 32)
					mac_sub = deviceId.substring(len - 32).toLowerCase();
				else
					mac_sub = deviceId;

				hash = 0;
				// Use the last 32 hex digits of the device ID as base
				// to generate a number in [0, 10000).
				int mul = 1;
				for (int i = 0; i < mac_sub.length(); ++i) {
					char c = mac_sub.charAt(i);
					// skip every hyphen in the address if there happen to have any
					if (c == '-')
						continue;
					int val;
					if (c >= '0' && c <= '9') {
						// 0 (zero) will actually be worth 0
						val = c - '0';
					} else {
						val = c - 'a' + 10;
					}
					// each digit is weighted with the next power of 16, mod 10000
					hash = (hash + (mul * val)) % MAX_DEVICE_HASH;
					// Reducing mul keeps both products within int range, however long the ID is.
					mul = (mul * (16)) % MAX_DEVICE_HASH;
					
				}
				CollectorSettings.setDeviceHash(ctx, hash);
			}
		}
		return hash;
	}

	private static long getDeviceHash(Context c) {
		return getSettingLong(c, OPTION_DEVICE_HASH, -1);
	}

	private static void setDeviceHash(Context c, long val) {
		putSetting(c, OPTION_DEVICE_HASH, val);
	}

	private static long getThrottleStart(Context c) {
		return getSettingLong(c, OPTION_THROTTLE_START, -1);
	}

	public static void setThrottleStart(Context c, long val) {
		if (val >= 0)
			putSetting(c, OPTION_THROTTLE_START, val);
	}

	private static long getThrottleEnd(Context c) {
		return getSettingLong(c, OPTION_THROTTLE_END, -1);
	}

	public static void setThrottleEnd(Context c, long val) {
		if (val >= 0)
			putSetting(c, OPTION_THROTTLE_END, val);
	}

	public static long getMinVersion(Context c) {
		return getSettingLong(c, OPTION_MIN_VERSION, 0);
	}

	public static void setMinVersion(Context c, long val) {
		if (val > 0)
			putSetting(c, OPTION_MIN_VERSION, val);
	}
	
	public static long getThrottleApkPercentage(Context c){
		// Defaults to 98 when nothing is stored, so most devices are APK-throttled unless the
		// server sends a lower value.
		return getSettingLong(c, OPTION_THROTTLE_APKSUB_PERCENT, 98 );
	}
	
	/**
	 * Stores the APK submission throttle percentage (ignored if negative) and
	 * stops the APK upload thread if this device is throttled.
	 *    
	 * @param c
	 * @param val
	 */
	public static void setThrottleApkPercentage(Context c, long val){
		if ( val >= 0 ){
			putSetting(c, OPTION_THROTTLE_APKSUB_PERCENT, val);
		}
		
		// This runs even when val was ignored, so the stop decision then uses the percentage
		// already stored.
		if(isApkSubmissionThrottled(c)){
			CommonUtil.logi("Smrs", "throttled apk.");
			ApkIntentHandle handle = ApkIntentHandle.getInstance();
			handle.stopThread();
		}
	}

	/**
	 * Returns the number of days to wait for an upload on mobile networks.
	 * 
	 * @return the mobile upload wait days.
	 */
	public static long getMobileUploadWaitDays(Context c) {
		return CollectorSettings.getSettingLong(c, OPTION_MOBILE_UPLOAD_WAIT_DAYS,
				CollectorSettings.DAFAULT_MOBILE_UPLOAD_WAIT_DAYS);
	}

	/**
	 * Sets the number of days to wait for an upload on mobile networks.
	 * Values that are not positive are ignored.
	 * 
	 * @param days
	 */
	public static void setMobileUploadWaitDays(Context c, long days) {
		if (days > 0) {
			CollectorSettings.putSetting(c, OPTION_MOBILE_UPLOAD_WAIT_DAYS, days);
		}
	}
	
	/**
	 * Returns the flag indicating if Collector is enabled.
	 * 
	 * @param context
	 * @return true if collector is enabled; otherwise, false.
	 */
	public static boolean isCollectorEnabled(Context context) {
		// Load the original collector enable flag from
		// symc_collector.db to preference if not done yet.
		resolveInternalStorageIssue(context);
		// Defaults to false, so the collector stays off until a value is stored or migrated.
		return CollectorSettings.getSettingBool(context,
				OPTION_COLLECTOR_ENABLE, false);
	}

	/**
	 * Sets the state of the Collector.
	 * 
	 * @param context
	 * @param enabled
	 */
	public static void setCollectorEnabled(Context context, boolean enabled) {
		// The migration must run before the write. If it ran later, the first migration would
		// overwrite this value with the one from the old database.
		resolveInternalStorageIssue(context);
		CollectorSettings.putSetting(context, OPTION_COLLECTOR_ENABLE, enabled);
	}
	
	/**
	 * Check if internal storage issue is solved in current version.
	 * @param context
	 * @return true if the issue has already been handled.
	 */
	private static boolean isInternalStorageIssueSolved(Context context) {
		return getNCWPreference(context)
			.getBoolean(internalStorageSolved, false);
	}
	
	/**
	 * Copies the original collector enable status from the database to the
	 * preference file and deletes the database files if they are 8M or larger,
	 * or larger than 300K while the free internal storage is smaller than the
	 * database.
	 */
	public static void resolveInternalStorageIssue(Context context) {
		// This runs at most once per install. The flag is set even when reading the old database
		// failed, so a failure is never retried.
		if (!isInternalStorageIssueSolved(context)) {
			// check if the internal storage is full
			long dbSize = CollectorDataProvider.getDatabaseSize(context);
			CommonUtil.logi("Smrs",
					"Checking if there is internal storage issue, DB size:"
							+ dbSize / 1024 + "K");
			// The enable flag is copied out of the old database before that database may be
			// deleted below, so the setting survives the deletion.
			if (dbSize > 0) {
				// get collector enable status to put new preference file
				SQLiteDatabase db = null;
				try {
					db = context.openOrCreateDatabase(
							"symc_collector.db",
							Context.MODE_PRIVATE, null);
					Cursor c = db
							.query("setting",
									new String[] { "value" },
									"option=?",
									new String[] { OPTION_COLLECTOR_ENABLE },
									null, null, null);
					if (c != null) {
						if (c.moveToNext()) {
							String value = c.getString(0);
							CommonUtil
									.logi("Smrs",
											"Retrieved collector enable status:"
													+ value);
							// Boolean.parseBoolean returns true only for "true", ignoring case.
							// Any other text, and null, becomes false.
							Boolean enabled = Boolean.parseBoolean(value);

							CommonUtil
									.logi("Smrs",
											"Put collector enable status:"
													+ enabled
													+ " to preference!");
							CollectorSettings
									.putSetting(context,
											OPTION_COLLECTOR_ENABLE,
											enabled);
						}
						c.close();
					}
				} catch (Exception e) {
					CommonUtil.logi("Smrs", "get warning:", e);
				} finally {
					if (db != null) {
						try {
							db.close();
						} catch (Exception e) {
						}
					}
				}
			}
			// delete the instable database file if it grow too big
			boolean clearData = false;
			// 8 * 1024 * 1024 = 8,388,608 bytes. A file at least this large is always deleted.
			if (dbSize >= 8 * 1024 * 1024) {
				clearData = true;
			} else if (dbSize > 300 * 1024) {
				// a database larger than 300K, check if the
				// internal storage is full
				File pathFile = Environment.getDataDirectory();
				StatFs statFs = new StatFs(pathFile.getPath());
				long nBlocSize = statFs.getBlockSize();
				long nAvailaBlock = statFs.getAvailableBlocks();
				// the free space must at least hold the database file
				if (nBlocSize * nAvailaBlock < dbSize) {
					CommonUtil
							.logi("Smrs",
									"Not enough space for DB upgrading! " + 
									"Available Space:"
											+ (nBlocSize * nAvailaBlock)
											/ 1024 + "K");
					clearData = true;
				}
			}
			if (clearData) {
				CommonUtil
						.logi("Smrs",
								"Force deleting all NCW database files...");
				CollectorDataProvider.deleteDatabaseFile(context);
			}
			// mark the issue as solved
			putSetting(context, internalStorageSolved, true);
		}
	}

	/**
	 * Returns the flag indicating if Collector is in debug mode.
	 * 
	 * @param context
	 * @return true if Collector is in debug mode; otherwise, false.
	 */
	public static boolean isDebug(Context context) {
		resolveInternalStorageIssue(context);
		return CollectorSettings.getSettingBool(context,
				CollectorSettings.OPTION_COLLECTOR_DEBUG, false);
	}

	/**
	 * Unlike isDebug, this does not trigger the one-time storage check, so it never opens or
	 * deletes the database.
	 */
	public static boolean isDebugRaw(Context context) {
		return CollectorSettings.getSettingBool(context,
				CollectorSettings.OPTION_COLLECTOR_DEBUG, false);
	}
	
	/**
	 * Sets debug mode for Collector.
	 * 
	 * @param context
	 * @param debug
	 */
	public static void setDebug(Context context, boolean debug) {
		CollectorSettings.putSetting(context,
				CollectorSettings.OPTION_COLLECTOR_DEBUG, debug);
	}

	/**
	 * Returns maximum records count recorded before a full inventory upload is
	 * required if upload fails.
	 */
	public static long getMaxCollectRecordsCount(Context context) {
		return CollectorSettings.getSettingLong(context,
				OPTION_MAX_COLLECT_RECORDS_COUNT,
				CollectorSettings.DEFAULT_MAX_COLLECT_RECORDS_COUNT);
	}

	/**
	 * Sets the maximum records count recorded before a full inventory upload is
	 * required if upload fails.
	 * 
	 * @param context
	 * @param count
	 */
	public static void setMaxCollectRecordsCount(Context context, long count) {
		// A negative count is stored as the default of 72. Zero is stored as zero.
		CollectorSettings.putSetting(context,
				OPTION_MAX_COLLECT_RECORDS_COUNT,
				count < 0 ? CollectorSettings.DEFAULT_MAX_COLLECT_RECORDS_COUNT
						: count);
	}
	
	/**
	 * Returns the last option when the native framework was started successfully.
	 * 
	 * @param context
	 */
	public static long getLastNativeStart(Context context) {
		return CollectorSettings.getSettingLong(context,
				OPTION_COLLECTOR_LAST_NATIVE_START,
				0);
	}

	/**
	 * Returns since last run, whether we can recover from force stop
	 * @return
	 */
	public static boolean getForceStopSetting(Context c) {
		return CollectorSettings.getSettingBool(c, OPTION_RECOVER_FROM_FORCE_STOP, false);
	}

	public static void setForceStopSetting(Context c, boolean val) {
		CollectorSettings.putSetting(c, OPTION_RECOVER_FROM_FORCE_STOP, val);
	}

	/**
	 * Sets the last option when the native framework was started successfully.
	 * 
	 * @param context
	 * @param val
	 */
	public static void setLastNativeStart(Context context, long val) {
		CollectorSettings.putSetting(context,
				OPTION_COLLECTOR_LAST_NATIVE_START, val);
	}

	/**
	 * Returns SMRS server URL to Collector.
	 * 
	 * @param context
	 */
	public static String getCollectorUrl(Context context) {
		return CollectorSettings.getSettingString(context,
				CollectorSettings.OPTION_COLLECTOR_URL, null);
	}

	/**
	 * Sets SMRS server URL to Collector.
	 * 
	 * @param context
	 * @param url
	 */
	public static void setCollectorUrl(Context context, String url) {
		CollectorSettings
				.putSetting(context, CollectorSettings.OPTION_COLLECTOR_URL,
						url);
	}

	/**
	 * Returns the time when a new URL starts functioning as the server to
	 * receive collected records.
	 * 
	 * @param context
	 * @return
	 */
	public static long getCollectorUrlValidTime(Context context) {
		return CollectorUtils.readSettingLong(context,
				OPTION_COLLECTOR_URL_VALID, 0);
	}

	/**
	 * Sets the time when a new SMRS server URL is ready.
	 * 
	 * @param context
	 * @param time
	 */
	public static void setCollectorUrlValidTime(Context context, long time) {
		CollectorUtils.writeSettingLong(context, OPTION_COLLECTOR_URL_VALID,
				time);
	}

	/**
	 * Returns whether the collector should shut down after being disabled.
	 * Defaults to true unless running in the monitor package.
	 * 
	 * @param context
	 * @return true to shut down after being disabled; otherwise, false.
	 */
	public static boolean isStopAfterDisabled(Context context) {
		// The default depends on the package. The monitor package keeps running after being
		// disabled unless a value has been stored.
		return CollectorSettings
				.getSettingBool(
						context,
						OPTION_SHUT_DOWN_AFTER_DISABLE,
						!context.getPackageName().equals(
								"com.lanretro.monitor"));
	}

	/**
	 * Sets whether to shut down after being disabled.
	 * 
	 * @param context
	 * @param enable
	 */
	public static void setStopAfterDisabled(Context context, boolean enable) {
		CollectorSettings.putSetting(context, OPTION_SHUT_DOWN_AFTER_DISABLE,
				enable);
	}

	/**
	 * Return whether to only upload to server when device is on Wi-Fi.
	 * 
	 * @return true if only upload when Wi-Fi connected. Otherwise, false.
	 */
	public static boolean isUploadOnlyOnWifi(Context context) {
		return CollectorSettings.getSettingBool(context,
				OPTION_UPLOAD_ONLY_ON_WIFI, true);
	}

	/**
	 * Whether to only upload profile data when connecting to Wi-Fi.
	 * 
	 * @param context
	 * @param onlyOnWifi
	 *            true to only upload profile data when connecting to Wi-Fi;
	 *            otherwise, false.
	 */
	public static void setUploadOnlyOnWifi(Context context, boolean onlyOnWifi) {
		CollectorSettings.putSetting(context, OPTION_UPLOAD_ONLY_ON_WIFI,
				onlyOnWifi);
	}

	/**
	 * Returns the number of days between automatic full inventory uploads.
	 * Always returns the infinite interval, which disables them.
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static long getInventoryUploadIntervalDays(Context context) {
		// The stored interval is never read here. Whatever setInventoryUploadIntervalDays saved,
		// this returns the infinite interval.
		return INFINITE_UPLOAD_INTERVAL;
	}

	/**
	 * Sets the days between automatic full inventory uploads. 0 or values
	 * above the infinite interval are stored as the infinite interval.
	 * 
	 * @param context
	 * @param interval
	 */
	public static void setInventoryUploadIntervalDays(Context context,
			long interval) {
		// A negative interval becomes 28 days. 0 and values above Integer.MAX_VALUE are then
		// stored as the infinite interval.
		if (interval < 0) {
			interval = DEFAULT_FULL_INVENTORY_UPLOAD_INTERVAL;
		}
		CollectorSettings.putSetting(context,
				OPTION_FULL_INVENTORY_UPLOAD_INTERVAL,
				interval == 0 || interval > INFINITE_UPLOAD_INTERVAL ? INFINITE_UPLOAD_INTERVAL : interval);
	}

	/**
	 * Returns the minimum interval required between two instances of collect
	 * operations.
	 * 
	 * @param context
	 * @return
	 */
	public static long getMinCollectInterval(Context context) {
		return CollectorSettings.getSettingLong(context,
				OPTION_MIN_COLLECT_INTERVAL,
				CollectorSettings.DEFAULT_MIN_COLLECT_INTERVAL);
	}

	/**
	 * Sets the minimum interval required between two instances of collect
	 * operations.
	 * 
	 * @param context
	 * @param interval
	 */
	public static void setMinCollectInterval(Context context, long interval) {
		// A negative interval becomes 30 minutes. 0 is stored as the one-day maximum, not as "no
		// minimum".
		if (interval < 0) {
			interval = DEFAULT_MIN_COLLECT_INTERVAL;
		}
		CollectorSettings.putSetting(context, OPTION_MIN_COLLECT_INTERVAL,
				interval == 0 || interval > MAX_COLLECT_INTERVAL ? MAX_COLLECT_INTERVAL
						: interval);
	}

	/**
	 * Returns the last succeed collect time. Returns 0 if there is no record.
	 * 
	 * @param context
	 * @return Returns the last succeed collect time. 
	 */
	public static long getLastCollect(Context context) {
		return CollectorUtils.readSettingLong(context, OPTION_LAST_COLLECT, 0);
	}

	/**
	 * Sets the last succeed collect time.
	 * 
	 * @param context
	 * @param time
	 */
	public static void setLastCollect(Context context, long time) {
		CollectorUtils.writeSettingLong(context, OPTION_LAST_COLLECT, time);
	}

	public static long getFirstCollect(Context context) {
		return CollectorUtils.readSettingLong(context, OPTION_FIRST_COLLECT, 0);
	}

	public static void setFirstCollect(Context context, long time) {
		CollectorUtils.writeSettingLong(context, OPTION_FIRST_COLLECT, time);
	}

	public static long getDataUploadedWifi(Context context) {
		return CollectorUtils.readSettingLong(context, OPTION_DATA_SIZE_WIFI,
				0);
	}

	public static long getDataUploadedMobile(Context context) {
		return CollectorUtils.readSettingLong(context, OPTION_DATA_SIZE_MOBILE,
				0);
	}

	public static void addDataUploadedWifi(Context context, long size) {
		// Sizes of zero or less are ignored, so the running totals never decrease.
		if (size > 0) {
			CollectorUtils.writeSettingLong(context, OPTION_DATA_SIZE_WIFI,
					getDataUploadedWifi(context) + size);
		}
	}

	public static void addDataUploadedMobile(Context context, long size) {
		if (size > 0) {
			CollectorUtils.writeSettingLong(context, OPTION_DATA_SIZE_MOBILE,
					getDataUploadedMobile(context) + size);
		}
	}

	/** Get SharedPreferences object for NCW. */
	public static SharedPreferences getNCWPreference(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"ncw_collector", Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	public static long getSettingLong(Context context, String key, long defValue) {
		SharedPreferences preferences = getNCWPreference(context);
		return preferences.getLong(key, defValue);
	}

	public static String getSettingString(Context context, String key,
			String defValue) {
		SharedPreferences preferences = getNCWPreference(context);
		return preferences.getString(key, defValue);
	}

	public static boolean getSettingBool(Context context, String key,
			boolean defValue) {
		SharedPreferences preferences = getNCWPreference(context);
		return preferences.getBoolean(key, defValue);
	}

	/**
	 * Integers are stored as longs so that getSettingLong can read them. Any other type, including
	 * null, throws. A key must always be written with the same type, because SharedPreferences
	 * throws ClassCastException when a value is read as a different type.
	 */
	public static void putSetting(Context context, String key, Object value) {
		SharedPreferences preferences = getNCWPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			editor.putLong(key, (Integer) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else {
			throw new IllegalArgumentException("Unsupported argument type:"
					+ value);
		}
		// commit() writes synchronously, so a read right after this call sees the new value.
		editor.commit();
	}

	public static long getLastSuccessUploadTime(Context c) {
		return CollectorUtils.readSettingLong(c, OPTION_LAST_UPLOAD_SUCCESS, 0);
	}

	public static void setLastSuccessUploadTime(Context c, long val) {
		// Values of zero or less are ignored, so an existing time is never reset.
		if (val > 0) {
			CollectorUtils.writeSettingLong(c, OPTION_LAST_UPLOAD_SUCCESS, val);
		}
	}

	public static long getSuspendedUntil(Context context) {
		return CollectorUtils.readSettingLong(context,
				OPTION_COLLECTOR_SUSPENDED_UNTIL, 0);
	}

	public static void setSuspendedUntil(Context context, long val) {
		CollectorUtils.writeSettingLong(context,
				OPTION_COLLECTOR_SUSPENDED_UNTIL, val);
	}

	public static long getLastVacuum(Context context) {
		return CollectorUtils.readSettingLong(context, OPTION_LAST_VACUUM, 0);
	}

	public static void setLastVacuum(Context context, long val) {
		if (val > 0) {
			CollectorUtils.writeSettingLong(context, OPTION_LAST_VACUUM, val);
		}
	}

	public static boolean isShrinkUploadSize(Context c) {
		return CollectorSettings.getSettingBool(c, OPTION_SHRINK_UPLOAD_SIZE,
				false);
	}

	public static void setShrinkUploadSize(Context c, boolean val) {
		CollectorSettings.putSetting(c, OPTION_SHRINK_UPLOAD_SIZE, val);
	}
	
	public static boolean getApksubEnable(Context c) {
		// Enabled by default when no setting has been stored.
		return CollectorSettings.getSettingBool(c, OPTION_APKSUB_ENABLE,
				true);
	}

	public static void setApksubEnable(Context c, boolean val) {
		CollectorSettings.putSetting(c, OPTION_APKSUB_ENABLE, val);
	}
	public static long getApksubCountLimitDay(Context c) {
		return CollectorUtils.readSettingLong(c, OPTION_APKSUB_COUNTLIMIT_PERDAY, 20);
	}
	public static void setApksubCountLimitDay(Context c, long val) {
		CollectorUtils.writeSettingLong(c, OPTION_APKSUB_COUNTLIMIT_PERDAY, val);
	}
	
	public static long getApksubSizeLimitDay(Context c) {
		// 50 * 1024 * 1024 = 52,428,800 bytes per day.
		return CollectorUtils.readSettingLong(c, OPTION_APKSUB_SIZELIMIT_PERDAY, 50 * 1024 * 1024);
	}
	public static void setApksubSizeLimitDay(Context c, long val) {
		CollectorUtils.writeSettingLong(c, OPTION_APKSUB_SIZELIMIT_PERDAY, val);
	}
	
	public static long getApksubSizeLimitFile(Context c) {
		// 245 * 1024 * 1024 / 10 = 25,690,112 bytes. The multiplication is done first, so no
		// fraction is lost before dividing, and the product still fits in an int.
		return CollectorUtils.readSettingLong(c, OPTION_APKSUB_SIZELIMIT_FILE, 245 * 1024 * 1024/10);
	}
	public static void setApksubSizeLimitFile(Context c, long val) {
		CollectorUtils.writeSettingLong(c, OPTION_APKSUB_SIZELIMIT_FILE, val);
	}
}
