package com.lanretro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanretro.monitor.AppDetailsView;
import com.lanretro.monitor.AppListView;
import com.lanretro.monitor.AppManagerView;
import com.lanretro.monitor.ClearCacheView;
import com.lanretro.monitor.MoveToSdcardView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.UninstallAppView;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.stubs.BatteryInfoService;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The app manager hub and its app list: the count, Exclude / Include, End, Backup, Show all. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabActivities.RealTabActivity.class, TabActivities.RealTabHost.class,
        TabActivities.RealTabSpec.class, TabActivities.Embedded.class })
public class AppManagerTest {
    private Application app;
    private Phone phone;
    private ActivityController<AppManagerView> hub;
    private ActivityController<AppDetailsView> details;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        phone = new Phone(app);
        phone.install("com.example.alpha", "Alpha", 10061, 1000, 0, 0);
        phone.install("com.example.beta", "Beta", 10062, 1000, 0, 0);
        phone.install("com.example.gamma", "Gamma", 10063, 1000, 0, 0);
    }

    @After
    public void tearDown() {
        if (details != null) {
            details.pause().stop().destroy();
        }
        hub.pause().stop().destroy();
    }

    /** Opens the hub as the home screen does and waits for its apps tab to list the synced apps. */
    private AppListView openApps() throws Exception {
        return openApps(4);
    }

    private AppListView openApps(int apps) throws Exception {
        hub = phone.openHub(apps);
        return (AppListView) hub.get().getLocalActivityManager().getCurrentActivity();
    }

    private static ListView listView(AppListView list) {
        return (ListView) list.findViewById(R.id.app_list_view);
    }

    private static int position(AppListView list, String label) {
        ListView view = listView(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (label.equals(text(row(list, i), R.id.app_name))) {
                return i;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    private static View row(AppListView list, int position) {
        ListView view = listView(list);
        return view.getAdapter().getView(position, null, view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the app's menu in the list and picks the action of that name. */
    private void menu(AppListView list, String label, int action) {
        int position = position(list, label);
        listView(list).performItemClick(null, position, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView actions = (ListView) menu.findViewById(R.id.data_list);
        String name = app.getString(action);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (name.equals(actions.getAdapter().getItem(i))) {
                actions.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void hubShowsTheAppsTabWithTheirNumberAndOpensTheBatchScreens() throws Exception {
        AppListView list = openApps();
        TabHost tabs = hub.get().getTabHost();
        assertEquals(2, tabs.getTabWidget().getTabCount());
        // the three apps and this app itself
        assertEquals(app.getString(R.string.pm_apps) + " (4)",
                text(tabs.getTabWidget().getChildTabViewAt(0), android.R.id.title));
        assertEquals("Lanretro Monitor", text(row(list, 0), R.id.app_name));
        assertEquals("Alpha", text(row(list, 1), R.id.app_name));

        hub.get().findViewById(R.id.clear_cache_btn).performClick();
        assertEquals(ClearCacheView.class.getName(), shadowOf((Activity) hub.get()).getNextStartedActivity().getComponent().getClassName());
        hub.get().findViewById(R.id.batch_move_app_to_sdcard_btn).performClick();
        assertEquals(MoveToSdcardView.class.getName(), shadowOf((Activity) hub.get()).getNextStartedActivity().getComponent().getClassName());
        hub.get().findViewById(R.id.batch_uninstall_btn).performClick();
        assertEquals(UninstallAppView.class.getName(), shadowOf((Activity) hub.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void excludeMarksTheAppAndItsSharedUidIncludeClearsIt() throws Exception {
        phone.install("com.example.alpha.plugin", "Alpha plugin", 10061, 1000, 0, 0);
        shadowOf(app.getPackageManager()).setPackagesForUid(10061, "com.example.alpha", "com.example.alpha.plugin");
        AppListView list = openApps(5);

        menu(list, "Alpha", R.string.app_exclude);
        assertEquals(app.getString(R.string.app_excluded), text(row(list, position(list, "Alpha")), R.id.app_exclude_view));
        assertEquals(app.getString(R.string.app_excluded), text(row(list, position(list, "Alpha plugin")), R.id.app_exclude_view));
        assertEquals("", text(row(list, position(list, "Beta")), R.id.app_exclude_view));
        assertEquals(app.getString(R.string.app_list_running_and_exclude_apps, 2, 1),
                text(list.getWindow().getDecorView(), R.id.app_list_running_and_exclude_number_bar));

        menu(list, "Alpha", R.string.app_include);
        assertEquals("", text(row(list, position(list, "Alpha")), R.id.app_exclude_view));
        assertEquals(app.getString(R.string.app_list_running_and_exclude_apps, 0, 1),
                text(list.getWindow().getDecorView(), R.id.app_list_running_and_exclude_number_bar));
    }

    @Test
    public void showAllAddsTheSystemAppsAndOpenStartsAnAppsLauncherActivity() throws Exception {
        PackageInfo settings = phone.install("com.example.settings", "Settings", 1000, 1000, 0, 0);
        settings.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.alpha";
        launcher.activityInfo.name = "com.example.alpha.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        AppListView list = openApps();
        list.findViewById(R.id.show_all_layout).performClick();
        assertEquals(5, listView(list).getAdapter().getCount());
        position(list, "Settings");
        list.findViewById(R.id.show_all_layout).performClick();
        assertEquals(4, listView(list).getAdapter().getCount());

        menu(list, "Alpha", R.string.app_open);
        assertEquals("com.example.alpha.Main", shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        menu(list, "Beta", R.string.app_open);
        assertEquals(app.getString(R.string.process_can_not_open), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void excludeNeedsAMegabyteOfInternalStorage() throws Exception {
        AppListView list = openApps();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 200, 200);
        menu(list, "Beta", R.string.app_exclude);
        assertEquals(app.getString(R.string.exclude_failed, app.getString(R.string.no_enough_internal_storage)),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", text(row(list, position(list, "Beta")), R.id.app_exclude_view));
    }

    @Test
    public void endOpensARunningAppsSystemPageAfterTheConfirmButNotAnExcludedOnes() throws Exception {
        phone.running("com.example.beta", "com.example.gamma");
        AppListView list = openApps();
        assertEquals(View.INVISIBLE, row(list, position(list, "Alpha")).findViewById(R.id.end_running_btn).getVisibility());
        assertEquals(app.getString(R.string.app_list_running_and_exclude_apps, 0, 3),
                text(list.getWindow().getDecorView(), R.id.app_list_running_and_exclude_number_bar));

        row(list, position(list, "Beta")).findViewById(R.id.end_running_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_list_kill_alert, "Beta"), text(confirm.getWindow().getDecorView(), R.id.dialog_title));
        confirm.findViewById(R.id.ok_btn).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("com.android.settings.InstalledAppDetails", details.getComponent().getClassName());
        assertEquals("com.example.beta", details.getStringExtra("pkg"));

        menu(list, "Gamma", R.string.app_exclude);
        row(list, position(list, "Gamma")).findViewById(R.id.end_running_btn).performClick();
        assertEquals(app.getString(R.string.app_list_exclude_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void backupCopiesTheApkToMyAppsOnTheCard() throws Exception {
        AppListView list = openApps();
        File apk = new File(app.getPackageManager().getApplicationInfo("com.example.alpha", 0).publicSourceDir);
        menu(list, "Alpha", R.string.app_backup);
        File copy = new File(Environment.getExternalStorageDirectory(), "myApps/Alpha_1.0.apk");
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(copy.exists());
        assertEquals(apk.length(), copy.length());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        menu(list, "Beta", R.string.app_backup);
        assertEquals(app.getString(R.string.sd_card_need_mounted), ShadowToast.getTextOfLatestToast());
    }

    private AppDetailsView viewDetails(AppListView list, String label) {
        menu(list, label, R.string.app_view);
        Intent view = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AppDetailsView.class.getName(), view.getComponent().getClassName());
        details = Robolectric.buildActivity(AppDetailsView.class, view).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return details.get();
    }

    @Test
    public void detailsShowTheAppsSizesBatteryShareAndPermissionsAndSwipeToTheNextApp() throws Exception {
        // Delta's CPU time is a quarter of all the apps'
        BatteryInfoService.install().setProcess(10064, "com.example.delta", 30, 10, 0, 1)
                .setProcess(10061, "com.example.alpha", 100, 20, 0, 1);
        PackageInfo delta = phone.install("com.example.delta", "Delta", 10064, 3000, 2048, 1024);
        delta.requestedPermissions = new String[] { "com.example.permission.LOCATE" };
        PermissionGroupInfo location = new PermissionGroupInfo();
        location.name = "android.permission-group.LOCATION";
        location.nonLocalizedLabel = "Your location";
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(location);
        PermissionInfo locate = new PermissionInfo();
        locate.name = "com.example.permission.LOCATE";
        locate.group = location.name;
        locate.nonLocalizedLabel = "find you";
        shadowOf(app.getPackageManager()).addPermissionInfo(locate);
        AppListView list = openApps(5);
        AppDetailsView view = viewDetails(list, "Delta");
        View page = view.getWindow().getDecorView();
        assertEquals("Delta", text(page, R.id.app_name));
        assertEquals(MonitorUtils.formatBytes(app, 3000), text(page, R.id.app_code_size));
        assertEquals(MonitorUtils.formatBytes(app, 2048), text(page, R.id.app_data_size));
        assertEquals(MonitorUtils.formatBytes(app, 1024), text(page, R.id.app_cache_size));
        assertEquals(MonitorUtils.formatBytes(app, 6072), text(page, R.id.app_size));
        assertEquals("25.0%", text(page, R.id.app_battery_usage));
        assertEquals(position(list, "Delta") + 1 + "", text(page, R.id.page_indicator_view_left));
        assertEquals("5", text(page, R.id.page_indicator_view_right));
        LinearLayout permissions = (LinearLayout) page.findViewById(R.id.app_permission_layout);
        assertEquals("Your location:", ((TextView) permissions.getChildAt(0)).getText().toString());
        assertEquals("*find you", ((TextView) permissions.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.location, shadowOf(page.findViewById(R.id.permission_location_image_view)
                .getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.messages_off, shadowOf(page.findViewById(R.id.permission_sms_image_view)
                .getBackground()).getCreatedFromResId());

        long now = SystemClock.uptimeMillis();
        view.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 100, 0),
                MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 110, 0), -2000, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamma", text(page, R.id.app_name_1));
        assertEquals(MonitorUtils.formatBytes(app, 1000), text(page, R.id.app_size_1));
        assertEquals(position(list, "Gamma") + 1 + "", text(page, R.id.page_indicator_view_left));
    }

    @Test
    public void detailsOpenWhileTheListStillHoldsAnAppJustUninstalled() throws Exception {
        AppListView list = openApps();
        shadowOf(app.getPackageManager()).removePackage("com.example.beta");
        AppDetailsView view = viewDetails(list, "Alpha");
        assertEquals("Alpha", text(view.getWindow().getDecorView(), R.id.app_name));
    }

    @Test
    public void detailsOfARunningAppShowItsProcessAndEndStopsItUnlessExcluded() throws Exception {
        BatteryInfoService.install();
        phone.running("com.example.beta", "com.example.gamma");
        AppListView list = openApps();
        menu(list, "Gamma", R.string.app_exclude);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        AppDetailsView view = viewDetails(list, "Gamma");
        view.findViewById(R.id.btn_end).performClick();
        assertEquals(app.getString(R.string.app_list_exclude_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(am).getBackgroundPackage());
        details.pause().stop().destroy();

        view = viewDetails(list, "Beta");
        final View page = view.getWindow().getDecorView();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(page, R.id.process_name).length() > 0;
            }
        });
        assertEquals("com.example.beta", text(page, R.id.process_name));
        assertEquals("5000", text(page, R.id.pid));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_end).getVisibility());
        view.findViewById(R.id.btn_end).performClick();
        assertEquals("com.example.beta", shadowOf(am).getBackgroundPackage());
        assertTrue(view.isFinishing());
        assertEquals(1, shadowOf(view).getResultCode());
    }
}
