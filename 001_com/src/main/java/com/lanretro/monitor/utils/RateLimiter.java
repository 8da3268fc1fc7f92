package com.lanretro.monitor.utils;

import android.os.SystemClock;

/** Lets an action (a toast) through at most once in two seconds. */
public final class RateLimiter {
    private static final long INTERVAL_MS = 2000L;
    private long lastTime = -INTERVAL_MS;

    public boolean tryAcquire() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < INTERVAL_MS) {
            return false;
        }
        lastTime = now;
        return true;
    }
}
