/*
 * Reads total and mobile transmitted and received byte counters from hidden platform APIs. Each
 * getter first looks up the class android.os.NetStat by reflection and calls its static method of
 * the same name. Only when that class does not exist does it fall back to the "netstat" binder
 * service obtained through ServiceManagerProxy. Any other failure is logged and 0 is returned, so
 * 0 can mean either no traffic or no data.
 */
package com.lanretro.smrs.util;

import android.os.INetStatService;

import com.lanretro.util.CommonUtil;

import java.lang.reflect.Method;

public class NetStatProxy {
	public static long getTotalTxBytes(){
		try{
			// A missing class is the only case that reaches the service fallback; a class without
			// the method returns 0 without trying the service.
			Class<?> mClass = Class.forName("android.os.NetStat");

			Method mMethod = ReflectHelper.getMethod(mClass, "getTotalTxBytes");
			if(mMethod != null){
				// Invoked with a null target because the method is static; the boxed Long result
				// is unboxed on return.
				return (Long)mMethod.invoke(null);
			}else{
				CommonUtil.logi("getTotalTxBytes not found.");
				return 0;
			}
		}catch (ClassNotFoundException e){
			// The service lookup yields null when ServiceManagerProxy fails, hence the null check
			// before calling it.
			INetStatService netstat = getNetStatService();
			if(netstat != null){
				try{
					return netstat.getTotalTxBytes();
				}catch (Throwable t){
					CommonUtil.logi("getTotalTxBytes from service failed", t);
				}
			}
		} catch (Throwable t) {
			CommonUtil.logi("getTotalTxBytes fail", t);
		}

		// Reached when the service is null, the service call threw, or the reflective path failed.
		return 0;
	}

	public static long getTotalRxBytes(){
		try{
			Class<?> mClass = Class.forName("android.os.NetStat");

			Method mMethod = ReflectHelper.getMethod(mClass, "getTotalRxBytes");
			if(mMethod != null){
				return (Long)mMethod.invoke(null);
			}else{
				CommonUtil.logi("getTotalRxBytes not found.");
				return 0;
			}
		}catch (ClassNotFoundException e){
			INetStatService netstat = getNetStatService();
			if(netstat != null){
				try{
					return netstat.getTotalRxBytes();
				}catch (Throwable t){
					CommonUtil.logi("getTotalRxBytes from service failed", t);
				}
			}
		} catch (Throwable t) {
			CommonUtil.logi("getTotalRxBytes failed", t);
		}

		return 0;
	}

	public static long getMobileTxBytes(){
		try{
			Class<?> mClass = Class.forName("android.os.NetStat");

			Method mMethod = ReflectHelper.getMethod(mClass, "getMobileTxBytes");
			if(mMethod != null){
				return (Long)mMethod.invoke(null);
			}else{
				CommonUtil.logi("getMobileTxBytes not found.");
				return 0;
			}
		}catch (ClassNotFoundException e){
			INetStatService netstat = getNetStatService();
			if(netstat != null){
				try{
					return netstat.getMobileTxBytes();
				}catch (Throwable t){
					CommonUtil.logi("getMobileTxBytes from service failed", t);
				}
			}
		} catch (Throwable t) {
			CommonUtil.logi("getMobileTxBytes failed", t);
		}

		return 0;
	}

	public static long getMobileRxBytes(){
		try{
			Class<?> mClass = Class.forName("android.os.NetStat");

			Method mMethod = ReflectHelper.getMethod(mClass, "getMobileRxBytes");
			if(mMethod != null){
				return (Long)mMethod.invoke(null);
			}else{
				CommonUtil.logi("getMobileRxBytes not found.");
				return 0;
			}
		}catch (ClassNotFoundException e){

			// Builds the service proxy inline, the same lookup that getNetStatService performs for
			// the other getters.
			INetStatService netstat = INetStatService.Stub.asInterface(ServiceManagerProxy.getService("netstat"));
			if(netstat != null){
				try{
					return netstat.getMobileRxBytes();
				}catch (Throwable t){
					CommonUtil.logi("getMobileRxBytes from service failed", t);
				}
			}
		}catch (Throwable t) {
			CommonUtil.logi("getMobileRxBytes failed", t);
		}

		return 0;
	}

	/**
	 * Wraps the raw binder registered as "netstat" in the INetStatService interface; a null binder
	 * from ServiceManagerProxy gives a null interface.
	 */
	private static INetStatService getNetStatService(){
		return INetStatService.Stub.asInterface(ServiceManagerProxy.getService("netstat"));
	}
}
