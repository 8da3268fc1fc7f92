package com.lanretro.monitor;

import android.os.AsyncTask;
import android.util.Log;

final class MemoryRefreshTask extends AsyncTask {

	final MemoryUsageChartActivity activity;
	public boolean running = false;
	
	MemoryRefreshTask(MemoryUsageChartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return (Object)refreshLoop();
	}

    @Override
    protected final void onPostExecute(Object result) {
    	Integer type = (Integer)result;
    	Log.d("HouseKeeper", "memory breakdown refresh thread exited");
    	if (activity.refreshing) {
	    	activity.stopRefresh();	    	
	    	if (activity.usageList != null) {
	    		activity.usageList.clear();
	    		MemoryUsageChartActivity.setSelectedProcess(activity, null);
	    	}
	    	super.onPostExecute(type);
    	}
    }
	
	private Integer refreshLoop() {
		while (running) {
			if (activity.usageList != null) {
				MemoryUsageChartActivity.refreshProcesses(activity);
				activity.runningProcesses = activity.activityManager.getRunningAppProcesses();
				activity.updateProcessList();
				activity.updateTotals();				
			}
			activity.runOnUiThread(new TaskUiUpdateRunnable(this));
			try {
				synchronized (activity.refreshLock) {
					activity.refreshLock.wait(5000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
			if (!running) {
				break;
			}
		}
		return Integer.valueOf(1);
	}

}
