package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Application app;

    @Before
    public void acceptEula() {
        app = RuntimeEnvironment.getApplication();
        LicenseManager.setEulaAccepted(app, true);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private StartActivity startHome() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static CheckBoxDialog latestDialog() {
        return (CheckBoxDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void laterStartShowsTheDashboardWithTheDeviceFigures() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15));
        StartActivity home = startHome();

        assertFalse(home.isFinishing());
        TextView battery = (TextView) home.findViewById(R.id.remain_battery);
        assertEquals("15", battery.getText().toString());
        assertEquals(Color.RED, battery.getCurrentTextColor());
        assertEquals(home.getString(R.string.product_about_name),
                ((TextView) home.findViewById(R.id.common_page_title)).getText().toString());
        String storage = ((TextView) home.findViewById(R.id.used_internal_storage)).getText().toString();
        assertTrue(storage, Integer.parseInt(storage) >= 0 && Integer.parseInt(storage) <= 100);
        assertTrue(((TextView) home.findViewById(R.id.performance_usage)).getText().length() > 0);
        assertTrue(((TextView) home.findViewById(R.id.used_mobile_data)).getText().length() > 0);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80", battery.getText().toString());
        assertEquals(Color.WHITE, battery.getCurrentTextColor());
    }

    @Test
    public void killAllAsksFirstCancelClosesOkStopsTheApps() {
        StartActivity home = startHome();

        home.findViewById(R.id.kill_all_apps_btn).performClick();
        CheckBoxDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.app_list_kill_all_alert), dialogTitle(dialog));
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, home.dialogShowing);

        home.findViewById(R.id.kill_all_apps_btn).performClick();
        dialog = latestDialog();
        dialog.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                home.getString(R.string.battery_profile_kill_result_text, 0).substring(0, 3)));
        assertEquals(1, app.getSharedPreferences("norton_function_ping_weekly_pref", Context.MODE_PRIVATE)
                .getInt("times_of_manual_kill_all", 0));
    }

    @Test
    public void clearCacheAsksFirstAndOkScansTheAppCaches() {
        StartActivity home = startHome();

        home.findViewById(R.id.clear_cache_btn).performClick();
        CheckBoxDialog dialog = latestDialog();
        assertEquals(home.getString(R.string.alert_clear_all_app_cache), dialogTitle(dialog));
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, home.requestCounter);

        home.findViewById(R.id.clear_cache_btn).performClick();
        latestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, home.requestCounter);
        assertEquals(0, home.dialogShowing);
    }

    @Test
    public void clearCacheFreesTheAppCachesAndCanRunAgain() {
        ContentValues values = new ContentValues();
        values.put("pkg_name", "com.example.cached");
        values.put("app_label", "Cached");
        values.put("install_type", 0);
        app.getContentResolver().insert(InstalledAppsUtils.INSTALLED_APPS_URI, values);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.cached";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.cached";
        PackageStats stats = new PackageStats("com.example.cached");
        stats.cacheSize = 8192;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        StartActivity home = startHome();

        for (int run = 1; run <= 2; run++) {
            home.findViewById(R.id.clear_cache_btn).performClick();
            latestDialog().findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(home.getString(R.string.how_much_cache_cleared, MonitorUtils.formatSizeShort(home, 8192)),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(home.scanRunning);
            ShadowToast.reset();
        }
    }

    @Test
    public void dataSwitchAsksFirstAndOkTurnsDataOn() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Example");
        shadowOf(tm).setNetworkOperator("00101");
        StartActivity home = startHome();
        Button dataButton = (Button) home.findViewById(R.id.data_switch_btn);
        assertEquals(home.getString(R.string.turn_on_data), dataButton.getText().toString());

        dataButton.performClick();
        CheckBoxDialog dialog = latestDialog();
        assertEquals(home.getString(R.string.turn_on_data_confirm), dialogTitle(dialog));
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(home.getString(R.string.turn_on_data), dataButton.getText().toString());

        dataButton.performClick();
        latestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(home.getString(R.string.turn_off_data), dataButton.getText().toString());
    }

    @Test
    public void freeUserGetsTheUpgradeButtons() {
        StartActivity home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.yellow_button_layout).getVisibility());

        home.findViewById(R.id.change_profile_blue_btn).performClick();
        Intent upgrade = shadowOf(home).getNextStartedActivity();
        assertEquals(PaidFeatureListView.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("batterySaver", upgrade.getStringExtra("from"));
        home.findViewById(R.id.upgrade_btn).performClick();
        assertEquals("generic", shadowOf(home).getNextStartedActivity().getStringExtra("from"));
    }

    @Test
    public void sectionTitlesOpenTheirScreens() {
        StartActivity home = startHome();

        touch(home.findViewById(R.id.pm_battery_profile_title));
        assertEquals(BatteryProfileSettingsTabview.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        touch(home.findViewById(R.id.pm_device_info_title));
        assertEquals(PerformanceView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        touch(home.findViewById(R.id.pm_phone_title));
        assertEquals(OverageProtectionView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        touch(home.findViewById(R.id.pm_apps_title));
        assertEquals(AppManagerView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuAboutOpensTheAboutScreen() {
        StartActivity home = startHome();

        home.findViewById(R.id.popup_menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(5, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.About_menu));

        assertEquals(ProductAboutView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
