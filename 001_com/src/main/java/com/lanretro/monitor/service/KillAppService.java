package com.lanretro.monitor.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;

import java.lang.reflect.Method;

public class KillAppService extends Service {

    boolean started = false;
    Handler handler = new KillAppHandler(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        CrashHandler.install(this);
        startForegroundNotification(this);
    }

    @SuppressWarnings("rawtypes")
    private synchronized void startForegroundNotification(Context context) {
        try {
            Method mSetForeground = getClass().getMethod(
                    "startForeground", new Class[] {
                            Integer.TYPE, Notification.class });
            if (mSetForeground != null) {
                Object[] args = new Object[] { 999, new Notification() };
                mSetForeground.invoke(this, args);
            }
        } catch (Exception e) {
        }
        if (!started) {
            new KillAppThread(this, "KillAppService"
                    + ":" + MonitorUtils.formatCurrentDate("MM-dd HH:mm:ss"),
                    context).start();
        }
    }

    synchronized final void reportResourceUsage(Context context) {
        CrashHandler.install(context);
        started = true;
        int beforeProcessCount = MonitorUtils.getRunningAppCount(context);
        long freeMemoryBefore = (long) (MonitorUtils.getFreeMemory(context) / 1024.0);
        MonitorUtils.killBackgroundApps(context);
        int afterProcessCount = MonitorUtils.getRunningAppCount(context);
        long freeMemoryAfter = (long) (MonitorUtils.getFreeMemory(context) / 1024.0);
        Message msg = new Message();
        msg.arg1 = beforeProcessCount - afterProcessCount > 0 ?
                beforeProcessCount - afterProcessCount : 0;
        msg.arg2 = (int) (freeMemoryAfter - freeMemoryBefore > 0 ? freeMemoryAfter - freeMemoryBefore : 0);

        if (msg.arg1 == 1 && msg.arg2 == 0) {
            msg.arg2++;
        } else if (msg.arg1 == 0 && msg.arg2 > 0) {
            msg.arg2 = 0;
        }

        msg.what = 1;
        handler.sendMessage(msg);
    }

}
