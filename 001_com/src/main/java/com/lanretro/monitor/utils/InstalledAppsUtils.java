/*
 * Provides helpers around the installed-apps content provider at INSTALLED_APPS_URI and the
 * default shared preferences. Package lookups return null instead of throwing when a package is
 * unknown. syncInstalledApps compares provider row counts with what the package manager reports
 * and starts InstalledAppsInfoUpdateService when they differ. requestAppsInfoRefresh starts the
 * same service with another event code. Preference entries record whether the installed and system
 * app tables have been filled and which display language was last saved, so that a locale change
 * can be detected.
 */
package com.lanretro.monitor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.service.InstalledAppsInfoUpdateService;

import java.util.List;

public final class InstalledAppsUtils {
	public static final Uri INSTALLED_APPS_URI = Uri.parse("content://com.lanretro.monitor/installappsinfo");
	
	/**
	 * Requests permissions and meta-data along with the package; a NameNotFoundException is logged
	 * and turned into null, so callers must check the result.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS| PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			Log.e("InstalledApps", "Package Name not found" + e.getMessage());
		}
		return packageInfo;
	}
	
	/**
	 * Does the same lookup as the Context overload, for callers that already hold a
	 * PackageManager.
	 */
	public static PackageInfo getPackageInfo(String packageName, PackageManager packageManager) {
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS| PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			Log.e("InstalledApps", "Package Name not found" + e.getMessage());
		}
		return packageInfo;
	}
	
	/**
	 * Returns true only when a saved language exists and differs from the current one. On the
	 * first call the read yields the default "First launch", so the current language is saved and
	 * false is returned. If English was saved and the device now shows another language, every
	 * call returns true until saveLocale stores the new one.
	 */
	public static boolean checkLocaleChanged (Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		//if it returns true, locale has been changed.
		if (preferences.getString("current_locale_display_laguage", "First launch").equals("First launch")) {
			//called the first time
			preferences.edit().putString("current_locale_display_laguage", context.getResources().getConfiguration().locale.getDisplayLanguage()).commit();
			return false;
		} else if (!preferences.getString("current_locale_display_laguage", "First launch").equals(context.getResources().getConfiguration().locale.getDisplayLanguage())) {
			//env changed
			return true;
		} else {
			//env not changed
			return false;
		}
	}

	/**
	 * Saves the current display language, so checkLocaleChanged returns false until the language
	 * changes again.
	 */
	public static void saveLocale(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString("current_locale_display_laguage", context.getResources().getConfiguration().locale.getDisplayLanguage()).commit();
		return;
	}

	/**
	 * Runs two independent count checks. The first compares rows with install_type 0 or 1 against
	 * all installed applications. The second compares rows with install_type 0 against the
	 * non-system apps counted by countVisibleApps. Each mismatch starts the service once with
	 * event 201 and its own action, 301 or 302. For example, 120 installed apps against 118 rows
	 * starts action 301. Only row counts matter here, not the requested columns.
	 */
	public static void syncInstalledApps(Context context) {
		//synchronize the installed apps
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		final String[] requestedColumns = {"pkg_name", "version"};
		Cursor cursor = context.getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI, requestedColumns, "install_type= 0 OR install_type= 1", null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (packages.size() != cursor.getCount()) {
				Intent intent = new Intent(context, InstalledAppsInfoUpdateService.class);
				intent.putExtra("event_type", 201);
				intent.putExtra("action_type", 301);
				context.startService(intent);
			}
			cursor.close();
		}
		final String[] requestedColumns1 = {"pkg_name", "version"};
		cursor = context.getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI, requestedColumns1, "install_type= 0", null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (InstalledAppsUtils.countVisibleApps(context) != cursor.getCount()) {
				Intent intent = new Intent(context, InstalledAppsInfoUpdateService.class);
				intent.putExtra("event_type", 201);
				intent.putExtra("action_type", 302);
				context.startService(intent);
			}
			cursor.close();
		}
		packages.clear();		
		return ;
	}

	//return true if the installedAppsTable has been initialized
	public static boolean isInstalledAppsTableInited (Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("is_installed_apps_table_inited", false);		
	}

	/**
	 * Reads the flag that setSysAppsTableInited writes; it is false until that method has run.
	 */
	public static boolean isSysAppsTableInited (Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("is_sys_apps_table_inited", false);		
	}
	
	/**
	 * commit writes synchronously, so the flag is stored before this method returns.
	 */
	public static void setInstalledAppsTableInited(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean("is_installed_apps_table_inited", true).commit();
	}
	
	public static void setSysAppsTableInited(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean("is_sys_apps_table_inited", true).commit();
	}
	
	
	/** 
	 * Gets the number of visible apps.
	 * 
	 * @param context 
	 * @return
	 * number of visible apps
	 */
	private static int countVisibleApps(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		int len = 0;
		// Counts each package that AppActions.isSystemApp rejects, which is the number
		// syncInstalledApps compares with the install_type 0 rows.
		for (ApplicationInfo pkg: packages) {
			if (!AppActions.isSystemApp(pkg)) {
				len++;
			}
		}
		return len;
	}
	
	/**
	 * Starts the update service with event 202 and no action code, unlike the two requests from
	 * syncInstalledApps.
	 */
	public static void requestAppsInfoRefresh(Context context) {
		Intent intent = new Intent(context, InstalledAppsInfoUpdateService.class);
		intent.putExtra("event_type", 202);
		context.startService(intent);
	}

	/**
	 * True when the provider has at least one row of any install type; a null cursor counts as no
	 * data.
	 */
	public static boolean hasInstalledAppsData(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(INSTALLED_APPS_URI, new String[] {"pkg_name"}, null, null, null);
		boolean result;
		if (cursor != null) {
			result = cursor.getCount() != 0;
			cursor.close();
		} else {
			result = false;
		}
		return result;
	}
	
}
