package com.lanretro.monitor;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.utils.MonitorUtils;

final class KillBatteryTask extends AsyncTask<Void, Void, Integer> {
    final StartActivity activity;
    
    private int beforeCount = 0;
    private int afterCount = 0;
    
    KillBatteryTask(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected final Integer doInBackground(Void... params) {
        return killProcesses();
    }
    
    @Override
    protected final void onPostExecute(Integer result) {
        super.onPostExecute(result);
        int output = beforeCount - afterCount > 0 ? beforeCount - afterCount : 0;
        Toast.makeText(activity, activity.getResources().getString(R.string.battery_profile_kill_result_text, output), 
                Toast.LENGTH_SHORT).show();

        activity.updateMemoryUsage();
        AppActions.notifyRunningAppChange(activity);
    }
    
    private Integer killProcesses() {
        beforeCount = MonitorUtils.getRunningAppCount(activity);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        MonitorUtils.killBackgroundApps(activity);
        
        afterCount = MonitorUtils.getRunningAppCount(activity);
        return 1;
    }
}
