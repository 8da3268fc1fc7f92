/*
 * Runs a background loop that redraws the owning NetworkUsageView once per interval until the view
 * stops running. It waits on the view's lock, so a notify wakes it early. It rechecks the running
 * flag after the wait and after each frame, so a stop exits without drawing again.
 */
package com.lanretro.monitor.surfaceview.graphic;

import android.os.AsyncTask;

final class NetworkRefreshTask extends AsyncTask {
	final NetworkUsageView owner;
	
	private NetworkRefreshTask(NetworkUsageView owner) {
		super();
		this.owner = owner;
	}

	NetworkRefreshTask(NetworkUsageView owner, byte ignored) {
		this(owner);
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return pollTrafficLoop();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Integer)result);
	}
	
	private Integer pollTrafficLoop() {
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
