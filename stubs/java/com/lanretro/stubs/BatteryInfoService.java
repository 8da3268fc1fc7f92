/*
 * Stand-in for the platform's "batteryinfo" service (IBatteryStats), which SDK 35 no longer has:
 * getStatistics (transaction 1) answers the parcelled BatteryStatsImpl stand-in, whose statistics
 * start when the service is installed. A run sets the uids' processes it reports with setProcess.
 */
package com.lanretro.stubs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.SystemClock;

import com.android.internal.os.BatteryStatsImpl;

import java.util.Map;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public final class BatteryInfoService extends Binder implements IInterface {
    private static final String DESCRIPTOR = "com.android.internal.app.IBatteryStats";
    private final BatteryStatsImpl stats;

    private BatteryInfoService() {
        stats = new BatteryStatsImpl(SystemClock.uptimeMillis() * 1000, SystemClock.elapsedRealtime() * 1000);
    }

    /** Registers the service with the phone's service manager (Robolectric's). */
    public static BatteryInfoService install() {
        BatteryInfoService service = new BatteryInfoService();
        ShadowServiceManager.addBinderService("batteryinfo", IInterface.class, service);
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        ReflectionHelpers.setField(services.get("batteryinfo"), "cachedBinder", service);
        return service;
    }

    /** The uid ran the process for these user and system CPU times (10 ms units), foreground time (ms) and starts. */
    public BatteryInfoService setProcess(int uid, String process, long userTime, long systemTime, long foregroundTime,
            int starts) {
        stats.setProcess(uid, process, userTime, systemTime, foregroundTime, starts);
        return this;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        Parcel out = Parcel.obtain();
        stats.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        reply.writeNoException();
        reply.writeByteArray(bytes);
        return true;
    }
}
