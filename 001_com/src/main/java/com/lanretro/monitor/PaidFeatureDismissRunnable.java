/*
 * Runnable that the AM_INAPP purchase path hands to showLicenseDialog; it sends the refresh
 * broadcast, then finishes PaidFeatureListView.
 */
package com.lanretro.monitor;

public final class PaidFeatureDismissRunnable implements Runnable
{
    final PaidFeatureListView view;

    public PaidFeatureDismissRunnable(PaidFeatureListView view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        view.sendRefreshBroadcast();
        view.finish();
    }
}
