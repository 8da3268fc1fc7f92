/*
 * Collects a snapshot of device and per-process runtime statistics from the /proc filesystem and a
 * battery-stats proxy, grouped by uid. The full snapshot walks every numeric /proc entry, builds
 * one UidRuntimeInfo per process via loadPidFilterSys, and merges processes sharing a uid into one
 * entry. Those uid entries are then enriched with sensor time and TCP byte counts from battery
 * stats and with remote IPv4 addresses parsed from /proc/net/tcp and tcp6. Device-wide CPU,
 * memory, traffic and SMS/call counters are gathered separately. The only shared state is the
 * cached boot time, which process start times depend on.
 */
package com.lanretro.smrs.collector.runtime;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.util.BatteryStatsProxy;
import com.lanretro.smrs.util.SmrsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class RuntimeInfoGenerator implements RuntimeInfoConstants {

    /**
     * Boot time cached after the first successful read of /proc/stat; 0 means not yet read or the
     * read failed, so getBootTime retries on its next call.
     */
    private static long mBootTime = 0;

    /**
     * Any IOException from the per-process scan is rethrown as a RemoteException carrying it as
     * cause, so callers only handle RemoteException. Device info stays null when /proc is not a
     * readable directory, but the battery and TCP pass still runs over the (then empty) uid table.
     */
    public static RuntimeInfo generateRuntimeInfo(Context context) throws RemoteException {
        try {
            File proc = new File("/proc");
            RuntimeInfo runtimeInfo = new RuntimeInfo();
            // Per-uid battery figures in this snapshot use the unplugged stats type, while the
            // device-wide traffic counters below use the total type.
            BatteryStatsProxy batteryStats = new BatteryStatsProxy(BatteryStatsProxy.STATS_UNPLUGGED);
            Hashtable<String, UidRuntimeInfo> uidInfos = new Hashtable<String, UidRuntimeInfo>();
            DeviceRuntimeInfo deviceInfo = null;
            if (proc.isDirectory() && proc.canRead()) {
                // Only all-digit names are process directories; entries such as "self" or
                // "meminfo" are skipped.
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        boolean isDigital = name.matches("\\d+");
                        return isDigital;
                    }
                };
                File[] files = proc.listFiles(filter);
                for (File file : files) {
                    if (file.isDirectory() && file.canRead()) {
                        // Filtering is on, so only processes whose cmdline matches
                        // package_name_pattern are kept; null also comes back for unreadable or
                        // unparsable entries.
                        UidRuntimeInfo urti = loadPidFilterSys(file, true);
                        if (urti != null) {
                            // A uid seen before gets this process's single PackageRuntimeInfo
                            // appended to the first entry's list, so one UidRuntimeInfo can hold
                            // several processes; later entries are otherwise discarded.
                            if (uidInfos.containsKey(urti.uid)) {
                                UidRuntimeInfo temp = uidInfos.get(urti.uid);
                                List<PackageRuntimeInfo> temp2 = temp.runtime;
                                temp2.add(urti.runtime.get(0));
                            } else {
                                uidInfos.put(urti.uid, urti);
                            }
                        }
                    }
                }
                deviceInfo = generateDeviceRuntimeInfo(proc, context);
            }
            loadOthers(uidInfos, context, batteryStats);
            runtimeInfo.DeviceRuntimeInfo = deviceInfo;
            runtimeInfo.UidRuntimeInfos = uidInfos;
            return runtimeInfo;
        } catch (IOException ex) {
            RemoteException re = new RemoteException();
            re.initCause(ex);
            throw re;
        }

    }

    public static DeviceRuntimeInfo generateDeviceRuntimeInfo(Context context) throws RemoteException {
        File proc = new File("/proc");
        return generateDeviceRuntimeInfo(proc, context);
    }

    /**
     * Fills a fresh DeviceRuntimeInfo in three independent steps; a step whose source is
     * unreadable or fails only leaves its fields at their defaults, so the result is never null.
     */
    private static DeviceRuntimeInfo generateDeviceRuntimeInfo(File proc, Context context) throws RemoteException {
        DeviceRuntimeInfo deviceInfo = new DeviceRuntimeInfo();

        // 1、Get CPU and TCP info:
        File stat = new File(proc, "stat");
        if (stat.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(stat), 1024);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = total_cpu_pattern.matcher(line);
                    // Only the first /proc/stat line matching the total CPU pattern is used; the
                    // break stops scanning the rest of the file.
                    if (matcher.find()) {
                        deviceInfo.usertime = matcher.group(2);
                        deviceInfo.nicetime = matcher.group(3);
                        deviceInfo.systemtime = matcher.group(4);
                        deviceInfo.idletime = matcher.group(5);
                        deviceInfo.iowait = matcher.group(6);
                        deviceInfo.irq = matcher.group(7);
                        deviceInfo.softirq = matcher.group(8);
                        break;
                    }
                }
            } catch (IOException e) {
                SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                    }
                }
            }
        }
        long temp = 0;
        // The proxy is created even on SDK 14 and above because the total TCP counters below
        // always come from it.
        BatteryStatsProxy batteryStats = new BatteryStatsProxy(BatteryStatsProxy.STATS_TOTAL);
        
        int statsType = BatteryStatsProxy.STATS_TOTAL;
        // On API level 14 and above the mobile counters come from TrafficStats; older levels fall
        // back to the battery-stats proxy.
        if (Build.VERSION.SDK_INT >= 14) {
            temp = TrafficStats.getMobileRxBytes();
        } else {
            temp = batteryStats.getMobileTcpBytesReceived(statsType);
        }
        // Only positive readings are stored; zero or a negative result (for example an unsupported
        // counter) leaves the field at its default.
        if (temp > 0) {
            deviceInfo.mobilerecv = temp;
        }
        
        if (Build.VERSION.SDK_INT >= 14) {
            temp = TrafficStats.getMobileTxBytes();
        } else {
            temp = batteryStats.getMobileTcpBytesSent(statsType);
        }
        
        if (temp > 0) {
            deviceInfo.mobilesend = temp;
        }
        
        temp = batteryStats.getTotalTcpBytesReceived(statsType);
        if (temp > 0) {
            deviceInfo.totalrecv = temp;
        }
        temp = batteryStats.getTotalTcpBytesSent(statsType);
        if (temp > 0) {
            deviceInfo.totalsend = temp;
        }

        // 2、Get Memory info:
        File mm = new File(proc, "meminfo");
        if (mm.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(mm), 1024);
                String line = null;
                // Each line is tested against all four memory patterns, so if a pattern matched
                // several lines the last match would win.
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = total_mem_pattern.matcher(line);
                    if (matcher.find()) {
                        deviceInfo.totalmem = matcher.group(1);
                    }
                    matcher = total_free_mem_pattern.matcher(line);
                    if (matcher.find()) {
                        deviceInfo.totalfreemem = matcher.group(1);
                    }
                    matcher = total_cache_mem_pattern.matcher(line);
                    if (matcher.find()) {
                        deviceInfo.totalcachemem = matcher.group(1);
                    }
                    matcher = total_buffers_mem_pattern.matcher(line);
                    if (matcher.find()) {
                        deviceInfo.totalbuffersmem = matcher.group(1);
                    }
                }
            } catch (IOException e) {
                SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                    }
                }
            }

        }

        // 3、Get SMS and Call info
        long LongSms = CollectorUtils.readSettingLong(context, "sms_incoming_COUNT", 0L);
        // The stored long is narrowed to int, so a count beyond Integer.MAX_VALUE would wrap; a
        // missing setting yields the 0 default.
        deviceInfo.smsrecv = (int) (long) LongSms;
        LongSms = CollectorUtils.readSettingLong(context, "sms_out_going_COUNT", 0L);
        deviceInfo.smssend = (int) (long) LongSms;
        LongSms = CollectorUtils.readSettingLong(context, "call_outgoing_COUNT", 0L);
        deviceInfo.totalogcall = (int) (long) LongSms;
        LongSms = CollectorUtils.readSettingLong(context, "call_incoming_COUNT", 0L);
        deviceInfo.totalincall = (int) (long) LongSms;

        return deviceInfo;
    }

    /**
     * Walks every uid the battery stats know about but updates only those already present in
     * uidInfos; uids with no collected process are ignored and no new entries are added.
     */
    private static void loadOthers(Hashtable<String, UidRuntimeInfo> uidInfos, Context context, BatteryStatsProxy batteryStats) {

        SparseArray<? extends BatteryStatsProxy.UidProxy> uidStats = batteryStats.getUidStats();

        // Update battery stats of the collected uids
        int n = uidStats.size();
        for (int iu = 0; iu < n; iu++) {
            BatteryStatsProxy.UidProxy uid = uidStats.valueAt(iu);
            // uid
            String uidkey = String.valueOf(uid.getUid());
            if (uidInfos.containsKey(uidkey)) {
                UidRuntimeInfo urti = uidInfos.get(uidkey);
                updateUidStates(uid, urti, batteryStats.getStatsType());
            }
        }
        // connections
        updateTcpConnectionInfo(uidInfos);
    }

    /**
     * Builds a uid-to-addresses map from both TCP tables, then attaches each uid's set to the
     * matching entry by string key; entries without connections keep their previous
     * remoteAddresses.
     */
    private static void updateTcpConnectionInfo(Hashtable<String, UidRuntimeInfo> uidInfos) {
        // uid-address mapping
        final HashMap<String, Set<String>> uidRemoteAddresses = new HashMap<String, Set<String>>();
        getTcpConnectionInfo(uidRemoteAddresses);

        // update runtime info
        Set<String> keys = uidInfos.keySet();
        for (String uidkey : keys) {
            if (uidRemoteAddresses.containsKey(uidkey)) {
                // The set from the map is assigned directly, not copied, so the entry and the
                // temporary map share it.
                uidInfos.get(uidkey).remoteAddresses = uidRemoteAddresses.get(uidkey);
            }
        }

    }

    /**
     * Widens a byte to its unsigned value 0..255; for example (byte)0xC0 is -64 as a signed byte
     * and comes back as 192.
     */
    public static int uns(byte in) {
        return ((int) in) & 0xff;
    }

    /**
     * IPv4 and IPv6 tables are read into the same map, so a uid's set accumulates addresses from
     * both files.
     */
    public static void getTcpConnectionInfo(final Map<String, Set<String>> uidRemoteAddresses) {
        File tcpFile = new File("/proc/net/tcp");
        File ipv6File = new File("/proc/net/tcp6");

        getTcpConnectionInfoInner(tcpFile, uidRemoteAddresses);
        getTcpConnectionInfoInner(ipv6File, uidRemoteAddresses);

    }

    /**
     * Skips the header line, then parses rows until end of file or the first empty line. Any
     * exception, including a hex parse failure, ends reading of that file and is logged; addresses
     * already added stay in the map.
     */
    public static void getTcpConnectionInfoInner(File tcpFile, final Map<String, Set<String>> uidRemoteAddresses) {
        if (tcpFile.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(tcpFile), 1024);
                String line = reader.readLine(); // remove the title line.
                line = reader.readLine();
                while (line != null && line.length() != 0) {

                    // Get uid
                    Matcher matcher = tcp_pattern.matcher(line);

                    if (matcher.find()) {
                        String uid = matcher.group(6);
                        final Set<String> ra;
                        // The set is created and registered before the state check, so a uid whose
                        // only sockets are skipped still maps to an empty set.
                        if (uidRemoteAddresses.containsKey(uid)) {
                            ra = uidRemoteAddresses.get(uid);
                        } else {
                            ra = new HashSet<String>();
                            uidRemoteAddresses.put(uid, ra);
                        }

                        String lip = matcher.group(2);
                        String rip = matcher.group(3);
                        String state = matcher.group(4);

                        // hex part of the remote address, without leading zeros, at most 8 digits
                        lip = rip.toString().split(":")[0];
                        // Leading zeros are stripped, and while more than 8 digits remain the
                        // first digit is dropped too, keeping the last 8 hex digits of longer
                        // entries. An all-zero value ends up empty and becomes "0".
                        while (lip.length() > 0 && (lip.charAt(0) == '0' || lip.length() > 8)) {
                            lip = lip.substring(1, lip.length());
                        }
                        if (lip.length() == 0) {
                            lip = "0";
                        }

                        // Bytes are taken least significant first; for example "0100007F" becomes
                        // "100007F", parses to 0x100007F, gives bytes 7F,00,00,01 and prints as
                        // 127.0.0.1.
                        long l = Long.parseLong(lip, 16);
                        byte[] addressBytes = new byte[4];

                        addressBytes[0] = (byte) ((l >> 0) & 0xff);
                        addressBytes[1] = (byte) ((l >> 8) & 0xff);
                        addressBytes[2] = (byte) ((l >> 16) & 0xff);
                        addressBytes[3] = (byte) ((l >> 24) & 0xff);

                        String r_ip = uns(addressBytes[0]) + "." + uns(addressBytes[1]) + "." + uns(addressBytes[2]) + "." + uns(addressBytes[3]);
                        // skip listening sockets
                        if (!state.equals("0A")) {
                            ra.add(r_ip);
                        }
                    }
                    line = reader.readLine();
                }
            } catch (Exception e) {
                SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                    }
                }
            }

        }

    }

    /**
     * Sums the total time of every sensor timer for the uid, divided by 1000 per timer before
     * adding, so each sensor's sub-1000 remainder is dropped. TCP byte counts always use
     * STATS_TOTAL regardless of the statsType argument.
     */
    private static void updateUidStates(BatteryStatsProxy.UidProxy uid, UidRuntimeInfo urti, int statsType) {

        // update the sensor usage
        long sensorTime = 0;
        Map<Integer,? extends BatteryStatsProxy.UidProxy.SensorProxy> sensorStats = uid.getSensorStats();
        for (Map.Entry<Integer,? extends BatteryStatsProxy.UidProxy.SensorProxy> sensorEntry : sensorStats.entrySet()) {
            BatteryStatsProxy.UidProxy.SensorProxy sensor = sensorEntry.getValue();
            BatteryStatsProxy.TimerProxy timer = sensor.getSensorTime();
            sensorTime += (timer.getTotalTimeLocked(0, statsType) / 1000);
        }

        // update the network usage
        long recv = uid.getTcpBytesReceived(BatteryStatsProxy.STATS_TOTAL);
        long send = uid.getTcpBytesSent(BatteryStatsProxy.STATS_TOTAL);
        urti.recvbyte = recv;
        urti.sendbyte = send;
        urti.sensortime = sensorTime;
    }

    /**
     * Reads only the first line of /proc/<pid>/stat and returns true only when cpu_pattern matched
     * and the fields were set; unreadable files, empty files and mismatches log and return false
     * without touching rfi.
     */
    public static boolean updateCPUInfo(PackageRuntimeInfo rfi, File file) {
        // ~/proc/xx/stat
        File stat = new File(file, "stat");
        String line = null;
        if (stat.canRead()) {
            BufferedReader brStat = null;
            try {
                brStat = new BufferedReader(new FileReader(stat), 1024);
                line = brStat.readLine();
            } catch (IOException e) {
                SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
            } finally {
                if (brStat != null) {
                    try {
                        brStat.close();
                    } catch (IOException e) {
                        SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                    }
                }
            }

            if (line != null) {
                Matcher matcher = cpu_pattern.matcher(line);
                if (matcher.find()) {
                    rfi.pid = matcher.group(1);
                    rfi.usertime = matcher.group(5);
                    rfi.systemtime = matcher.group(6);
                    rfi.cusertime = matcher.group(7);
                    rfi.csystemtime = matcher.group(8);
                    // Group 13 is scaled by 10 and offset by the cached boot time; for example a
                    // value of 500 with a boot time of 1,000,000 gives 1,005,000. If the boot time
                    // could not be read the offset is 0.
                    rfi.starttime = (Long.valueOf(matcher.group(13)) * 10) + getBootTime();
                    return true;
                } else {
                    SmrsUtils.log(null, Log.DEBUG, "Smrs", "CPU pattern not match:" + line + "," + stat.getPath());
                }
            }
        } else {
            SmrsUtils.log(null, Log.DEBUG, "Smrs", "Can't read stat file:" + stat.getPath());
        }
        return false;
    }

    /**
     * Builds a one-process UidRuntimeInfo from /proc/<pid>/cmdline, stat, statm and status, or
     * returns null when cmdline is unreadable or empty, the package filter rejects it, CPU parsing
     * fails, or status is unreadable or lacks a uid. With doFilter false every readable cmdline is
     * accepted. IOException can only escape from getCanonicalPath in the log messages.
     */
    private static UidRuntimeInfo loadPidFilterSys(File file, boolean doFilter) throws IOException {
        UidRuntimeInfo urti = null;
        String line = null;

        // ~/proc/xx/cmdline
        BufferedReader brCmdline = null;
        File cmd = new File(file, "cmdline");
        if (cmd.canRead()) {

            try {
                brCmdline = new BufferedReader(new FileReader(cmd), 1024);
                line = brCmdline.readLine();
            } catch (IOException e) {
                SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
            } finally {
                if (brCmdline != null) {
                    try {
                        brCmdline.close();
                    } catch (IOException e) {
                        SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                    }
                }
            }

            if (line != null) {
                Matcher matcher = package_name_pattern.matcher(line);
                if (!doFilter || matcher.find()) {
                    urti = new UidRuntimeInfo();

                    // Package Info
                    PackageRuntimeInfo rfi = new PackageRuntimeInfo();
                    // The whole first cmdline line, trimmed, becomes the package name; the pattern
                    // match is only used as a gate.
                    rfi.packagename = line.trim();
                    // CPU parsing must succeed before anything else is collected; on failure the
                    // half-built entry is dropped.
                    boolean isOK = updateCPUInfo(rfi, file);
                    if (!isOK) {
                        return null;
                    }

                    // Memory
                    updateProcessMemoryInfo(file, rfi);

                    // ~/proc/xx/status
                    File statusFile = new File(file, "status");
                    if (statusFile.canRead()) {
                        // Only one read call of up to 8192 chars is made; unread positions remain
                        // '\0' and become part of the string searched by uid_pattern.
                        char[] buf = new char[8192];
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new FileReader(statusFile), 1024);
                            reader.read(buf, 0, buf.length);
                        } catch (Exception e) {
                            SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                                }
                            }
                        }

                        String status = new String(buf);
                        matcher = uid_pattern.matcher(status);
                        if (matcher.find()) {
                            urti.uid = matcher.group(2);
                            List<PackageRuntimeInfo> runtime = new ArrayList<PackageRuntimeInfo>();
                            runtime.add(rfi);
                            // The runtime list is created here with exactly one element, which
                            // generateRuntimeInfo relies on when it merges processes via
                            // runtime.get(0).
                            urti.runtime = runtime;
                        } else {
                            SmrsUtils.log(null, Log.DEBUG, "Smrs", "UID pattern not match:" + status + "," + statusFile.getCanonicalPath());
                            urti = null;
                        }
                    } else {
                        SmrsUtils.log(null, Log.DEBUG, "Smrs", "Can't read status file:" + statusFile.getCanonicalPath());
                        urti = null;
                    }

                }
            }
        } else {
            SmrsUtils.log(null, Log.DEBUG, "Smrs", "Can't read cmdline file:" + cmd.getCanonicalPath());
        }
        return urti;
    }

    /**
     * Resolves /proc/<pid> and delegates; a missing or unreadable process directory zeroes all
     * four memory fields instead.
     */
    public static void updateProcessMemoryInfo(int pid, PackageRuntimeInfo info) {
        File proc = new File("/proc");
        File uidDir = new File(proc, String.valueOf(pid));
        if (uidDir.isDirectory() && uidDir.canRead()) {
            updateProcessMemoryInfo(uidDir, info);
        } else {
            info.memusage = "0";
            info.resident_memory = 0;
            info.shared_memory = 0;
            info.effective_memory = 0;
        }
    }

    /**
     * Parses the first line of statm. An unreadable file or a line that does not match mem_pattern
     * leaves the fields unchanged; only an empty file zeroes them.
     */
    private static void updateProcessMemoryInfo(File file, PackageRuntimeInfo rfi) {
        File mem = new File(file, "statm");
        if (mem.canRead()) {
            BufferedReader reader = null;
            String line = null;
            try {
                reader = new BufferedReader(new FileReader(mem), 1024);
                line = reader.readLine();
            } catch (IOException e) {
                SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                    }
                }
            }

            if (line != null) {
                Matcher matcher = mem_pattern.matcher(line);
                if (matcher.find()) {
                    rfi.memusage = matcher.group(2);
                    // Each count is multiplied by 4; effective memory is the sum of groups 4, 5
                    // and 6 scaled the same way, for example 10, 20 and 30 give 240.
                    rfi.resident_memory = Integer.valueOf(matcher.group(2)) * 4;
                    rfi.shared_memory = Integer.valueOf(matcher.group(3)) * 4;
                    rfi.effective_memory = Integer.valueOf(matcher.group(4)) * 4 + Integer.valueOf(matcher.group(5)) * 4 + Integer.valueOf(matcher.group(6)) * 4;
                }
            } else {
                rfi.memusage = "0";
                rfi.resident_memory = 0;
                rfi.shared_memory = 0;
                rfi.effective_memory = 0;
            }
        }
    }

    /**
     * Same per-process parse as the full snapshot but without the package filter and without
     * battery or TCP enrichment; returns null for a missing or unreadable process directory.
     */
    public static UidRuntimeInfo getCpuAndMemoryInfo(Context context, int pid) throws RemoteException {
        try {
            UidRuntimeInfo urti = null;
            File proc = new File("/proc");
            File uidDir = new File(proc, String.valueOf(pid));
            if (uidDir.isDirectory() && uidDir.canRead()) {
                urti = loadPidFilterSys(uidDir, false);
            }
            return urti;
        } catch (IOException ex) {
            RemoteException re = new RemoteException();
            re.initCause(ex);
            throw re;
        }
    }

    /**
     * Unfiltered single-process variant of the full snapshot: parses the process, then adds
     * battery stats for its uid and its remote addresses from both TCP tables.
     */
    public static UidRuntimeInfo generateRuntimeInfoByPid(Context context, int pid) throws RemoteException {
        try {
            File proc = new File("/proc");
            File uidDir = new File(proc, String.valueOf(pid));
            BatteryStatsProxy batteryStats = new BatteryStatsProxy(BatteryStatsProxy.STATS_UNPLUGGED);
            UidRuntimeInfo urti = null;
            if (uidDir.isDirectory() && uidDir.canRead()) {
                urti = loadPidFilterSys(uidDir, false);
                if (urti == null) {
                    return null;
                }
                // The uid string parsed from status must be numeric, otherwise Integer.valueOf
                // throws NumberFormatException, which is not converted.
                BatteryStatsProxy.UidProxy uid = batteryStats.getUidStatsLocked(Integer.valueOf(urti.uid));
                updateUidStates(uid, urti, batteryStats.getStatsType());
                // A one-entry table lets the shared connection updater be reused; it still parses
                // the complete TCP tables but keeps only this uid's addresses.
                Hashtable<String, UidRuntimeInfo> uidInfos = new Hashtable<String, UidRuntimeInfo>();
                uidInfos.put(urti.uid, urti);
                updateTcpConnectionInfo(uidInfos);
            }
            return urti;
        } catch (IOException ex) {
            RemoteException re = new RemoteException();
            re.initCause(ex);
            throw re;
        }

    }

    /**
     * Synchronized so concurrent first calls cannot interleave their updates to the cached value.
     * Reads /proc/stat until boot_time_pattern matches and scales group 1 by 1000, for example
     * 1700 becomes 1,700,000.
     */
    private synchronized static long getBootTime() {
        if (mBootTime > 0) {
            return mBootTime;
        } else {
            File proc = new File("/proc");
            File stat = new File(proc, "stat");
            if (stat.canRead()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(stat), 1024);
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        Matcher matcher = boot_time_pattern.matcher(line);
                        if (matcher.find()) {
                            mBootTime = Long.valueOf(matcher.group(1)) * 1000;
                            break;
                        }
                    }
                } catch (IOException e) {
                    SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            SmrsUtils.log(null, Log.ERROR, "Smrs", e.getMessage(), e);
                        }
                    }
                }
            }
            return mBootTime;
        }
    }
}
