package com.lanretro.monitor;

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
    task.installer.progress.setVisibility(0);
    task.installer.statusText.setVisibility(0);
    if (task.installer.cacheManager.isCacheFresh())
    	task.installer.statusText.setText(R.string.restoring_from_cache);
    else
    	task.installer.statusText.setText(R.string.scanning);
  }
}
