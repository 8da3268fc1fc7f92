/*
 * Shows a dashboard of battery level, memory, CPU or speed, internal storage and data, SMS or call
 * usage, with buttons to kill apps, clear all app caches, toggle mobile data and open
 * battery-profile or paid-feature screens. onCreate sends the user to the first-launch wizard and
 * finishes until the EULA is accepted. Otherwise it wires the section titles, registers package,
 * refresh and battery receivers, plus two more receivers for one license type, and onDestroy
 * unregisters those same instances. onResume refreshes the figures and starts a ScanTask.
 * scanAppCaches tags every package-size request with requestCounter so observers can match results
 * to a scan through sizeRecords. dialogShowing and profileListOpen are 0/1 guards against stacking
 * dialogs or profile lists.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretro.licensemanager.LicenseConfigLoader;
import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.datastate.MobileDataChecker;
import com.lanretro.monitor.receiver.BootCompletedReceiver;
import com.lanretro.monitor.receiver.MonitorAppWidgetProvider;
import com.lanretro.monitor.service.NortonUtilitiesService;
import com.lanretro.monitor.service.UpdateService;
import com.lanretro.monitor.utils.AppIconCache;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NetworkControl;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.UsageTracker;
import com.lanretro.ping.PingHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StartActivity extends BaseView implements View.OnClickListener {
    /**
     * Set in onCreate; when false, onCreate finishes before setContentView, so onResume skips
     * every view lookup and refresh.
     */
    private boolean eulaAccepted;
    /**
     * Read from the sticky battery broadcast in onCreate, defaulting to 0 when the extra is
     * absent; updateBatteryLevel turns it red for 0 to 19.
     */
    int batteryLevel;
    /**
     * Incremented once per scanAppCaches call; the new value is the id handed to every size
     * observer of that scan and is the key added to sizeRecords.
     */
    int requestCounter;
    /**
     * True at construction, set to false at the start of scanAppCaches, and written from outside
     * through setCacheCleared.
     */
    boolean scanRunning;
    /**
     * Cleared at the start of each scan and set to null in onDestroy, so code reaching it after
     * destruction must check for null.
     */
    protected Set<String> pendingPackages;
    /**
     * Reset to 0 at the start of every scan.
     */
    long cacheTotal;
    /**
     * Number of rows the scan query returned, which equals the number of size requests issued for
     * that scan.
     */
    int packageCount;
    /**
     * 0 lets the kill-all or clear-cache button open its confirm dialog; 1 makes further taps on
     * either do nothing.
     */
    int dialogShowing;
    private LinearLayout batteryProfileTitle;
    private LinearLayout deviceInfoTitle;
    private LinearLayout phoneTitle;
    private LinearLayout appsTitle;
    /**
     * Set to 1 when the profile list is launched; onResume puts it back to 0, so the button works
     * again after the user returns.
     */
    private int profileListOpen;
    private final int noneValue = 0;
    /**
     * Both filters stay empty unless onCreate sees the one license type it checks, and then they
     * are registered with the two license receivers.
     */
    private IntentFilter mediaScanFilter;
    private IntentFilter connectivityFilter;
    /**
     * Maps a scan request id to a count that starts at 0; scanAppCaches keeps it to at most ten
     * recent ids. onDestroy sets it to null, which makes later scans do nothing.
     */
    Map<Integer, Integer> sizeRecords;
    int pendingCount;
    /**
     * Captured when the data dialog opens, so the confirm listener acts on the same state the
     * dialog title described.
     */
    boolean dataEnabled;
    private BroadcastReceiver mediaScanReceiver;
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver refreshReceiver;

    Handler uiHandler;

    /**
     * Every receiver and the handler is built here around this activity, so the instances onCreate
     * registers are the same ones onDestroy unregisters.
     */
    public StartActivity(){
        sizeRecords = new HashMap<Integer, Integer>();
        requestCounter = 0;
        scanRunning = true;
        pendingPackages = new HashSet<String>();
        cacheTotal = 0;
        packageCount = 0;
        dialogShowing = 0;
        batteryProfileTitle = null;
        deviceInfoTitle = null;
        phoneTitle = null;
        appsTitle = null;

        profileListOpen = 0;// list dialog initial status flag
        mediaScanFilter = new IntentFilter();
        connectivityFilter = new IntentFilter();
        pendingCount = 0;

        dataEnabled = false;// data status shown in the confirm dialog

        mediaScanReceiver = new MediaScanReceiver(this);

        connectivityReceiver = new LicenseCheckReceiver(this);

        packageReceiver = new PackageReceiver(this);

        batteryReceiver = new BatteryReceiver(this);

        refreshReceiver = new RefreshReceiver(this);

        uiHandler = new CacheClearHandler(this);
    }

    /**
     * Lets code outside this class reset the dialog guard; passing 0 allows the kill-all or
     * clear-cache dialog to open again.
     */
    final void setDialogState(int state) {
        dialogShowing = state;
    }

    final void setCacheCleared(boolean cleared) {
        scanRunning = cleared;
    }

    // shows the battery level, in red when below 20%
    final void updateBatteryLevel() {
        TextView levelView = (TextView) findViewById(R.id.remain_battery);
        TextView percentView = (TextView) findViewById(R.id.battery_level_percent_symbol);
        int color;
        // The lower bound keeps negative values white: 19 is red, while 20 and -1 are white.
        if (batteryLevel >= 0 && batteryLevel < 20) {
            color = Color.RED;
        } else {
            color = Color.WHITE;
        }
        levelView.setTextColor(color);
        percentView.setTextColor(color);
        // Only the number view gets new text; the percent-symbol view is only recoloured.
        levelView.setText(String.valueOf(batteryLevel));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        CrashHandler.install(this);

        eulaAccepted = LicenseManager.isEulaAccepted(this);

        // Sends launch_from 0 to the wizard, then finishes and returns before setContentView, so
        // none of the view code below runs for this instance.
        if (!eulaAccepted) {
            final Intent settingsIntent = new Intent();
            settingsIntent.putExtra("launch_from", 0);
            settingsIntent.setClass(this, FirstLaunchWizardScreen.class);
            startActivity(settingsIntent);
            finish();
            return;
        }

        // The layout must be set before any findViewById below, since those lookups would
        // otherwise return null.
        setContentView(R.layout.main);

        super.initializeUI(this.getString(R.string.product_about_name), true);
        PingHelper.reportLaunch(this);
        // Check whether there is enough memory space
        MonitorUtils.checkLowStorage(this);

        // Started on every creation; startService on an already running service only delivers
        // another start request.
        Intent wifiService = new Intent(this, NortonUtilitiesService.class);
        this.startService(wifiService);

        // Each section title gets a TitleTouchListener with the id of the section body it belongs
        // to.
        batteryProfileTitle = (LinearLayout) this.findViewById(R.id.pm_battery_profile_title);
        batteryProfileTitle.setOnTouchListener(new TitleTouchListener(this, R.id.pm_battery_profile));
        deviceInfoTitle = (LinearLayout) this.findViewById(R.id.pm_device_info_title);
        deviceInfoTitle.setOnTouchListener(new TitleTouchListener(this, R.id.pm_device_info));
        phoneTitle = (LinearLayout) this.findViewById(R.id.pm_phone_title);
        phoneTitle.setOnTouchListener(new TitleTouchListener(this, R.id.pm_phone));
        appsTitle = (LinearLayout) this.findViewById(R.id.pm_apps_title);
        appsTitle.setOnTouchListener(new TitleTouchListener(this, R.id.pm_apps));
        // broadcast receiver for get package data
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package added/removed broadcasts carry a package: URI, and a filter without this scheme
        // would not match them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.symantect.monitor.view.refresh.action");
        registerReceiver(refreshReceiver, refreshFilter);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast at
        // once, giving an initial level before the receiver fires.
        Intent batteryStatus = this.registerReceiver(batteryReceiver, intentFilter);
        if (batteryStatus != null) {
            batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }

        MonitorUtils.loadInitNetworkData();

        MonitorAppWidgetProvider.updateWidgets(this);

        // When collection is not yet due, this block records the current totals, sets the alarms
        // and starts UpdateService. The roaming flag is stored before startService, so it is in
        // place when the service starts.
        if (BootCompletedReceiver.isCollectionDue(this) == false){
            UsageTracker.recordLastTotals(this);

            BootCompletedReceiver.setAlarms(this);

            Intent updater = new Intent (this, UpdateService.class);
            SettingsStore.setNetUpdateRoaming (this, MonitorUtils.isRoaming(this));
            startService(updater);
        }

        Button dataSwitchBtn = (Button) findViewById(R.id.data_switch_btn);
        if (SdkVersion.getSdkVersion() > 8) {// 2.3+ has API to control data status
            // With no network operator the button is greyed out, disabled and given no listener.
            // onResume later sets its text and listener, but a disabled button ignores clicks.
            if (!NetworkControl.hasNetworkOperator(this, true)) {
                // IF there is no SIM
                dataSwitchBtn.setTextColor(getResources().getColor(R.color.gray));
                dataSwitchBtn.setEnabled(false);
            } else {
                boolean dataStatus = MobileDataChecker.isMobileDataEnabled(this);
                dataSwitchBtn.setVisibility(View.VISIBLE);
                dataSwitchBtn.setText(dataStatus ? R.string.turn_off_data
                        : R.string.turn_on_data);//turn on data if current status is disabled ,vise versa
                dataSwitchBtn.setOnClickListener(this);
            }
        } else {
            // 2.2- version, keep layout, but no operation
            dataSwitchBtn.setVisibility(View.INVISIBLE);
        }

        Button killAllAppsBtn = (Button) findViewById(R.id.kill_all_apps_btn);
        killAllAppsBtn.setOnClickListener(this);

        Button clearCacheBtn = (Button) findViewById(R.id.clear_cache_btn);
        clearCacheBtn.setOnClickListener(this);

        updateLicenseButtons();

        // Data usage is refreshed only here; onResume does not call updateDataUsage.
        updateDataUsage();

        // Only for this license type, a media-scanner-finished receiver (file: scheme, as that
        // broadcast carries a file URI) and a receiver for time ticks, Wi-Fi state and
        // connectivity changes are registered; onDestroy repeats the same test to unregister them.
        // ACTION_TIME_TICK can only be received by a receiver registered in code.
        if (new LicenseConfigLoader(getBaseContext()).getLicenseType().equalsIgnoreCase(LicenseConfigLoader.LicenseType.SAMSUNG_IAB.toString())) {
            Log.d("StartActivity", "register License Broadcast Receiver !");
            mediaScanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            mediaScanFilter.addDataScheme("file");
            registerReceiver(mediaScanReceiver, mediaScanFilter);


            connectivityFilter.addAction(Intent.ACTION_TIME_TICK);
            connectivityFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, connectivityFilter);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu){
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Shows either the blue layout for a restricted user (upgrade button, paid-feature profile
     * button, overage icon while roaming) or the yellow layout with the change-profile button.
     * onCreate and onResume both call it, so license changes show on return.
     */
    final void updateLicenseButtons(){

        ImageView overageBlueIcon = (ImageView) findViewById(R.id.overage_blue_icon);  // overage bule icon.
        Button changeProfileBtn = (Button) findViewById(R.id.change_profile_btn);      // Change Battery profile button.
        Button changeProflieBlueBtn = (Button) findViewById(R.id.change_profile_blue_btn); // Change Profile blue button.
        ImageView changeProflieBlueIcon = (ImageView) findViewById(R.id.change_profile_blue_icon); // Change profile icon blue.
        RelativeLayout yellowBtnLayout = (RelativeLayout) findViewById(R.id.yellow_button_layout); // Yellow button layout.
        RelativeLayout blueBtnLayout = (RelativeLayout) findViewById(R.id.blue_button_layout);     // Blue button layout.
        Button upgradeBtn = (Button) findViewById(R.id.upgrade_btn);                  // Blue Upgrade button.

        LicenseConfigLoader loader = new LicenseConfigLoader(this);

        // For the first two license types, restriction is the negation of isLicenseValid; for the
        // third, the negation of the server check; every other type is restricted. For example, a
        // valid license of the first type gives false and the yellow layout.
        boolean shouldRestrictToPaid = (loader.getLicenseType().equalsIgnoreCase(LicenseConfigLoader.LicenseType.AM_INAPP.toString())
                || loader.getLicenseType().equalsIgnoreCase(LicenseConfigLoader.LicenseType.AMAZON_IAB.toString())) ?
                !LicenseManager.getChecker(this).isLicenseValid() : loader.getLicenseType()
                .equalsIgnoreCase(LicenseConfigLoader.LicenseType.SAMSUNG_IAB.toString()) ?
                !(LicenseManager.getChecker(this).isServerLicenseValid(this)) : true;

        if (shouldRestrictToPaid) {
            if (MonitorUtils.isRoaming(this)) {// if in roaming state ,show overage warning
                // show overage icon when free
                overageBlueIcon.setVisibility(View.VISIBLE);
                overageBlueIcon.setOnClickListener(this);
            } else {
                overageBlueIcon.setVisibility(View.GONE);
            }

            yellowBtnLayout.setVisibility(View.GONE);
            blueBtnLayout.setVisibility(View.VISIBLE);

            // Click listeners are attached only to controls of the visible layout; the hidden
            // layout's buttons keep whatever listener they already had.
            changeProflieBlueBtn.setOnClickListener(this);
            changeProflieBlueIcon.setOnClickListener(this);
            //show upgrade button when free
            upgradeBtn.setVisibility(View.VISIBLE);
            upgradeBtn.setOnClickListener(this);

        } else {
            overageBlueIcon.setVisibility(View.GONE);
            yellowBtnLayout.setVisibility(View.VISIBLE);
            yellowBtnLayout.setVisibility(View.VISIBLE);

            // when upgrade , no need to show overage icon
            changeProfileBtn.setOnClickListener(this);
            blueBtnLayout.setVisibility(View.GONE);
            upgradeBtn.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Re-arms the profile-list guard each time the screen returns to the front.
        profileListOpen = 0;

        if (eulaAccepted) {// only load after eula accepted
            updateMemoryUsage();

            updateStorageUsage();

            // Mobile data may have been switched elsewhere while paused, so the button text is
            // re-read on every resume.
            Button dataSwitchBtn = (Button) findViewById(R.id.data_switch_btn);
            if (SdkVersion.getSdkVersion() > 8) {// 2.3+ has API to control data status
                boolean dataStatus = MobileDataChecker.isMobileDataEnabled(this);
                dataSwitchBtn.setText(dataStatus ? R.string.turn_off_data
                        : R.string.turn_on_data);//turn on data if current status is disabled ,vise versa
                dataSwitchBtn.setOnClickListener(this);
            }

            new ScanTask(this).execute();// do scan task asynchronously

            updateLicenseButtons();

            // The boolean passed here is the same true used by initializeUI in onCreate.
            MonitorUtils.updateLiteTextVisibility(this, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Fills the performance view according to the chosen display index (0 memory, 1 CPU, 2 speed).
     * Any other index leaves value and unit untouched, but the label is still set below.
     */
    final void updateMemoryUsage() {
        TextView perfView = (TextView) findViewById(R.id.used_memory);

        TextView perfLabel = (TextView) findViewById(R.id.performance_usage);

        TextView titlePercentView = (TextView) findViewById(R.id.percent_unit);

        int usedPercent = 0;
        double freeMemory = 0;
        switch (SettingsStore.getPerformanceDisplayIndex(this)) {
            case 0:
                freeMemory = MonitorUtils.getFreeMemory(this);
                double totalMemory = MonitorUtils.getTotalMemory(this);
                // Adding 0.5 before the int cast rounds to nearest: total 1000 and free 333 gives
                // 66.7 + 0.5 = 67.2, shown as 67.
                usedPercent = (int) (((totalMemory - freeMemory) / totalMemory) * 100 + 0.5);
                perfView.setText(String.valueOf(usedPercent));
                titlePercentView.setText(this.getResources().getText(
                        R.string.percent_symbol));// percent symbol
                break;
            case 1:
                double CPU = MonitorUtils.getCpuUsagePercent(this);
                // The CPU value is truncated, not rounded: 42.9 shows as 42.
                perfView.setText(String.valueOf((int) CPU));
                titlePercentView.setText(this.getResources().getText(
                        R.string.percent_symbol));
                break;
            case 2:
                String speed = MonitorUtils.getCurrentSpeed(this);
                perfView.setText(String.valueOf(speed));
                // Speed is a preformatted string, so the percent unit is blanked.
                titlePercentView.setText("");
                break;

            default:
                break;
        }
        perfLabel.setText(SettingsStore.getPerformanceDisplayName(this));
    }


    final void updateStorageUsage() {
        TextView intSizeView = (TextView) findViewById(R.id.used_internal_storage);

        long[] info = MonitorUtils.getInternalStorageSize();
        // The + 0.0 forces floating division; without it long division would give 0 for anything
        // under full. Example: info {8000, 2000} gives 0.75, shown as 75.
        double rate = (info[0] - info[1] + 0.0) / info[0];
        intSizeView.setText(String.valueOf((int) (rate * 100 + 0.5)));
    }


    /**
     * Shows mobile data, SMS count or call minutes according to the overage display index. Not
     * roaming, it shows the value under the local label with the display name. Roaming, it shows
     * the roaming layout and replaces the value with "--" unless LicenseManager reports a valid
     * license.
     */
    final void updateDataUsage() {
        boolean roaming = MonitorUtils.isRoaming(this);

        TextView dataSizeView = (TextView) findViewById(R.id.used_mobile_data);

        // unit of the shown data/min/sms value
        TextView dataUnitView = (TextView) findViewById(R.id.mobile_data_unit);

        TextView localLabel = (TextView) findViewById(R.id.local_data_used);

        LinearLayout roamingLayout = (LinearLayout) findViewById(R.id.roaming_data_used_layout);

        TextView roamingLabel = (TextView) findViewById(R.id.roaming_data_used_text_view);

        String[] sizeParts = null;

        switch (SettingsStore.getOverageDisplayIndex(this)) {
            case 0:
                long[] mobileUsage = MonitorUtils.getMobileDataUsage(this, roaming);

                // formatSizeParts returns the number and its unit as two strings, which fill the
                // value and unit views.
                sizeParts = MonitorUtils.formatSizeParts(this, mobileUsage[0], 1);
                if (roaming == false) {
                    localLabel.setVisibility(View.VISIBLE);
                    roamingLayout.setVisibility(View.GONE);
                    dataSizeView.setText(sizeParts[0]);
                    dataUnitView.setText(sizeParts[1]);
                    localLabel.setText(SettingsStore.getOverageDisplayName(this));
                } else {
                    localLabel.setVisibility(View.GONE);
                    roamingLayout.setVisibility(View.VISIBLE);

                    if (LicenseManager.isLicenseValid(this)) {
                        dataSizeView.setText(sizeParts[0]);
                        dataUnitView.setText(sizeParts[1]);
                    } else {
                        dataSizeView.setText("--");
                        // With no valid license the unit still shows a byte unit next to "--".
                        dataUnitView.setText(this.getString(R.string.one_byte));
                    }

                    roamingLabel.setText(getResources().getText(
                            R.string.roaming_data_used_text));
                    roamingLabel.setTextColor(getResources().getColor(
                            R.color.nortoncolor));
                }
                break;
            case 1:
                long[] smsUsage = MonitorUtils.getSmsCounts(this, roaming);

                if (roaming == false) {

                    localLabel.setVisibility(View.VISIBLE);
                    roamingLayout.setVisibility(View.GONE);
                    // Shown count is the sum of both SMS counters, for example 12 + 5 shows 17.
                    dataSizeView.setText(String.valueOf((smsUsage[0] + smsUsage[1])));

                    dataUnitView.setText("");
                    localLabel.setText(SettingsStore.getOverageDisplayName(this));
                } else {
                    localLabel.setVisibility(View.GONE);
                    roamingLayout.setVisibility(View.VISIBLE);
                    if (LicenseManager.isLicenseValid(this)) {
                        dataSizeView.setText(String.valueOf(smsUsage[0] + smsUsage[1]));
                    } else {
                        dataSizeView.setText("--");
                    }

                    dataUnitView.setText("");

                    roamingLabel.setText(getResources().getText(
                            R.string.roaming_sms_count_text));
                    roamingLabel.setTextColor(getResources().getColor(
                            R.color.nortoncolor));
                }

                break;

            case 2:
                long[] total = MonitorUtils.getCallSeconds(this, roaming);

                if (roaming == false) {
                    localLabel.setVisibility(View.VISIBLE);
                    roamingLayout.setVisibility(View.GONE);
                    // Two second counters are summed and integer-divided by 60, truncating: 59 +
                    // 60 = 119 seconds shows as 1 minute.
                    dataSizeView.setText(String.valueOf((total[0] + total[1]) / 60));
                    dataUnitView.setText("");
                    localLabel.setText(SettingsStore.getOverageDisplayName(this));
                } else {
                    localLabel.setVisibility(View.GONE);
                    roamingLayout.setVisibility(View.VISIBLE);

                    if (LicenseManager.isLicenseValid(this)) {
                        dataSizeView.setText(String.valueOf((total[0] + total[1]) / 60));
                    } else {
                        dataSizeView.setText("--");
                    }
                    dataUnitView.setText("");

                    roamingLabel.setText(getResources().getText(
                            R.string.roaming_phone_min_text));
                    roamingLabel.setTextColor(getResources().getColor(
                            R.color.nortoncolor));
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Same license-type test as in onCreate, so only receivers registered for that type are
        // unregistered here.
        if (new LicenseConfigLoader(getBaseContext()).getLicenseType().equalsIgnoreCase(LicenseConfigLoader.LicenseType.SAMSUNG_IAB.toString())) {

            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, for example after the EULA path finished early. The catch then nulls
            // both fields.
            try {
                if (connectivityReceiver != null) {
                    unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                }

                if (mediaScanReceiver != null) {
                    unregisterReceiver(mediaScanReceiver);
                    mediaScanReceiver = null;
                }
            } catch (Exception ex) {
                connectivityReceiver = null;
                mediaScanReceiver = null;
            }
        }

        // After an early EULA finish the first unregister throws, and the catch nulls all three
        // fields at once.
        try {
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
            if (refreshReceiver != null) {
                unregisterReceiver(refreshReceiver);
                refreshReceiver = null;
            }
        } catch (Exception ex) {
            packageReceiver = null;
            batteryReceiver = null;
            refreshReceiver = null;
        }

        // Clearing and nulling the scan collections makes later scanAppCaches calls skip their
        // work, since they check sizeRecords for null.
        if (pendingPackages != null){
            pendingPackages.clear();
            pendingPackages = null;
        }

        if (sizeRecords != null){
            sizeRecords.clear();
            sizeRecords = null;
        }

        AppIconCache.reset();
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Request code 2 is ignored. For any other request, resultCode 0 (RESULT_CANCELED)
        // finishes this activity too; for example, a cancelled child started with code 1 closes
        // the dashboard.
        switch (requestCode) {
            case 2:
                break;
            default:
                if (resultCode == 0) {
                    finish();
                }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.menu_button:{
                super.onClick(v);
                break;
            }

            case R.id.kill_all_apps_btn:{// kill all running applications

                // dialogShowing is set before the dialog is built, so a second tap arriving
                // meanwhile is ignored; it stays 1 until something calls setDialogState(0).
                if (dialogShowing == 0) {
                    dialogShowing = 1;
                    final CheckBoxDialog killAlert = new CheckBoxDialog(this);
                    killAlert.show();
                    killAlert.setTitleResId(R.string.app_list_kill_all_alert);
                    killAlert.showAlertIcon(android.R.drawable.ic_dialog_alert);
                    killAlert.hideContent();
                    killAlert.hideCheckBox();
                    killAlert.setOkButton(R.string.btn_ok, new KillAllConfirmListener(this, killAlert));
                    killAlert.setCancelButton(R.string.btn_cancel, new KillAllCancelListener(this, killAlert));
                    killAlert.setOnKeyListener(new KillAllKeyListener(this));
                }

                break;
            }

            case R.id.clear_cache_btn:{// confirm clearing the cache of all apps

                if (dialogShowing == 0) {
                    dialogShowing = 1;
                    final CheckBoxDialog clearCacheAlert = new CheckBoxDialog(this);
                    clearCacheAlert.show();
                    clearCacheAlert.setTitleResId(R.string.alert_clear_all_app_cache);
                    clearCacheAlert.showAlertIcon(android.R.drawable.ic_dialog_alert);
                    clearCacheAlert.hideContent();
                    clearCacheAlert.hideCheckBox();
                    clearCacheAlert.setOkButton(R.string.btn_ok, new ClearCacheConfirmListener(this,clearCacheAlert));
                    clearCacheAlert.setCancelButton(R.string.btn_cancel, new DismissDialogClickListener(this, clearCacheAlert));
                    clearCacheAlert.setOnKeyListener(new StartBackKeyListener(this));
                }
                break;
            }

            // Unlike the two buttons above, this dialog neither checks nor sets dialogShowing.
            case R.id.data_switch_btn:{// confirm turn on/off data when clicking data button

                CheckBoxDialog alert = new CheckBoxDialog(StartActivity.this);
                alert.show();
                alert.hideCheckBox();
                alert.hideContent();
                // Read fresh at click time: when data is on, the dialog asks to turn it off, and
                // DataSwitchClickListener reads dataEnabled to act on that state.
                dataEnabled = MobileDataChecker.isMobileDataEnabled(this);
                alert.setTitleResId(dataEnabled ? R.string.turn_off_data_confirm : R.string.turn_on_data_confirm);
                alert.setOkButton(R.string.btn_ok, new DataSwitchClickListener(this, alert));
                alert.setCancelButton(R.string.btn_cancel, new DialogCancelClickListener(this, alert));
                alert.setOnKeyListener(new NoOpKeyListener(this));
                break;
            }

            // Both blue profile controls record upgrade origin 1 and open the paid-feature list
            // with from=batterySaver; the overage icon uses 2 and the upgrade button 0.
            case R.id.change_profile_blue_icon:{
                PingHelper.setUpgradeVersion(this, 1);
                Intent profileIntent = new Intent(this, PaidFeatureListView.class);
                profileIntent.putExtra("from", "batterySaver");
                startActivity(profileIntent);
                break;
            }

            case R.id.change_profile_blue_btn:{
                PingHelper.setUpgradeVersion(this, 1);
                Intent profileIntent = new Intent(this, PaidFeatureListView.class);
                profileIntent.putExtra("from", "batterySaver");
                startActivity(profileIntent);
                break;
            }

            // Default profiles are inserted on every click, before the guard, so the insert must
            // tolerate repeats.
            case R.id.change_profile_btn:{
                // add default profile into db
                BatteryProfileStore.insertDefaultProfiles(this);

                // do not open the profile list again on repeated clicks
                if (profileListOpen == 0){
                    profileListOpen = 1;
                    Intent profileIntent = new Intent(this, BatteryProfileListDialog.class);
                    profileIntent.putExtra("isVisible", true);
                    profileIntent.putExtra("from", "StartActivity");

                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of
                    // the profile list in its task instead of stacking another.
                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(profileIntent);
                }
                break;
            }

            case R.id.overage_blue_icon:{
                PingHelper.setUpgradeVersion(this, 2);
                Intent overageIntent = new Intent(this, PaidFeatureListView.class);
                overageIntent.putExtra("from", "overage");
                startActivity(overageIntent);
                break;
            }

            case R.id.upgrade_btn:{
                PingHelper.setUpgradeVersion(this, 0);
                Intent overageIntent = new Intent(this, PaidFeatureListView.class);
                overageIntent.putExtra("from", "generic");
                startActivity(overageIntent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Starts a new cache-size scan: it resets the flag and totals, registers a new request id,
     * queries installed apps with install_type 0 or 1, and issues one size request per row.
     * Results arrive asynchronously through CacheTotalSizeObserver.
     */
    public final void scanAppCaches() {
        // request the cache size of all installed and pre-installed applications
        scanRunning = false;

        pendingPackages.clear();
        cacheTotal = 0;
        if (sizeRecords != null){
            requestCounter++;
            sizeRecords.put(requestCounter, 0);
            // Keeps a sliding window of ten ids: when requestCounter becomes 11, key 11 is added,
            // the size reaches 11, and key 1 is removed, leaving ids 2 to 11.
            if (sizeRecords.size() > 10){
                sizeRecords.remove(requestCounter - 10);
            }

            String[] cols = {"app_label", "pkg_name"};
            String where = "install_type= 0 OR install_type= 1";
            Cursor cursor = this.getContentResolver().query( InstalledAppsUtils.INSTALLED_APPS_URI,
                    cols, where, null, null);
            if (cursor != null ){
                packageCount = cursor.getCount();
                // On an empty cursor moveToFirst returns false and the loop runs zero times, so
                // packageCount is 0 and no requests go out.
                cursor.moveToFirst();
                int pkgColumn = cursor.getColumnIndex("pkg_name");
                int labelColumn = cursor.getColumnIndex("app_label");
                for (int i = 0; i < cursor.getCount(); i++){
                    // Each request carries the current requestCounter, so results from an older
                    // scan can be told apart from this one.
                    this.requestPackageSize(cursor.getString(pkgColumn), cursor.getString(labelColumn), requestCounter);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
    }

    // PackageManager.getPackageSizeInfo is hidden, so it is called by reflection
    private void requestPackageSize(String pkgName, String appLabel, int requestId) {
        PackageManager pm = getPackageManager();

        Method getPackageSizeInfo;
        try {
            getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            // Each observer gets the request id, package name and label of its package. Any
            // reflection or invocation failure is rethrown unchecked and propagates out of
            // scanAppCaches, ending the loop.
            getPackageSizeInfo.invoke(pm, pkgName, new CacheTotalSizeObserver(this,  requestId, pkgName, appLabel));
        } catch (Exception e) {
            throw new RuntimeException("Exception in getAppCache", e);
        }
    }

}
