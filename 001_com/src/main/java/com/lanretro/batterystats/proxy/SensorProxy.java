/*
 * Wraps one per-UID sensor entry from the battery statistics, exposing its usage timer as a
 * TimerProxy and its integer handle. The platform's GPS handle constant is cached at class load
 * and can be compared with getHandle.
 */
package com.lanretro.batterystats.proxy;

import android.util.Log;

import com.lanretro.reflect.ReflectionHelper;

import java.lang.reflect.Method;

/**
 * <p>Proxy class for android.os.BatteryStats.Uid.Sensor.</p>
 *         
 */
public final class SensorProxy {

    private Object sensorObject = null;
    
    private static Class<?> sensorClass = null;
    private static Method getSensorTimeMethod = null;
    private static Method getHandleMethod = null;
    public static int gpsHandle;
    static {
        try {
            sensorClass = Class.forName("android.os.BatteryStats$Uid$Sensor");
            getSensorTimeMethod = ReflectionHelper.findMethod(sensorClass, "getSensorTime");
            getHandleMethod = ReflectionHelper.findMethod(sensorClass, "getHandle");

            // Stays 0 if GPS is missing or an earlier lookup threw.
            gpsHandle = (Integer) sensorClass.getField("GPS").get(null);
        } catch(Throwable e) {
            Log.e("SensorProxy", "Load internal class fail", e);
        }
    }

    public SensorProxy(Object obj) {
        sensorObject = obj;
    }

    /**
     * @return a timer of the sensor usage, or null if it is unavailable.
     */
    public final TimerProxy getSensorTime() {
        // Returns null only when the wrapped object is null or the call throws; a null timer from
        // the platform is still wrapped, and that TimerProxy then reports 0.
        TimerProxy result = null;
        if (sensorObject != null) {
            try {
                Object tmp = getSensorTimeMethod.invoke(sensorObject);
                result = new TimerProxy(tmp);
            } catch (Throwable e) {
                Log.e("TimerProxy", "getSensorTime() fail", e);
            }
        }
        return result;
    }

    /**
     * @return the integer handle of the sensor.
     */
    public final int getHandle() {
        int result = 0;
        if (sensorObject != null) {
            try {
                // A null return fails the (Integer) unboxing and leaves 0.
                result = (Integer) getHandleMethod.invoke(sensorObject);
            } catch (Throwable e) {
                Log.e("TimerProxy", "getHandle() fail", e);
            }
        }
        return result;
    }
}
