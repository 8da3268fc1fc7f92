/*
 * A titled group of InfoItem entries; its list starts empty on construction.
 */
package com.lanretro.monitor;

import java.util.ArrayList;

final class NetworkGroup {
	String title;
	ArrayList<InfoItem> entries;

	final DeviceInfoView infoView;
	NetworkGroup(DeviceInfoView view) {
		infoView = view;
		entries = new ArrayList<InfoItem>();
	}
}
