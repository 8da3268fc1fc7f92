package com.lanretro.memory;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery use by uid (mAh) and the figures the usage ping sends: this app's and the system's use, the time on
 * battery (ms) and the three largest uses.
 */
public final class BatteryReport {
    public List<BatteryReportEntry> entries = new ArrayList<BatteryReportEntry>();
    public double totalPower;
    public double hostBattery;
    public double systemBattery;
    public double batteryTime;
    public double procA;
    public double procB;
    public double procC;
}
