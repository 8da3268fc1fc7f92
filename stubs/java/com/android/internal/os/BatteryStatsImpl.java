/*
 * Stand-in for the platform's battery statistics (com.android.internal.os.BatteryStatsImpl, which
 * the "batteryinfo" service parcels to its callers): gone from the SDK 35 the tests run on. It
 * counts the time since the statistics started and the device's traffic; it knows no uids.
 */
package com.android.internal.os;

import android.net.TrafficStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class BatteryStatsImpl implements Parcelable {
    public static final int STATS_SINCE_CHARGED = 0;
    public static final int STATS_LAST = 1;
    public static final int STATS_CURRENT = 2;
    public static final int STATS_SINCE_UNPLUGGED = 3;

    public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new BatteryStatsImplCreator();

    /** When the statistics started, in microseconds of uptime and of elapsed real time. */
    private final long startUptimeUs;
    private final long startRealtimeUs;

    public BatteryStatsImpl(long startUptimeUs, long startRealtimeUs) {
        this.startUptimeUs = startUptimeUs;
        this.startRealtimeUs = startRealtimeUs;
    }

    public SparseArray<Object> getUidStats() {
        return new SparseArray<Object>();
    }

    public long computeUptime(long curTime, int which) {
        return curTime - startUptimeUs;
    }

    public long computeRealtime(long curTime, int which) {
        return curTime - startRealtimeUs;
    }

    public long computeBatteryUptime(long curTime, int which) {
        return computeUptime(curTime, which);
    }

    public long computeBatteryRealtime(long curTime, int which) {
        return computeRealtime(curTime, which);
    }

    public long getMobileTcpBytesReceived(int which) {
        return TrafficStats.getMobileRxBytes();
    }

    public long getMobileTcpBytesSent(int which) {
        return TrafficStats.getMobileTxBytes();
    }

    public long getTotalTcpBytesReceived(int which) {
        return TrafficStats.getTotalRxBytes();
    }

    public long getTotalTcpBytesSent(int which) {
        return TrafficStats.getTotalTxBytes();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(startUptimeUs);
        out.writeLong(startRealtimeUs);
    }
}
