/*
 * Closes the clear-data confirmation dialog without clearing anything when its cancel control is
 * clicked.
 */
package com.lanretro.monitor;

import android.view.View;

final class ClearDataCancelListener implements View.OnClickListener {
    final UsageStatsSettings settings;

    ClearDataCancelListener(UsageStatsSettings settingsView) {
        settings = settingsView;
    }

    @Override
    public final void onClick(View v) {
        settings.confirmDialog.dismiss();
    }
}
