package com.lanretro.smrs.collector.handler;

import android.content.Intent;

import com.lanretro.starmobile.ncw_if.CollectorArgument;

/**
 * Wrapper class for the argument should be passed down along with the command
 */
public final class CommandArgument {
    /**
     * Derived from start command service
     */
    public Intent mIntent;
    /**
     * Information should be available from the NCW caller process
     */
    public CollectorArgument mCollectorArgs;
}
