package com.lanretro.partnerreferral;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * <code>MacAddressMacro</code> provides the MAC address of
 * device's Wi-Fi adapter in uppercase. The MAC address consists of
 * six hexadecimal octets separated by colons, e.g., "00:11:22:33:44:55".
 */
final class MacAddressMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%mac%";
    }

    @Override
    public final String getValue(Context context) {
        WifiManager manager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        String macAddress;
        // Every missing step yields an empty string, so this method never returns null.
        if(manager == null){
            macAddress = "";
        } else {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if(wifiInfo == null) {
                macAddress = "";
            } else {
                macAddress = wifiInfo.getMacAddress();
            }
        }
        // Uppercasing fixes the form, e.g. 0a:1b becomes 0A:1B, which also fixes the input the
        // hash macros receive.
        return macAddress == null ? "" : macAddress.toUpperCase();
    }
}
