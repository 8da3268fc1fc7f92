package com.lanretro.licensemanager;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches the store-specific billing classes by name, so a build without one of them still runs.
 */
public final class ReflectionManager {
    private static final String TAG = "ReflectionManager";

    public static Class getIABClassInstance(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "class not found: " + className);
            return null;
        }
    }

    /** Calls a static method. */
    public static Object invokeMethod(Class clazz, String methodName, Class[] paramTypes, Object[] params) {
        if (clazz == null) {
            return null;
        }
        try {
            Method method = clazz.getMethod(methodName, paramTypes);
            return method.invoke(null, params);
        } catch (Exception e) {
            Log.w(TAG, "can not invoke " + clazz.getName() + "." + methodName, e);
            return null;
        }
    }

    /** Calls a method on the instance the class's getInstance() gives. */
    public static Object invokeSingletonMethod(Class clazz, String methodName, Class[] paramTypes, Object[] params) {
        if (clazz == null) {
            return null;
        }
        try {
            Object instance = clazz.getMethod("getInstance").invoke(null);
            if (instance == null) {
                return null;
            }
            Method method = clazz.getMethod(methodName, paramTypes);
            return method.invoke(instance, params);
        } catch (Exception e) {
            Log.w(TAG, "can not invoke " + clazz.getName() + "." + methodName, e);
            return null;
        }
    }
}
