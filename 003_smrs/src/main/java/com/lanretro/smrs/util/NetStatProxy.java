/*
 * Reads device-wide byte counters, sent and received, in total and for mobile, through platform
 * interfaces reached by reflection or binder. Each getter first looks up a static method of the
 * same name on android.os.NetStat. Only when that class is absent does it fall back to the
 * "netstat" service obtained through ServiceManagerProxy. Failures yield 0, so a caller cannot
 * tell a failed read from zero traffic.
 */
package com.lanretro.smrs.util;

import android.os.INetStatService;
import android.util.Log;

import java.lang.reflect.Method;

public class NetStatProxy {
	public static long getTotalTxBytes() {
		try {
			Class<?> mClass = Class.forName("android.os.NetStat");
			Method mMethod = ReflectHelper.getMethod(mClass, "getTotalTxBytes");
			if (mMethod != null) {
				// The method is static, hence the null receiver; the boxed Long is unboxed for the
				// return.
				return (Long) mMethod.invoke(null);
			} else {
				// A missing method returns 0 without trying the service, because the fallback runs
				// only on ClassNotFoundException.
				Log.e("NetStatProxy", "getTotalTxBytes not found.");
			}
		} catch (ClassNotFoundException e) {
			// The class is absent, so the binder interface is tried instead.
			INetStatService netstat = getNetStatService();
			if (netstat != null) {
				try {
					return netstat.getTotalTxBytes();
				} catch (Throwable tt) {
					Log.e("NetStatProxy", "getTotalTxBytes from service failed", tt);
				}
			}
		} catch (Throwable t) {
			// Catches invocation and cast errors; it comes after the ClassNotFoundException
			// clause, so that case still reaches the fallback.
			Log.e("NetStatProxy", "getTotalTxBytes fail", t);
		}
		return 0L;
	}

	public static long getTotalRxBytes() {
		try {
			Class<?> mClass = Class.forName("android.os.NetStat");
			Method mMethod = ReflectHelper.getMethod(mClass, "getTotalRxBytes");
			if (mMethod != null) {
				return (Long) mMethod.invoke(null);
			} else {
				Log.e("NetStatProxy", "getTotalRxBytes not found.");
			}
		} catch (ClassNotFoundException e) {
			INetStatService netstat = getNetStatService();
			if (netstat != null) {
				try {
					return netstat.getTotalRxBytes();
				} catch (Throwable tt) {
					Log.e("NetStatProxy", "getTotalRxBytes from service failed", tt);
				}
			}
		} catch (Throwable t) {
			Log.e("NetStatProxy", "getTotalRxBytes failed", t);
		}
		return 0L;
	}

	public static long getMobileTxBytes() {
		try {
			Class<?> mClass = Class.forName("android.os.NetStat");
			Method mMethod = ReflectHelper.getMethod(mClass, "getMobileTxBytes");
			if (mMethod != null) {
				return (Long) mMethod.invoke(null);
			} else {
				Log.e("NetStatProxy", "getMobileTxBytes not found.");
			}
		} catch (ClassNotFoundException e) {
			INetStatService netstat = getNetStatService();
			if (netstat != null) {
				try {
					return netstat.getMobileTxBytes();
				} catch (Throwable tt) {
					Log.e("NetStatProxy", "getMobileTxBytes from service failed", tt);
				}
			}
		} catch (Throwable t) {
			Log.e("NetStatProxy", "getMobileTxBytes failed", t);
		}
		return 0L;
	}

	public static long getMobileRxBytes() {
		try {
			Class<?> mClass = Class.forName("android.os.NetStat");
			Method mMethod = ReflectHelper.getMethod(mClass, "getMobileRxBytes");
			if (mMethod != null) {
				return (Long) mMethod.invoke(null);
			} else {
				Log.e("NetStatProxy", "getMobileRxBytes not found.");
			}
		} catch (ClassNotFoundException e) {
			// Fetches the service inline, the same way getNetStatService does.
			INetStatService netstat = INetStatService.Stub.asInterface(ServiceManagerProxy.getService("netstat"));
			if (netstat != null) {
				try {
					return netstat.getMobileRxBytes();
				} catch (Throwable tt) {
					Log.e("NetStatProxy", "getMobileRxBytes from service failed", tt);
				}
			}
		} catch (Throwable t) {
			Log.e("NetStatProxy", "getMobileRxBytes failed", t);
		}
		return 0L;
	}

	private static INetStatService getNetStatService() {
		// asInterface wraps the binder returned for "netstat"; a null result leaves the calling
		// getter returning 0.
		return INetStatService.Stub.asInterface(ServiceManagerProxy.getService("netstat"));
	}
}
