package com.lanretro.smrs.collector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.lanretro.smrs.collector.data.inventory.SmrsAndroidPackageData;
import com.lanretro.smrs.collector.data.runtime.SmrsAndroidRuntimeInfo;
import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.handler.cmd.CallLogChangeCommand;
import com.lanretro.smrs.collector.handler.cmd.CollectDataCommand;
import com.lanretro.smrs.collector.handler.cmd.InventoryChangeCommand;
import com.lanretro.smrs.collector.handler.cmd.LogMonitorItemCommand;
import com.lanretro.smrs.collector.handler.cmd.SmsChangeCommand;
import com.lanretro.smrs.collector.handler.cmd.TimeChangedCommand;
import com.lanretro.smrs.collector.handler.cmd.UploadDataCommand;
import com.lanretro.smrs.collector.provider.CollectorDataProvider;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.collector.util.SettingsUpdate;
import com.lanretro.smrs.collector.util.Updater;
import com.lanretro.smrs.util.SmrsUtils;
import com.lanretro.starmobile.ncw_if.CollectorArgument;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public final class CollectorProxy {

    private static CollectorProxy s_inst = null;

	private final static long NATIVE_START_INTERVAL = 15 * 60 * 1000;

    private CollectorArgument   mCollectorArgs = new CollectorArgument();

    private HashMap<String, CollectorCommand> mCommandsExecWhenEnable = new HashMap<String, CollectorCommand>();
    private HashMap<String, CollectorCommand> mCommandsExecAlways = new HashMap<String, CollectorCommand>();

    private PowerManager.WakeLock lock = null;
    private String tracename = null;

    public static CollectorProxy GetInstance(){
        if (s_inst == null) {
            s_inst = new CollectorProxy();
        }
        
        return s_inst;
    }
    
    public void collectData(Context context) {
        Intent intent = new Intent("com.lanretro.smrs.collector.COLLECT_DATA");
        
        handleIntent(context, intent);
    }

    public void uploadData(Context context) {
        Intent intent = new Intent("com.lanretro.smrs.collector.UPLOAD_DATA");
        
        handleIntent(context, intent);
    }

    public void optimizeStorage(Context context) {
        // delete all runtime info
        LocalContentProvider.getContentProvider(context).delete(SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, null, null);
        
        // delete all package data
        LocalContentProvider.getContentProvider(context).delete(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, null, null);
        
        // shrink the database file.
        LocalContentProvider.getContentProvider(context).vacuum();
    }

    public long getNCWDBSize(Context context) {
        return CollectorDataProvider.getDatabaseSize(context);
    }

    private void checkIfAcquireLock(Context context, String action) {
        if (action != null) {
            if (action.equals("com.lanretro.smrs.collector.COLLECT_DATA") ||
                action.equals("com.lanretro.smrs.collector.UPLOAD_DATA") ||
                action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                // acquire WakeLock only for the collect, upload and connectivity actions
                PowerManager manager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Smrs");
                lock.setReferenceCounted(true);
                lock.acquire();
            }
        }
    }

    private void tryReleaseLock() {
        if (lock != null) {
            lock.release();
            lock = null;
        }
    }

    public void handleIntent(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < 7 || intent == null || Build.VERSION.SDK_INT > 15)
            return;

        ApplicationInfo appInfo = context.getApplicationInfo() ;
        if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
            Log.w("Smrs", "NCW is not working when installed to SD card!");
            return;
        }

        loadDebugConfig(context);
        String action = intent.getAction();
        
        if (mCollectorArgs.debug && mCollectorArgs.traceview && action != null) {
            if (action.equals("com.lanretro.smrs.collector.COLLECT_DATA")) {
                tracename = "C" + System.currentTimeMillis() / 1000;
            }
            else if (action.equals("com.lanretro.smrs.collector.UPLOAD_DATA")) {
                tracename = "U" + System.currentTimeMillis() / 1000;
            }
            
            if (tracename != null) {
                Debug.startMethodTracing(tracename);
            }
        }
        
        boolean isEnable = isEnableAll(context) && CollectorSettings.checkRunningCondition(context, false);
        
        // throttle mechanism may stop the collector from running
        if (isEnable) {
            isEnable = !CollectorSettings.isThrottled(context);
        }
        
        try {
            init(context);
            
            CommandArgument cmdArg = new CommandArgument();
            cmdArg.mCollectorArgs = mCollectorArgs;
            cmdArg.mIntent = intent;
            
            // commands in mCommandsExecAlways are executed even when the collector is disabled
  			if (action != null && mCommandsExecAlways.containsKey(action)) {
                CollectorCommand cmd = mCommandsExecAlways.get(action);
                cmd.executeCmd(context, cmdArg);
			}

            // hold a wake lock while the action is handled
            checkIfAcquireLock(context, intent.getAction());

    		if (isEnable && action != null) {    		    
    			// Next, invoke some command
    			if (mCommandsExecWhenEnable.containsKey(action)) {
                    CollectorCommand cmd = mCommandsExecWhenEnable.get(action);
                    cmd.executeCmd(context, cmdArg);
    			} else {

                    if (action != null && action.equals(context.getPackageName() + ".PACKAGE_RESTART")) {
                        // upon receiving this action, kill the app process
                        Log.d("smrs", "get package restart");
                        SmrsUtils.killAppProc(context);
                    }

    				log(Log.DEBUG, "Noop! Collector receive action:" + action);
    			}
    		}
        }
        catch (Throwable t) {
            t.printStackTrace();
            log(Log.ERROR, "Collector get exception", t);
        }
        finally {
        	try {
                tryReleaseLock();
                stop();

                if (tracename != null) {
                    Debug.stopMethodTracing();
                }

                if (isEnable) {
                    checkCollectorAlarmOK(context);
                } 
        	}
        	catch (Throwable t){}
        }

    }

    /**
     * Notify client to reset alarm manager if collector has not 
     * collected data for 6 hrs after the device reboot
     * 
     * @param c The context
     */
    private void checkCollectorAlarmOK(Context c) {
        long lastCollect =  CollectorSettings.getLastCollect(c);
        if (lastCollect > 0 
            && SystemClock.elapsedRealtime() >= 21600000L
            && System.currentTimeMillis() - lastCollect >= 21600000L) {
            log(Log.WARN, "Last collect is more than 6 hrs ago, notify client to reset alarm manager");
            CollectorUtils.broadcast(c, "com.lanretro.smrs.collector.intent.action.ALARM_NOT_WORKING");
        }
    }

    private void check_max_id_existing(Context context, String op) {
        long max_id = CollectorUtils.readSettingLong(context, op, -1);
        if (max_id == -1) {
            // no existing max_id, query the table
            HashMap<String,Long> rslt = CollectorUtils.getCountAndMaxId(context, op, max_id);
            long new_max_id = rslt.get("maxId");
            if (new_max_id != 0) {
                CollectorUtils.writeSettingLong(context, op, new_max_id);                
            }
        }
    }
    
    private void init_max_ids(Context context) {
      check_max_id_existing(context, "call_incoming_max_id");
      check_max_id_existing(context, "call_outgoing_max_id");
      check_max_id_existing(context, "sms_incoming_max_id");
      check_max_id_existing(context, "sms_out_going_max_id");
    }
    
    private void loadDebugConfig(Context context) {
        CollectorDebug.loadDebugConfig(context, mCollectorArgs);
    }

    private void init(Context context) {

        initCommands(context);

        init_max_ids(context);
    }

    private void stop() {
        clearCommands();
    }

    private void log(int logLevel, String logMsg) {
        log(logLevel, logMsg, null);
    }

    private void log(int logLevel, String logMsg, Throwable t) {
        
        SmrsUtils.log(null, logLevel, "Smrs", logMsg, t);
    }

    private void clearCommands() {
        mCommandsExecWhenEnable.clear();
	    mCommandsExecAlways.clear();
	}
	
    private void initCommands(final Context context) {
        mCommandsExecWhenEnable.put("com.lanretro.smrs.collector.COLLECT_DATA", new CollectDataCommand());
        mCommandsExecWhenEnable.put("com.lanretro.smrs.collector.UPLOAD_DATA", new UploadDataCommand(false));
        mCommandsExecWhenEnable.put(ConnectivityManager.CONNECTIVITY_ACTION, new UploadDataCommand(true));
        
        mCommandsExecWhenEnable.put(Intent.ACTION_PACKAGE_ADDED, new InventoryChangeCommand());
        
        mCommandsExecWhenEnable.put("android.intent.action.SMRS_LOGMONITOR", new LogMonitorItemCommand());
        
        
        mCommandsExecAlways.put(Intent.ACTION_PACKAGE_REMOVED, new InventoryChangeCommand());
        mCommandsExecAlways.put("com.lanretro.smrs.collector.intent.action.SMS_CHANGED", new SmsChangeCommand());
        mCommandsExecAlways.put("com.lanretro.smrs.collector.intent.action.CALL_CHANGED", new CallLogChangeCommand());
        
        mCommandsExecAlways.put(Intent.ACTION_PACKAGE_REPLACED, new InventoryChangeCommand());
        
        // handle system time changes
        mCommandsExecAlways.put(Intent.ACTION_TIME_CHANGED, new TimeChangedCommand());
    }


    //
    // public static methods
    //

    /**
     * Get CollectorArgument.
     * @return CollectorArgument.
     */
    public static CollectorArgument getCollectorArgument(Context context) {
        CollectorProxy c = CollectorProxy.GetInstance();
        c.loadDebugConfig(context);
        return c.mCollectorArgs;
    }

    /**
     * Get whether NCW is enabled.
     *
     * @return true if enabled
     */
    public static boolean isEnable(Context context) {
        return CollectorSettings.isCollectorEnabled(context);
    }

    /**
     * Set whether enable the NCW
     *
     * @param enable whether enable the NCW
     */
    public static void setEnable(Context context, boolean enable) {        
        CollectorSettings.setCollectorEnabled(context, enable);
        
        if (enable) {
            CollectorSettings.checkRunningCondition(context, true);
        } else {
            // remove the running collector and smrsd if they run on this package
            if (CollectorSettings.isCollectorRunningOnPackage(context.getPackageName(), context)) {
                CollectorSettings.removeRunningCollector(context);
                CollectorSettings.removeRunningSmrsd(context);
            }
        }
        
        CollectorDataProvider.TableInfo ti = LocalContentProvider.getContentProvider(context).GetTableInfo(context, SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI);
        if (ti != null && ti.count > 0) {
            Log.d("Smrs", "Runtime info size:" + ti.size + " count:" + ti.count);
        }
        
        ti = LocalContentProvider.getContentProvider(context).GetTableInfo(context, SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI);
        if (ti != null && ti.count > 0) {
            Log.d("Smrs", "Package info size:" + ti.size + " count:" + ti.count);
        }
    }
    
    /**
     * Get value indicating whether collector is enabled and SCD flag is on.
     * 
     * @return true if enabled
     */
    public static boolean isEnableAll(Context context) {
        return isEnable(context) && isEnableSCD(context);
    }
    
    /**
     * Get whether NCW is enabled in SCD way
     * 
     * @return true if enabled
     */
    public static boolean isEnableSCD(Context context) {
        SharedPreferences pref = CollectorSettings.getNCWPreference(context);
        return pref.getBoolean ("collector_enable_scd",  Boolean.TRUE);
    }

    /**
     * Set whether enable the NCW in SCD way
     * 
     * @param enable whether enable the NCW in SCD way
     */
    public static void setEnableSCD(Context context, boolean enable) {
        CollectorSettings.putSetting(context, "collector_enable_scd", enable);

        if (!enable) {
            Log.d("Smrs", "Collecter has been disabled in SCD way!");
            
            if (CollectorDataProvider.getDatabaseSize(context) >= 3145728L) {
                Log.d("Smrs", "Delete collector database file(greater than 3.0 M)");
                CollectorDataProvider.deleteDatabaseFile(context);
            } else {
                try {
                    Log.d("Smrs", "Delete all runtime and static records...");

                    // delete all runtime info
                    LocalContentProvider.getContentProvider(context).delete(SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, null, null);
                    
                    // delete all package data
                    LocalContentProvider.getContentProvider(context).delete(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, null, null);
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
            }
        }
    }
    
    /**
     * Get whether stop after NCW is disabled
     * 
     * @return true if need to stop
     */
    public static boolean isStopAfterDisabled(Context context) {
        return CollectorSettings.isStopAfterDisabled(context);
    }

    /**
     * Set whether stop after NCW is disabled
     * 
     * @param enable whether need to stop
     */
    public static void setStopAfterDisabled(Context context, boolean enable) {
        CollectorSettings.setStopAfterDisabled(context, enable);
    }
    
    /**
     * Get whether upload to cloud only on wifi
     * 
     * @return true if upload only on wifi
     */
    public static boolean isUploadOnlyOnWifi(Context context) {
        return CollectorSettings.isUploadOnlyOnWifi(context);
    }

    /**
     * Set whether upload only on wifi
     * 
     * @param onlyWifi only upload to cloud server on wifi
     */
    public static void setUploadOnlyOnWifi(Context context, boolean onlyWifi) {
        CollectorSettings.setUploadOnlyOnWifi(context, onlyWifi);
    }
    
    /**
     * Get the max records amount per category
     * 
     * @return the max records amount
     */
    public static long getMaxCollectRecordsCount(Context context) {
        return CollectorSettings.getMaxCollectRecordsCount(context);
    }
    
    /**
     * Set the max records amount
     * 
     * @param count the max records amount
     */
    public static void setMaxCollectRecordsCount(Context context, long count) {
        CollectorSettings.setMaxCollectRecordsCount(context, count);
    }
    
    /**
     * Get the Full inventory upload interval (days)
     * 
     * @return the upload interval in days
     */
    public static long getFullInventoryUploadInterval(Context context) {
        return CollectorSettings.getInventoryUploadIntervalDays(context);
    }
    
    /**
     * Set the Full inventory Upload interval (days)
     * 
     * @param days
     */
    public static void setFullInventoryUploadInterval(Context context, long days) {
        CollectorSettings.setInventoryUploadIntervalDays(context, days);
    }

    /**
     * Check whether recover from force stop
     */
    public static boolean isRecoverFromForceStop(Context context) {
        return CollectorSettings.getForceStopSetting(context);
    }

    /**
     * Set whether recover from force stop
     */
    public static void setRecoverFromForceStop(Context context, boolean val) {
        CollectorSettings.setForceStopSetting(context, val);
    }

    /**
     * Update the settings from the given settings stream
     * @param ins The settings file
     * @return true if updated succeed
     */
    public static boolean onSettingsUpdate(Context c, InputStream ins) {
        Properties p = SettingsUpdate.loadFromCCSettings(ins);
        Updater updater = new Updater();
        return updater.update(c,p);
    }
    
    /**
     * Get the final state of NCW
     * 
     * @return true if the state is enabled
     */
    public static boolean getRealState(Context context) {
        boolean isEnable = isEnableAll(context) && CollectorSettings.checkRunningCondition(context, false);
        
        // throttle mechanism may stop the collector from running
        if (isEnable) {
            isEnable = !CollectorSettings.isThrottled(context);
        }
        
        return isEnable;
    }
    
    /**
     * Check whether the collector is enabled and its running condition is met
     * @return true if actually collecting
     */
    public static boolean canDoUpdate(Context context) {                  
        return isEnableAll(context) && CollectorSettings.checkRunningCondition(context, false);
    }
}
