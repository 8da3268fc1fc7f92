/*
 * Lets only one caller run a job at a time. acquire either claims the running flag or, if it is
 * already claimed, blocks until release. release clears the flag and wakes every waiting caller.
 */
package com.lanretro.util;

import android.util.Log;

public final class JobRunningSignal {
    private volatile boolean running = false;

    // return true - success, can start running
    // return false - failed, already running
    public final synchronized boolean acquire() {
        if (!running) {
            running = true;
            return true;
        } else {
            try {
                // A caller that finds the job running waits until release() notifies, then returns
                // false without claiming the flag. An interrupt ends the wait the same way.
                wait();
            } catch (InterruptedException e) {
                Log.e("JobRunningSignal", "wait.InterruptedException" + e.toString());
            }
            return false;
        }
    }

    public final synchronized void release() {
        running = false;
        try {
            notifyAll();
        } catch (IllegalMonitorStateException e) {
            Log.e("JobRunningSignal", "setStopped" + e.toString());
        }
    }
}
