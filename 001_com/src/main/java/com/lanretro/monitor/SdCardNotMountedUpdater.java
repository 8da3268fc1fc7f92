/*
 * Posted when external storage cannot be read: it shows a short toast and hides the progress
 * indicator and the status text.
 */
package com.lanretro.monitor;

import android.view.View;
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
    Toast.makeText(task.installer, R.string.sd_card_not_mounted, Toast.LENGTH_SHORT).show();
    task.installer.progress.setVisibility(View.GONE);
    task.installer.statusText.setVisibility(View.INVISIBLE);
  }
}
