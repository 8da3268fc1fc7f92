/*
 * Supplies "%device_ip%" with a non-loopback address, found by walking each network interface and
 * then each of its addresses in enumeration order. IPv6 addresses only overwrite a running
 * candidate, so when no IPv4 address exists the last IPv6 address seen is returned. With no usable
 * address at all, the result is an empty string.
 */
package com.lanretro.partnerreferral;

import android.content.Context;

import com.lanretro.util.SymLog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;

final class DeviceIpToken extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%device_ip%";
    }

    @Override
    public final String getValue(Context context) {
        String hostAddress = "";
        try {
            // If getNetworkInterfaces returns null, Collections.list throws. The catch then logs
            // the error and returns whatever candidate was found before the failure, which here is
            // still the empty string.
            Iterator<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (interfaces.hasNext()) {
                for (InetAddress address : Collections.list(interfaces.next().getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        if ((address instanceof Inet4Address)) {
                            hostAddress = address.getHostAddress();
                            SymLog.debug("Token", "IPv4 HostAddress = " + hostAddress);
                            // the first IPv4 address wins over any IPv6 address
                            return hostAddress;
                        }
                        // An IPv6 address does not end the search, so a later interface can still
                        // supply an IPv4 address that replaces it.
                        if ((address instanceof Inet6Address)) {
                            hostAddress = address.getHostAddress();
                            SymLog.debug("Token", "IPv6 HostAddress = " + hostAddress);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SymLog.errorWithCause("Token", "get IP address Exception : ", e);
        }
        return hostAddress;
    }

}
