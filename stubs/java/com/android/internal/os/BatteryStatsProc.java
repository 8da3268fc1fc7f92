/*
 * Part of the stand-in for the platform's battery statistics (see BatteryStatsImpl): a process's
 * record, of the platform's type the app's proxies reflect on. It answers the times a run set, for
 * whichever statistics are asked; each other member answers 0, false or null.
 */
package com.android.internal.os;

import android.os.BatteryStats;

public final class BatteryStatsProc extends BatteryStats.Uid.Proc {
    final long userTime;
    final long systemTime;
    final long foregroundTime;
    final int starts;

    BatteryStatsProc(long userTime, long systemTime, long foregroundTime, int starts) {
        this.userTime = userTime;
        this.systemTime = systemTime;
        this.foregroundTime = foregroundTime;
        this.starts = starts;
    }

    public boolean isActive() { return false; }
    public long getUserTime(int a) { return userTime; }
    public long getSystemTime(int a) { return systemTime; }
    public int getStarts(int a) { return starts; }
    public int getNumCrashes(int a) { return 0; }
    public int getNumAnrs(int a) { return 0; }
    public long getForegroundTime(int a) { return foregroundTime; }
    public int countExcessivePowers() { return 0; }
    public BatteryStats.Uid.Proc.ExcessivePower getExcessivePower(int a) { return null; }
}
