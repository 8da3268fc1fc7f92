/*
 * Runs one upload pass over cached apk files, sending each to a server only while wifi is
 * connected and the device is charging. ApkMgr supplies the current candidate and drops it from
 * its cache once it is handled. ApkSubmitChecker enforces the size and daily quotas and is told of
 * each success. ApkDataBase caches an md5 per sfhash and records which md5s are uploaded, while
 * ConnMgr queries and sends. An unusable file is removed and the next one tried, but a condition
 * affecting the whole pass ends the loop.
 */
package com.lanretro.starmobile.apksubmit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.util.CommonUtil;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLException;

public class ApkUploader {
    private static ApkUploader sInst = null;
    public static final int QUERY_RETRY_TIMES = 100;
    /**
     * Free storage must be at least this many times the apk length, so a 20 MB apk needs 60 MB
     * free.
     */
    private static final long MULTIPLIER_SIZE = 3;

    // stop processing existing apks when storage is below this
    private static final long SIZE_FREE_LEFT = 60 * 1024 * 1024;

    private ApkUploader() {
    }

    public synchronized static ApkUploader getInstance() {
        if (sInst == null) {
            sInst = new ApkUploader();
        }
        return sInst;
    }
    
    /**
     * Returns true when the pass ended by an exception, or because the cache became empty after a
     * file was removed. It returns false for every other stop, including cancellation, no wifi,
     * not charging, no apk found, a quota hit, low storage, a failed query or a failed upload.
     */
    public boolean doScheduledUpload(Context ct, UploaderThread thread) {
        boolean result = false;
        ApkMgr apkmgr = ApkMgr.getInstance();
        
        // Settings are reloaded on each pass, so new limits apply from the next check; the running
        // totals are not reset here.
        checkSettings(ct);
        boolean bExit = false;
        try {
            while (bExit == false) {
                try {
                    boolean wifiAvailable = isWifiConnected(ct);

                    if (thread.isCancelled()) {
                        CommonUtil.logi("Return when cancelled.");
                        break;
                    }

                    if (wifiAvailable) {
                        // upload only while charging
                        if (ChargingStateObserver.checkChargingState(ct.getApplicationContext())) {
                            // Paths that move on to another file call removeSelectedApk first and
                            // end the pass once getCachedApkCount reports zero.
                            File fapk = apkmgr.selectExistingApk(ct);
                            // Breaks without setting bExit, so this outcome returns false.
                            if (fapk == null) {
                            	CommonUtil.logi("unable to find any apks");
                            	break;
                            }
                            if (!ApkSubmitChecker.checkFileSize(fapk)) {
                                CommonUtil.logi("Unable to pass this file checking,try another apk file:"
                                        + fapk.getName());
                                apkmgr.removeSelectedApk(ct);
                                if (apkmgr.getCachedApkCount() == 0)
                                    bExit = true;
                                continue;
                            }

                            // Here we will check 2 counting,one is total size per day
                            // the order is byte counting, then the numbers of files
                            // the numbers are defined in settings 
                            if (!ApkSubmitChecker.checkUploadAccuSize(fapk)) {
                                CommonUtil.logi("Exceeded the maximum accumulated size. Stopping.");
                                break;
                            }

                            if (!ApkSubmitChecker.checkUploadedCount()) {
                                CommonUtil.logi("Reached the upload count limit,return.");
                                break;
                            }

                            long lastStorage = CommonUtil.getAvailableStorageSize();
                            // This per-file check skips only this file, since a smaller apk may
                            // still fit, so the loop goes on.
                            if (lastStorage < MULTIPLIER_SIZE * fapk.length()) {
                                if (CollectorSettings.isDebug(ct)) {
                                    CommonUtil.logi("Skip apk file:" + fapk.getName() + "len:"
                                            + fapk.length() + " for left storage:"
                                            + lastStorage);
                                }

                                apkmgr.removeSelectedApk(ct);
                                if (apkmgr.getCachedApkCount() == 0)
                                    bExit = true;
                                continue;
                            }

                            if (CollectorSettings.isDebug(ct)) {
                                CommonUtil.logi("Left storage is:" + lastStorage);
                            }
                            // This 62,914,560-byte floor applies to the whole pass, so failing it
                            // stops the loop. A 10 MB apk passes the 3× check with 40 MB free but
                            // still stops here.
                            if (lastStorage < SIZE_FREE_LEFT) {
                                CommonUtil.logi("Left storage is too small:" + lastStorage);
                                break;
                            }

                            String sfsha = apkmgr.getSFSha(ct, fapk);
                            if (sfsha == null) {
                                CommonUtil.logi("Unable to calculate the sfhash, just skip:"
                                        + fapk.getName());

                                apkmgr.removeSelectedApk(ct);
                                if (apkmgr.getCachedApkCount() == 0) {
                                    bExit = true;
                                }
                                continue;
                            }

                            // The md5 is looked up by sfhash first, so an apk already hashed is
                            // not read again; a freshly computed md5 is stored for later passes.
                            String md5_str = ApkDataBase.getFileMd5(ct, sfsha);
                            if (md5_str == null) {
                                md5_str = apkmgr.getFileMd5(fapk);
                                // cache the md5 for this sfhash
                                ApkDataBase.setFileMd5(ct, sfsha, md5_str);
                            }

                            boolean bOnSvr = false;
                            ApkDataBase.ApkInfo apkinfo = ApkDataBase.getApkInfo(ct, md5_str);
                            if (apkinfo == null) {
                                // Only apks with no local record are queried. A hit is recorded as
                                // uploaded so later passes skip it without a query. A miss after a
                                // successful query falls through to upload, but a query that did
                                // not succeed ends the pass.
                                if (ConnMgr.queryApkOnServer(md5_str)) {
                                    ApkDataBase.setUploadedApk(ct, md5_str);
                                    apkmgr.removeSelectedApk(ct);
                                    if (apkmgr.getCachedApkCount() == 0) {
                                        bExit = true;
                                    }
                                    CommonUtil.logd("skipping file on server:" + fapk.getName());
                                    continue;
                                } else if (ConnMgr.getResult() != ConnMgr.ACT_RESULT.QUERY_SUCCESS) {
                                    CommonUtil.logw("get error when doing query.");
                                    break;
                                }
                            } else if (apkinfo.getUploaded()) {
                                // A local record not marked uploaded leaves bOnSvr false, so the
                                // file is sent.
                                bOnSvr = true;
                            }

                            if (bOnSvr) { // if exist just continue
                                apkmgr.removeSelectedApk(ct);
                                if (apkmgr.getCachedApkCount() == 0) {
                                    bExit = true;
                                }

                                if (CollectorSettings.isDebug(ct)) {
                                    CommonUtil.logd("skipping file on client:" + fapk.getName());
                                }

                                continue;
                            }

                            // Rechecked because hashing and the server query run after the first
                            // check.
                            if (!isWifiConnected(ct)) {
                                CommonUtil.logw("the wifi is not connected just before uploading.");
                                break;
                            }

                            if (CollectorSettings.isDebug(ct)) {
                                CommonUtil.logd("uploading file:" + fapk.getName());
                                CommonUtil.logd("file md5:" + md5_str);
                            }

                            // On success the md5 is recorded so later passes skip the file, and
                            // the daily totals grow by its length.
                            if (ConnMgr.sendApk(thread, ct, fapk, md5_str)) {
                                ApkDataBase.setUploadedApk(ct, md5_str);

                                ApkSubmitChecker.onUploadedFile(fapk);

                                apkmgr.removeSelectedApk(ct); //clear the cache
                                
                                if (apkmgr.getCachedApkCount() == 0) {
                                    bExit = true;
                                }
                                
                                if (CollectorSettings.isDebug(ct)) {
                                    CommonUtil.logd("uploaded success.");
                                }

                            } else {
                                // A failed send still drops the file from the cache, and the pass
                                // stops instead of trying the next file.
                                apkmgr.removeSelectedApk(ct);
                                if (CollectorSettings.isDebug(ct)) {
                                    CommonUtil.logd("upload failed.");
                                }
                                break;
                            }
                        } else {
                            break;
                        }

                    } else {
                        // wifi is off all right.
                        break;
                    }

                } catch (SSLException ssle) {
                    // Each exception ends the pass but sets result to true, so it reports the same
                    // as an emptied cache.
                    CommonUtil.logd("get ssl exception:", ssle);
                    result = true;
                    break;
                } catch (IOException ioe) {
                    CommonUtil.logd("get io exception:", ioe);
                    result = true;
                    break;
                } catch (Exception ex) {
                    CommonUtil.logi("unexpected common exp found:", ex);

                    result = true;
                    break;
                }
            }
        } finally {
            // Remove battery status observer
            ChargingStateObserver.unregisterBatteryObserver(ct.getApplicationContext());
        }

        // running out of cached apks also counts as done
        return result || bExit;
    }

    private void checkSettings(Context c) {
        ApkSubmitChecker.loadSettings(c);
    }

    /**
     * Reads only the wifi network's state, so a connection over mobile data counts as not
     * connected.
     */
    public static boolean isWifiConnected(Context ct) {
        ConnectivityManager manager = (ConnectivityManager) ct
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info.isConnected();

    }
}
