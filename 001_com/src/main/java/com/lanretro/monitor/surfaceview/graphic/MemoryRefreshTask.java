/*
 * Runs a background loop that redraws the owning MemoryUsageView once per interval until the view
 * stops running. It waits on the view's lock, so a notify on that lock wakes it early. It rechecks
 * the running flag after the wait and after each frame, so a stop ends the loop without an extra
 * draw.
 */
package com.lanretro.monitor.surfaceview.graphic;

import android.os.AsyncTask;
import android.util.Log;

final class MemoryRefreshTask extends AsyncTask {
	final MemoryUsageView owner;
	
	private MemoryRefreshTask(MemoryUsageView owner) {
		super();
		this.owner = owner;
	}

	MemoryRefreshTask(MemoryUsageView owner, byte ignored) {
		this(owner);
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return pollMemoryLoop();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Integer)result);
		Log.d("HouseKeeper", "memory graphic thread is exited");
	}
	
	private Integer pollMemoryLoop() {
        while (owner.isRunning()) {
            try {
                synchronized(owner.lock) {
                    owner.lock.wait(owner.interval);
                }
                if (!owner.isRunning()) {
                    break;
                }
            } catch (InterruptedException iex) {
                iex.printStackTrace();
            }
            owner.renderFrame();
            if (!owner.isRunning()) {
                break;
            }
        }
        return 1;
    }

}
