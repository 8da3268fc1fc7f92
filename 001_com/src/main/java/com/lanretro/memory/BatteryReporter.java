package com.lanretro.memory;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.util.SparseArray;

import com.lanretro.batterystats.proxy.BatteryStatsProxy;
import com.lanretro.batterystats.proxy.PowerProfileProxy;
import com.lanretro.batterystats.proxy.ProcProxy;
import com.lanretro.batterystats.proxy.UidProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Computes the battery use of each uid from the battery statistics and the device's power profile:
 * CPU time of its processes at the active CPU current, Wi-Fi running time at the Wi-Fi current.
 */
public final class BatteryReporter {
    public BatteryReport report;

    public BatteryReport generate(Context context, BatteryStatsProxy stats) {
        BatteryReport result = new BatteryReport();
        PowerProfileProxy profile = new PowerProfileProxy(context);
        double cpuPower = profile.getAveragePower("cpu.active");
        double wifiPower = profile.getAveragePower("wifi.on");
        int which = stats.getStatsType();
        long realtimeUs = SystemClock.elapsedRealtime() * 1000L;
        SparseArray<UidProxy> uids = stats.getUidStats();
        for (int i = 0; i < uids.size(); i++) {
            UidProxy uid = uids.valueAt(i);
            double powerMaMs = 0;
            for (ProcProxy proc : uid.getProcessStats().values()) {
                // user and system times are in 10 ms units
                powerMaMs += (proc.getUserTime(which) + proc.getSystemTime(which)) * 10.0 * cpuPower;
            }
            powerMaMs += uid.getWifiRunningTime(realtimeUs, which) / 1000.0 * wifiPower;
            BatteryReportEntry entry = new BatteryReportEntry();
            entry.stats = uid;
            entry.power = powerMaMs / (60 * 60 * 1000);
            result.entries.add(entry);
            result.totalPower += entry.power;
        }
        return result;
    }

    public BatteryReport generateReport(Context context, BatteryStatsProxy stats) {
        report = generate(context, stats);
        int ownUid = context.getApplicationInfo().uid;
        List<Double> powers = new ArrayList<Double>();
        for (BatteryReportEntry entry : report.entries) {
            int uid = entry.stats.getUid();
            if (uid == ownUid) {
                report.hostBattery += entry.power;
            } else if (uid == Process.SYSTEM_UID) {
                report.systemBattery += entry.power;
            }
            powers.add(entry.power);
        }
        Collections.sort(powers, Collections.reverseOrder());
        report.procA = powers.size() > 0 ? powers.get(0) : 0;
        report.procB = powers.size() > 1 ? powers.get(1) : 0;
        report.procC = powers.size() > 2 ? powers.get(2) : 0;
        report.batteryTime = stats.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000L, stats.getStatsType()) / 1000.0;
        return report;
    }

    public StorageScanner createScanner(BatteryStatsProxy stats) {
        StorageScanner scanner = new StorageScanner();
        SparseArray<UidProxy> uids = stats.getUidStats();
        scanner.items = new ArrayList<UidProxy>();
        for (int i = 0; i < uids.size(); i++) {
            scanner.items.add(uids.valueAt(i));
        }
        return scanner;
    }
}
