package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class NoOpKeyListener implements DialogInterface.OnKeyListener {
    final StartActivity activity;
    
    NoOpKeyListener(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
