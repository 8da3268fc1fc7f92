/*
 * Confirms clearing usage data by starting a ClearDataTask in the background and closing the
 * confirmation dialog.
 */
package com.lanretro.monitor;

import android.view.View;

final class ClearDataClickListener implements View.OnClickListener {
    final UsageStatsSettings settings;

    ClearDataClickListener(UsageStatsSettings settingsView) {
        settings = settingsView;
    }

    @Override
    public final void onClick(View v) {
        // The byte argument only selects the constructor visible to this package.
        new ClearDataTask(settings, (byte)0).execute();
        settings.confirmDialog.dismiss();
    }
}
