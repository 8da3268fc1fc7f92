/*
 * Adapts BaseUsageStats to the local, non-roaming plan, reading outgoing-only rules and totals
 * from SettingsStore. The overage alert is offered only when all four totals sum to zero and none
 * of them is set to the unlimited string. Whether the overage-plan dialog has been shown is kept
 * both in the inherited alertDialogShown field and in the default shared preference
 * alertDialogShownLocal. onResume shows the dialog only while both are unset.
 */
package com.lanretro.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanretro.monitor.utils.SettingsStore;

public class LocalUsageStats extends BaseUsageStats {
    
    @Override
    protected final boolean isRoaming() {
        // Local statistics never count as roaming.
        return false;
    }

    @Override
    protected final boolean isPhoneOutgoingOnly(Context context) {
        return SettingsStore.isPhoneRuleEnabled(context);
    }

    @Override
    protected final boolean isSmsOutgoingOnly(Context context) {
        return SettingsStore.isSmsRuleEnabled(context);
    }
    
    @Override
    protected final void onTrafficAlert(Context context, String monthSelected) {
        // A traffic alert stores the chosen month as the local plan setting.
        SettingsStore.setLocalPlanSet(context, monthSelected);
    }
    
    @Override
    protected final boolean shouldShowOverageAlert() {
        long total = SettingsStore.getPhoneTotal(this)
                + SettingsStore.getSmsTotal(this)
                + SettingsStore.getMobileTotal(this)
                + SettingsStore.getWifiTotal(this);
        
        // For example, totals of 0, 0, 0 and 0 with no unlimited value give true, while any
        // nonzero sum gives false.
        return total == 0 && !isCustomPlan();
    }
    
    @Override
    protected final boolean isCustomPlan() {
        // A plan counts as custom when any of the four stored totals equals the localized
        // unlimited string.
        return (SettingsStore.getStringPref(this, "phoneTotal")
                .equals(getResources().getString(R.string.unlimited))
                || SettingsStore.getStringPref(this, "smsTotal").equals(
                        getResources().getString(R.string.unlimited))
                || SettingsStore.getStringPref(this, "mobileTotal").equals(
                        getResources().getString(R.string.unlimited)) 
                || SettingsStore.getStringPref(this, "wifiTotal").equals(
                        getResources().getString(R.string.unlimited)));
    }
    
    @Override
    protected final boolean isNotShowChecked() {
        return !SettingsStore.isLocalPlanSelected(this);
    }
    
    @Override
    protected final void showOveragePlanDialog() {
        Intent callingIntent = getIntent();
        // The launching intent must carry a Boolean extra named roamingTabFirst, because it is
        // unboxed directly here.
        boolean isRoamingTab = (Boolean) callingIntent.getExtras().get("roamingTabFirst");

        // don't show overage alert the first time user move from roaming tab
        // to local tab
        if (isRoamingTab) {
            // Leaving the flag false lets a later onResume show the dialog instead.
            alertDialogShown = false;
        } else {
            super.showOveragePlanDialog();
            alertDialogShown = true;
            
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("alertDialogShownLocal", true);
            // commit writes synchronously, so the flag is stored before this method returns and
            // persists across launches.
            editor.commit();
            
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAlertShown = sharedPrefs.getBoolean("alertDialogShownLocal", false);
        // The dialog opens only when neither the in-memory flag nor the stored flag is set, and
        // both are set right after.
        if (!alertDialogShown && !isAlertShown) {
            super.showOveragePlanDialog();
            
            alertDialogShown = true;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("alertDialogShownLocal", true);
            editor.commit();
            
        }
    }

    
}
