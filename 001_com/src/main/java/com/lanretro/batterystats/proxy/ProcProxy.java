package com.lanretro.batterystats.proxy;

import android.util.Log;

import com.lanretro.reflect.ReflectionHelper;

import java.lang.reflect.Method;

/**
 * <p>Proxy class for android.os.BatteryStats.Uid.Proc.</p>
 *         
 */
public final class ProcProxy {

    /**
     * A null wrapped object makes every getter return 0 without a call.
     */
    private Object procObject = null;

    private static Class<?> procClass = null;
    private static Method getUserTimeMethod = null;
    private static Method getForegroundTimeMethod = null;
    private static Method getTimeAtCpuSpeedStepMethod = null;
    private static Method getStartsMethod = null;
    private static Method getSystemTimeMethod = null;
    static {
        try {
            // Nested classes are named with $ for Class.forName; if this throws, all Method fields
            // stay null and each getter returns 0.
            procClass = Class.forName("android.os.BatteryStats$Uid$Proc");
            getUserTimeMethod = ReflectionHelper.findMethod(procClass, "getUserTime", int.class);
            getSystemTimeMethod = ReflectionHelper.findMethod(procClass, "getSystemTime", int.class);
            getForegroundTimeMethod = ReflectionHelper.findMethod(procClass, "getForegroundTime", int.class);
            getStartsMethod = ReflectionHelper.findMethod(procClass, "getStarts", int.class);
            getTimeAtCpuSpeedStepMethod = ReflectionHelper.findMethod(procClass, "getTimeAtCpuSpeedStep", int.class, int.class);
        } catch(Throwable e) {
            Log.e("ProcProxy", "Load internal class fail", e);
        }
    }

    public ProcProxy(Object obj) {
        procObject = obj;
    }
    
    /**
     * @param since is an integer constant used to identify which battery statistics are returned.
     * @return the time this process spent executing in user code.
     */
    public final long getUserTime(int since) {
        // 0 also comes back when the lookup or call fails, not only for a real zero.
        long result = 0;
        if (procObject != null) {
            try {
                result = (Long) getUserTimeMethod.invoke(procObject, since);
            } catch (Throwable e) {
                Log.e("ProcProxy", "getUserTime() fail", e);
            }
        }
        return result;
    }
    
    /**
     * @param since is an integer constant used to identify which battery statistics are returned.
     * @return the time this process spent executing in kernel code.
     */
    public final long getSystemTime(int since) {
        long result = 0;
        if (procObject != null) {
            try {
                result = (Long) getSystemTimeMethod.invoke(procObject, since);
            } catch (Throwable e) {
                Log.e("ProcProxy", "getSystemTime() fail", e);
            }
        }
        return result;
    }
    
    /**
     * @return the time this process spent in the foreground.
     */
    public final long getForegroundTime(int since) {
        long result = 0;
        if (procObject != null) {
            try {
                // since is forwarded as the only argument, as in getUserTime.
                result = (Long) getForegroundTimeMethod.invoke(procObject, since);
            } catch (Throwable e) {
                Log.e("ProcProxy", "getForegroundTime() fail", e);
            }
        }
        return result;
    }
    
    /**
     * @return the amount of time this process spent at the given CPU speed step.
     */
    public final long getTimeAtCpuSpeedStep(int speedStep, int which) {
        long result = 0;
        if (procObject != null) {
            try {
                // speedStep goes first and which second, matching the (int, int) lookup; swapping
                // them still compiles but queries other data.
                result = (Long) getTimeAtCpuSpeedStepMethod.invoke(procObject, speedStep, which);
            } catch (Throwable e) {
                Log.e("ProcProxy", "getTimeAtCpuSpeedStep() fail", e);
            }
        }
        return result;
    }
}
