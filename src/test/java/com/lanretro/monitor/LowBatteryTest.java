package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.service.NortonUtilitiesService;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LowBatteryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BatteryProfileNewView saver;

    @Before
    public void batterySaverOpenedOnceAndServiceRunning() {
        LicenseManager.setEulaAccepted(app, true);
        saver = Robolectric.buildActivity(BatteryProfileNewView.class).setup().get();
        Robolectric.buildService(NortonUtilitiesService.class).create();
    }

    private void batteryAt(int level) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseTriggerProfile() {
        saver.findViewById(R.id.profile_btn).performClick();
        BatteryProfileListDialog picker = Robolectric.buildActivity(BatteryProfileListDialog.class,
                shadowOf(saver).getNextStartedActivity()).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.profileList);
        int i = picker.profiles.indexOf(MonitorUtils.getLeastUsageProfile(app));
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void levelUnderTheAlertLevelWithoutTriggerProfileAlertsAndOpensTheBatteryScreen() {
        batteryAt(25);
        Notification alert = notifications().getNotification(34);
        assertEquals(BatteryProfileSettingsTabview.class.getName(),
                shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void levelUnderTheAlertLevelWithTriggerProfileOffersIt() {
        chooseTriggerProfile();
        batteryAt(35);
        assertNull(notifications().getNotification(32));
        batteryAt(28);
        Intent open = shadowOf(notifications().getNotification(32).contentIntent).getSavedIntent();
        assertEquals(0, open.getIntExtra("isIncharge", -1));

        BatteryAlertNotification offer = Robolectric.buildActivity(BatteryAlertNotification.class, open).setup().get();
        offer.findViewById(R.id.battery_alert_ok).performClick();
        assertEquals(BatteryProfileListDialog.class.getName(),
                shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheAlertOffTheTriggerProfileIsAppliedSilently() throws Exception {
        chooseTriggerProfile();
        saver.findViewById(R.id.alert_btn).performClick();
        batteryAt(20);

        assertNull(notifications().getNotification(32));
        assertEquals(MonitorUtils.getLeastUsageProfile(app), SettingsStore.getCurrentBatteryProfile(app));
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        Intent empty = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
        assertEquals(30, empty.getIntExtra("brightness", -1));
    }
}
