package com.lanretro.monitor.receiver;

import android.content.Context;

import java.util.TimerTask;

final class WidgetRefreshTask extends TimerTask 
{
    final Context context;

    WidgetRefreshTask(Context context) 
    {
        super();
        this.context = context;
    }

    @Override
	public final void run()
	{
        MonitorAppWidgetProvider.updateWidgets(context);
	}
}
