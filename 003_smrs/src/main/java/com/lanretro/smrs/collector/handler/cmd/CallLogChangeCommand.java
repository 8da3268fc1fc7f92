package com.lanretro.smrs.collector.handler.cmd;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.util.CollectorUtils;

import java.util.Map;

public class CallLogChangeCommand extends CollectorCommand {

    @Override
    protected void execute(Context context, CommandArgument cmdArgs) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED) {
            processCallChanged(context);
        }
    }

    private void processCallChanged(Context context) {
        long max_id = CollectorUtils.readSettingLong(context, "call_outgoing_max_id", 0);
        Map<String, Long> results = CollectorUtils.getOutgoingCallCountAndMaxId(context, max_id);
        long new_max_id = results.get("maxId");

        if (new_max_id != 0) {
            CollectorUtils.writeSettingLong(context, "call_outgoing_max_id", new_max_id);
        }

        long count = results.get("count");
        count += CollectorUtils.readSettingLong(context, "call_outgoing_COUNT", 0);
        CollectorUtils.writeSettingLong(context, "call_outgoing_COUNT", count);

        max_id = CollectorUtils.readSettingLong(context, "call_incoming_max_id", 0);
        results = CollectorUtils.getIncomingCallCountAndMaxId(context, max_id);
        new_max_id = results.get("maxId");

        if (new_max_id != 0) {
            CollectorUtils.writeSettingLong(context, "call_incoming_max_id", new_max_id);
        }

        count = results.get("count").intValue();
        count += CollectorUtils.readSettingLong(context, "call_incoming_COUNT", 0);
        CollectorUtils.writeSettingLong(context, "call_incoming_COUNT", count);
    }
}
