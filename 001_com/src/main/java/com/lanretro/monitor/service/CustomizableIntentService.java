package com.lanretro.monitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import com.lanretro.monitor.utils.CrashHandler;

import java.util.HashMap;

//IntentService-like service with optional wake locks and customizable dispatching
public abstract class CustomizableIntentService extends Service
{
    private volatile Looper looper;
    private volatile ServiceHandler serviceHandler;
    private String serviceName;
    private boolean redeliverIntent;
    HashMap<Integer, PowerManager.WakeLock> wakeLocks = new HashMap<Integer, PowerManager.WakeLock>();

    public CustomizableIntentService()
    {
        this(null);
    }

    public CustomizableIntentService(String name)
    {
        super();
        serviceName = name;
    }

    protected void dispatchMessage(Message msg, Handler serviceHandler)
    {
        serviceHandler.sendMessage(msg); //dispatches to the internal handler
    }
    
    @Override
    public void onCreate()
    {   //initialize all the necessary resources
        super.onCreate();
        CrashHandler.install(this);
        
        HandlerThread thread = new HandlerThread("CustomizableIntentService[" + serviceName + "]",
                getThreadPriority());
        thread.start();

        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(this, looper);
    }

    protected int getThreadPriority()
    {
        return Process.THREAD_PRIORITY_BACKGROUND;
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {   //hold a wake lock while the intent is handled, if the subclass asks for it
        if(needsWakeLock(intent))
        {
            PowerManager.WakeLock theLock = wakeLocks.get(startId);
            if(theLock != null) theLock.release();
            
            PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
            theLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IntentService");
            theLock.acquire();
            theLock.setReferenceCounted(false);
            wakeLocks.put(startId, theLock);
        }
        
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        dispatchMessage(msg, serviceHandler);
    }

    protected boolean needsWakeLock(Intent intent)
    {   //no wake lock by default
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {   //forwards to onStart()
        onStart(intent, startId);
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {   //stop the worker thread and release any held wake locks
        looper.quit();
        
        if(!wakeLocks.isEmpty())
        {
            for(PowerManager.WakeLock theLock : wakeLocks.values())
                theLock.release();
            wakeLocks.clear();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {   //not bindable by default
        return null;
    }

    protected abstract void handleIntent(Intent intent);

    private final class ServiceHandler extends Handler
    {

        public ServiceHandler(Object ctx, Looper looper)
        {
        	super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Intent intent = (Intent) msg.obj;
            handleIntent(intent);
            if(needsWakeLock(intent))
            {   //release the lock taken in onStart()
                PowerManager.WakeLock theLock = wakeLocks.get(msg.arg1);
                if(theLock != null) theLock.release();
                wakeLocks.remove(msg.arg1);
            }
            stopSelf(msg.arg1);   //stop while done
        }
    }
}
