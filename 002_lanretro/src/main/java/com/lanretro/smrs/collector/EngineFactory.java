package com.lanretro.smrs.collector;

import android.content.Context;

import com.lanretro.starmobile.ncw_if.CollectorFactory;
import com.lanretro.starmobile.ncw_if.CollectorInterface;

class EngineFactory implements CollectorFactory {
    private final Context mContext;

    EngineFactory(Context context) {
        mContext = context;
    }

    public CollectorInterface createInstance() {
        return new Collector(mContext);
    }
}
