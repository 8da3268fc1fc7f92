/*
 * Persists app icons as 36x36 PNG files in a private "app_icons" directory, one file per package
 * name, and reads them back as drawables. Every path is built from the directory that getIconDir
 * memoizes, the R.string.specialSlash resource and the package name. cacheAppIcon and
 * cacheDrawable write a file only when none exists yet, so an icon stays on disk until deleteIcon
 * removes it. getAppIcon reads the cached file first. If there is none, it falls back to the
 * package manager and caches what it loads there. For packages that are not installed, it falls
 * back to a bundled default icon.
 */
package com.lanretro.monitor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lanretro.monitor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AppIconCache {
	
	private static Map<String, AppNameAndIcon> iconCache = new HashMap<String, AppNameAndIcon>();
	
	public static boolean namesEnabled = false;
	public static boolean iconsEnabled = false;

	public static Locale locale = null;
	
	/**
	 * Memoized absolute path of the icon directory; it is null until the first getIconDir call and
	 * again after reset.
	 */
	private static String iconDir = null;
	
	/**
	 * Empties and drops the map and forgets the locale and the directory path, so the next
	 * getIconDir call resolves the directory again from the Context it is given.
	 */
	public static void reset() {
		if (iconCache != null) {
			iconCache.clear();
			iconCache = null;
		}
		locale = null;
		iconDir = null;
	}
	
	/**
	 * Context.getDir creates the directory when it is missing; the path comes from the first
	 * Context passed and is reused after that.
	 */
	private static String getIconDir(Context context) {
		if (iconDir == null) {
			iconDir = context.getDir("app_icons", Context.MODE_PRIVATE).getAbsolutePath();
		}
		return iconDir;
	}
	
	/**
	 * Writes the application's icon only when its file does not exist yet; an existing file is
	 * never overwritten, so an updated icon needs deleteIcon first.
	 */
	public static void cacheAppIcon(Context context, ApplicationInfo appInfo, PackageManager pm) {
		String path = getIconDir(context) + context.getResources().getString(R.string.specialSlash) + appInfo.packageName;
		File file = new File(path);
		// The existence check is the write-once guard: an existing file returns early, and a
		// failed createNewFile returns without writing anything.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} else {
			return;
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
			return;
		}
		// The icon is rasterised at 36x36 and encoded as lossless PNG, so the quality argument 0
		// loses no detail; the bitmap is recycled right away because only the encoded bytes are
		// kept.
		Bitmap bitmap = drawableToBitmap(appInfo.loadIcon(pm));
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		bitmap.recycle();
		try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same write-once logic as cacheAppIcon, but for a drawable already in hand, which
	 * lets getAppIcon store the icon it just loaded without loading it again.
	 */
	public static void cacheDrawable(Context context, Drawable drawable, String packageName) {
		String path = getIconDir(context) + context.getResources().getString(R.string.specialSlash) + packageName;
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} else {
			return;
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
			return;
		}
		Bitmap bitmap = drawableToBitmap(drawable);
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		bitmap.recycle();
		try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders any drawable into a fixed 36x36 bitmap by stretching it through setBounds;
	 * non-opaque drawables get ARGB_8888 to keep their transparency, and opaque ones use the
	 * smaller RGB_565.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap = Bitmap.createBitmap(36, 36,							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888	: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// setBounds changes the caller's drawable, which keeps these 36x36 bounds after the call.
		drawable.setBounds(0, 0, 36, 36);
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Picks a source through routingToCase: 0 when the cache file opens, 1 when it is missing but
	 * the package manager knows the package, and 2 when the package is not installed. For example,
	 * a newly installed app with no file takes case 1, its icon is written to disk, and the next
	 * call takes case 0.
	 */
	public static Drawable getAppIcon(Context context, String packageName) {
	
		String path = getIconDir(context) + context.getResources().getString(R.string.specialSlash) + packageName;
		FileInputStream inputStream;
		int routingToCase = 0;
		PackageInfo packageInfo = null;
		try {
			inputStream = new FileInputStream(path);
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
			try {
				packageInfo = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_PERMISSIONS| PackageManager.GET_META_DATA);
				routingToCase = 1;
				inputStream = null;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				routingToCase = 2;
				inputStream = null;
			}
		}
		Drawable toReturnDrawable = null;
		if (routingToCase == 0) {
			//case 0: cached icon file
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);   
			toReturnDrawable = new BitmapDrawable(bitmap); 
		} else if (routingToCase == 1) {
			//case 1: locates in the package manager
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			toReturnDrawable = applicationInfo.loadIcon(context.getPackageManager());
			cacheDrawable(context, toReturnDrawable, packageName);
		} else if (routingToCase == 2) {
			//case 2: uninstalled
			toReturnDrawable = context.getResources().getDrawable(R.drawable.default_app_icon);
		}
		// Only case 0 leaves a stream open, because the other cases set it to null, so this closes
		// just the cache file.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return toReturnDrawable;
	}
	
	/**
	 * Removes the cached file so the next getAppIcon reloads the icon from the package manager; a
	 * missing file is ignored, and the result of delete is not checked.
	 */
	public static void deleteIcon(Context context, String packageName) {
		File file = new File(getIconDir(context) + context.getResources().getString(R.string.specialSlash) + packageName);
		if (file.exists()) {
			file.delete();
		}
		return ;
	}
}
