/*
 * Builds the settings screen from the full preference XML when the license is valid, or from the
 * lite XML otherwise. On devices where MonitorUtils.isAmazonDevice is true, the widget categories
 * are removed and the widget preferences are never looked up. updateSummaries binds the preference
 * fields, writes their summaries from SettingsStore and SharedPreferences, and registers
 * SettingsChangeListener. onResume swaps the lite screen for the full one once a license becomes
 * valid, then refreshes the summaries; onDestroy unregisters the listener.
 */
package com.lanretro.monitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.SettingsStore;

public class Settings extends PreferenceActivity {
    private SharedPreferences prefs = null;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = null;
    private ListPreference widgetFirstButton = null;
    private ListPreference widgetSecondButton = null;
    private CheckBoxPreference shouldShowConfirmation = null;
    private CheckBoxPreference localPlanSetting = null;
    private CheckBoxPreference roamingPlanSetting = null;
    ListPreference alertSoundProfile = null;
    ListPreference internalStorageAlert = null;
    /**
     * Indexed by panel slot; slot 2 is left null and only slots 0, 1 and 3 receive summaries.
     */
    private ListPreference[] panelPreferences = new ListPreference[4];
    private ListPreference performanceDisplay = null;
    private ListPreference overageDisplay = null;

    /**
     * True once the full preference XML is loaded; onResume uses it to upgrade the screen only
     * once.
     */
    boolean licensed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (LicenseManager.isLicenseValid(this)) {
            licensed = true;
            addLicensedPreferences();
        } else {
            addPreferencesFromResource(R.xml.settings_lite);
        }

        // The widget categories exist in both XML files, so removing them here covers both the
        // licensed and the lite screen.
        if (MonitorUtils.isAmazonDevice()) {
            PreferenceCategory widgetSettings = (PreferenceCategory) findPreference("widget_settings");
            getPreferenceScreen().removePreference(widgetSettings);
            PreferenceCategory widgetPanel = (PreferenceCategory) findPreference("widget_panel");
            getPreferenceScreen().removePreference(widgetPanel);
        }
        updateSummaries();
    }

    private void updateSummaries() {
        localPlanSetting = (CheckBoxPreference) findPreference("localPlanSetting");
        boolean localPlanEnabled = SettingsStore
                .isLocalPlanSelected(getBaseContext());
        localPlanSetting.setChecked(localPlanEnabled);

        if (!MonitorUtils.isAmazonDevice()) {
            widgetFirstButton = (ListPreference) findPreference("widget_first_button");
            widgetSecondButton = (ListPreference) findPreference("widget_second_button");
            panelPreferences[0] = (ListPreference) findPreference("panel_1");
            panelPreferences[1] = (ListPreference) findPreference("panel_2");
            panelPreferences[2] = null;
            panelPreferences[3] = (ListPreference) findPreference("panel_4");
        }

        alertSoundProfile = (ListPreference) findPreference("alert_sound_profile");
        internalStorageAlert = (ListPreference) findPreference("internal_storage_alert");

        performanceDisplay = (ListPreference) findPreference(this
                .getResources().getString(R.string.performance_disp));
        overageDisplay = (ListPreference) findPreference(this.getResources()
                .getString(R.string.overage_disp));

        alertSoundProfile
                .setSummary(SettingsStore.getAlertSoundProfileName(this));

        // When the migration reports true, the list preference value is rewritten from the
        // migrated alert level so the list shows the right entry.
        if (SettingsStore.migrateStorageAlertSetting(this)) {

            internalStorageAlert.setValue(String.valueOf(SettingsStore
                    .getInternalStorageAlertLevel(this)));
        }

        if (SettingsStore.isInternalStorageAlertEnabled(this)) {
            final int internalStorageAlertLevel = SettingsStore
                    .getInternalStorageAlertLevel(this);
            // Sets a bare format pattern and checks what getSummary returns. If the pattern comes
            // back unchanged, the level is formatted with NumberFormatUtils.formatPercent;
            // otherwise the raw level is joined with the double_percent_symbol string.
            internalStorageAlert.setSummary("%1$s");
            if (internalStorageAlert.getSummary().equals("%1$s")) {
                internalStorageAlert.setSummary(getResources().getString(
                        R.string.alert_summary_2,
                        NumberFormatUtils.formatPercent(internalStorageAlertLevel)));
            } else {
                String percentN = getString(R.string.double_percent_symbol);
                internalStorageAlert.setSummary(getResources().getString(
                        R.string.alert_summary_2, internalStorageAlertLevel
                                + percentN));
            }
        } else {
            // When the alert is disabled, the summary is the first entry of the alert levels
            // array.
            final String[] alerts = getResources().getStringArray(
                    R.array.low_internal_storage_alert_levels);
            internalStorageAlert.setSummary(alerts[0]);
        }

        // Must be assigned before the two summary helpers below, because both read from prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (!MonitorUtils.isAmazonDevice()) {
            updateWidgetSummaries();
        }
        updatePerformanceSummaries();

        prefsListener = new SettingsChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    private void addLicensedPreferences() {
        this.addPreferencesFromResource(R.xml.settings);

        shouldShowConfirmation = (CheckBoxPreference) findPreference("should_show_confirmation");
        boolean doNotShowConfirmation = SettingsStore
                .shouldShowConfirmation(this);
        shouldShowConfirmation.setChecked(doNotShowConfirmation);

        roamingPlanSetting = (CheckBoxPreference) findPreference("roamingPlanSetting");
        boolean rmgPlan = SettingsStore.isRoamingPlanSelected(getBaseContext());
        roamingPlanSetting.setChecked(rmgPlan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Upgrades from the lite screen when a license became valid while the activity was away:
        // the screen is cleared, the full XML is loaded, and both widget categories are removed on
        // every device.
        if (licensed == false) {
            if (LicenseManager.isLicenseValid(this)) {
                this.getPreferenceScreen().removeAll();
                addLicensedPreferences();
                PreferenceCategory split_screen = (PreferenceCategory) findPreference("widget_settings");
                getPreferenceScreen().removePreference(split_screen);
                PreferenceCategory panels = (PreferenceCategory) findPreference("widget_panel");
                getPreferenceScreen().removePreference(panels);
                licensed = true;
            }
        }

        updateSummaries();
    }

    /**
     * Both button summaries are looked up in the first button's entry arrays. The loop stops once
     * both values are found, and a value with no match leaves its summary unchanged.
     */
    final void updateWidgetSummaries() {
        String firstButtonValue = prefs.getString("widget_first_button", "1");
        String secondButtonValue = prefs
                .getString("widget_second_button", "2");
        CharSequence[] values = widgetFirstButton.getEntryValues();
        CharSequence[] labels = widgetFirstButton.getEntries();
        boolean foundFirst = false;
        boolean foundSecond = false;

        for (int i = 0; i < labels.length; i++) {
            if (firstButtonValue.equals(values[i])) {
                widgetFirstButton.setSummary(getString(R.string.widget_button_summary_prefix)
                        + " " + labels[i].toString());
                foundFirst = true;
            }
            if (secondButtonValue.equals(values[i])) {
                widgetSecondButton.setSummary(getString(R.string.widget_button_summary_prefix)
                        + " " + labels[i].toString());
                foundSecond = true;
            }

            if (foundFirst && foundSecond) {
                break;
            }
        }

        int[] panelSlots = SettingsStore.getPanelSlots(this);
        // A stored 4 in slot 3 is shown as entry 0.
        if (panelSlots[3] == 4) {
            panelSlots[3] = 0;
        }

        // Slot 0 is read as 1-based while slots 1 and 3 are 0-based; slots {2, 0, _, 4} give
        // entries 1, 0 and 0.
        panelPreferences[0]
                .setSummary(panelPreferences[0].getEntries()[panelSlots[0] - 1]);
        panelPreferences[1]
                .setSummary(panelPreferences[1].getEntries()[panelSlots[1]]);
        panelPreferences[3]
                .setSummary(panelPreferences[3].getEntries()[panelSlots[3]]);

    }

    /**
     * Both lists default to "0". The loops do not break, so the last matching entry sets the
     * summary, and with no match the summary is left unchanged.
     */
    final void updatePerformanceSummaries() {

        String performanceDisplayValue = prefs.getString(this.getResources()
                .getString(R.string.performance_disp), "0");
        String overageDisplayValue = prefs.getString(this.getResources()
                .getString(R.string.overage_disp), "0");
        CharSequence[] values = performanceDisplay.getEntryValues();
        CharSequence[] labels = performanceDisplay.getEntries();

        for (int i = 0; i < labels.length; i++) {
            if (performanceDisplayValue.equals(values[i])) {
                performanceDisplay.setSummary(labels[i].toString());
            }
        }

        values = overageDisplay.getEntryValues();
        labels = overageDisplay.getEntries();

        for (int i = 0; i < labels.length; i++) {
            if (overageDisplayValue.equals(values[i])) {
                overageDisplay.setSummary(labels[i].toString());
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Reset so a new instance re-evaluates the license in onCreate.
        licensed = false;
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {

        return super.onPreferenceTreeClick(preferenceScreen, preference);

    };

}
