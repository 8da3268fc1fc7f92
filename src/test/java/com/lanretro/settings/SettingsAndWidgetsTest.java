package com.lanretro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.R;
import com.lanretro.monitor.SdkVersion;
import com.lanretro.monitor.Settings;
import com.lanretro.monitor.SettingsTabView;
import com.lanretro.monitor.StartActivity;
import com.lanretro.monitor.WidgetFirstLaunchActivity;
import com.lanretro.monitor.model.SmsDataStore;
import com.lanretro.monitor.receiver.MonitorAppSmallWidgetProvider;
import com.lanretro.monitor.receiver.MonitorAppWidgetProvider;
import com.lanretro.monitor.service.InstalledAppsInfoUpdateService;
import com.lanretro.monitor.service.KillAppService;
import com.lanretro.monitor.utils.InstalledAppsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Settings (tab 1 of SettingsTabView) and the two home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsAndWidgetsTest.KillingActivityManager.class)
public class SettingsAndWidgetsTest {

    /** The phone ends a background process when it is asked to; each caller gets its own list. */
    @Implements(ActivityManager.class)
    public static class KillingActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<RunningAppProcessInfo> getRunningAppProcesses() {
            List<RunningAppProcessInfo> running = super.getRunningAppProcesses();
            return running == null ? null : new ArrayList<RunningAppProcessInfo>(running);
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            List<RunningAppProcessInfo> left = new ArrayList<RunningAppProcessInfo>();
            for (RunningAppProcessInfo p : getRunningAppProcesses()) {
                if (!p.pkgList[0].equals(packageName)) {
                    left.add(p);
                }
            }
            setProcesses(left);
        }
    }

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the kill's adapter keeps the first context it is given: this test's phone, not another's
        ReflectionHelpers.setStaticField(SdkVersion.class, "instance", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SdkVersion.class, "instance", null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int bind(Class<?> provider, int id) {
        widgets.bindAppWidgetId(id, new ComponentName(app, provider));
        return id;
    }

    /** The launcher's update broadcast to a provider, as the phone sends it after binding. */
    private void sendUpdate(Class<?> provider, int id) {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.setComponent(new ComponentName(app, provider));
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
        app.sendBroadcast(update);
        idle();
    }

    /** A tap on a widget view: its click PendingIntent is sent. */
    private void tap(int widgetId, int viewId) throws Exception {
        View button = widgets.getViewFor(widgetId).findViewById(viewId);
        button.performClick();
        idle();
    }

    private Intent startedService(Class<?> service) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        return null;
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private int icon(int widgetId, int viewId) {
        ImageView view = (ImageView) widgets.getViewFor(widgetId).findViewById(viewId);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Opens a list preference's dialog and picks an entry, as a tap would. */
    private static void choose(PreferenceActivity screen, String key, int index) {
        PreferenceScreen root = screen.getPreferenceScreen();
        Preference preference = screen.findPreference(key);
        ListAdapter adapter = root.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                root.onItemClick(screen.getListView(), null, i, adapter.getItemId(i));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.data_list_gone);
        list.performItemClick(null, index, index);
        idle();
    }

    private int nextUid = 1;

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        info.applicationInfo.uid = 10000 + nextUid++;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** This app's process and the given apps' ones run. */
    private void running(String... packages) {
        List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
        processes.add(new RunningAppProcessInfo(app.getPackageName(), 99, new String[] { app.getPackageName() }));
        for (String pkg : packages) {
            RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, processes.size() + 100, new String[] { pkg });
            processes.add(info);
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ((ShadowActivityManager) Shadow.extract(am)).setProcesses(processes);
    }

    @Test
    public void settingsOpenFromTheMenuWithTheLiteSetWhenUnlicensed() {
        LicenseManager.setEulaAccepted(app, true);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.popup_menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.Settings_menu));

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsTabView.class.getName(), opened.getComponent().getClassName());
        SettingsTabView tabs = Robolectric.buildActivity(SettingsTabView.class, opened).setup().get();
        TabHost host = tabs.getTabHost();
        assertEquals(0, host.getCurrentTab());
        Intent usageTab = shadowOf(shadowOf(host).getSpecByTag("tab2")).getContentAsIntent();
        assertEquals("com.lanretro.monitor.UsageStatsSettings", usageTab.getComponent().getClassName());

        // tab 1: the app's settings, the lite set without a licence
        Intent settingsTab = shadowOf(shadowOf(host).getSpecByTag("tab1")).getContentAsIntent();
        Settings settings = Robolectric.buildActivity(Settings.class, settingsTab).setup().get();
        assertNotNull(settings.findPreference("widget_first_button"));
        assertNotNull(settings.findPreference("panel_1"));
        assertNotNull(settings.findPreference("internal_storage_alert"));
        assertNull(settings.findPreference("roamingPlanSetting"));
        assertNull(settings.findPreference("should_show_confirmation"));
        assertEquals("Shows: Stop apps", settings.findPreference("widget_first_button").getSummary().toString());
    }

    @Test
    public void choosingAnotherPerformanceDisplayChangesWhatTheHomeScreenShows() {
        LicenseManager.setEulaAccepted(app, true);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        String key = settings.getString(R.string.performance_disp);

        choose(settings, key, 1);

        assertEquals("CPU", settings.findPreference(key).getSummary().toString());
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("CPU", ((TextView) home.findViewById(R.id.performance_usage)).getText().toString());
    }

    @Test
    public void boundWidgetShowsTheUsageTexts() {
        LicenseManager.setEulaAccepted(app, true);
        running("com.example.alpha", "com.example.beta", "com.example.gamma");
        SmsDataStore sms = new SmsDataStore(app);
        sms.openWritable();
        long now = System.currentTimeMillis() - 1000;
        sms.insertRecord("0", "1", "-1", "1", "10", String.valueOf(now), 0);
        sms.insertRecord("0", "1", "-1", "2", "10", String.valueOf(now), 0);
        sms.insertRecord("0", "1", "-1", "2", "10", String.valueOf(now), 0);
        sms.close();
        int id = bind(MonitorAppWidgetProvider.class, 7);

        sendUpdate(MonitorAppWidgetProvider.class, id);

        assertEquals("4", text(id, R.id.appw_text_apps_running));
        assertEquals("3", text(id, R.id.appw_text_sms));
        assertEquals("0", text(id, R.id.appw_text_callmins));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.appw_stat_normal).getVisibility());
        assertEquals(R.drawable.widget_apps_killbtn, icon(id, R.id.appw_btn_kill));
        assertEquals(R.drawable.widget_apps_btn, icon(id, R.id.appw_btn_install));
    }

    @Test
    public void widgetKillButtonKillsTheRunningAppsAndShowsTheCount() throws Exception {
        LicenseManager.setEulaAccepted(app, true);
        install("com.example.alpha");
        install("com.example.beta");
        // the installed-apps table the kill reads, filled by the app's own service
        InstalledAppsUtils.syncInstalledApps(app);
        Intent sync;
        while ((sync = startedService(InstalledAppsInfoUpdateService.class)) != null) {
            Robolectric.buildService(InstalledAppsInfoUpdateService.class, sync).create().startCommand(0, 1);
        }
        for (int i = 0; i < 500 && !(InstalledAppsUtils.isInstalledAppsTableInited(app)
                && InstalledAppsUtils.isSysAppsTableInited(app)); i++) {
            Thread.sleep(10);
            idle();
        }
        running("com.example.alpha", "com.example.beta");
        int id = bind(MonitorAppWidgetProvider.class, 8);
        sendUpdate(MonitorAppWidgetProvider.class, id);

        tap(id, R.id.appw_btn_kill);

        Intent started = startedService(KillAppService.class);
        assertNotNull(started);
        Robolectric.buildService(KillAppService.class, started).create().startCommand(0, 1);
        String apps = app.getString(R.string.widget_apps_closed, 2);
        for (int i = 0; i < 500 && !apps.equals(text(id, R.id.appw_text_killedapp)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(apps, text(id, R.id.appw_text_killedapp));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.appw_stat_kill).getVisibility());
        assertEquals(1, ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().size());

        // two seconds on, the widget shows the usage texts again, with the apps left
        View normal = widgets.getViewFor(id).findViewById(R.id.appw_stat_normal);
        for (int i = 0; i < 500 && normal.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
            normal = widgets.getViewFor(id).findViewById(R.id.appw_stat_normal);
        }
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals("1", text(id, R.id.appw_text_apps_running));
    }

    @Test
    public void beforeTheEulaAWidgetButtonOpensTheFirstLaunchScreen() throws Exception {
        int id = bind(MonitorAppWidgetProvider.class, 9);
        sendUpdate(MonitorAppWidgetProvider.class, id);

        tap(id, R.id.appw_btn_kill);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetFirstLaunchActivity.class.getName(), opened.getComponent().getClassName());
        // the kill waits for the wizard
        assertEquals(2, MonitorAppWidgetProvider.pendingAction);
        assertNull(startedService(KillAppService.class));
    }

    @Test
    public void smallWidgetUpdatesWithTheBigOneAndItsButtonsWork() throws Exception {
        LicenseManager.setEulaAccepted(app, true);
        int small = bind(MonitorAppSmallWidgetProvider.class, 11);

        // the big provider's refresh reaches the small widget through its action-less broadcast
        sendUpdate(MonitorAppWidgetProvider.class, 0);

        assertEquals(R.drawable.widget_apps_killbtn, icon(small, R.id.appw_btn_kill));
        tap(small, R.id.appw_btn_install);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lanretro.monitor.AppManagerView", opened.getComponent().getClassName());
    }

    @Test
    public void changingAWidgetSettingRefreshesBothWidgets() {
        LicenseManager.setEulaAccepted(app, true);
        int big = bind(MonitorAppWidgetProvider.class, 12);
        int small = bind(MonitorAppSmallWidgetProvider.class, 13);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        // performance on the first button
        choose(settings, "widget_first_button", 3);

        assertEquals(R.drawable.widget_device_btn, icon(big, R.id.appw_btn_kill));
        assertEquals(R.drawable.widget_device_btn, icon(small, R.id.appw_btn_kill));
        assertTrue(settings.findPreference("widget_first_button").getSummary().toString().endsWith("Performance"));
    }

    @Test
    public void smsPanelCountsBySettingAndPlanRule() {
        LicenseManager.setEulaAccepted(app, true);
        SmsDataStore sms = new SmsDataStore(app);
        sms.openWritable();
        long now = System.currentTimeMillis() - 1000;
        // two received, three sent
        for (int i = 0; i < 5; i++) {
            sms.insertRecord("0", "1", "-1", i < 2 ? "1" : "2", "10", String.valueOf(now), 0);
        }
        sms.close();
        int id = bind(MonitorAppWidgetProvider.class, 14);
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);

        String[] values = { "0", "1", "2", "3" };
        String[] expected = { "5", "2", "3", "5" };
        for (int i = 0; i < values.length; i++) {
            prefs.edit().putString("panel_2", values[i]).commit();
            sendUpdate(MonitorAppWidgetProvider.class, id);
            assertEquals("panel_2=" + values[i], expected[i], text(id, R.id.appw_text_sms));
        }
        // free incoming texts: the plan counts the sent ones only
        prefs.edit().putString("panel_2", "0").putBoolean("smsRule", true).commit();
        sendUpdate(MonitorAppWidgetProvider.class, id);
        assertEquals("3", text(id, R.id.appw_text_sms));
    }
}
