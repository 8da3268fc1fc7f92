/*
 * Holds DHCP and Wi-Fi details, a state value and an initially empty list of NetworkGroup sections
 * for DeviceInfoView.
 */
package com.lanretro.monitor;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;

final class NetworkInfoHolder {
	DhcpInfo dhcpInfo;
	WifiInfo wifiInfo;
	int state;
	ArrayList<NetworkGroup> groups;

	final DeviceInfoView infoView;
	NetworkInfoHolder(DeviceInfoView view) {
		infoView = view;
		groups = new ArrayList<NetworkGroup>();
	}
}
