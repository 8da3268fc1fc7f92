/*
 * Wraps the platform's internal power profile, which reports average power figures by item name,
 * behind reflection calls that return 0 instead of failing. The static initializer resolves the
 * class, its Context constructor and the query methods once. Each instance builds one profile
 * object for a Context, and the getters invoke the cached methods on it, with fixed behaviour on
 * SDK level 4 and below in place of the indexed query and the speed-step count.
 */
package com.lanretro.batterystats.proxy;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * <p>The class provides methods to query the power profile values
 * of com.android.internal.os.PowerProfile.</p>
 *         
 */
public final class PowerProfileProxy {

    private static Class<?> powerProfileClass = null;
    private static Constructor<?> powerProfileConstructor = null;
    private static Method getAveragePowerMethod = null;
    private static Method getAveragePowerWithIndexMethod = null;
    private static Method getNumSpeedStepsMethod = null;
    static {
        try {
            powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            // getConstructor and getMethod throw when a public member is missing, so a failure
            // skips every later lookup; a platform without the indexed getAveragePower thus leaves
            // getNumSpeedStepsMethod null, and getNumSpeedSteps returns 0.
            powerProfileConstructor = powerProfileClass.getConstructor(Context.class);
            getAveragePowerMethod = powerProfileClass.getMethod("getAveragePower", String.class);
            getAveragePowerWithIndexMethod = powerProfileClass.getMethod("getAveragePower", String.class, int.class);
            if (Build.VERSION.SDK_INT > 4) {
                getNumSpeedStepsMethod = powerProfileClass.getMethod("getNumSpeedSteps");
            }
        } catch(Throwable e) {
            Log.e("PowerProfile", "Load internal class PowerProfile fail", e);
        }
    }

    /**
     * Stays null when the constructor was not resolved or threw, and every query then returns 0.
     */
    private Object profileObject = null;

    /**
     * Creates a PowerProfile instance for the given context.
     * @param ctx The context passed to the PowerProfile constructor.
     */
    public PowerProfileProxy(Context ctx) {
        if (powerProfileConstructor != null) {
            try {
                profileObject = powerProfileConstructor.newInstance(ctx);
            } catch (Throwable e) {
                profileObject = null;
                Log.e("PowerProfile", "create instance for class PowerProfile fail", e);
            }
        }
    }

    /**
     * Get the average power value of a power profile item.
     * @param type is a String based name of power profile data.
     * @return the average power value, or 0 if it is unavailable.
     */
    public final double getAveragePower(String type) {
        double result = 0.0;
        if (profileObject != null) {
            try {
                // The (Double) cast unboxes the result; a null return fails inside the try and
                // leaves 0.0.
                result = (Double) getAveragePowerMethod.invoke(profileObject, type);
            } catch (Throwable e) {
                Log.e("PowerProfile", "getAveragePower(" + type + ") fail", e);
            }            
        }
        return result;
    }
    
    public final double getAveragePowerWithIndex(String type, int index) {
        double result = 0.0;
        if (profileObject != null) {
            try {
                // On SDK 4 or lower type and index are ignored, so every call returns the single
                // "cpu.normal" figure.
                if (Build.VERSION.SDK_INT <= 4) {
                    result = (Double) getAveragePowerMethod.invoke(profileObject, "cpu.normal");
                } else {
                    result = (Double) getAveragePowerWithIndexMethod.invoke(profileObject, type, index);
                }
            } catch (Throwable e) {
                Log.e("PowerProfile", "getAveragePower(" + type + index + ") fail", e);
            }            
        }
        return result;
    }
    
    public final int getNumSpeedSteps() {
        int result = 0;
        if (profileObject != null) {
            if (Build.VERSION.SDK_INT <= 4) { // return 1 for compatible with 1.5 and 1.6 versions
                result = 1;
            } else {
                try {
                    // A null Method fails inside the try, so this path yields 0 rather than 1.
                    result = (Integer) getNumSpeedStepsMethod.invoke(profileObject);
                } catch (Throwable e) {
                    Log.e("PowerProfile", "getNumSpeedsteps() fail", e);
                }
            }
        }
        return result;
    }
}
