package com.lanretro.smrs.collector;

import android.content.Context;

import com.lanretro.starmobile.ncw_if.CollectorFactory;

/**
 * Entry point the loader calls in the collector jar.
 */
public class CollectorEntryPoint {

    public static CollectorFactory getEngineFactory(Context context) {
        return new EngineFactory(context);
    }
}
