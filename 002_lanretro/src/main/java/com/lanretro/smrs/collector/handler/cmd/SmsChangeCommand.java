package com.lanretro.smrs.collector.handler.cmd;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.util.CollectorUtils;

import java.util.Map;

public class SmsChangeCommand extends CollectorCommand {

    @Override
    protected void execute(Context context, CommandArgument cmdArgs) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            processSmsChanged(context);
        }
    }

    private void processSmsChanged(Context context) {
        long max_id = CollectorUtils.readSettingLong(context, "sms_out_going_max_id", 0);
        Map<String, Long> results = CollectorUtils.getOutgoingSmsCountAndMaxId(context, max_id);
        long new_max_id = results.get("maxId");

        if (new_max_id != 0) {
            CollectorUtils.writeSettingLong(context, "sms_out_going_max_id", new_max_id);
        }

        long count = results.get("count");
        count += CollectorUtils.readSettingLong(context, "sms_out_going_COUNT", 0);
        CollectorUtils.writeSettingLong(context, "sms_out_going_COUNT", count);

        max_id = CollectorUtils.readSettingLong(context, "sms_incoming_max_id", 0);
        results = CollectorUtils.getIncomingSmsCountAndMaxId(context, max_id);
        new_max_id = results.get("maxId");

        if (new_max_id != 0) {
            CollectorUtils.writeSettingLong(context, "sms_incoming_max_id", new_max_id);
        }

        count = results.get("count");
        count += CollectorUtils.readSettingLong(context, "sms_incoming_COUNT", 0);
        CollectorUtils.writeSettingLong(context, "sms_incoming_COUNT", count);
    }
}
