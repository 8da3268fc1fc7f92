/*
 * Hosts the performance screen: three chart tabs for memory, CPU and network usage, a kill-all
 * button that opens a confirmation dialog, and an auto-kill schedule picker that only a valid
 * license unlocks, with an upgrade button shown otherwise. onClick opens each dialog and stores
 * its button id in clickedButtonId. onSaveInstanceState writes that id under
 * "which_button_clicked", and onCreate reads it back and calls performClick on the same button so
 * the dialog reappears after recreation. onCreate and onDestroy pair up shared state: the refresh
 * receiver is registered and unregistered, and AppInfoCache is loaded and cleared.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.apps.AppInfoCache;
import com.lanretro.monitor.model.RadioButtonAdapter;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.ping.PingHelper;

public class PerformanceView extends TabBaseView implements
        View.OnClickListener, TabHost.OnTabChangeListener {

    private TabHost tabHost;
    CheckBoxDialog killAllDialog = null;
    /**
     * Id of the button whose dialog was opened last, or -1; onSaveInstanceState persists it so
     * onCreate can replay the click.
     */
    int clickedButtonId = -1;
    Dialog autoKillDialog = null;
    /**
     * Parallel to autoKillDisplayItems: the index of the matching value is the row the adapter
     * marks as selected.
     */
    String[] autoKillValues = null;
    private String[] autoKillDisplayItems = null;
    RadioButtonAdapter autoKillAdapter = null;

    private int screenMinSize = 0;
    private int popupWidth = 0;
    private int dialogMargin = 0;

    private BroadcastReceiver refreshReceiver = new PerformanceRefreshReceiver(
            this);

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.performance_view_layout);
        super.initializeUI(getString(R.string.pm_performance), false);
        CrashHandler.install(this);

        final int screenWidth = MonitorUtils.getScreenWidth(this);
        final int screenHeight = MonitorUtils.getScreenHeight(this);
        final float scale = this.getResources().getDisplayMetrics().density;

        // The smaller side is used so the auto-kill dialog width fits in either orientation; a
        // 1080x1920 screen gives 1080.
        screenMinSize = screenWidth > screenHeight ? screenHeight : screenWidth;
        popupWidth = (int) (270 * scale);
        // Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating; at
        // density 3.0 this is 120.5, which becomes 120, so the dialog on a 1080-wide screen is 960
        // pixels wide.
        dialogMargin = (int) (40 * scale + 0.5f);

        autoKillValues = getResources().getStringArray(
                R.array.auto_kill_shedule_values);
        autoKillDisplayItems = getResources().getStringArray(
                R.array.auto_kill_shedule_display_items);

        // Stays -1 on a fresh start, so neither performClick below fires.
        int myDialog = -1;

        if (savedInstanceState != null) {
            myDialog = savedInstanceState.getInt("which_button_clicked");
        }

        final LinearLayout backButtonLayout = (LinearLayout) findViewById( R.id.btn_back );
        backButtonLayout.setOnClickListener( this );

        Button button = (Button) findViewById(R.id.kill_all_button);
        button.setOnClickListener(this);

        if (myDialog == R.id.kill_all_button) {
            button.performClick();
        }

        // The auto-kill click is replayed inside setupAutoKillButtons, and only on the licensed
        // branch.
        setupAutoKillButtons(myDialog);

        Button newVersionView = (Button) findViewById(R.id.monitor_btn_show_device_info);
        newVersionView.setOnClickListener(this);

        // Tabs are added as Memory, CPU, Network, so their indices are 0, 1 and 2; onTabChanged
        // depends on index 2 being the network tab.
        tabHost = getTabHost();
        final TabWidget tabWidget = tabHost.getTabWidget();

        tabHost.addTab(tabHost.newTabSpec("Memory")
                .setIndicator(getString(R.string.sys_monitor_mem_usage), null)
                .setContent(
                        new Intent().setClass(this,
                                MemoryUsageChartActivity.class)));
        tabHost.addTab(tabHost
                .newTabSpec("CPU")
                .setIndicator(getString(R.string.sys_monitor_cpu_usage), null)
                .setContent(
                        new Intent().setClass(this,
                                CpuUsageChartActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("Network")
                .setIndicator(getString(R.string.sys_monitor_network), null)
                .setContent(
                        new Intent().setClass(this,
                                NetworkUsageChartActivity.class)));

        tabHost.setOnTabChangedListener(this);

        // Styles each tab indicator in the same way onTabChanged does: a 30dp height (60 pixels at
        // density 2.0), marquee title text, and the tab_down drawable for the current tab with
        // tab_up for the others.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View childView = tabWidget.getChildAt(i);
            childView.setBackgroundColor(Color.BLACK);
            final ViewGroup.LayoutParams layoutParams = childView
                    .getLayoutParams();
            layoutParams.height = (int) (30 * scale + 0.5f);

            TextView t = (TextView) childView.findViewById(android.R.id.title);
            MonitorUtils.styleMarqueeText(t);
            t.getLayoutParams().height = (int) (30 * scale + 0.5f);

            if (tabHost.getCurrentTab() == i) {
                t.setTextColor(this.getResources().getColor(
                        R.color.nortoncolor));
                childView
                        .setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.tab_down));
            } else {
                t.setTextColor(this.getResources().getColor(
                        R.color.tab_unselected_text_color));
                childView.setBackgroundResource(R.drawable.tab_up);
            }
            t.setGravity(Gravity.CENTER_VERTICAL);
        }

        MonitorUtils.setTabStripDrawables(tabWidget, R.drawable.transparent,
                R.drawable.transparent);

        // Filled here and cleared in onDestroy, so the cache lives as long as this activity.
        AppInfoCache.getInstance(this).loadExcludedPackages(this);
        AppInfoCache.getInstance(this).loadLabelsAndIcons(this);

        // The receiver is registered once here and unregistered in onDestroy; it is built with a
        // reference to this activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symantect.monitor.view.refresh.action");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With a valid license the yellow layout shows the auto-kill button, and savedbutton can
     * reopen its dialog. Otherwise the blue layout is shown, and both the blue button and its icon
     * route to the upgrade case in onClick.
     */
    final void setupAutoKillButtons(int savedbutton) {
        Button autoKillButton = (Button) findViewById(R.id.auto_kill_button);
        LinearLayout yellowLayout = (LinearLayout) findViewById(R.id.yellow_button_layout);
        Button blueButton = (Button) findViewById(R.id.auto_kill_blue_button);
		ImageView blueImg = (ImageView) findViewById(R.id.auto_kill_blue_icon);
		LinearLayout bluebtnLayout = (LinearLayout) findViewById(R.id.blue_btn_layout);

        if (LicenseManager.isLicenseValid(this)) {
            yellowLayout.setVisibility(View.VISIBLE);
            autoKillButton.setOnClickListener(this);
            bluebtnLayout.setVisibility(View.GONE);

            if (savedbutton == R.id.auto_kill_button) {
                autoKillButton.performClick();
            }
        } else {
            yellowLayout.setVisibility(View.GONE);
            bluebtnLayout.setVisibility(View.VISIBLE);
            blueButton.setOnClickListener(this);
            blueImg.setOnClickListener(this);
        }
    }

    @Override
    public void onTabChanged(final String tag) {
        final TabWidget tabWidget = tabHost.getTabWidget();
        final float scale = this.getResources().getDisplayMetrics().density;

        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View childView = tabWidget.getChildAt(i);
            childView.setBackgroundColor(Color.BLACK);
            final ViewGroup.LayoutParams layoutParams = childView
                    .getLayoutParams();
            layoutParams.height = (int) (30 * scale + 0.5f);

            TextView t = (TextView) childView.findViewById(android.R.id.title);
            MonitorUtils.styleMarqueeText(t);
            t.getLayoutParams().height = (int) (30 * scale + 0.5f);

            if (tabHost.getCurrentTab() == i) {
                t.setTextColor(this.getResources().getColor(
                        R.color.nortoncolor));
                childView
                        .setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.tab_down));
            } else {
                childView.setBackgroundResource(R.drawable.tab_up);
                t.setTextColor(this.getResources().getColor(
                        R.color.tab_unselected_text_color));
            }
            // Sits inside the loop, so it runs once per tab with the same result. On the network
            // tab at index 2, the two empty views appear and the kill-all button is hidden; on any
            // other tab this is reversed.
            if (tabHost.getCurrentTab() == 2) {
                ((TextView) findViewById(R.id.empty_view_1))
                        .setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.empty_view_2))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.kill_all_button))
                        .setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.empty_view_1))
                        .setVisibility(View.GONE);
                ((TextView) findViewById(R.id.empty_view_2))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.kill_all_button))
                        .setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            clickedButtonId = savedInstanceState.getInt("which_button_clicked",
                    -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("which_button_clicked", clickedButtonId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInfoCache.getInstance(this).clear();
        // unregisterReceiver throws if the receiver is not registered; catching that and nulling
        // the field keeps destruction going and prevents a second unregister attempt.
        try {
            if (refreshReceiver != null) {
                unregisterReceiver(refreshReceiver);
                refreshReceiver = null;
            }
        } catch (Exception e) {
            refreshReceiver = null;
        }

        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
        case R.id.kill_all_button:
            // Skips creating another dialog while one is still showing, for example after a double
            // tap or after the onCreate replay.
            if (killAllDialog == null || !killAllDialog.isShowing()) {
                killAllDialog = new CheckBoxDialog( PerformanceView.this);
                killAllDialog.show();

                killAllDialog.setTitleResId( R.string.app_list_kill_all_alert );
                killAllDialog.showAlertIcon( android.R.drawable.ic_dialog_alert );
                killAllDialog.hideContent();
                killAllDialog.hideCheckBox();
                killAllDialog.setOkButton( R.string.btn_ok, new PerformanceApplyClickListener( PerformanceView.this ) );
                killAllDialog.setCancelButton( R.string.btn_cancel, new PerformanceCancelClickListener( PerformanceView.this ) );
                killAllDialog.setOnKeyListener( new PerformanceKeyListener( PerformanceView.this ) );
                // Recorded so a configuration change reopens this dialog.
                clickedButtonId = R.id.kill_all_button;
            }
            break;
        case R.id.monitor_btn_show_device_info:
            Intent newIntent = new Intent();
            newIntent.setClass(this, DeviceInfoView.class);
            startActivity(newIntent);
            break;

        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing StartActivity and drops the activities
        // above it, then this activity finishes itself.
        case R.id.btn_back:
            Intent startActivityIntent = new Intent( this, StartActivity.class );
            startActivityIntent
                    .setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( startActivityIntent );
            finish();
            break;
        case R.id.auto_kill_button:
            if (autoKillDialog == null || !autoKillDialog.isShowing()) {
                boolean autoKillEnabled = SettingsStore
                        .isAutoKillEnabled(this);
                // When auto-kill is disabled, the setting stays 0 and is matched against the value
                // list like any stored setting.
                int autoKillSetting = 0;
                if (autoKillEnabled) {
                    autoKillSetting = SettingsStore.getAutoKillSetting(this);
                }

                int selectedIndex = 0;

                // Looks for the index whose parsed value equals the setting. If the setting is 2
                // and autoKillValues[2] parses to 2, the loop breaks at 2; if nothing matches, the
                // loop ends at values.length.
                for (selectedIndex = 0; selectedIndex < autoKillValues.length; selectedIndex++) {
                    if (autoKillSetting == NumberFormatUtils
                            .parseInt(autoKillValues[selectedIndex])) {
                        break;
                    }
                }

                // An unmatched setting falls back to the first row.
                if (selectedIndex == autoKillValues.length) {
                    selectedIndex = 0;
                }

                // One adapter is reused across openings; its selection and items are reset on each
                // opening.
                if (autoKillAdapter == null) {
                    autoKillAdapter = new RadioButtonAdapter(this);
                }
                RadioButtonAdapter adapter = autoKillAdapter;
                adapter.setSelectedIndex(selectedIndex);
                adapter.setItems(autoKillDisplayItems);

                autoKillDialog = new Dialog(this);

                LinearLayout linearLayout;
                // The kindle layout is used only when isAmazonDevice is true and the SDK level is
                // below 11.
                if (MonitorUtils.isAmazonDevice()
                        && SdkVersion.getSdkVersion() < 11) {
                    linearLayout = (LinearLayout) LayoutInflater.from(this)
                            .inflate(
                                    R.layout.popup_dialog_radio_button_layout_kindle,
                                    null);
                } else {
                    linearLayout = (LinearLayout) LayoutInflater.from(this)
                            .inflate(R.layout.popup_dialog_radio_button_layout,
                                    null);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        screenMinSize - dialogMargin,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Window features must be requested before content is added, so this call has to
                // come before setContentView.
                autoKillDialog.getWindow().requestFeature(
                        Window.FEATURE_NO_TITLE);

                if (linearLayout != null) {
                    autoKillDialog.setContentView(linearLayout, layoutParams);
                }

                autoKillDialog.show();

                TextView titleView = (TextView) autoKillDialog
                        .findViewById(R.id.popUpDialogTitle);
                titleView.setText(R.string.auto_kill_options_dlg_title);

                ListView lv = (ListView) autoKillDialog
                        .findViewById(R.id.data_list);
                lv.setAdapter(adapter);
                // The listener receives the index that was selected when the dialog opened.
                lv.setOnItemClickListener(new PerformanceItemClickListener(
                        this, selectedIndex));

                autoKillDialog
                        .setOnKeyListener(new PerformanceKeyDismissListener(
                                this));
                clickedButtonId = R.id.auto_kill_button;
            }
            break;
        case R.id.auto_kill_blue_button:
        case R.id.auto_kill_blue_icon:
            // Records the upgrade source before opening the paid feature list, tagged with "from"
            // = "performance".
            PingHelper.setUpgradeVersion(this,3);
            Intent intent = new Intent(PerformanceView.this,
                    PaidFeatureListView.class);
            intent.putExtra("from", "performance");
            startActivity(intent);
            break;
        default:
            break;
        }
    }

}
