/*
 * Cancels the plan dialog and, when the check box is ticked, passes "0" to onTrafficAlert.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.CheckBox;

final class NoRemindCancelListener implements View.OnClickListener 
{
    private final BaseUsageStats stats;
    private final CheckBox cb;

    NoRemindCancelListener(final BaseUsageStats stats,
        final CheckBox cb) 
    {
        this.stats = stats;
        this.cb = cb;
    }

    @Override
    public final void onClick(final View v) 
    {
        stats.planDialog.cancel();
        // An unticked box leaves the alert setting untouched.
        if (cb.isChecked()) {
            stats.onTrafficAlert(stats, "0");
        }
    }
}
