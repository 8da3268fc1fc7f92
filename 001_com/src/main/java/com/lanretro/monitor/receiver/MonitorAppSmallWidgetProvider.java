package com.lanretro.monitor.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.CrashHandler;

public class MonitorAppSmallWidgetProvider extends MonitorAppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasCategory("SMALL_WIDGET_REFRESH")) {
            updateWidgets(context);
        } else {
            super.onReceive(context, intent);
        }
    }

    public static void updateWidgets(Context context) {
        CrashHandler.install(context);
        loadButtonPrefs(context);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, MonitorAppSmallWidgetProvider.class));
        if (widgetIds != null && widgetIds.length > 0) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_small);
            applyButtonIcons(views);
            views.setOnClickPendingIntent(R.id.appw_btn_kill, buildActionIntent(context, 0));
            views.setOnClickPendingIntent(R.id.appw_btn_install, buildActionIntent(context, 1));
            views.setOnClickPendingIntent(R.id.appw_norton_logo, buildActionIntent(context, 2));
            widgetManager.updateAppWidget(widgetIds, views);
        }
    }

    private static PendingIntent buildActionIntent(Context context, int action) {
        Intent intent = new Intent();
        intent.setClass(context, MonitorAppSmallWidgetProvider.class);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        intent.setData(Uri.parse("custom:" + action));
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
