/*
 * Dialog button handler that closes the shared progress dialog and then finishes
 * PaidFeatureListView, whichever dialog and button fired it.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;

final class PaidFeatureDialogOkListener implements DialogInterface.OnClickListener
{

    final PaidFeatureListView view;

    PaidFeatureDialogOkListener( PaidFeatureListView view )
    {
        super();
        this.view = view;
    }


    @Override
    public void onClick( DialogInterface arg0, int arg1 )
    {
        PaidFeatureListView.dismissProgressDialog(view);
        view.finish();
    }
}
