/*
 * Opens the first-launch wizard with launch_from set to 1 and waits for its result under request
 * code 1000. When the wizard returns RESULT_FIRST_USER for that request, the activity runs the
 * action stored in MonitorAppWidgetProvider.pendingAction, then does startup work. The startup
 * work is a low-storage check, a launch report, starting a further service and, when collection is
 * not due, the usage and alarm setup. RESULT_CANCELED, or the same result for another request
 * code, just finishes.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanretro.monitor.receiver.BootCompletedReceiver;
import com.lanretro.monitor.receiver.MonitorAppWidgetProvider;
import com.lanretro.monitor.service.KillAppService;
import com.lanretro.monitor.service.NortonUtilitiesService;
import com.lanretro.monitor.service.UpdateService;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.UsageTracker;
import com.lanretro.ping.PingHelper;

public class WidgetFirstLaunchActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before anything else runs in this activity.
        CrashHandler.install(this);

        Intent i = new Intent();
        i.putExtra("launch_from", 1);
        i.setClass(this, FirstLaunchWizardScreen.class);
        startActivityForResult(i, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_FIRST_USER:
                if (requestCode == 1000) {
                    // Run the action pending from the widget
                    if (MonitorAppWidgetProvider.pendingAction == 0) {
                        Intent intent = new Intent(this, AppManagerView.class);
                        // CLEAR_TOP with NEW_TASK brings an existing instance forward and clears
                        // the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(intent);
                    } else if (MonitorAppWidgetProvider.pendingAction == 1) {
                        MonitorAppWidgetProvider.showRefreshingState(this);
                        Intent intent = new Intent(this, UpdateService.class);
                        intent.putExtra("Type", 12);
                        intent.putExtra("should_update_sort_usages", 1);
                        this.startService(intent);
                    } else if (MonitorAppWidgetProvider.pendingAction == 2) {
                        Intent intent = new Intent(this, KillAppService.class);
                        this.startService(intent);
                    } else if (MonitorAppWidgetProvider.pendingAction == 3) {
                        Intent intent = new Intent(this, StartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(intent);
                    }

                    MonitorUtils.checkLowStorage(this);

                    PingHelper.reportLaunch(this);

                    Intent nuIntent = new Intent(this, NortonUtilitiesService.class);
                    startService(nuIntent);

                    // When collection is not due, the last totals are recorded and alarms are set.
                    // The roaming state is stored before UpdateService is started, here without
                    // any extras.
                    if (!BootCompletedReceiver.isCollectionDue(this)) {
                        UsageTracker.recordLastTotals(this);
                        BootCompletedReceiver.setAlarms(this);
                        Intent intent = new Intent(this, UpdateService.class);
                        SettingsStore.setNetUpdateRoaming(this, MonitorUtils.isRoaming(this));
                        startService(intent);
                    }

                    // Always dismiss the activity
                    finish();
                } else {
                    finish();
                }
                break;

            case Activity.RESULT_CANCELED:
                finish();
                break;
        }
    }
}
