package com.lanretro.monitor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ISmsImplBase;
import com.lanretro.apps.TabActivities;
import com.lanretro.licensemanager.LicenseTest;
import com.lanretro.monitor.LocalUsageStats;
import com.lanretro.monitor.OverageProtectionView;
import com.lanretro.monitor.PaidFeatureListView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.SettingsTabView;
import com.lanretro.monitor.TransferActivity;
import com.lanretro.monitor.UsageStatsRoaming;
import com.lanretro.monitor.UsageStatsSettings;
import com.lanretro.monitor.model.NetDataStore;
import com.lanretro.monitor.model.SmsDataStore;
import com.lanretro.monitor.receiver.AlarmReceiver;
import com.lanretro.monitor.receiver.CallCounter;
import com.lanretro.monitor.receiver.TimeChangeReceiver;
import com.lanretro.monitor.service.NortonUtilitiesService;
import com.lanretro.monitor.service.UpdateService;
import com.lanretro.monitor.utils.BillingCycle;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.UsageTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class DataUsageTest {
    static final int MB = 1024 * 1024;

    Application app;
    PhoneRows sms;
    PhoneRows calls;
    long now;

    /** The phone's SMS and call-log providers: rows the test puts in, selections as SQLite reads them. */
    public static class PhoneRows extends ContentProvider {
        SQLiteDatabase db;
        String table;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table sms (_id integer primary key autoincrement, date integer, protocol text,"
                    + " address text, status text, type integer, body text)");
            db.execSQL("create table calls (_id integer primary key autoincrement, new text, number text,"
                    + " numbertype text, numberlabel text, duration integer, type integer, name text, date integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms".equals(uri.getAuthority()) ? "sms" : "calls", projection, selection, args,
                    null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("sms".equals(uri.getAuthority()) ? "sms" : "calls", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The phone's SMS service: the subscription texts go out on. */
    static class PhoneSms extends ISmsImplBase {
        @Override
        public int getPreferredSmsSubscription() {
            return 1;
        }

        @Override
        public boolean isImsSmsSupportedForSubscriber(int subId) {
            return false;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sms = Robolectric.buildContentProvider(PhoneRows.class).create("sms").get();
        calls = Robolectric.buildContentProvider(PhoneRows.class).create("call_log").get();
        now = System.currentTimeMillis();
        // a billing cycle that began days ago, whatever the date
        plan("billingStart", Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= 3 ? "1" : "20");
        // a phone with texting
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ShadowServiceManager.addBinderService("isms", ISms.class, new PhoneSms());
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        // counters read as the app starts (unsupported before the test set them)
        UsageTracker.recordLastTotals(app);
        // statics of the app outlive a test's application
        ReflectionHelpers.setStaticField(CallCounter.class, "lastCallTime", -1L);
        ReflectionHelpers.setStaticField(UsageTracker.class, "dirty", false);
        ReflectionHelpers.setStaticField(UsageTracker.class, "timeShift", 0L);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    void plan(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    void putSms(int type, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("protocol", type == 1 ? "0" : null);
        v.put("address", "5550100");
        v.put("status", "-1");
        v.put("type", type);
        v.put("body", body);
        app.getContentResolver().insert(Uri.parse(type == 1 ? "content://sms/inbox" : "content://sms/sent"), v);
    }

    void putCall(int type, long date, int seconds) {
        ContentValues v = new ContentValues();
        v.put("new", "0");
        v.put("number", "5550100");
        v.put("numbertype", "2");
        v.put("numberlabel", "");
        v.put("duration", seconds);
        v.put("type", type);
        v.put("name", "Ann");
        v.put("date", date);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** Runs the next service start the app asked for, as the system would. */
    Intent runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        if (UpdateService.class.getName().equals(intent.getComponent().getClassName())) {
            UpdateService service = Robolectric.buildService(UpdateService.class, intent).create()
                    .startCommand(0, 1).get();
            Looper looper = ReflectionHelpers.getField(service, "looper");
            shadowOf(looper).idleFor(Duration.ofSeconds(3));
        }
        return intent;
    }

    /** Runs every update the app started until none is left. */
    void runUpdates() {
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).peekNextStartedService() != null) {
            runStartedService();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    ActivityController<LocalUsageStats> openLocal() {
        Intent intent = new Intent(app, LocalUsageStats.class);
        intent.putExtra("roamingTabFirst", false);
        intent.putExtra("dialogShow", true);
        ActivityController<LocalUsageStats> controller = Robolectric.buildActivity(LocalUsageStats.class, intent)
                .setup();
        waitForUpdate(controller.get());
        return controller;
    }

    /** The screen reads the latest traffic on its own thread, then shows it. */
    static void waitForUpdate(Activity screen) {
        Thread update = ReflectionHelpers.getField(screen, "updateThread");
        try {
            update.join(10000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The phone's new texts and calls reach the tables through the service's observers, and the screen shows them. */
    @Test
    public void overageScreenShowsTheCycleUsageAgainstThePlan() {
        plan("smsTotal", "10");
        plan("phoneTotal", "100");
        plan("mobileTotal", "50");
        Robolectric.buildService(NortonUtilitiesService.class).create();
        runUpdates();

        putSms(2, now - 60000, "hello");
        putSms(2, now - 50000, "again");
        putSms(1, now - 40000, "hi");
        putCall(2, now - 3600000, 125);
        putCall(1, now - 1800000, 60);
        ShadowTrafficStats.setMobileRxBytes(3 * MB);
        ShadowTrafficStats.setMobileTxBytes(MB);
        runUpdates();

        LocalUsageStats screen = openLocal().get();
        assertEquals("2", text(screen, R.id.smsOutGoData));
        assertEquals("1", text(screen, R.id.smsInComingData));
        assertEquals("3", text(screen, R.id.totalSmsUsage));
        assertEquals("/10", text(screen, R.id.prefix_holder_sms));
        assertEquals("3", text(screen, R.id.phoneOutGoData));
        assertEquals("1", text(screen, R.id.phoneInComingData));
        assertEquals("4", text(screen, R.id.totalPhoneUsage));
        assertTrue(text(screen, R.id.prefix_holder_phone).startsWith("/100"));
        assertEquals("4.0", text(screen, R.id.mobileTotalUsed));
        assertEquals("MB", text(screen, R.id.mobileTotalUsedUnit));
        assertTrue(text(screen, R.id.prefix_holder_mobile).startsWith("/50"));

        // a sent text without a body counts too
        putSms(2, now - 30000, null);
        runUpdates();
        assertEquals("3", text(openLocal().get(), R.id.smsOutGoData));
    }

    /** Texts past the plan's alert level raise the SMS alert, which opens the overage screen. */
    @Test
    public void goingOverTheSmsPlanRaisesTheAlert() {
        plan("smsTotal", "4");
        Robolectric.buildService(NortonUtilitiesService.class).create();
        runUpdates();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        putSms(2, now - 30000, "one");
        putSms(2, now - 20000, "two");
        runUpdates();
        assertNull(shadowOf(nm).getNotification(1));

        putSms(2, now - 10000, "three");
        runUpdates();
        Notification alert = shadowOf(nm).getNotification(1);
        assertNotNull(alert);
        assertEquals(app.getString(R.string.sms_alert, 3L, 1L), alert.tickerText.toString());
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(OverageProtectionView.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("notificationId", 0));
    }

    /** Clear usage data in the usage settings empties the counts the overage screen shows. */
    @Test
    public void clearUsageDataEmptiesTheCounts() {
        plan("smsTotal", "10");
        Robolectric.buildService(NortonUtilitiesService.class).create();
        runUpdates();
        putSms(2, now - 30000, "one");
        putCall(2, now - 600000, 90);
        runUpdates();
        assertEquals("1", text(openLocal().get(), R.id.totalSmsUsage));

        UsageStatsSettings settings = Robolectric.buildActivity(UsageStatsSettings.class).setup().get();
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("clear_data"));
        Dialog confirm = ReflectionHelpers.getField(settings, "confirmDialog");
        ((Button) confirm.findViewById(R.id.ok_btn)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        runUpdates();

        LocalUsageStats screen = openLocal().get();
        assertEquals("0", text(screen, R.id.totalSmsUsage));
        assertEquals("0", text(screen, R.id.totalPhoneUsage));
        SmsDataStore store = new SmsDataStore(app).openReadable();
        long[] counts = store.getSmsCounts(BillingCycle.getCycleStartMillis(app, 0), now, false);
        store.close();
        assertEquals(0, counts[0] + counts[1]);
    }

    /** The Roaming tab leads an unlicensed user to the upgrade screen, back on the Local tab; a licensed one sees it. */
    @Test
    @Config(shadows = { TabActivities.RealTabActivity.class, TabActivities.RealTabHost.class,
            TabActivities.RealTabSpec.class, TabActivities.Embedded.class })
    public void roamingTabLeadsUnlicensedUserToUpgrade() throws Exception {
        OverageProtectionView view = Robolectric.buildActivity(OverageProtectionView.class).setup().get();
        TabHost tabs = view.getTabHost();
        tabs.setCurrentTab(1);
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !PaidFeatureListView.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("overage", next.getStringExtra("from"));
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(view.getLocalActivityManager().getCurrentActivity() instanceof LocalUsageStats);

        LicenseTest.licenseByPurchase(app);
        view = Robolectric.buildActivity(OverageProtectionView.class).setup().get();
        view.getTabHost().setCurrentTab(1);
        assertEquals(1, view.getTabHost().getCurrentTab());
        assertTrue(view.getLocalActivityManager().getCurrentActivity() instanceof UsageStatsRoaming);
    }

    /** Boot sets the hourly update alarm; its firing runs the network update of the usage table. */
    @Test
    public void bootSetsTheUpdateAlarmWhichRunsTheUpdate() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<Intent>();
        Intent s;
        while ((s = shadowOf(app).getNextStartedService()) != null) {
            started.add(s);
        }
        assertTrue(hasComponent(started, NortonUtilitiesService.class.getName()));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        PendingIntent update = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if ("UpdateAlarm".equals(fired.getAction())) {
                update = alarm.operation;
                assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
                assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
            }
        }
        assertNotNull(update);

        ShadowTrafficStats.setMobileRxBytes(2 * MB);
        app.sendBroadcast(shadowOf(update).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent run = runStartedService();
        assertEquals(UpdateService.class.getName(), run.getComponent().getClassName());
        assertEquals(12, run.getIntExtra("Type", 0));
        NetDataStore store = new NetDataStore(app).openReadable();
        long[] usage = store.getUsage(BillingCycle.getCycleStartMillis(app, 0), System.currentTimeMillis(), false);
        store.close();
        assertEquals(2L * MB, usage[0]);
    }

    TelephonyManager phone() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** With incoming texts and calls free, only the outgoing ones count against the plan. */
    @Test
    public void freeIncomingCountsOnlyOutgoing() {
        plan("smsTotal", "10");
        plan("phoneTotal", "100");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("smsRule", true)
                .putBoolean("phoneRule", true).commit();
        Robolectric.buildService(NortonUtilitiesService.class).create();
        runUpdates();
        putSms(2, now - 30000, "out");
        putSms(1, now - 20000, "in");
        putSms(1, now - 10000, "in again");
        putCall(1, now - 900000, 600);
        putCall(2, now - 600000, 61);
        runUpdates();

        LocalUsageStats screen = openLocal().get();
        assertEquals("1", text(screen, R.id.totalSmsUsage));
        assertEquals("2", text(screen, R.id.smsInComingData));
        assertEquals("2", text(screen, R.id.totalPhoneUsage));
        assertEquals("10", text(screen, R.id.phoneInComingData));
    }

    /** Texts of the previous billing cycle are left out of the current one and shown when that cycle is picked. */
    @Test
    public void cyclePickerShowsThePreviousCycle() {
        plan("smsTotal", "10");
        Robolectric.buildService(NortonUtilitiesService.class).create();
        runUpdates();
        long cycleStart = BillingCycle.getCycleStartMillis(app, 0);
        putSms(2, cycleStart - 86400000L, "last month");
        putSms(2, cycleStart - 86400000L + 1000, "last month too");
        putSms(2, now - 1000, "this month");
        runUpdates();

        LocalUsageStats screen = openLocal().get();
        assertEquals("1", text(screen, R.id.totalSmsUsage));
        screen.findViewById(R.id.view_billing_cycle).performClick();
        Dialog picker = ReflectionHelpers.getField(screen, "usageDialog");
        ListView cycles = (ListView) picker.findViewById(R.id.data_list_gone);
        assertEquals(3, cycles.getAdapter().getCount());
        cycles.performItemClick(null, 1, 1);
        assertFalse(picker.isShowing());
        assertEquals("2", text(screen, R.id.totalSmsUsage));
    }

    /** The SMS alert waits for the alert level, is not raised with alerts off, and once a day at most. */
    @Test
    public void smsAlertFollowsTheAlertSettings() {
        plan("smsTotal", "2");
        plan("usage_alert", "-1.0");
        Robolectric.buildService(NortonUtilitiesService.class).create();
        runUpdates();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        putSms(2, now - 30000, "one");
        putSms(2, now - 20000, "two");
        runUpdates();
        assertNull(shadowOf(nm).getNotification(1));

        plan("usage_alert", "1.0");
        putSms(2, now - 10000, "three");
        runUpdates();
        assertNotNull(shadowOf(nm).getNotification(1));
        nm.cancel(1);
        putSms(2, now - 5000, "four");
        runUpdates();
        assertNull(shadowOf(nm).getNotification(1));
    }

    /** On a CDMA phone the call counts from off-hook to idle, not from dialling. */
    @Test
    public void cdmaCallTimeRunsFromOffHookToIdle() {
        shadowOf(phone()).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        plan("phoneTotal", "100");
        Robolectric.buildService(NortonUtilitiesService.class).create();
        runUpdates();
        long dialled = System.currentTimeMillis() - 5000;
        Intent state = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        state.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
        app.sendBroadcast(state);
        shadowOf(Looper.getMainLooper()).idle();
        sleep(1100);
        state.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        app.sendBroadcast(state);
        shadowOf(Looper.getMainLooper()).idle();
        // the CDMA call log counts 190 s from dialling; the call itself lasted about a second
        putCall(2, dialled, 190);
        runUpdates();

        assertEquals("1", text(openLocal().get(), R.id.totalPhoneUsage));
    }

    /** Texts sent while roaming count on the Roaming tab, not on the Local one. */
    @Test
    public void roamingTextsCountOnTheRoamingTab() {
        plan("smsRoamTotal", "5");
        Robolectric.buildService(NortonUtilitiesService.class).create();
        runUpdates();
        shadowOf(phone()).setIsNetworkRoaming(true);
        putSms(2, now - 2000, "abroad");
        runUpdates();

        assertEquals("0", text(openLocal().get(), R.id.totalSmsUsage));
        Intent intent = new Intent(app, UsageStatsRoaming.class);
        intent.putExtra("roamingTabFirst", true);
        intent.putExtra("dialogShow", true);
        UsageStatsRoaming roaming = Robolectric.buildActivity(UsageStatsRoaming.class, intent).setup().get();
        waitForUpdate(roaming);
        assertEquals("1", text(roaming, R.id.totalSmsUsage));
        assertEquals("/5", text(roaming, R.id.prefix_holder_sms));
        assertEquals(android.view.View.GONE, roaming.findViewById(R.id.wifiLinearLayout).getVisibility());
    }

    /** With no plan set the screen asks for one; "do not show again" keeps it from asking the next time. */
    @Test
    public void planNotSetDialog() {
        LocalUsageStats screen = openLocal().get();
        Dialog dialog = ReflectionHelpers.getField(screen, "planDialog");
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_configure).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsTabView.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("tab_view_index", 0));

        screen = openLocal().get();
        dialog = ReflectionHelpers.getField(screen, "planDialog");
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.notshowCheckbox)).setChecked(true);
        dialog.findViewById(R.id.btn_overage_cancel).performClick();
        assertFalse(SettingsStore.isLocalPlanSelected(app));

        screen = openLocal().get();
        dialog = ReflectionHelpers.getField(screen, "planDialog");
        assertFalse(dialog.isShowing());
    }

    /** Mobile data while roaming raises the roaming notification, which leads to the data roaming settings. */
    @Test
    public void roamingDataRaisesTheRoamingNotification() {
        android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.DATA_ROAMING, 1);
        shadowOf(phone()).setIsNetworkRoaming(true);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alert = shadowOf(nm).getNotification(4);
        assertNotNull(alert);
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals("com.lanretro.data.ROAMING", open.getAction());
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, open).create().get();
        assertEquals(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS,
                shadowOf(transfer).getNextStartedActivity().getAction());
        assertTrue(transfer.isFinishing());
        assertNull(shadowOf(nm).getNotification(4));

        // at most one roaming notification every 30 minutes
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(4));
    }

    /** A clock set forward moves the saved update and alarm times with it; set back, the alarms are set again. */
    @Test
    public void timeSetShiftsTheSavedTimes() {
        long boot = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        SettingsStore.setBootTime(app, boot - 3600000L);
        SettingsStore.setLastNetStat(app, 1000000L);
        SettingsStore.setLastAlarmSet(app, 2000000L);
        // delivered to this receiver alone: LiveUpdate's TIME_SET receiver needs LiveUpdate started
        new TimeChangeReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        long shift = SettingsStore.getBootTime(app) - (boot - 3600000L);
        assertTrue(shift >= 3600000L && shift < 3660000L);
        assertEquals(1000000L + shift, SettingsStore.getLastNetStat(app));
        assertEquals(2000000L + shift, SettingsStore.getLastAlarmSet(app));

        long before = System.currentTimeMillis();
        SettingsStore.setBootTime(app, SettingsStore.getBootTime(app) + 3600000L);
        new TimeChangeReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(SettingsStore.getLastAlarmSet(app) >= before);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertFalse(alarms.getScheduledAlarms().isEmpty());
    }

    static boolean hasComponent(List<Intent> intents, String name) {
        for (Intent intent : intents) {
            if (intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
