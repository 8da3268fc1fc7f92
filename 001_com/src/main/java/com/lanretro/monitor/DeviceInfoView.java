package com.lanretro.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretro.batterystats.proxy.SystemPropertiesHelper;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the device's build, OS, CPU, telephony, battery, screen, memory and network facts; signal
 * strength and service state follow the phone's state.
 */
public class DeviceInfoView extends Activity {
    // Each row's view and the label it shows before its value.
    private static final int[][] ROWS = {
            { R.id.device_info_manufacturer, R.string.device_info_manufacturer },
            { R.id.device_info_brand, R.string.device_info_brand },
            { R.id.device_info_model, R.string.device_info_model },
            { R.id.device_info_product, R.string.device_info_product },
            { R.id.device_info_host, R.string.device_info_host },
            { R.id.device_info_id, R.string.device_info_id },
            { R.id.device_info_tags, R.string.device_info_tags },
            { R.id.device_info_time, R.string.device_info_time },
            { R.id.device_info_type, R.string.device_info_type },
            { R.id.device_info_user, R.string.device_info_user },
            { R.id.device_info_version, R.string.device_info_version },
            { R.id.device_info_release, R.string.device_info_release },
            { R.id.device_info_sdk, R.string.device_info_sdk },
            { R.id.cpu_info_processor, R.string.cpu_info_processor },
            { R.id.cpu_info_min_clock, R.string.cpu_info_min_clock },
            { R.id.cpu_info_max_clock, R.string.cpu_info_max_clock },
            { R.id.os_info_kernel_version, R.string.os_info_kernel_version },
            { R.id.os_info_firmware_version, R.string.os_info_firmware_version },
            { R.id.os_info_build_number, R.string.os_info_build_number },
            { R.id.os_info_baseband_version, R.string.os_info_baseband_version },
            { R.id.telephony_info_operator, R.string.telephony_info_operator },
            { R.id.telephony_info_roaming, R.string.telephony_info_roaming },
            { R.id.telephony_info_mobile_network_type, R.string.telephony_info_mobile_network_type },
            { R.id.telephony_info_imei, R.string.telephony_info_imei },
            { R.id.telephony_info_imsi, R.string.telephony_info_imsi },
            { R.id.android_id, R.string.android_id },
            { R.id.battery_technology, R.string.battery_technology },
            { R.id.battery_temperature, R.string.battery_temperature },
            { R.id.battery_voltage, R.string.battery_voltage },
            { R.id.screen_resolution, R.string.screen_resolution },
            { R.id.screen_density, R.string.screen_density },
            { R.id.screen_refresh_rate, R.string.screen_refresh_rate },
            { R.id.internal_storage, R.string.internal_storage },
            { R.id.total_ram, R.string.total_ram },
            { R.id.free_ram, R.string.free_ram },
            { R.id.threshold_ram, R.string.threshold_ram },
            { R.id.network_interface_connection_type, R.string.network_interface_connection_type },
            { R.id.wifi_info_ssid, R.string.wifi_info_ssid },
            { R.id.wifi_info_ssid_hidden, R.string.wifi_info_ssid_hidden },
            { R.id.wifi_info_bssid, R.string.wifi_info_bssid },
            { R.id.wifi_info_device_mac, R.string.wifi_info_device_mac },
            { R.id.wifi_info_speed, R.string.wifi_info_speed },
            { R.id.wifi_info_ip_address, R.string.wifi_info_ip_address },
            { R.id.wifi_info_gateway, R.string.wifi_info_gateway },
            { R.id.wifi_info_dns1, R.string.wifi_info_dns1 },
            { R.id.wifi_info_dns2, R.string.wifi_info_dns2 },
            { R.id.wifi_info_netmask, R.string.wifi_info_netmask },
            { R.id.wifi_info_dhcp_server, R.string.wifi_info_dhcp_server },
            { R.id.wifi_info_lease_duration, R.string.wifi_info_lease_duration } };

    TelephonyManager telephonyManager;
    TextView signalView;
    private TelephonyStateListener stateListener;
    private HandlerThread worker;
    private final Map<Integer, String> values = new HashMap<Integer, String>();
    private NetworkInfoHolder networkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info_view);
        CrashHandler.install(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        signalView = (TextView) findViewById(R.id.telephony_info_signal_strength);

        worker = new HandlerThread("DeviceInfo");
        worker.start();
        new DeviceInfoHandler(this, worker.getLooper()).sendEmptyMessage(1);

        stateListener = new TelephonyStateListener(this);
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                | PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        worker.quit();
    }

    // Gathers every value off the UI thread.
    static void loadInfo(DeviceInfoView view) {
        Map<Integer, String> v = new HashMap<Integer, String>();
        v.put(R.id.device_info_manufacturer, Build.MANUFACTURER);
        v.put(R.id.device_info_brand, Build.BRAND);
        v.put(R.id.device_info_model, Build.MODEL);
        v.put(R.id.device_info_product, Build.PRODUCT);
        v.put(R.id.device_info_host, Build.HOST);
        v.put(R.id.device_info_id, Build.ID);
        v.put(R.id.device_info_tags, Build.TAGS);
        v.put(R.id.device_info_time, new java.util.Date(Build.TIME).toString());
        v.put(R.id.device_info_type, Build.TYPE);
        v.put(R.id.device_info_user, Build.USER);
        v.put(R.id.device_info_version, Build.VERSION.INCREMENTAL);
        v.put(R.id.device_info_release, Build.VERSION.RELEASE);
        v.put(R.id.device_info_sdk, String.valueOf(Build.VERSION.SDK_INT));

        v.put(R.id.cpu_info_processor, readField("/proc/cpuinfo", "Processor", "model name", "Hardware"));
        v.put(R.id.cpu_info_min_clock, clock(view, "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
        v.put(R.id.cpu_info_max_clock, clock(view, "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));

        v.put(R.id.os_info_kernel_version, System.getProperty("os.version"));
        v.put(R.id.os_info_firmware_version, Build.VERSION.RELEASE);
        v.put(R.id.os_info_build_number, Build.DISPLAY);
        v.put(R.id.os_info_baseband_version, SystemPropertiesHelper.getSystemProperty("gsm.version.baseband", ""));

        TelephonyManager tm = view.telephonyManager;
        v.put(R.id.telephony_info_operator, tm.getNetworkOperatorName());
        v.put(R.id.telephony_info_roaming, view.getString(tm.isNetworkRoaming() ? R.string.telephony_info_value_roaming
                : R.string.telephony_info_not_roaming));
        String networkType = MonitorUtils.getNetworkTypeName(String.valueOf(tm.getNetworkType()));
        v.put(R.id.telephony_info_mobile_network_type, networkType != null ? networkType
                : view.getString(R.string.telephony_info_unknown));
        try {
            v.put(R.id.telephony_info_imei, tm.getDeviceId());
            v.put(R.id.telephony_info_imsi, tm.getSubscriberId());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        v.put(R.id.android_id, Settings.Secure.getString(view.getContentResolver(), Settings.Secure.ANDROID_ID));

        Intent battery = view.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            v.put(R.id.battery_technology, battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
            v.put(R.id.battery_temperature, (battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0)
                    + view.getString(R.string.sheshi_unit_c));
            v.put(R.id.battery_voltage, battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + " "
                    + view.getString(R.string.unit_mv));
        }

        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        v.put(R.id.screen_resolution, metrics.widthPixels + " x " + metrics.heightPixels);
        v.put(R.id.screen_density, metrics.densityDpi + " " + view.getString(R.string.unit_density));
        v.put(R.id.screen_refresh_rate, (int) view.getWindowManager().getDefaultDisplay().getRefreshRate() + " "
                + view.getString(R.string.unit_hz));

        v.put(R.id.internal_storage, MonitorUtils.formatBytes(view, MonitorUtils.getInternalStorageSize()[0]));
        String memTotal = readField("/proc/meminfo", "MemTotal");
        if (memTotal != null) {
            v.put(R.id.total_ram, MonitorUtils.formatKilobytes(view, NumberFormatUtils.parseLong(memTotal.split("\\s+")[0])));
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) view.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        v.put(R.id.free_ram, MonitorUtils.formatBytes(view, memoryInfo.availMem));
        v.put(R.id.threshold_ram, MonitorUtils.formatBytes(view, memoryInfo.threshold));

        NetworkInfoHolder net = new NetworkInfoHolder(view);
        NetworkInfo active = ((ConnectivityManager) view.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        net.state = active != null && active.isConnected() ? active.getType() : -1;
        if (net.state == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) view.getSystemService(Context.WIFI_SERVICE);
            net.wifiInfo = wifi.getConnectionInfo();
            net.dhcpInfo = wifi.getDhcpInfo();
        }
        v.put(R.id.network_interface_connection_type, view.getString(net.state == ConnectivityManager.TYPE_WIFI
                ? R.string.network_interface_connection_type_wifi : net.state == -1
                ? R.string.network_interface_no_active_connection : R.string.network_interface_connection_type_mobile));
        if (net.wifiInfo != null) {
            v.put(R.id.wifi_info_ssid, net.wifiInfo.getSSID());
            v.put(R.id.wifi_info_ssid_hidden, view.getString(net.wifiInfo.getHiddenSSID() ? R.string.wifi_info_ssid_hidden_yes
                    : R.string.wifi_info_ssid_hidden_no));
            v.put(R.id.wifi_info_bssid, net.wifiInfo.getBSSID());
            v.put(R.id.wifi_info_device_mac, net.wifiInfo.getMacAddress());
            v.put(R.id.wifi_info_speed, net.wifiInfo.getLinkSpeed() + " " + view.getString(R.string.unit_mbps));
            v.put(R.id.wifi_info_ip_address, Formatter.formatIpAddress(net.wifiInfo.getIpAddress()));
        }
        if (net.dhcpInfo != null) {
            v.put(R.id.wifi_info_gateway, Formatter.formatIpAddress(net.dhcpInfo.gateway));
            v.put(R.id.wifi_info_dns1, Formatter.formatIpAddress(net.dhcpInfo.dns1));
            v.put(R.id.wifi_info_dns2, Formatter.formatIpAddress(net.dhcpInfo.dns2));
            v.put(R.id.wifi_info_netmask, Formatter.formatIpAddress(net.dhcpInfo.netmask));
            v.put(R.id.wifi_info_dhcp_server, Formatter.formatIpAddress(net.dhcpInfo.serverAddress));
            v.put(R.id.wifi_info_lease_duration, net.dhcpInfo.leaseDuration + " " + view.getString(R.string.unit_second));
        }
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (face.isLoopback() || !face.getInetAddresses().hasMoreElements()) {
                    continue;
                }
                NetworkGroup group = new NetworkGroup(view);
                group.title = face.getName();
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    InfoItem item = new InfoItem(view);
                    item.name = view.getString(R.string.network_interface_ip_address);
                    item.value = address.getHostAddress();
                    group.entries.add(item);
                }
                net.groups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (view.values) {
            view.values.clear();
            view.values.putAll(v);
            view.networkInfo = net;
        }
    }

    // Shows the gathered values; runs on the UI thread.
    static void updateInfoViews(DeviceInfoView view) {
        synchronized (view.values) {
            for (int[] row : ROWS) {
                String value = view.values.get(row[0]);
                ((TextView) view.findViewById(row[0])).setText(view.getString(row[1]) + ": "
                        + (value != null ? value : view.getString(R.string.telephony_info_unknown)));
            }
            NetworkInfoHolder net = view.networkInfo;
            view.findViewById(R.id.wifi_network_info_linear_layout).setVisibility(net.wifiInfo != null ? View.VISIBLE
                    : View.GONE);
            LinearLayout others = (LinearLayout) view.findViewById(R.id.other_network_interfaces_linear_layout);
            others.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(view);
            for (NetworkGroup group : net.groups) {
                View groupRow = inflater.inflate(R.layout.group, others, false);
                ((TextView) groupRow.findViewById(R.id.g_text1)).setText(view.getString(R.string.network_interface_string));
                ((TextView) groupRow.findViewById(R.id.g_text2)).setText(group.title);
                others.addView(groupRow);
                for (InfoItem item : group.entries) {
                    View childRow = inflater.inflate(R.layout.child, others, false);
                    ((TextView) childRow.findViewById(R.id.c_text1)).setText(item.name);
                    ((TextView) childRow.findViewById(R.id.c_text2)).setText(item.value);
                    others.addView(childRow);
                }
            }
        }
    }

    private static String clock(DeviceInfoView view, String file) {
        String khz = readField(file, "");
        return khz != null ? NumberFormatUtils.parseLong(khz.trim()) / 1000 + " " + view.getString(R.string.unit_mhz) : null;
    }

    // The rest of the first line of the file starting with one of the keys, after any colon.
    private static String readField(String file, String... keys) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file), 1024);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    for (String key : keys) {
                        if (line.startsWith(key)) {
                            int colon = line.indexOf(':');
                            return (colon >= 0 && key.length() > 0 ? line.substring(colon + 1) : line).trim();
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
