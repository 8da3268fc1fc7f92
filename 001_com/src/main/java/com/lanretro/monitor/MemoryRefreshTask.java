/*
 * Samples process memory in the background roughly every five seconds while running is true. Each
 * pass regroups and sorts the activity's process groups, then posts TaskUiUpdateRunnable to
 * redraw. When the loop ends, onPostExecute frees the activity's sampling state, but only if the
 * activity is already destroyed.
 */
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
		return refreshLoop();
	}

    @Override
    protected final void onPostExecute(Object result) {
    	Integer type = (Integer)result;
    	Log.d("HouseKeeper", "memory breakdown refresh thread exited");
    	if (activity.destroyed) {
	    	activity.clearState();	    	
	    	if (activity.appMemory != null) {
	    		activity.appMemory.clear();
	    		activity.appMemory = null;
	    	}
	    	super.onPostExecute(type);
    	}
    }
	
	private Integer refreshLoop() {
		while (running) {
			if (activity.appMemory != null) {
				MemoryUsageChartActivity.readProcessMemory(activity);
				activity.runningProcesses = activity.activityManager.getRunningAppProcesses();
				activity.groupProcesses();
				activity.sortGroups();				
			}
			activity.runOnUiThread(new TaskUiUpdateRunnable(this));
			try {
				synchronized (activity.samplerLock) {
					// Waits up to 5000 ms. A notify on samplerLock wakes the loop early, and
					// running is checked again so that a stop during the wait skips another pass.
					activity.samplerLock.wait(5000);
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
