package com.lanretro.smrs.collector.handler.cmd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorProxy;
import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.data.DataWriter;
import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.inventory.InventoryGenerator;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.model.SmrsData;
import com.lanretro.smrs.model.extra.StringIndexHelper;
import com.lanretro.smrs.util.SmrsUtils;

import java.io.IOException;

public class InventoryChangeCommand extends CollectorCommand {

    @Override
    protected void execute(Context ctx, CommandArgument arg) {
        if (arg.mIntent != null)
            try {
                processInventoryChange(ctx, arg.mIntent);
            } catch (PackageManager.NameNotFoundException e) {
                log(ctx, android.util.Log.ERROR, "Inventory Change process fail:" + e.getMessage(), e);
            } catch (IOException e) {
                log(ctx, android.util.Log.ERROR, "Inventory Change process fail:" + e.getMessage(), e);
            }
    }

    private void processInventoryChange(Context ctx, Intent intent)
            throws PackageManager.NameNotFoundException, IOException {
        String action = intent.getAction();
        if (action == null)
            return;
        String data = intent.getDataString();
        if (data == null)
            return;
        int pos = data.indexOf(":");
        if (pos < 0)
            return;
        String pkgName = data.substring(pos + 1);

        boolean isEnabled = CollectorProxy.isEnableAll(ctx);

        boolean replacing = action.equals(Intent.ACTION_PACKAGE_REPLACED);
        boolean replaceByClf = ctx
                .getPackageName().equals(pkgName);
        boolean removing = action.equals(Intent.ACTION_PACKAGE_REMOVED);
        boolean adding = action.equals(Intent.ACTION_PACKAGE_ADDED);

        if (removing
                && CollectorSettings.isCollectorRunningOnPackage(pkgName, ctx)) {
            log(ctx, Log.INFO,
                    "Current collector host:'" + pkgName
                            + "' removed! Set running NCW to null.");
            CollectorSettings.removeRunningCollector(ctx);
            CollectorSettings.removeRunningSmrsd(ctx);
        }

        if (replacing
                && CollectorSettings.isCollectorRunningOnPackage(pkgName, ctx)) {
            log(ctx, Log.INFO,
                    "replaced:'" + pkgName + "' ! killSmrsd.");
            if (replaceByClf)
                SmrsUtils.killSmrsd(ctx);
        }

        if (adding
                && CollectorSettings.isCollectorRunningOnPackage(pkgName, ctx)) {
            log(ctx, Log.INFO,
                    "adding:'" + pkgName + "' ! killSmrsd.");
            if (replaceByClf)
                SmrsUtils.killSmrsd(ctx);
        }

        Boolean previewInstall = null;
        if (intent.getExtras().get(Intent.EXTRA_REPLACING) != null) {
            previewInstall = (Boolean) intent.getExtras().get(
                    Intent.EXTRA_REPLACING);
        }
        if (previewInstall != null && previewInstall) {
            if (removing) log(ctx, Log.INFO, "ignore replaced removing .");
            if (adding) {
                log(ctx, Log.INFO, "ignore replaced adding.");
                return;
            }
        }

        if (!isEnabled)
            return;
        if (!CollectorSettings.isThrottled(ctx)) {

            if (adding)
                CollectorUtils.deleteDigestsCache(pkgName, ctx);

            long count = CollectorUtils.getInventoryCount(ctx);
            if (adding || removing || replacing) {
                SmrsData.AppPackage appPackage = null;
                if (count <= 1200) {
                    if (removing) {
                        SmrsData.AppPackage.Builder builder = SmrsData.AppPackage.newBuilder();
                        builder.setChangeTime(System.currentTimeMillis());
                        builder.setRemoved(true);
                        builder.setLogItem(true);
                        int nameIndex = StringIndexHelper.getIndex(pkgName, ctx);
                        builder.setNameIndex(nameIndex);
                        String[] digests = CollectorUtils.getDigestsCache(pkgName, ctx);
                        if (digests != null) {
                            builder.setDigestIndex(StringIndexHelper.getIndex(digests[0], ctx));
                            builder.setSfHashIndex(StringIndexHelper.getIndex(digests[1], ctx));
                        }
                        appPackage = builder.build();
                        CollectorUtils.deleteDigestsCache(pkgName, ctx);
                    } else if (adding) {
                        SmrsData.AppPackage.Builder builder = SmrsData.AppPackage
                                .newBuilder(InventoryGenerator.createPackageInformation(ctx, pkgName));
                        appPackage = builder.build();
                    } else if (replacing) {
                        SmrsData.AppPackage.Builder builder = SmrsData.AppPackage
                                .newBuilder(InventoryGenerator.createPackageInformation(ctx, pkgName));
                        appPackage = builder.build();
                    }
                }
                if (appPackage != null) {
                    // Save changed package to inventory
                    DataWriter.savePackageInformation(ctx,
                            appPackage);
                }
            }
        }
    }
}
