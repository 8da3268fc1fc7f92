package com.lanretro.monitor;

import android.widget.Toast;

final class SdCardNotMountedUpdater
  implements Runnable
{
  final HouseKeeperTask task;

  SdCardNotMountedUpdater(HouseKeeperTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    Toast.makeText(task.installer, R.string.sd_card_not_mounted, 0).show();
    task.installer.progress.setVisibility(8);
    task.installer.statusText.setVisibility(4);
  }
}
