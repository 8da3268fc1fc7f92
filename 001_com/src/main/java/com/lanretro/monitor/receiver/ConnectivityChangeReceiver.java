package com.lanretro.monitor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lanretro.monitor.R;
import com.lanretro.monitor.TransferActivity;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.VibrateHelper;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CrashHandler.install(context);

        String action = intent.getAction();
        if (action != null) {
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                intent.getExtras();
                MonitorUtils.scheduleUpdate(context);

                NetworkInfo info = (NetworkInfo) intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                showRoamingAlert(context, info);
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) { 
                int wifiStatus = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiStatus == WifiManager.WIFI_STATE_DISABLING) {
                    MonitorUtils.scheduleUpdate(context);
                }
            }
        }
    }

    /**
     * Show Roaming Alerts if it is enabled in Roaming Settings and there are mobile data activities when roaming
     */
    @SuppressWarnings("deprecation")
    public static void showRoamingAlert(Context context, NetworkInfo info) {
        long lastAlert;
        long now;
        long intervalToLastAlert;
        String msg;
        int soundIndex;
        boolean isVibrate;
        NotificationManager manager; 
        Intent intent, restoreIntent;
        PendingIntent pendiingIntent;
        Notification notification;
        ContentResolver cr = context.getContentResolver();
        boolean isRoamingEnabledInSystemSetting = Settings.Secure.getInt(cr, Settings.Secure.DATA_ROAMING, 0) == 1;
        if (isRoamingEnabledInSystemSetting && SettingsStore.isRoamingAlertOn(context)) {
            if (null == info) {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
            }
            if (info != null && ConnectivityManager.TYPE_WIFI != info.getType()) {
                if (MonitorUtils.isRoaming(context)) {
                    if (info.isConnected()) {
                        lastAlert = SettingsStore.getLastRoamingAlertTime(context);
                        now = System.currentTimeMillis();
                        intervalToLastAlert = now - lastAlert;
                        // At most one alert every 30 minutes
                        if (intervalToLastAlert > 1800000L) {
                            
                            soundIndex = SettingsStore.getAlertSoundProfileIndex(context); 
                            isVibrate = VibrateHelper.isVibrateOnRing(context);
                            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
                            intent = new Intent(context, TransferActivity.class);
                            intent.setAction("com.lanretro.data.ROAMING");
                            restoreIntent = intent; 
                            pendiingIntent = PendingIntent.getActivity(context, 0, restoreIntent, 0);
                            msg = context.getString(R.string.data_roaming_alert);
                            notification = new Notification();
                            notification.tickerText = msg;    
                            MonitorUtils.applyNotificationSound(context, notification, soundIndex);
                            notification.when = now + 1000L;
                            notification.icon = R.drawable.icon;
                            notification.setLatestEventInfo(context, 
                                    context.getString(R.string.data_roaming_title), 
                                    msg, 
                                    pendiingIntent);
                            manager.notify(4, notification);
                            SettingsStore.setLastRoamingAlertTime(context, now);
                            VibrateHelper.setVibrateOnRing(context, isVibrate);
                        }
                    }
                }
            }
        }
    }    
}
