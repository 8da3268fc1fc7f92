package com.lanretro.monitor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lanretro.monitor.ProductHelpView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.service.NortonUtilitiesService;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.VibrateHelper;

/**
 * <p>This class will receive the {@code Intent.ACTION_PACKAGE_REPLACED}. If current app is replaced,
 * it will re-schedule the alarms and refresh the widgets. </p>
 *
 */
public class PackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        CrashHandler.install(context);   
        
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            String data = intent.getDataString();
            String pkgName = null;
            if (data != null) {
                int cut;
                if ((cut = data.indexOf(':')) >= 0) {
                    pkgName = data.substring(cut + 1);
                }
            }
            
            // If replacing app itself, reschedule alarms and refresh widgets
            if (pkgName != null && pkgName.equals(context.getPackageName())) {
                Log.i("HouseKeeper", "Replacing app itself, reset update alarm and indicating plan set ...");
                BootCompletedReceiver.setAlarms(context);
                MonitorAppWidgetProvider.updateWidgets(context);
                if (Build.VERSION.SDK_INT < 8) {
                    AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
                    int[] widgetIds = appWidgetMgr.getAppWidgetIds(new ComponentName(context, MonitorAppWidgetProvider.class));
                    int[] smallWidgetIds = appWidgetMgr.getAppWidgetIds(new ComponentName(context, MonitorAppSmallWidgetProvider.class));
                    if ((widgetIds != null && widgetIds.length > 0) || 
                            (smallWidgetIds != null && smallWidgetIds.length > 0)) {
                        //first try to get the default notification reminder profile.
                        int propIndex = SettingsStore.getAlertSoundProfileIndex(context);
                        boolean rng = VibrateHelper.isVibrateOnRing(context);
                        NotificationManager nManager 
                            = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
                        Intent contentIntent = new Intent(context, ProductHelpView.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, 0);
                        String btString = context.getString(R.string.app_update_alert);
                        Notification myNotification = new Notification();
                        myNotification.tickerText = btString;
                        MonitorUtils.applyNotificationSound(context, myNotification, propIndex);
                        myNotification.when = System.currentTimeMillis();
                        myNotification.icon = R.drawable.icon;
                        myNotification.setLatestEventInfo(context, 
                                context.getString(R.string.app_update_alert_title),
                                myNotification.tickerText, 
                                pendingIntent);
                        nManager.notify(30, myNotification);
                        VibrateHelper.setVibrateOnRing(context, rng);
                    }
                }                
            }
            
            AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetMgr.getAppWidgetIds(new ComponentName(context, MonitorAppWidgetProvider.class));
            int[] smallWidgetIds = appWidgetMgr.getAppWidgetIds(new ComponentName(context, MonitorAppSmallWidgetProvider.class));
            if (widgetIds != null && widgetIds.length > 0) {
                SettingsStore.setBigWidgetEnabled(context, true);
            } else {
                SettingsStore.setBigWidgetEnabled(context, false);
            }
            
            if(smallWidgetIds != null && smallWidgetIds.length > 0){
                SettingsStore.setSmallWidgetEnabled(context, true);
            } else {
                SettingsStore.setSmallWidgetEnabled(context, false);
            }
            
            Intent service = new Intent(context, NortonUtilitiesService.class);
            context.startService(service);          
            
            MonitorUtils.restartCollector(context, true);
        }
    }
}
