package com.lanretro.smrs.collector.handler;

import android.content.Context;
import android.util.Log;

import com.lanretro.smrs.collector.handler.cmd.LogMonitorItemCommand;
import com.lanretro.smrs.collector.handler.cmd.SaveFullInventoryCommand;
import com.lanretro.smrs.util.SmrsUtils;

/**
 * Abstract base command class in Command Pattern. The extensions classes should
 * be talent executing some specific work in according to the request later
 */
public abstract class CollectorCommand {
    protected CommandArgument cmdArgs = null;

    public void executeCmd(Context context, CommandArgument cmdArgs) {
        this.cmdArgs = cmdArgs;
        // Generate random number 1 to 7 for padding logs
        int random = (int) (System.currentTimeMillis() / 1000 % 7) + 1;

        String prefixStr = "";
        String suffixStr = "";
        if (isDebug()) {
            for (int i = 0; i < random; i++) {
                prefixStr = prefixStr + ">";
                suffixStr = suffixStr + "<";
            }
            prefixStr = prefixStr + "Start ";
            suffixStr = suffixStr + "End ";

            if (!getClass().equals(SaveFullInventoryCommand.class)
                    &&
                    !getClass().equals(LogMonitorItemCommand.class)) {
                CollectorCommand.log(context, Log.INFO, prefixStr + context.getPackageName() + "(30310010):"
                        + getClass().getSimpleName());
            }
        }
        execute(context, cmdArgs);
        if (isDebug()) {
            if (!getClass().equals(SaveFullInventoryCommand.class)
                    &&
                    !getClass().equals(LogMonitorItemCommand.class)) {
                CollectorCommand.log(context, Log.INFO, suffixStr + context.getPackageName() + "(30310010):"
                        + getClass().getSimpleName());
            }
        }
    }

    protected static void log(Context context, int logLevel, String message) {
        log(context, logLevel, message, null);
    }

    protected static void log(Context context, int logLevel, String message, Throwable t) {
        SmrsUtils.log(context, logLevel, null, message, t);
    }

    /**
     * isDebug subclass should only override this method if the subclass is not
     * debuggable
     * 
     * @return boolean indicate if the command is debug, this is associated with
     *         getClass
     */
    protected boolean isDebug() {
        return cmdArgs == null || cmdArgs.mCollectorArgs == null ? false : cmdArgs.mCollectorArgs.debug;
    }

    /**
     * This should be the execution entry for sub commands
     * 
     * @param context
     * @param cmdArgs
     *            , the command related argument
     */
    protected abstract void execute(Context context, CommandArgument cmdArgs);
}
