/*
 * Wraps Android's internal battery statistics classes through reflection, so the rest of the
 * program can read them without compile-time access. Static blocks resolve each internal class,
 * its methods and its constants once per class load. The constructor makes one binder transaction
 * to the battery info service and turns the returned bytes into a snapshot object through the
 * class's CREATOR. The getters then call cached Method objects on that snapshot, and nested
 * proxies for UIDs, processes, sensors, wakelocks, timers and history items wrap the objects those
 * calls return in the same way. Most failures are logged and become 0, false, null or an empty
 * collection; the constructor, getStatistics, GetIns and the history item field getters throw
 * instead.
 */
package com.lanretro.smrs.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.telephony.SignalStrength;
import android.util.SparseArray;

import com.lanretro.util.CommonUtil;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class BatteryStatsProxy {
	/**
	 * Resolved once in the static block and shared by every instance; stays null if the class
	 * cannot be loaded, and then every lookup below is skipped.
	 */
	private static Class<?> mClass = null;
	/**
	 * Snapshot object built once in the constructor from the service's bytes; every instance
	 * getter queries it rather than making a new binder call, and a null value makes each getter
	 * return its default.
	 */
	private Object mInstance = null;
	/**
	 * Stored from the constructor argument and only handed back by getStatsType; none of the
	 * reflective calls receive it.
	 */
	private int mStatsType;
	
	/**
	 * Method handles cached in static fields; any lookup not reached because an earlier step of
	 * the static block threw stays null, and invoking a null handle raises a NullPointerException
	 * that the getters catch, log and turn into 0.
	 */
	private static Method mGetUidStats = null;
	private static Method mGetUidStatsLocked = null;
	private static Method mComputeUptime = null;		
	private static Method mComputeRealtime = null;
	private static Method mComputeBatteryUptime = null;		
	private static Method mComputeBatteryRealtime = null;	

	private static Method mGetMobileTcpBytesReceived = null;
	private static Method mGetMobileTcpBytesSent = null;
	private static Method mGetTotalTcpBytesReceived = null;
	private static Method mGetTotalTcpBytesSent = null;
	
	private static Method mGetRadioDataUptime = null;	
	private static Method mGetPhoneOnTime = null;
	private static Method mGetScreenOnTime = null;
	private static Method mGetScreenBrightnessTime  = null;
	private static Method mGetPhoneSignalStrengthTime  = null;
	private static Method mGetPhoneSignalScanningTime  = null;
	private static Method mGetWifiOnTime  = null;
	private static Method mGetWifiRunningTime  = null;

	private static Method mGetBluetoothOnTime = null;
	private static Method mGetBluetoothPingCount = null;
	
	private static Method mStartIteratingHistoryLocked  = null;
	private static Method mGetNextHistoryLocked  = null;

	/**
	 * Deserializer taken from the internal class's public static CREATOR field; the constructor
	 * depends on it being non-null.
	 */
	private static Parcelable.Creator mCreator = null;
	
	/**
	 * Placeholders overwritten from the internal class's constants so they hold whatever values
	 * that class defines; they keep 0 if the static block fails before reaching them.
	 */
	public static int STATS_UNPLUGGED = 0;
	public static int STATS_TOTAL = 0;
	public static int STATS_LAST = 0;
	public static int STATS_CURRENT = 0;
	
	/**
	 * Defaults of 5 apply only when the static block fails before these fields are read.
	 */
	public static int NUM_SCREEN_BRIGHTNESS_BINS = 5;
	public static int NUM_SIGNAL_STRENGTH_BINS = 5;
	
	public static int WAKE_TYPE_PARTIAL=0;

	static {
		// Everything runs inside one try, so the first failure stops the block and leaves every
		// later field at its initial value; for example, if STATS_LAST is missing, STATS_CURRENT
		// stays 0, both bin counts stay 5 and WAKE_TYPE_PARTIAL stays 0.
		try {
			mClass = Class.forName("com.android.internal.os.BatteryStatsImpl");
			mGetUidStats = ReflectHelper.getMethod(mClass, "getUidStats");
			mGetUidStatsLocked = ReflectHelper.getMethod(mClass, "getUidStatsLocked", int.class);
			mComputeUptime = ReflectHelper.getMethod(mClass, "computeUptime", long.class, int.class);			
			mComputeRealtime = ReflectHelper.getMethod(mClass, "computeRealtime", long.class, int.class);
			mComputeBatteryUptime = ReflectHelper.getMethod(mClass, "computeBatteryUptime", long.class, int.class);
			mComputeBatteryRealtime = ReflectHelper.getMethod(mClass, "computeBatteryRealtime", long.class, int.class);
			
			mGetMobileTcpBytesReceived = ReflectHelper.getMethod(mClass, "getMobileTcpBytesReceived", int.class);
			mGetMobileTcpBytesSent = ReflectHelper.getMethod(mClass, "getMobileTcpBytesSent", int.class);			
			mGetTotalTcpBytesReceived = ReflectHelper.getMethod(mClass, "getTotalTcpBytesReceived", int.class);
			mGetTotalTcpBytesSent = ReflectHelper.getMethod(mClass, "getTotalTcpBytesSent", int.class);			
			
			mGetRadioDataUptime = ReflectHelper.getMethod(mClass, "getRadioDataUptime");
			mGetPhoneOnTime = ReflectHelper.getMethod(mClass, "getPhoneOnTime", long.class, int.class);
			mGetScreenOnTime = ReflectHelper.getMethod(mClass, "getScreenOnTime", long.class, int.class);
			mGetScreenBrightnessTime = ReflectHelper.getMethod(mClass, "getScreenBrightnessTime", int.class, long.class, int.class);
			mGetPhoneSignalStrengthTime = ReflectHelper.getMethod(mClass, "getPhoneSignalStrengthTime", int.class, long.class, int.class);
			mGetPhoneSignalScanningTime = ReflectHelper.getMethod(mClass, "getPhoneSignalScanningTime", long.class, int.class);
			mGetWifiOnTime = ReflectHelper.getMethod(mClass, "getWifiOnTime", long.class, int.class);
			mGetWifiRunningTime = ReflectHelper.getMethod(mClass, "getWifiRunningTime", long.class, int.class);
			// Falls back to the alternate method name when the first lookup yields null, so
			// mGetWifiRunningTime holds whichever of the two names resolved.
			if (mGetWifiRunningTime == null) {
				mGetWifiRunningTime = ReflectHelper.getMethod(mClass, "getGlobalWifiRunningTime", long.class, int.class);
			}
			
			mGetBluetoothOnTime = ReflectHelper.getMethod(mClass, "getBluetoothOnTime", long.class, int.class);
			mGetBluetoothPingCount = ReflectHelper.getMethod(mClass, "getBluetoothPingCount");

			mStartIteratingHistoryLocked = ReflectHelper.getMethod(mClass, "startIteratingHistoryLocked");
			mGetNextHistoryLocked = ReflectHelper.getMethod(mClass, "getNextHistoryLocked", Object.class);	
				
			mCreator = (Parcelable.Creator) mClass.getField("CREATOR").get(null);
			
			// ReflectHelper is given two field names and a literal value (3 here, 0 for
			// STATS_TOTAL), unlike the plain getField reads below, which throw and end the block
			// when a name is absent.
			STATS_UNPLUGGED = (Integer) ReflectHelper.getFieldValue(mClass, null, new String[]{"STATS_UNPLUGGED", "STATS_SINCE_UNPLUGGED"}, 3);
			STATS_TOTAL = (Integer) ReflectHelper.getFieldValue(mClass, null, new String[]{"STATS_TOTAL", "STATS_SINCE_CHARGED"}, 0);
			STATS_LAST = (Integer) mClass.getField("STATS_LAST").get(null);
			STATS_CURRENT = (Integer) mClass.getField("STATS_CURRENT").get(null);
			
			NUM_SCREEN_BRIGHTNESS_BINS = (Integer) mClass.getField("NUM_SCREEN_BRIGHTNESS_BINS").get(null);
			// Inner try, so a missing NUM_SIGNAL_STRENGTH_BINS on the internal class falls back to
			// the same-named public field of SignalStrength instead of ending the whole block; if
			// that also fails, the outer catch runs and WAKE_TYPE_PARTIAL is not read.
			try {
				NUM_SIGNAL_STRENGTH_BINS = (Integer) mClass.getField("NUM_SIGNAL_STRENGTH_BINS").get(null);
			} catch (Exception exp) {
				NUM_SIGNAL_STRENGTH_BINS = (Integer) SignalStrength.class.getField("NUM_SIGNAL_STRENGTH_BINS").get(null);
			} 
			
			WAKE_TYPE_PARTIAL = (Integer) mClass.getField("WAKE_TYPE_PARTIAL").get(null);
			
		} catch (Throwable e) {
			CommonUtil.logi("BatteryStatsProxy", "Load internal class fail", e);
		}
	}
	
	
	
	/**
	 * Builds the snapshot in four steps: fetch the binder, run the transaction, unmarshall the raw
	 * bytes into a fresh Parcel, then rewind the Parcel to position 0 so CREATOR reads from the
	 * start instead of the end left by unmarshall.
	 */
	public BatteryStatsProxy(int type) throws RemoteException {
		try {
			mStatsType = type;
			IBinder p = ServiceManagerProxy.getService("batteryinfo");
			byte[] ret = getStatistics(p);
			Parcel parcel = Parcel.obtain();
			byte data[] = ret;
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			mInstance = mCreator.createFromParcel(parcel);
		} catch (RuntimeException e) {
			RemoteException e2 = new RemoteException();
			e2.initCause(e);
			throw e2;
		}	
	}		
	
    /**
     * Generic reflective call that finds a public method by name whose parameter types equal the
     * exact runtime classes of the arguments. A null element in args throws inside the try and
     * yields null. Any lookup or invocation error is logged and also yields null, so callers that
     * unbox the result get a NullPointerException they must catch.
     */
    public static Object invokeMethod(Object owner, String methodName, Object... args) {
        
        Class ownerClass = owner.getClass();
        try {
        	Method method;
        	Object ret;
        	// A call with no varargs passes an empty array, not null, so this path also handles
        	// the zero-argument case; the else branch covers only an explicit null array.
        	if(args != null)
        	{
        		Class[] argsClass = new Class[args.length];
                
                for (int i = 0, j = args.length; i < j; i++) {
                    argsClass[i] = args[i].getClass();
                }
                
                method = ownerClass.getMethod(methodName, argsClass);
                ret = method.invoke(owner, args);
        	}
        	else
        	{
        		method = ownerClass.getMethod(methodName);
        		ret = method.invoke(owner);
        	}
        	
            return ret;
        } catch (Exception e) {
        	CommonUtil.logi("Smrs", "get warning:", e);
        }
        return null;
    }	
	
	/**
	 * Performs one synchronous binder transaction (flags 0) with transaction code 1 on the
	 * IBatteryStats interface and returns the byte array from the reply.
	 */
	public byte[] getStatistics(IBinder mRemote) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		byte[] _result;
		try {
			_data.writeInterfaceToken("com.android.internal.app.IBatteryStats");
			mRemote.transact(1, _data, _reply, 0);
			// Rethrows any exception the remote side wrote into the reply before the payload is
			// read, so a remote failure never reaches createByteArray.
			_reply.readException();
			_result = _reply.createByteArray();
		} finally {
			// The finally block returns both parcels to the pool whether the transaction succeeds
			// or throws.
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}	

	/**
	 * Copies the internal UID table into a new SparseArray of UidProxy wrappers under the same
	 * keys. Reading the source by ascending index keeps keys in ascending order, which is the
	 * order append expects. Returns an empty array when there is no snapshot, when the result is
	 * null, or when the call fails; a failure partway through the loop leaves the entries copied
	 * so far.
	 */
	public SparseArray<UidProxy> getUidStats() {
		SparseArray<UidProxy> ret = new SparseArray<UidProxy>();
		if (mInstance != null) {
			try {
				SparseArray list = (SparseArray)mGetUidStats.invoke(mInstance);
				if (list != null) {
					for (int i=0, j=list.size(); i<j; i++) {
						ret.append(list.keyAt(i), new UidProxy(list.valueAt(i)));
					}
				}
				
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getUidStats() fail", e);
			}
		}
		
		return ret;
	}	
	
	/**
	 * Returns null when there is no snapshot or the call throws; if the internal call itself
	 * returns null, the result is a UidProxy wrapping null whose getters all return 0.
	 */
	public UidProxy getUidStatsLocked(int uid) {
		UidProxy ret = null;
		
		if (mInstance != null) {
			try {
				ret = new UidProxy(mGetUidStatsLocked.invoke(mInstance, uid));
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getUidStatsLocked() fail", e);
			}
		}
		return ret;
	}
	
	public int getStatsType() {
		return mStatsType;
	}
	
	/**
	 * Each of the time and byte getters that follow uses the same pattern: default 0, an empty
	 * branch when there is no snapshot, and otherwise a cached Method call whose result is
	 * unboxed. A null handle or a null result throws, and the catch logs it and keeps 0, so a real
	 * value of 0 and a failure look the same to the caller.
	 */
	public long computeBatteryRealtime(long curTime, int which) {
		long ret = 0;
		if (mInstance == null) {
			
		} else {
			try {
				ret = (Long) mComputeBatteryRealtime.invoke(mInstance, curTime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "computeBatteryRealtime() fail", e);
			}
		}
		
		return ret;
	}
	
	public long computeUptime(long curTime, int which) {
		long ret = 0;
		if (mInstance == null) {
			
		} else {
			try {
				ret = (Long) mComputeUptime.invoke(mInstance, curTime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "computeUptime() fail", e);
			}
		}
		return ret;
	}
	
	public long computeRealtime(long curTime, int which) {
		long ret = 0;
		if (mInstance == null) {
			
		} else {
			try {
				ret = (Long) mComputeRealtime.invoke(mInstance, curTime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "computeRealtime() fail", e);
			}
		}
		return ret;
	}	
	
	public long computeBatteryUptime(long curTime, int which) {
		long ret = 0;
		if (mInstance == null) {
			
		} else {
			try {
				ret = (Long) mComputeBatteryUptime.invoke(mInstance, curTime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "computeRealtime() fail", e);
			}
		}
		return ret;
	}

	
	/**
	 * The netType argument is passed unchanged to the internal method; no range is checked here.
	 */
	public long getMobileTcpBytesReceived(int netType) {
		long ret = 0;
		if (mInstance == null) {
			
		} else {
			try {			
				ret = (Long) mGetMobileTcpBytesReceived.invoke(mInstance, netType);	
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getMobileTcpBytesReceived() fail", e);
			}
		}
		return ret;
	}

	public long getMobileTcpBytesSent(int netType) {
		long ret = 0;
		if (mInstance == null) {
			
		} else {
			try {
				ret = (Long) mGetMobileTcpBytesSent.invoke(mInstance, netType);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getMobileTcpBytesSent() fail", e);
			}
		}
		return ret;
	}

	
	public long getTotalTcpBytesReceived(int netType) {
		long ret = 0;
		if (mInstance == null) {
			
		} else {
			try {
				ret = (Long) mGetTotalTcpBytesReceived.invoke(mInstance, netType);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getTotalTcpBytesReceived() fail", e);
			}
		}
		return ret;
	}

	public long getTotalTcpBytesSent(int netType) {
		long ret = 0;
		if (mInstance == null) {
			
		} else {
			try {
				ret = (Long) mGetTotalTcpBytesSent.invoke(mInstance, netType);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getTotalTcpBytesSent() fail", e);
			}
		}
		return ret;
	}
	
	public long getRadioDataUptime() {
		long ret = 0;
		
		if (mInstance == null) {
			
		} else {
			try {
				ret = (Long) mGetRadioDataUptime.invoke(mInstance);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getRadioDataUptime() fail", e);
			}			
		}
		
		return ret;
	}
	
	public long getPhoneOnTime(long batteryRealtime, int which) {
		long ret = 0;
		
		if (mInstance == null) {
			
		} else {		

			try {
				ret = (Long) mGetPhoneOnTime.invoke(mInstance, batteryRealtime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getPhoneOnTime() fail", e);
			}
		}
		
		return ret;
	}
	

	
	public long getScreenOnTime(long batteryRealtime, int which) {
		long ret = 0;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Long) mGetScreenOnTime.invoke(mInstance, batteryRealtime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getScreenOnTime() fail", e);
			}
		}
		
		return ret;
	}
	
	/**
	 * The bin index is passed through unchecked; an index the internal class rejects is logged and
	 * returns 0. NUM_SCREEN_BRIGHTNESS_BINS gives the count read from that class.
	 */
	public long getScreenBrightnessTime(int bin, long batteryRealtime, int which) {
		long ret = 0;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Long) mGetScreenBrightnessTime.invoke(mInstance, bin, batteryRealtime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getScreenBrightnessTime() fail", e);
			}
		}
		
		return ret;
	}	
	
	/**
	 * Bin values range like getScreenBrightnessTime, with NUM_SIGNAL_STRENGTH_BINS as the count;
	 * an out-of-range index is logged and yields 0.
	 */
	public long getPhoneSignalStrengthTime(int bin, long batteryRealtime, int which) {
		long ret = 0;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Long) mGetPhoneSignalStrengthTime.invoke(mInstance, bin, batteryRealtime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getPhoneSignalStrengthTime() fail", e);
			}
		}
		
		return ret;
	}
	
	public long getPhoneSignalScanningTime(long batteryRealtime, int which) {
		long ret = 0;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Long) mGetPhoneSignalScanningTime.invoke(mInstance, batteryRealtime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getPhoneSignalScanningTime() fail", e);
			}
		}
		
		return ret;
	}
	public long getWifiOnTime(long batteryRealtime, int which) {
		long ret = 0;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Long) mGetWifiOnTime.invoke(mInstance, batteryRealtime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getWifiOnTime() fail", e);
			}
		}
		
		return ret;
	}
	
	/**
	 * Calls whichever of the two wifi running time method names the static block resolved.
	 */
	public long getWifiRunningTime(long batteryRealtime, int which) {
		long ret = 0;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Long) mGetWifiRunningTime.invoke(mInstance, batteryRealtime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getWifiRunningTime() fail", e);
			}
		}
		
		return ret;
	}
	
	public long getBluetoothOnTime(long batteryRealtime, int which) {
		long ret = 0;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Long) mGetBluetoothOnTime.invoke(mInstance, batteryRealtime, which);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getBluetoothOnTime() fail", e);
			}
		}
		
		return ret;
	}
	
	public int getBluetoothPingCount() {
		int ret = 0;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Integer) mGetBluetoothPingCount.invoke(mInstance);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getBluetoothPingCount() fail", e);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns false when there is no snapshot or the call fails, so false does not by itself show
	 * the history is empty.
	 */
	public boolean startIteratingHistoryLocked() {
		boolean ret = false;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Boolean) mStartIteratingHistoryLocked.invoke(mInstance);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "startIteratingHistoryLocked() fail", e);
			}
		}
		
		return ret;
	}
	
	/**
	 * Unlike the other getters, this does not use the cached mGetNextHistoryLocked handle. It goes
	 * through invokeMethod, which matches a method parameter against the runtime class of the
	 * wrapped history item. When invokeMethod returns null, unboxing throws, and the catch turns
	 * that into false. A null out throws here and also yields false.
	 */
	public boolean getNextHistoryLocked(HistoryItemProxy out) {
		boolean ret = false;
		
		if (mInstance == null) {
			
		} else {		
			try {
				ret = (Boolean) invokeMethod(mInstance, "getNextHistoryLocked", out.mInstance);
			} catch (Throwable e) {
				CommonUtil.logi("BatteryStatsProxy", "getNextHistoryLocked() fail", e);
			}
		}
		
		return ret;
	}
	
	/**
	 * Wraps one history item object. The item is created by GetIns, passed to getNextHistoryLocked
	 * on the outer proxy, and then read through the field getters, whose state bits are decoded
	 * with the constants below.
	 */
	public static class HistoryItemProxy {
		private static Class<?> mClass = null;
		private Object mInstance = null;
		
		private static Method mGetStartCount = null;
		
		/**
		 * Default values apply only when the static block below fails before overwriting them.
		 */
		public static byte CMD_UPDATE = 1;
		public static byte CMD_OVERFLOW = 3;

		/**
		 * A packed field is decoded as (states & MASK) >> SHIFT; with the defaults, states 0x35
		 * gives (0x35 & 0xf0) >> 4 = 3 for signal strength.
		 */
		public static int STATE_SIGNAL_STRENGTH_MASK = 0xf0;
		public static int STATE_SIGNAL_STRENGTH_SHIFT = 4;
		public static int STATE_PHONE_STATE_MASK = 0xf00;
		public static int STATE_PHONE_STATE_SHIFT = 8;

		/**
		 * Single-bit flags tested with (states & FLAG) != 0; the defaults occupy bits 16 through
		 * 30.
		 */
		public static int STATE_WAKE_LOCK_FLAG = 1<<30;
		public static int STATE_SENSOR_ON_FLAG = 1<<29;
		public static int STATE_GPS_ON_FLAG = 1<<28;
		public static int STATE_PHONE_SCANNING_FLAG = 1<<27;
		public static int STATE_WIFI_RUNNING_FLAG = 1<<26;
		public static int STATE_WIFI_FULL_LOCK_FLAG = 1<<25;
		public static int STATE_WIFI_SCAN_LOCK_FLAG = 1<<24;
		public static int STATE_WIFI_MULTICAST_ON_FLAG = 1<<23;
		public static int STATE_AUDIO_ON_FLAG = 1<<22;
		public static int STATE_VIDEO_ON_FLAG = 1<<21;
		public static int STATE_SCREEN_ON_FLAG = 1<<20;
		public static int STATE_BATTERY_PLUGGED_FLAG = 1<<19;
		public static int STATE_PHONE_IN_CALL_FLAG = 1<<18;
		public static int STATE_WIFI_ON_FLAG = 1<<17;
		public static int STATE_BLUETOOTH_ON_FLAG = 1<<16;
		
		
		static {
			// Each read goes through PARSESTAT, which returns null for a missing field; casting
			// null and assigning it to a primitive field throws, so the outer catch stops the
			// block and every later constant keeps its default.
			try {
				mClass = Class.forName("android.os.BatteryStats$HistoryItem");
				mGetStartCount = ReflectHelper.getMethod(mClass, "getStartCount");		

				CMD_UPDATE = (Byte) PARSESTAT(null, "CMD_UPDATE");;
				CMD_OVERFLOW = (Byte) PARSESTAT(null, "CMD_OVERFLOW");;

				STATE_SIGNAL_STRENGTH_MASK = (Integer) PARSESTAT(null, "STATE_SIGNAL_STRENGTH_MASK");;
				STATE_SIGNAL_STRENGTH_SHIFT = (Integer) PARSESTAT(null, "STATE_SIGNAL_STRENGTH_SHIFT");
				STATE_PHONE_STATE_MASK = (Integer) PARSESTAT(null, "STATE_PHONE_STATE_MASK");
				STATE_PHONE_STATE_SHIFT = (Integer) PARSESTAT(null, "STATE_PHONE_STATE_SHIFT");

				STATE_WAKE_LOCK_FLAG = (Integer) PARSESTAT(null, "STATE_WAKE_LOCK_FLAG");
				STATE_SENSOR_ON_FLAG = (Integer) PARSESTAT(null, "STATE_SENSOR_ON_FLAG");
				STATE_GPS_ON_FLAG = (Integer) PARSESTAT(null, "STATE_GPS_ON_FLAG");
				STATE_PHONE_SCANNING_FLAG = (Integer) PARSESTAT(null, "STATE_PHONE_SCANNING_FLAG");
				STATE_WIFI_RUNNING_FLAG = (Integer) PARSESTAT(null, "STATE_WIFI_RUNNING_FLAG");
				STATE_WIFI_FULL_LOCK_FLAG = (Integer) PARSESTAT(null, "STATE_WIFI_FULL_LOCK_FLAG");
				STATE_WIFI_SCAN_LOCK_FLAG = (Integer) PARSESTAT(null, "STATE_WIFI_SCAN_LOCK_FLAG");
				STATE_WIFI_MULTICAST_ON_FLAG = (Integer) PARSESTAT(null, "STATE_WIFI_MULTICAST_ON_FLAG");
				STATE_AUDIO_ON_FLAG = (Integer) PARSESTAT(null, "STATE_AUDIO_ON_FLAG");
				STATE_VIDEO_ON_FLAG = (Integer) PARSESTAT(null, "STATE_VIDEO_ON_FLAG");
				STATE_SCREEN_ON_FLAG = (Integer) PARSESTAT(null, "STATE_SCREEN_ON_FLAG");
				STATE_BATTERY_PLUGGED_FLAG = (Integer) PARSESTAT(null, "STATE_BATTERY_PLUGGED_FLAG");
				STATE_PHONE_IN_CALL_FLAG = (Integer) PARSESTAT(null, "STATE_PHONE_IN_CALL_FLAG");
				STATE_PHONE_IN_CALL_FLAG = (Integer) PARSESTAT(null, "STATE_PHONE_IN_CALL_FLAG");
				STATE_WIFI_ON_FLAG = (Integer) PARSESTAT(null, "STATE_WIFI_ON_FLAG");
				STATE_BLUETOOTH_ON_FLAG = (Integer) PARSESTAT(null, "STATE_BLUETOOTH_ON_FLAG");
				
			} catch (Throwable e) {
				CommonUtil.logi("HistoryItemProxy", "Load internal class fail", e);
			} 
			
		}
		
        /**
         * Reads a public field of the history item class by name. Passing a null instance reads a
         * static field. Errors are logged and null is returned instead of throwing.
         */
        static Object PARSESTAT(Object instance, String method) {
        	Object ret = null;
        	try {
        		ret = mClass.getField(method).get(instance);
			} catch (Exception exp) {
				CommonUtil.logi("Parse Exp", "infos::" + exp);
			}
			
			return ret;
		}
        

		public HistoryItemProxy(Object instance) {
			mInstance = instance;
		}
		
		/**
		 * Creates an empty item through the class's public no-argument constructor; throws when
		 * that constructor is not accessible, and a NullPointerException when the class failed to
		 * load.
		 */
		public static HistoryItemProxy GetIns() throws InstantiationException, IllegalAccessException {
			Object obj = mClass.newInstance();
			return new HistoryItemProxy(obj);
			
		}
		
		/**
		 * Goes through invokeMethod instead of the cached mGetStartCount; a null result makes the
		 * unboxing throw, which the catch turns into 0.
		 */
		public long getStartCount() {
			long ret = 0;
			if (mInstance == null) {
				
			} else {
				try {
					ret = (Long) invokeMethod(mInstance, "getStartCount");
				} catch (Throwable e) {
					CommonUtil.logi("HistoryItemProxy", "GetStartCount fail", e);
				}
			}
			return ret;
		}
		
		/**
		 * These field getters read public fields directly and let reflection errors reach the
		 * caller; with a null wrapped object, Field.get on these instance fields throws a
		 * NullPointerException.
		 */
		public byte getBatteryLevel() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
			return (Byte) mClass.getField("batteryLevel").get(mInstance);
		}
		
		public long getTime() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
			return (Long) mClass.getField("time").get(mInstance);
		}

		public int getStates() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
			return (Integer) mClass.getField("states").get(mInstance);
		}
		
		public byte getCmd() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
			return (Byte) mClass.getField("cmd").get(mInstance);
		}
		
	}
	
	/**
	 * Wraps one per-UID statistics object, giving access to its UID, TCP byte counts, wifi time
	 * and its maps of sensors, wakelocks and processes, each re-wrapped in its own proxy.
	 */
	public static class UidProxy {
		private static Class<?> mClass = null;
		private Object mInstance = null;
		/**
		 * Resolved lazily by dumpLocked instead of in the static block, and shared by all
		 * instances once found.
		 */
		private static Method mDumpLocked = null;
		
		private static Method mGetUid = null;
		private static Method mGetSensorStats = null;
		private static Method mGetProcessStats = null;
		private static Method mGetTcpBytesReceived = null;
		private static Method mGetTcpBytesSent = null;
		private static Method mGetUidWifiRunningTime = null;		
		private static Method mGetWakelockStats = null;
		
		
		static {
			try {
				mClass = Class.forName("android.os.BatteryStats$Uid");
				mGetUid = ReflectHelper.getMethod(mClass, "getUid");
				mGetSensorStats = ReflectHelper.getMethod(mClass, "getSensorStats");
				mGetProcessStats = ReflectHelper.getMethod(mClass, "getProcessStats");
				mGetTcpBytesReceived = ReflectHelper.getMethod(mClass, "getTcpBytesReceived", int.class);
				mGetTcpBytesSent = ReflectHelper.getMethod(mClass, "getTcpBytesSent", int.class);
				mGetUidWifiRunningTime = ReflectHelper.getMethod(mClass, "getWifiRunningTime", long.class, int.class);
				mGetWakelockStats = ReflectHelper.getMethod(mClass, "getWakelockStats");
				
			} catch (Throwable e) {
				CommonUtil.logi("UidProxyInit", "Load internal class fail", e);
			}
		}
		
		public UidProxy(Object instance) {
			mInstance = instance;
		}
		
		/**
		 * Looks up dumpLocked on first use and caches it; a failed lookup leaves the field null,
		 * so the next call tries again. Errors raised while dumping are ignored without logging,
		 * so output may be partial.
		 */
		public void dumpLocked(PrintWriter pw) {
			if (mInstance != null) {
				if (mDumpLocked == null) {
					try
					{
						mDumpLocked = ReflectHelper.getMethod(mClass, "dumpLocked", PrintWriter.class);
					}catch (Exception e) {
						CommonUtil.logi("Smrs", "get warning:", e);
					}
				}
				
				if (mDumpLocked != null) {
					try {
					    
						mDumpLocked.invoke(mInstance, pw);
					}catch (Exception e) {
					}
				}
			}
			
		}

		public int getUid() {
			int ret = 0;
			if (mInstance == null) {
				
			} else {
				try {
					ret = (Integer) mGetUid.invoke(mInstance);
				} catch (Throwable e) {
					CommonUtil.logi("UidProxy", "getUid() fail", e);
				}
			}
			return ret;
		}
		
		/**
		 * Copies the internal sensor map into a Hashtable of SensorProxy wrappers. The keys are
		 * first copied to an array, so the loop does not walk the live key set. Non-Integer keys
		 * make toArray throw, and a null key makes the Hashtable throw. Either error is logged,
		 * and the map copied so far is returned.
		 */
		public Map<Integer, SensorProxy> getSensorStats() {
			Map<Integer, SensorProxy> ret = new Hashtable<Integer, SensorProxy>();
			if (mInstance != null) {
				try {
					Map list = (Map) mGetSensorStats.invoke(mInstance);
					if (list != null) {
						Set<Integer> keys  = list.keySet();
						Integer[] aKey = keys.toArray(new Integer[]{});
						for (Object k : aKey) {
							ret.put((Integer) k, new SensorProxy(list.get(k)));
						}
					}
				} catch (Throwable e) {
					CommonUtil.logi("UidProxy", "getSensorStats() fail", e);
				}
			}
			return ret;
		}	
		
		/**
		 * Same copy pattern as getSensorStats, keyed by String; any failure returns the entries
		 * copied so far, or an empty map.
		 */
		public Map<String, WakelockProxy> getWakelockStats() {
			Map<String, WakelockProxy> ret = new Hashtable<String, WakelockProxy>();
			if (mInstance != null) {
				try {
					Map list = (Map) mGetWakelockStats.invoke(mInstance);
					if (list != null) {
						Set<String> keys  = list.keySet();
						String[] aKey = keys.toArray(new String[]{});
						for (Object k : aKey) {
							ret.put((String) k, new WakelockProxy(list.get(k)));
						}
					}
				} catch (Throwable e) {
					CommonUtil.logi("UidProxy", "getWakelockStats() fail", e);
				}
			}
			return ret;
		}
		

		
		/**
		 * Same copy pattern for process entries; keys must be Strings, and a null key or an error
		 * leaves a partial or empty map.
		 */
		public Map<String, ProcProxy> getProcessStats() {
			Map<String, ProcProxy> ret = new Hashtable<String, ProcProxy>();
			if (mInstance != null) {
				try {
					Map list = (Map) mGetProcessStats.invoke(mInstance);
					if (list != null) {
						Set<String> keys  = list.keySet();
						String[] aKey = keys.toArray(new String[]{});
						for (Object k : aKey) {
							ret.put((String) k, new ProcProxy(list.get(k)));
						}
					}
				} catch (Throwable e) {
					CommonUtil.logi("UidProxy", "getProcessStats() fail", e);
				}
			}
			return ret;
		}
		
		public long getTcpBytesReceived(int which) {
			long ret = 0;
			if (mInstance == null) {
				
			} else {
				try {
					ret = (Long) mGetTcpBytesReceived.invoke(mInstance, which);
				} catch (Throwable e) {
					CommonUtil.logi("UidProxy", "getTcpBytesReceived() fail", e);
				}
			}
			return ret;
		}
		
		public long getTcpBytesSent(int which) {
			long ret = 0;
			if (mInstance == null) {
				
			} else {
				try {
					ret = (Long) mGetTcpBytesSent.invoke(mInstance, which);
				} catch (Throwable e) {
					CommonUtil.logi("UidProxy", "getTcpBytesSent() fail", e);
				}
			}
			return ret;
		}
		
		/**
		 * Returns 0 without logging when the per-UID wifi method could not be resolved, unlike the
		 * other getters, which reach the catch through a NullPointerException.
		 */
		public long getWifiRunningTime(long curTime, int which) {
			long ret = 0;
			if (mInstance == null) {
				
			} else if (mGetUidWifiRunningTime == null) {
				
			} else {
				try {
					ret = (Long) mGetUidWifiRunningTime.invoke(mInstance, curTime, which);
				} catch (Throwable e) {
					CommonUtil.logi("UidProxy", "getWifiRunningTime() fail", e);
				}
			}
					
			return ret;
		}
		
		
		/**
		 * Wraps one sensor entry of a UID; GPS holds the internal class's constant for that sensor
		 * and stays 0 if the static block fails before reading it.
		 */
		public static class SensorProxy {
			private static Class<?> mClass = null;
			private Object mInstance = null;
			private static Method mGetSensorTime = null;
			private static Method mGetHandle = null;
			
			public static int GPS = 0;
			
			static {
				try {
					mClass = Class.forName("android.os.BatteryStats$Uid$Sensor");
					mGetSensorTime = ReflectHelper.getMethod(mClass, "getSensorTime");
					mGetHandle = ReflectHelper.getMethod(mClass, "getHandle");
					GPS = (Integer) mClass.getField("GPS").get(null);
				} catch (Throwable e) {
					CommonUtil.logi("SensorProxy", "Load internal class fail", e);
				}
			}			
			
			public SensorProxy(Object instance) {
				mInstance = instance;
			}
			
			/**
			 * Returns null when there is no wrapped sensor or the call fails; otherwise a
			 * TimerProxy, possibly wrapping null, whose getTotalTimeLocked then returns 0.
			 */
			public TimerProxy getSensorTime() {
				TimerProxy ret = null;
				
				if (mInstance != null) {
					try {
						ret = new TimerProxy(mGetSensorTime.invoke(mInstance));
					} catch (Throwable e) {
						CommonUtil.logi("TimerProxy", "getSensorTime() fail", e);
					}
				}
				return ret;
			}
			
			public int  getHandle() {
				int ret = 0;
				if (mInstance == null) {
					
				} else {
					try {
						ret = (Integer) mGetHandle.invoke(mInstance);
					} catch (Throwable e) {
						CommonUtil.logi("TimerProxy", "getHandle() fail", e);
					}
				}
				return ret;
			}
		}
		
		/**
		 * Wraps one named wakelock entry of a UID, exposing its timer for a given wake type such
		 * as WAKE_TYPE_PARTIAL.
		 */
		public static class WakelockProxy {
			private static Class<?> mClass = null;
			private Object mInstance = null;
			private static Method mGetWakeTime = null;
			
			static {
				try {
					mClass = Class.forName("android.os.BatteryStats$Uid$Wakelock");
					mGetWakeTime = ReflectHelper.getMethod(mClass, "getWakeTime", int.class);
				} catch (Throwable e) {
					CommonUtil.logi("WakelockProxy", "Load internal class fail", e);
				}
			}
			
			public WakelockProxy(Object instance) {
				mInstance = instance;
			}
			
			/**
			 * Returns null on failure, or a TimerProxy that may wrap null when the internal call
			 * returns null for that type.
			 */
			public TimerProxy getWakeTime(int type) {
				TimerProxy ret = null;
				if (mInstance != null) {
					try {
						ret = new TimerProxy(mGetWakeTime.invoke(mInstance, type));
					} catch (Throwable e) {
						CommonUtil.logi("WakelockProxy", "getWakeTime() fail", e);
					}
				}
				return ret;
			}
		}
		
		/**
		 * Wraps one process entry of a UID; every getter takes the same `which` argument, passes
		 * it through unchanged and returns 0 on failure.
		 */
		public static class ProcProxy {
			private static Class<?> mClass = null;
			private Object mInstance = null;
			private static Method mGetUserTime = null;
			private static Method mGetForegroundTime = null;
			private static Method mGetTimeAtCpuSpeedStep = null;
			private static Method mGetStarts = null;			
			private static Method mGetSystemTime = null;
			
			static {
				try {
					mClass = Class.forName("android.os.BatteryStats$Uid$Proc");
					mGetUserTime = ReflectHelper.getMethod(mClass, "getUserTime", int.class);
					mGetSystemTime = ReflectHelper.getMethod(mClass, "getSystemTime", int.class);
					mGetForegroundTime = ReflectHelper.getMethod(mClass, "getForegroundTime", int.class);
					mGetStarts = ReflectHelper.getMethod(mClass, "getStarts", int.class);
					mGetTimeAtCpuSpeedStep = ReflectHelper.getMethod(mClass, "getTimeAtCpuSpeedStep", int.class, int.class);
				} catch (Throwable e) {
					CommonUtil.logi("ProcProxy", "Load internal class fail", e);
				}
			}
			
			public ProcProxy(Object instance) {
				mInstance = instance;
			}
			
			public long getUserTime(int which) {
				long ret = 0;
				
				if (mInstance == null) {
				} else {
					try {
						ret = (Long) mGetUserTime.invoke(mInstance, which);
					} catch (Throwable e) {
						CommonUtil.logi("ProcProxy", "getUserTime() fail", e);
					}
				}	
				
				return ret;
			}
			
			public long getSystemTime(int which) {
				long ret = 0;
				
				if (mInstance == null) {
				} else {
					try {
						ret = (Long) mGetSystemTime.invoke(mInstance, which);
					} catch (Throwable e) {
						CommonUtil.logi("ProcProxy", "getSystemTime() fail", e);
					}
				}	
				
				return ret;
			}			
			
			public int getStarts(int which) {
				int ret = 0;
				
				if (mInstance == null) {
				} else {
					try {
						ret = (Integer) mGetStarts.invoke(mInstance, which);
					} catch (Throwable e) {
						CommonUtil.logi("ProcProxy", "getStarts() fail", e);
					}
				}	
				
				return ret;
			}				

			public long getForegroundTime (int which) {
				long ret = 0;
				
				if (mInstance == null) {
				} else {
					try {
						ret = (Long) mGetForegroundTime.invoke(mInstance, which);
					} catch (Throwable e) {
						CommonUtil.logi("ProcProxy", "getForegroundTime() fail", e);
					}
				}	
				
				return ret;
				
			}
			
			/**
			 * Both arguments are passed through unchecked; a speed step the internal class rejects
			 * is logged and yields 0.
			 */
			public long getTimeAtCpuSpeedStep (int speedStep, int which) {
				long ret = 0;
				
				if (mInstance == null) {
				} else {
					try {
						ret = (Long) mGetTimeAtCpuSpeedStep.invoke(mInstance, speedStep, which);
					} catch (Throwable e) {
						CommonUtil.logi("ProcProxy", "getTimeAtCpuSpeedStep() fail", e);
					}
				}	
				
				return ret;
				
			}
		}
	}
	

	/**
	 * Wraps an internal timer returned by sensor and wakelock proxies; its single getter returns 0
	 * when the timer is null or the call fails.
	 */
	public static class TimerProxy {
		private static Class<?> mClass = null;
		private Object mInstance = null;
		private static Method mGetTotalTimeLockedLongInt = null;
		
		static {
			try {
				mClass = Class.forName("android.os.BatteryStats$Timer");
				mGetTotalTimeLockedLongInt = ReflectHelper.getMethod(mClass, "getTotalTimeLocked", long.class, int.class);
			} catch (Throwable e) {
				CommonUtil.logi("TimerProxy", "Load internal class fail", e);
			}
		}
		
		public TimerProxy(Object instance) {
			mInstance = instance;
		}
		
		public long getTotalTimeLocked(long curtime, int which) {
			long ret = 0;
			if (mInstance == null) {
				
			} else {
				try {
					ret = (Long) mGetTotalTimeLockedLongInt.invoke(mInstance, curtime, which);
				} catch (Throwable e) {
					// The log line includes both arguments, so a failure can be matched to the
					// exact query that produced it.
					CommonUtil.logi("TimerProxy", "getTotalTimeLocked(" + curtime + "," + String.valueOf(which) + ") fail", e);
				}
			}

			return ret;
		}
	}

}
