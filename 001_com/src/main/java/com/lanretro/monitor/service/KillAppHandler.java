/*
 * On message 1, sends the widget provider a kill-complete broadcast carrying arg1 as the number of
 * apps killed and arg2 as the memory freed, then stops the KillAppService; any other message code
 * is ignored.
 */
package com.lanretro.monitor.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanretro.monitor.receiver.MonitorAppWidgetProvider;

final class KillAppHandler extends Handler {
	final KillAppService service;

	KillAppHandler(final KillAppService service) {
		super();
		this.service = service;
	}

	@Override
	public final void handleMessage(final Message message) {
		if (message.what == 1) {
			int killed = message.arg1;
			int size = message.arg2;
			Intent in = new Intent("com.lanretro.monitor.widget.kill.complete");
			in.setClass(service, MonitorAppWidgetProvider.class);
			in.putExtra("app_killed_num", killed);
			in.putExtra("size_of_mem_free_up", size);
			this.service.sendBroadcast(in);
			this.service.stopSelf();
		}
	}
}
