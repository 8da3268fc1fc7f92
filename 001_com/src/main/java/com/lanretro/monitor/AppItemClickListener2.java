package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

final class AppItemClickListener2 implements AdapterView.OnItemClickListener 
{
    private final AppListView listView;

    AppItemClickListener2(final AppListView listView)
    {
        this.listView = listView;
    }

    @Override
    public final void onItemClick(final AdapterView<?> listView,
                                  final View itemView,
                                  final int selectIndex,
                                  final long id) 
    {
        this.listView.selectedIndex = selectIndex;
        this.listView.copyAdapter.setSelectedIndex(this.listView.selectedIndex);
        this.listView.copyAdapter.notifyDataSetChanged();
    }
}
