/*
 * Broadcast receiver that restyles the OverageProtectionView tabs when the refresh action arrives.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TabWidget;

final class OverageRefreshReceiver extends BroadcastReceiver {

	final OverageProtectionView view;

	OverageRefreshReceiver(OverageProtectionView view )
    {
        super();
        this.view= view;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The tab widget is fetched before the action is checked, so tabHost must be set even when
        // other actions arrive.
        TabWidget tabs = view.tabHost.getTabWidget();
        if ("com.symantect.monitor.view.refresh.action".equals(intent.getAction()))
        {
        	view.updateTabStyles(context, tabs);
        }
    }
}
