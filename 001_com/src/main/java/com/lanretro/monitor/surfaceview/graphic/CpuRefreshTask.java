package com.lanretro.monitor.surfaceview.graphic;

import android.os.AsyncTask;

final class CpuRefreshTask extends AsyncTask<Object, Object, Integer> {
    final CpuUsageView owner;

    CpuRefreshTask(CpuUsageView owner) {
        this.owner = owner;
    }

    @Override
    protected final Integer doInBackground(Object... params) {
        while (owner.isRunning()) {
            try {
                synchronized (owner.lock) {
                    owner.lock.wait(owner.interval);
                }
            } catch (InterruptedException iex) {
                iex.printStackTrace();
            }
            if (!owner.isRunning()) {
                break;
            }
            owner.renderFrame();
        }
        return 1;
    }
}
