/*
 * Loads the app list in the background by refreshing running process data and reloading the cursor
 * with the current filterFlag. Back on the UI thread it sets a new AppListAdapter on the list,
 * updates the count bar and sets killAlertShowing to 1.
 */
package com.lanretro.monitor;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

final class AppListLoadTask extends AsyncTask
{
    private final AppListView listView;

    AppListLoadTask(final AppListView listView)
    {
        this.listView = listView;
    }

    @Override
    protected final Object doInBackground(final Object[] params) 
    {
        return loadData();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        super.onPostExecute((Integer) result);
        try 
        {
            listView.listView.setAdapter(new AppListAdapter(
                listView, listView, R.layout.app_list_item, listView.cursor));
            listView.updateCountBar();
        } catch (Resources.NotFoundException e) 
        {
            Log.e("AppListView", "Name Not Found" + e.getMessage());
        }
        // Set even when creating the adapter failed with a missing resource.
        listView.killAlertShowing = 1;
    }

    private Integer loadData()
    {
        // Index and null errors during the load are logged and swallowed, so the task still
        // returns 1 and onPostExecute runs with whatever cursor is in place.
        try
        {
            listView.refreshRunningProcesses(listView);
            listView.reloadCursor(listView.filterFlag);
        } catch (IndexOutOfBoundsException e)
        {
            Log.e("AppListView", "Index not found" + e.getMessage());
        } catch (NullPointerException e) 
        {
            Log.e("AppListView", "Object is null: " + e.getMessage());
        }
        return 1;
    }
}
