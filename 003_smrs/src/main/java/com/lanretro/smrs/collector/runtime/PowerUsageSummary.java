package com.lanretro.smrs.collector.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.lanretro.smrs.util.BatteryStatsProxy;
import com.lanretro.smrs.util.BatteryStatsProxy.UidProxy;
import com.lanretro.smrs.util.PowerProfileProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Power used per uid, process and sensor since the stats were reset, computed from the battery
 * stats and the power profile of the device.
 */
public class PowerUsageSummary {

    public MonitorUsage mMonitorUsage = new MonitorUsage();

    public static class MonitorUsage {
        public double host;
        public double total;
        public long batterytime;
    }

    public static class PowerSummary {
        public double mTotalPower;
        public List<UidPowerUsage> UidPowerUsages = new ArrayList<UidPowerUsage>();
    }

    public static class UidPowerUsage implements Comparable<UidPowerUsage> {
        public UidProxy Uid;
        public double Power;
        public Map<Integer, SensorPowerUsage> SensorTimes = new HashMap<Integer, SensorPowerUsage>();
        public Map<String, ProcPowerUsage> ProcessPowerUsages = new HashMap<String, ProcPowerUsage>();

        public int compareTo(UidPowerUsage other) {
            int uid = (Uid == null ? 0 : Uid.getUid());
            int otherUid = (other.Uid == null ? 0 : other.Uid.getUid());
            return uid < otherUid ? -1 : (uid == otherUid ? 0 : 1);
        }
    }

    public static class SensorPowerUsage {
        public double Power;
        public long SensorTime;
    }

    public static class ProcPowerUsage {
        public long CpuFgTime;
        public long CpuTime;
        public double Power;
        public long[] CpuTimesBySpeed;
        public UidProxy.ProcProxy Proc;
    }

    public PowerSummary processAppUsage(Context context, BatteryStatsProxy stats) {
        PowerSummary summary = new PowerSummary();
        PowerProfileProxy profile = new PowerProfileProxy(context);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        int which = stats.getStatsType();
        int speedSteps = profile.getNumSpeedSteps();
        double[] powerCpuNormal = new double[speedSteps];
        for (int p = 0; p < speedSteps; p++) {
            powerCpuNormal[p] = profile.getAveragePower(PowerProfileProxy.POWER_CPU_ACTIVE, p);
        }
        double powerCpuActive = profile.getAveragePower(PowerProfileProxy.POWER_CPU_ACTIVE);
        long uSecTime = stats.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000, which);

        SparseArray<UidProxy> uidStats = stats.getUidStats();
        for (int iu = 0; iu < uidStats.size(); iu++) {
            UidProxy u = uidStats.valueAt(iu);
            UidPowerUsage usage = new UidPowerUsage();
            usage.Uid = u;

            // cpu time of each process, weighed by the power at each cpu speed
            for (Map.Entry<String, UidProxy.ProcProxy> ent : u.getProcessStats().entrySet()) {
                UidProxy.ProcProxy ps = ent.getValue();
                ProcPowerUsage ppu = new ProcPowerUsage();
                ppu.Proc = ps;
                ppu.CpuTime = (ps.getUserTime(which) + ps.getSystemTime(which)) * 10;
                ppu.CpuFgTime = ps.getForegroundTime(which);
                ppu.CpuTimesBySpeed = new long[speedSteps];
                long totalTimeAtSpeeds = 0;
                for (int step = 0; step < speedSteps; step++) {
                    ppu.CpuTimesBySpeed[step] = ps.getTimeAtCpuSpeedStep(step, which);
                    totalTimeAtSpeeds += ppu.CpuTimesBySpeed[step];
                }
                double processPower = 0;
                if (totalTimeAtSpeeds == 0) {
                    // no time per cpu speed from the platform: all of it at the active power
                    processPower = ppu.CpuTime * powerCpuActive;
                } else {
                    for (int step = 0; step < speedSteps; step++) {
                        double ratio = (double) ppu.CpuTimesBySpeed[step] / totalTimeAtSpeeds;
                        processPower += ratio * ppu.CpuTime * powerCpuNormal[step];
                    }
                }
                ppu.Power = processPower / 1000;
                usage.Power += ppu.Power;
                usage.ProcessPowerUsages.put(ent.getKey(), ppu);
            }

            // sensors: gps from the power profile, the others from the sensor list
            for (Map.Entry<Integer, UidProxy.SensorProxy> ent : u.getSensorStats().entrySet()) {
                UidProxy.SensorProxy sensor = ent.getValue();
                int handle = sensor.getHandle();
                SensorPowerUsage spu = new SensorPowerUsage();
                spu.SensorTime = sensor.getSensorTime().getTotalTimeLocked(uSecTime, which) / 1000;
                double multiplier = 0;
                if (handle == UidProxy.SensorProxy.GPS) {
                    multiplier = profile.getAveragePower(PowerProfileProxy.POWER_GPS_ON);
                } else if (sensorManager != null) {
                    Sensor sensorData = sensorManager.getDefaultSensor(handle);
                    if (sensorData != null) {
                        multiplier = sensorData.getPower();
                    }
                }
                spu.Power = multiplier * spu.SensorTime / 1000;
                usage.Power += spu.Power;
                usage.SensorTimes.put(ent.getKey(), spu);
            }

            summary.mTotalPower += usage.Power;
            summary.UidPowerUsages.add(usage);
        }
        return summary;
    }

    /**
     * Keeps the power used by the monitor app itself where the usage ping reads it.
     */
    public void ShareMonitorPower(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ncw_collector", Context.MODE_PRIVATE).edit();
        editor.putLong("host_battery", (long) mMonitorUsage.host);
        editor.putLong("system_battery", (long) mMonitorUsage.total);
        editor.putLong("battery_time", mMonitorUsage.batterytime);
        editor.commit();
    }
}
