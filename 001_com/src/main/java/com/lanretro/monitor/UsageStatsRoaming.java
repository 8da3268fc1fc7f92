package com.lanretro.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanretro.monitor.utils.SettingsStore;

public class UsageStatsRoaming extends BaseUsageStats {

    @Override
    protected final boolean isRoaming() {
        return true;
    }

    @Override
    protected final boolean isPhoneOutgoingOnly(Context context) {
        return SettingsStore.isRoamingPhoneRuleEnabled(context);
    }

    @Override
    protected final boolean isSmsOutgoingOnly(Context context) {
        return SettingsStore.isRoamingSmsRuleEnabled(context);
    }

    @Override
    protected final void onTrafficAlert(Context context, String monthSelected) {
        SettingsStore.setRoamingPlanSet(context, monthSelected);
    }

    @Override
    protected final boolean shouldShowOverageAlert() {
        long total = SettingsStore.getPhoneRoamTotal(this)
                + SettingsStore.getSmsRoamTotal(this)
                + SettingsStore.getMobileRoamTotal(this);

        return total == 0 && !isCustomPlan();
    }

    @Override
    protected final boolean isCustomPlan() {
        return (SettingsStore.getStringPref(this, "phoneRoamTotal")
                .equals(getResources().getString(R.string.unlimited))
                || SettingsStore.getStringPref(this, "smsRoamTotal").equals(
                        getResources().getString(R.string.unlimited))
                || SettingsStore.getStringPref(this, "mobileRoamTotal").equals(
                        getResources().getString(R.string.unlimited)));
    }

    @Override
    protected final boolean isNotShowChecked() {
        return !SettingsStore.isRoamingPlanSelected(this);
    }

    @Override
    protected final void showOveragePlanDialog() {
        Intent callingIntent = getIntent();
        boolean isRoamingTab = (Boolean) callingIntent.getExtras().get("roamingTabFirst");

        // don't show overage alert the first time user move from local tab
        // to roaming tab
        if (!isRoamingTab) {
            alertDialogShown = false;
        } else {
            super.showOveragePlanDialog();
            alertDialogShown = true;

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("alertDialogShownRoaming", true);
            editor.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAlertShown = sharedPrefs.getBoolean("alertDialogShownRoaming", false);
        if (!alertDialogShown && !isAlertShown) {
            super.showOveragePlanDialog();

            alertDialogShown = true;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("alertDialogShownRoaming", true);
            editor.commit();
        }
    }
}
