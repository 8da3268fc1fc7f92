/*
 * Opens the settings screen on tab 1 from a BaseUsageStats screen, the same tab the plan dialog's
 * confirm button opens.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener
{
    private final BaseUsageStats stats;

    SettingsClickListener(final BaseUsageStats stats)
    {
        this.stats = stats;
    }

    @Override
    public final void onClick(final View v)
    {
        Intent intent = new Intent(stats, SettingsTabView.class);
        intent.putExtra("tab_view_index", 1);
        stats.startActivity(intent);
    }
}
