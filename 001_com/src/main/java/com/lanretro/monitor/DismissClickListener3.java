package com.lanretro.monitor;

import android.view.View;

final class DismissClickListener3 implements View.OnClickListener {
    final UsageStatsSettings settings;

    DismissClickListener3(UsageStatsSettings settingsView) {
        settings = settingsView;
    }

    @Override
    public final void onClick(View v) {
        settings.confirmDialog.dismiss();
    }
}
