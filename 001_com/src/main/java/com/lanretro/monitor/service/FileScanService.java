package com.lanretro.monitor.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.lanretro.monitor.apps.PackageDataCache;
import com.lanretro.monitor.utils.MountPoints;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FileScanService extends CustomizableIntentService
{
    private boolean cancelled = false;
    private int foundCount;
    private FileFilter filter;
    private PackageDataCache tracker;
    private ArrayList<String> pendingPaths = new ArrayList<String>();
    private boolean scanComplete = false;
    private String storageDir;
    private final FileScanBinder binder; //binder handed to bound clients
    
    public FileScanService()
    {
    	storageDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "myApps";
    	binder = new FileScanBinder(this);
	}
    
    public final void cancel()
    {
        cancelled = true;
    }
    
    public final boolean isDone()
    { //no more data available for consumer
        synchronized(pendingPaths)
        {
            return scanComplete && pendingPaths.isEmpty();
        }
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
    	return binder;
    }
    
    public final String[] takePendingPaths()
    { //delivers the new paths and clears the list
        String[] result;
        synchronized(pendingPaths)
        {
            result = pendingPaths.toArray(new String[0]);
            pendingPaths.clear();
        }
        return result;
    }

    private void scanDirectory(File current, boolean isRoot)
    {
        if(!cancelled && (isRoot || !current.getPath().equals(storageDir)))
        { //the myApps folder is only scanned as a root
          // only check if there are new or changed apps
            File[] children = current.listFiles(filter);
            boolean hasPendingData = false;
            if(children != null)
            { //unreadable folders are skipped
                for(int i = 0; i < children.length; i++)
                {
                    if(cancelled)
                        return;
                    if(children[i].isDirectory())
                        scanDirectory(children[i], isRoot);
                    else
                    { //file found only when there is no data in cache
                        if(!tracker.hasData(children[i].getPath()))
                        {
                            ++foundCount;
                            hasPendingData = true;
                            synchronized(pendingPaths)
                            {   //consumers read the list from other threads
                                pendingPaths.add(children[i].getPath());
                            }
                        }
                        else if(!tracker.isFileValid(children[i].getPath()))
                        {   //in case the file is changed
                            ++foundCount;
                            hasPendingData = true;
                            
                            synchronized(tracker)
                            {
                                tracker.removeData(children[i].getPath());
                            }
                            synchronized(pendingPaths)
                            {   //re-scan this file
                                pendingPaths.add(children[i].getPath());
                            }
                        }
                    }
                }
                
                if(hasPendingData)
                { //send a file-found in case there are pending data
                    sendPendingIntent(new Intent("com.lanretro.monitor.FILE_FOUND"));
                }
            }
        }
    }
    
    private void sendPendingIntent(Intent iData)
    { //broadcasts the intent through a pending intent
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, iData, PendingIntent.FLAG_UPDATE_CURRENT);
        try
        {
            pi.send();
        }
        catch(PendingIntent.CanceledException ce)
        {
            ce.printStackTrace();
        }
    }
    
    @Override
    protected final int getThreadPriority()
    {
        return 11;
    }
    
    @Override
    protected final void handleIntent(Intent intent)
    {   //paths from the extras, otherwise all mount points
        String[] paths = intent.getStringArrayExtra("path");
        if(paths == null)
        {
            ArrayList<String> mountPoints = MountPoints.getAllMountPoints();
            paths = new String[mountPoints.size()];
            mountPoints.toArray(paths);
        }
        
        String fileExt = intent.getStringExtra("extension");
        if(fileExt == null)
            fileExt = ".apk";
        else fileExt = fileExt.toLowerCase();
        
        if(paths != null)
        { //will check file cache for old entries, and delete unneeded icons
          //this only needs to be done once
            if(tracker == null)
            {
                tracker = PackageDataCache.getInstance(this);
                tracker.loadFiles();
                tracker.deleteOrphanedIcons();
            }
            
            cancelled = false;
            scanComplete = false;
            filter = new ExtensionFileFilter(this, fileExt);
            foundCount = 0;
            pendingPaths.clear();
            //scan the myApps folder on external storage first
            scanDirectory(new File(storageDir), true);
            
            for(String path : paths)
                scanDirectory(new File(path), false); //scan external folders
            
            Log.d("HouseKeeper", "Scanning complete," + foundCount + " new files found!");
            scanComplete = true;
            Intent iScanComplete = new Intent("com.lanretro.monitor.SCAN_COMPLETE");
            iScanComplete.putExtra("number", foundCount);
            sendPendingIntent(iScanComplete);
        }
    }
}
