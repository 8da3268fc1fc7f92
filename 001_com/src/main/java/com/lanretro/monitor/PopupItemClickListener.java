package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

import com.lanretro.monitor.utils.RunningProcessList;

import java.util.List;

final class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final CpuUsageChartActivity activity;
    final List<String> items;
    final RunningProcessList processList;
    final int excludedFlag;

    PopupItemClickListener(CpuUsageChartActivity activity, List<String> items, RunningProcessList processList,
            int excludedFlag) {
        this.activity = activity;
        this.items = items;
        this.processList = processList;
        this.excludedFlag = excludedFlag;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        activity.applyAction(activity.actionCodes.get(items.get(position)), processList, excludedFlag);
        activity.popupDialog.dismiss();
    }
}
