/*
 * Reads a system property through the hidden android.os.SystemProperties.get(key, def) by
 * reflection, falling back to def when the class, the method or the call is unavailable or fails.
 */
package com.lanretro.smrs.util;

import com.lanretro.util.CommonUtil;

import java.lang.reflect.Method;

public class SystemPropertiesProxy {

	public static String get(String key, String def){
		try{
			String ret ;
			Class<?> mClass = Class.forName("android.os.SystemProperties");

			Method mMethod = ReflectHelper.getMethod(mClass, "get", String.class, String.class);
			if(mMethod != null){
				ret = (String)mMethod.invoke(null, key, def);
			}else{
				CommonUtil.logi("get not found.");
				ret = def;
			}
			return ret;
		}catch(Throwable t){
			CommonUtil.logi("get fail", t);
		}

		return def;
	}
}
