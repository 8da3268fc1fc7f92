/*
 * Goes back to the start screen, clearing activities above it, and closes the installer screen.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.view.View;

final class HomeClickListener implements View.OnClickListener {
    final ApkInstaller installer;

    HomeClickListener(ApkInstaller apkInstaller) {
        installer = apkInstaller;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(installer, StartActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing StartActivity in the task by finishing
        // the activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        installer.startActivity(intent);
        installer.finish();
    }
}
