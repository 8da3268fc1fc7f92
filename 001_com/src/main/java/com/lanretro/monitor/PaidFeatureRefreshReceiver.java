/*
 * Broadcast receiver that finishes PaidFeatureListView when the refresh action arrives; any other
 * action is ignored.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PaidFeatureRefreshReceiver extends BroadcastReceiver {

    final PaidFeatureListView view;

    PaidFeatureRefreshReceiver(PaidFeatureListView view)
    {
        super();
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Comparing from the constant side means a null action simply fails the match.
        if ("com.symantect.monitor.view.refresh.action".equals(intent.getAction())) {
            view.finish();
        }
    }
}
