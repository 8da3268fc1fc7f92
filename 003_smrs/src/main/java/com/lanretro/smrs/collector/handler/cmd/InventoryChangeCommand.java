package com.lanretro.smrs.collector.handler.cmd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorProxy;
import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.data.DataWriter;
import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.inventory.InventoryGenerator;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.model.SmrsData.AppPackage;
import com.lanretro.smrs.model.SmrsData.AppPackage.EnumInstallType;
import com.lanretro.smrs.model.extra.StringIndexHelper;
import com.lanretro.smrs.util.SmrsUtils;

import java.io.IOException;

public class InventoryChangeCommand extends CollectorCommand {

    @Override
    protected void execute(Context context, CommandArgument cmdArgs) {
        if (cmdArgs.mIntent != null) {
            // Received the installed/updated/removed package intent
            try {
                processInventoryChange(context, cmdArgs.mIntent);
            } catch (NameNotFoundException e) {
                log(context, Log.ERROR, "Inventory Change process fail:" + e.getMessage(), e);
            } catch (IOException e) {
                log(context, Log.ERROR, "Inventory Change process fail:" + e.getMessage(), e);
            }
        }
    }

    private void processInventoryChange(Context context, Intent intent) throws NameNotFoundException,
            IOException {
        String action = intent.getAction();
        if (action == null)
            return;
        String pkgName = null;
        String data = intent.getDataString();
        if (data == null)
            return;

        int colonIdx = data.indexOf(":");
        if (colonIdx >= 0) {
            pkgName = data.substring(colonIdx + 1);
        } else {
            return;
        }

        boolean enableAll = CollectorProxy.isEnableAll(context);
        boolean replaced = false;
        boolean isOurApp = context.getPackageName().equals(pkgName);

        if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            replaced = true;
        }

        boolean removed = false;
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            removed = true;
        }

        boolean added = false;
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            added = true;
        }

        boolean runningCondition = CollectorSettings.checkRunningCondition(context, false);

        if (removed && CollectorSettings.isCollectorRunningOnPackage(pkgName, context)) {
            //remove it from running set when remove it.
            log(context, Log.INFO, "Current collector host:'" + pkgName
                    + "' removed! Set running NCW to null.");
            CollectorSettings.removeRunningCollector(context);
            CollectorSettings.removeRunningSmrsd(context);
        }

        if (replaced && CollectorSettings.isCollectorRunningOnPackage(pkgName, context)) {
            log(context, Log.INFO, "replaced:'" + pkgName + "' ! killSmrsd.");
            if (isOurApp) {
                SmrsUtils.killSmrsd(context);
            }
        }

        if (added && CollectorSettings.isCollectorRunningOnPackage(pkgName, context)) {
            log(context, Log.INFO, "replaced:'" + pkgName + "' ! killSmrsd.");
            if (isOurApp) {
                SmrsUtils.killSmrsd(context);
            }
        }

        if (enableAll && !CollectorSettings.isThrottled(context) &&
                runningCondition) {

            if (added) {
                // drop any cached digests of the newly added package
                CollectorUtils.deleteDigestsCache(pkgName, context);
            }

            long savedCnt = CollectorUtils.getInventoryCount(context);
            if ((added || removed || replaced)) {
                AppPackage pkgInfo = null;
                if (savedCnt <= 1200) {
                    if (removed) {
                        AppPackage.Builder builder = AppPackage.newBuilder();

                        builder.setChangeTime(System.currentTimeMillis());
                        builder.setRemoved(true);
                        builder.setLogItem(true);
                        builder.setNameIndex(StringIndexHelper.getIndex(pkgName, context));

                        //get digest from cache.
                        String digests[] = CollectorUtils.getDigestsCache(pkgName, context);
                        if (digests != null) {
                            builder.setDigestIndex(StringIndexHelper.getIndex(digests[0], context));
                            builder.setSfHashIndex(StringIndexHelper.getIndex(digests[1], context));
                        }
                        builder.setInstallType(EnumInstallType.REMOVE);
                        pkgInfo = builder.build();
                        // after removing, delete digests cache.
                        CollectorUtils.deleteDigestsCache(pkgName, context);
                    } else if (added) {
                        AppPackage.Builder builder = AppPackage
                                .newBuilder(InventoryGenerator.createPackageInformation(context, pkgName));
                        builder.setInstallType(EnumInstallType.INSTALL);
                        pkgInfo = builder.build();
                    } else if (replaced) {
                        AppPackage.Builder builder = AppPackage
                                .newBuilder(InventoryGenerator.createPackageInformation(context, pkgName));
                        builder.setInstallType(EnumInstallType.UPDATE);
                        pkgInfo = builder.build();
                    }

                }
                if (pkgInfo != null) {
                    DataWriter.savePackageInformation(context, pkgInfo);
                }
            }
        }
    }
}
