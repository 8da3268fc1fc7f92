package com.lanretro.monitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.utils.SettingsStore;

/**
 * The usage plan settings (tab 2 of the settings screen) and "Clear usage data".
 */
public class UsageStatsSettings extends PreferenceActivity {
    CheckBoxDialog confirmDialog = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LicenseManager.isLicenseValid(this)) {
            addPreferencesFromResource(R.xml.usage_settings);
        } else {
            addPreferencesFromResource(R.xml.local_usage_settings);
        }
        updateDisplays();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsListener = new PreferenceChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    protected void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if ("clear_data".equals(preference.getKey())) {
            confirmDialog = new CheckBoxDialog(this);
            confirmDialog.show();
            confirmDialog.setTitleResId(R.string.clear_usage_confirm);
            confirmDialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
            confirmDialog.setContentText(getString(R.string.clear_data_alert));
            confirmDialog.hideCheckBox();
            confirmDialog.setOkButton(R.string.overage_settings_clear_confirm_button, new ClearDataClickListener(this));
            confirmDialog.setCancelButton(R.string.btn_cancel, new ClearDataCancelListener(this));
            confirmDialog.setOnKeyListener(new ClearDataKeyListener(this));
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /** Shows each plan value, the billing start day and the alert levels as the summaries. */
    final void updateDisplays() {
        showTotal("mobileTotal", getString(R.string.mb));
        showTotal("wifiTotal", getString(R.string.mb));
        showTotal("phoneTotal", getString(R.string.minutes));
        showTotal("smsTotal", "");
        showTotal("mobileRoamTotal", getString(R.string.mb));
        showTotal("phoneRoamTotal", getString(R.string.minutes));
        showTotal("smsRoamTotal", "");
        showChoice("billingStart");
        showChoice("usage_alert");
        showChoice("roamingUsageAlert");
    }

    private void showTotal(String key, String unit) {
        Preference pref = findPreference(key);
        if (pref != null) {
            String value = SettingsStore.getStringPref(this, key);
            if (value.length() == 0 || value.equals(getString(R.string.unlimited))) {
                pref.setSummary(value.length() == 0 ? getString(R.string.undefined_plan) : value);
            } else {
                pref.setSummary(value + " " + unit);
            }
        }
    }

    private void showChoice(String key) {
        ListPreference pref = (ListPreference) findPreference(key);
        String value = SettingsStore.getStringPref(this, key);
        if (pref != null && value.length() > 0) {
            // the summary "%s" shows the entry of the value
            pref.setValue(value);
        }
    }
}
