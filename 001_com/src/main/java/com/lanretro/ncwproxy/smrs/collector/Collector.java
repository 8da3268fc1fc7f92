package com.lanretro.ncwproxy.smrs.collector;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.ncwproxy.util.CommonUtil;
import com.lanretro.ncwproxy.util.LoaderUtil;
import com.lanretro.ncwproxy.util.SmrsUtils;
import com.lanretro.starmobile.ncw_if.CollectorArgument;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

import java.util.concurrent.locks.ReentrantLock;

public final class Collector {

    private static ReentrantLock lock = new ReentrantLock();

    private static CollectorInterface collectorRef = null;
    private static int CONST_INFINITE = Integer.MAX_VALUE;

    private static Context m_context = null;

    public static String getProductID() {
        return CollectorUpdateImp.getProductID();
    }

    public static String getLanguage() {
        return CollectorUpdateImp.getLanguage();
    }

    public static String getVersion() {
        return CollectorUpdateImp.getVersion();
    }

    public static long getSequenceNumber(Context c) {
        return CollectorUpdateImp.getSequenceNumber(c);
    }

    public static boolean doUpdate(Context c, String productID, long sequenceNo, String datFileDirPath) {
        boolean isSuccess = false;
        if (lock.isLocked()) {
            Log.d("Smrs", "Collecting static info, return directly.");
            return false;
        }
        lock.lock();
        try {
            isSuccess = CollectorUpdateImp.doUpdate(c, productID, sequenceNo, datFileDirPath);
        } finally {
            lock.unlock();
        }
        return isSuccess;
    }

    // determine if the update is OK to proceed.
    // return true if the update may proceed, false otherwise.
    public static boolean canDoUpdate(Context c) {
        return checkCtx(c) ? collectorRef.canDoUpdate(c) : false;
    }

    /**
     * load the collector libraries and obtain the collector interface
     */
    private static boolean initWithCtx(Context c) {
        if (c != null) {
            m_context = c;
            if (LoaderUtil.loadAllLibs(c, null)) {

                collectorRef = LoaderUtil.getCollector();
                return true;
            }
        }
        return false;
    }

    private synchronized static boolean checkCtx(Context c) {
        if (collectorRef == null) {
            if (initWithCtx(c)) {
                Log.d("Smrs", "Inner part of Collector initialized successfully.");
            } else {
                Log.d("Smrs", "Inner part of Collector not initialized.");
                return false;
            }
        }
        return true;
    }

    public static boolean isRecoverFromForceStop(Context c) {
        return !checkCtx(c) ? false : collectorRef.isRecoverFromForceStop(c);
    }

    public static void setRecoverFromForceStop(Context c, boolean recoverFromForceStop) {
        if (checkCtx(c)) {
            collectorRef.setRecoverFromForceStop(c, recoverFromForceStop);
        }
    }

    // whether the enable flag is true
    public static boolean isEnable(Context c) {
        if (!checkCtx(c)) {
            return false;
        }
        CollectorSettings.checkSettingsCleared(c);
        return collectorRef.isEnable(c);
    }

    public static void setEnable(Context c, boolean enable) {
        if (checkCtx(c)) {
            collectorRef.setEnable(c, enable);
            CollectorSettings.checkSettingsCleared(c);
            if (enable == false && collectorRef.isStopAfterDisabled(c)) {
                SmrsUtils.killSmrsd(c);
            }
        }
    }

    public static boolean isEnableSCD(Context c) {
        return !checkCtx(c) ? false : collectorRef.isEnableSCD(c);
    }

    public static void setEnableSCD(Context c, boolean enable) {
        if (checkCtx(c)) {
            collectorRef.setEnableSCD(c, enable);
        }
    }

    public static boolean isStopAfterDisabled(Context c) {
        return !checkCtx(c) ? false : collectorRef.isStopAfterDisabled(c);
    }

    public static void setStopAfterDisabled(Context c, boolean stopAfterDisabled) {
        if (checkCtx(c)) {
            collectorRef.setStopAfterDisabled(c, stopAfterDisabled);
        }
    }

    public static boolean getRealState(Context c) {
        return !checkCtx(c) ? false : collectorRef.getRealState(c);
    }

    public static boolean isEnableAll(Context c) {
        return !checkCtx(c) ? false : collectorRef.isEnableAll(c);
    }

    public static boolean isUploadOnlyOnWifi(Context c) {
        return !checkCtx(c) ? false : collectorRef.isUploadOnlyOnWifi(c);
    }

    public static void setUploadOnlyOnWifi(Context c, boolean upOnWifi) {
        if (checkCtx(c)) {
            collectorRef.setUploadOnlyOnWifi(c, upOnWifi);
        }
    }

    // return the storage space NCW used on disk.
    public final long getNCWDBSize(Context c) {
        return !checkCtx(c) ? 0 : collectorRef.getNCWDBSize(c);
    }

    // This function needs to be called when receive an intent.
    public final void handleIntent(Context c, Intent intent) {
        if (checkCtx(c)) {
            lock.lock();
            try {
                collectorRef.handleIntent(c, intent);
                com.lanretro.ncwproxy.util.SmrsUtils.checkSmrsdState(c, intent);
                CommonUtil.checkReplaceApp(c, intent);
            } finally {
                lock.unlock();
            }
        }
    }

    public final void collectData(Context c) {
        if (checkCtx(c)) {
            collectorRef.collectData(c);
        }
    }

    public static CollectorArgument getCollectorArgument(Context c) {
        CollectorArgument arg = null;
        if (!checkCtx(c)) {
            arg = null;
        } else if (collectorRef == null) {
            arg = new CollectorArgument();
            arg.collectDuration = CONST_INFINITE;
            arg.uploadDuration = CONST_INFINITE;
            arg.debug = false;
            arg.max_rec = 0;
        } else {
            arg = collectorRef.getCollectorArgument(c);
        }
        return arg;
    }

    public final void uploadData(Context c) {
        if (checkCtx(c)) {
            collectorRef.uploadData(c);
        }
    }

    public final void optimizeStorage(Context c) {
        if (checkCtx(c)) {
            collectorRef.optimizeStorage(c);
        }
    }

    public static boolean isShrinkUploadSize(Context c) {
        return CollectorSettings.isShrinkUploadSize(c);
    }

    public static void setShrinkUploadSize(Context c, boolean shrinkUploadSize) {
        CollectorSettings.setShrinkUploadSize(c, shrinkUploadSize);
    }

    // API for APK submission
    public static boolean getEnableApkSubmission(Context c) {
        return !checkCtx(c) ? false : collectorRef.getEnableApkSubmission(c);
    }

    public static void setEnableApkSubmission(Context c, boolean enable) {
        if (checkCtx(c)) {
            collectorRef.setEnableApkSubmission(c, enable);
        }
    }

    public static boolean setApkUploadingSizeLimit(Context c, int szMB) {
        if (!checkCtx(c)) {
            return false;
        } else {
            collectorRef.setApkUploadingSizeLimit(c, szMB);
            return true;
        }
    }

    public static boolean setApkUploadingSizeLimitPerDay(Context c, int szKB) {
        if (!checkCtx(c)) {
            return false;
        } else {
            collectorRef.setApkUploadingSizePerDay(c, szKB);
            return true;
        }
    }

    public static boolean setApkUploadingNumberPerDay(Context c, int countPerDay) {
        if (!checkCtx(c)) {
            return false;
        } else {
            collectorRef.setApkUploadingNumberPerDay(c, countPerDay);
            return true;
        }
    }

    public static CollectorInterface getInterface() {
        return collectorRef;
    }

    public static void setInterface(CollectorInterface collectorRef, Context context) {
        Collector.collectorRef = collectorRef;
    }
}
