/*
 * Wraps a platform timer object and exposes its accumulated time through one reflective call
 * resolved once at class load; a wrapped null or a failed lookup makes the result 0.
 */
package com.lanretro.batterystats.proxy;

import android.util.Log;

import com.lanretro.reflect.ReflectionHelper;

import java.lang.reflect.Method;

/**
 *<p>The proxy class of android.os.BatteryStats.Timer.</p>
 *
 */
 public final class TimerProxy {
    
    private static Class<?> timerClass = null;
    private static Method getTotalTimeLockedMethod = null;
    static {
        try {
            timerClass = Class.forName("android.os.BatteryStats$Timer");
            getTotalTimeLockedMethod = ReflectionHelper.findMethod(timerClass, "getTotalTimeLocked", long.class, int.class);
        } catch(Throwable e) {
            Log.e("TimerProxy", "Load internal class fail", e);
        }
    }
    
    private Object timerObject = null;
    
    public TimerProxy(Object obj) {
        timerObject = obj;
    }
    
    /**
     * realtime and which are forwarded as the (long, int) pair resolved above; the log message
     * records both so a failing call can be matched to its arguments.
     */
    public final long getTotalTimeLocked(long realtime, int which) {
        long result = 0;
        if (timerObject != null) {
            try {
                result = (Long) getTotalTimeLockedMethod.invoke(timerObject, realtime, which);
            } catch(Throwable e) {
                Log.e("TimerProxy", "getTotalTimeLocked(" +  realtime + "," + which + ") fail", e);
            }
        }
        return result;
    }
 }
