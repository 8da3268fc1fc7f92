package com.lanretro.monitor.receiver;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.AppManagerView;
import com.lanretro.monitor.BatteryProfileSettingsTabview;
import com.lanretro.monitor.OverageProtectionView;
import com.lanretro.monitor.PerformanceView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.StartActivity;
import com.lanretro.monitor.WidgetFirstLaunchActivity;
import com.lanretro.monitor.model.CallDataTable;
import com.lanretro.monitor.model.SmsDataStore;
import com.lanretro.monitor.service.KillAppService;
import com.lanretro.monitor.utils.BillingCycle;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.ping.PingHelper;

import java.util.Timer;

public class MonitorAppWidgetProvider extends AppWidgetProvider {
    public static int pendingAction = 0;
    
    // Features assigned to the two buttons in widget
    protected static int firstButton = 6;
    protected static int secondButton = 4; 
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        CrashHandler.install(context);
        if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
            Intent launch = null;
            loadButtonPrefs(context);           
            
            switch (buttonId) {
                case 0:
                    if (!LicenseManager.isEulaAccepted(context)) {
                        pendingAction = 2;
                        launch = new Intent();
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launch.setClass(context, WidgetFirstLaunchActivity.class);
                        
                        context.startActivity(launch);
                    } else { 
                        MonitorUtils.checkLowStorage(context);
                        launchFeature(0, firstButton, context);
                    }                  
                    break;
                case 1:
                    if (!LicenseManager.isEulaAccepted(context)) {
                        pendingAction = 0;
                        launch = new Intent();
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launch.setClass(context, WidgetFirstLaunchActivity.class);
                        
                        context.startActivity(launch);
                    } else {
                        MonitorUtils.checkLowStorage(context);
                        launchFeature(1, secondButton, context);
                    }
                    break;
                case 3:
                    if (!LicenseManager.isEulaAccepted(context)) {
                        pendingAction = 1;
                        launch = new Intent();
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launch.setClass(context, WidgetFirstLaunchActivity.class);
                        
                        context.startActivity(launch);
                    } else {
                        MonitorUtils.checkLowStorage(context);
                        
                        showRefreshingState(context);
                        MonitorUtils.startUpdateService(context);
                    }
                    break;
                case 2:
                    if (!LicenseManager.isEulaAccepted(context)) {
                        pendingAction = 3;
                        launch = new Intent();
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launch.setClass(context, WidgetFirstLaunchActivity.class);

                        context.startActivity(launch);
                    } else { 
                        launch = new Intent(Intent.ACTION_MAIN);
                        launch.addCategory(Intent.CATEGORY_LAUNCHER);
                        launch.setClass(context, StartActivity.class);
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        MonitorUtils.checkLowStorage(context);
                        
                        boolean errorHappen = false;

                        try {
                            context.startActivity(launch);
                        } catch (Exception e) {
                            errorHappen = true;
                            e.printStackTrace();                        
                        }

                        if (errorHappen) {
                            // Show message that the app could not be opened
                            Toast.makeText(context, R.string.process_can_not_open, Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                default:
                    break;
            }
        } else if (intent.getAction().equals("com.lanretro.monitor.RUNNING_APP_CHANGE")) {
            updateWidgets(context);
            
        } else if (intent.getAction().equals("com.lanretro.monitor.sdcard_free_size_changed")) {
            updateWidgets(context);
            
        } else if (intent.getAction().equals("com.lanretro.monitor.OPTION_CHANGE")) {

            // Update widget after user changes options
            refreshOptions(context);
            
        } else if (intent.getAction().equals("com.lanretro.monitor.widget.kill.complete")) {
            
            int processesKilled = intent.getIntExtra("app_killed_num", -1);
            int memoryFreed = intent.getIntExtra("size_of_mem_free_up", -1);
            
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] bigWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, MonitorAppWidgetProvider.class));
            int[] smallWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, MonitorAppSmallWidgetProvider.class));
            RemoteViews views = null;
            
            boolean updatedBig = false;
            if (bigWidgetIds != null && bigWidgetIds.length > 0) {
                views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
                bindClickIntents(context, views);
                if (processesKilled == -1 && memoryFreed == -1) {
                    views.setTextViewText(R.id.appw_text_killedapp,
                            context.getResources().getString(R.string.widget_quit_processing));
                    views.setTextViewText(R.id.appw_text_freedmem,
                            context.getResources().getString(R.string.progress_dialog_msg_waiting));
                } else {
                    views.setTextViewText(R.id.appw_text_killedapp,
                            context.getResources().getString(R.string.widget_apps_closed,
                                    processesKilled));
                    views.setTextViewText(R.id.appw_text_freedmem,
                            context.getResources().getString(R.string.widget_mb_freed,
                                    MonitorUtils.formatSizeZeroDecimals(context, memoryFreed * 1024 * 1024)));
                }
                views.setInt(R.id.appw_stat_kill, "setVisibility", View.VISIBLE);
                views.setInt(R.id.appw_stat_normal, "setVisibility", View.INVISIBLE);
                widgetManager.updateAppWidget(bigWidgetIds, views);
                
                updatedBig = true;
            }
            
            if (smallWidgetIds != null && smallWidgetIds.length > 0) {
                if ((processesKilled != -1 || memoryFreed != -1) && !updatedBig) {
                    String strMemory = MonitorUtils.formatSizeZeroDecimals(context, memoryFreed * 1024 * 1024);
                    Toast.makeText(context, 
                            context.getResources().getString(R.string.kill_result_text, 
                                    processesKilled, strMemory), Toast.LENGTH_SHORT).show();
                }
            }
            
            if (processesKilled != -1 || memoryFreed != -1) {
                if (bigWidgetIds != null && bigWidgetIds.length > 0) {
                    WidgetRefreshTask task = new WidgetRefreshTask(context);
                    new Timer().schedule(task, 2000);
                }
            }
        } else if (intent.getAction().equals("com.lanretro.monitor.refresh.widget.text")) {
            updateWidgets(context);
            
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            String clsName = intent.getComponent().getClassName();
            if (clsName.contains(MonitorAppWidgetProvider.class.getSimpleName())) {          
                SettingsStore.setBigWidgetEnabled(context, true);
            } else if (clsName.contains(MonitorAppSmallWidgetProvider.class.getSimpleName())) {
                SettingsStore.setSmallWidgetEnabled(context, true);
            }
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            String clsName = intent.getComponent().getClassName();
            if (clsName.contains(MonitorAppWidgetProvider.class.getSimpleName())) {          
                SettingsStore.setBigWidgetEnabled(context, false);
            } else if (clsName.contains(MonitorAppSmallWidgetProvider.class.getSimpleName())) {
                SettingsStore.setSmallWidgetEnabled(context, false);
            }
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            updateWidgets(context);
        }
    }
    
    private static void launchFeature(int widgetOrBtn, int button, Context context) {
        Intent launch;
        Class<?> cls = null;
        switch (button) {
        case 1:
            cls = KillAppService.class;
            break;
        case 2:
            cls = AppManagerView.class;
            break;
        case 3:
            cls = OverageProtectionView.class;
            break;
        case 4:
            cls = PerformanceView.class;
            break;
        case 5:
            cls = BatteryProfileSettingsTabview.class;
            break;
        default:
            if (widgetOrBtn == 0) {
                cls = KillAppService.class;
            } else {
                cls = AppManagerView.class;
            }
        }

        launch = new Intent(context, cls);

        // Check whether this task should be launched as a service or activity
        if (Service.class.isAssignableFrom(cls)) {
            if (cls == KillAppService.class) {
                // check whether installed apps db was inited before launch kill app service
                if (InstalledAppsUtils.isInstalledAppsTableInited(context) 
                        && InstalledAppsUtils.isSysAppsTableInited(context)) {
                    PingHelper.incrementManualKillCount(context);
                    context.startService(launch);
                } else {
                    // If db was not inited, notify user
                    Toast.makeText(context, R.string.app_db_not_inited, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        }        
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        firstButton = Integer.parseInt(defaultSettings.getString("widget_first_button", "1"));
        secondButton = Integer.parseInt(defaultSettings.getString("widget_second_button", "2"));
        
        MonitorUtils.startUpdateService(context);
        
        updateWidgets(context);
        CrashHandler.install(context);
    }

    public static void showRefreshingState(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, MonitorAppWidgetProvider.class));
        RemoteViews views = null;
        if (widgetIds != null && widgetIds.length > 0) {
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            views.setInt(R.id.appw_stat_kill, "setVisibility", View.VISIBLE);
            views.setInt(R.id.appw_stat_normal, "setVisibility", View.INVISIBLE);
            views.setTextViewText(R.id.appw_text_killedapp,
                    context.getResources().getString(
                            R.string.widget_refresh_text));
            views.setTextViewText(R.id.appw_text_freedmem,
                    context.getResources().getString(
                            R.string.progress_dialog_msg_waiting));
            
            widgetManager.updateAppWidget(widgetIds, views);
        }        
    }
    
    private static long computeUsage(long[] usage, int usageType, boolean isMins, Context ctx) {
        long usageCount = -1;
        if (usageType == 0) {
            if (isMins && SettingsStore.isPhoneRuleEnabled(ctx) || 
                    !isMins && SettingsStore.isSmsRuleEnabled(ctx)) {
                usageCount = usage[1];
            } else {
                usageCount = usage[0] + usage[1];
            }
        } else if (usageType == 3) {
            usageCount = usage[0] + usage[1];
        } else if (usageType == 1 || 
                      usageType == 2) {
            usageCount = usage[usageType - 1];
        }
        if (isMins) {
            usageCount = usageCount / 60;
        }
        return usageCount;
    }
    
    private static void refreshOptions(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, MonitorAppWidgetProvider.class));
        RemoteViews views;
        
        loadButtonPrefs(context);
        
        for (int i = 0; i < widgetIds.length; i++) {
            int widgetId = widgetIds[i];
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            
            // Apply buttons
            applyButtonIcons(views);
            
            // Tell the AppWidgetManager to perform a partial update on the current app widget
            widgetManager.partiallyUpdateAppWidget(widgetId, views);
        }        
    }
    
    protected static void loadButtonPrefs(Context context) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        firstButton = Integer.parseInt(defaultSettings.getString("widget_first_button", "1"));
        secondButton = Integer.parseInt(defaultSettings.getString("widget_second_button", "2"));
    }
    
    protected static void applyButtonIcons(RemoteViews views) {
        int btnIcon = buttonIconRes(0, firstButton);
        views.setImageViewResource(R.id.appw_btn_kill, btnIcon);
        
        int sndBtnIcon = buttonIconRes(1, secondButton);
        views.setImageViewResource(R.id.appw_btn_install, sndBtnIcon);
    }
    
    private static int buttonIconRes(int location, int buttonId) {
        int iconResId = R.drawable.widget_apps_killbtn;
        
        switch (buttonId) {
        case 1:
            iconResId = R.drawable.widget_apps_killbtn;
            break;
        case 2:
            iconResId = R.drawable.widget_apps_btn;
            break;
        case 3:
            iconResId = R.drawable.widget_usage_btn;
            break;
        case 4:
            iconResId = R.drawable.widget_device_btn;
            break;
        case 5:
            iconResId = R.drawable.widget_battery_btn;
            break;
        default:
            if (location == 0) {
                iconResId = R.drawable.widget_apps_killbtn;
            } else {
                iconResId = R.drawable.widget_apps_btn;
            }
            break;
        }
        return iconResId;
    }

    public static void updateWidgets(Context context) {
        CrashHandler.install(context);
        
        int runningProcessNum = MonitorUtils.getRunningAppCount(context);
        
        long sdMb = 0;
        long callMins = 0;
        long smsCount = 0;
        
        long beginTime = BillingCycle.getCycleStartMillis(context, 0);
        long endTime = System.currentTimeMillis();
        long[] usage;
        
        int[] slots = SettingsStore.getPanelSlots(context);
        
        try {      
            CallDataTable dbHelper = new CallDataTable(context);
            SmsDataStore smsTable = new SmsDataStore(context);
            dbHelper.openReadable();
            usage = dbHelper.sumCallMinutes(beginTime, endTime, false);
            callMins = computeUsage(usage, slots[3], true, context);
            dbHelper.closeDb();
            smsTable.openReadable();
            usage = smsTable.getSmsCounts(beginTime, endTime, false);
            smsCount = computeUsage(usage, slots[1], false, context);
            smsTable.close();
        } catch(Exception e) {//sometimes on some device, it will get exception for the DB table is locked.
            Log.d("HouseKeeper", "Specific devices might have SQLiteDB Locked leading to SQLiteDatabaseLockedException. Ignoring it", e );
        }
        long[] sdUsage = null;
        long[] exUsage = null;
        long[] dataUsage = null;
        switch (slots[0]) {
        case 1:
            exUsage = MonitorUtils.getExternalStorageSize();

            if (exUsage != null) {
                sdMb = exUsage[1];
            }

            break;

        case 2:
            sdUsage = MonitorUtils.getInternalStorageSize();

            if (sdUsage != null) {
                sdMb = sdUsage[1];
            }

            break;

        case 3:
        case 4:
            dataUsage = MonitorUtils.getMobileDataUsage(context, false);
            sdMb = dataUsage[slots[0] - 3];
            break;

        }
        
        loadButtonPrefs(context);
        
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, MonitorAppWidgetProvider.class));
        RemoteViews views = null;
        
        if (widgetIds != null && widgetIds.length > 0) {
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            
            applyButtonIcons(views);
            
            bindClickIntents(context, views);
            views.setTextViewText(R.id.appw_text_sdmb,
                    "" + MonitorUtils.formatSizeShort(context, sdMb));
            views.setTextViewText(R.id.appw_text_callmins, callMins+"");
            views.setTextViewText(R.id.appw_text_apps_running, runningProcessNum+"");
            views.setTextViewText(R.id.appw_text_sms, smsCount + "");
            views.setInt(R.id.appw_stat_kill, "setVisibility", View.INVISIBLE);
            views.setInt(R.id.appw_stat_normal, "setVisibility", View.VISIBLE);
            
            widgetManager.updateAppWidget(widgetIds, views);
        }                

        Intent i = new Intent();
        i.setClass(context, MonitorAppSmallWidgetProvider.class);
        i.addCategory("SMALL_WIDGET_REFRESH");
        context.sendBroadcast(i);
    }
    
    private static void bindClickIntents(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.appw_btn_kill, buildActionIntent(context, 0));
        views.setOnClickPendingIntent(R.id.appw_btn_install, buildActionIntent(context, 1));
        views.setOnClickPendingIntent(R.id.appw_norton_logo, buildActionIntent(context, 2));
        views.setOnClickPendingIntent(R.id.appw_text_panel, buildActionIntent(context, 3));
    }
    
    private static PendingIntent buildActionIntent(Context context, int action) {
        Intent intent = new Intent();
        intent.setClass(context, MonitorAppWidgetProvider.class);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        intent.setData(Uri.parse("custom:" + action));
        return PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
    }
}
