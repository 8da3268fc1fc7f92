package com.lanretro.smrs.collector.handler.cmd;

import android.content.Context;
import android.util.Log;

import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.util.SmrsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the lines smrsd logged into app_log_item and saves the crashes they report.
 */
public class LogMonitorItemCommand extends CollectorCommand {

    @Override
    protected void execute(Context context, CommandArgument cmdArgs) {
        File[] files = SmrsUtils.getLogItemDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    SmrsUtils.LoggedAppActivityInfo info = new SmrsUtils.LoggedAppActivityInfo();
                    if (SmrsUtils.processLoggedLine(context, line, info)) {
                        CollectorUtils.saveLoggedAppActivityInfo(context, info);
                    }
                }
            } catch (IOException e) {
                log(context, Log.WARN, "read log item fail:" + file.getName(), e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            file.delete();
        }
    }
}
