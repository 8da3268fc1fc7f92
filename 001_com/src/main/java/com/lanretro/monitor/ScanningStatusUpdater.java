/*
 * Shows progress and status on the UI thread when the scan starts, and the text tells whether the
 * fresh cache is being restored or storage is being scanned.
 */
package com.lanretro.monitor;

import android.view.View;

final class ScanningStatusUpdater
  implements Runnable
{
  final HouseKeeperTask task;

  ScanningStatusUpdater(HouseKeeperTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    task.installer.progress.setVisibility(View.VISIBLE);
    task.installer.statusText.setVisibility(View.VISIBLE);
    if (task.installer.cacheManager.isCacheFresh())
    	task.installer.statusText.setText(R.string.restoring_from_cache);
    else
    	task.installer.statusText.setText(R.string.scanning);
  }
}
