/*
 * Reads a system property through reflection on the hidden android.os.SystemProperties class,
 * falling back to the caller's default when the get method is missing or the call throws.
 */
package com.lanretro.batterystats.proxy;

import android.util.Log;

import com.lanretro.reflect.ReflectionHelper;

import java.lang.reflect.Method;

public final class SystemPropertiesHelper {

  public static String getSystemProperty(String key, String defaultValue) {
    String value = defaultValue;
    try {
      Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
      Method getMethod = ReflectionHelper.findMethod(systemPropertiesClass, "get", String.class, String.class);
      if (getMethod == null) {
        Log.e("SystemProperties", "get not found.");
      } else {
        // The default is also passed to the platform get call, so it is returned there as well
        // when the key is unset.
        value = (String) getMethod.invoke(null, key, defaultValue);
      }
    } catch (Throwable e) {
      Log.e("SystemProperties", "get fail", e);
    }
    return value;
  }
  
}
