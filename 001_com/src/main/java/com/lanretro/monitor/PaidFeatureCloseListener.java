/*
 * Close button handler that sends PaidFeatureListView's refresh broadcast and then finishes that
 * screen.
 */
package com.lanretro.monitor;

import android.view.View;

final class PaidFeatureCloseListener implements View.OnClickListener
{

    final PaidFeatureListView view;

    PaidFeatureCloseListener( PaidFeatureListView view )
    {
        super();
        this.view = view;
    }


    @Override
    public void onClick( View arg0 )
    {
        view.sendRefreshBroadcast();
        view.finish();
    }
}
