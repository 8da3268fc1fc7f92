/*
 * Applies a tapped period. It saves the position as pendingUpdates so the next opening checks that
 * row, calls selectPeriod with it, clears the open flag and closes the dialog.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

final class CycleItemClickListener implements
        AdapterView.OnItemClickListener
{
    private final CycleDialogClickListener parent;

    CycleItemClickListener(final CycleDialogClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onItemClick(final AdapterView<?> arg0,
            final View arg1, final int arg2, final long arg3)
    {
        parent.stats.pendingUpdates = arg2;
        parent.stats.selectPeriod(arg2);
        parent.stats.usagePeriodLayout = false;
        parent.stats.usageDialog.dismiss();
    }
}
