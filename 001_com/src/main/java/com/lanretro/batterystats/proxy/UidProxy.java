/*
 * Wraps one per-UID entry of the snapshot returned by BatteryStatsProxy.getUidStats. A static
 * initializer resolves the platform methods once; each instance holds the internal object and
 * forwards calls to it, returning 0 on failure for scalar values. The three map getters copy the
 * platform's maps into new Hashtables, wrapping each value in SensorProxy, WakelockProxy or
 * ProcProxy so callers can drill into per-sensor, per-wakelock and per-process figures.
 */
package com.lanretro.batterystats.proxy;

import android.util.Log;

import com.lanretro.reflect.ReflectionHelper;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

/**
 * <p>Proxy class for android.os.BatteryStats.Uid.</p>
 *         
 */
public final class UidProxy {

    /**
     * Internal Uid object; while it is null, every getter returns its empty or zero result.
     */
    private Object uidObject = null;
    
    private static Class<?> uidClass = null;
    private static Method getUidMethod = null;
    private static Method getSensorStatsMethod = null;
    private static Method getProcessStatsMethod = null;
    private static Method getTcpBytesReceivedMethod = null;
    private static Method getTcpBytesSentMethod = null;
    private static Method getWifiRunningTimeMethod = null;
    private static Method getWakelockStatsMethod = null;
    static {
        try {
            // If the class cannot be loaded, every Method field below stays null.
            uidClass = Class.forName("android.os.BatteryStats$Uid");
            getUidMethod = ReflectionHelper.findMethod(uidClass, "getUid");
            getSensorStatsMethod = ReflectionHelper.findMethod(uidClass, "getSensorStats");
            getProcessStatsMethod = ReflectionHelper.findMethod(uidClass, "getProcessStats");
            getTcpBytesReceivedMethod = ReflectionHelper.findMethod(uidClass, "getTcpBytesReceived", int.class);
            getTcpBytesSentMethod = ReflectionHelper.findMethod(uidClass, "getTcpBytesSent", int.class);
            getWifiRunningTimeMethod = ReflectionHelper.findMethod(uidClass, "getWifiRunningTime", long.class, int.class);
            getWakelockStatsMethod = ReflectionHelper.findMethod(uidClass, "getWakelockStats");
        } catch(Throwable e) {
            Log.e("UidProxyInit", "Load internal class fail", e);
        }
    }
    
    public UidProxy(Object obj) {
        uidObject = obj;
    }
    
    /**
     * @return an integer based User ID (UID) for an application.
     */
    public final int getUid() {
        // 0 is also a real UID value, so a result of 0 does not by itself show a failure.
        int result = 0;
        if (uidObject != null) {
            try {
                result = (Integer) getUidMethod.invoke(uidObject);
            } catch (Throwable e) {
                Log.e("UidProxy", "getUid() fail", e);
            }
        }
        return result;
    }
    
    /**
     * @return a mapped structure of key by the type of sensor and value by {@link SensorProxy} of sensor using information. 
     */
    public final Map<Integer, SensorProxy> getSensorStats() {
        // A fresh Hashtable is returned on every call, empty when the wrapped object is null or
        // the call throws or returns null.
        Map<Integer, SensorProxy> map = new Hashtable<Integer, SensorProxy>();
        if (uidObject != null) {
            try {
                Object tmp = getSensorStatsMethod.invoke(uidObject);
                if (tmp != null) {
                    @SuppressWarnings("unchecked")
                    Map<Integer, Object> sensors = (Map<Integer, Object>) tmp;
                    // Each key is looked up again with get; a non-Integer key, or a null key that
                    // Hashtable.put rejects, throws into the catch and leaves the map holding only
                    // the entries copied so far.
                    for (Object key : sensors.keySet()) {
                        Integer _key = (Integer) key;
                        map.put(_key, new SensorProxy(sensors.get(_key)));
                    }
                }
            } catch (Throwable e) {
                Log.e("UidProxy", "getSensorStats() fail", e);
            }
        }
        return map;
    }
    
    public final Map<String, WakelockProxy> getWakelockStats() {
        Map<String, WakelockProxy> map = new Hashtable<String, WakelockProxy>();
        if (uidObject != null) {
            try {
                Object tmp = getWakelockStatsMethod.invoke(uidObject);
                if (tmp != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> wakeLocks = (Map<String, Object>) tmp;
                    // Same copy as getSensorStats but keyed by String; a failure partway leaves
                    // the entries copied so far.
                    for (Object key : wakeLocks.keySet()) {
                        String _key = (String) key;
                        map.put(_key, new WakelockProxy(wakeLocks.get(_key)));
                    }
                }
            } catch (Throwable e) {
                Log.e("UidProxy", "getWakelockStats() fail", e);
            }
        }
        return map;
    }

    public final Map<String, ProcProxy> getProcessStats() {
        Map<String, ProcProxy> map = new Hashtable<String, ProcProxy>();
        if (uidObject != null) {
            try {
                Object tmp = getProcessStatsMethod.invoke(uidObject);
                if (tmp != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> procs = (Map<String, Object>) tmp;
                    for (Object key : procs.keySet()) {
                        String _key = (String) key;
                        // Each value, null included, is wrapped, so a ProcProxy around null
                        // reports 0 for every query.
                        map.put(_key, new ProcProxy(procs.get(_key)));
                    }
                }
            } catch (Throwable e) {
                Log.e("UidProxy", "getProcessStats() fail", e);
            }
        }
        return map;
    }
    
    public final long getTcpBytesReceived(int which) {
        long result = 0;
        if (uidObject != null) {
            try {
                // which is passed through; BatteryStatsProxy's stats* fields hold the platform
                // values for it.
                result = (Long) getTcpBytesReceivedMethod.invoke(uidObject, which);
            } catch (Throwable e) {
                Log.e("UidProxy", "getTcpBytesReceived() fail", e);
            }
        }
        return result; 
    }
    
    public final long getTcpBytesSent(int which) {
        long result = 0;
        if (uidObject != null) {
            try {
                result = (Long) getTcpBytesSentMethod.invoke(uidObject, which);
            } catch (Throwable e) {
                Log.e("UidProxy", "getTcpBytesSent() fail", e);
            }
        }
        return result;
    }

    public final long getWifiRunningTime(long realtime, int which) {
        long result = 0;
        if (uidObject != null) {
            // Unlike the other getters, a missing Method is checked explicitly, so that case
            // returns 0 without logging an error.
            if (getWifiRunningTimeMethod != null) {
                try {
                    result = (Long) getWifiRunningTimeMethod.invoke(uidObject, realtime, which);
                } catch (Throwable e) {
                    Log.e("UidProxy", "getWifiRunningTime() fail", e);
                }
            }
        }
        return result;
    }
}
