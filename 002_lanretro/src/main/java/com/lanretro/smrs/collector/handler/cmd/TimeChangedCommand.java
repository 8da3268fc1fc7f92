package com.lanretro.smrs.collector.handler.cmd;

import android.content.Context;

import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.util.CollectorUtils;

public class TimeChangedCommand extends CollectorCommand {

    @Override
    protected void execute(Context context, CommandArgument cmdArgs) {
        CollectorUtils.notifyTimeChanged(context);
    }
}
