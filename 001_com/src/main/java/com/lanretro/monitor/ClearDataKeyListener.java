/*
 * Dismisses the clear-data dialog when the back key is pressed.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ClearDataKeyListener implements DialogInterface.OnKeyListener {
    final UsageStatsSettings settings;

    ClearDataKeyListener(UsageStatsSettings settingsView) {
        settings = settingsView;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        // Returning false leaves every key event unconsumed, including back, so normal dialog key
        // handling still runs.
        return false;
    }
}
