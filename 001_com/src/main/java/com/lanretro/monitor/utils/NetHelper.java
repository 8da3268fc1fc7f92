/*
 * Reads network traffic counters from the sysfs tree under /sys/class/net, from /proc/uid_stat and
 * from this process's /proc net/dev view, and returns them as byte totals. Interface names come
 * from fixed name lists, from the wifi.interface system property read at class load, or from
 * FilenameFilter classes that scan the sysfs directory. readByteCounter parses each chosen
 * statistics file, and the callers add up the results. getWifiVolume stores the last
 * dotted-interface count in the shared hotspotBytes field, and sumAllInterfaceBytes reads that
 * field right after calling it. All state is static, and getPerUidBytes reuses one static set
 * between calls.
 */
package com.lanretro.monitor.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.util.Log;

import com.lanretro.monitor.AppStorageAdapter;
import com.lanretro.batterystats.proxy.SystemPropertiesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class NetHelper {
    private static final String MODULE_NAME = "NetHelper";
    static final String[] wifiInterfaces = {"wlan0", "tiwlan0", "athwlan0", "eth0", "eth1"};
    /**
     * Matched exactly and case-sensitively by WimaxInterfaceFilter and WimaxNameFilter.
     */
    static final String[] wimaxInterfaces = {"wimax0", "wmx0"};
    /**
     * Shared across getPerUidBytes calls: created on first use and cleared on each later call.
     */
    private static Set<Integer> trackedUids = null;
    /**
     * Last dotted-interface count stored by getWifiVolume; sumAllInterfaceBytes compares it with
     * that method's return value.
     */
    private static long hotspotBytes = 0L;

    /**
     * Read once at class initialisation; a blank value makes the Wi-Fi lookups fall back to
     * scanning the directory.
     */
    private static String wifiInterfaceName = SystemPropertiesHelper.getSystemProperty("wifi.interface", "");

    /**
     * Used by the counter fallback for SDK level 8 and below, and by isWifiApActive.
     */
    static final String[] mobileInterfaces = {"pdp0", "ppp0", "ppp1", "rmnet0", "rmnet1", "rmnet2", "rmnet3", "pdp_ip0",
            "cdma_rmnet4", "rmnet_sdio0", "rmnet_sdio1", "rmnet_sdio2",
            "rmnet_sdio3"};

    /**
     * Splits a net/dev line into its runs of numbers.
     */
    private static final Pattern whitespacePattern
            = Pattern.compile("\\s+");

    /**
     * Logs interface details through MonitorUtils, then sums tx_bytes over the entries whose names
     * exactly match wimaxInterfaces. Returns 0 when the directory can't be listed, and -1 when no
     * match has a positive counter, as sumInterfaceBytes does.
     */
    public static long getWimaxTxBytes() {
        MonitorUtils.logNetInterfaces();
        MonitorUtils.logNetcfg();
        File netFolder = new File("/sys/class/net/");
        String[] aryMatchedInterface = netFolder.list(new WimaxNameFilter());
        if (aryMatchedInterface != null) {
            for (String interfaceName : aryMatchedInterface) {
                Log.v("NetHelper Usage", "Wimax Interface name" + interfaceName);
            }
        }
        return (aryMatchedInterface == null) ? 0L : sumInterfaceBytes(aryMatchedInterface, "/statistics/tx_bytes");
    }

    /**
     * Works like getWimaxTxBytes but for rx_bytes, using WimaxInterfaceFilter and skipping the
     * MonitorUtils logging.
     */
    public static long getWimaxRxBytes() {
        File netFolder = new File("/sys/class/net/");
        String[] aryMatchedInterface = netFolder.list(new WimaxInterfaceFilter());
        if (aryMatchedInterface != null) {
            for (String interfaceName : aryMatchedInterface) {
                Log.v("NetHelper Usage", "Wimax Interface name" + interfaceName);
            }
        }
        return (aryMatchedInterface == null) ? 0L : sumInterfaceBytes(aryMatchedInterface, "/statistics/rx_bytes");
    }

    /**
     * True when at least one sysfs entry has a dot after its first character, e.g. wlan0.1 but not
     * wlan0 or .x; a null listing counts as none.
     */
    public static boolean hasHotspotInterface() {
        boolean hotspotInterfaceFound = false;
        File netFolder = new File("/sys/class/net/");
        String[] aryMatchedInterface = netFolder.list(new HotspotInterfaceFilter());
        if (aryMatchedInterface != null && aryMatchedInterface.length > 0) {
            hotspotInterfaceFound = true;
            for (String interfaceName : aryMatchedInterface) {
                Log.v("NetHelper Usage", "Hotspot Interface name" + interfaceName);
            }
        }
        return hotspotInterfaceFound;
    }

    /**
     * When wifi.interface names an existing sysfs entry, returns true at once. Otherwise it scans
     * with a filter chosen by whether the property is blank, and returns true for the first listed
     * entry whose path exists.
     */
    public static boolean hasWifiInterface() {
        boolean wifiInterfaceFound = false;
        FilenameFilter nameFilter;
        String[] matchedInterfaces;
        StringBuilder INTERFACE_NAME = new StringBuilder();

        // A null or all-whitespace property means no interface is configured, so the directory is
        // searched instead.
        if (wifiInterfaceName == null || wifiInterfaceName.trim().equals("")) {
            nameFilter = new ListedOrDottedFilter();
        } else {
            INTERFACE_NAME.append("/sys/class/net/");
            INTERFACE_NAME.append(wifiInterfaceName);

            if (new File(INTERFACE_NAME.toString()).exists() == true) {
                return true;
            } else {
                nameFilter = new FileExtensionFilter();
            }
        }

        File netFolder = new File("/sys/class/net/");
        // A null listing, e.g. when the directory can't be read, means no interface was found.
        if ((matchedInterfaces = netFolder.list(nameFilter)) == null)
            return false;

        for (String interfaceName : matchedInterfaces) {
            Log.v("NetHelper Usage", "Wifi Interface name" + interfaceName);
        }

        for (String interfaceName : matchedInterfaces) {
            INTERFACE_NAME.delete(0, INTERFACE_NAME.length());
            INTERFACE_NAME.append("/sys/class/net/").append(interfaceName);
            if (new File(INTERFACE_NAME.toString()).exists() == true) {
                return true;
            }
        }

        return wifiInterfaceFound;
    }

    /**
     * Returns the count in the given statistics suffix, such as /statistics/rx_bytes, for the
     * Wi-Fi interface, and stores the last dotted-interface count in hotspotBytes. A configured
     * wifi.interface is read first. The scan then reads plain names only until one gives a
     * positive count, while dotted names are read every time. The result is that positive plain
     * count, else the last dotted count, else -1. A null listing returns 0 and discards the
     * configured read.
     */
    public static long getWifiVolume(String fileName) {
        long vol = -1L;
        // Reset here so that a call which reads no dotted interface leaves 0 for
        // sumAllInterfaceBytes.
        hotspotBytes = 0L;
        long curVol;
        // last volume read from a hotspot (dotted) interface
        long hotspotVol = -1L;
        FilenameFilter nameFilter;
        String[] matchedInterfaces;

        MonitorUtils.logNetInterfaces();
        MonitorUtils.logNetcfg();
        StringBuilder INTERFACE_NAME = new StringBuilder();

        if (wifiInterfaceName == null || wifiInterfaceName.trim().equals("")) {
            nameFilter = new ListedOrDottedFilterB();
        } else {
            INTERFACE_NAME.append("/sys/class/net/");
            INTERFACE_NAME.append(wifiInterfaceName);

            if (new File(INTERFACE_NAME.toString()).exists() == true) {
                // Appending the suffix to the interface path gives e.g.
                // /sys/class/net/wlan0/statistics/rx_bytes.
                INTERFACE_NAME.append(fileName);
                vol = readByteCounter(INTERFACE_NAME.toString());
            } else {
                INTERFACE_NAME.delete(0, INTERFACE_NAME.length());
            }

            nameFilter = new DottedFileFilter();
        }

        File netFolder = new File("/sys/class/net/");
        if ((matchedInterfaces = netFolder.list(nameFilter)) == null)
            return 0L;

        for (String interfaceName : matchedInterfaces) {
            Log.v("NetHelper Usage", "Wifi Interface name" + interfaceName);
        }

        for (String interfaceName : matchedInterfaces) {
            INTERFACE_NAME.delete(0, INTERFACE_NAME.length());
            INTERFACE_NAME.append("/sys/class/net/").append(interfaceName);

            if (new File(INTERFACE_NAME.toString()).exists() == true) {
                INTERFACE_NAME.append(fileName);
                // Once vol is positive, only dotted names are still read, so a later plain
                // interface can't replace the first positive count.
                if (vol <= 0 || interfaceName.indexOf('.') > 0) {
                    curVol = readByteCounter(INTERFACE_NAME.toString());
                    // Uses the same dot test as HotspotInterfaceFilter; each such read overwrites
                    // hotspotBytes, so the last one wins.
                    if (interfaceName.indexOf('.') > 0) {
                        hotspotBytes = curVol;
                        hotspotVol = curVol;
                        Log.v("NetHelper Usage", "Data volume number for hotspot interface: " + hotspotBytes);
                    } else {
                        if (curVol > 0) {
                            // Before any dotted interface is seen, scanning continues so that
                            // later dotted entries still update hotspotBytes; after one is seen,
                            // the scan stops at this plain count.
                            if (hotspotVol < 0) {
                                vol = curVol;
                            } else {
                                vol = curVol;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Example: wlan0 reads 0 and wlan0.1 reads 300, so vol stays 0 and 300 is returned; with
        // no dotted read the result would be -1.
        if (vol <= 0)
            return hotspotVol;
        else
            return vol;
    }

    /**
     * On SDK levels above 8 uses TrafficStats, otherwise sums tx_bytes over mobileInterfaces.
     * Either path can yield -1: TrafficStats reports an unsupported count as -1, and
     * sumInterfaceBytes returns -1 when no counter is positive.
     */
    public static long getMobileTxBytes() {
        long ret = 0;
        MonitorUtils.logNetInterfaces();
        MonitorUtils.logNetcfg();
        if (AppStorageAdapter.getSdkVersion() > 8) {
            ret = TrafficStats.getMobileTxBytes();
        } else {
            ret = sumInterfaceBytes(mobileInterfaces, "/statistics/tx_bytes");
        }
        return ret;
    }

    /**
     * Receive counterpart of getMobileTxBytes, without the MonitorUtils logging.
     */
    public static long getMobileRxBytes() {
        long ret = 0;
        if (AppStorageAdapter.getSdkVersion() > 8) {
            ret = TrafficStats.getMobileRxBytes();
        } else {
            ret = sumInterfaceBytes(mobileInterfaces, "/statistics/rx_bytes");
        }
        return ret;
    }

    public static long getTotalRxBytes(Context context) {
        return sumAllInterfaceBytes(context, "/statistics/rx_bytes");
    }

    public static long getTotalTxBytes(Context context) {
        return sumAllInterfaceBytes(context, "/statistics/tx_bytes");
    }

    /**
     * Adds the given statistics file across every sysfs interface except blank names and names
     * starting with lo, ip6tnl0, svnet0, dummy, sit0 or usb0. It then removes the hotspot count
     * when getWifiVolume returns exactly that count.
     */
    private static long sumAllInterfaceBytes(Context context, String dataTxType) {
        File netFolder = new File("/sys/class/net/");
        String[] aryInterface = netFolder.list();
        long totalByteCount, interfaceByteCount;

        if (aryInterface == null) {
            return 0;
        }

        StringBuilder INTERFACE_NAME = new StringBuilder();
        interfaceByteCount = totalByteCount = 0;
        for (String interfaceName : aryInterface) {
            if ((interfaceName.trim().equals("")) || (interfaceName.startsWith("lo")) || ((interfaceName.startsWith("ip6tnl0"))) || ((interfaceName.startsWith("svnet0"))) || ((interfaceName.startsWith("dummy"))) || ((interfaceName.startsWith("sit0"))) || ((interfaceName.startsWith("usb0")))) {
                continue;
            }

            // The builder is cleared right after the read so that the next interface path starts
            // empty.
            INTERFACE_NAME.append("/sys/class/net/").append(interfaceName).append(dataTxType);
            interfaceByteCount = readByteCounter(INTERFACE_NAME.toString());
            INTERFACE_NAME.delete(0, INTERFACE_NAME.length());

            // readByteCounter returns 0 on failure, so this check only drops negative values
            // parsed from the file.
            if (interfaceByteCount >= 0L) {
                totalByteCount += interfaceByteCount;
            }
        }

        // Subtract the hotspot count when the wifi volume equals the hotspot volume
        if (getWifiVolume(dataTxType) == hotspotBytes) {
            // Java evaluates the left operand first, so getWifiVolume runs before hotspotBytes is
            // read and the comparison uses the count it just stored. Example: wlan0 reads 0 and
            // wlan0.1 reads 300, so getWifiVolume returns 300, which equals hotspotBytes, and 300
            // is subtracted. A null listing returns 0 with hotspotBytes at 0, which subtracts
            // nothing.
            totalByteCount -= hotspotBytes;
        }

        return totalByteCount;
    }

    /**
     * Parses the file's first line as a long. A missing or unreadable file, an empty file
     * (readLine gives null and parsing throws) or non-numeric text is logged and yields 0, so
     * callers can't tell a failure from a zero counter.
     */
    private static long readByteCounter(String INTERFACE_DATA_FILE) {
        long ret = 0L;

        try {
            BufferedReader br = new BufferedReader(new FileReader(INTERFACE_DATA_FILE));
            String str = br.readLine();
            ret = Long.parseLong(str);
            br.close();
        } catch (FileNotFoundException e) {
            Log.e(MODULE_NAME, "Package Name not found" + e.getMessage());
        } catch (NumberFormatException e) {
            Log.e(MODULE_NAME, "Error in Parsing" + e.getMessage());
        } catch (IOException e) {
            Log.e(MODULE_NAME, "IO Exception" + e.getMessage());
        }

        return ret;
    }

    /**
     * Sums the statistics file over the listed names. It skips names that, after trimming, start
     * with lo, ip6tnl0, svnet0, dummy, sit0 or usb0, and names with no sysfs entry. Only positive
     * counts are added, and the result is -1 if none was positive. Example: rmnet0 = 0 with ppp0
     * missing gives -1, while rmnet0 = 0 and rmnet1 = 200 gives 200.
     */
    private static long sumInterfaceBytes(String[] aryInterface, String dataTxType) {

        long byteCount = 0L, volume = 0L;
        StringBuilder INTERFACE_NAME = new StringBuilder();
        boolean volFound = false;

        for (String interfaceName : aryInterface) {
            if ((interfaceName.trim().startsWith("lo")) || ((interfaceName.trim().startsWith("ip6tnl0"))) || ((interfaceName.trim().startsWith("svnet0"))) || ((interfaceName.trim().startsWith("dummy"))) || ((interfaceName.trim().startsWith("sit0"))) || ((interfaceName.trim().startsWith("usb0")))) {
                continue;
            }
            INTERFACE_NAME.append("/sys/class/net/").append(interfaceName);
            // The builder is cleared before skipping because the same path builder is reused for
            // the next name.
            if (new File(INTERFACE_NAME.toString()).exists() == false) {
                INTERFACE_NAME.delete(0, INTERFACE_NAME.length());
                continue;
            }
            INTERFACE_NAME.append(dataTxType);
            Log.v("NetHelper Usage", "Interface Name: " + INTERFACE_NAME.toString());
            byteCount = readByteCounter(INTERFACE_NAME.toString());
            Log.v("NetHelper Usage", "Interface data volume for curr interface: " + byteCount);
            INTERFACE_NAME.delete(0, INTERFACE_NAME.length());
            if (byteCount > 0) {
                volume += byteCount;
                volFound = true;
            }
        }
        Log.e("NetHelper Usage", "Interface data volume total for all interfaces: " + volume);
        return (volFound == true) ? volume : -1L;
    }

    /**
     * Returns {rx, tx}, summed from the TCP counters in /proc/uid_stat, which has one subdirectory
     * per uid. The uid set is rebuilt on each call. An exception while listing stops collection
     * but keeps the uids already added.
     */
    public static long[] getPerUidBytes() {
        final long res[] = new long[]{0, 0};
        if (trackedUids == null) {
            trackedUids = new HashSet<Integer>();
        } else {
            trackedUids.clear();
        }

        try {
            File baseDir = new File("/proc/uid_stat/");
            if (baseDir.exists() && baseDir.isDirectory()) {
                File[] files = baseDir.listFiles();
                // listFiles can return null; iterating it then throws, and the catch below leaves
                // the set as collected so far.
                for (File file : files) {
                    // skip uid 2000
                    if (!file.getName().equals("2000")) {
                        trackedUids.add(NumberFormatUtils.parseInt(file.getName()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int id : trackedUids) {
            long rxBytes = getUidRxBytes(id);
            long txBytes = getUidTxBytes(id);

            // A uid counts only when both of its counters are readable; e.g. rx 500 with tx -1
            // adds nothing to either total.
            if (rxBytes >= 0 && txBytes >= 0) {
                res[0] += rxBytes;
                res[1] += txBytes;
            }
        }
        return res;
    }

    /**
     * Reads the first line of the uid's tcp_rcv file; returns -1 when the file is missing or
     * unreadable, or when any step throws.
     */
    private static long getUidRxBytes(int uid) {
        long ret;
        try {
            File statsFile = new File("/proc/uid_stat/" + uid + "/tcp_rcv");
            if (statsFile.exists() && statsFile.canRead()) {
                BufferedReader reader = new BufferedReader(new FileReader(statsFile), 1024);
                ret = NumberFormatUtils.parseLong(reader.readLine());
                reader.close();
            } else {
                ret = -1L;
            }
        } catch (Exception e) {
            ret = -1L;
        }
        return ret;
    }

    /**
     * Same as getUidRxBytes but reads tcp_snd, with a 100-character read buffer.
     */
    private static long getUidTxBytes(int uid) {
        long ret;
        try {
            File statsFile = new File("/proc/uid_stat/" + uid + "/tcp_snd");
            if (statsFile.exists() && statsFile.canRead()) {
                BufferedReader reader = new BufferedReader(new FileReader(statsFile), 100);
                ret = NumberFormatUtils.parseLong(reader.readLine());
                reader.close();
            } else {
                ret = -1L;
            }
        } catch (Exception e) {
            ret = -1L;
        }
        return ret;
    }

    /**
     * True when the Wi-Fi connection reports IP address 0 and some non-loopback address is bound
     * to an interface whose name is in mobileInterfaces. Interfaces with no addresses never match,
     * and a SocketException while listing interfaces gives false.
     */
    public static boolean isWifiApActive(WifiManager wifiManager) {
        Enumeration<NetworkInterface> intfs;
        try {
            intfs = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return false;
        }
        Enumeration<InetAddress> addrs;
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        boolean hotspotInterfaceFound = false;
        while (intfs.hasMoreElements()) {
            NetworkInterface intf = intfs.nextElement();
            addrs = intf.getInetAddresses();
            while (addrs.hasMoreElements()) {
                InetAddress addr = addrs.nextElement();
                if (addr.isLoopbackAddress()) {
                    continue;
                }
                if (ipAddress == 0 && Arrays.asList(mobileInterfaces).contains(intf.getName())) {
                    hotspotInterfaceFound = true;
                }
            }
        }
        return hotspotInterfaceFound;
    }

    /**
     * Calls readNetDevCounters for each entry accepted by NetDevInterfaceFilter, in listing order,
     * and returns the first non-null result. Returns {0, 0} when nothing matches or the directory
     * can't be listed.
     */
    public static long[] getNetDevCounters() {
        long[] res = new long[]{0, 0};
        File netFolder = new File("/sys/class/net/");
        FilenameFilter nameFilter = new NetDevInterfaceFilter();
        String[] matchedInterfaces;
        if ((matchedInterfaces = netFolder.list(nameFilter)) != null) {
            for (int i = 0; i < matchedInterfaces.length; i++) {
                // An I/O error inside readNetDevCounters returns {0, 0}, which is non-null and so
                // ends the search here.
                res = readNetDevCounters(matchedInterfaces[i]);
                if (res != null) {
                    return res;
                }
            }
        }
        return new long[]{0, 0};
    }

    /**
     * Finds the first line of this process's /proc net/dev that contains ifname followed by a
     * colon, and returns its first two numeric fields. Returns null if no line matches or the line
     * has fewer than 16 fields, and {0, 0} when the file can't be opened or read. A
     * NumberFormatException from parsing is not caught here.
     */
    private static long[] readNetDevCounters(String ifname) {
        long[] res = new long[]{0, 0};
        BufferedReader reader;
        String path = String.format("/proc/%d/net/dev", Process.myPid());
        String toRead = ifname + ":";
        try {
            reader = new BufferedReader(new FileReader(path));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int start = line.indexOf(toRead);
                if (start != -1) {
                    reader.close();
                    // The text after "ifname:" is trimmed so that the split yields no leading
                    // empty field; e.g. "  1234 56 0 ..." splits into 1234, 56, 0 and so on.
                    String dataArr = line.substring(start + toRead.length()).trim();
                    String[] trimArr = whitespacePattern.split(dataArr);
                    // The standard net/dev layout has 8 receive and 8 transmit columns, so fewer
                    // than 16 fields is not a full counter row.
                    if (trimArr.length < 16) {
                        return null;
                    }
                    // In that layout, column 0 is received bytes and column 1 is received packets.
                    res[0] = Long.parseLong(trimArr[0]);
                    res[1] = Long.parseLong(trimArr[1]);
                    return res;
                }

            }
            // no line for this interface
            reader.close();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }
}
