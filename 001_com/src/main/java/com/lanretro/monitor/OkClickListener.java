package com.lanretro.monitor;

import android.view.View;

import com.lanretro.monitor.apps.PackageData;

import java.io.File;

/**
 * Deletes the chosen apk file once the user confirms.
 */
final class OkClickListener implements View.OnClickListener {
    final ApkDetails details;
    final PackageData item;
    final CheckBoxDialog dialog;

    OkClickListener(ApkDetails details, PackageData item, CheckBoxDialog dialog) {
        this.details = details;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        new File(item.file).delete();
        details.ds.removeData(item.file);
        details.deleteInProgress = 0;
        dialog.dismiss();
        details.refreshChoices();
    }
}
