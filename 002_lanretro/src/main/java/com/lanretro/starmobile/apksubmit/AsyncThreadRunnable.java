package com.lanretro.starmobile.apksubmit;

import android.os.Handler;

class AsyncThreadRunnable<Params, Progress, Result> implements Runnable {
    private final AsyncThread<Params, Progress, Result> mTask;
    private final Params[] mParams;
    private final Handler mHandler;

    AsyncThreadRunnable(AsyncThread<Params, Progress, Result> task, Params[] params, Handler handler) {
        mTask = task;
        mParams = params;
        mHandler = handler;
    }

    public void run() {
        mTask.runInBackground(mParams, mHandler);
    }
}
