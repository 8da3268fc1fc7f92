package com.lanretro.smrs.collector.handler.cmd;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.data.BinaryHandler;
import com.lanretro.smrs.collector.data.DataBuilder;
import com.lanretro.smrs.collector.data.DataWriter;
import com.lanretro.smrs.collector.data.inventory.SmrsAndroidPackageData;
import com.lanretro.smrs.collector.data.runtime.SmrsAndroidRuntimeInfo;
import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.provider.CollectorDataProvider;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.model.SmrsData;
import com.lanretro.smrs.model.extra.StringIndexHelper;

public class CollectDataCommand extends CollectorCommand {
    private SaveFullInventoryCommand mSaveFullInventoryCmd = new SaveFullInventoryCommand();
    private LogMonitorItemCommand mLogMonitorCommand = new LogMonitorItemCommand();

    @Override
    protected void execute(Context context, CommandArgument cmdArgs) {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (isDebug()) {
            log(context, Log.INFO, "Executing 2 precommands: log monitor and savefullinventory first");
        }

        mLogMonitorCommand.executeCmd(context, cmdArgs);
        mSaveFullInventoryCmd.executeCmd(context, cmdArgs);

        long lastCollect = CollectorSettings.getLastCollect(context);
        long now = System.currentTimeMillis();
        if (lastCollect > 0 && now > lastCollect) {
            long minCollectInterval = CollectorSettings.getMinCollectInterval(context);
            if (now - lastCollect < minCollectInterval) {
                if (isDebug()) {
                    log(context, Log.INFO, "Ignoring this collect because it is within minCollectInterval:" + minCollectInterval
                            + " last collect was " + (now - lastCollect) / 1000 + "s agso");
                }
                return;
            }
        }

        SmrsData.RuntimeInfo runtimeInfo = null;
        try {
            log(context, Log.DEBUG, "");
            // Check if the last saved runtime is diff-able
            runtimeInfo = DataBuilder.createRuntimeData(context);
            if (runtimeInfo != null) {
                // no last result, return success
                if (!BinaryHandler.hasBinary(context, "lastRuntime")) {
                    if (isDebug()) {
                        log(context, Log.INFO, "There is no saved runtime info.No diff will be calculated");
                    }
                    return;
                }

                SmrsData.RuntimeInfo previousSaved = SmrsData.RuntimeInfo
                        .parseFrom(BinaryHandler.readBinary(context, "lastRuntime"));
                SmrsData.RuntimeInfo diffRuntime = DataBuilder.createDiffRuntime(context, previousSaved, runtimeInfo);
                if (diffRuntime == null) {
                    // there are some logic issue or there is no useful diff
                    // which should not been upload
                    if (isDebug()) {
                        log(context, Log.INFO, "The diff can not be calculated or there is no diff, return!");
                    }
                    return;
                }
                byte[] buf = DataWriter.gzip(diffRuntime.toByteArray());
                ContentValues initialValues = new ContentValues();
                initialValues.put("time",
                        Long.valueOf(System.currentTimeMillis()));
                initialValues.put("data", buf);

                LocalContentProvider.getContentProvider(context).insert(
                        SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, initialValues);

                Log.d("Smrs", "Did collect action.");

            } else {
                log(context, Log.DEBUG, "Collect invalid data");
            }
        } catch (Exception e) {
            log(context, Log.ERROR, "Collect failed", e);
        } finally {
            // clear the data even an exception has been thrown
            clearDataAndSaveRuntime(context, runtimeInfo);
        }
    }

    /**
     * After collect the runtime info, we should clear to avoid size issue
     * 
     * @param context
     *            context
     */
    private void clearDataAndSaveRuntime(Context context, SmrsData.RuntimeInfo runtimeInfo) {
        // Clear old runtime Info data
        clearOldRuntimeData(context);

        CollectorUtils.writeSettingLong(context, "sms_incoming_COUNT", 0);
        CollectorUtils.writeSettingLong(context, "sms_out_going_COUNT", 0);
        CollectorUtils.writeSettingLong(context, "call_incoming_COUNT", 0);
        CollectorUtils.writeSettingLong(context, "call_outgoing_COUNT", 0);

        // Clear last logged item in preferences
        CollectorUtils.clearLoggedItems(context);

        if (runtimeInfo != null) {
            BinaryHandler.writeBinary(context, "lastRuntime",
                    runtimeInfo.toByteArray());
            CollectorSettings.setLastCollect(context, System.currentTimeMillis());
        }

        StringIndexHelper.clearCache();

        vacuumIfNecessary(context);
    }

    private void clearOldRuntimeData(Context context) {

        try {
            LocalContentProvider.getContentProvider(context).delete(
                    SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI,
                    "time<?",
                    new String[] { String.valueOf(CollectorUtils.getTimeCollectorDataExpiredBefore(context)) });
        } catch (Throwable t) {
            log(context, Log.ERROR, "clear old runtime info error:" + t.getMessage(), t);
        }

    }

    private void updateRecordNumber(Context context, long dbSize) {
        // Also record the size for statistics
        Cursor c = LocalContentProvider.getContentProvider(context).query(
                SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI,
                new String[] { "count(*)" }, null, null, null);
        int savedCnt1 = 0;
        if (c != null) {
            if (c.moveToNext()) {
                savedCnt1 = c.getInt(0);
            }
            c.close();
        }
        c = LocalContentProvider.getContentProvider(context).query(
                SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, new String[] { "count(*)" }, null,
                null, null);

        int savedCnt2 = 0;
        if (c != null) {
            if (c.moveToNext()) {
                savedCnt2 = c.getInt(0);
            }
            c.close();
        }

        SharedPreferences preferences = context.getSharedPreferences("ncw_collector",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ncw_db_size", dbSize);
        editor.putInt("pkg_info_cnt", savedCnt1);
        editor.putInt("runtime_info_cnt", savedCnt2);
        editor.commit();

    }

    private void vacuumIfNecessary(Context context) {
        long lastVacuum = CollectorSettings.getLastVacuum(context);
        long now = System.currentTimeMillis();
        if (lastVacuum > now) {
            // Last vacuum time lies in the future. Reset this value.
            CollectorSettings.setLastVacuum(context, now);
        } else if (lastVacuum > 0
                && now - lastVacuum <= 2 * DateUtils.DAY_IN_MILLIS) {
            // Less than 2 days since last vacuum. Don't do it again
        } else {
            LocalContentProvider.getContentProvider(context);
            long dbSize = CollectorDataProvider.getDatabaseSize(context);
            if (dbSize > MAX_DATA_SIZE) {
                Log.i("Smrs", "NCW database size is too large:" + dbSize / 1024
                        + "K. Remove all data!");
                // database is too big, delete all data
                LocalContentProvider.getContentProvider(context).delete(
                        SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, null, null);
                LocalContentProvider.getContentProvider(context).delete(
                        SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, null, null);
            } else {
                updateRecordNumber(context, dbSize);

                if (dbSize < VACUUM_SIZE_THRESHOLD) {
                    Log.d("Smrs", "NCW database size is " + dbSize / 1024 + "K");
                } else {
                    // Do the vacuum
                    Log.i("Smrs", "NCW database size is " + dbSize / 1024 + "K, do vacuum!");
                    LocalContentProvider.getContentProvider(context).vacuum();
                    LocalContentProvider.getContentProvider(context);
                    dbSize = CollectorDataProvider.getDatabaseSize(context);
                    Log.i("Smrs", "NCW database size is shrinked to" + dbSize / 1024 + "K!");
                }

                CollectorSettings.setLastVacuum(context, now);
            }
        }
    }

    //TODO do check data
    private boolean hasSuspiciousData(Context context) {


        return false;
    }

    // 8M limit, above which all data is removed
    private static final long MAX_DATA_SIZE = 8388608L;

    // 4M Threshold
    private static final long VACUUM_SIZE_THRESHOLD = 4194304L;
}
