package com.lanretro.monitor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class NortonUtilitiesService extends Service {

    SmsObserver smsObserver;
    CallObserver callLogObserver;
    int batteryLevel = -1;
    int batteryScale = -1;
    int powerState = -1;
    private BroadcastReceiver powerReceiver = new BatteryReceiver(this);
    private IntentFilter powerFilter = new IntentFilter();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public NortonUtilitiesService() {
        powerFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
    }

    @Override
    public void onCreate() {
        smsObserver = new SmsObserver(this, new Handler());
        callLogObserver = new CallObserver(this, new Handler());
        registerReceiver(powerReceiver, powerFilter);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        getContentResolver().registerContentObserver(Uri.parse("content://call_log/calls"), true, callLogObserver);

        Intent updateHotPoints = new Intent(this, UpdateService.class);
        updateHotPoints.putExtra("Type", 1);
        startService(updateHotPoints);

        Log.d("HouseKeeper", "NortonUtilitiesService is created");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("HouseKeeper", "NortonUtilitiesService is started");
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(powerReceiver);
        getContentResolver().unregisterContentObserver(smsObserver);
        getContentResolver().unregisterContentObserver(callLogObserver);
        sendBroadcast(new Intent("com.lanretro.monitor.intent.action.start.nortonutilitiesservice"));
    }

}
