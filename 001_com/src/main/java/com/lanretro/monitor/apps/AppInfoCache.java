/*
 * Process-wide cache of app labels, icons and excluded package names, filled from the
 * installed-apps content provider and completed lazily per package. loadLabelsAndIcons and
 * loadExcludedPackages fill their fields only while those are null, so loaded data stays until
 * clear is called. clear also drops the singleton, so the next getInstance starts empty. getIcon
 * and getLabel depend on loadLabelsAndIcons having run: while the maps are null they return a
 * default icon or the bare package name and cache nothing.
 */
package com.lanretro.monitor.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.AppIconCache;
import com.lanretro.monitor.utils.InstalledAppsUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppInfoCache {
  
  /**
   * Created lazily in getInstance without any locking.
   */
  private static AppInfoCache instance = null;
  
  /**
   * Maps keyed by package name; null means not loaded, which getIcon and getLabel treat as caching
   * being off.
   */
  public Map<String, Drawable> icons = null;
  
  public Map<String, String> labels = null;
  
  /**
   * Package names whose is_excluded column is 1 or 2; null until loadExcludedPackages runs.
   */
  public Set<String> excludedPackages;
  
  private AppInfoCache() {
    
  }
  
  public static AppInfoCache getInstance(Context context) {
    if(instance == null) {
      instance = new AppInfoCache();
    }
    
    return instance;
  }
  
  /**
   * Load excluded package list into excludedPackages, if not loaded yet
   * @param context 
   */
  public void loadExcludedPackages(Context context) {
    if(excludedPackages == null) {
      excludedPackages = new HashSet<String>();
      // Only rows with is_excluded 1 or 2 are selected, and only their pkg_name is read.
      Cursor cursor = context.getContentResolver().query(
          InstalledAppsUtils.INSTALLED_APPS_URI, new String[]{"is_excluded","pkg_name"}, 
          "is_excluded=1 OR is_excluded=2"
          , null, null);
      if(cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        
        int pkgIndex = cursor.getColumnIndex("pkg_name");
        // Walks exactly getCount rows starting from the first; repeated package names collapse
        // into one set entry.
        for(int i = 0; i < cursor.getCount(); i++) {
          String pkgName = cursor.getString(pkgIndex);
          excludedPackages.add(pkgName);
          
          cursor.moveToNext();
        }
        
        cursor.close();
      }
    }
  }
  
  /**
   * Load package icons and labels from storage
   * @param context
   */
  public void loadLabelsAndIcons(Context context) {
    // Both maps are rebuilt together whenever either is missing, so they always cover the same
    // packages.
    if(icons == null || labels == null) {
      if(icons != null) {
        icons.clear();
        icons = null;
      }
      
      if(labels != null) {
        labels.clear();
        labels = null;
      }
      
      icons = new HashMap<String, Drawable>();
      labels = new HashMap<String, String>();
      
      Cursor cursor = context.getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI, new String[]{"app_label","pkg_name"}, 
          null, null, null);
      if(cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        
        int labelIndex = cursor.getColumnIndex("app_label");
        int pkgIndex = cursor.getColumnIndex("pkg_name");
        for(int i = 0; i < cursor.getCount(); i++) {
          String label = cursor.getString(labelIndex);
          String pkgName = cursor.getString(pkgIndex);
          labels.put(pkgName, label);
          // Each row's icon is fetched up front, one icon lookup per installed app.
          icons.put(pkgName, AppIconCache.getAppIcon(context, pkgName));
          
          cursor.moveToNext();
        }
        
        cursor.close();
      }
    }
  }
  
  /**
   * Returns an icon based on the package name
   * @param pkgName
   */
  public Drawable getIcon(Context context, String pkgName) {
    Drawable icon = null;
    if(icons != null) {
      // A miss fetches and stores the icon even when the lookup gives null, so later calls reuse
      // that stored value without retrying.
      if(!icons.containsKey(pkgName)) {
        icon = AppIconCache.getAppIcon(context, pkgName);
        icons.put(pkgName, icon);
      } else {
        icon = icons.get(pkgName);
      }
    } else {
      // Without loaded maps a default icon is returned and nothing is cached.
      icon = context.getResources().getDrawable(R.drawable.default_app_icon);
    }
    
    return icon;
  }
  
  /**
   * Returns the cached display name for the package name; when it is not cached yet,
   * the label is loaded into the cache and the package name itself is returned
   * @param context
   * @param pkgName
   */
  public String getLabel(Context context, String pkgName) {
    String appName = pkgName;
    if(labels != null) {
      // On a miss the label is stored but this call still returns the package name, and only the
      // next call returns the label; when no ApplicationInfo is found nothing is stored and the
      // package name keeps being returned.
      if(!labels.containsKey(pkgName)) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = MonitorUtils.getApplicationInfo(context, pkgName);
        if(info != null) {
          String label = info.loadLabel(packageManager).toString();
          labels.put(pkgName, label);
        }
      } else {
        appName = labels.get(pkgName);
      }
    }
    
    return appName;
  }
  
  public void clear() {
    if(icons != null) {
      icons.clear();
      icons = null;
    }
    
    if(labels != null) {
      labels.clear();
      labels = null;
    }
    
    if(excludedPackages != null) {
      excludedPackages.clear();
      excludedPackages = null;
    }
    
    // Holders of the old reference keep an instance whose fields are now null.
    instance = null;
  }
}
