package com.lanretro.monitor;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
	final BatteryProfileNewView owner;

	RefreshHandler(BatteryProfileNewView view) {
		owner = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			owner.checkSystemSettingsChange();
		} else if (msg.what == 2) {
			owner.postCheckChange();
		}
	}
}
