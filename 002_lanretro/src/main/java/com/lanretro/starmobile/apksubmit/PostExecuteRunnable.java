package com.lanretro.starmobile.apksubmit;

class PostExecuteRunnable<Params, Progress, Result> implements Runnable {
    private final AsyncThread<Params, Progress, Result> mTask;
    private final Result mResult;

    PostExecuteRunnable(AsyncThread<Params, Progress, Result> task, Result result) {
        mTask = task;
        mResult = result;
    }

    public void run() {
        mTask.onPostExecute(mResult);
    }
}
