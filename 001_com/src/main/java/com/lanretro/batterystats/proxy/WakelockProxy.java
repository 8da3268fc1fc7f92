/*
 * Wraps one named wakelock entry from UidProxy.getWakelockStats and returns its timer for a
 * requested wake type as a TimerProxy, resolving the platform method once at class load.
 */
package com.lanretro.batterystats.proxy;

import android.util.Log;

import com.lanretro.reflect.ReflectionHelper;

import java.lang.reflect.Method;

/**
 * <p>Proxy class for android.os.BatteryStats.Uid.Wakelock.</p>
 *         
 */
public final class WakelockProxy {

    private Object wakelockObject = null;
    
    private static Class<?> wakelockClass = null;
    private static Method getWakeTimeMethod = null;
    static {
        try {
            wakelockClass = Class.forName("android.os.BatteryStats$Uid$Wakelock");
            getWakeTimeMethod = ReflectionHelper.findMethod(wakelockClass, "getWakeTime", int.class);
        } catch(Throwable e) {
            Log.e("WakelockProxy", "Load internal class fail", e);
        }
    }

    public WakelockProxy(Object obj) {
        wakelockObject = obj;
    }

    /**
     * @return a {@link TimerProxy} timing the wakelock of the given type. 
     */
    public final TimerProxy getWakeTime(int state) {
        // Null only when the wrapped object is null or the call throws; a null platform timer is
        // still wrapped and its TimerProxy reports 0. BatteryStatsProxy.wakeTypePartial holds one
        // value that can be passed as state.
        TimerProxy result = null;
        if (wakelockObject != null) {
            try {
                Object tmp = getWakeTimeMethod.invoke(wakelockObject, state);
                result = new TimerProxy(tmp);
            } catch (Throwable e) {
                Log.e("WakelockProxy", "getWakeTime() fail", e);
            }
        }
        return result;
    }
}
