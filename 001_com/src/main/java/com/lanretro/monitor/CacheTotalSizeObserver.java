package com.lanretro.monitor;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Message;

final class CacheTotalSizeObserver extends IPackageStatsObserver.Stub {
    final StartActivity activity;
    final int requestId;
    final String packageName;
    final String appName;
    
    CacheTotalSizeObserver(StartActivity activity, int requestId, String pkg, String app) {
        this.activity = activity;
        this.requestId = requestId;
        this.packageName = pkg;
        this.appName = app;
    }

    @Override
    public final void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        if (succeeded) {
            long cacheSize = stats.cacheSize;
            
            // Ignore results that belong to an older request
            if (requestId != activity.requestCounter) {
                return;
            }
            
            Message msg = activity.uiHandler.obtainMessage();
            msg.what = 0;    
            Bundle bundle = new Bundle();
            bundle.putString("pkg_name", packageName);
            bundle.putString("app_name", appName);
            bundle.putLong("cache_size", cacheSize);
            msg.setData(bundle);
            activity.uiHandler.sendMessage(msg);
        }
    }
}
