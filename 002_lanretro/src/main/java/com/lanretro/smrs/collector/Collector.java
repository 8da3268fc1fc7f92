package com.lanretro.smrs.collector;

import android.content.Context;
import android.content.Intent;

import com.lanretro.smrs.collector.handler.cmd.ApkUploaderCommand;
import com.lanretro.smrs.util.SmrsUtils;
import com.lanretro.starmobile.ncw_if.CollectorArgument;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

import java.io.InputStream;

/**
 * The class of CollectorInterface for all open API.
 * 
 */
public final class Collector implements CollectorInterface{
    /**
     * Instance-level calls (collect, upload, intent, storage, DB size) go through this proxy; the
     * settings calls below use CollectorProxy's static methods instead.
     */
    private CollectorProxy proxy = CollectorProxy.GetInstance();
    private Context m_context;
    
    /**
     * Every method takes its own Context argument; the one passed here is only stored in
     * m_context.
     */
    public Collector(Context context) {
        m_context = context;
    }
    
    public void collectData(Context context) {
        proxy.collectData(context);
    }
    public void uploadData(Context context) {
        proxy.uploadData(context);
    }
    
    public void handleIntent(Context context,Intent intent) {
        proxy.handleIntent(context,intent);
    }
    
    public void optimizeStorage(Context context) {
        proxy.optimizeStorage(context);
    }
    /**
     * Get size of NCW database
     */
    public long getNCWDBSize(Context context) {
        return proxy.getNCWDBSize(context);
    }
    
    /**
     * Get CollectorArgument object.
     * @param context
     */
    public CollectorArgument getCollectorArgument(Context context) {
    	return CollectorProxy.getCollectorArgument(context);
    }
    
    /**
     * check if the Collector is enabled or not.
     * @param context
     */
    public boolean isEnable(Context context) {
        return CollectorProxy.isEnable(context);
    }
    
    /**
     * Enable or Disable the Collector.
     * @param context
     */
    public void setEnable(Context context,boolean enable) {

    	// Sampled before setEnable so the close decision reflects whether the collector was
    	// running before this call.
    	boolean bRunning = CollectorSettings.isCollectorRunningOnPackage(context.getPackageName(), context);
        CollectorProxy.setEnable(context,enable);
        // Read after the enable change, so the current stop-after-disable setting decides.
        boolean ifStopAfterDisable = isStopAfterDisabled(context);
        
        // notify smrsd to close only when disabled and set to stop after disabling
        if (!enable && ifStopAfterDisable) {
	        // smrsd is notified only when all three hold: disabling, stop-after-disable set, and
	        // running beforehand. Enabling never notifies.
	        if (bRunning) {
	        	SmrsUtils.notifyCloseSmrsd(context);
	        }
        }
    }
    
    public boolean isEnableAll(Context context) {
        return CollectorProxy.isEnableAll(context);
    }

    
    /**
     * check if the SCD inventory collecting enabled
     * @param context
     */
    public boolean isEnableSCD(Context context) {
        return CollectorProxy.isEnableSCD(context);
    }
    
    /**
     * Enable or Disable SCD inventory collecting
     * @param context
     */
    public void setEnableSCD(Context context,boolean enable) {
        CollectorProxy.setEnableSCD(context,enable);
    }

    
    /**
     * Check if SMRS service should stop after the collector is disabled.
     * @return true - stop service.
     */
    public boolean isStopAfterDisabled(Context context) {
    	return CollectorProxy.isStopAfterDisabled(context);
    }

    /**
     * set if need to stop after disable.
     */
    public void setStopAfterDisabled(Context context,boolean enable) {
    	CollectorProxy.setStopAfterDisabled(context, enable);
    }
    
    
    /**
     * Check if NCW is set to upload only on Wifi
     * @param context
     * @return true - upload only on wifi
     */
    public boolean isUploadOnlyOnWifi(Context context) {
        return CollectorProxy.isUploadOnlyOnWifi(context);
    }
        
    /**
     * Set if NCW uploading is only on Wifi.
     * @param onlyWifi
     */
    public void setUploadOnlyOnWifi(Context context,boolean onlyWifi) {
        CollectorProxy.setUploadOnlyOnWifi(context, onlyWifi);
    }
    
    /**
     * Get max NCW collect records count
     * @param context
     */
    public long getMaxCollectRecordsCount(Context context) {
        return CollectorProxy.getMaxCollectRecordsCount(context);
    }
    
    /**
     * Set max NCW collect records count
     * @param context
     * @param count
     */
    public void setMaxCollectRecordsCount(Context context,long count) {
        CollectorProxy.setMaxCollectRecordsCount(context, count);
    }
    
    /**
     * Get upload interval for full inventory
     */
    public long getFullInventoryUploadInterval(Context context) {
        return CollectorProxy.getFullInventoryUploadInterval(context);
    }
    
    /**
     * Set Upload interval for full inventory
     * @param context
     * @param count
     */
    public void setFullInventoryUploadInterval(Context context,long count) {
        CollectorProxy.setFullInventoryUploadInterval(context, count);
    }
    
    /**
     * Check if recovering from force stop is enabled.
     * @param context
     */
    public boolean isRecoverFromForceStop(Context context) {
        return CollectorProxy.isRecoverFromForceStop(context);
    }
    
    /**
     * Set if recovering from force stop is enabled.
     * @param context
     * @param val True or false
     */
    public void setRecoverFromForceStop(Context context,boolean val) {
        CollectorProxy.setRecoverFromForceStop(context, val);
    }
    
    /**
     * on settings update.
     * @param in
     */
    public boolean onSettingsUpdate(Context context,InputStream in) {
        return CollectorProxy.onSettingsUpdate(context, in);
    }

    /**
     * Get the value of collector's current state.
     */
    public boolean getRealState(Context context) {
        return CollectorProxy.getRealState(context);
    }
    
    /**
     * Check if we can do update at the moment
     * @param context
     * @return true-can do update, false-not allow to do update
     */
    public boolean canDoUpdate(Context context) {
        return CollectorProxy.canDoUpdate(context);
    }
    
    /**
     * Get the enable state of APK submission
     * @param context - Application Context
     * @return - return true for enabled and false for disabled 
     */
    public boolean getEnableApkSubmission(Context context) {
        // Reads CollectorSettings directly. The matching setter goes through ApkUploaderCommand,
        // so reads and writes take different paths.
        return CollectorSettings.getApksubEnable(context);
    }
    
    /**
     * Enable or disable APK submission.
     * @param context - Application Context
     * @param enable - Set true to enable and false to disable.
     */
    public void setEnableApkSubmission(Context context, boolean enable) {
        // Routed through ApkUploaderCommand rather than CollectorSettings, unlike the getter and
        // the limit setters below.
        ApkUploaderCommand.setEnableApkUploading(context, enable);
    }
    
    /**
     * Set the size limitation for one APK
     * @param context - Application Context
     * @param size_in_kb - size limit for one APK
     */
    public void setApkUploadingSizeLimit(Context context, int size_in_kb) {
        // The limit is in kilobytes, as the parameter name says, and is passed on unchanged.
        CollectorSettings.setApksubSizeLimitFile(context, size_in_kb);
    }
    
    /**
     * Set the number of total APKs to be submitted per day
     * @param context - Application Context
     * @param numPerDay - the number of total APKs submitted per day
     */
    public void setApkUploadingNumberPerDay(Context context, int numPerDay) {
        CollectorSettings.setApksubCountLimitDay(context, numPerDay);
    }
    
    /**
     * Set the size limitation for all the APKs submitted in one day
     * @param context - Application Context
     * @param size_in_kb - The size limitation for all the APKs submitted in one day.
     */
    public void setApkUploadingSizePerDay(Context context, int size_in_kb) {
        CollectorSettings.setApksubSizeLimitDay(context, size_in_kb);
    }
    
    @Override
    /**
     * Does nothing; always returns null.
     */
    public Object getObject(Context context, int name) {
        return null;
    }
    
    @Override
    /**
     * Does nothing; always returns true.
     */
    public boolean setObject(Context context, int name) {
        return true;
    }
}
