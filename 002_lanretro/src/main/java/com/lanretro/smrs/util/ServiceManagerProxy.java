/*
 * Looks up a named system service binder by calling the hidden
 * android.os.ServiceManager.getService through reflection, logging and returning null when the
 * class, the method or the call fails.
 */
package com.lanretro.smrs.util;

import android.os.IBinder;

import com.lanretro.util.CommonUtil;

import java.lang.reflect.Method;

public class ServiceManagerProxy {

	public static IBinder getService(String name){
		try{
			IBinder ret;
			Class<?> mClass = Class.forName("android.os.ServiceManager");
			Method mGetService = ReflectHelper.getMethod(mClass, "getService", String.class);
			if(mGetService == null){
				CommonUtil.logi("service not found:" + name);
				ret = null;
			}else{
				ret = (IBinder)mGetService.invoke(null, name);
			}
			return ret;
		}catch(Throwable t){
			CommonUtil.logi("getService fail:" + name, t);
		}

		return null;
	}
}
