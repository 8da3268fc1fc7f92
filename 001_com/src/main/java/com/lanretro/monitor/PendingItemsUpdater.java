/*
 * Appends queued groups to the visible list on the UI thread, emptying the queue under its own
 * lock, then refreshes the adapter.
 */
package com.lanretro.monitor;

import java.util.LinkedList;

final class PendingItemsUpdater
  implements Runnable
{
  final ApkInstaller installer;
  final LinkedList pending;

  PendingItemsUpdater(ApkInstaller installer, LinkedList pending)
  {
    this.installer = installer;
    this.pending = pending;
  }

  public final void run()
  {
    synchronized (pending)
    {
      installer.visibleGroups.addAll(pending);
      pending.clear();
    }
    ((ApkListAdapter)installer.listView.getAdapter()).notifyDataSetChanged();
  }
}
