package com.lanretro.smrs.collector.handler.cmd;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Process;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorProxy;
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
    private ApkUploaderCommand mApkSubmitCmd = new ApkUploaderCommand();

    @Override
    protected void execute(Context ctx, CommandArgument arg) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (CollectorProxy.getRealState(ctx)) {
            if (!CollectorSettings.isApkSubmissionThrottled(ctx))
                mApkSubmitCmd.executeCmd(ctx, arg);
            if (isDebug()) log(ctx, android.util.Log.INFO, "Executing 2 precommands: log monitor and savefullinventory first");
            mLogMonitorCommand.executeCmd(ctx,arg);

            mSaveFullInventoryCmd.executeCmd(ctx, arg);
            long lastCollect = CollectorSettings.getLastCollect(ctx);
            long now = System.currentTimeMillis();
            if (lastCollect > 0 && now > lastCollect) {
                long minInterval = CollectorSettings.getMinCollectInterval(ctx);
                if (now - lastCollect < minInterval) {
                    if (isDebug()) log(ctx, android.util.Log.INFO,"Ignoring this collect because it is within minCollectInterval:" + minInterval
                            + " last collect was " + (now - lastCollect) / 1000 + "s agso");
                    return;
                }
            }
            SmrsData.RuntimeInfo runtimeInfo = null;

            try {
                log(ctx, Log.DEBUG, "");
                runtimeInfo = DataBuilder.createRuntimeData(ctx);
                if (runtimeInfo == null) {
                    log(ctx, Log.DEBUG, "Collect invalid data");
                    return;
                }
                if (!BinaryHandler.hasBinary(ctx, "lastRuntime")) {
                    if (isDebug()) log(ctx, android.util.Log.INFO,
                            "There is no saved runtime info.No diff will be calculated");
                    return;
                }
                byte[] buf = BinaryHandler.readBinary(ctx,
                        "lastRuntime");
                SmrsData.RuntimeInfo preRuntime = SmrsData.RuntimeInfo
                        .parseFrom(buf);
                SmrsData.RuntimeInfo diffRuntime = DataBuilder.createDiffRuntime(ctx,
                        preRuntime, runtimeInfo);
                if ((diffRuntime == null)) {
                    if (isDebug()) log(ctx, android.util.Log.INFO, "The diff can not be calculated or there is no diff, return!");
                    return;
                }

                byte[] data = DataWriter.gzip(diffRuntime.toByteArray());

                ContentValues values = new ContentValues();
                values.put("time", System.currentTimeMillis());
                values.put("data", data);
                LocalContentProvider.getContentProvider(ctx).insert(
                        SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI,
                        values);

            } catch (Exception ex) {
                log(ctx, Log.ERROR, "Collect failed", ex);

            } finally {
                clearDataAndSaveRuntime(ctx, runtimeInfo);
            }
        }
    }

    private boolean hasSuspiciousData(Context ctx) {
        return false;

    }

    private void clearDataAndSaveRuntime(Context ctx, SmrsData.RuntimeInfo runtimeInfo) {
        clearOldRuntimeData(ctx);
        CollectorUtils.writeSettingLong(ctx, "sms_incoming_COUNT", 0L);
        CollectorUtils.writeSettingLong(ctx, "sms_out_going_COUNT", 0L);
        CollectorUtils.writeSettingLong(ctx, "call_incoming_COUNT", 0L);
        CollectorUtils.writeSettingLong(ctx, "call_outgoing_COUNT", 0L);
        CollectorUtils.clearLoggedItems(ctx);
        if (runtimeInfo != null) {
            BinaryHandler.writeBinary(ctx, "lastRuntime",
                    runtimeInfo.toByteArray());
            CollectorSettings.setLastCollect(ctx, System.currentTimeMillis());
        }
        StringIndexHelper.clearCache();
        vacuumIfNecessary(ctx);
    }

    private void clearOldRuntimeData(Context ctx) {
        try {
            String condition = "time<?";
            String[] args = new String[]{String.valueOf(CollectorUtils.getTimeCollectorDataExpiredBefore(ctx))};
            LocalContentProvider.getContentProvider(ctx).delete(
                    SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI,
                    condition, args);
        } catch (Throwable t) {
            log(ctx, Log.ERROR, "clear old runtime info error:" + t.getMessage(), t);

        }
    }

    private void updateRecordNumber(Context ctx, long dbSize) {
        int savedCnt1 = 0;
        Cursor cursor = LocalContentProvider.getContentProvider(ctx).query(
                SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI,
                new String[]{"count(*)"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                savedCnt1 = cursor.getInt(0);
            }
            cursor.close();
        }
        int savedCnt2 = 0;
        cursor = LocalContentProvider.getContentProvider(ctx).query(
                SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI,
                new String[]{"count(*)"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                savedCnt2 = cursor.getInt(0);
            }
            cursor.close();
        }
        SharedPreferences preferences = ctx.getSharedPreferences("ncw_collector", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ncw_db_size", dbSize);
        editor.putInt("pkg_info_cnt", savedCnt1);
        editor.putInt("runtime_info_cnt", savedCnt2);
        editor.commit();
    }

    // At most every two days: wipe the data if the database is over 8 MB, vacuum it if over 4 MB
    private void vacuumIfNecessary(Context ctx) {
        long lastVacuum = CollectorSettings.getLastVacuum(ctx);
        long now = System.currentTimeMillis();

        if (lastVacuum > now) {
            CollectorSettings.setLastVacuum(ctx, now);
        } else if (lastVacuum <= 0 || (now - lastVacuum) > 1000 * 60 * 60 * 24 * 2) {
            LocalContentProvider.getContentProvider(ctx);
            long dbSize = CollectorDataProvider.getDatabaseSize(ctx);
            if (dbSize > 8388608) {
                Log.i("Smrs", "NCW database size is too large:" + dbSize / 1024 + "K. Remove all data!");
                LocalContentProvider.getContentProvider(ctx).delete(
                        SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, null,
                        null);
                LocalContentProvider.getContentProvider(ctx).delete(
                        SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, null,
                        null);
            } else {
                updateRecordNumber(ctx, dbSize);
                if (dbSize >= 4194304) {
                    Log.i("Smrs", "NCW database size is " + dbSize / 1024 + "K, do vacuum!");
                    LocalContentProvider.getContentProvider(ctx).vacuum();
                    LocalContentProvider.getContentProvider(ctx);
                    dbSize = CollectorDataProvider.getDatabaseSize(ctx);
                    Log.i("Smrs", "NCW database size is shrinked to" + dbSize / 1024 + "K!");
                } else {
                    Log.d("Smrs", "NCW database size is " + dbSize / 1024 + "K");
                }
                CollectorSettings.setLastVacuum(ctx, now);
            }
        }
    }
}
