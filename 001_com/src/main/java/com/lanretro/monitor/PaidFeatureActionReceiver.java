/*
 * Broadcast receiver for PaidFeatureListView that handles two actions. One closes the progress
 * dialog and the screen; the other starts a purchase through a billing class looked up by
 * reflection.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.licensemanager.ReflectionManager;

final class PaidFeatureActionReceiver extends BroadcastReceiver {

    final PaidFeatureListView view;

    PaidFeatureActionReceiver(PaidFeatureListView view)
    {
        super();
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // On the dismiss-dialog action, the progress dialog is closed before the screen finishes.
        if ("com.lanretro.monitor.view.dismiss.dialog".equals(intent.getAction()))
        {
            PaidFeatureListView.dismissProgressDialog(view);
            view.finish();
        }
        else if ("com.lanretro.monitor.license.init.purchase".equals(intent.getAction()))
        {
            // The looked-up instance replaces whatever the shared static iabClass held before, and
            // requestPurchaseItem is called on it with the activity and a fixed string.
            PaidFeatureListView.iabClass = ReflectionManager
                    .getIABClassInstance("com.lanretro.licensemanager.samsunginappbilling.iab.PlasmaBillingSender");
            ReflectionManager.invokeMethod(PaidFeatureListView.iabClass, "requestPurchaseItem",
                    new Class[] { Activity.class, String.class }, new Object[] { view,
                            "000000053223" });
        }
    }
}
