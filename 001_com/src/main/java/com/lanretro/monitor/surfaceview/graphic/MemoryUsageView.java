package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The live memory graph of the memory tab, redrawn every interval by a {@link MemoryRefreshTask}.
 */
public class MemoryUsageView extends SurfaceView {
    final Object lock = new Object();
    final long interval = 2000L;
    private volatile boolean running = false;
    private final MemoryUsageGraphic graphic;

    public MemoryUsageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        graphic = new MemoryUsageGraphic(context);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        MemoryRefreshTask task = new MemoryRefreshTask(this, (byte) 0);
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public void stop() {
        running = false;
        synchronized (lock) {
            lock.notify();
        }
    }

    boolean isRunning() {
        return running;
    }

    void renderFrame() {
        graphic.setup(getContext());
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            graphic.drawContent(getContext(), canvas);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
