/*
 * Background worker that fills the installer's APK list and supplies icons. run() checks external
 * storage, restores from the cache when it is fresh, scans for APK files and writes the cache,
 * posting status Runnables to the UI thread along the way. It then loops: it drains pendingPaths
 * into groups, loads one missing icon per round and waits on installer.monitor, which
 * ApkListAdapter notifies when a row needs an icon.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanretro.monitor.service.FileScanService;
import com.lanretro.monitor.utils.MountPoints;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

final class HouseKeeperTask
  implements Runnable
{
  /**
   * Set when a parsed file has been added to the cache data and cleared once the cache is written,
   * so a write happens only after real additions.
   */
  private boolean cacheDirty;
  final ApkInstaller installer;

  HouseKeeperTask(ApkInstaller installer)
  {
    this.installer = installer;
    this.cacheDirty = false;
  }

  private void processAllPending()
  {
	  // repeats until no group is left waiting for an icon
	  while (processNextPending() != null)
		  ;
  }
  
  /**
   * Does one round of work and returns the group it tried to load an icon for, or null when
   * stopped or when no group awaits one.
   */
  private AppGroup processNextPending()
  {
	  ArrayList newPaths = null;
	  AppGroup localAppGroup = null;
	  PackageInfo localPackageInfo;
	
	  // Paths are copied and cleared under the lock, so the slower parsing below runs without
	  // holding it.
	  synchronized (installer.pendingPaths)
	  {	    	  
		  boolean isEmpty = installer.pendingPaths.isEmpty();
		  if (isEmpty)
			 newPaths = null;
		  else {
		      Log.d("HouseKeeper", installer.pendingPaths.size() + " new items found!");
		      newPaths = new ArrayList();
			  newPaths.addAll(installer.pendingPaths);
			  installer.pendingPaths.clear();
		  }
	  }
	  
	  
	  if (newPaths != null && (!newPaths.isEmpty())) {	  
		  String tempPath;
		
		  for(Iterator iterator = newPaths.iterator(); iterator.hasNext();)
		  {
			  tempPath = (String)iterator.next();
			  // A file that parseFile cannot turn into a group is logged and skipped; each parsed
			  // group is recorded in the cache data and passed to ApkInstaller.insertGroup.
			  AppGroup temp = installer.parseFile(new File(tempPath), installer);
			  if (temp != null)
			  {
				  installer.cacheManager.putData(temp.getRepresentative());
				  ApkInstaller.insertGroup(installer, temp);
				  this.cacheDirty = true;
				  Log.d("HouseKeeper", "Adding file:" + tempPath);
			  }
			  else
			  {
				  Log.d("HouseKeeper", "Can not add file:" + tempPath);
			  }
		  }
		
		  installer.runOnUiThread(new FilterListUpdater(this));
	  }
	  
	  // A write needs both an addition by this task and the cache manager reporting unsaved
	  // changes; anything else that locks pendingPaths waits until the write ends.
	  if (this.cacheDirty && installer.cacheManager.isDirty())
	  {
	      Log.d("HouseKeeper", "Write cache files this time!");
	      
	      synchronized (installer.pendingPaths)
	      {
	    	  installer.writeCache();
	    	  this.cacheDirty = false;
	      }
	  }
	  else if (newPaths != null)
	  {
		 Log.d("HouseKeeper", "Will not write cache files this time.(" + newPaths.size() + " new files found)");
	  }
	  	  
	  AppGroup localAppGroup4;
	  AppGroup tempGroup;
	  
	  // Among groups with no icon and a positive rank, picks the highest rank. Ranks are request
	  // times from ApkListAdapter, so with ranks 1000 and 2000 the group stamped 2000, the latest
	  // request, is served first.
	  synchronized (installer.appGroups)
	  {
		  tempGroup = null;
		  for (Iterator group = installer.appGroups.values().iterator(); group.hasNext();)
		  {
			  localAppGroup4 = (AppGroup)group.next();
			  if ((localAppGroup4.icon != null) || (localAppGroup4.rank <= 0L))
				 continue;
			  if (tempGroup == null)
				 tempGroup = localAppGroup4;
			  else if (tempGroup.rank < localAppGroup4.rank)
				 tempGroup = localAppGroup4;
		  }
	  }

	  if ((installer.stopped) || (tempGroup == null))
		  return null;
	  tempGroup.rank = -1L;   // marks the group as handled so it is not picked again
	  
	  Resources tempRes;
	  
	  // The icon cache is tried before the APK is opened, and a decoded cached icon ends this
	  // round at once.
	  String cachedIcon = installer.cacheManager.getIconPath(tempGroup.packageName, tempGroup.getRepresentative().versionCode, tempGroup.getSize());
	  if ((cachedIcon != null) && ((tempGroup.icon = Drawable.createFromPath(cachedIcon)) != null))
	  {
	    installer.updateView();
	    localAppGroup = tempGroup;
	    return localAppGroup;
	  }
	  
	  try
	  {
	    // An AssetManager pointed at the APK through the reflective addAssetPath call lets a
	    // Resources object read the package's own drawables, using this app's display metrics and
	    // configuration.
	    tempRes = installer.getResources();
	    Class localClass1 = Class.forName("android.content.res.AssetManager");
	    AssetManager tempAssetManager = (AssetManager)localClass1.newInstance();
	    localClass1.getMethod("addAssetPath", new Class[] { String.class }).invoke(tempAssetManager, new Object[] { tempGroup.getRepresentative().file });
	    
	    Resources localResources2 = new Resources(tempAssetManager, tempRes.getDisplayMetrics(), tempRes.getConfiguration());

	    // PackageParser is reached by reflection; parsePackage is called with flags 1, and the
	    // applicationInfo field of its result gives the icon resource id.
	    Class packageParserClass = Class.forName("android.content.pm.PackageParser");
	    	    
	    Object packageParser = packageParserClass.getConstructor(new Class[] { String.class }).newInstance(tempGroup.getRepresentative().file);
	    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
	    localDisplayMetrics.setToDefaults();
	    Method localMethod = packageParserClass.getDeclaredMethod("parsePackage", new Class[] { File.class, String.class, DisplayMetrics.class, Integer.TYPE });
	    Object localObject3 = localMethod.invoke(packageParser, new Object[] { new File(tempGroup.getRepresentative().file), tempGroup.getRepresentative().file, localDisplayMetrics, Integer.valueOf(1) });
	    Field localField2 = localObject3.getClass().getDeclaredField("applicationInfo");
	    ApplicationInfo localApplicationInfo1 = (ApplicationInfo)localField2.get(localObject3);
	    if (localApplicationInfo1.icon > 0)
	    	tempGroup.iconResId = localApplicationInfo1.icon;
	    // When the parser yields no icon id, PackageManager.getPackageArchiveInfo serves as a
	    // second source.
	    if (tempGroup.iconResId <= 0)
	    {
	    	localPackageInfo = installer.getPackageManager().getPackageArchiveInfo(tempGroup.getRepresentative().file, 0);
	    	if ((localPackageInfo != null) && (localPackageInfo.applicationInfo != null)) {
	    		tempGroup.iconResId = localPackageInfo.applicationInfo.icon;
	    	}
	    }  

	    // A loaded icon is saved to the icon cache under package name, version code and size, so
	    // later lookups find it without parsing.
	    if (tempGroup.iconResId > 0) {
	        try {
	            tempGroup.icon = localResources2.getDrawable(tempGroup.iconResId);
	            if (tempGroup.icon != null)
	            {
	            	installer.cacheManager.saveIcon(tempGroup.packageName, tempGroup.getRepresentative().versionCode, tempGroup.getSize(), tempGroup.icon);
	            	installer.updateView();
	            	return tempGroup;
	            }
	          } catch (Resources.NotFoundException e) {
	        	  e.printStackTrace();
	          } 
	    }
	  }
	  catch (ClassNotFoundException e1)
	  {
		  Log.e("ApkInstaller", "The classes are not found" + e1.getMessage());
	  }
	  catch (NoSuchMethodException e2)
	  {
		  Log.e("ApkInstaller", "Unable to find Method" + e2.getMessage());
	  }
	  catch (InvocationTargetException e3)
	  {
		Log.e("ApkInstaller", "Unable to Invoke Target" + e3.getMessage());
	  }
	  catch (IllegalAccessException e4)
	  {
		Log.e("ApkInstaller", "Method not accessible" + e4.getMessage());
	  }
	  catch (NoSuchFieldException e5)
	  {
		Log.e("ApkInstaller", "Unable to locate Field" + e5.getMessage());
	  }
	  catch (IllegalArgumentException e6)
	  {
		Log.e("ApkInstaller", "Argument not valid" + e6.getMessage());
	  }
	  catch (InstantiationException e7)
	  {
		Log.e("ApkInstaller", "The class cannot be instantiated" + e7.getMessage());
	  }
	  // Reached when no icon could be loaded or a reflection step failed. Returning the group
	  // rather than null keeps processAllPending going, and its rank of -1 keeps it from being
	  // chosen again.
	  return tempGroup;
  }

  public final void run()
  {
    // Priority 10 is Android's background thread priority, which keeps the scan from competing
    // with the UI thread.
    android.os.Process.setThreadPriority(10);
    // Cleared so that ApkListAdapter makes no icon requests until ScanFinishedUpdater sets it
    // again.
    installer.listReady = false;
	
    boolean flag;
    String state = Environment.getExternalStorageState();
    // "mounted" and "mounted_ro" are the readable storage states; in any other state a toast is
    // posted and the scan is skipped.
    if (state.equals("mounted") || state.equals("mounted_ro"))
    {
    	flag = true;
    } 
    else
    {
    	
    	installer.runOnUiThread(new SdCardNotMountedUpdater(this));
    	flag = false;
    }
	  
    if (!installer.stopped && flag)
    {	    
    	installer.runOnUiThread(new ScanningStatusUpdater(this));
    				
	    if (!installer.stopped)
	    {
		    if (Log.isLoggable("HouseKeeper", 3))
		    {
		    	Log.d("HouseKeeper", "Scanning SD card for APK files...");
		    } 
		    // hasSdCardApks is true only when the cache is fresh and loads at least one file, and
		    // ApkFileFilter then skips the APKs the cache holds.
		    if (installer.cacheManager.isCacheFresh())
		    {	
			    ArrayList files = installer.cacheManager.loadFiles();	   
			    if ((files != null) && (!files.isEmpty()))
			        installer.hasSdCardApks = true;
			    else 
			    	installer.hasSdCardApks = false;    	
		    }
		    else
		    	installer.hasSdCardApks = false;
			Log.d("HouseKeeper", "" + installer.hasSdCardApks);
		    long itemsCountInCache = System.currentTimeMillis();
		    ApkInstaller.scanSdCard(installer, installer);
		    Log.d("HouseKeeper", "Time consumed for scanning:" + (System.currentTimeMillis() - itemsCountInCache) + " millis");
		    
		    if (!installer.stopped) {
		        installer.scanning = true;
		        if (installer.stopped) {
		        }
		    }
	    }
	
	    if (!installer.stopped) {
	        installer.writeCache();
	        installer.runOnUiThread(new ScanFinishedUpdater(this));

		      // When the list came from the cache, FileScanService is started over every mount
		      // point for ".apk" files and bound with flag 1, BIND_AUTO_CREATE, with the installer
		      // as its ServiceConnection.
		      if (installer.hasSdCardApks)
		      {
		    	  Intent intent = new Intent(installer, FileScanService.class);
		    	  ArrayList mountPoints = MountPoints.getAllMountPoints();
		    	  intent.putExtra("path", (String[]) mountPoints.toArray(new String[mountPoints.size()]));
		    	  intent.putExtra("extension", ".apk");
		    	  if (installer.stopped) {
		    		  return;
		    	  }
		    	  Log.d("HouseKeeper", "Starting File Scan service ...");
		    	  installer.startService(intent);
		    	  installer.getApplicationContext().bindService(intent, installer, 1);
		      }               
	    }
	}
    
    // Each pass drains pending work, then sleeps on installer.monitor until a notify arrives, such
    // as ApkListAdapter asking for an icon.
    while (true) {
    	if (installer.stopped) {
    		return;
    	}
    	processAllPending();
    	
    	// stopped and the interrupt flag are checked under the monitor lock just before waiting.
    	// An InterruptedException from wait does not end the loop, which goes back to the stopped
    	// check at its top.
    	synchronized (installer.monitor) {
	        if (Thread.currentThread().isInterrupted()) {
	        	return;
	        } else if (installer.stopped) {
	        	return;
	        } else {
	        	try {
	        		installer.monitor.wait();
	        	} catch (InterruptedException e2) {
	        		Thread.interrupted();
	        	}
	        }
    	}
    }    
}
}
