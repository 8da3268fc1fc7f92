package com.lanretro.monitor.service;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

/** Tells the call counter and the collector that the phone's call log changed. */
final class CallObserver extends ContentObserver {
    private final NortonUtilitiesService service;

    CallObserver(NortonUtilitiesService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        service.sendBroadcast(new Intent("com.lanretro.monitor.intent.action.CALL_CHANGED"));
        service.sendBroadcast(new Intent("com.lanretro.smrs.collector.intent.action.CALL_CHANGED"));
    }
}
