/*
 * Confirms the plan dialog by opening settings on tab 1. It then passes "0" to onTrafficAlert with
 * a toast if the check box is ticked, or "1" otherwise, and cancels the dialog.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

final class NoRemindConfirmListener implements View.OnClickListener 
{
    private final BaseUsageStats stats;
    private final CheckBox cb;

    NoRemindConfirmListener(final BaseUsageStats stats,
        final CheckBox cb) 
    {
        this.stats = stats;
        this.cb = cb;
    }

    @Override
    public final void onClick(final View v) 
    {
        Intent intent = new Intent(stats, SettingsTabView.class);
        intent.putExtra("tab_view_index", 1);
        stats.startActivity(intent);

        // Unlike the cancel path, both outcomes write a value here.
        if (cb.isChecked()) 
        {
            stats.onTrafficAlert(stats, "0");
            Toast.makeText(stats, R.string.no_button_toast,
                    Toast.LENGTH_LONG).show();
        } else 
        {
            stats.onTrafficAlert(stats, "1");
        }
        stats.planDialog.cancel();
    }
}
