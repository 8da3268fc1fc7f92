/*
 * Loads package details off the UI thread and then displays them. doInBackground calls
 * loadPackageInfo on a worker thread and always returns 1. onPostExecute, which runs on the UI
 * thread, posts DetailsApplyRunnable when it receives that code.
 */
package com.lanretro.monitor;

import android.os.AsyncTask;

final class DetailsLoadTask extends AsyncTask<Object, Void, Integer> {
    final AppDetailsView view;

    private DetailsLoadTask(final AppDetailsView outerView) {
        this.view = outerView;
    }

    DetailsLoadTask(final AppDetailsView outerView, byte arg) {
        this(outerView);
    }

    @Override
    protected final Integer doInBackground(final Object[] obj) {
        int analysisCode = 1;
        view.loadPackageInfo();
        return analysisCode;
    }

    @Override
    protected final void onPostExecute(final Integer result) {
        int analysisCode = result.intValue();
        if (analysisCode == 1) {
            // runOnUiThread runs the runnable at once when already on the UI thread, as is the
            // case in onPostExecute.
            view.runOnUiThread(new DetailsApplyRunnable(this));
        }

        // Call super.
        super.onPostExecute(result);
    }
}
