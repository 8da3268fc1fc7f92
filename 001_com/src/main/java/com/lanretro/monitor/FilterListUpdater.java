/*
 * Runs on the UI thread after new groups are inserted, rebuilding the visible list and then
 * refreshing the adapter.
 */
package com.lanretro.monitor;

import com.lanretro.monitor.utils.MonitorUtils;

import java.util.Collections;

final class FilterListUpdater
  implements Runnable
{
  final HouseKeeperTask task;

  FilterListUpdater(HouseKeeperTask t)
  {
    task = t;
  }

  public final void run()
  {
    // With a blank search box, all groups are copied under the appGroups lock and sorted;
    // otherwise filterText is cleared and ApkInstaller.applyFilter takes over.
    if (MonitorUtils.isEmpty((CharSequence) task.installer.searchBox.getText().toString().trim()))
    {
      task.installer.visibleGroups.clear();
      synchronized (task.installer.appGroups)
      {
        task.installer.visibleGroups.addAll(task.installer.appGroups.values());
      }
      Collections.sort(task.installer.visibleGroups, task.installer.apkComparator);
    }
    else
    {
      task.installer.filterText = "";
      ApkInstaller.applyFilter(task.installer);
    }
    ((ApkListAdapter)task.installer.listView.getAdapter()).notifyDataSetChanged();
  }
}
