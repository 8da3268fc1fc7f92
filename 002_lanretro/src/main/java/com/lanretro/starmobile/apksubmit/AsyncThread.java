package com.lanretro.starmobile.apksubmit;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a thread of its own, like AsyncTask, with onPreExecute on the caller's
 * thread and onPostExecute on the main thread.
 */
public abstract class AsyncThread<Params, Progress, Result> {
    private volatile boolean mCancelled = false;
    private Thread mThread = null;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        if (mayInterruptIfRunning && mThread != null) {
            mThread.interrupt();
        }
        return true;
    }

    public final AsyncThread<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        mThread = new Thread(new AsyncThreadRunnable<Params, Progress, Result>(this, params, handler));
        mThread.start();
        return this;
    }

    final void runInBackground(Params[] params, Handler handler) {
        final Result result = doInBackground(params);
        handler.post(new PostExecuteRunnable<Params, Progress, Result>(this, result));
    }
}
