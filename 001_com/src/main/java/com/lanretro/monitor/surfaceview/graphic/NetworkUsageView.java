package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * The live up/down speed graph of the network tab; it runs while its surface exists.
 */
public class NetworkUsageView extends UsageGraphView implements SurfaceHolder.Callback {

    public NetworkUsageView(Context context, AttributeSet attrs) {
        super(context, attrs, new NetworkUsageGraphic(context));
        getHolder().addCallback(this);
    }

    @Override
    AsyncTask<Object, Object, ?> newRefreshTask() {
        return new NetworkRefreshTask(this, (byte) 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }
}
