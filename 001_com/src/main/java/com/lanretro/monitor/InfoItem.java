/*
 * Holds one name and value pair, stored in a NetworkGroup's entries for DeviceInfoView.
 */
package com.lanretro.monitor;

final class InfoItem {
	String name, value;

	final DeviceInfoView infoView;
	InfoItem(DeviceInfoView view) {
		infoView = view;
	}
}
