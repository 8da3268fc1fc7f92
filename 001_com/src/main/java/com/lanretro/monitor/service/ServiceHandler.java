/*
 * Handles each queued intent on the given looper: handleIntent does the work, onIntentHandled gets
 * the start id from arg1, and stopSelf with that id stops the service only if no newer start has
 * arrived.
 */
package com.lanretro.monitor.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
	final CustomizableIntentService service;

	public ServiceHandler(final CustomizableIntentService service,
			final Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public final void handleMessage(final Message msg) {
		service.handleIntent((Intent) msg.obj);
		service.onIntentHandled((Intent) msg.obj, msg.arg1);
		service.stopSelf(msg.arg1);
	}
}
