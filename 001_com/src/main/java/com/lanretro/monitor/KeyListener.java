package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Lets the delete button ask again once the back key closed its dialog.
 */
final class KeyListener implements DialogInterface.OnKeyListener {
    final ApkDetails details;

    KeyListener(ApkDetails details) {
        this.details = details;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            details.deleteInProgress = 0;
        }
        return false;
    }
}
