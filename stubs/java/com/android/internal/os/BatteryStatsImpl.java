/*
 * Stand-in for the platform's battery statistics (com.android.internal.os.BatteryStatsImpl, which
 * the "batteryinfo" service parcels to its callers): gone from the SDK 35 the tests run on. It
 * counts the time since the statistics started and the device's traffic, and knows the uids' processes
 * that a run sets (setProcess), answered as BatteryStatsUid and BatteryStatsProc records.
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
    private final SparseArray<BatteryStatsUid> uidStats = new SparseArray<BatteryStatsUid>();

    public BatteryStatsImpl(long startUptimeUs, long startRealtimeUs) {
        this.startUptimeUs = startUptimeUs;
        this.startRealtimeUs = startRealtimeUs;
    }

    /** The uid ran the process for these user and system CPU times (10 ms units), foreground time (ms) and starts. */
    public void setProcess(int uid, String process, long userTime, long systemTime, long foregroundTime, int starts) {
        BatteryStatsUid stats = uidStats.get(uid);
        if (stats == null) {
            stats = new BatteryStatsUid(uid);
            uidStats.put(uid, stats);
        }
        stats.processes.put(process, new BatteryStatsProc(userTime, systemTime, foregroundTime, starts));
    }

    public SparseArray<BatteryStatsUid> getUidStats() {
        return uidStats;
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
        out.writeInt(uidStats.size());
        for (int i = 0; i < uidStats.size(); i++) {
            BatteryStatsUid stats = uidStats.valueAt(i);
            out.writeInt(stats.uid);
            out.writeInt(stats.processes.size());
            for (int j = 0; j < stats.processes.size(); j++) {
                BatteryStatsProc proc = stats.processes.valueAt(j);
                out.writeString(stats.processes.keyAt(j));
                out.writeLong(proc.userTime);
                out.writeLong(proc.systemTime);
                out.writeLong(proc.foregroundTime);
                out.writeInt(proc.starts);
            }
        }
    }
}
