package com.lanretro.monitor;

import android.os.AsyncTask;

import com.lanretro.monitor.receiver.BootCompletedReceiver;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.UsageTracker;

final class ScanTask extends AsyncTask<Void, Void, Integer> {
    final StartActivity activity;
    
    ScanTask(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected final Integer doInBackground(Void... params) {
        return initializeServices();
    }
    
    @Override
    protected final void onPostExecute(Integer result) {
        super.onPostExecute(result);
        activity.updateDataUsage();
        
        switch (SettingsStore.getPerformanceDisplayIndex(activity)) {
            case 2:
                activity.updateMemoryUsage();
                break;
        }
    }
    
    private Integer initializeServices() {
        if (!BootCompletedReceiver.isCollectionDue(activity)) {
            BootCompletedReceiver.setAlarms(activity);
        }
        
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        if (!UsageTracker.isUpdating()) {
            UsageTracker.markUsageDirty();
            UsageTracker.updateUsage(activity, false);
        }
        
        return 1;
    }
}
