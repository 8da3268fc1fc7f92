/*
 * Wraps the hidden PowerProfile class through reflection so callers can read average power figures
 * per component. A static initializer resolves the class, its Context constructor and its methods
 * once for all instances. Each instance then builds its own PowerProfile object. Every getter
 * returns 0 when that object could not be built or the reflective call fails. On SDK 4 and below
 * the getters return fixed results instead of using the two-argument and speed-step methods.
 */
package com.lanretro.smrs.util;

import android.content.Context;
import android.os.Build;

import com.lanretro.util.CommonUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PowerProfileProxy {
	/**
	 * Shared by all instances; any handle whose lookup was not reached or failed stays null.
	 */
	private static Class<?>  mProfileClass = null;
	private static Constructor<?> mProfileConstructor = null;
	private static Method mGetAveragePowerMethodString = null;
	private static Method mGetAveragePowerMethodStringInt = null;
	private static Method mGetNumSpeedStepsMethod = null;

	/**
	 * Keys passed as the type argument of getAveragePower.
	 */
	public static final String POWER_NONE = "none";
	public static final String POWER_CPU_IDLE = "cpu.idle";
	public static final String POWER_CPU_AWAKE = "cpu.awake";
	public static final String POWER_CPU_SPEEDS = "cpu.speeds";
	public static final String POWER_CPU_ACTIVE = "cpu.active";
	public static final String POWER_CPU_NORMAL = "cpu.normal";
	public static final String POWER_SCREEN_ON = "screen.on";
	public static final String POWER_SCREEN_FULL = "screen.full";
	public static final String POWER_BLUETOOTH_ON = "bluetooth.on";
	public static final String POWER_BLUETOOTH_AT_CMD = "bluetooth.at";
	public static final String POWER_BLUETOOTH_ACTIVE = "bluetooth.active";
	public static final String POWER_WIFI_ON = "wifi.on";
	public static final String POWER_WIFI_ACTIVE = "wifi.active";
	public static final String POWER_WIFI_SCAN = "wifi.scan";
	public static final String POWER_GPS_ON = "gps.on";
	public static final String POWER_RADIO_ON = "radio.on";
	public static final String POWER_RADIO_ACTIVE = "radio.active";
	public static final String POWER_RADIO_SCANNING = "radio.scanning";
	public static final String POWER_AUDIO = "dsp.audio";
	public static final String POWER_VIDEO = "dsp.video";

	static{
		// One try covers every lookup, so the first failure leaves that handle and all later ones
		// null; getNumSpeedSteps is only looked up above SDK 4.
		try {
			mProfileClass = Class.forName("com.android.internal.os.PowerProfile");
			mProfileConstructor = mProfileClass.getConstructor(Context.class) ;
			mGetAveragePowerMethodString = mProfileClass.getMethod("getAveragePower", String.class) ;
			mGetAveragePowerMethodStringInt = mProfileClass.getMethod("getAveragePower", String.class, int.class) ;

			if(Build.VERSION.SDK_INT > 4){
				mGetNumSpeedStepsMethod = mProfileClass.getMethod("getNumSpeedSteps");
			}

		} catch (Throwable e) {
			CommonUtil.logi("Load internal class PowerProfile fail", e);
		}
	}

	/**
	 * Stays null whenever construction failed, and every getter checks it first and returns 0.
	 */
	private Object mInstance = null ;
	public PowerProfileProxy(Context context){
		if(mProfileConstructor != null){
			try{
				mInstance = mProfileConstructor.newInstance(context);
			}catch (Throwable e) {
				mInstance = null ;

				CommonUtil.logi("create instance for class PowerProfile fail", e);
			}
		}else{
			mInstance = null ;
		}
	}

	/**
	 * Returns the figure for one key such as POWER_SCREEN_ON, unboxed from the reflected Double.
	 */
	public double getAveragePower(String type){
		if(mInstance == null){
			return 0.0d;
		}

		try{
			Double ret = (Double)mGetAveragePowerMethodString.invoke(mInstance, type);
			return ret;
		}catch(Throwable e){
			CommonUtil.logi("getAveragePower(" + type + ") fail", e);
		}

		return 0.0d;
	}

	public double getAveragePower(String type, int level){
		if(mInstance == null){
			return 0.0d;
		}

		try{
			double ret;

			// On SDK 4 and below, type and level are ignored and the single-argument figure for
			// "cpu.normal" is returned.
			if(Build.VERSION.SDK_INT <= 4){
				ret = (Double)mGetAveragePowerMethodString.invoke(mInstance, "cpu.normal");
			}else{
				ret = (Double)mGetAveragePowerMethodStringInt.invoke(mInstance, type, level);
			}

			return ret;
		}catch(Throwable e){
			CommonUtil.logi("getAveragePower(" + type + String.valueOf(level) + ") fail", e);
		}

		return 0.0d;
	}

	public int getNumSpeedSteps(){
		if(mInstance == null){
			return 0;
		}
		
		// The speed-step method was never looked up at this SDK level, so one step is reported.
		if(Build.VERSION.SDK_INT <= 4){
			return 1;
		}

		try{
			int ret = (Integer)mGetNumSpeedStepsMethod.invoke(mInstance);
			return ret;
		}catch(Throwable e){
			CommonUtil.logi("getNumSpeedsteps() fail", e);
		}

		return 0;
	}
}
