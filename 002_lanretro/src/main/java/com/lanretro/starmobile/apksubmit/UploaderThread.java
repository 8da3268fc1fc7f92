/*
 * Background task that runs one scheduled upload pass and reports how it ended as a state code.
 * onPreExecute marks the task running. doInBackground passes the task itself to
 * ApkUploader.doScheduledUpload, so the upload code can poll isCancelled, then pauses one second
 * and returns CANCELED or FINISH. onPostExecute stores that code as the final state, and
 * synchronized accessors let other threads read it.
 */
package com.lanretro.starmobile.apksubmit;

import android.content.Context;

import com.lanretro.util.CommonUtil;

/**
 * the UploaderThread inherits from AsyncThread As an AsyncTask
 *
 */
public class UploaderThread extends AsyncThread<UploaderThreadParam, Void, Integer>
{
    public UploaderThread()
    {
    }

    public final static int STATE_RUNNING = 3;

    public final static int STATE_FINISH = 2; // normal end

    public final static int STATE_ERROR = 1;

    public final static int STATE_CANCELED = 4;

    /**
     * Starts as STATE_FINISH, so a task that has not started reads as finished.
     */
    private int m_nState = STATE_FINISH;

    private UploaderThreadParam m_param;

    private String name = "THE_APK_SUBMIT_THREAD_NAME";

    private Context context = null;

    public synchronized int getState()
    {
        return m_nState;
    }

    public synchronized void setState(int nState)
    {
        m_nState = nState;
    }

    public static void setTriggerInterval(int nMin)
    {
    }

    public void setContext(Context ct)
    {
        context = ct;
    }

    @Override
    protected void onPreExecute()
    {
        setState(STATE_RUNNING);
    }

    @Override
    protected Integer doInBackground(UploaderThreadParam... datas)
    {
        // Only the first parameter is used; its getThread supplies the name logged below.
        m_param = datas[0];
        try
        {
            // do the scheduled upload; blocks until done
            ApkUploader.getInstance().doScheduledUpload(context, this);

            // self idle period;
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            // An interrupt during the upload or the sleep still falls through to the cancellation
            // check below.
            CommonUtil.logi("thread interrupted");
        }
        catch (Exception e1)
        {
            CommonUtil.logi("unexpected common exp found:", e1);
        }

        // normal exiting
        if (isCancelled())
        {
            CommonUtil.logi("thread cancelled in doInBackground:" + m_param.getThread().name);
            setState(STATE_CANCELED);
            return STATE_CANCELED;
        }
        else
        {
            CommonUtil.logi("thread exit in doInBackground:" + m_param.getThread().name);
            setState(STATE_FINISH);
            return STATE_FINISH;
        }
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // Every result goes through default and is stored unchanged.
        switch (result)
        {
        default:
            setState(result);
            break;
        }
        CommonUtil.logi("thread exit in PostExecute:" + name + " final state:" + getState());
    }
}
