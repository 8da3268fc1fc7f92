/*
 * Reacts to settings changes. Billing, allowance, rule and alert keys redraw the settings screen's
 * displays. The phone rule, SMS rule and billing start keys also refresh the home screen widgets.
 * Other keys are ignored.
 */
package com.lanretro.monitor;

import android.content.SharedPreferences;

import com.lanretro.monitor.receiver.MonitorAppWidgetProvider;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final UsageStatsSettings settings;

    PreferenceChangeListener(UsageStatsSettings settingsView) {
        settings = settingsView;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The three widget keys are also in this list, so a change to any of them both redraws the
        // displays and updates the widgets.
        if (key.equals("billingStart") || key.equals("usage_alert")
                || key.equals("smsTotal")
                || key.equals("phoneTotal")
                || key.equals("mobileTotal")
                || key.equals("smsRoamTotal")
                || key.equals("phoneRoamTotal")
                || key.equals("mobileRoamTotal")
                || key.equals("wifiTotal")
                || key.equals("smsRule")
                || key.equals("phoneRule")
                || key.equals("roamingUsageAlert")
                || key.equals("roamingSmsRule")
                || key.equals("roamingPhoneRule")) {
            settings.updateDisplays();
        }
    
        if (key.equals("phoneRule") || key.equals("smsRule")
                || key.equals("billingStart")) {
            MonitorAppWidgetProvider.updateWidgets(settings);
        }

    }
}
