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
 * A live graph drawn on a surface, redrawn every interval by its refresh task while it runs.
 */
public abstract class UsageGraphView extends SurfaceView {
    final Object lock = new Object();
    final long interval = 2000L;
    private volatile boolean running = false;
    private final BaseGraphic graphic;

    UsageGraphView(Context context, AttributeSet attrs, BaseGraphic graphic) {
        super(context, attrs);
        this.graphic = graphic;
    }

    /** The task that calls {@link #renderFrame()} every interval while the graph runs. */
    abstract AsyncTask<Object, Object, ?> newRefreshTask();

    public void start() {
        if (running) {
            return;
        }
        running = true;
        AsyncTask<Object, Object, ?> task = newRefreshTask();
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
