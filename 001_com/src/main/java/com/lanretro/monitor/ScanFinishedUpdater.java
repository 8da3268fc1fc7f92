/*
 * Runs on the UI thread once the scan ends: rebuilds the visible list from every group, sorts it
 * when it is not empty and refreshes the adapter.
 */
package com.lanretro.monitor;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.lanretro.monitor.apps.PackageData;

import java.util.ArrayList;
import java.util.Collections;

final class ScanFinishedUpdater
  implements Runnable
{
  final HouseKeeperTask task;

  ScanFinishedUpdater(HouseKeeperTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    task.installer.visibleGroups.clear();
    synchronized (task.installer.appGroups)
    {
      task.installer.visibleGroups.addAll(task.installer.appGroups.values());
    }
    if (task.installer.visibleGroups.size() > 0)
    {
      Collections.sort(task.installer.visibleGroups, task.installer.apkComparator);
      ((ApkListAdapter)task.installer.listView.getAdapter()).notifyDataSetChanged();
    }
    else if ("mounted".equals(Environment.getExternalStorageState()))
    {
      ((ApkListAdapter)task.installer.listView.getAdapter()).notifyDataSetChanged();
      // With no groups while storage is mounted, the user is told that no APKs exist, and the
      // cache data is replaced by an empty saved list.
      Toast.makeText(task.installer, R.string.no_apk_found, Toast.LENGTH_LONG).show();
      task.installer.cacheManager.clearData();
      task.installer.cacheManager.saveData(new ArrayList<PackageData>());
    }
    else
    {
      ((ApkListAdapter)task.installer.listView.getAdapter()).notifyDataSetChanged();
    }
    // From here on, ApkListAdapter may request icons.
    task.installer.listReady = true;
    // Without cached APKs no FileScanService was started, so the progress UI is hidden; otherwise
    // the status reads syncing.
    if (!task.installer.hasSdCardApks)
    {
      task.installer.progress.setVisibility(View.GONE);
      task.installer.statusText.setVisibility(View.INVISIBLE);
    }
    else
    {
      task.installer.statusText.setText(R.string.syncing);
    }
    task.installer.searchBox.setEnabled(true);
    task.installer.scanning = false;
  }
}
