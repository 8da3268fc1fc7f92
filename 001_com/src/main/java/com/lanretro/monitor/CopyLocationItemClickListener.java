/*
 * Records the tapped row as AppListView.selectedIndex and mirrors it into copyAdapter, then
 * redraws the list so the new choice shows.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

final class CopyLocationItemClickListener implements AdapterView.OnItemClickListener 
{
    private final AppListView listView;

    CopyLocationItemClickListener(final AppListView listView)
    {
        this.listView = listView;
    }

    @Override
    public final void onItemClick(final AdapterView<?> listView,
                                  final View itemView,
                                  final int selectIndex,
                                  final long id) 
    {
        // AppChoiceClickListener later reads this index to pick the APK path, so it must stay in
        // step with the adapter's selection.
        this.listView.selectedIndex = selectIndex;
        this.listView.copyAdapter.setSelectedIndex(this.listView.selectedIndex);
        this.listView.copyAdapter.notifyDataSetChanged();
    }
}
