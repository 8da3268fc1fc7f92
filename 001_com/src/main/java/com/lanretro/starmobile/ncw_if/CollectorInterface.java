package com.lanretro.starmobile.ncw_if;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;

/**
 * Every method takes the caller's Context, so nothing here requires an implementation to hold a
 * context between calls. Instances come from CollectorFactory.createInstance. CollectorException
 * is a checked exception, and no method here declares it, so an implementation cannot throw it out
 * of these calls and must report failures through return values or settings instead. The meaning
 * of the integer type passed to getObject and setObject is left entirely to the implementation.
 * The enable, WiFi-only, snapshot and APK-submission settings are exposed as getter and setter
 * pairs, so each setting should be changed only through its matching setter.
 */
public interface CollectorInterface {
    /**
     * Do device data collection.
     *
     * @param context Application's context.
     */
    public void collectData(Context context);

    /**
     * Do data uploading to the security servers.
     *
     * @param context Application's context.
     */
    public void uploadData(Context context);

    /**
     * Get data collection, upload and other operation related parameters.
     *
     * @param context Application's context.
     */
    public CollectorArgument getCollectorArgument(Context context);

    /**
     * Check if the collecting and uploading are enable.
     *
     * @param context Application's context.
     */
    public boolean isEnable(Context context);

    /**
     * If set to true, the collection on the device will not be performed on Disable.
     *
     * @param context Application's context.
     * @param b
     * true - Collection not performed on Disable.
     * false - Collection performed on Disable. 
     */
    public void setRecoverFromForceStop(Context context, boolean b);

    /**
     * If set to true,  When the collection and uploading are disabled
     * (for example, upgrading from a passive collection version to a non-passive one,)
     * local application settings (for example, whether uploading is permitted under an active WiFi connection only)
     * to be retained.
     *
     * @param context Application's context.
     * @param b  
     *  true - Local application settings to be preserved.
     *  false - Local application settings not to be preserved.
     */
    public void setStopAfterDisabled(Context context, boolean b);

    /**
     * This API is used by the host application to check if update is permitted when collector runs on a passive collection mode.
     * In passive collection mode, communications to the backend for data uploading(update)
     * are allowed only under 2 conditions
     * (1) the app is in foreground
     * (2) user issues the "update" command in the app
     *
     * @param context Application's context.
     *
     * @return
     * true - Update permitted.
     * false - Update not permitted.
     */
    public boolean canDoUpdate(Context context);

    /**
     * Check if uploading is permitted on an active WiFi connection only.
     *
     * @param context Application's context.
     *
     * @return
     * true - if the setting is to permit uploading on an active WiFi connection only.
     * false - no restriction on uploading
     */ 
    public boolean isUploadOnlyOnWifi(Context context);

    /**
     * Set whether uploading is permitted on an active WiFi connection only.
     * 
     * @param context Application's context.
     * 
     * @param b  
     * true - permit uploading on an active WiFi connection only.
     * false - no restriction on uploading 
     */
    public void setUploadOnlyOnWifi(Context context, boolean b);

    /**
     * Handle an intent that been generated from (1st stage) AlarmReceiver and
     * NCWServiceBroadcastRecevier.
     *
     * @param context Application's context.
     *
     * @param intent  AlarmRecieber or NCWServiceBroadcastRecevier intent.
     */

    public void handleIntent(Context context, Intent intent);

    /**
     * Called when a MCR packages (mcr.zip) update has been detected. Primarily
     * for the host application to update its own NCW SDK components.
     *
     * @param context Application's context.
     *
     * @param unzippedManifest Unzipped packages (mcr.zip) which containing .ncw
     * files.
     */

    public boolean onSettingsUpdate(Context context, InputStream unzippedManifest);

    /**
     * Check if the full application information snapshot upload is allowed  or not.  
     * @param context Application's context.
     *    
     * @return
     * true - Permit full application information snapshot uploading.
     * false - Do not permit, for example, only application installation/removal events will be uploaded to the security servers unless they are filtered out.
     */

    public boolean isEnableAll(Context context);

    /**
     * This API controls whether a full file system information snapshot are allowed to be uploaded during device data uploading.
     * @param context Application's context.
     * 
     * @param b   
     *       true - Permit a full file system information snapshot to be uploaded. 
     *       false - Do not permit.  
     */

    public void setEnableSCD(Context context, boolean b);

    /**
     * Check if a full file system information snapshot upload is allowed or not.  
     * @param context Application's context.
     *       
     * @return
     * true - Permit a full file system information snapshot to be uploaded.
     * false - Do not permit, for example, only a file system modification event is uploaded to the security servers  unless they are filtered out by SDK.  
     */
    public boolean isEnableSCD(Context context);

    /**
     * Check if action of collector been disabled will result in stopping of
     * NCW service.
     * @param context Application's context.
     *
     * @return true Stop NCW service. false Do not stop NCW service.
     */
    public boolean isRecoverFromForceStop(Context context);

    /**
     * If set to true, local application settings are retained when collection is disabled. 
     * 
     * @param context Application's context.
     *
     * @return true Preserve local application settings, for example, if upload can occurs only on an active WIFI configuration.  
     * false  Local application settings are not preserved.
     */
    public boolean isStopAfterDisabled(Context context);

    /**
     * This API is used to enable or disable collection. 
     * @param context Application's context.
     *
     * @param enable  
     *               true - start collection to enable the data collection. 
     *               false - disable the collection. 
     */
    public void setEnable(Context context, boolean enable);

    /**
     * Get the total size of NCW database(s).
     *
     * @param context Application's context.
     *
     * @return total size of NCW database(s).
     */
    public long getNCWDBSize(Context context);

    /**
     * Get the maximum number of records allowed per collection call.
     *
     *
     * @param context Application's context.
     *
     * @return long maximum number of records.
     */
    public long getMaxCollectRecordsCount(Context context);

    /**
     * Set the maximum number of records allowed per collection call.
     *
     *
     * @param context   app's context
     * @param recCount  long maximum number of records.
     */
    public void setMaxCollectRecordsCount(Context context, long recCount);

    /**
     * Get the frequency of full data snapshot the is to be uploaded to server.
     *
     *
     * @param context Application context.
     * @return Long value that represent the frequency.
     */
    public long getFullInventoryUploadInterval(Context context);

    /**
     * Set the frequency of full data snapshot that could be uploaded to server.
     *
     *
     * @param context Application context.
     * @param interval Long value that represent the frequency.
     */
    public void setFullInventoryUploadInterval(Context context, long interval);


    /**
     * Performs NCW database optimization. This is mainly done by moving
     * original (non-optimized) database file to a EXT_DIR{@link
     * CollectorCommonConst#EXT_DIR} location.<br> This API will only perform
     * the optimization if and only if NCW state is DISABLED or STOPPED. <br> If NCW state is in ENABLE or MCR state, <br>
     * this API will do nothing. This API will set a new DB size and a new maximum
     * of number of historical record if the optimization is done.
     *
     *
     * @param context Application context.
     */
    public void optimizeStorage(Context context);

    /**
     * Gets the files's upload status.
     *
     *
     * @param context Application context.
     *
     * @return enable or disable
     */
    public boolean getEnableApkSubmission(Context context);

    /**
     * Sets the ability to upload the apk file.
     *
     *
     * @param context Application context.
     * @param b a boolean to enable or disable
     */
    public void setEnableApkSubmission(Context context, boolean b);

    /**
     * Sets the upload size limit.
     *
     *
     * @param context Application Context.
     * @param sizeLimit size_limit
     */
    public void setApkUploadingSizeLimit(Context context, int sizeLimit);

    /**
     * Sets the number of files uploaded per day.
     *
     *
     * @param context Application Context.
     * @param number number of the files
     */
    public void setApkUploadingNumberPerDay(Context context, int number);

    /**
     * Sets the size of upload per day.
     *
     *
     * @param context Application Context.
     * @param size size
     */
    public void setApkUploadingSizePerDay(Context context, int size);

    /**
     * Whether the 'at rest' state is forced to be DISABLE
     *
     * @param context Application context.
     * @return: false, if NCW is at rest or STOP. true if NCW is at rest DISABLE
     */
    public boolean getRealState(Context context);


    /**
     * Return a Object as a sample of new interface
     * @param context  Application's context.
     * @param type integer which specifies the type of Object that should be returned specified
     * by SDK designer
     * @return NCW would return corresponding object designed to return
     */
    public Object getObject(Context context, int type);

    /**
     * This interface as a sample of new interface
     * @param context  Application's context.
     * @param type integer which specifies the type of Object that should be set
     * by SDK designer
     * @return true if success.
     */
    public boolean setObject(Context context, int type);
}
