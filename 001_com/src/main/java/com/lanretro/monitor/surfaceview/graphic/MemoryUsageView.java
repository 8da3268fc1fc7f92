package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

/**
 * The live memory graph of the memory tab, redrawn every interval by a {@link MemoryRefreshTask}.
 */
public class MemoryUsageView extends UsageGraphView {

    public MemoryUsageView(Context context, AttributeSet attrs) {
        super(context, attrs, new MemoryUsageGraphic(context));
    }

    @Override
    AsyncTask<Object, Object, ?> newRefreshTask() {
        return new MemoryRefreshTask(this, (byte) 0);
    }
}
