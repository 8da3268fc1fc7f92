package com.lanretro.memory;

import com.lanretro.batterystats.proxy.UidProxy;

/** The battery use of one uid. */
public final class BatteryReportEntry {
    public UidProxy stats;
    public double power;
}
