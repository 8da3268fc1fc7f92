package com.lanretro.smrs.collector.handler.cmd;

import android.content.Context;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.data.DataWriter;
import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.inventory.InventoryGenerator;
import com.lanretro.smrs.collector.provider.DatabaseValues;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.model.SmrsData;

import java.io.IOException;

/**
 * Saves the inventory of all installed packages and the device info, once per full inventory
 * upload interval.
 */
public class SaveFullInventoryCommand extends CollectorCommand {

    @Override
    protected void execute(Context context, CommandArgument cmdArgs) {
        long now = System.currentTimeMillis();
        boolean saved = CollectorUtils.readSettingBool(context, DatabaseValues.OPTION_FULL_INVENTORY_SAVED, false);
        long next = CollectorUtils.readSettingLong(context, DatabaseValues.FULL_INVENTORY_NEXT_UPLOAD_TIME, 0L);
        if (saved && now < next) {
            return;
        }
        try {
            for (SmrsData.AppPackage app : InventoryGenerator.queryAllPackageInformation(context,
                    context.getPackageManager().getInstalledPackages(0))) {
                DataWriter.savePackageInformation(context, app);
            }
            DataWriter.saveDeviceInfo(context, InventoryGenerator.queryDeviceInfo(context));
        } catch (IOException e) {
            log(context, Log.ERROR, "Save full inventory fail", e);
            return;
        }
        CollectorUtils.writeSettingBool(context, DatabaseValues.OPTION_FULL_INVENTORY_SAVED, true);
        CollectorUtils.writeSettingLong(context, DatabaseValues.FULL_INVENTORY_NEXT_UPLOAD_TIME,
                now + CollectorSettings.getInventoryUploadIntervalDays(context) * 24 * 3600 * 1000);
    }
}
