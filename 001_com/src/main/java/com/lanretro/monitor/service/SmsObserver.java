package com.lanretro.monitor.service;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

/** Tells the SMS counter and the collector that the phone's messages changed. */
final class SmsObserver extends ContentObserver {
    private final NortonUtilitiesService service;

    SmsObserver(NortonUtilitiesService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        service.sendBroadcast(new Intent("com.lanretro.monitor.intent.action.SMS_CHANGED"));
        service.sendBroadcast(new Intent("com.lanretro.smrs.collector.intent.action.SMS_CHANGED"));
    }
}
