/*
 * Opens the usage period chooser as a title-less dialog owned by BaseUsageStats. It reuses or
 * creates the shared RadioButtonAdapter, fills it with the date labels and checks the row at
 * pendingUpdates. It then shows a list whose item and key listeners close the dialog and clear
 * usagePeriodLayout. The dialog, the adapter and the chosen index all live on stats, so they
 * persist between clicks.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.monitor.model.RadioButtonAdapter;
import com.lanretro.monitor.utils.MonitorUtils;

final class CycleDialogClickListener implements View.OnClickListener 
{
    /**
     * Package-visible so CycleItemClickListener and CycleDialogKeyListener can reach the stats
     * they change.
     */
    final BaseUsageStats stats;

    CycleDialogClickListener(final BaseUsageStats stats) 
    {
        this.stats = stats;
    }

    @Override
    public final void onClick(final View v)
    {
        int SelectedIndex = stats.pendingUpdates;
        // Nothing happens while the dialog is already showing, so repeated taps do not stack
        // dialogs.
        if (stats.usageDialog == null || !stats.usageDialog.isShowing())
        {
            if (stats.cycleAdapter == null)
            {
                stats.cycleAdapter = new RadioButtonAdapter(stats);
            }
            stats.cycleAdapter.setSelectedIndex(SelectedIndex);
            stats.cycleAdapter.setItems(stats.dateLabels);
            stats.usageDialog = new Dialog(stats);
            LinearLayout layout = null;
            // Amazon devices below SDK 11 get their own layout file; every other device uses the
            // standard one.
            if (MonitorUtils.isAmazonDevice()
                    && (AppStorageAdapter.getSdkVersion()
                                    < 11)) 
            {
                layout = (LinearLayout)
                    LayoutInflater
                        .from(stats)
                        .inflate(
                            R.layout.popup_dialog_radio_button_layout_kindle,
                            null);
            } else 
            {
                layout = (LinearLayout) LayoutInflater.from(
                    stats).inflate(
                        R.layout.popup_dialog_radio_button_layout, null);
            }
            // The dialog is as wide as the screen minus minLabelSizePx, for example 720 - 120 =
            // 600 px, and as tall as its content.
            final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                    stats.screenWidthPx - stats.minLabelSizePx, 
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature must come before setContentView, or the window rejects it.
            stats.usageDialog.getWindow().requestFeature(
                    Window.FEATURE_NO_TITLE);
            if (layout != null)
            {
                stats.usageDialog.setContentView(layout, params);
            }
            // Not cancelable, so only the back key listener or an item tap closes it.
            stats.usageDialog.setCancelable(false);
            stats.usageDialog.show();
            ((TextView) stats.usageDialog.findViewById(
                R.id.popUpDialogTitle)).setText(R.string.cycle_view_title);
            ((ListView)
                stats.usageDialog.findViewById(
                        R.id.data_list)).setVisibility(View.GONE);
            // Of the layout's two lists, data_list is hidden just above, and data_list_gone is the
            // one shown with the period choices.
            ListView list = (ListView) stats.usageDialog.findViewById(
                    R.id.data_list_gone);
            list.setVisibility(View.VISIBLE);
            list.setAdapter(stats.cycleAdapter);
            list.setOnItemClickListener(new CycleItemClickListener(this));
            stats.usageDialog.setOnKeyListener(
                    new CycleDialogKeyListener(this));
            // Marks the period chooser as open; both closing paths set it back to false.
            stats.usagePeriodLayout = true;
        }
    }
}
