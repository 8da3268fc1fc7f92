/*
 * Loads the app list for MoveToSdcardView off the UI thread. Back on the UI thread, it shows
 * displayedApps and refreshes the storage summary, buttons and empty view.
 */
package com.lanretro.monitor;

import android.os.AsyncTask;

final class MoveToSdcardTask extends AsyncTask
{

    final MoveToSdcardView view;

    private MoveToSdcardTask(MoveToSdcardView view)
    {
        super();
        this.view = view;
    }

    MoveToSdcardTask(MoveToSdcardView view, byte byte0)
    {
        this(view);
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        // taskRunning stays true from the start of loading until every post-load UI update has
        // run.
        view.taskRunning = true;
        view.loadApps();
        return Integer.valueOf(1);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        Integer integer = (Integer) obj;
        view.showApps(view.displayedApps);
        view.updateStorageSummary();
        view.updateButtons();
        view.updateEmptyView();
        view.taskRunning = false;
        super.onPostExecute(integer);
    }
}
