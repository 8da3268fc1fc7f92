package com.lanretro.monitor.service;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanretro.ncwproxy.smrs.collector.Collector;

public class CollectorService extends CustomizableIntentService
{
    private Collector collector = new Collector();
	
	@Override
	protected final void handleIntent(Intent intent)
	{
	    if (Build.VERSION.SDK_INT >= 5)
	    {
    		collector.handleIntent(this, intent);
	    }
	}

	@Override
	protected final boolean needsWakeLock(Intent intent)
	{   //requires the process to be locked and not interrupted
	    return ("com.lanretro.smrs.collector.COLLECT_DATA".equals(intent.getAction()) //only locked for the collect action
	            && Build.VERSION.SDK_INT >= 5);
	}
	
	@Override   //provide a 1200ms delay when message dispatching 
    protected final void dispatchMessage(Message msg, Handler handler)
	{
	    Intent broadcast = (Intent) msg.obj;
        Log.d("HouseKeeper", "CollectorService is running:" + broadcast.getAction());
        if("com.lanretro.smrs.collector.intent.action.SMS_CHANGED".equals(broadcast.getAction()))
	    {
	        msg.what = 10;
	        handler.removeMessages(msg.what);
	        handler.sendMessageDelayed(msg, 1200);
	    }
        else if("com.lanretro.smrs.collector.intent.action.CALL_CHANGED".equals(broadcast.getAction()))
        {
            msg.what = 11;
            handler.removeMessages(msg.what);
            handler.sendMessageDelayed(msg, 1200);
        }
	    else super.dispatchMessage(msg, handler);
	}
}
