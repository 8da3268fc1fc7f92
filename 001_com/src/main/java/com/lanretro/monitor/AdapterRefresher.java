/*
 * Posted as a Runnable to tell the list adapter its data changed, which also records the
 * installer's last update time.
 */
package com.lanretro.monitor;

final class AdapterRefresher
  implements Runnable
{
  final ApkInstaller installer;

  AdapterRefresher(ApkInstaller installer)
  {
    this.installer = installer;
  }

  public final void run()
  {
    ((ApkListAdapter)installer.listView.getAdapter()).notifyDataSetChanged();
  }
}
