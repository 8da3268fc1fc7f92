/*
 * Holds a label, value, ratio and count for one DeviceInfoView entry.
 */
package com.lanretro.monitor;

final class ItemInfo {
	String label, value;
	float ratio;
	int count;
	
	final DeviceInfoView infoView;
	ItemInfo(DeviceInfoView view) {
		infoView = view;
	}
}
