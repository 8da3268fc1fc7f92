package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.service.SleepProfileService;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.ScreenSettings;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.stubs.BatteryInfoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private BatteryProfileNewView openBatterySaver() {
        return openBatterySaver(new Intent(app, BatteryProfileSettingsTabview.class));
    }

    // the battery screen as the home screen's battery title opens it; its first tab holds the battery saver
    private BatteryProfileNewView openBatterySaver(Intent batteryScreen) {
        BatteryProfileSettingsTabview tabs = Robolectric.buildActivity(BatteryProfileSettingsTabview.class, batteryScreen).setup().get();
        ShadowTabHost host = shadowOf(tabs.getTabHost());
        assertEquals("BatterySaver", host.getCurrentTabSpec().getTag());
        assertEquals(BatteryAppUsageView.class.getName(),
                shadowOf(host.getSpecByTag("BatteryUsage")).getContentAsIntent().getComponent().getClassName());
        Intent saver = shadowOf(host.getCurrentTabSpec()).getContentAsIntent();
        return Robolectric.buildActivity(BatteryProfileNewView.class, saver).setup().get();
    }

    @Test
    public void batterySaverScreenOpensFromTheHomeScreenWithTheCurrentProfile() {
        LicenseManager.setEulaAccepted(app, true);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        View title = home.findViewById(R.id.pm_battery_profile_title);
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        BatteryProfileNewView saver = openBatterySaver(shadowOf(home).getNextStartedActivity());

        assertEquals("Undefined", ((Button) saver.findViewById(R.id.current_profile_textview_no_paid)).getText().toString());
        saver.findViewById(R.id.current_profile_textview_no_paid).performClick();
        Intent next = shadowOf(saver).getNextStartedActivity();
        assertEquals(PaidFeatureListView.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void switchingProfileAppliesItsSettingsAndTheScreenShowsIt() throws Exception {
        BatteryProfileNewView saver = openBatterySaver();
        saver.findViewById(R.id.currentProfileTextView).performClick();
        Intent pick = shadowOf(saver).getNextStartedActivity();
        BatteryProfileListDialog picker = Robolectric.buildActivity(BatteryProfileListDialog.class, pick).setup().get();

        ListView list = (ListView) picker.findViewById(R.id.profileList);
        int least = picker.profiles.indexOf(MonitorUtils.getLeastUsageProfile(app));
        list.performItemClick(list.getAdapter().getView(least, null, list), least, least);
        CheckBoxDialog confirm = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_btn).performClick();

        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(30, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(MonitorUtils.getLeastUsageProfile(app), SettingsStore.getCurrentBatteryProfile(app));
        assertTrue(picker.isFinishing());

        BatteryProfileNewView shown = openBatterySaver();
        assertEquals(MonitorUtils.getLeastProfileName(app),
                ((Button) shown.findViewById(R.id.currentProfileTextView)).getText().toString());
    }

    @Test
    public void saveAsCreatesANewCustomProfileThatIsListed() {
        BatteryProfileNewView saver = openBatterySaver();
        saver.findViewById(R.id.save_as).performClick();
        BatteryProfileSaveDialog save = Robolectric.buildActivity(BatteryProfileSaveDialog.class,
                shadowOf(saver).getNextStartedActivity()).setup().get();
        save.findViewById(R.id.create).performClick();
        Intent createIntent = shadowOf(save).getNextStartedActivityForResult().intent;
        BatteryProfileCreateDialog create = Robolectric.buildActivity(BatteryProfileCreateDialog.class, createIntent).setup().get();
        create.profileNameField.setText("Night out");
        create.findViewById(R.id.save).performClick();

        assertTrue(create.isFinishing());
        shadowOf(save).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertTrue(save.isFinishing());
        assertEquals("Night out", BatteryProfileStore.getCustomProfiles(app)[0].packageName);
        assertEquals("Night out", SettingsStore.getCurrentBatteryProfile(app).packageName);

        BatteryProfileListDialog picker = Robolectric.buildActivity(BatteryProfileListDialog.class,
                new Intent().putExtra("isVisible", false)).setup().get();
        assertEquals("Night out", picker.profiles.get(picker.profiles.size() - 1).packageName);
    }

    @Test
    public void saveAsIntoAnExistingProfileStoresTheCurrentSettingsAfterConfirmation() {
        BatteryProfileNewView saver = openBatterySaver();
        BatteryProfileCreateDialog create = Robolectric.buildActivity(BatteryProfileCreateDialog.class).setup().get();
        create.profileNameField.setText("Night out");
        create.findViewById(R.id.save).performClick();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);

        saver.findViewById(R.id.save_as).performClick();
        BatteryProfileSaveDialog save = Robolectric.buildActivity(BatteryProfileSaveDialog.class,
                shadowOf(saver).getNextStartedActivity()).setup().get();
        ListView list = (ListView) save.findViewById(R.id.profileList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((CheckBoxDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ok_btn).performClick();

        assertTrue(save.isFinishing());
        android.database.Cursor c = BatteryProfileStore.queryProfile(app, null, "Night out", 1);
        c.moveToFirst();
        assertEquals(600000, c.getInt(c.getColumnIndex("screen_timeout")));
        c.close();
    }

    @Test
    public void createDialogRefusesEmptyAndPresetNamesAndAsksBeforeReplacing() {
        openBatterySaver();
        BatteryProfileCreateDialog create = Robolectric.buildActivity(BatteryProfileCreateDialog.class).setup().get();
        create.profileNameField.setText("  ");
        create.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.profile_name_empty), ShadowToast.getTextOfLatestToast());
        create.profileNameField.setText("Standard Usage");
        create.findViewById(R.id.save).performClick();
        assertNull(BatteryProfileStore.getCustomProfiles(app));
        assertFalse(create.isFinishing());

        create.profileNameField.setText("Night out");
        create.findViewById(R.id.save).performClick();
        CheckBoxDialog replace = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        BatteryProfileCreateDialog again = Robolectric.buildActivity(BatteryProfileCreateDialog.class).setup().get();
        again.profileNameField.setText("Night out");
        again.findViewById(R.id.save).performClick();
        CheckBoxDialog prompt = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt != replace && prompt.isShowing());
        prompt.findViewById(R.id.ok_btn).performClick();
        assertTrue(again.isFinishing());
        assertEquals(1, BatteryProfileStore.getCustomProfiles(app).length);
    }

    @Test
    public void sleepScheduleSetsItsAlarmsAndTheStartAlarmAppliesTheSleepProfileUntilTheUserIsBack() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        BatteryProfileNewView saver = openBatterySaver();
        saver.findViewById(R.id.sleepmode_configure_btn).performClick();
        ((CheckBox) saver.sleepModeDialog.findViewById(R.id.sleep_mode_chkbox)).setChecked(true);
        saver.sleepModeDialog.findViewById(R.id.btn_set_sleep_profile).performClick();
        saver.profileDialog.findViewById(R.id.ok_btn).performClick();

        assertTrue(SettingsStore.isSleepModeOn(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        Intent startAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if ("StartSleepProfile".equals(fired.getAction())) {
                startAlarm = fired;
            }
        }
        assertNotNull(startAlarm);

        app.sendBroadcast(startAlarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SleepProfileService.class.getName(), service.getComponent().getClassName());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        Robolectric.buildService(SleepProfileService.class, service).create().startCommand(0, 1);
        assertEquals(MonitorUtils.getSleepProfile(app), SettingsStore.getCurrentBatteryProfile(app));
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(MonitorUtils.getUndefinedProfile(app), SettingsStore.getCurrentBatteryProfile(app));
    }

    @Test
    public void volumeAndBrightnessDialogsChangeTheDevice() throws Exception {
        BatteryProfileNewView saver = openBatterySaver();
        saver.findViewById(R.id.ringer_volume_linearlayout).performClick();
        VolumeSeekBarView volume = Robolectric.buildActivity(VolumeSeekBarView.class,
                shadowOf(saver).getNextStartedActivity()).setup().get();
        volume.ringerSeekBar.setProgress(2);
        volume.mediaSeekBar.setProgress(4);
        volume.findViewById(R.id.ok_btn).performClick();
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        saver.findViewById(R.id.brightness_linearlayout).performClick();
        BrightnessSeekBarView brightness = Robolectric.buildActivity(BrightnessSeekBarView.class,
                shadowOf(saver).getNextStartedActivity()).setup().get();
        brightness.seekBar.setProgress(100);
        brightness.findViewById(R.id.ok_btn).performClick();
        assertEquals(130, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(volume.isFinishing() && brightness.isFinishing());
    }

    @Test
    public void afterUpgradeOkAppliesStandardWithTheNightlySleepSchedule() {
        BatterySettingOnUpgrade upgrade = Robolectric.buildActivity(BatterySettingOnUpgrade.class).setup().get();
        upgrade.findViewById(R.id.apply_settings).performClick();
        CheckBoxDialog confirm = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_btn).performClick();

        assertTrue(upgrade.isFinishing());
        assertEquals(MonitorUtils.getStandardUsageProfile(app), SettingsStore.getCurrentBatteryProfile(app));
        assertTrue(SettingsStore.isSleepModeOn(app));
        assertEquals("40", SettingsStore.getLowBatteryAlertLevel(app));
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(SettingsStore.getSleepSaverStartTime(app));
        assertEquals(22, start.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void screenTimeoutChoiceSetsTheDeviceAndLeavesThePresetProfile() {
        BatteryProfileStore.insertDefaultProfiles(app);
        SettingsStore.setCurrentBatteryProfile(app, MonitorUtils.getLessUsageProfile(app));
        BatteryProfileNewView saver = openBatterySaver();
        saver.findViewById(R.id.screen_timeout_layout).performClick();
        ListView choices = (ListView) saver.screenTimeoutDialog.findViewById(R.id.data_list);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);

        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertTrue(saver.screenTimeoutSummary.getText().toString().endsWith(ScreenSettings.getScreenTimeoutLabel(app, 30000)));
        assertEquals(MonitorUtils.getUndefinedProfile(app), SettingsStore.getCurrentBatteryProfile(app));
        assertFalse(saver.screenTimeoutDialog.isShowing());
    }

    /** The apps' shares follow their processes' CPU time (user and system, all processes of the uid). */
    @Test
    public void batteryUsageTabShowsTheTimeOnBatteryAndTheAppsByTheirShare() {
        BatteryInfoService.install().setProcess(10071, "com.example.maps", 200, 100, 0, 1)
                .setProcess(10072, "com.example.mail", 50, 50, 0, 1)
                .setProcess(10073, "com.example.game", 400, 150, 0, 1)
                .setProcess(10073, "com.example.game:sync", 30, 20, 0, 1);
        shadowOf(app.getPackageManager()).setPackagesForUid(10071, "com.example.maps");
        shadowOf(app.getPackageManager()).setPackagesForUid(10072, "com.example.mail");
        shadowOf(app.getPackageManager()).setPackagesForUid(10073, "com.example.game");
        BatteryAppUsageView usage = Robolectric.buildActivity(BatteryAppUsageView.class).setup().get();
        assertEquals(View.GONE, usage.findViewById(R.id.wait_text_view).getVisibility());
        assertTrue(((TextView) usage.findViewById(R.id.time_view)).getText().length() > 0);
        ListView list = (ListView) usage.findViewById(R.id.battery_app_usage_list);
        assertEquals(3, list.getAdapter().getCount());
        String[][] rows = { { "com.example.game", "60.0" }, { "com.example.maps", "30.0" }, { "com.example.mail", "10.0" } };
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.battery_app_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.battery_usage_value)).getText().toString());
        }
    }

    @Test
    public void bootRearmsTheSleepScheduleOnlyWhenSleepModeIsOn() {
        BatterySettingOnUpgrade upgrade = Robolectric.buildActivity(BatterySettingOnUpgrade.class).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sleepAlarms());

        upgrade.findViewById(R.id.apply_settings).performClick();
        ((CheckBoxDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ok_btn).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sleepAlarms());
    }

    private int sleepAlarms() {
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            String action = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent().getAction();
            if ("StartSleepProfile".equals(action) || "StopSleepProfile".equals(action)) {
                n++;
            }
        }
        return n;
    }
}
