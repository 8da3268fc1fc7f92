package com.lanretro.monitor;

import android.os.AsyncTask;
import android.util.Log;

final class CpuUsageTask extends AsyncTask<Void, Void, Integer> {

    final CpuUsageChartActivity activity;
    public boolean running = false;

    CpuUsageTask(CpuUsageChartActivity activity, byte ignored) {
        this.activity = activity;
    }

    @Override
    protected final Integer doInBackground(Void... params) {
        while (running) {
            if (activity.cpuUsageByPid != null) {
                activity.readCpuUsageFromTop();
                activity.runningProcesses = activity.activityManager.getRunningAppProcesses();
                activity.updateGroups();
                activity.sortGroups();
            }
            activity.runOnUiThread(new CpuUiUpdateRunnable(this));
            try {
                synchronized (activity.lock) {
                    activity.lock.wait(5000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return Integer.valueOf(1);
    }

    @Override
    protected final void onPostExecute(Integer result) {
        Log.d("HouseKeeper", "cpu breakdown refresh thread exited");
        if (activity.destroyed) {
            activity.clearData();
            if (activity.cpuUsageByPid != null) {
                activity.cpuUsageByPid.clear();
                activity.cpuUsageByPid = null;
            }
        }
    }
}
