/*
 * Forwards the app count carried by the update_app_number_text broadcast to
 * AppManagerView.updateAppNumber.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AppNumberReceiver extends BroadcastReceiver
{
    private final AppManagerView view;

    AppNumberReceiver(final AppManagerView view)
    {
        this.view = view;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // Intents with any other action are ignored.
        if (intent != null
                && intent.getAction().equals(
                        "com.lanretro.monitor.update_app_number_text"))
        {
            // A missing app_number extra gives 0.
            final int number = intent.getIntExtra(
                    "app_number", 0);
            view.updateAppNumber(number);
        }
    }
}
