package com.lanretro.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.utils.MonitorUtils;

final class CacheClearHandler extends Handler {
    final StartActivity activity;
    
    CacheClearHandler(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                {
                    if (activity.sizeRecords == null || activity.pendingPackages == null) {
                        break;
                    }
                    
                    int requestId = activity.requestCounter;
                    
                    if (activity.sizeRecords.containsKey(requestId)) {
                        int count = activity.sizeRecords.get(requestId).intValue();
                        count++;
                        activity.sizeRecords.put(requestId, count);
                    }
                    
                    Bundle bundle = msg.getData();
                    String pkgName = bundle.getString("pkg_name");
                    long cacheSize = bundle.getLong("cache_size");
                    
                    if (cacheSize != 0 && !activity.pendingPackages.contains(pkgName)) {
                        activity.pendingPackages.add(pkgName);
                        activity.cacheTotal += cacheSize;
                    }
                    
                    int finished = activity.sizeRecords.get(requestId);
                    
                    // All packages reported: free the storage and show the total
                    if (finished == activity.packageCount) {
                        AppActions.freeStorage(activity);
                        activity.setCacheCleared(true);
                        
                        String output = MonitorUtils.formatSizeShort(activity, activity.cacheTotal);
                        Toast.makeText(activity, activity.getResources().getString(R.string.how_much_cache_cleared, 
                                output), Toast.LENGTH_SHORT).show();
                        
                        activity.updateStorageUsage();
                        
                        if (activity.pendingPackages != null) {
                            activity.pendingPackages.clear();
                        }
                        
                        if (activity.sizeRecords != null) {
                            activity.sizeRecords.clear();
                        }
                    }
                    
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
