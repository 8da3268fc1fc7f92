/*
 * Refreshes the data usage figures shown by BaseUsageStats from a background thread. It
 * reschedules alarms when collection is not due, waits briefly and starts a usage update unless
 * one is already running. It then reads mobile and Wi-Fi totals since the billing cycle start from
 * NetDataStore. Changed totals are stored in the data views, and a code-2 message is posted to
 * updateHandler so the screen redraws on the handler's thread.
 */
package com.lanretro.monitor;

import android.os.Message;
import android.util.Log;

import com.lanretro.monitor.model.NetDataStore;
import com.lanretro.monitor.receiver.BootCompletedReceiver;
import com.lanretro.monitor.utils.BillingCycle;
import com.lanretro.monitor.utils.UsageTracker;

final class UsageUpdateRunnable implements Runnable
{
    private final BaseUsageStats stats;

    UsageUpdateRunnable(final BaseUsageStats stats)
    {
        this.stats = stats;
    }

    @Override
    public final void run()
    {
        if (!BootCompletedReceiver.isCollectionDue(stats))
        {
            BootCompletedReceiver.setAlarms(stats);
        }
        // Short delay before reading the usage.
        try
        {
            // An interrupt only prints the trace, and the run goes on to read usage.
            Thread.sleep(500L);
        }   catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        try
        {
            // stats has not yet updated the usage stats.
            if (!UsageTracker.isUpdating()) 
            {
                // Mark usage dirty.
                UsageTracker.markUsageDirty();
                // Update usage
                UsageTracker.updateUsage(stats, false);
            }
            // Use a temporary helper to retrieve the latest usage.
            NetDataStore helper = new NetDataStore(stats);
            // Totals run from the cycle start returned here up to the current time.
            long start = BillingCycle.getCycleStartMillis(stats,
                    0);
            helper.openReadable();
            // Index 0 holds mobile usage and index 1 Wi-Fi usage; the roaming flag is passed into
            // the store's query.
            long[] netTotals = helper
                .getUsage(start, System.currentTimeMillis(),
                    stats.isRoaming());
            Log.e("updateThread",
                "updateThread launched. The "
                    + "netTotals are " + netTotals[0] + " and "
                    + netTotals[1]);
            // The store is closed before the views are updated, so it is not held open during the
            // comparisons.
            helper.close();
            if (netTotals != null)
            {
                final long mobileUsage = netTotals[0];
                final long wifiUsage = netTotals[1];
                // A message is sent only when a total changed: with 1200 stored and 1500 read,
                // 1500 is set and one redraw is posted, while equal values post nothing.
                if (mobileUsage != stats.mobileDataView.getUsedData())
                {
                    stats.mobileDataView.setUsedData(mobileUsage);
                    Message msg = stats.updateHandler
                            .obtainMessage();
                    msg.what = 2;
                    stats.updateHandler.sendMessage(msg);
                }
                // While roaming, the Wi-Fi value is left as it is, matching the handler, which
                // also skips the Wi-Fi redraw then.
                if (!stats.isRoaming())
                {
                    if (wifiUsage != stats.wifiDataView.getUsedData())
                    {
                        stats.wifiDataView.setUsedData(wifiUsage);
                        Message msg =
                            stats.updateHandler
                                .obtainMessage();
                        msg.what = 2;
                        stats.updateHandler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e)
        {
        	// catching the specific exception 
        	// SQLiteDatabaseLockedException.
        	Log.d("HouseKeeper", "Specific devices might have SQLiteDB" +
              " Locked leading to SQLiteDatabaseLockedException. Ignoring it", e);
        }
    }
}
