/*
 * Reflection lookups that return null or a default value instead of throwing.
 */
package com.lanretro.smrs.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelper {
	public static Method getMethod(Class<?> clazz, String name, Class<?>...parameterTypes) {
		Method ret = null;
		try {
			// Uses getMethod, so only public methods, inherited ones included, are found; any
			// failure returns null.
			ret = clazz.getMethod(name, parameterTypes);
		} catch (Throwable t) {}
		return ret;
	}
	
	public static Object getFieldValue(Class<?> clazz, Object classObj, String[] names, Object defval) {
		// Tries the names in order and returns the first public field read successfully; classObj
		// may be null for static fields.
		for (String name : names) {
			try {
				Field f = clazz.getField(name);
				return f.get(classObj);
			} catch (Throwable t) {}
		}
		return defval;
	}
}
