/*
 * Background task that fills the activity's usage entries, sorts them and records entry 0's value
 * as maxUsage. Then, on the UI thread, it builds or shows the content view and refreshes the list
 * and chart through UpdateUsageListRunnable.
 */
package com.lanretro.monitor;

import android.os.AsyncTask;
import android.view.View;

final class BatteryUsageLoadTask extends AsyncTask
{
    final NetworkUsageChartActivity activity;

    private BatteryUsageLoadTask(NetworkUsageChartActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor over the
     * private one.
     */
    BatteryUsageLoadTask(NetworkUsageChartActivity activity, byte byte0)
    {
        this(activity);
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        NetworkUsageChartActivity.loadUsageEntries(activity, activity);
        activity.sortUsageEntries();
        if (activity.usageEntries != null && activity.usageEntries.size() > 0)
        {
            // Entry 0 is taken as the maximum, which depends on the sort just above ordering
            // largest first; with no entries, maxUsage is left unchanged.
            activity.maxUsage = ((AppUsageEntry) activity.usageEntries.get(0)).usageValue;
        }
        return Integer.valueOf(1);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        Integer integer = (Integer) obj;
        activity.loading = false;
        // The content view is built lazily the first time loading completes.
        if (activity.contentView == null)
        {
            activity.initContentView();
        }
        activity.contentView.setVisibility(View.VISIBLE);
        activity.runOnUiThread(new UpdateUsageListRunnable(this));
        super.onPostExecute(integer);
    }
}
