package com.lanretro.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.monitor.service.UpdateService;
import com.lanretro.monitor.utils.CrashHandler;

public class SMSCounter extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		CrashHandler.install(context);
		
		String action = intent.getAction();
		if(action != null && action.equals("com.lanretro.monitor.intent.action.SMS_CHANGED"))
		{
			intent = new Intent(context, UpdateService.class);
			intent.putExtra("Type", 10);
			intent.putExtra("Lock", false);
			intent.putExtra("FromReceiver", true);
			context.startService(intent);
			
			Log.d("HouseKeeper", "SMS changed event received, launching SMS update service...(nonlocked)");
		}
	}
}
