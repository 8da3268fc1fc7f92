/*
 * Loads a snapshot of the platform's battery statistics and exposes it through plain Java calls,
 * using reflection because the backing class is internal to the platform. A static initializer
 * resolves the internal class, its Parcelable creator, the Method handles and several integer
 * constants once per process. Each instance asks the battery service binder for a byte array,
 * unmarshals it into a Parcel and rebuilds the statistics object with that creator. Every getter
 * forwards to one cached Method on that object and yields 0 when anything is missing or fails, and
 * getUidStats wraps each per-UID entry in a UidProxy for further drilling down.
 */
package com.lanretro.batterystats.proxy;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.telephony.SignalStrength;
import android.util.Log;
import android.util.SparseArray;

import com.lanretro.reflect.ReflectionHelper;

import java.lang.reflect.Method;

/**
 * <p>The Helper class of com.android.internal.os.BatteryStatsImpl.</p>
 */
public final class BatteryStatsProxy {

    /**
     * Bin count for screen brightness; starts at 5 and is replaced at class load by whatever
     * getFirstStaticField returns for NUM_SCREEN_BRIGHTNESS_BINS.
     */
    public static int screenBrightnessBins = 5;
    /**
     * Bin count for phone signal strength, initially 5; the initializer first reads the statistics
     * class's own constant and, if that throws, asks SignalStrength instead.
     */
    public static int signalStrengthBins = 5;

    /**
     * Resolved once by name; if loading throws, every Method, the creator and the constants below
     * keep their initial values.
     */
    private static Class<?> batteryStatsClass = null;

    /**
     * Cached handles for the remote calls; getters test only batteryStats, so a null handle fails
     * as a NullPointerException inside the try and gives 0.
     */
    private static Method getUidStatsMethod;
    private static Method getUidStatsLockedMethod;
    private static Method computeUptimeMethod;
    private static Method computeRealtimeMethod;
    private static Method computeBatteryUptimeMethod;
    private static Method computeBatteryRealtimeMethod;
    private static Method getMobileTcpBytesReceivedMethod;
    private static Method getMobileTcpBytesSentMethod;
    private static Method getTotalTcpBytesReceivedMethod;
    private static Method getTotalTcpBytesSentMethod;
    private static Method getRadioDataUptimeMethod;
    private static Method getPhoneOnTimeMethod;
    private static Method getScreenOnTimeMethod;
    private static Method getScreenBrightnessTimeMethod;
    private static Method getPhoneSignalStrengthTimeMethod;
    private static Method getPhoneSignalScanningTimeMethod;
    private static Method getWifiOnTimeMethod;
    private static Method getWifiRunningTimeMethod;
    private static Method getBluetoothOnTimeMethod;
    private static Method getBluetoothPingCountMethod;
    private static Method startIteratingHistoryMethod;
    private static Method getNextHistoryMethod;

    /**
     * Static CREATOR used by the constructor to rebuild the statistics object from the Parcel;
     * while it is null the constructor ends in a RemoteException.
     */
    private static Parcelable.Creator<?> creator;

    /**
     * Platform values for the period argument of the getters; each stays 0 when the initializer
     * stops before reaching it.
     */
    public static int statsUnplugged;
    public static int statsTotal;
    public static int statsLast;
    public static int statsSinceCharged;
    public static int statsCurrent;
    /**
     * Platform WAKE_TYPE_PARTIAL value, resolved the same way; it can be passed as the state of
     * WakelockProxy.getWakeTime.
     */
    public static int wakeTypePartial;

    static {
        // One outer try guards the whole setup, so the first failure skips every later step; the
        // two inner try blocks isolate lookups that may fail on their own.
        try {
            batteryStatsClass = Class.forName("com.android.internal.os.BatteryStatsImpl");
            // Each lookup names the method with its exact parameter types, which must match the
            // arguments the getters pass to invoke, for example (long, int) for
            // computeBatteryRealtime.
            getUidStatsMethod = ReflectionHelper.findMethod(batteryStatsClass, "getUidStats");
            getUidStatsLockedMethod = ReflectionHelper.findMethod(batteryStatsClass, "getUidStatsLocked", int.class);
            computeUptimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "computeUptime", long.class, int.class);
            computeRealtimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "computeRealtime", long.class, int.class);
            computeBatteryUptimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "computeBatteryUptime", long.class, int.class);
            computeBatteryRealtimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "computeBatteryRealtime", long.class, int.class);
            getMobileTcpBytesReceivedMethod = ReflectionHelper.findMethod(batteryStatsClass, "getMobileTcpBytesReceived", int.class);
            getMobileTcpBytesSentMethod = ReflectionHelper.findMethod(batteryStatsClass, "getMobileTcpBytesSent", int.class);
            getTotalTcpBytesReceivedMethod = ReflectionHelper.findMethod(batteryStatsClass, "getTotalTcpBytesReceived", int.class);
            getTotalTcpBytesSentMethod = ReflectionHelper.findMethod(batteryStatsClass, "getTotalTcpBytesSent", int.class);
            getRadioDataUptimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getRadioDataUptime");
            getPhoneOnTimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getPhoneOnTime", long.class, int.class);
            getScreenOnTimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getScreenOnTime", long.class, int.class);
            getScreenBrightnessTimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getScreenBrightnessTime", int.class, long.class, int.class);
            getPhoneSignalStrengthTimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getPhoneSignalStrengthTime", int.class, long.class, int.class);
            getPhoneSignalScanningTimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getPhoneSignalScanningTime", long.class, int.class);
            getWifiOnTimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getWifiOnTime", long.class, int.class);
            getWifiRunningTimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getWifiRunningTime", long.class, int.class);
            // When the lookup yields null, the same (long, int) signature is tried under
            // getGlobalWifiRunningTime, so getWifiRunningTime below works with either name.
            if (getWifiRunningTimeMethod == null) {
                getWifiRunningTimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getGlobalWifiRunningTime", long.class, int.class);
            }
            getBluetoothOnTimeMethod = ReflectionHelper.findMethod(batteryStatsClass, "getBluetoothOnTime", long.class, int.class);
            getBluetoothPingCountMethod = ReflectionHelper.findMethod(batteryStatsClass, "getBluetoothPingCount");
            startIteratingHistoryMethod = ReflectionHelper.findMethod(batteryStatsClass, "startIteratingHistoryLocked");
            getNextHistoryMethod = ReflectionHelper.findMethod(batteryStatsClass, "getNextHistoryLocked", Object.class);

            // getField sees only public fields and throws if CREATOR is absent, which through the
            // outer catch also skips all the constant lookups that follow.
            creator = (Parcelable.Creator<?>) batteryStatsClass.getField("CREATOR").get(null);

            // Each call passes candidate field names and a fallback value; these two list two
            // names each, while the single-name lookups below pass the field's current value, 0 or
            // 5, as the fallback.
            statsUnplugged = (Integer) ReflectionHelper.getFirstStaticField(batteryStatsClass, null, new String[]{"STATS_UNPLUGGED", "STATS_SINCE_UNPLUGGED"}, 3);
            statsTotal = (Integer) ReflectionHelper.getFirstStaticField(batteryStatsClass, null, new String[]{"STATS_TOTAL", "STATS_SINCE_CHARGED"}, 0);
            statsLast = (Integer) ReflectionHelper.getFirstStaticField(batteryStatsClass, null, new String[]{"STATS_LAST"}, statsLast);
            // Isolated so that a missing STATS_SINCE_CHARGED leaves statsSinceCharged at 0 without
            // aborting the lookups after it.
            try {
                statsSinceCharged = (Integer) batteryStatsClass.getField("STATS_SINCE_CHARGED").get(null);
            } catch (Exception e) {
                Log.d("HouseKeeper", e.getMessage());
            }
            statsCurrent = (Integer) ReflectionHelper.getFirstStaticField(batteryStatsClass, null, new String[]{"STATS_CURRENT"}, statsCurrent);
            screenBrightnessBins = (Integer) ReflectionHelper.getFirstStaticField(batteryStatsClass, null, new String[]{"NUM_SCREEN_BRIGHTNESS_BINS"}, screenBrightnessBins);
            // If the statistics class has no such public field, getField throws and the count
            // comes from SignalStrength, with the current 5 as fallback.
            try {
                signalStrengthBins = (Integer) batteryStatsClass.getField("NUM_SIGNAL_STRENGTH_BINS").get(null);
            } catch (Exception e) {
                signalStrengthBins = (Integer) ReflectionHelper.getFirstStaticField(SignalStrength.class, null, new String[]{"NUM_SIGNAL_STRENGTH_BINS"}, signalStrengthBins);
            }
            wakeTypePartial = (Integer) ReflectionHelper.getFirstStaticField(batteryStatsClass, null, new String[]{"WAKE_TYPE_PARTIAL"}, wakeTypePartial);
        } catch (Throwable e) {
            Log.d("HouseKeeper", e.getMessage());
        }
    }

    /**
     * Rebuilt statistics object; while it is null, every getter returns 0 or an empty collection.
     */
    private Object batteryStats = null;
    /**
     * Stored only for getStatsType; the getters take their own period argument and never read it.
     */
    private int statsType;

    /**
     * Callers get either a built proxy or a RemoteException: binder failures propagate from
     * fetchBatteryInfo, and runtime failures such as a null creator or a null byte array are
     * wrapped below.
     */
    public BatteryStatsProxy(int statsType) throws RemoteException {
        try {
            this.statsType = statsType;
            byte[] data = fetchBatteryInfo(ServiceManagerHelper.getServiceBinder("batteryinfo"));
            Parcel parcel = Parcel.obtain();
            // unmarshall leaves the data position at the end of the copied bytes, so it must be
            // rewound to 0 before the creator reads.
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            batteryStats = creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            // Report reflection and parcel failures as a RemoteException
            RemoteException remoteException = new RemoteException();
            // initCause keeps the original failure attached, since the new RemoteException carries
            // no message.
            remoteException.initCause(e);
            throw remoteException;
        }
    }

    /**
     * Reads the parcelled battery statistics from the IBatteryStats binder.
     */
    private static byte[] fetchBatteryInfo(IBinder batteryInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The interface token must be written first because the receiving stub checks it
            // before handling the call.
            _data.writeInterfaceToken("com.android.internal.app.IBatteryStats");
            // Flags 0 make this a two-way call, so transact blocks until the reply Parcel is
            // filled.
            batteryInfo.transact(1, _data, _reply, 0);
            // Rethrows an exception reported by the remote side before any payload is read.
            _reply.readException();
            // createByteArray returns null for a negative length prefix; the constructor's
            // data.length then raises a NullPointerException that gets wrapped.
            return _reply.createByteArray();
        } finally {
            // Both parcels are recycled on every path, including when transact or readException
            // throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Builds a fresh SparseArray with the same keys as the internal one and each value wrapped in
     * a UidProxy; it is empty when stats are absent or the call returns null, and keeps any
     * entries already appended if an exception stops the loop.
     */
    public final SparseArray<UidProxy> getUidStats() {
        SparseArray<UidProxy> result = new SparseArray<UidProxy>();
        if (batteryStats != null) {
            try {
                Object obj = getUidStatsMethod.invoke(batteryStats);
                if (obj != null) {
                    SparseArray<?> sparseArray = (SparseArray<?>) obj;
                    int len = sparseArray.size();
                    for (int i = 0; i < len; ++i) {
                        // append is suitable because keyAt walks the source in ascending key
                        // order, so each key exceeds the previous one.
                        result.append(sparseArray.keyAt(i), new UidProxy(sparseArray.valueAt(i)));
                    }
                }
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getUidStats() fail", e);
            }
        }
        return result;
    }

    public final int getStatsType() {
        return statsType;
    }

    /**
     * Forwards both arguments unchanged; 0 may be a real value or any failure, such as a null
     * Method, a null return failing the (Long) unboxing, or an exception from the platform method.
     */
    public final long computeBatteryRealtime(long realtime, int status) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) computeBatteryRealtimeMethod.invoke(batteryStats, realtime, status);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "computeBatteryRealtime() fail", e);
            }
        }
        return result;
    }

    /**
     * Backed by {@code computeBatteryUptime}.
     */
    public final long computeRealtime(long realtime, int status) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) computeBatteryUptimeMethod.invoke(batteryStats, realtime, status);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "computeRealtime() fail", e);
            }
        }
        return result;
    }

    /**
     * which is passed through unchanged; the stats* fields hold the platform values for it.
     */
    public final long getMobileTcpBytesReceived(int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getMobileTcpBytesReceivedMethod.invoke(batteryStats, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getMobileTcpBytesReceived() fail", e);
            }
        }
        return result;
    }

    public final long getMobileTcpBytesSent(int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getMobileTcpBytesSentMethod.invoke(batteryStats, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getMobileTcpBytesSent() fail", e);
            }
        }
        return result;
    }

    public final long getTotalTcpBytesReceived(int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getTotalTcpBytesReceivedMethod.invoke(batteryStats, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getTotalTcpBytesReceived() fail", e);
            }
        }
        return result;
    }

    public final long getTotalTcpBytesSent(int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getTotalTcpBytesSentMethod.invoke(batteryStats, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getTotalTcpBytesSent() fail", e);
            }
        }
        return result;
    }

    /**
     * Takes no period argument; the value is whatever the snapshot reports.
     */
    public final long getRadioDataUptime() {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getRadioDataUptimeMethod.invoke(batteryStats);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getRadioDataUptime() fail", e);
            }
        }
        return result;
    }

    /**
     * realtime and which go through in that order, matching the (long, int) signature resolved at
     * class load.
     */
    public final long getPhoneOnTime(long realtime, int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getPhoneOnTimeMethod.invoke(batteryStats, realtime, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getPhoneOnTime() fail", e);
            }
        }
        return result;
    }

    public final long getScreenOnTime(long realtime, int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getScreenOnTimeMethod.invoke(batteryStats, realtime, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getScreenOnTime() fail", e);
            }
        }
        return result;
    }

    /**
     * brightnessBin is not range-checked here; screenBrightnessBins holds the bin count, 5 unless
     * replaced at class load.
     */
    public final long getScreenBrightnessTime(int brightnessBin, long realtime, int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getScreenBrightnessTimeMethod.invoke(batteryStats, brightnessBin, realtime, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getScreenBrightnessTime() fail", e);
            }
        }
        return result;
    }

    /**
     * asu is forwarded as the bin argument without being checked against signalStrengthBins.
     */
    public final long getPhoneSignalStrengthTime(int asu, long realtime, int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getPhoneSignalStrengthTimeMethod.invoke(batteryStats, asu, realtime, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getPhoneSignalStrengthTime() fail", e);
            }
        }
        return result;
    }

    public final long getPhoneSignalScanningTime(long realtime, int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getPhoneSignalScanningTimeMethod.invoke(batteryStats, realtime, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getPhoneSignalScanningTime() fail", e);
            }
        }
        return result;
    }

    public final long getWifiOnTime(long realtime, int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getWifiOnTimeMethod.invoke(batteryStats, realtime, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getWifiOnTime() fail", e);
            }
        }
        return result;
    }

    /**
     * Invokes whichever of getWifiRunningTime or getGlobalWifiRunningTime was found at class load.
     */
    public final long getWifiRunningTime(long realtime, int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getWifiRunningTimeMethod.invoke(batteryStats, realtime, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getWifiRunningTime() fail", e);
            }
        }
        return result;
    }

    public final long getBluetoothOnTime(long realtime, int which) {
        long result = 0;
        if (batteryStats != null) {
            try {
                result = (Long) getBluetoothOnTimeMethod.invoke(batteryStats, realtime, which);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getBluetoothOnTime() fail", e);
            }
        }
        return result;
    }

    public final int getBluetoothPingCount() {
        int result = 0;
        if (batteryStats != null) {
            try {
                // The (Integer) cast matches the int return; a null result fails the unboxing and
                // leaves 0.
                result = (Integer) getBluetoothPingCountMethod.invoke(batteryStats);
            } catch (Throwable e) {
                Log.e("BatteryStatsProxy", "getBluetoothPingCount() fail", e);
            }
        }
        return result;
    }
}
