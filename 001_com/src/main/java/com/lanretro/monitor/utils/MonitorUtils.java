package com.lanretro.monitor.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretro.licensemanager.LicenseConfigLoader;
import com.lanretro.licensemanager.LicenseConfigLoader.LicenseType;
import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.memory.BatteryReport;
import com.lanretro.memory.BatteryReportEntry;
import com.lanretro.memory.BatteryReporter;
import com.lanretro.memory.MemoryInfo;
import com.lanretro.memory.ProcessStatsReader;
import com.lanretro.batterystats.proxy.BatteryStatsProxy;
import com.lanretro.batterystats.proxy.ProcProxy;
import com.lanretro.monitor.AppManagerView;
import com.lanretro.monitor.AppStorageAdapter;
import com.lanretro.monitor.R;
import com.lanretro.monitor.model.CallDataTable;
import com.lanretro.monitor.model.NetDataStore;
import com.lanretro.monitor.model.SmsDataStore;
import com.lanretro.monitor.service.CollectorService;
import com.lanretro.monitor.service.UpdateService;
import com.lanretro.monitor.datastate.MobileDataChecker;
import com.lanretro.ncwproxy.smrs.collector.Collector;
import com.lanretro.ping.PingHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class MonitorUtils {
	public static final char[] INVALID_FILE_CHARS = new char[] { ':', '*', '?', '"', '<', '>', '|', '/', '\\' };

	public static final Long ONE_MINUTE_MS = 1000L * 60L;

	public static final Long ONE_HOUR_MS = 60L * ONE_MINUTE_MS;

	/**
	 * 24 hours of 3,600,000 ms each is 86,400,000 ms.
	 */
	public static final Long ONE_DAY_MS = 24 * ONE_HOUR_MS;

	/**
	 * Shared by every caller in the process, so samples from different callers mix.
	 */
	private static long lastRxBytes = 0L;
	private static long lastSampleTime = 0L;

	private static long prevCpuTotal = 0L;
	private static long cpuTotal = 0L;
	private static long prevCpuBusy = 0L;
	private static long cpuBusy = 0L;

	private static long lastCpuBusyDelta = 0L;
	private static long lastCpuTotalDelta = 0L;

	/**
	 * Names of the system users whose UIDs are looked up.
	 */
	private static final String[] SYSTEM_UID_NAMES = new String[] { "root", "system", "radio", "media", "wifi",
			"bluetooth", "vpn", "keystore", "dhcp", "compass" };

	/**
	 * Returns the UIDs of the known system users.
	 * 
	 * @return the set of system uids
	 */
	public static Set<Integer> getSystemUids() {
		// getUidForName returns -1 for an unknown user name, so such names are skipped.
		Set<Integer> systemUids = new HashSet<Integer>();
		for (int i = 0; i < SYSTEM_UID_NAMES.length; i++) {
			int uid = android.os.Process.getUidForName(SYSTEM_UID_NAMES[i]);
			if (uid != -1) {
				systemUids.add(uid);
			}
		}
		return systemUids;
	}

	/**
	 * Resource package names for clock apps
	 */
	private static final String[] CLOCK_PACKAGES = new String[] { "com.htc.android.worldclock",
			"com.android.alarmclock", "com.sec.android.app.clockpackage", "com.google.android.deskclock" };

	/**
	 * Returns the list of clock packages whose alarms/timers we do not want to kill off.
	 * 
	 * @return the set of clock package names
	 */
	private static Set<String> getClockPackages() {
		Set<String> systemUids = new HashSet<String>();
		for (int i = 0; i < CLOCK_PACKAGES.length; i++) {
			systemUids.add(CLOCK_PACKAGES[i]);
		}
		return systemUids;
	}

	/**
	 * Return the external Storage information
	 * @return total - available space on external storage
	 */
	public static long[] getExternalStorageSize() {
		// Sums {total, available} over every mount point that MountPoints lists, after removing
		// the entry equal to the state string. Mount points that StatFs rejects add zero.
		String state = Environment.getExternalStorageState();
		ArrayList<String> externalPaths = MountPoints.getAllMountPoints();
		externalPaths.remove(state);
		long[] size = {0, 0};	
		try {	
			Iterator<String> path = externalPaths.iterator();
			while (path.hasNext()) {
				long[] storageSize = getStorageSize(path.next());
				size[0] += storageSize[0];
				size[1] += storageSize[1];
			}		
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return size;		
	}

	/**
	 * Returns the size of an external storage.
	 * @return total and available bytes
	 */
	public static long[] getStorageSize(String path) {
		// Returns {total, available} in bytes. A path that StatFs rejects gives {0, 0}.
		long[] size = {0, 0};
		try {
			StatFs stat = new StatFs(path);
			long blockCount = stat.getBlockCount();
			long blockSize = stat.getBlockSize();
			long availCount = stat.getAvailableBlocks();
			// The block counts are held in long variables, so the products do not overflow int.
			// For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes.
			size[0] = blockCount * blockSize;
			size[1] = availCount * blockSize;
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Returns the size of an internal storage.
	 * @return total and available bytes
	 */
	public static long[] getInternalStorageSize() {		
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockCount = stat.getBlockCount();
		long blockSize = stat.getBlockSize();
		long availCount = stat.getAvailableBlocks();		
		return new long[] {blockCount * blockSize, availCount * blockSize};
	}

	/**
	 * Usage runs from the start of the current billing cycle. Any failure returns {0, 0}.
	 */
	public static long[] getMobileDataUsage(Context context, boolean roaming) {
		long[] deltaDownUp = {	0, 0 };
		long ltime = BillingCycle.getCycleStartMillis(context, 0);
		NetDataStore dataUsageTable = new NetDataStore(context);
		try {
			dataUsageTable.openReadable();
			deltaDownUp = dataUsageTable.getUsage(ltime, -1, roaming);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The store is closed even when openReadable failed.
			dataUsageTable.close();
		}
		return deltaDownUp;
	}

	/**
	 * Returns the SMS counts of the billing cycle.
	 * @param context the application context
	 * @return the SMS counts.
	 */
	public static long[] getSmsCounts(Context context, boolean roaming) {
		long[] deltaDownUp = {	0, 0 };
		long time = BillingCycle.getCycleStartMillis(context, 0);
		SmsDataStore smsTable = new SmsDataStore(context);
		try {
			smsTable.openReadable();
			deltaDownUp = smsTable.getSmsCounts(time, System.currentTimeMillis(), roaming);
		} 
		catch(Exception e) {
			e.printStackTrace();
		} 
		finally {
			smsTable.close();
		}		
		return deltaDownUp;
	}

	/**
	 * Return the call time of the billing cycle, in whole minutes.
	 * 
	 * @param context the application context
	 * @return the call time in seconds
	 */
	public static long[] getCallSeconds(Context context, boolean roaming) {
		long[] deltaDownUp = { 0, 0 };
		long time = BillingCycle.getCycleStartMillis(context, 0);
		CallDataTable callTable = new CallDataTable(context);
		try {
			callTable.openReadable();
			deltaDownUp = callTable.sumCallMinutes(time, System.currentTimeMillis(), roaming);
		} 
		catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			callTable.closeDb();
		}
		return deltaDownUp;
	}

	/**
	 * Strips subsequently each character in char array INVALID_FILE_CHARS from input string
	 * 
	 * Iterate each invalid character and remove if found from the stringbuilder
	 * 
	 * @param str the input string
	 * @return the string without invalid characters
	 */
	public static String stripInvalidFileChars(String str) {
		// A null str makes the StringBuilder constructor throw. Every occurrence is removed, so
		// "a::b" becomes "ab".
		StringBuilder strBuilder = new StringBuilder(str);
		for (int idx = 0; idx < strBuilder.length(); idx++) {
			char inChar = strBuilder.charAt(idx);
			for (char invalidChar : INVALID_FILE_CHARS) {
				if (inChar == invalidChar) {
					strBuilder.deleteCharAt(idx);
					// Deleting shifts the rest of the string left. Stepping idx back makes the
					// next pass read the character that moved into this slot.
					idx--;
				}
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Only a String equal to "" counts as empty. Another CharSequence type of length 0 does not
	 * equal "" and returns false.
	 */
	public static boolean isEmpty(CharSequence charSequence) {
		return charSequence == null || charSequence.equals("");
	}

	/**
	 * Convert Kilobytes into more human readable bytes format
	 * 
	 * @param kilobytes
	 * @return String
	 */
	public static String formatKilobytes(Context context, long kilobytes) {
		return formatSizeBinary(context, 1024 * kilobytes, true);
	}

	/**
	 * Convert bytes into more human readable format
	 * 
	 * @param bytes
	 * @return String
	 */
	public static String formatBytes(Context context, long bytes) {
		return formatSizeBinary(context, bytes, true);
	}

	/**
	 * Copies a file from the source location to the target directory.
	 * 
	 * @param srcPath
	 * @param targetDir
	 * @param backUpName -- null or "" to keep the source file name
	 * @return true if the file was copied, false if the source file does not exist
	 * @throws IOException
	 */
	public static boolean copyFile(String srcPath, String targetDir, String backUpName) throws IOException {
		// Returns false only when the source does not exist. Open, read and write errors are
		// rethrown, and errors on close are only logged.
		boolean succeeded = false;
		File srcFile = new File(srcPath);
		if (srcFile.exists()) {

			// Check for the back up file name
			// if they are "" then use the SOURCE file name as target file name - same name
			// else use the backUpName as target file name
			// We set the default target file name as same of source file name
			String targetFileName = srcFile.getName();
			// A null or empty backUpName keeps the source file name.
			if ((backUpName != null) && (!backUpName.equals("")))
				targetFileName = backUpName;

			// Create target directory if the directory does not exist
			File targetDirFile = new File(targetDir);
			if (!targetDirFile.exists())
				targetDirFile.mkdirs();

			// Compose the target file name
			String targetPath = targetDir + File.separator + targetFileName;
			// Any existing target file is deleted before the copy, so a failed copy leaves no old
			// copy in its place.
			File targetFile = new File(targetPath);

			// Delete the target file. If the target file already exists
			if (targetFile.exists())
				targetFile.delete();

			// Start write file
			FileInputStream inputStream = null;
			FileOutputStream outputStream = null;
			try {
				byte[] buffer = new byte[4096];
				int read;
				inputStream = new FileInputStream(srcFile);
				outputStream = new FileOutputStream(targetFile);
				// read returns -1 only at end of stream. A zero-length read writes nothing and
				// continues.
				while ((read = inputStream.read(buffer, 0, buffer.length)) >= 0) {
					outputStream.write(buffer, 0, read);
				}
				outputStream.flush();
				succeeded = true;

			} catch (FileNotFoundException e) {
				succeeded = false;
				throw e;
			} catch (IOException e) {
				succeeded = false;
				throw e;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Source file does not exist
			succeeded = false;
		}
		return succeeded;
	}

	/**
	 * Get Screen width.
	 * @return The screen width in pixels
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/**
	 * Get Screen height.
	 * @return The screen height in pixels
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	/**
	 * Gets a count of running apps by name.
	 * 
	 * @param aContext the Application context to use for getting application info
	 * @return the count of running apps by name.
	 */
	public static int getRunningAppCount(Context aContext) {
		// A process that hosts several packages is always counted. A single-package process is
		// counted only the first time its package appears. Two processes of package a give 1,
		// while two processes sharing a and b give 2.
		ActivityManager am = (ActivityManager) aContext.getSystemService(Activity.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> pidsList = am.getRunningAppProcesses();
		int runningAppCount = 0;
		Set<String> uidPackagesSet = new HashSet<String>(pidsList.size());
		for (int i = 0; i < pidsList.size(); i++) {
			RunningAppProcessInfo appProcess = pidsList.get(i);
			String pkgName = appProcess.pkgList[0];
			// Only pkgList[0] is recorded, so the other packages of a shared process never block
			// later counts.
			if (appProcess.pkgList.length > 1 || !uidPackagesSet.contains(pkgName)) {
				uidPackagesSet.add(pkgName);
				runningAppCount++;
			}
		}
		return runningAppCount;
	}

	/**
	 * Selects the packages of running processes for killing, skipping excluded, home,
	 * clock, system and own packages.
	 * 
	 * @param aContext the application context
	 */
	public static void killBackgroundApps(Context aContext) {
		// Nothing is killed here. Packages that pass every filter are only marked through
		// AppStorageAdapter.selectItem.
		Context context = aContext;
		ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> packageList = am.getRunningAppProcesses();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

		// Home-screen activities define the launcher packages, which are never selected.
		Set<String> launchAblePackages = new HashSet<String>();
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);
			launchAblePackages.add(resolveInfo.activityInfo.packageName);
		}
		Set<String> clockPackages = getClockPackages();

		Cursor cursor = null;
		try {
			for (int i = 0; i < packageList.size(); i++) {
				LogUtil.logDebugTagged("HouseKeeper", "start_exit" + i + packageList.get(i).processName);
				String processName = packageList.get(i).processName;
				// The phone process, this app's own process, android.process.acore and input
				// method processes are skipped with all of their packages.
				if (!(processName.equals("com.android.phone") || 
					processName.equals(context.getPackageName())
						|| processName.equals("android.process.acore")
						|| processName.startsWith("com.android.inputmethod"))) {
					for (int j = 0; j < packageList.get(i).pkgList.length; j++) {
						String pkgName = packageList.get(i).pkgList[j];
						// Every package in a shared process is checked on its own against the
						// installed apps table.
						cursor = context.getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI,
								new String[] { "pkg_name", "is_excluded" },
								"pkg_name='" + pkgName + "'", 
								null,
								null
							);
						if (cursor != null) {
							int idx = cursor.getColumnIndex("is_excluded");
							// A package without a row in the table gets -1, so only packages with
							// is_excluded equal to 0 can be selected.
							int isExcluded = cursor.moveToFirst() ? cursor.getInt(idx) : -1;
							if (isExcluded == 0) {
								if (!launchAblePackages.contains(pkgName)
										&& !pkgName.equals(context
												.getPackageName())
										&& !clockPackages
												.contains(pkgName)
										&& !pkgName
												.startsWith("com.lanretro.tabletsecurity")
										&& !pkgName
												.startsWith("com.lanretro.mobilesecurity")
										&& !pkgName
												.startsWith("com.lanretro.antitheft")
										&& !pkgName
												.startsWith("com.lanretro.familysafety")
										&& !pkgName
												.startsWith("com.lanretro.mobile.safebrowser")
										&& !pkgName.startsWith("com.lanretro.norton.snap")
										&& !pkgName.startsWith("com.lanretro.enterprise.mobile.security")
										&& !pkgName.startsWith("com.norton.nof.ui")) {
									AppStorageAdapter.getInstance(aContext).selectItem(pkgName);
								}
							}
							// Each cursor is closed inside the loop. The finally block covers a
							// cursor left open when an exception interrupts the loop.
							cursor.close();
						}
					}
				}
				LogUtil.logDebugTagged("HouseKeeper", "exit" + i + packageList.get(i).processName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// getClockPackages returns a new set on each call, so clearing it here affects no
			// other caller.
			if (cursor != null) {
				cursor.close();
			}
			if (launchAblePackages != null) {
				launchAblePackages.clear();
			}
			if (clockPackages != null) {
				clockPackages.clear();
			}
		}
	}

	/**
	 * Gets the free memory: free, buffers and cached.
	 * 
	 * @param context the application context
	 * @return the free memory in kB
	 */
	public static double getFreeMemory(Context context) {
		// Free memory counts buffers and cache as free. Any read or parse failure returns 0.
		double returnvalue = 0.0D;
		try {
			MemoryInfo smInfo = ProcessStatsReader.readSystemStats(context);
			returnvalue = NumberFormatUtils.parseDouble(smInfo.memFree)
					+ NumberFormatUtils.parseDouble(smInfo.buffers)
					+ NumberFormatUtils.parseDouble(smInfo.cached);
		} catch (Exception e) {
			returnvalue = 0.0D;
			e.printStackTrace();
		}
		return returnvalue;
	}

	/**
	 * getTotalMemory()
	 * 
	 * Uses the system stats to get the total memory.
	 * 
	 * @return the total memory in kB, or 0 on failure
	 */
	public static double getTotalMemory(Context context) {
		double returnvalue = 0.0D;
		try {
			MemoryInfo smInfo = ProcessStatsReader.readSystemStats(context);
			returnvalue = NumberFormatUtils.parseDouble(smInfo.memTotal);
		} catch (Exception e) {
			returnvalue = 0.0D;
			e.printStackTrace();
		}
		return returnvalue;
	}

	/**
	 * getCpuUsagePercent()
	 * 
	 * Retrieves data to calculate Total CPU time
	 * 
	 * @return CPU usage in percent since the previous call
	 */
	public static long getCpuUsagePercent(Context context) {
		// CPU usage is the share of busy time between this call and the previous one, kept in
		// static fields shared by all callers. For example, busy 1000 of 5000 ticks last time and
		// 1300 of 6200 now gives 300 / 1200, so 25 is returned. On the first call the previous
		// sample is zero, so the result covers everything counted since boot.
		try {
			MemoryInfo smInfo;
			smInfo = ProcessStatsReader.readSystemStats(context);
			// The current totals must be copied into the prev fields before they are overwritten,
			// or both deltas become zero.
			prevCpuTotal = cpuTotal;
			prevCpuBusy = cpuBusy;
			cpuTotal = NumberFormatUtils.parseLong(smInfo.cpuTimeSystem)
					+ NumberFormatUtils.parseLong(smInfo.cpuTimeUser)
					+ NumberFormatUtils.parseLong(smInfo.cpuTimeNice)
					+ NumberFormatUtils.parseLong(smInfo.cpuTimeIdle)
					+ NumberFormatUtils.parseLong(smInfo.cpuTimeIowait)
					+ NumberFormatUtils.parseLong(smInfo.cpuTimeIrq)
					+ NumberFormatUtils.parseLong(smInfo.cpuTimeSoftIrq);
			// Only system and user time count as busy. Nice, iowait, irq, softirq and idle time
			// add only to the total, so they lower the percentage.
			cpuBusy = NumberFormatUtils.parseLong(smInfo.cpuTimeSystem)
					+ NumberFormatUtils.parseLong(smInfo.cpuTimeUser);

			float cpuBusyDelta = cpuBusy - prevCpuBusy;
			float cpuTotalDelta = cpuTotal - prevCpuTotal;

			long lcpuUsagePercent = 0;
			// If both deltas match the previous call's deltas exactly, 0 is returned instead of a
			// repeated percentage.
			if (lastCpuBusyDelta == cpuBusyDelta
					&& lastCpuTotalDelta == cpuTotalDelta) {
				// nothing's changed
				lcpuUsagePercent = 0;
				
			} else {
				// The float division truncates toward zero, so 24.9 becomes 24.
				lcpuUsagePercent = (int) ((cpuBusyDelta / cpuTotalDelta) * 100f);
	
			}
			// The deltas are stored truncated to long and compared with the next call's float
			// deltas.
			lastCpuBusyDelta = (long)cpuBusyDelta;
			lastCpuTotalDelta = (long)cpuTotalDelta;
			return lcpuUsagePercent;
		} catch (RemoteException e) {
			LogUtil.logError("Error in getTotalCpuTime" + e.getMessage());
		}
		return 0;
	}

	/**
	 * getDataPartitionSize()
	 * 
	 * Uses StatFs to determine size of the Phone Data Partition
	 * 
	 * @returns Returns the data partition size in bytes
	 */
	public static double getDataPartitionSize() {
		// The block values are held as doubles, so the product cannot overflow.
		StatFs partitionStats = new StatFs(Environment.getDataDirectory().getPath());
		double blockCount = partitionStats.getBlockCount();
		double blockSize = partitionStats.getBlockSize();

		return blockCount * blockSize;
	}

	/**
	 * getDataPartitionUsed()
	 * 
	 * Uses StatFs to find the used space of the Data Partition
	 * 
	 * @return the used bytes
	 */
	private static double getDataPartitionUsed() {
		StatFs partitionStats = new StatFs(Environment.getDataDirectory().getPath());
		double blockSize = partitionStats.getBlockSize();
		double freeBlocks = partitionStats.getAvailableBlocks();
		double totalCount = partitionStats.getBlockCount();
		// Available blocks are those usable by apps, so used space here includes blocks reserved
		// for the system.
		return (totalCount * blockSize) - (blockSize * freeBlocks);
	}

	/**
	 * getDataPartitionFree()
	 * 
	 * Free space on data partition (/data)
	 * 
	 * @return the free bytes
	 */
	public static double getDataPartitionFree() {
		StatFs partitionStats = new StatFs(Environment.getDataDirectory().getPath());
		double blockSize = partitionStats.getBlockSize();
		double freeBlocks = partitionStats.getAvailableBlocks();
		return blockSize * freeBlocks;
	}

	/**
	 * getBootReceiverPackages
	 * 
	 * Returns a set of package names registered with Android for BOOT_COMPLETED
	 * 
	 * @param a context object
	 * @return a set of package names
	 */
	public static Set<String> getBootReceiverPackages(Context context) {
		Intent bootIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(bootIntent, 0);
		Set<String> receiverNames = new HashSet<String>();
		if (receivers != null) {
			for (int i = 0; i < receivers.size(); i++) {
				ResolveInfo receiver = receivers.get(i);
				receiverNames.add(receiver.activityInfo.packageName);
			}
		}
		return receiverNames;
	}

	/**
	 * Loads each app's CPU time, network bytes and battery use from the battery statistics into the installed
	 * apps table (columns local_*).
	 * 
	 * @return true if the statistics could be read
	 */
	public static boolean loadAppStats(Context context) {
		// UIDs without packages are skipped. Packages that share a UID all receive the same
		// values.
		try {
			BatteryStatsProxy stats = new BatteryStatsProxy(BatteryStatsProxy.statsTotal);
			BatteryReport report = new BatteryReporter().generate(context, stats);
			PackageManager pm = context.getPackageManager();
			for (BatteryReportEntry entry : report.entries) {
				String[] packages = pm.getPackagesForUid(entry.stats.getUid());
				if (packages == null) {
					continue;
				}
				long cpuTime = 0;
				// CPU time is the user plus system time of every process under the UID.
				for (ProcProxy proc : entry.stats.getProcessStats().values()) {
					cpuTime += proc.getUserTime(stats.getStatsType()) + proc.getSystemTime(stats.getStatsType());
				}
				ContentValues values = new ContentValues();
				values.put("local_total_cpu_time", cpuTime);
				values.put("local_network_usage", entry.stats.getTcpBytesReceived(stats.getStatsType())
						+ entry.stats.getTcpBytesSent(stats.getStatsType()));
				// Power is stored as a long in thousandths and truncated, so 1.2345 becomes 1234.
				values.put("local_battery_usage", (long) (entry.power * 1000));
				for (int i = 0; i < packages.length; i++) {
					context.getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, values, "pkg_name=?",
							new String[] { packages[i] });
				}
			}
			return true;
		} catch (RemoteException e) {
			LogUtil.logError("Battery statistics not available: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Share the app details using email,message etc.
	 * @param context
	 */
	public static void shareApp(Context context) {
		// An unrecognised license type still opens the chooser, but with no text attached.
		LicenseConfigLoader configLoader = new LicenseConfigLoader(context);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");		
		if (configLoader.getLicenseType().equalsIgnoreCase(LicenseType.AM_INAPP.toString())) {
			sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text));
		} else if (configLoader.getLicenseType().equalsIgnoreCase(LicenseType.SAMSUNG_IAB.toString())) {
			sharingIntent.putExtra(Intent.EXTRA_TEXT,
					context.getResources()
							.getString(R.string.share_samsung_text));
		} 
		else if (configLoader.getLicenseType().equalsIgnoreCase(LicenseType.AMAZON_IAB.toString())) {
			sharingIntent.putExtra(Intent.EXTRA_TEXT,
					context.getResources()
							.getString(R.string.share_amazon_text));
		}
		context.startActivity(Intent.createChooser(sharingIntent,
				context.getText(R.string.share_title)));
	}

	/**
	 * Rate the app based on license type.
	 * @param context
	 */
	public static void rateApp(Context context) {
		LicenseConfigLoader configLoader = new LicenseConfigLoader(context);		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri data = null;

		if (configLoader.getLicenseType().equalsIgnoreCase(LicenseType.AM_INAPP.toString())) {
			data = Uri.parse("market://search?q=pub:ExamplePublisher");
		} 
		else if (configLoader.getLicenseType().equalsIgnoreCase(LicenseType.SAMSUNG_IAB.toString())) {
			data = Uri.parse("samsungapps://SellerDetail/exampleseller01");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} 
		else if (configLoader.getLicenseType().equalsIgnoreCase(LicenseType.AMAZON_IAB.toString())) {
			data = Uri.parse("amzn://apps/android?s=example%20publisher&showAll=1");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		// startActivity throws when no installed app handles the store link. The exception is
		// swallowed, and the toast below reports the missing store.
		if (data != null) {
			try {
				intent.setData(data);
				context.startActivity(intent);
				return;
			} catch (Exception e) {
				// Do nothing...
			}
		} 
		// Also reached when the license type matches no known store, leaving data null.
		showMarketNotFoundToast(context, configLoader.getLicenseType());
	}	
	
	/**
	 * Show toast for App store not found.
	 * @param context
	 * @param licenseType
	 */
	private static void showMarketNotFoundToast(Context context, String licenseType){
		if(licenseType.equalsIgnoreCase(LicenseType.AM_INAPP.toString())) {
			Toast.makeText(context, R.string.no_google_market_alert_text,
					Toast.LENGTH_LONG).show();
		}
		else if(licenseType.equalsIgnoreCase(LicenseType.SAMSUNG_IAB.toString())) {
			Toast.makeText(context, R.string.no_samsung_market_alert_text,
					Toast.LENGTH_LONG).show();
		}
		else if(licenseType.equalsIgnoreCase(LicenseType.AMAZON_IAB.toString())) {
			Toast.makeText(context, R.string.no_amazon_client_alert_text,
					Toast.LENGTH_LONG).show();
		}		
		else {
			Toast.makeText(context, R.string.no_app_store_alert_text,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A new formatter per call means no SimpleDateFormat instance is shared between threads. It
	 * uses the default locale.
	 */
	public static String formatCurrentDate(String dateFormat) {
		Locale locale = Locale.getDefault();
		SimpleDateFormat dataFormat= new SimpleDateFormat(dateFormat, locale);
		Date date = new Date();
		return dataFormat.format(date);
	}

	/**
	 * Formats a byte count with its unit and no decimals.
	 * 
	 * @param context
	 * @param value
	 * @return the formatted size
	 */
	public static String formatSizeZeroDecimals(Context context, long value) {

		// Same steps as formatSizeBinary, but rounded to whole units, so 1536 bytes shows as "2
		// KB".
		DecimalFormat fmt = new DecimalFormat("0");
		String finalString;
		if ((value > 0) && (value != 1)) {
			if (value < 512) {
				finalString = (value + " " + context.getResources().getString(R.string.bytes));
			} else {
				double inKb = (double) value / 1024;
				if (inKb < 1024) {
					finalString = (fmt.format(inKb) + " " + context.getResources().getString(R.string.kb));
				} else {
					double inMb = inKb / 1024;
					if (inMb < 1024) {
						finalString = (fmt.format(inMb) + " " + context.getResources().getString(R.string.mb));
					} else {
						double inGb = inMb / 1024;
						if (inGb < 1024) {
							finalString = (fmt.format(inGb) + " " + context.getResources().getString(R.string.gb));
						} else {
							double inTb = inGb / 1024;
							finalString = (fmt.format(inTb) + " " + context.getResources().getString(R.string.tb));
						}
					}
				}
			}
		} else {
			finalString = (value + " " + context.getResources().getString(R.string.sbyte));
		}
		return finalString;
	}

	/**
	 * @param context
	 * @param value
	 * @return the formatted size
	 */
	public static String formatSizeShort(Context context, long value) {
		return formatSizeBinary(context, value, true);
	}

	/**
	 * @param context
	 * @param value
	 * @return the formatted size with one decimal
	 */
	private static String formatSizeBinary(Context context, long value, boolean useBinary) {
		// Values below 512 are shown in bytes. From 512 on, each unit steps by 1024, so 512 gives
		// "0.5 KB", 1536 gives "1.5 KB" and 1048576 gives "1.0 MB".
		String finalString;

		DecimalFormat fmt = new DecimalFormat("0.0");
		// Zero, one and negative values use the sbyte string instead of the plural bytes string.
		if ((value > 0) && (value != 1)) {
			if (value < 512)
				finalString = (value + " " + context.getResources().getString(R.string.bytes));
			else {
				double inKb = (double) value / 1024;
				if (inKb < 1024) {
					finalString = (fmt.format(inKb) + " " + context.getResources().getString(R.string.kb));
				} else {
					double inMb = inKb / 1024;
					if (inMb < 1024) {
						finalString = (fmt.format(inMb) + " " + context.getResources().getString(R.string.mb));
					} else {
						double inGb = inMb / 1024;
						if (inGb < 1024) {
							finalString = (fmt.format(inGb) + " " + context.getResources().getString(R.string.gb));
						} else {
							double inTb = inGb / 1024;
							finalString = (fmt.format(inTb) + " " + context.getResources().getString(R.string.tb));
						}
					}
				}
			}
		} else {
			finalString = (value + " " + context.getResources().getString(R.string.sbyte));
		}
		return finalString;
	}

	/**
	 * @param context
	 * @param value
	 * @return the formatted size
	 */
	public static String formatSizeDecimal(Context context, long value) {
		return formatSizeBinary(context, value, true);
	}

	/**
	 * @param context
	 * @param value
	 * @return the formatted size, switching units at 1000
	 */
	public static String formatSizeThousands(Context context, long value, boolean useDecimal) {
		// This switches to the next unit once the current one reaches 1000, yet still divides by
		// 1024. For example, 1,024,000 bytes is 1000 KB, so it is shown as "1.0 MB".
		String finalString;
		DecimalFormat fmt = new DecimalFormat("0.0");
		if ((value > 0) && (value != 1)) {
			if (value < 512)
				finalString = (value + " " + context.getResources().getString(R.string.bytes));
			else {
				double inKb = (double) value / 1024;
				if (inKb < 1000) {
					finalString = (fmt.format(inKb) + " " + context.getResources().getString(R.string.kb));
				} else {
					double inMb = inKb / 1024;
					if (inMb < 1000) {
						finalString = (fmt.format(inMb) + " " + context.getResources().getString(R.string.mb));
					} else {
						double inGb = inMb / 1024;
						if (inGb < 1000) {
							finalString = (fmt.format(inGb) + " " + context.getResources().getString(R.string.gb));
						} else {
							double inTb = inGb / 1024;
							finalString = (fmt.format(inTb) + " " + context.getResources().getString(R.string.tb));
						}
					}
				}
			}
		} else {
			finalString = (value + " " + context.getResources().getString(R.string.sbyte));
		}
		return finalString;
	}

	/**
	 * @param context
	 * @param value
	 * @return the formatted size with two decimals
	 */
	public static String formatSizeTwoDecimals(Context context, long value) {
		String finalString;
		DecimalFormat fmt = new DecimalFormat("0.00");
		if ((value > 0) && (value != 1)) {
			if (value < 512)
				finalString = (value + " " + context.getResources().getString(R.string.bytes));
			else {
				double inKb = (double) value / 1024;
				if (inKb < 1024) {
					finalString = (fmt.format(inKb) + " " + context.getResources().getString(R.string.kb));
				} else {
					double inMb = inKb / 1024;
					if (inMb < 1024) {
						finalString = (fmt.format(inMb) + " " + context.getResources().getString(R.string.mb));
					} else {
						double inGb = inMb / 1024;
						if (inGb < 1024) {
							finalString = (fmt.format(inGb) + " " + context.getResources().getString(R.string.gb));
						} else {
							double inTb = inGb / 1024;
							finalString = (fmt.format(inTb) + " " + context.getResources().getString(R.string.tb));
						}
					}
				}
			}
		} else {
			finalString = (value + " " + context.getResources().getString(R.string.sbyte));
		}
		return finalString;
	}

	/**
	 * formatSize() - Return string with context appended to number/fractions
	 * 
	 * @param noOfDecimals number of decimal places
	 * @param value Numerical value to be formatted
	 * @param context Context of the action
	 * @return String of value with units e.g KB, MB etc
	 **/
	public static String[] formatSizeParts(Context context, long value, int noOfDecimals) {
		// noOfDecimals must be 0, 1 or 2 whenever value is 512 or more. A formatter is only
		// created for those counts.
		DecimalFormat fmt = null;
		if (noOfDecimals == 0)
			fmt = new DecimalFormat("0");
		else if (noOfDecimals == 1)
			fmt = new DecimalFormat("#0.0");
		else if (noOfDecimals == 2)
			fmt = new DecimalFormat("#0.00");

		String[] sizeString = new String[2];

		// The result is {number, unit}. Values below 512 keep the raw count, and zero, one or
		// negative values take the sbyte unit.
		if ((value > 0) && (value != 1)) {
			if (value < 512) {
				sizeString[0] = String.valueOf(value);
				sizeString[1] = context.getResources().getString(R.string.bytes);
			} else {
				double inKb = (double) value / 1024;
				if (inKb < 1024) {
					sizeString[0] = fmt.format(inKb);
					sizeString[1] = context.getResources().getString(R.string.kb);
				} else {
					double inMb = inKb / 1024;
					if (inMb < 1024) {
						sizeString[0] = fmt.format(inMb);
						sizeString[1] = context.getResources().getString(R.string.mb);
					} else {
						double inGb = inMb / 1024;
						if (inGb < 1024) {
							sizeString[0] = fmt.format(inGb);
							sizeString[1] = context.getResources().getString(R.string.gb);
						} else {
							double inTb = inGb / 1024;
							sizeString[0] = fmt.format(inTb);
							sizeString[1] = context.getResources().getString(R.string.tb);
						}
					}
				}
			}
		} else {
			sizeString[0] = String.valueOf(value);
			sizeString[1] = context.getResources().getString(R.string.sbyte);
		}
		return sizeString;
	}

	/**
	 * Load the initial value of Network data. getCurrentSpeed measures against these initial network stats.
	 */
	public static void loadInitNetworkData() {
		// Sets the baseline used by getCurrentSpeed. A count of zero or less keeps the previous
		// baseline, but the sample time is still reset.
		try {
			int statsType = BatteryStatsProxy.statsTotal;
			BatteryStatsProxy mStats = new BatteryStatsProxy(statsType);
			long rxBytes = mStats.getTotalTcpBytesReceived(statsType);
			if (rxBytes > 0) {
				lastRxBytes = rxBytes;
			}
			lastSampleTime = System.currentTimeMillis();
		} catch (RemoteException ex) {
			LogUtil.logError("Remote exception in getInitNetworkData " + ex.getMessage());
		}
	}

	/**
	 * The speed is measured against lastRxBytes and lastSampleTime, which loadInitNetworkData or
	 * the previous call set. For example, 102400 new bytes over 2000 ms gives (102400 / 1024) * 8
	 * = 800, then (800 * 1000 / 2000) * 1024 = 409600, shown as "400 kbps".
	 */
	public static String getCurrentSpeed(Context context) {
		long newRxBytes;
		newRxBytes = NetHelper.getTotalRxBytes(context);
		DecimalFormat fmt = new DecimalFormat("0");
		long now = System.currentTimeMillis();
		long timeInterval = 0;
		long speedStats = 0;
		// An unchanged byte count, or a clock that has not moved forward, reports 0. The interval
		// of 1 then keeps the division below from dividing by zero.
		if ((lastRxBytes != newRxBytes) && (lastSampleTime < now)) {
			timeInterval = (int) (now - lastSampleTime);
			speedStats = newRxBytes - lastRxBytes;
			// Integer division drops the remainder, so fewer than 1024 new bytes give 0.
			speedStats = (int) ((speedStats / 1024) * 8);

			// The baseline and sample time move forward only when the delta is non-negative. A
			// smaller count reports 0 and keeps the old baseline.
			if (speedStats >= 0) {
				lastRxBytes = newRxBytes;
				lastSampleTime = now;
			} else {
				speedStats = 0;
			}
		} else {
			speedStats = 0;
			timeInterval = 1;
		}
		// Multiplying by 1000 and dividing by the interval in milliseconds gives a per-second
		// rate. The factor 1024 is divided out again below.
		speedStats = ((speedStats * 1000) / timeInterval) * 1024;
		// ^ convert to bits/s
		String finalString = "";

		long inKb = speedStats / 1024;
		if (inKb < 1024) {
			finalString = (fmt.format(inKb) + " " + context.getResources().getString(R.string.kbps));
		} else {
			double inMb = (double) inKb / 1024;
			if (inMb < 1024) {
				finalString = (fmt.format(inMb) + " " + context.getResources().getString(R.string.mbps));
			} else {
				double inGb = inMb / 1024;
				if (inGb < 1024) {
					finalString = (fmt.format(inGb) + " " + context.getResources().getString(R.string.gbps));
				} else {
					double inTb = inGb / 1024;
					finalString = (fmt.format(inTb) + " " + context.getResources().getString(R.string.tbps));
				}
			}
		}
		return finalString;
	}

	/**
	 * @param context
	 * @param value
	 * @return the speed value and its unit
	 */
	public static String[] formatSpeedParts(Context context, long value, int noOfDecimals) {
		// Always whole numbers. The unit changes at 1000 while dividing by 1024, and there is no
		// unit below kbps.
		DecimalFormat fmt = new DecimalFormat("0");
		String[] sizeString = new String[2];
		double inKb = (double) value / 1024;
		if (inKb < 1000) {
			sizeString[0] = fmt.format(inKb);
			sizeString[1] = context.getResources().getString(R.string.kbps);
		} else {
			double inMb = inKb / 1024;
			if (inMb < 1000) {
				sizeString[0] = fmt.format(inMb);
				sizeString[1] = context.getResources().getString(R.string.mbps);
			} else {
				double inGb = inMb / 1024;
				if (inGb < 1000) {
					sizeString[0] = fmt.format(inGb);
					sizeString[1] = context.getResources().getString(R.string.gbps);
				} else {
					double inTb = inGb / 1024;
					sizeString[0] = fmt.format(inTb);
					sizeString[1] = context.getResources().getString(R.string.tbps);
				}
			}
		}
		return sizeString;
	}

	public static ApplicationInfo getApplicationInfo(final Context context, String packageName) {
		// Null, names containing a space or colon, and "Display" return null without asking the
		// PackageManager.
		if (packageName == null || packageName.indexOf(" ") >= 0 || packageName.indexOf(":") >= 0
				|| packageName.equals("Display")) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			int flagsFilter = 4224;
			packageInfo = pm.getPackageInfo(packageName, flagsFilter);
		} catch (NameNotFoundException e) {
			// A package that is not installed also returns null.
			e.printStackTrace();
			return null;
		}

		return packageInfo.applicationInfo;
	}
	
	public static void logSleepProfile(Context context, String sleepProfLoc) {
		StringBuilder sb = new StringBuilder();
		sb.append("wifiOn : " + NetworkControl.isWifiOn(context) + "\n")
			.append("mobileDataOn : " + MobileDataChecker.isMobileDataEnabled(context) + "\n")
			.append("bluetoothOn : " + BluetoothControl.isBluetoothOn(context) + "\n")
			.append("ringerVibrateType : " + VibrateHelper.getVibrateState(context) + "\n")
			.append("hapticFeedbackOn : " + HapticSettings.isHapticFeedbackOn(context) + "\n")
			.append("autoSyncOn : " + ContentResolver.getMasterSyncAutomatically() + "\n")
			.append("orientationOn : " + AutoRotation.isAutoRotationOn(context) + "\n")
			.append("screenTimeout : " + ScreenSettings.getScreenTimeout(context) + "\n")
			.append("autoBrightnessOn : " + ScreenSettings.isAutoBrightnessOn(context) + "\n")
			.append("brightness : " + ScreenSettings.getScreenBrightness(context) + "\n")
			.append("silentModeOn : " + AudioHelper.isRingerNotNormal(context) + "\n")
			.append("ringerVolume : " + AudioHelper.getVolume(context) + "\n")
			.append("mediaVolume : " + VolumeControl.getVolume(context) + "\n")
			.append("killBgAppsOn : false\n");
		Log.d("SleepProfileService", "Loc: " + sleepProfLoc + ", Values ==> \n" + sb);
	}
	
	public static void logNetInterfaces() {
		Process process;
		try {
			process = Runtime.getRuntime().exec("ls sys/class/net");
			if (process == null) {
				return;
			}
	
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String intName = null;
	
				while((intName = in.readLine()) != null) {
					Log.v("NetHelper Usage", "IntfName :  " + intName);
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
	}
	
	public static void logNetcfg() {
		Process process;
		try {
			process = Runtime.getRuntime().exec("netcfg");
			if (process == null) {
				return;
			}
	
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = null;
	
				while((line = in.readLine()) != null) {
					Log.v("NetHelper Usage", "Intf Status: " + line);
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
	}

	/**
	 * A read-only mount also counts as mounted.
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
	}

	/**
	 * Support the Amazon Kindle Fire devices
	 * @return true on an Amazon Kindle device
	 */
	public static boolean isAmazonDevice() {
		return (Build.MANUFACTURER.contains("Amazon") && (Build.MODEL.startsWith("KF") || Build.MODEL.contains("Kindle")));
	}
	
	/**
	 * @param context
	 * @param usage free space percentage to show
	 */
	private static void showLowStorageNotification(Context context, String usage) {
		int notiType = SettingsStore.getAlertSoundProfileIndex(context);
		// applyNotificationSound changes the vibrate-on-ring setting, so it is saved first and
		// restored after notify.
		boolean oldVibrateWhenRinging = VibrateHelper.isVibrateOnRing(context);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(ns);
		
		Intent intent = new Intent(context, AppManagerView.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		Notification notification = new Notification();
		notification.tickerText = context.getString(R.string.low_internal_storage_alert_text, usage);
		applyNotificationSound(context, notification, notiType);
		
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.icon; 
		notification.setLatestEventInfo(context, context.getString(R.string.low_internal_storage_alert_title), notification.tickerText, contentIntent);
		// Posting with the fixed id 31 replaces any earlier low storage notification instead of
		// adding another.
		mNotificationManager.notify(31, notification);
		//Restore the VibrateWhenRinging settings
		VibrateHelper.setVibrateOnRing(context, oldVibrateWhenRinging);
	}
	
	/**
	 * checkLowStorage()
	 * 
	 * Warns the user when the used percentage has grown beyond the last warned percentage
	 * 
	 */
	public static void checkLowStorage(Context context) {
		// Used percentage is (total - available) / total * 100. For example, 14 GB used of 16 GB
		// is 87.5%. With an alert level of 85, the notification shows 12.5% free.
		double dataPartSize = getDataPartitionSize();
		double dataPartInUse = getDataPartitionUsed();
		double currentPercentage = (dataPartInUse / dataPartSize) * 100.0d;
		double diff = currentPercentage - SettingsStore.getInternalStorageAlertLevel(context);

		// The 1.0E-7 margin requires usage to be strictly above the alert level, with a little
		// room for rounding. This variant also needs shouldShowStorageAlert to be true.
		if (SettingsStore.isInternalStorageAlertEnabled(context) && (diff > 1.0E-7f) && SettingsStore.shouldShowStorageAlert(context)) {
			double freeSpace = 100.0d - currentPercentage;
			showLowStorageNotification(context, NumberFormatUtils.formatPercentWithPattern(freeSpace, "0.0"));
		}
	}
	
	public static boolean checkLowStorageAndNotify(Context context) {
		double dataPartSize = getDataPartitionSize();
		double dataPartInUse = getDataPartitionUsed();
		double currentPercentage = (dataPartInUse / dataPartSize) * 100.0d;
		double diff = currentPercentage - SettingsStore.getInternalStorageAlertLevel(context);

		// Unlike checkLowStorage, this skips shouldShowStorageAlert and returns whether the
		// notification was shown.
		if (SettingsStore.isInternalStorageAlertEnabled(context) && (diff > 1.0E-7f)) {
			double freeSpace = 100.0d - currentPercentage;
			showLowStorageNotification(context, NumberFormatUtils.formatPercentWithPattern(freeSpace, "0.0"));
			return true;
		}
		return false;
	}

	/**
	 * @param value
	 * @return true if the value is NaN
	 */
	public static boolean isInvalidValue(double value) {
		return Double.isNaN(value);
	}

	public static String formatDuration(Context aContext, long timeforConv) {
		// timeforConv is in seconds. Zero parts are left out, so 120 gives "2 minutes" and 3725
		// gives "1 hour, 2 minutes, 5 seconds".
		String returnStr = new String();
		long list = 0L;

		// if <= 1 Sec
		if (timeforConv <= 1) {
			// Zero and negative values also take the singular second.
			list = timeforConv;
			returnStr += list + " " + aContext.getString(R.string.second);
		}

		// if result is less than 1 min
		else if (timeforConv < 60) {
			list = timeforConv;
			returnStr += list + " " + aContext.getString(R.string.seconds);
		} else if ((timeforConv < 3600) && (timeforConv >= 60)) {
			long min = timeforConv / 60;
			long sec = timeforConv % 60;

			if (min > 1) {
				returnStr += min + " " + aContext.getString(R.string.minutes);
			} else if (min == 1) {
				returnStr += min + " " + aContext.getString(R.string.minute);
			}

			if (sec > 1) {
				returnStr += ", " + sec + " " + aContext.getString(R.string.seconds);
			} else if (sec == 1) {
				returnStr += ", " + sec + " " + aContext.getString(R.string.second);
			}
			
		} else if (timeforConv >= 3600) {
			long hour = timeforConv / 3600;
			long min = (timeforConv % 3600) / 60;
			long sec = (timeforConv % 3600) % 60;

			if (hour > 1) {
				returnStr += hour + " " + aContext.getString(R.string.hours);
			} else if (hour == 1) {
				returnStr += hour + " " + aContext.getString(R.string.hour);
			}

			if (min > 1) {
				returnStr += ", " + min + " " + aContext.getString(R.string.minutes);
			} else if (min == 1) {
				returnStr += ", " + min + " " + aContext.getString(R.string.minute);
			}

			if (sec > 1) {
				returnStr += ", " + sec + " " + aContext.getString(R.string.seconds);
			} else if (sec == 1) {
				returnStr += ", " + sec + " " + aContext.getString(R.string.second);
			}
		}
		return returnStr;
	}
	
	/**
	 * Starts the update service to refresh the sorted usages.
	 * @param context
	 */
	public static void startUpdateService(Context context) {
		Intent serviceIntent = new Intent(context, UpdateService.class);
		serviceIntent.putExtra("Type", 12);
		serviceIntent.putExtra("should_update_sort_usages", 1);
		context.startService(serviceIntent);
	}
	
	/**
	 * Schedule the update if the UsageTracker.isUpdating is false.
	 * @param context
	 */
	public static void scheduleUpdate(Context context) {
		// Skipped while an update is already running. The timestamp is written before the usage is
		// marked dirty and updated.
		if (!UsageTracker.isUpdating()) {
			SettingsStore.setLastNetStat(context, System.currentTimeMillis());			
			UsageTracker.markUsageDirty();
			UsageTracker.updateUsage(context, false);
			UsageTracker.checkDataLimits(context);			
		}
	}
	
	/**
	 * Apply the sound based on the sound profile.
	 * @param context
	 * @param notification
	 * @param notiType
	 */
	public static void applyNotificationSound(Context context, Notification notification, int notiType) {
		// In normal ringer mode, type 0 gives sound only, 1 vibration only, 2 both and 3 neither.
		// In vibrate mode only types 1 and 2 vibrate. Silent mode drops both. Other ringer modes
		// leave the notification untouched. Every branch also sets the vibrate-on-ring setting,
		// which callers must restore.
		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);		
		//Check the User's RingtoneMode. Based on user ringtone mode apply sound settings.
		switch (mAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT: {
				notification.sound = null;   // Set silent and no vibrate
				notification.vibrate = null;
				VibrateHelper.setVibrateOnRing(context, false);	   
				break;
			}
			
			case AudioManager.RINGER_MODE_VIBRATE: {
				notification.sound = null;
				if (notiType == 1 || notiType == 2) {
					// This assignment replaces any defaults. No sound is wanted in vibrate mode.
					notification.defaults = Notification.DEFAULT_VIBRATE;
					VibrateHelper.setVibrateOnRing(context, true);
				} 
				else {
					notification.vibrate = null;
					VibrateHelper.setVibrateOnRing(context, false);						
				}
				break;					
			}
			
			case AudioManager.RINGER_MODE_NORMAL: {
				if (notiType == 0
						|| notiType == 2) {
					notification.defaults = Notification.DEFAULT_SOUND;
				} 
				else {
					notification.sound = null;
				}
				
				if (notiType == 0
					|| notiType == 3) {
					notification.vibrate = null;
					VibrateHelper.setVibrateOnRing(context, false);		
				} 
				else {
					// Vibration in normal mode also needs the ringer vibrate setting to be on. OFF
					// and ONLY_SILENT both suppress it.
					if (mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF) {
						notification.vibrate = null;
						VibrateHelper.setVibrateOnRing(context, false);
					} 
					else if (mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
						notification.vibrate = null;
						VibrateHelper.setVibrateOnRing(context, false);						
					} 
					else {
						// OR-ing keeps DEFAULT_SOUND set by the branch above, so types with sound
						// get both.
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						VibrateHelper.setVibrateOnRing(context, true);						
					}
				}
				break;					
			}
		}
	}	

	/**
	 * @param context
	 * @return true if the phone is roaming, false otherwise or on error
	 */
	public static boolean isRoaming(Context context) {
		// Any failure, including a missing telephony service, reports not roaming.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.isNetworkRoaming();
		} catch (Exception e) {
			return false;
		}
	}
	
	public static String getNetworkTypeName(String type) {
		try {
			for ( Field field: TelephonyManager.class.getFields() ) {
				final String name = field.getName();
				// "NETWORK_TYPE_" is 13 characters long, so substring(13) keeps only the type
				// name. A null type, no match or a reflection failure returns null.
				if( name.startsWith("NETWORK_TYPE_") ) {
						//retrieve the static value of the field and decode the network type
						if ( type.equals( String.valueOf( field.get( null ) ) ) )
						return name.substring(13) ;        
				}
			}
		}
		catch (Throwable t) { }
		return null;
	}
	
	/**
	 * restartCollector
	 * 
	 * Enables and disables the Telecom Collector
	 * 
	 * @param context
	 *            Context of the action
	 */
	public static void restartCollector(Context context, boolean forceDisable) {
		// The stop-after-disabled flag is held true only while the collector is disabled and
		// re-enabled, and cleared on the way out.
		Collector.setStopAfterDisabled(context, true);
		if (!Collector.isRecoverFromForceStop(context)) {
			// Manually disable the collector here
			Collector.setEnable(context, false);
			// The recovery flag is set before re-enabling, so the restart runs only while that
			// flag is unset.
			Collector.setRecoverFromForceStop(context, true);
			Collector.setEnable(context, true);

			// Need to manually start the collector service
			context.startService(new Intent(context, CollectorService.class));
		}
		Collector.setStopAfterDisabled(context, false);
	}	
	
	public static String getStandardProfileName(Context context) {
		return context.getResources().getString(R.string.standard);
	}
	
	public static String getLeastProfileName(Context context) {
		return context.getResources().getString(R.string.least);
	}
	
	public static String getLessProfileName(Context context) {
		return context.getResources().getString(R.string.less);
	}
	
	public static AppItem getNoneProfile(Context context) {
		return new AppItem(-1, context.getResources().getString(R.string.none), 0);
	}
	
	public static AppItem getUndefinedProfile(Context context) {
		return new AppItem(-1, context.getResources().getString(R.string.undefined), 0);
	}
	
	public static AppItem getStandardUsageProfile(Context context) {
		return new AppItem(SettingsStore.getStandardProfileId(context), context.getResources().getString(R.string.standard_usage), 0);
	}
	
	public static AppItem getSleepProfile(Context context) {
		return new AppItem(SettingsStore.getSleepProfileId(context), context.getResources().getString(R.string.sleep), 0);
	}	
		
	private static AppItem getTempSleepProfile(Context context) {
		return new AppItem(SettingsStore.getTempProfileId(context), context.getResources().getString(R.string.temp_sleep), 0);
	}
	
	public static AppItem getLessUsageProfile(Context context) {
		return new AppItem(SettingsStore.getLessProfileId(context), context.getResources().getString(R.string.less_usage), 0);
	}
	
	public static AppItem getLeastUsageProfile(Context context) {
		return new AppItem(SettingsStore.getLeastProfileId(context), context.getResources().getString(R.string.least_usage), 0);
	}

	public static AppItem getLastProfile(Context context) {
		return new AppItem(SettingsStore.getLastProfileId(context), context.getResources().getString(R.string.last), 0);
	}
	
	public static AppItem createUndefinedProfile() {
		return new AppItem(-1, "Undefined", 0);
	}
	
	public static AppItem createStandardUsageProfile(Context context) {
		return new AppItem(SettingsStore.getStandardProfileId(context), "Standard Usage", 0);
	}
	
	public static AppItem createLessUsageProfile(Context context) {
		return new AppItem(SettingsStore.getLessProfileId(context), "Less Usage", 0);
	}
	
	public static AppItem createSleepProfile(Context context) {
		return new AppItem(SettingsStore.getSleepProfileId(context), "Sleep", 0);
	}	
	
	public static AppItem createLastProfile(Context context) {
		return new AppItem(SettingsStore.getLastProfileId(context), "Last", 0);
	}	
	
	public static AppItem createNoneProfile() {
		return new AppItem(-1, "None", 0);
	}
	
	/**
	 * Styles the text view as a single line marquee.
	 * 
	 * @param textView
	 */
	public static void styleMarqueeText(TextView textView) {
		textView.setTextSize(12);
		textView.setSingleLine();
		textView.setEllipsize(TruncateAt.valueOf("MARQUEE"));
		textView.setMarqueeRepeatLimit(1);
		textView.setPadding(4, 0, 4, 0);
	}	
	
	/**
	 * Update the visibility of the text view based on license.
	 * @param activity
	 */
	public static void updateLiteTextVisibility(Activity activity, boolean isFullVersionAllowed) {
		if (activity != null) {
			TextView updateTextView = (TextView) activity.findViewById(R.id.lite_text);
			if (updateTextView != null) {				
				//Android (pre 3.0) - Display the update layout for lite and expired version
				if (AppStorageAdapter.getSdkVersion() < 11) {
					if (!LicenseManager.isLicenseValid(activity)) {
						updateTextView.setVisibility(View.VISIBLE);
					}
					else {
						updateTextView.setVisibility(View.GONE);
					}
				} 
				//Android 3.0 or later - Display the update layout for lite version only.
				else {
					// From API 11 on, the lite text also needs isFullVersionAllowed. Below that,
					// an invalid license alone shows it.
					if (!LicenseManager.isLicenseValid(activity) && isFullVersionAllowed) {
						updateTextView.setVisibility(View.VISIBLE);
					}
					else {
						updateTextView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Get the localized AppItem. Here localized means the 'packageName' is localized.
	 * @param context
	 * @param appItem
	 * @return Localized AppItem. 
	 */
	public static AppItem getLocalizedProfile(Context context, AppItem appItem) {
		// Returns null for a null item. Only uid, packageName and type are copied. A built-in
		// profile gets its fixed English name in place of the resource string.
		AppItem localizedAppItem = null;
		if(appItem != null) {
			localizedAppItem = new AppItem();
			localizedAppItem.uid = appItem.uid;
			localizedAppItem.packageName = appItem.packageName;
			localizedAppItem.type = appItem.type;
			if(appItem.equals( MonitorUtils.getLeastUsageProfile(context))) {
				localizedAppItem.packageName = "Least Usage";
			}
			else if(appItem.equals(MonitorUtils.getLessUsageProfile(context))) {
				localizedAppItem.packageName = "Less Usage";
			}
			else if(appItem.equals(MonitorUtils.getStandardUsageProfile(context)))  {
				localizedAppItem.packageName = "Standard Usage";
			}
			else if(appItem.equals(MonitorUtils.getUndefinedProfile(context))) {
				localizedAppItem.packageName = "Undefined";
			}
			else if(appItem.equals(MonitorUtils.getLastProfile(context))) {
				localizedAppItem.packageName = "Last";
			}
			else if(appItem.equals(MonitorUtils.getNoneProfile(context))) {
				localizedAppItem.packageName = "None";
			}
			else if(appItem.equals(MonitorUtils.getSleepProfile(context))) {
				localizedAppItem.packageName = "Sleep";
			}
			else if(appItem.equals(MonitorUtils.getTempSleepProfile(context))) {
				localizedAppItem.packageName = "Temp Sleep";
			}	
		}
		return localizedAppItem;
	}
	
	/**
	 * Get the profile with Summary(Profile name) if it is built in. Else, keep the package name as it is.
	 * @param context
	 * @param appItem
	 * @return Localized AppItem. 
	 */
	public static AppItem getProfileWithSummary(Context context, AppItem appItem){
		
		// The reverse of getLocalizedProfile. An item with an English built-in name gets the
		// resource name, and only the least, less and standard profiles also get a label.
		AppItem localizedAppItem = null;
		if(appItem != null) {
			localizedAppItem = new AppItem();
			localizedAppItem.uid = appItem.uid;
			localizedAppItem.packageName = appItem.packageName;
			localizedAppItem.type = appItem.type;
			if(appItem.equals(new AppItem(SettingsStore.getLeastProfileId(context), "Least Usage", 0))) {				
				localizedAppItem.packageName = getLeastUsageProfile(context).packageName;
				localizedAppItem.label = getLeastProfileName(context);
			}
			else if(appItem.equals(createLessUsageProfile(context))) {
				localizedAppItem.packageName = getLessUsageProfile(context).packageName;
				localizedAppItem.label = getLessProfileName(context);
			}
			else if(appItem.equals(createStandardUsageProfile(context)))  {
				localizedAppItem.packageName = getStandardUsageProfile(context).packageName;
				localizedAppItem.label = getStandardProfileName(context);
			}
			else if(appItem.equals(createUndefinedProfile())) {
				localizedAppItem.packageName = getUndefinedProfile(context).packageName;
			}
			else if(appItem.equals(createLastProfile(context))) {
				localizedAppItem.packageName = getLastProfile(context).packageName;
			}
			else if(appItem.equals(createNoneProfile())) {
				localizedAppItem.packageName = getNoneProfile(context).packageName;
			}
			else if(appItem.equals(createSleepProfile(context))) {
				localizedAppItem.packageName = getSleepProfile(context).packageName;
			}
			else if(appItem.equals(new AppItem(SettingsStore.getTempProfileId(context), "Temp Sleep", 0))) {
				localizedAppItem.packageName = getTempSleepProfile(context).packageName;
			}		
		}
		return localizedAppItem;
	}
	
	
	/**
	 * Maps a built-in usage profile name to its savings label.
	 * 
	 * @param label
	 *            the profile name
	 * @return the savings label, or the given name if it has none
	 */
	public static String toSavingsLabel(String label) {
		// Matching is exact and case-sensitive. Other names pass through unchanged, and a null
		// label throws.
		if (label.equals("Least Usage")) {
			label = "Maximum Savings";
		} 
		else if (label.equals("Less Usage")) {
			label = "Aggressive Savings";
		} 
		else if (label.equals("Standard Usage")) {
			label = "Standard Savings";
		}	
		return label;
	}
		
	/**
	 * For example, -5 becomes 0 and 130 becomes 100.
	 */
	public static int clampPercent(int percent) {
		if (percent < 0)
			percent = 0;
		else if (percent > 100)
			percent = 100;
		return percent;
	}
	
	/**
	 * Replace the tab strip drawables with a transparent drawable.
	 * @param tabWidget
	 * @param leftStripDrawableId
	 * @param rightStripDrawableId
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void setTabStripDrawables(TabWidget tabWidget, int leftStripDrawableId , int rightStripDrawableId)
	{
		// Replace tab bottom left and bottom right drawable by the transparent drawable
		// for the android versions below FroYo
		if(AppStorageAdapter.getSdkVersion() < 8)
		{
			// Below API 8 the strip drawables are only reachable through private fields. Any
			// reflection failure is logged and leaves the default strips.
			try
			{
				//	Replace bottom left and bottom right drawable in the TabWidget
				//	Get the private fields of interest by reflection and replace them with a transparent image
				//	Make the fields accessible
				Field bottomLeftStrip;
				Field bottomRightStrip;
				bottomLeftStrip = tabWidget.getClass().getDeclaredField("mBottomLeftStrip"); 
				bottomRightStrip = tabWidget.getClass().getDeclaredField("mBottomRightStrip"); 
				// The fields are private, so set would throw IllegalAccessException without this.
				if (!bottomLeftStrip.isAccessible()) {
					bottomLeftStrip.setAccessible(true);
				}
				if (!bottomRightStrip.isAccessible()) {
					bottomRightStrip.setAccessible(true);
				}
				//	Replace the fields with a transparent drawable
				bottomLeftStrip.set(tabWidget, tabWidget.getResources().getDrawable(R.drawable.transparent));
				bottomRightStrip.set(tabWidget, tabWidget.getResources().getDrawable(R.drawable.transparent));
			} 
			catch(NoSuchFieldException exp) {
				LogUtil.logDebugTagged("CommonUtils", "Unable to locate Fields" + exp.getMessage());
			}
			catch(NotFoundException exp) {
				LogUtil.logDebugTagged("CommonUtils", "Exception : Not Found" + exp.getMessage());
			}
			catch (IllegalAccessException exp) {
				LogUtil.logDebugTagged("CommonUtils", "Unable to access resources" + exp.getMessage());
			}  
			catch (IllegalArgumentException exp) {
				LogUtil.logDebugTagged("CommonUtils", "Unable to access arguments" + exp.getMessage());
			}  
		}
		else
		{
			//	These methods are available from API level 8.
			tabWidget.setLeftStripDrawable(tabWidget.getResources().getDrawable(R.drawable.transparent));
			tabWidget.setRightStripDrawable(tabWidget.getResources().getDrawable(R.drawable.transparent));
		}
	}
	
	
	/**
	 * Send an intent to savings service (if applicable) to change profile used
	 * 
	 * @param context
	 *            Application context
	 * @param profile
	 *            Profile to be used after change
	 */
	public static void applyProfile(Context context, AppItem profile) {
		// profile must not be null, because getLocalizedProfile returns null for it and
		// packageName would then throw.
		PingHelper.setLatestBatteryProfileName(context, toSavingsLabel(getLocalizedProfile(context, profile).packageName));
    }
}
