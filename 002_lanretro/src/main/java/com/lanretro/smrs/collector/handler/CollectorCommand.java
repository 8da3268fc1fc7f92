/*
 * Base class for collector commands: executeCmd stores the arguments and then calls the subclass's
 * execute. In debug mode it logs matching start and end lines around that call, except for the
 * full-inventory and monitor-item log commands.
 */
package com.lanretro.smrs.collector.handler;

import android.content.Context;
import android.util.Log;

import com.lanretro.smrs.collector.handler.cmd.LogMonitorItemCommand;
import com.lanretro.smrs.collector.handler.cmd.SaveFullInventoryCommand;
import com.lanretro.smrs.util.SmrsUtils;

public abstract class CollectorCommand {
	protected CommandArgument cmdArgs = null;

	public void executeCmd(Context context, CommandArgument cmdArgs) {
		// Stored before isDebug runs, because isDebug reads this field.
		this.cmdArgs = cmdArgs;
		// Gives 1 to 7 from the current second; e.g. 1,000,000 s mod 7 is 1, so cnt is 2, giving
		// ">>Start " and "<<End ", so each start line can be paired with its end line.
		int cnt = (int)(System.currentTimeMillis() / 1000 % 7) + 1;
		String prefixStr = "";
		String suffixStr = "";
		if (isDebug()) {
			for (int i = 0; i < cnt; i++) {
				prefixStr = prefixStr + ">";
				suffixStr = suffixStr + "<";
			}
			prefixStr = prefixStr + "Start ";
			suffixStr = suffixStr + "End ";
			if (!this.getClass().equals(SaveFullInventoryCommand.class) && !this.getClass().equals(LogMonitorItemCommand.class)) {
				log(context, Log.INFO, prefixStr + context.getPackageName() + "(30320013):" +  this.getClass().getSimpleName());
			}
		}
		execute(context, cmdArgs);
		// isDebug is checked again after execute, so the end line depends on the arguments still
		// held in cmdArgs.
		if (isDebug() && !this.getClass().equals(SaveFullInventoryCommand.class) && !this.getClass().equals(LogMonitorItemCommand.class)) {
			log(context, Log.INFO, suffixStr + context.getPackageName() + "(30320013):" +  this.getClass().getSimpleName());
		}
	}

	protected static void log(Context context, int level, String message) {
		log(context, level, message, null);
	}

	protected static void log(Context context, int level, String message, Throwable t) {
		SmrsUtils.log(context, level, null, message, t);
	}

	/**
	 * Returns false when no arguments or no collector arguments were given.
	 */
	protected boolean isDebug() {
		if ((cmdArgs != null) && (cmdArgs.mCollectorArgs != null)) {
			return cmdArgs.mCollectorArgs.debug;
		}
		return false;
	}

	protected abstract void execute(Context context, CommandArgument cmdArgs);
}
