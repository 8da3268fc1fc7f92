/*
 * Reads the platform's battery statistics through reflection. Static blocks resolve internal
 * battery-stats classes, methods and constants once. Each instance fetches a marshalled snapshot
 * from the battery service over a raw binder call and rebuilds a platform object from those bytes.
 * Its getters forward to the cached Method handles and return 0, false, null or an empty map when
 * a class, method or value is missing, instead of throwing. The nested proxies wrap the per-uid,
 * sensor, process, wakelock, timer and history-item objects those calls hand back, so callers walk
 * from a snapshot to uids and then to their timers.
 */
package com.lanretro.smrs.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.telephony.SignalStrength;
import android.util.Log;
import android.util.SparseArray;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

/**
 * One instance holds one snapshot, taken in the constructor and never refreshed, since mInstance
 * is set nowhere else; newer numbers need a new instance. The static Method fields are shared by
 * all instances and set once when the class loads.
 */
public class BatteryStatsProxy {
	private static Class<?> mClass = null;

	/**
	 * Each handle stays null when its lookup yields nothing or when an earlier step of the static
	 * block throws. Invoking a null handle throws NullPointerException, which the getters catch
	 * and turn into their default result.
	 */
	private static Method mGetUidStats;
	private static Method mGetUidStatsLocked;

	private static Method mComputeUptime;
	private static Method mComputeRealtime;

	private static Method mComputeBatteryUptime;

	private static Method mComputeBatteryRealtime;
	private static Method mGetMobileTcpBytesReceived;
	private static Method mGetMobileTcpBytesSent;
	private static Method mGetTotalTcpBytesReceived;
	private static Method mGetTotalTcpBytesSent;
	private static Method mGetRadioDataUptime;
	private static Method mGetPhoneOnTime;

	private static Method mGetScreenOnTime;

	private static Method mGetScreenBrightnessTime;
	private static Method mGetPhoneSignalStrengthTime;
	private static Method mGetPhoneSignalScanningTime;
	private static Method mGetWifiOnTime;
	private static Method mGetWifiRunningTime;
	private static Method mGetBluetoothOnTime;

	private static Method mGetBluetoothPingCount;

	private static Method mStartIteratingHistoryLocked;

	private static Method mGetNextHistoryLocked;

	/**
	 * The constructor depends on this creator, so if it stays null every construction fails with
	 * RemoteException.
	 */
	private static Parcelable.Creator<?> mCreator;

	/**
	 * These start at 5 and keep that value if the static block stops before reading the platform
	 * constant. The initializers run before the static block only because they come first in the
	 * source.
	 */
	public static int NUM_SCREEN_BRIGHTNESS_BINS = 5;
	public static int NUM_SIGNAL_STRENGTH_BINS = 5;

	/**
	 * These stay 0 if the static block throws before reaching them. STATS_LAST, STATS_CURRENT and
	 * WAKE_TYPE_PARTIAL are read with getField, which throws on a missing field and so stops every
	 * later assignment.
	 */
	public static int STATS_UNPLUGGED;
	public static int STATS_TOTAL;
	public static int STATS_LAST;
	public static int STATS_CURRENT;
	public static int WAKE_TYPE_PARTIAL;

	static {
		// A single try covers every lookup, so the first failing step leaves all fields after it
		// at their initial values. The class still loads, because the Throwable is logged and not
		// rethrown.
		try {
			mClass = Class.forName("com.android.internal.os.BatteryStatsImpl");

			mGetUidStats = ReflectHelper.getMethod(mClass, "getUidStats");
			mGetUidStatsLocked = ReflectHelper.getMethod(mClass, "getUidStatsLocked",int.class);
			mComputeUptime = ReflectHelper.getMethod(mClass, "computeUptime",long.class, int.class);
			mComputeRealtime = ReflectHelper.getMethod(mClass, "computeRealtime", long.class, int.class);
			mComputeBatteryUptime = ReflectHelper.getMethod(mClass, "computeBatteryUptime", long.class, int.class);
			mComputeBatteryRealtime = ReflectHelper.getMethod(mClass, "computeBatteryRealtime", long.class, int.class);
			mGetMobileTcpBytesReceived = ReflectHelper.getMethod(mClass, "getMobileTcpBytesReceived", int.class);
			mGetMobileTcpBytesSent = ReflectHelper.getMethod(mClass, "getMobileTcpBytesSent", int.class);
			mGetTotalTcpBytesReceived = ReflectHelper.getMethod(mClass,"getTotalTcpBytesReceived", int.class);
			mGetTotalTcpBytesSent = ReflectHelper.getMethod(mClass,"getTotalTcpBytesSent", int.class);
			mGetRadioDataUptime = ReflectHelper.getMethod(mClass, "getRadioDataUptime");

			mGetPhoneOnTime = ReflectHelper
					.getMethod(mClass, "getPhoneOnTime", long.class,int.class);

			mGetScreenOnTime = ReflectHelper
					.getMethod(mClass, "getScreenOnTime", long.class, int.class);

			mGetScreenBrightnessTime = ReflectHelper.getMethod(mClass,"getScreenBrightnessTime", int.class, long.class, int.class);
			mGetPhoneSignalStrengthTime = ReflectHelper.getMethod(mClass,"getPhoneSignalStrengthTime", int.class, long.class, int.class);
			mGetPhoneSignalScanningTime = ReflectHelper.getMethod(mClass,"getPhoneSignalScanningTime", long.class, int.class);
			mGetWifiOnTime = ReflectHelper.getMethod(mClass, "getWifiOnTime", long.class, int.class);
			// Fall back to the global variant when getWifiRunningTime is missing
			mGetWifiRunningTime = ReflectHelper.getMethod(mClass, "getWifiRunningTime", long.class, int.class);
			if (mGetWifiRunningTime == null)
				mGetWifiRunningTime = ReflectHelper.getMethod(mClass, "getGlobalWifiRunningTime", long.class, int.class);

			mGetBluetoothOnTime = ReflectHelper.getMethod(mClass, "getBluetoothOnTime", long.class, int.class);
			mGetBluetoothPingCount = ReflectHelper.getMethod(mClass,"getBluetoothPingCount");
			mStartIteratingHistoryLocked = ReflectHelper.getMethod(mClass,"startIteratingHistoryLocked");
			mGetNextHistoryLocked = ReflectHelper.getMethod(mClass,"getNextHistoryLocked", new Class[] { Object.class });

			// CREATOR is static, hence the null receiver passed to get.
			Field f = mClass.getField("CREATOR");
			mCreator = (Parcelable.Creator<?>) f.get(null);

			// The field name differs between platform versions; defaults used when neither exists
			STATS_UNPLUGGED = (Integer) ReflectHelper.getFieldValue(mClass, null, new String[] { "STATS_UNPLUGGED", "STATS_SINCE_UNPLUGGED" }, 3);
			STATS_TOTAL = (Integer) ReflectHelper.getFieldValue(mClass, null,new String[] { "STATS_TOTAL", "STATS_SINCE_CHARGED" }, 0);

			Field fSTATS_LAST = mClass.getField("STATS_LAST");
			STATS_LAST = (Integer) fSTATS_LAST.get(null);

			Field fSTATS_CURRENT = mClass.getField("STATS_CURRENT");
			STATS_CURRENT = (Integer) fSTATS_CURRENT.get(null);

			Field fNUM_SCREEN_BRIGHTNESS_BINS = mClass.getField("NUM_SCREEN_BRIGHTNESS_BINS");
			NUM_SCREEN_BRIGHTNESS_BINS = (Integer) fNUM_SCREEN_BRIGHTNESS_BINS.get(null);

			// When the stats class lacks NUM_SIGNAL_STRENGTH_BINS, the SignalStrength constant is
			// used instead. If that also fails, the outer catch ends the block and
			// WAKE_TYPE_PARTIAL stays 0.
			try {
				Field fNUM_SIGNAL_STRENGTH_BINS = mClass.getField("NUM_SIGNAL_STRENGTH_BINS");
				NUM_SIGNAL_STRENGTH_BINS = (Integer) fNUM_SIGNAL_STRENGTH_BINS.get(null);
			} catch (Exception ex) {
				NUM_SIGNAL_STRENGTH_BINS = (Integer) SignalStrength.class.getField("NUM_SIGNAL_STRENGTH_BINS").get(null);
			}

			Field fWAKE_TYPE_PARTIAL = mClass.getField("WAKE_TYPE_PARTIAL");
			WAKE_TYPE_PARTIAL = (Integer) fWAKE_TYPE_PARTIAL.get(null);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "Load internal class fail", e);
		}
	}

	/** Actual BatteryStats instance */
	private Object mInstance = null;

	/** BatteryStats.STATS constant */
	private int mStatsType;

	/**
	 * Takes the snapshot: the binder call returns the statistics as bytes, which are unmarshalled
	 * into a fresh Parcel and handed to CREATOR. Any RuntimeException on the way surfaces as a
	 * RemoteException carrying the original as its cause, so callers handle a single checked type.
	 * That includes a NullPointerException from a null service, null bytes or a null CREATOR.
	 */
	public BatteryStatsProxy(int type) throws RemoteException {
		try {
			// type is only stored for getStatsType and does not change what is fetched.
			mStatsType = type;

			IBinder remote = ServiceManagerProxy.getService("batteryinfo");

			byte[] data = getStatistics(remote);
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(data, 0, data.length);
			// Rewound so CREATOR reads from the first unmarshalled byte.
			parcel.setDataPosition(0);
			mInstance = mCreator.createFromParcel(parcel);
		} catch (RuntimeException ex) {
			RemoteException ec = new RemoteException();
			ec.initCause(ex);
			throw ec;
		}
	}


	/**
	 * Looks up a public method by name, using the exact runtime classes of the arguments as
	 * parameter types, then invokes it. A method declared with an int parameter is therefore not
	 * found for an Integer argument, and a parameter declared as a supertype does not match
	 * either. With no varargs Java passes an empty array, not null, so invokeMethod(x,
	 * "getStartCount") takes the first branch with a zero-length type array. A failed lookup or
	 * call, including a null argument, prints the stack trace and yields null. A null Owner throws
	 * before the try and is not absorbed.
	 */
	public static Object invokeMethod(Object Owner, String MethodName,Object... Agrs) {
		Class Ownerclazz = Owner.getClass();
		try {
			Method method;
			Object o = null;
			if (Agrs != null) {
				Class[] ArgsClass = new Class[Agrs.length];
				for (int i = 0, j = Agrs.length; i < j; i++)
					ArgsClass[i] = Agrs[i].getClass();
				method = Ownerclazz.getMethod(MethodName, ArgsClass);
				o = method.invoke(Owner, Agrs);
			} else {
				method = Ownerclazz.getMethod(MethodName);
				o = method.invoke(Owner);
			}

			return o;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * following are reflection from com.android.internal.app.IBatteryStats
	 */
	public byte[] getStatistics(IBinder mRemote) throws RemoteException {
		// Performs the IBatteryStats transaction by hand. The interface token is written first so
		// the service accepts the call. readException rethrows any exception the service reported,
		// and createByteArray reads the length-prefixed byte array from the reply.
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		byte[] _result;
		try {
			_data.writeInterfaceToken("com.android.internal.app.IBatteryStats");
			mRemote.transact(1, _data, _reply, 0);
			_reply.readException();
			_result = _reply.createByteArray();
		} finally {
			// Both parcels are recycled even when transact or readException throws.
			// createByteArray returns a new array, so the result stays valid after recycling.
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	/**
	 * Copies the snapshot's uid table into a new SparseArray, wrapping each value in a UidProxy
	 * under the same key. keyAt walks keys in ascending order, so append always adds at the end;
	 * keys 1000, 10012 and 10045, for example, come out in that order. Never returns null: with no
	 * snapshot or a failed call the result is empty, and a failure partway through returns the
	 * entries copied so far.
	 */
	public SparseArray<UidProxy> getUidStats() {
		SparseArray<UidProxy> results = new SparseArray<UidProxy>();
		if (mInstance != null) {
			try {
				SparseArray<?> list = (SparseArray<?>) mGetUidStats.invoke(mInstance);

				if (list != null) {
					int I = list.size();
					for (int i = 0; i < I; i++) {
						Object instance = list.valueAt(i);
						int key = list.keyAt(i);
						UidProxy infos = new UidProxy(instance);
						results.append(key, infos);
					}
				}

			} catch (Throwable e) {
				Log.e("BatteryStatsProxy", "getUidStats() fail", e);
			}
		}

		return results;
	}

	/**
	 * Returns null when there is no snapshot or the call throws. Otherwise it wraps whatever the
	 * platform returns, so a null uid entry still yields a UidProxy whose getters all give
	 * defaults.
	 */
	public UidProxy getUidStatsLocked(int uid) {
		UidProxy results = null;
		if (mInstance != null) {
			try {
				results = new UidProxy(mGetUidStatsLocked.invoke(mInstance, uid));

			} catch (Throwable e) {
				Log.e("BatteryStatsProxy", "getUidStatsLocked() fail", e);
			}
		}

		return results;
	}

	public int getStatsType() {
		return mStatsType;
	}

	/**
	 * The primitive getters below share this shape: 0 (or false) when there is no snapshot,
	 * otherwise the platform result unboxed. A null Method, a rejected argument or a null result
	 * all throw inside the try and end as the logged default. The time and which arguments pass
	 * through unchanged, so the caller supplies the time base and the STATS_ value.
	 */
	public long computeBatteryRealtime(long curTime, int which) {
		long result = 0L;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mComputeBatteryRealtime.invoke(mInstance, curTime, which);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "computeBatteryRealtime() fail", e);
		}
		return result;
	}

	/**
	 * A result of 0 is ambiguous here: it comes back both for a genuine zero and for any failure.
	 */
	public long computeUptime(long curTime, int which) {
		long result = 0L;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mComputeUptime.invoke(mInstance, curTime, which);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "computeUptime() fail", e);
		}
		return result;
	}

	public long computeRealtime(long curTime, int which) {
		long result = 0L;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mComputeRealtime.invoke(mInstance, curTime, which);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "computeRealtime() fail", e);
		}
		return result;
	}

	public long computeBatteryUptime(long curTime, int which) {
		long result = 0L;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mComputeBatteryUptime.invoke(mInstance, curTime, which);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "computeRealtime() fail", e);
		}
		return result;
	}

	/**
	 * Only which is forwarded. Method.invoke unboxes the autoboxed Integer to match the int
	 * parameter, unlike the exact-class lookup in invokeMethod.
	 */
	public long getMobileTcpBytesReceived(int which) {
		long result = 0L;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetMobileTcpBytesReceived.invoke(mInstance,which);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "getMobileTcpBytesReceived() fail", e);
		}
		return result;
	}

	public long getMobileTcpBytesSent(int which) {
		long result = 0L;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetMobileTcpBytesSent.invoke(mInstance, which);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "getMobileTcpBytesSent() fail", e);
		}
		return result;
	}

	public long getTotalTcpBytesReceived(int which) {
		long result = 0L;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetTotalTcpBytesReceived.invoke(mInstance,which);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "getTotalTcpBytesReceived() fail", e);
		}
		return result;
	}

	public long getTotalTcpBytesSent(int which) {
		long result = 0L;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetTotalTcpBytesSent.invoke(mInstance, which);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "getTotalTcpBytesSent() fail", e);
		}
		return result;
	}

	/**
	 * Looked up with no parameters, so it is called with none and has no window or time argument.
	 */
	public long getRadioDataUptime() {
		long result = 0L;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetRadioDataUptime.invoke(mInstance);
		} catch (Throwable e) {
			Log.e("BatteryStatsProxy", "getRadioDataUptime() fail", e);
		}
		return result;
	}

	/**
	 * batteryRealtime is not computed here; the value the caller passes is forwarded as is.
	 */
	public long getPhoneOnTime(long batteryRealtime, int which) {
		long result = 0l;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetPhoneOnTime.invoke(mInstance, batteryRealtime,which);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getPhoneOnTime() fail", e);
		}
		return result;
	}

	public long getScreenOnTime(long batteryRealtime, int which) {
		long result = 0l;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetScreenOnTime.invoke(mInstance, batteryRealtime,which);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getScreenOnTime() fail", e);
		}

		return result;
	}

	/**
	 * brightnessBin is forwarded unchecked, and an out-of-range bin the platform rejects ends as
	 * the logged 0. A loop over all bins would run from 0 to NUM_SCREEN_BRIGHTNESS_BINS - 1, which
	 * is 0 to 4 with the default of 5.
	 */
	public long getScreenBrightnessTime(int brightnessBin, long batteryRealtime, int which) {
		long result = 0l;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetScreenBrightnessTime.invoke(mInstance, brightnessBin, batteryRealtime, which);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getScreenBrightnessTime() fail", e);
		}
		return result;
	}

	/**
	 * strengthBin is likewise unchecked; its natural range is 0 to NUM_SIGNAL_STRENGTH_BINS - 1, 0
	 * to 4 with the default.
	 */
	public long getPhoneSignalStrengthTime(int strengthBin, long batteryRealtime,int which) {
		long result = 0l;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetPhoneSignalStrengthTime.invoke(mInstance,strengthBin, batteryRealtime, which);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getPhoneSignalStrengthTime() fail",e);
		}
		return result;
	}

	public long getPhoneSignalScanningTime( long batteryRealtime, int which) {
		long result = 0l;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetPhoneSignalScanningTime.invoke(mInstance,batteryRealtime, which);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getPhoneSignalScanningTime() fail",e);
		}
		return result;
	}

	public long getWifiOnTime(long batteryRealtime, int which) {
		long result = 0l;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetWifiOnTime.invoke(mInstance,batteryRealtime, which);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getWifiOnTime() fail", e);
		}
		return result;
	}

	/**
	 * Calls whichever of the two method names the static block found; callers cannot tell which
	 * one was used.
	 */
	public long getWifiRunningTime(long batteryRealtime, int which) {
		long result = 0l;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetWifiRunningTime.invoke(mInstance,batteryRealtime, which);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getWifiRunningTime() fail", e);
		}
		return result;
	}

	public long getBluetoothOnTime(long batteryRealtime, int which) {
		long result = 0l;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Long) mGetBluetoothOnTime.invoke(mInstance,batteryRealtime, which);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getBluetoothOnTime() fail", e);
		}
		return result;
	}

	/**
	 * A result that is not an Integer raises ClassCastException, which is caught like any other
	 * failure and gives 0.
	 */
	public int getBluetoothPingCount() {
		int result = 0;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Integer) mGetBluetoothPingCount.invoke(mInstance);
			return result;
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getBluetoothPingCount() fail", e);
		}
		return result;
	}

	/**
	 * Begins the platform's history walk over this snapshot and must come before
	 * getNextHistoryLocked. false covers a missing snapshot, a failed call and the platform's own
	 * false result.
	 */
	public boolean startIteratingHistoryLocked() {
		boolean result = false;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Boolean) mStartIteratingHistoryLocked.invoke(mInstance);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "startIteratingHistoryLocked() fail", e);
		}
		return result;
	}

	/**
	 * Fills the platform item wrapped by out and reports whether a record was read; callers loop
	 * until it returns false. The call goes through invokeMethod, so the item's runtime class must
	 * equal the platform parameter type. A null out, or a null coming back from invokeMethod, ends
	 * in the logged false.
	 */
	public boolean getNextHistoryLocked(HistoryItemProxy out) {
		boolean result = false;
		if (mInstance == null) {
			return result;
		}
		try {
			result = (Boolean) invokeMethod(mInstance, "getNextHistoryLocked", out.mInstance);
		} catch(Throwable e) {
			Log.e("BatteryStatsProxy", "getNextHistoryLocked() fail", e);
		}
		return result;
	}

	/**
	 * Wraps one per-uid object from the snapshot, holding a reference to it rather than a copy.
	 * Its Method handles are static and are loaded once for all instances.
	 */
	public static class UidProxy {
		private static Class<?> mClass = null;

		private static Method mGetUid = null;
		private static Method mGetSensorStats = null;
		private static Method mGetProcessStats = null;
		private static Method mGetTcpBytesReceived = null;
		private static Method mGetTcpBytesSent = null;
		private static Method mGetUidWifiRunningTime = null;
		private static Method mGetWakelockStats = null;

		private static Method mDumpLocked;

		static {
			try {
				mClass = Class.forName("android.os.BatteryStats$Uid");

				mGetUid = ReflectHelper.getMethod(mClass, "getUid");
				mGetSensorStats = ReflectHelper.getMethod(mClass, "getSensorStats");
				mGetProcessStats = ReflectHelper.getMethod(mClass,"getProcessStats");
				mGetTcpBytesReceived = ReflectHelper.getMethod(mClass,"getTcpBytesReceived", int.class);
				mGetTcpBytesSent = ReflectHelper.getMethod(mClass,"getTcpBytesSent", int.class);

				mGetUidWifiRunningTime = ReflectHelper.getMethod(mClass, "getWifiRunningTime", long.class, int.class);
				mGetWakelockStats = ReflectHelper.getMethod(mClass,"getWakelockStats");
			} catch (Throwable e) {
				Log.e("UidProxyInit", "Load internal class fail", e);
			}
		}

		/** Actual BatteryStats.Uid instance */
		private Object mInstance = null;

		public UidProxy(Object instance) {
			mInstance = instance;
		}

		/**
		 * The dumpLocked handle is looked up on first use rather than in the static block, and
		 * cached in a static field shared by every instance. While the lookup keeps failing it is
		 * retried on each call. Exceptions from the call itself are dropped without logging.
		 */
		public void dumpLocked(PrintWriter pw) {
			if (mInstance == null) {
				return;
			}

			if (mDumpLocked == null) {
				try {
					mDumpLocked = ReflectHelper.getMethod(mClass, "dumpLocked", new Class[] { PrintWriter.class });
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}

			if (mDumpLocked != null) {
				try {
					mDumpLocked.invoke(mInstance, pw);					
				} catch(Exception ex) {

				}
			}
		}

		/**
		 * Gives 0 both for a missing object and on failure, so 0 alone does not prove the uid is
		 * 0.
		 */
		public int getUid() {
			int results = 0;
			if (mInstance == null) {
				return results;
			}
			try {
				results = (Integer) mGetUid.invoke(mInstance);
			} catch(Throwable e) {
				Log.e("UidProxy", "getUid() fail",e );
			}
			return results;
		}

		/**
		 * Copies the platform map into a Hashtable under the same Integer keys, wrapping each
		 * value in a SensorProxy. A non-Integer key or a null key throws inside the try
		 * (ClassCastException or Hashtable's NullPointerException), and the entries copied until
		 * then are returned. Later changes to the platform map do not show in the copy, though
		 * each SensorProxy still refers to the platform's sensor object.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Map<Integer, SensorProxy> getSensorStats() {
			Map<Integer, SensorProxy> results = new Hashtable<Integer, SensorProxy>();
			if (mInstance != null) {
				try {
					Map lists = (Map) mGetSensorStats.invoke(mInstance);
					if (lists != null) {
						for (Object key : lists.keySet()) {
							Object instance = lists.get(key);
							SensorProxy infos = new SensorProxy(instance);
							results.put((Integer) key, infos);
						}
					}
				} catch (Throwable e) {
					Log.e("UidProxy", "getSensorStats() fail", e);
				}
			}


			return results;
		}

		/**
		 * Same copying as getSensorStats, but keyed by String names with each value wrapped in a
		 * WakelockProxy. With no object the map is empty, never null.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Map<String, WakelockProxy> getWakelockStats() {
			Map<String, WakelockProxy> results = new Hashtable<String, WakelockProxy>();
			if (mInstance != null) {
				try {
					Map lists = (Map) mGetWakelockStats.invoke(mInstance);
					if (lists != null) {
						for ( Object key : lists.keySet()) {
							Object instance = lists.get(key);
							WakelockProxy infos = new WakelockProxy(instance);
							results.put((String) key, infos);
						}
					}
				} catch (Throwable e) {
					Log.e("UidProxy", "getWakelockStats() fail", e);
				}
			}


			return results;
		}

		/**
		 * Also keyed by String, wrapping ProcProxy. The result iterates in Hashtable order, not in
		 * the platform map's order.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Map<String, ProcProxy> getProcessStats() {
			Map<String, ProcProxy> results = new Hashtable<String, ProcProxy>();
			if (mInstance != null) {
				try {
					Map lists = (Map) mGetProcessStats.invoke(mInstance);
					if (lists != null) {
						for ( Object key : lists.keySet()) {
							Object instance = lists.get(key);
							ProcProxy infos = new ProcProxy(instance);
							results.put((String) key, infos);
						}
					}
				} catch (Throwable e) {
					Log.e("UidProxy", "getProcessStats() fail", e);
				}
			}

			return results;
		}

		/**
		 * Per-uid counterpart of the snapshot-wide byte totals; which is forwarded unchanged.
		 */
		public long getTcpBytesReceived(int which) {
			long result = 0l;
			if (mInstance == null) {
				return result;
			}

			try {
				result = (Long) mGetTcpBytesReceived.invoke(mInstance,which);
			} catch(Throwable e) {
				Log.e("UidProxy", "getTcpBytesReceived() fail", e);
			}
			return result;
		}

		public long getTcpBytesSent(int which) {
			long result = 0l;
			if (mInstance == null) {
				return result;
			}
			try {
				result = (Long) mGetTcpBytesSent.invoke(mInstance,which);
			} catch(Throwable e) {
				Log.e("UidProxy", "getTcpBytesSent() fail", e);
			}
			return result;
		}

		/**
		 * Checks the handle first, so a platform without the per-uid method gives 0 with no log
		 * entry. The other getters log the NullPointerException instead.
		 */
		public long getWifiRunningTime(long batteryRealtime, int which) {
			long result = 0l;
			if (mInstance == null) {
				return result;
			}
			if (mGetUidWifiRunningTime == null)
				return result;

			try {
				result = (Long) mGetUidWifiRunningTime.invoke(mInstance,batteryRealtime, which);
			} catch(Throwable e) {
				Log.e("UidProxy", "getWifiRunningTime() fail", e);
			}
			return result;
		}

		/**
		 * Reflection of BatteryStats.Uid.Sensor
		 */
		public static class SensorProxy {
			/**
			 * The static block runs the first time this class is used, typically when
			 * getSensorStats builds its first wrapper. GPS keeps 0 if the platform constant cannot
			 * be read; it is meant for comparison with getHandle.
			 */
			private static Class<?> mClass = null;

			private static Method mGetSensorTime = null;

			private static Method mGetHandle = null;

			public static int GPS;

			static {
				try {
					mClass = Class.forName("android.os.BatteryStats$Uid$Sensor");
					mGetSensorTime = ReflectHelper.getMethod(mClass,"getSensorTime");
					mGetHandle = ReflectHelper.getMethod(mClass, "getHandle");

					Field f = mClass.getField("GPS");
					GPS = (Integer) f.get(null);

				} catch(Throwable e) {
					Log.e("SensorProxy", "Load internal class fail",e);
				}
			}

			/** Actual BatteryStats.Uid.Sensor instance */
			private Object mInstance = null;

			public SensorProxy(Object instance) {
				mInstance = instance;
			}

			/**
			 * Wraps the returned timer even when the platform returns null, giving a TimerProxy
			 * whose getTotalTimeLocked yields 0. The result is null only with no sensor object or
			 * a thrown call.
			 */
			public TimerProxy getSensorTime() {
				TimerProxy results = null;
				if (mInstance == null) {
					return results;
				}
				try {
					results = new TimerProxy(mGetSensorTime.invoke(mInstance));
				} catch(Throwable e) {
					Log.e("TimerProxy", "getSensorTime() fail", e);
				}
				return results;
			}

			public int getHandle() {
				int result = 0;
				if (mInstance == null) {
					return result;
				}
				try {
					result = (Integer) mGetHandle.invoke(mInstance);
				} catch(Throwable e) {
					Log.e("TimerProxy", "getHandle() fail", e);
				}
				return result;
			}
		}

		/**
		 * Reflection of BatteryStats.Uid.Proc
		 */
		public static class ProcProxy {
			/**
			 * A handle left null, by a failed lookup or by an earlier failure in the static block,
			 * makes its getter return 0 and log.
			 */
			private static Class<?> mClass = null;

			private static Method mGetUserTime = null;

			private static Method mGetForegroundTime = null;

			private static Method mGetTimeAtCpuSpeedStep = null;

			private static Method mGetStarts = null;

			private static Method mGetSystemTime;

			static {
				try {
					mClass = Class.forName("android.os.BatteryStats$Uid$Proc");
					mGetUserTime = ReflectHelper.getMethod(mClass, "getUserTime", int.class);
					mGetSystemTime = ReflectHelper.getMethod(mClass, "getSystemTime", int.class);
					mGetForegroundTime = ReflectHelper.getMethod(mClass, "getForegroundTime", int.class);
					mGetStarts = ReflectHelper.getMethod(mClass, "getStarts", int.class);
					mGetTimeAtCpuSpeedStep = ReflectHelper.getMethod(mClass,"getTimeAtCpuSpeedStep", new Class[] { int.class, int.class });
				} catch(Throwable e) {
					Log.e("ProcProxy", "Load internal class fail",e);
				}
			}

			/** Actual BatteryStats.Uid.Proc instance */
			private Object mInstance = null;

			public ProcProxy(Object instance) {
				mInstance = instance;
			}

			public long getUserTime(int which) {
				long result = 0l;
				if (mInstance == null) {
					return result;
				}
				try {
					result = (Long) mGetUserTime.invoke(mInstance,which);
				} catch(Throwable e) {
					Log.e("ProcProxy", "getUserTime() fail", e);
				}
				return result;
			}

			public long getSystemTime(int which) {
				long result = 0l;
				if (mInstance == null) {
					return result;
				}
				try {
					result = (Long) mGetSystemTime.invoke(mInstance,which);
				} catch(Throwable e) {
					Log.e("ProcProxy", "getSystemTime() fail", e);
				}
				return result;
			}

			public int getStarts(int which) {
				int results = 0;
				if (mInstance == null) {
					return results;
				}
				try {
					results = (Integer) mGetStarts.invoke(mInstance, which);
				} catch(Throwable e) {
					Log.e("ProcProxy", "getStarts() fail", e);
				}
				return results;
			}

			public long getForegroundTime(int which) {
				long result = 0l;
				if (mInstance == null) {
					return result;
				}
				try {
					result = (Long) mGetForegroundTime.invoke(mInstance,which);
				} catch(Throwable e) {
					Log.e("ProcProxy", "getForegroundTime() fail", e);
				}
				return result;
			}

			/**
			 * step is forwarded unchecked; an index the platform rejects ends as the logged 0.
			 */
			public long getTimeAtCpuSpeedStep(int step, int which) {
				long result = 0l;
				if (mInstance == null) {
					return result;
				}
				try {
					result = (Long) mGetTimeAtCpuSpeedStep.invoke(mInstance,step,which);
				} catch(Throwable e) {
					Log.e("ProcProxy", "getTimeAtCpuSpeedStep() fail", e);
				}
				return result;
			}
		}



		/**
		 * Wraps one per-uid wakelock object and exposes only its wake timer.
		 */
		public static class WakelockProxy {
			private static Class<?> mClass = null;
			private static Method mGetWakeTime = null;

			static {
				try {
					mClass = Class.forName("android.os.BatteryStats$Uid$Wakelock");
					mGetWakeTime = ReflectHelper.getMethod(mClass,"getWakeTime", int.class);
				} catch(Throwable e) {
					Log.e("WakelockProxy", "Load internal class fail",e);
				}
			}

			/** Actual BatteryStats.Uid.Wakelock instance */
			private Object mInstance = null;

			public WakelockProxy(Object instance) {
				mInstance = instance;
			}

			/**
			 * The int is the only argument to the platform getWakeTime, where it picks a wake-lock
			 * type such as WAKE_TYPE_PARTIAL. As with getSensorTime, a null timer from the
			 * platform still yields a TimerProxy.
			 */
			public TimerProxy getWakeTime(int which) {
				TimerProxy results = null;

				if (mInstance == null) {
					return results;
				}
				try {
					results = new TimerProxy(mGetWakeTime.invoke(mInstance,which));
				} catch(Throwable e) {
					Log.e("WakelockProxy", "getWakeTime() fail", e);
				}
				return results;
			}
		}
	}

	/**
	 * Shared wrapper for the timers handed out by SensorProxy and WakelockProxy; it reads only the
	 * total through getTotalTimeLocked(long, int).
	 */
	public static class TimerProxy {
		private static Class<?> mClass = null;
		private static Method mGetTotalTimeLockedLongInt = null;

		static {
			try {
				mClass = Class.forName("android.os.BatteryStats$Timer");
				mGetTotalTimeLockedLongInt = ReflectHelper.getMethod(mClass,"getTotalTimeLocked", long.class, int.class);
			} catch (Throwable e) {
				Log.e("TimerProxy", "Load internal class fail", e);
			}
		}

		/** Actual BatteryStats.Timer instance */
		private Object mInstance = null;

		public TimerProxy(Object instance) {
			mInstance = instance;
		}

		public long getTotalTimeLocked(long time, int which) {
			long result = 0L;
			if (mInstance == null) {
				return result;
			}
			try {
				result = (Long) mGetTotalTimeLockedLongInt.invoke(mInstance,time, which);
			} catch (Throwable e) {
				// The message includes both arguments, so a failing time and which pair can be
				// traced from the log.
				Log.e("TimerProxy", "getTotalTimeLocked(" + time + "," + which+ ") fail", e);
			}
			return result;
		}
	}

	/**
	 * Wraps one platform history record. The constants start from fixed defaults that the static
	 * block further down overwrites from the platform. Java runs static initializers in source
	 * order, so that block must stay below these declarations or the defaults would replace the
	 * loaded values.
	 */
	public static class HistoryItemProxy
	{

		public static byte CMD_UPDATE = 1;
		public static byte CMD_OVERFLOW = 3;

		public static int STATE_SIGNAL_STRENGTH_MASK = 240;
		public static int STATE_SIGNAL_STRENGTH_SHIFT = 4;
		public static int STATE_PHONE_STATE_MASK = 3840;
		public static int STATE_PHONE_STATE_SHIFT = 8;
		public static int STATE_WAKE_LOCK_FLAG = 1073741824;
		public static int STATE_SENSOR_ON_FLAG = 536870912;
		public static int STATE_GPS_ON_FLAG = 268435456;
		public static int STATE_PHONE_SCANNING_FLAG = 134217728;
		public static int STATE_WIFI_RUNNING_FLAG = 67108864;
		public static int STATE_WIFI_FULL_LOCK_FLAG = 33554432;
		public static int STATE_WIFI_SCAN_LOCK_FLAG = 16777216;
		public static int STATE_WIFI_MULTICAST_ON_FLAG = 8388608;
		public static int STATE_AUDIO_ON_FLAG = 4194304;
		public static int STATE_VIDEO_ON_FLAG = 2097152;
		public static int STATE_SCREEN_ON_FLAG = 1048576;
		public static int STATE_BATTERY_PLUGGED_FLAG = 524288;
		public static int STATE_PHONE_IN_CALL_FLAG = 262144;
		public static int STATE_WIFI_ON_FLAG = 131072;

		public static int STATE_BLUETOOTH_ON_FLAG = 65536;

		/** Actual BatteryStats.HistoryItem instance */
		private Object mInstance = null;

		private static Class<?>	mClass;

		private static Method mGetStartCount = null;


		public HistoryItemProxy(Object instance) {
			mInstance = instance;
		}

		/**
		 * Reads a public field by name through the shared mClass; inst is null for static
		 * constants. Returns null on any failure, including a null mClass, and the caller's
		 * cast-and-unbox then turns that null into a NullPointerException.
		 */
		static Object PARSESTAT(Object inst, String key) {
			Object ret = null;

			try{
				Field f = mClass.getField(key);
				ret = f.get(inst);

			}catch(Exception e2) {
				Log.e("Parse Exp","infos::"+e2);
			}

			return ret;
		}



		static {
			// Each assignment unboxes the PARSESTAT result, so the first constant that cannot be
			// read throws. The catch then leaves it and every later constant at its default. If
			// STATE_GPS_ON_FLAG were missing, for example, STATE_SENSOR_ON_FLAG would be loaded
			// while STATE_GPS_ON_FLAG through STATE_BLUETOOTH_ON_FLAG kept their defaults.
			try {
				mClass = Class.forName("android.os.BatteryStats$HistoryItem");

				mGetStartCount = ReflectHelper.getMethod(mClass, "getStartCount");

				CMD_UPDATE = (Byte) PARSESTAT(null, "CMD_UPDATE");
				CMD_OVERFLOW = (Byte) PARSESTAT(null, "CMD_OVERFLOW");
				STATE_SIGNAL_STRENGTH_MASK = (Integer) PARSESTAT(null,"STATE_SIGNAL_STRENGTH_MASK");
				STATE_SIGNAL_STRENGTH_SHIFT = (Integer) PARSESTAT(null,"STATE_SIGNAL_STRENGTH_SHIFT");
				STATE_PHONE_STATE_MASK = (Integer) PARSESTAT(null,"STATE_PHONE_STATE_MASK");
				STATE_PHONE_STATE_SHIFT = (Integer) PARSESTAT(null,"STATE_PHONE_STATE_SHIFT");
				STATE_WAKE_LOCK_FLAG = (Integer) PARSESTAT(null,"STATE_WAKE_LOCK_FLAG");
				STATE_SENSOR_ON_FLAG = (Integer) PARSESTAT(null, "STATE_SENSOR_ON_FLAG");
				STATE_GPS_ON_FLAG = (Integer) PARSESTAT(null, "STATE_GPS_ON_FLAG");
				STATE_PHONE_SCANNING_FLAG = (Integer) PARSESTAT(null,"STATE_PHONE_SCANNING_FLAG");
				STATE_WIFI_RUNNING_FLAG = (Integer) PARSESTAT(null,"STATE_WIFI_RUNNING_FLAG");
				STATE_WIFI_FULL_LOCK_FLAG = (Integer) PARSESTAT(null,"STATE_WIFI_FULL_LOCK_FLAG");
				STATE_WIFI_SCAN_LOCK_FLAG = (Integer) PARSESTAT(null,"STATE_WIFI_SCAN_LOCK_FLAG");
				STATE_WIFI_MULTICAST_ON_FLAG = (Integer) PARSESTAT(null,"STATE_WIFI_MULTICAST_ON_FLAG");
				STATE_AUDIO_ON_FLAG = (Integer) PARSESTAT(null,"STATE_AUDIO_ON_FLAG");
				STATE_VIDEO_ON_FLAG = (Integer) PARSESTAT(null,"STATE_VIDEO_ON_FLAG");
				STATE_SCREEN_ON_FLAG = (Integer) PARSESTAT(null,"STATE_SCREEN_ON_FLAG");
				STATE_BATTERY_PLUGGED_FLAG = (Integer) PARSESTAT(null,"STATE_BATTERY_PLUGGED_FLAG");
				STATE_PHONE_IN_CALL_FLAG = (Integer) PARSESTAT(null,"STATE_PHONE_IN_CALL_FLAG");
				STATE_PHONE_IN_CALL_FLAG = (Integer) PARSESTAT(null,"STATE_PHONE_IN_CALL_FLAG");
				STATE_WIFI_ON_FLAG = (Integer) PARSESTAT(null,"STATE_WIFI_ON_FLAG");
				STATE_BLUETOOTH_ON_FLAG = (Integer) PARSESTAT(null,"STATE_BLUETOOTH_ON_FLAG");

			} catch (Throwable e) {
				Log.e("HistoryItemProxy", "Load internal class fail",e);
			}
		}

		/**
		 * Builds an empty platform item through its public no-argument constructor, ready to be
		 * filled by getNextHistoryLocked. A null mClass throws NullPointerException rather than
		 * either declared exception.
		 */
		public static HistoryItemProxy GetIns() throws InstantiationException,
				IllegalAccessException {
			return new HistoryItemProxy(mClass.newInstance());
		}

		/**
		 * Goes through invokeMethod with no arguments; a null return unboxes into a
		 * NullPointerException, which is caught and gives 0.
		 */
		public long getStartCount() {
			long result = 0l;
			if (mInstance == null) {
				return result;
			}
			try {
				result = (Long) BatteryStatsProxy.invokeMethod(mInstance, "getStartCount");
			} catch(Throwable e) {
				Log.e("HistoryItemProxy", "GetStartCount fail", e);
			}
			return result;
		}

		/**
		 * These field readers look the field up on every call and, unlike the method wrappers, let
		 * failures propagate. A missing field throws NoSuchFieldException, and a null wrapped item
		 * makes Field.get throw NullPointerException.
		 */
		public byte getBatteryLevel()
				throws IllegalArgumentException, SecurityException,
				IllegalAccessException, NoSuchFieldException {

			Field Field1 = mClass.getField("batteryLevel");
			return (Byte) Field1.get(mInstance);
		}

		/**
		 * Reads the record's long time field in whatever units the platform item uses.
		 */
		public long getTime() throws IllegalArgumentException,
				SecurityException, IllegalAccessException, NoSuchFieldException {
			Field Field1 = mClass.getField("time");
			return (Long) Field1.get(mInstance);
		}

		/**
		 * Returns the raw state bits, which combine with the STATE_ masks and shifts. With the
		 * default mask 240 and shift 4, states 53 gives (53 & 240) >> 4 = 48 >> 4 = 3.
		 */
		public int getStates()
				throws IllegalArgumentException, SecurityException,
				IllegalAccessException, NoSuchFieldException {
			Field Field1 = mClass.getField("states");
			return (Integer) Field1.get(mInstance);
		}

		/**
		 * Returns the record's command byte, for comparison with CMD_UPDATE and CMD_OVERFLOW.
		 */
		public byte getCmd() throws IllegalArgumentException,
				SecurityException, IllegalAccessException, NoSuchFieldException {
			Field Field1 = mClass.getField("cmd");
			return (Byte) Field1.get(mInstance);
		}
	}
}
