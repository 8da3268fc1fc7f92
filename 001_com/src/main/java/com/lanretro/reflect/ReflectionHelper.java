/*
 * Reflection lookups that return a fallback instead of throwing when a public member cannot be
 * found.
 */
package com.lanretro.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionHelper {

  /**
   * Tries the names in order and returns the value of the first public static field that can be
   * read; if none succeeds, the passed object comes back unchanged.
   */
  public static Object getFirstStaticField(Class<?> clazz, Object type, String[] fieldNames, Object object) {

    for (String fieldName : fieldNames) {
      try {
        Field field = clazz.getField(fieldName);
        object = field.get(null);
        break;
      } catch (Throwable e) {
        // Do nothing, object is unchanged.
      }
    }

    return object;
  }

  public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {

    Method method = null;

    try {
      // getMethod finds only public methods, including inherited ones.
      method = clazz.getMethod(name, parameterTypes);
    } catch (Throwable e) {
      // Method not found, returning null.
    }

    return method;
  }

}
