/*
 * Handles a pick in the auto-kill dialog. A new choice cancels the current schedule, then either
 * saves "-1" for the first entry or schedules auto kill with the chosen hour interval and saves
 * that hour count.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.SettingsStore;

final class PerformanceItemClickListener implements AdapterView.OnItemClickListener
{
    final PerformanceView view;
    final int currentIndex;

    PerformanceItemClickListener(PerformanceView view, int currentIndex)
    {
        super();
        this.view = view;
        this.currentIndex = currentIndex;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        this.view.findViewById(R.id.auto_kill_button);
        // Picking the index that is already current changes nothing, but the dialog still closes.
        if (currentIndex != position)
        {
            // The first entry turns auto kill off
            if (position == 0)
            {
                AppActions.cancelAutoKill(this.view);
                SettingsStore.setAutoKill(this.view, "-1");
            }
            else
            {
                // The entry text is parsed as an hour count: an entry of "3" schedules
                // MonitorUtils.ONE_HOUR_MS * 3 and saves "3".
                int hour = NumberFormatUtils.parseInt(this.view.autoKillValues[position]);
                // The old schedule is cancelled before rescheduling, so the new interval replaces
                // it.
                AppActions.cancelAutoKill(this.view);
                AppActions.scheduleAutoKill(this.view, MonitorUtils.ONE_HOUR_MS * hour);
                SettingsStore.setAutoKill(this.view, String.valueOf(hour));
            }
            this.view.clickedButtonId = -1;
            // Notifying the adapter redraws the list so it shows the new selection.
            this.view.autoKillAdapter.notifyDataSetChanged();
        }
        this.view.autoKillDialog.dismiss();
    }
}
