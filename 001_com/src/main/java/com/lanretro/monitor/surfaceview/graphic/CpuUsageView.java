package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

/**
 * The live CPU graph of the CPU tab, redrawn every interval by a {@link CpuRefreshTask}; paused, it
 * neither samples nor draws.
 */
public class CpuUsageView extends UsageGraphView {
    private volatile boolean paused = false;

    public CpuUsageView(Context context, AttributeSet attrs) {
        super(context, attrs, new CpuUsageGraphic(context));
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    @Override
    AsyncTask<Object, Object, ?> newRefreshTask() {
        return new CpuRefreshTask(this);
    }

    @Override
    void renderFrame() {
        if (!paused) {
            super.renderFrame();
        }
    }
}
