package com.lanretro.monitor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class SettingsReceiver extends BroadcastReceiver {
	final BatteryProfileNewView owner;

	SettingsReceiver(BatteryProfileNewView view) {
		owner = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			owner.wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			owner.updateWifiState(owner.wifiState);
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			owner.updateBluetoothState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
		}
		owner.postCheckChange();
	}
}
