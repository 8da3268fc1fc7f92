/*
 * Wraps the platform's internal PowerProfile class through reflection to expose per-component
 * average power figures and the CPU speed step count. A static initializer resolves the class, its
 * first public constructor and the methods once per class load, and each instance builds its own
 * PowerProfile from a Context. When a reflective step fails, the affected calls log and return 0
 * or 0.0 instead of throwing. On SDK level 4 and below, getNumSpeedSteps is not looked up and
 * returns 1, and the per-level getAveragePower reports the cpu.normal figure.
 */
package com.lanretro.smrs.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PowerProfileProxy {

	/**
	 * The POWER_* strings are the keys passed as type to getAveragePower.
	 */
	public static final String POWER_NONE = "none";

	public static final String POWER_CPU_SPEEDS = "cpu.speeds";
	public static final String POWER_CPU_IDLE = "cpu.idle";
	public static final String POWER_CPU_AWAKE = "cpu.awake";
	public static final String POWER_CPU_NORMAL = "cpu.normal";
	public static final String POWER_CPU_ACTIVE = "cpu.active";

	public static final String POWER_GPS_ON = "gps.on";

	public static final String POWER_RADIO_SCANNING = "radio.scanning";
	public static final String POWER_RADIO_ON = "radio.on";
	public static final String POWER_RADIO_ACTIVE = "radio.active";

	public static final String POWER_WIFI_SCAN = "wifi.scan";
	public static final String POWER_WIFI_ON = "wifi.on";
	public static final String POWER_WIFI_ACTIVE = "wifi.active";

	public static final String POWER_BLUETOOTH_ON = "bluetooth.on";
	public static final String POWER_BLUETOOTH_ACTIVE = "bluetooth.active";
	public static final String POWER_BLUETOOTH_AT_CMD = "bluetooth.at";

	public static final String POWER_SCREEN_ON = "screen.on";
	public static final String POWER_SCREEN_FULL = "screen.full";

	public static final String POWER_VIDEO = "dsp.video";
	public static final String POWER_AUDIO = "dsp.audio";

	/**
	 * The PowerProfile object for this instance; while it is null, every getter returns 0.
	 */
	private Object mInstance = null;

	private static Class<?> mProfileClass = null;
	private static Constructor<?> mProfileConstructor = null;

	private static Method mGetAveragePowerMethodString = null;
	private static Method mGetAveragePowerMethodStringInt = null;
	private static Method mGetNumSpeedStepsMethod = null;

	static {
		try {
			mProfileClass = Class.forName("com.android.internal.os.PowerProfile");

			// Takes the first public constructor, which newInstance later calls with a single
			// Context; if the signature differs, that call fails and mInstance stays null.
			mProfileConstructor = mProfileClass.getConstructors()[0];

			mGetAveragePowerMethodString = mProfileClass.getMethod("getAveragePower", String.class);
			// If this overload is missing, the exception skips the remaining lookups and
			// mGetNumSpeedStepsMethod stays null.
			mGetAveragePowerMethodStringInt = mProfileClass.getMethod("getAveragePower", String.class, int.class);

			// getNumSpeedSteps is looked up only above SDK 4, matching the version checks in the
			// getters.
			if (Build.VERSION.SDK_INT > 4) {
				mGetNumSpeedStepsMethod = mProfileClass.getMethod("getNumSpeedSteps");
			}

		} catch (Throwable t) {
			Log.e("PowerProfile", "Load internal class PowerProfile fail", t);
		}
	}

	public PowerProfileProxy(Context ctx) {
		if (mProfileConstructor != null) {
			try {
				mInstance = mProfileConstructor.newInstance(ctx);
			} catch (Throwable t) {
				mInstance = null;
				Log.e("PowerProfile", "create instance for class PowerProfile fail", t);
			}
		} else {
			mInstance = null;
		}
	}

	public double getAveragePower(String type) {
		if (mInstance == null) {
			return 0.0;
		} else {
			try {
				// A null Double would throw on unboxing and be caught, giving 0.0.
				Double ret = (Double) mGetAveragePowerMethodString.invoke(mInstance, type);
				return ret;
			} catch (Throwable t) {
				Log.e("PowerProfile", "getAveragePower(" + type + ") fail", t);
			}
		}
		return 0.0;
	}

	public double getAveragePower(String type, int level) {
		if (mInstance == null) {
			return 0.0;
		} else {
			try {
				double ret = 0.0;
				// On SDK 4 and below, type and level are both ignored, so
				// getAveragePower(POWER_CPU_ACTIVE, 2) returns the cpu.normal figure.
				if (Build.VERSION.SDK_INT <= 4) {
					ret = (Double) mGetAveragePowerMethodString.invoke(mInstance, POWER_CPU_NORMAL);
				} else {
					ret = (Double) mGetAveragePowerMethodStringInt.invoke(mInstance, type, level);
				}
				return ret;
			} catch (Throwable t) {
				Log.e("PowerProfile", "getAveragePower(" + type + String.valueOf(level) + ") fail", t);
			}
		}
		return 0.0;
	}

	public int getNumSpeedSteps() {
		if (mInstance == null) {
			return 0;
		} else {
			if (Build.VERSION.SDK_INT <= 4) {
				// Old platforms are treated as having a single speed step.
				return 1;
			} else {
				try {
					int ret = (Integer) mGetNumSpeedStepsMethod.invoke(mInstance);
					return ret;
				} catch (Throwable t) {
					Log.e("PowerProfile", "getNumSpeedsteps() fail", t);
					// Failure returns 0, the same as when there is no profile.
					return 0;
				}
			}
		}
	}
}
