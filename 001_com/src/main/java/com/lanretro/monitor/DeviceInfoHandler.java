/*
 * When a message with what 1 arrives, runs DeviceInfoView.loadInfo on the looper given to the
 * constructor, then posts UpdateRunnable so the views refresh on the UI thread. Other messages are
 * ignored.
 */
package com.lanretro.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DeviceInfoHandler extends Handler {

	final DeviceInfoView infoView;
	
	public DeviceInfoHandler(DeviceInfoView view, Looper looper) {
		super(looper);
		infoView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			DeviceInfoView.loadInfo(infoView);
			infoView.runOnUiThread(new UpdateRunnable(this));
		}
	}
}
