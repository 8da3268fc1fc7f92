package com.lanretro.monitor;

import android.content.SharedPreferences;

import com.lanretro.monitor.receiver.MonitorAppSmallWidgetProvider;
import com.lanretro.monitor.receiver.MonitorAppWidgetProvider;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.SettingsStore;

final class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final Settings settings;
    
    SettingsChangeListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("should_show_confirmation")) {
            SettingsStore.shouldShowConfirmation(settings);
        } else if (key.equals("localPlanSetting")) {
            boolean set = SettingsStore.isLocalPlanSetting(settings);
            
            if (set) {
                SettingsStore.setLocalPlanSet(settings, "1");
            } else {
                SettingsStore.setLocalPlanSet(settings, "0");
            }
        } else if (key.equals("roamingPlanSetting")) {
            boolean set = SettingsStore.isRoamingPlanSetting(settings);
            
            if (set) {
                SettingsStore.setRoamingPlanSet(settings, "1");
            } else {
                SettingsStore.setRoamingPlanSet(settings, "0");
            }
        } else if (key.equals("alert_sound_profile")) {
            settings.alertSoundProfile.setSummary(SettingsStore.getAlertSoundProfileName(settings));
        } else if (key.equals("internal_storage_alert")) {
            boolean enabled = SettingsStore.isInternalStorageAlertEnabled(settings);
            
            if (enabled) {
                int value = SettingsStore.getInternalStorageAlertLevel(settings);
                
                // Probe whether the summary is run through String.format before choosing the text
                settings.internalStorageAlert.setSummary("%1$s");
                if (settings.internalStorageAlert.getSummary().equals("%1$s")) {
                    settings.internalStorageAlert.setSummary(settings.getResources().getString(R.string.alert_summary_2, 
                            NumberFormatUtils.formatPercent(value)));
                } else {
                    settings.internalStorageAlert.setSummary(settings.getResources().getString(R.string.alert_summary_2, 
                            value + settings.getString(R.string.double_percent_symbol)));
                }
            } else {
                String[] levels = settings.getResources().getStringArray(R.array.low_internal_storage_alert_levels);
                settings.internalStorageAlert.setSummary(levels[0]);
            }
        } else if (key.startsWith("widget") || key.startsWith("panel_")) {
            if (!MonitorUtils.isAmazonDevice()) {
                settings.updateWidgetSummaries();
                MonitorAppWidgetProvider.updateWidgets(settings);
                MonitorAppSmallWidgetProvider.updateWidgets(settings);
            }
        } else if (key.equals(settings.getResources().getString(R.string.overage_disp)) || 
                key.equals(settings.getResources().getString(R.string.performance_disp))) {
            settings.updatePerformanceSummaries();
        }
    }
}
