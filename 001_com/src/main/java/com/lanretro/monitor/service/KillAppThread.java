/*
 * Background thread that first broadcasts a kill-complete intent to the widget provider with both
 * counts set to -1, then calls reportResourceUsage on the service with the stored context.
 */
package com.lanretro.monitor.service;

import android.content.Context;
import android.content.Intent;

import com.lanretro.monitor.receiver.MonitorAppWidgetProvider;

final class KillAppThread extends Thread {
	final KillAppService service;
	final Context context;

	KillAppThread(final KillAppService service, final String tag,
			final Context context2) {
		super(tag);
		this.service = service;
		this.context = context2;
	}

	@Override
	public final void run() {
		Intent in = new Intent("com.lanretro.monitor.widget.kill.complete");
		in.setClass(service, MonitorAppWidgetProvider.class);
		in.putExtra("app_killed_num", -1);
		in.putExtra("size_of_mem_free_up", -1);
		this.service.sendBroadcast(in);
		service.reportResourceUsage(context);
	}
}
