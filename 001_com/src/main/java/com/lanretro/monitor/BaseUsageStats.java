/*
 * Shows how much mobile data, Wi-Fi data, call minutes and SMS were used in a billing period,
 * measured against the plan totals held in SettingsStore. onCreate builds the views, calls
 * updatePlanSettings to set plan totals on the progress bars, and then calls selectPeriod to load
 * usage. On a fresh start it also launches a background thread, whose results come back through a
 * Handler. onResume rebuilds the period dates, reloads totals, and reloads the period whose index
 * is held in lastPos. Hook methods such as isRoaming, isCustomPlan and the outgoing-only checks
 * return false here and can be overridden; roaming hides the Wi-Fi section and switches every
 * total to its roaming preference. refreshDateLabels must fill dates before loadPeriodUsage
 * indexes into it.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretro.monitor.graphic.CustomizedProgressBarView;
import com.lanretro.monitor.utils.BillingCycle;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Base screen for usage stats. When isRoaming returns true, wifiDataView stays null, so every
 * Wi-Fi access in this class is guarded by !isRoaming(). An override of isRoaming must therefore
 * give the same answer for the whole life of the activity.
 */
public class BaseUsageStats extends Activity {

    /**
     * Progress bars for the four usage kinds. Each holds a plan total and a used amount, and the
     * update methods read them back as numbers and as formatted text.
     */
    protected CustomizedProgressBarView mobileDataView = null;
    protected CustomizedProgressBarView wifiDataView = null;
    protected CustomizedProgressBarView phoneDataView = null;
    protected CustomizedProgressBarView smsDataView = null;
    private Button settingsButton = null;
    private Button billingCycleButton = null;
    /**
     * Start of the current billing cycle (index 0), as last computed by refreshDateLabels.
     */
    private long todayStartMillis = 0;
    private TextView mobileTotalUsedView = null;
    private TextView mobileTotalUsedUnitView = null;

    int pendingUpdates = 0;
    protected boolean alertDialogShown = false;

    /**
     * Display labels for the current cycle and the two before it, with index 0 being the current
     * cycle; they are filled by refreshDateLabels.
     */
    final String[] dateLabels = new String[3];
    /**
     * Start instants of the cycles matching dateLabels. loadPeriodUsage uses dates[pos] as the
     * window start and dates[pos - 1] to find the window end, so only indexes 0 to 2 are valid.
     */
    private final Date[] dates = new Date[3];
    /**
     * Index of the period on display. It is saved in the instance state and reloaded on every
     * resume.
     */
    private int lastPos = 0;

    private int alertState = 0;
    /**
     * True when the billing-cycle view was open at save time; onResume then reopens it by clicking
     * the billing-cycle button.
     */
    boolean usagePeriodLayout = false;

    private AlertDialog alertDialog = null;

    com.lanretro.monitor.model.RadioButtonAdapter cycleAdapter = null;
    Dialog usageDialog = null;
    final private int maxPlanWidthPx = 2;
    /**
     * Smaller of the two screen dimensions, so it has the same value in portrait and landscape.
     */
    int screenWidthPx = 0;
    /**
     * Density-scaled sizes set in onCreate; see the worked values there.
     */
    private int minChartSizePx = 0;     //in pixels
    int minLabelSizePx = 0;             //in pixels

    /**
     * Overage-plan dialog. It is created once in onCreate, shown by showOveragePlanDialog and
     * dismissed in onPause.
     */
    Dialog planDialog = null;

    // 1. Create a new thread to query usage info on a separate thread. This can be time consuming.
    private final Thread updateThread = new Thread(new UsageUpdateRunnable(this));

    // 2. Create Handler to do UI updates when usage info is done
    Handler updateHandler = new UsageUpdateHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Converts dp to pixels and rounds to the nearest pixel. At density 1.5, 180 dp gives
        // 180*1.5+0.5 = 270.5, which truncates to 270 px, and 40 dp gives 60.5, which truncates to
        // 60 px. At density 2.0, 180 dp gives 360 px.
        int screenWidth = MonitorUtils.getScreenWidth(this);
        int screenHeight = MonitorUtils.getScreenHeight(this);
        float scale = this.getResources().getDisplayMetrics().density; // default is 1.0
        screenWidthPx = (screenWidth > screenHeight ? screenHeight : screenWidth);
        minChartSizePx = (int) (180 * scale + 0.5f); // default is for 180dp
        minLabelSizePx = (int) (40 * scale + 0.5f); // default is for 40dp

        setContentView(R.layout.overage_protection_content_layout);

        planDialog = new Dialog(this, R.style.NewBorderDialogTheme);
        planDialog.setContentView(R.layout.overage_plan_dialog);

        // Cycle index 0 is the cycle in progress; refreshDateLabels computes the same value again
        // and keeps it current.
        todayStartMillis = BillingCycle.getCycleStartMillis(this, 0);
        refreshDateLabels();

        // get mobile total used info view
        mobileTotalUsedView = (TextView)findViewById(R.id.mobileTotalUsed);
        mobileTotalUsedUnitView = (TextView)findViewById(R.id.mobileTotalUsedUnit);

        // mobile progress bar
        mobileDataView = (CustomizedProgressBarView) findViewById(R.id.mobile_data_view);
        mobileDataView.setFormatter(new UsageValueFormatter(this));

        // When roaming, the Wi-Fi bar is never looked up and its section is hidden. Later code
        // must not touch wifiDataView in that state.
        if (!isRoaming()) {
            wifiDataView = (CustomizedProgressBarView) findViewById(R.id.wifi_data_view);
            wifiDataView.setFormatter(new UsageValueFormatter(this));
        } else {
            // no wifi section while roaming
            LinearLayout layout = (LinearLayout)this.findViewById(R.id.wifiLinearLayout);
            layout.setVisibility(View.GONE);
        }

        // phone and sms usage
        ((LinearLayout)this.findViewById(R.id.phoneUsageLayout)).setOnClickListener(new CallLogClickListener(this));
        phoneDataView = (CustomizedProgressBarView) findViewById(R.id.phone_data_view);
        phoneDataView.setFormatter(new UsageTextFormatter(this));
        ((LinearLayout)this.findViewById(R.id.smsUsageLayout)).setOnClickListener(new SmsClickListener(this));
        smsDataView = (CustomizedProgressBarView) findViewById(R.id.sms_data_view);

        // buttons listeners
        billingCycleButton = (Button)findViewById(R.id.view_billing_cycle);
        billingCycleButton.setOnClickListener(new CycleDialogClickListener(this));

        settingsButton = (Button)findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(new SettingsClickListener(this));

        // load settings & usage
        updatePlanSettings();
        updateMobileUsage();

        // show overage info dialog after install
        Intent intent = getIntent();
        // The extra defaults to true, so an intent that does not carry it still tries to show the
        // dialog. Whether the dialog actually appears depends on the two hook checks inside.
        if (intent.getBooleanExtra("dialogShow", true)) {
            showOveragePlanDialog();
        }

        // Restores the chosen period before selectPeriod, so a recreated activity loads the same
        // window rather than the current cycle.
        if (savedInstanceState != null) {
            lastPos = savedInstanceState.getInt("lastPos", 0);
        }
        selectPeriod(lastPos);

        // 3. Only if this is the first time show UI, kick off initial update
        if (lastPos == 0) {
            updateThread.setName(this.getResources().getString(R.string.usage_states_update_title)
                    + MonitorUtils.formatCurrentDate("MM-dd HH:mm:ss"));
            updateThread.start();
        }
    }

    /**
     * Shows the overage plan dialog only if the "don't show" box was not ticked before and the
     * subclass asks for the alert. alertDialogShown is set to true in every case, so a saved state
     * records the dialog as handled even when it was not shown.
     */
    protected void showOveragePlanDialog() {
        if(!isNotShowChecked() && shouldShowOverageAlert())
        {
            // Dialog width is the shorter screen side and height is 230 dp. At density 3.0 the
            // height is 230*3+0.5 = 690.5, which truncates to 690 px. The layout is applied before
            // show().
            int screenWidth = MonitorUtils.getScreenWidth(this);
            int screenHeight = MonitorUtils.getScreenHeight(this);
            float scale = this.getResources().getDisplayMetrics().density; // default is 1.0
            int minDlgWidth = (screenWidth > screenHeight ? screenHeight : screenWidth);
            int minDlgHeight = (int) (230 * scale + 0.5f); // default is for 230dp

            Window window = planDialog.getWindow();
            window.setLayout(minDlgWidth, minDlgHeight);

            planDialog.show();

            final CheckBox noShowCkbox = (CheckBox) planDialog.findViewById(R.id.notshowCheckbox);

            final Button configBtn = (Button)planDialog.findViewById(R.id.btn_configure);

            // Both button listeners receive the checkbox, so they can read its ticked state when
            // the user answers.
            configBtn.setOnClickListener(new NoRemindConfirmListener(this, noShowCkbox));

            Button cancelBtn = (Button)planDialog.findViewById(R.id.btn_overage_cancel);
            cancelBtn.setOnClickListener(new NoRemindCancelListener(this, noShowCkbox));
        }

        alertDialogShown = true;
    }

    /**
     * Empty hook for traffic alerts; it does nothing in this class.
     */
    protected void onTrafficAlert(Context context, String txtMessage) {
    }

    protected boolean shouldShowOverageAlert() {
        return false;
    }

    protected boolean isNotShowChecked() {
        return false;
    }

    protected boolean isRoaming() {
        return false;
    }

    /**
     * Formats the mobile data figures from mobileDataView. When a plan total exists, the text
     * reads as used/total. Otherwise the stored preference string is compared with the localized
     * "unlimited" text: a match shows "/unlimited", and no match shows the undefined-plan message.
     * Roaming reads the "mobileRoamTotal" key instead of "mobileTotal".
     */
    final void updateMobileUsage() {
        mobileDataView.updateProgress();

        // Update display of used amount
        final TextView usedDataView = (TextView) findViewById(R.id.mobileUsedData);
        final TextView planDataView = (TextView) findViewById(R.id.mobilePlanData);
        final TextView prefixView = (TextView) findViewById(R.id.prefix_holder_mobile);
        final TextView undefinedView = (TextView)findViewById(R.id.mobileDataUndefine);

        if (mobileDataView.getTotalPlan() > 0) {
            // formatSizeParts splits the size into a number (index 0) and a unit (index 1). The
            // number goes to the value views, and the unit is placed in front of the plan text.
            String[] formattedSize = MonitorUtils
                    .formatSizeParts(this, mobileDataView.getUsedData(), 1);
            usedDataView.setText(formattedSize[0]);
            mobileTotalUsedView.setText(formattedSize[0]);
            mobileTotalUsedUnitView.setText(formattedSize[1]);

            planDataView.setText(formattedSize[1]
                    + getResources().getString(R.string.specialSlash)
                    + mobileDataView.getTotalText());

            prefixView.setText(getResources().getString(R.string.specialSlash)
                    + mobileDataView.getTotalText());

            undefinedView.setVisibility(View.INVISIBLE);
        } else {
            String[] formattedSize = MonitorUtils
                    .formatSizeParts(this, mobileDataView.getUsedData(), 1);

            mobileTotalUsedView.setText(formattedSize[0]);
            mobileTotalUsedUnitView.setText(formattedSize[1]);
            usedDataView.setText(formattedSize[0]);

            // With no numeric plan, the plan preference string decides between the "unlimited"
            // display and the undefined-plan message.
            if (!isRoaming()) {
                if (SettingsStore.getStringPref(this, "mobileTotal")
                        .equals(getResources().getString(R.string.unlimited))) {

                    prefixView.setText(getResources().getString(R.string.specialSlash)
                            + getResources().getString(R.string.unlimited));

                    planDataView.setText(formattedSize[1]
                            + getResources().getString(R.string.specialSlash)
                            + getResources().getString(R.string.unlimited));

                    undefinedView.setVisibility(View.INVISIBLE);
                } else {
                    prefixView.setText("");
                    planDataView.setText(formattedSize[1]);
                    undefinedView.setText(getResources().getString(R.string.undefined_plan));
                    undefinedView.setVisibility(View.VISIBLE);
                }

                // when (!isRoaming(), don't check roam plans
            } else if (SettingsStore.getStringPref(this, "mobileRoamTotal")
                    .equals(getResources().getString(R.string.unlimited))) {

                prefixView.setText(getResources().getString(R.string.specialSlash)
                        + getResources().getString(R.string.unlimited));

                planDataView.setText(formattedSize[1]
                        + getResources().getString(R.string.specialSlash)
                        + getResources().getString(R.string.unlimited));

                undefinedView.setVisibility(View.INVISIBLE);
            } else {
                prefixView.setText("");
                planDataView.setText(formattedSize[1]);
                undefinedView.setText(getResources().getString(R.string.undefined_plan));
                undefinedView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Wi-Fi counterpart of updateMobileUsage; it needs wifiDataView, so callers invoke it only
     * when not roaming. The undefined view is removed entirely (GONE) when a plan total exists.
     * Otherwise it stays visible and holds either empty text for an unlimited plan or the
     * undefined-plan message.
     */
    final void updateWifiUsage() {
        wifiDataView.updateProgress();
        // Update display of used amount
        final TextView usedDataView = (TextView) findViewById(R.id.wifiUsedData);
        final TextView planDataView = (TextView) findViewById(R.id.wifiPlanData);
        final TextView undefinedView = (TextView)findViewById(R.id.wifiDataUndefine);

        // Both branches below replace this text with the number part of formatSizeParts.
        usedDataView.setText(wifiDataView.getUsedText());
        if (wifiDataView.getTotalPlan() > 0) {
            String[] formattedSize = MonitorUtils
                    .formatSizeParts(this, wifiDataView.getUsedData(), 1);
            usedDataView.setText(formattedSize[0]);

            planDataView.setText(formattedSize[1]
                    + getResources().getString(R.string.specialSlash)
                    + wifiDataView.getTotalText());
            undefinedView.setVisibility(View.GONE);
        } else {
            String[] formattedSize = MonitorUtils
                    .formatSizeParts(this, wifiDataView.getUsedData(), 1);
            usedDataView.setText(formattedSize[0]);

            undefinedView.setVisibility(View.VISIBLE);
            if (SettingsStore.getStringPref(this, "wifiTotal")
                    .equals(getResources().getString(R.string.unlimited))) {

                planDataView.setText(formattedSize[1]
                        + getResources().getString(R.string.specialSlash)
                        + getResources().getString(R.string.unlimited));

                undefinedView.setText("");
            } else {
                planDataView.setText(formattedSize[1]);
                undefinedView.setText(getResources().getString(R.string.undefined_plan));
            }
        }
    }

    /**
     * Dismisses the alert dialog only when alertState marks it as open.
     */
    @Override
    protected void onDestroy() {
        // Clean up all timers and threads
        if (alertState == 1) {
            alertDialog.dismiss(); //avoid WindowLeak
        }

        // exit background thread
        if (updateThread != null && updateThread.isAlive()) {
            // Interrupts only when the thread is waiting or sleeping, to wake it so it can finish.
            // Then it waits at most 500 ms, so destroy is never blocked longer than that. The
            // thread may still be alive afterwards.
            if (updateThread.getState() == Thread.State.TIMED_WAITING ||
                    updateThread.getState() == Thread.State.WAITING) {
                updateThread.interrupt();
            }
            try {
                updateThread.join(500L);
            } catch (InterruptedException e) {
                // expect the thread to be dead
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate and before onResume, so the restored lastPos and
        // usagePeriodLayout are the values onResume acts on.
        if (savedInstanceState != null) {
            lastPos = savedInstanceState.getInt("lastPos", 0);
            usagePeriodLayout = savedInstanceState.getBoolean("isUsagePeriodLayout", false);
        }
        alertDialogShown = savedInstanceState.getBoolean("isAlertDialogShown");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The same three keys are read back in onCreate and onRestoreInstanceState.
        outState.putInt("lastPos", lastPos);
        outState.putBoolean("isUsagePeriodLayout", usagePeriodLayout);
        outState.putBoolean("isAlertDialogShown", alertDialogShown);
        super.onSaveInstanceState(outState);
    }

    /**
     * Every resume recomputes the cycle dates, so a cycle boundary crossed while the screen was in
     * the background moves the windows. It then reloads plan totals and usage for the selected
     * period.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // update cycle period date
        refreshDateLabels();

        // update plan total
        updatePlanSettings();
        loadPeriodUsage(lastPos);

        if (usagePeriodLayout) {
            // Reopens the billing-cycle view by simulating a button press, which reuses
            // CycleDialogClickListener.
            findViewById(R.id.view_billing_cycle).performClick();
        }
    }

    @Override
    protected void onPause() {
        // Dialogs still showing when the activity leaves the foreground would leak their window,
        // so both are dismissed here.
        super.onPause();

        // dismiss dialog in case leaking window
        if (usageDialog != null) {
            usageDialog.dismiss();
        }

        if (planDialog != null) {
            planDialog.dismiss();
        }
    }

    /**
     * Copies plan totals from SettingsStore into the progress bars, using the roaming totals when
     * isRoaming is true. Phone totals are in minutes and SMS totals are counts. Data totals are
     * multiplied by 1024*1024, so a stored 500 becomes 524,288,000 bytes; the multiplication
     * happens in long because the totals are long.
     */
    private void updatePlanSettings() {
        int phoneTotalMins;
        int smsTotal;
        long mobileTotal;
        long wifiTotal = 0;

        if (!isRoaming()) {
            phoneTotalMins = SettingsStore.getPhoneTotal(this);
            smsTotal = SettingsStore.getSmsTotal(this);
            mobileTotal = SettingsStore.getMobileTotal(this);
            wifiTotal = SettingsStore.getWifiTotal(this);
            // Wi-Fi has no roaming total; while roaming wifiTotal stays 0 and the bar does not
            // exist.
            wifiDataView.setTotalPlan(wifiTotal * 1024 * 1024);
        } else {
            phoneTotalMins = SettingsStore.getPhoneRoamTotal(this);
            smsTotal = SettingsStore.getSmsRoamTotal(this);
            mobileTotal = SettingsStore.getMobileRoamTotal(this);
        }

        phoneDataView.setTotalPlan(phoneTotalMins);
        smsDataView.setTotalPlan(smsTotal);
        mobileDataView.setTotalPlan(mobileTotal * 1024 * 1024);

        LinearLayout planIndicatorView = (LinearLayout) findViewById(R.id.planSettingIndicator);
        TextView spaceView = (TextView) findViewById(R.id.space_view);
        // The "set up your plan" indicator appears only when every total is 0 and no custom plan
        // applies. The settings button style then switches between the two drawable sets.
        if (phoneTotalMins == 0 && smsTotal == 0 && mobileTotal == 0 && wifiTotal == 0 && !isCustomPlan()) {
            planIndicatorView.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.GONE);
            settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_page_buttons));
            settingsButton.setTextColor(getResources().getColor(R.color.dkgray));
        } else {
            planIndicatorView.setVisibility(View.GONE);
            spaceView.setVisibility(View.VISIBLE);
            settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.overage_buttons));
            ColorStateList colorList = getResources().getColorStateList(R.drawable.overage_button_text_selector);
            settingsButton.setTextColor(colorList);
        }
    }

    /**
     * Loads usage for period pos (0 to 2) from the call, SMS and network stores, then refreshes
     * all four displays. The window starts at dates[pos]. For pos 0 it ends now; otherwise it ends
     * one millisecond before the start of the next newer cycle. For example, with pos 1 the end is
     * dates[0] minus 1 ms, so the two windows never overlap.
     */
    private void loadPeriodUsage(int pos) {
        final long start = dates[pos].getTime();
        final long end =
                pos != 0
                        ? dates[pos - 1].getTime() - 1
                        : System.currentTimeMillis(); // inclusive

        try {
            com.lanretro.monitor.model.CallDataTable callTable = new com.lanretro.monitor.model.CallDataTable(this);
            com.lanretro.monitor.model.SmsDataStore smsTable = new com.lanretro.monitor.model.SmsDataStore(this);
            com.lanretro.monitor.model.NetDataStore netTable = new com.lanretro.monitor.model.NetDataStore(this);

            // Each store is opened, queried and closed before the next is opened. An exception at
            // any step jumps to the catch and skips every view update inside the try.
            callTable.openReadable();
            final long[] phoneUsage = callTable.sumCallMinutes(start, end, isRoaming());
            callTable.closeDb();

            smsTable.openReadable();
            final long[] smsUsage = smsTable.getSmsCounts(start, end, isRoaming());
            smsTable.close();

            netTable.openReadable();
            final long[] netUsage = netTable.getUsage(start, end, isRoaming());
            netTable.close();

            // netUsage index 1 is the Wi-Fi byte count and index 0 the mobile count, matching how
            // they are applied further down.
            Log.d("HouseKeeper", "Wifi Usage for the chosen month is:" + MonitorUtils.formatSizeShort(this, netUsage[1]));

            final long inCallSeconds;
            final long outCallSeconds;
            // After roundUpMinutes these two values are whole minutes, not seconds. Incoming is
            // index 0 and outgoing is index 1. For example, 61 s becomes 2 and 60 s becomes 1.
            inCallSeconds = roundUpMinutes(phoneUsage[0]);
            outCallSeconds = roundUpMinutes(phoneUsage[1]);
            // A subclass can count only outgoing calls against the plan; the incoming and outgoing
            // figures below are shown either way.
            if (isPhoneOutgoingOnly(this)) {
                phoneDataView.setUsedData(outCallSeconds);
            } else {
                phoneDataView.setUsedData(inCallSeconds + outCallSeconds);
            }
            phoneDataView.updateProgress();

            TextView totalPhoneUsage = (TextView) findViewById(R.id.phoneTotalBarData);
            TextView planPhoneUsage = (TextView) findViewById(R.id.phonePlanData);
            final TextView undefinedView = (TextView)findViewById(R.id.phoneDataUndefineMsg);

            // With a plan the bar shows used/total. Without one, the raw minute count is shown,
            // and the label depends on whether the phone preference reads "unlimited".
            if (phoneDataView.getTotalPlan() > 0) {
                planPhoneUsage.setText(
                        getResources().getString(R.string.specialSlash)
                                + phoneDataView.getTotalText());
                totalPhoneUsage.setText(String.valueOf(phoneDataView.getUsedText()));
            } else {
                totalPhoneUsage.setText(String.valueOf(phoneDataView.getUsedData()));

                //Overage
                if (!isRoaming()) {
                    if (SettingsStore.getStringPref(this, "phoneTotal")
                            .equals(getResources().getString(R.string.unlimited))) {
                        planPhoneUsage.setText(
                                getResources().getString(R.string.phone_mins)
                                        + getResources().getString(R.string.specialSlash)
                                        + getResources().getString(R.string.unlimited));
                    } else {
                        planPhoneUsage.setText(R.string.phone_mins);
                    }

                    // when (!isRoaming(), don't check roam plans
                } else if (SettingsStore.getStringPref(this, "phoneRoamTotal")
                        .equals(getResources().getString(R.string.unlimited))) {
                    planPhoneUsage.setText(
                            getResources().getString(R.string.phone_mins)
                                    + getResources().getString(R.string.specialSlash)
                                    + getResources().getString(R.string.unlimited));
                } else {
                    planPhoneUsage.setText(R.string.phone_mins);
                }
            }

            ((TextView) findViewById(R.id.phoneInComingData))
                    .setText(String.valueOf(inCallSeconds));
            ((TextView) findViewById(R.id.phoneOutGoData))
                    .setText(String.valueOf(outCallSeconds));

            TextView phoneTotalUsage = (TextView) findViewById(R.id.totalPhoneUsage);
            TextView phoneTotalUnit = (TextView) findViewById(R.id.totalPhoneUsageUnit);
            TextView prefixView = (TextView) findViewById(R.id.prefix_holder_phone);

            // Second phone summary area. The unit label is shown only when there is no numeric
            // plan, because in that case no "/total" text follows the number.
            if (phoneDataView.getTotalPlan() > 0) {
                phoneTotalUsage.setText(String.valueOf(phoneDataView.getUsedData()));
                prefixView.setText(getResources().getString(R.string.specialSlash) + phoneDataView.getTotalText());
                undefinedView.setVisibility(View.INVISIBLE);
                phoneTotalUnit.setVisibility(View.GONE);
            } else {
                phoneTotalUsage.setText(String.valueOf(phoneDataView.getUsedData()));

                //Overage
                if (!isRoaming()) {
                    if (SettingsStore.getStringPref(this, "phoneTotal")
                            .equals(getResources().getString(R.string.unlimited))) {
                        prefixView.setText(
                                getResources().getString(R.string.specialSlash)
                                        + getResources().getString(R.string.unlimited));
                        undefinedView.setVisibility(View.INVISIBLE);
                    } else {
                        prefixView.setText("");
                        undefinedView.setVisibility(View.VISIBLE);
                        undefinedView.setText(getResources().getString(R.string.undefined_plan));
                    }

                    // when (!isRoaming(), don't check roam plans
                } else if (SettingsStore.getStringPref(this, "phoneRoamTotal")
                        .equals(getResources().getString(R.string.unlimited))) {
                    prefixView.setText(
                            getResources().getString(R.string.specialSlash)
                                    + getResources().getString(R.string.unlimited));
                    undefinedView.setVisibility(View.INVISIBLE);
                } else {
                    prefixView.setText("");
                    undefinedView.setVisibility(View.VISIBLE);
                    undefinedView.setText(getResources().getString(R.string.undefined_plan));
                }
                phoneTotalUnit.setVisibility(View.VISIBLE);
                phoneTotalUnit.setText(R.string.phone_mins);
            }

            // SMS counts use the same index order as calls: incoming at 0, outgoing at 1. The
            // outgoing-only hook decides which of them count toward the plan.
            final long inSmsCount = smsUsage[0];
            final long outSmsCount = smsUsage[1];
            if (isSmsOutgoingOnly(this)) {
                smsDataView.setUsedData(outSmsCount);
            } else {
                smsDataView.setUsedData(inSmsCount + outSmsCount);
            }

            smsDataView.updateProgress();

            TextView totalSmsUsage = (TextView) findViewById(R.id.smsTotalBarData);
            TextView planSmsUsage = (TextView) findViewById(R.id.smsPlanData);
            final TextView smsUndefinedView = (TextView)findViewById(R.id.smsDataUndefineMsg);

            // The SMS plan is shown as its raw count after the slash, for example "/200", and not
            // through a formatter.
            if (smsDataView.getTotalPlan() > 0) {
                planSmsUsage.setText(
                        getResources().getString(R.string.specialSlash)
                                + String.valueOf(smsDataView.getTotalPlan()));
            } else {
                if (!isRoaming()) {
                    if (SettingsStore.getStringPref(this, "smsTotal")
                            .equals(getResources().getString(R.string.unlimited))) {
                        planSmsUsage.setText(
                                getResources().getString(R.string.total)
                                        + getResources().getString(R.string.specialSlash)
                                        + getResources().getString(R.string.unlimited));
                    } else {
                        planSmsUsage.setText(
                                getResources().getString(R.string.total));
                    }
                } else if (SettingsStore.getStringPref(this, "smsRoamTotal")
                        .equals(getResources().getString(R.string.unlimited))) {
                    planSmsUsage.setText(
                            getResources().getString(R.string.total)
                                    + getResources().getString(R.string.specialSlash)
                                    + getResources().getString(R.string.unlimited));
                } else {
                    planSmsUsage.setText(
                            getResources().getString(R.string.total));
                }
            }

            totalSmsUsage.setText(String.valueOf(smsDataView.getUsedData()));
            ((TextView) findViewById(R.id.smsInComingData))
                    .setText(String.valueOf(inSmsCount));
            ((TextView) findViewById(R.id.smsOutGoData))
                    .setText(String.valueOf(outSmsCount));

            TextView smsTotalUsage = (TextView) findViewById(R.id.totalSmsUsage);
            // Same plan/unlimited/undefined choice as the phone block, applied to the SMS summary
            // area.
            if (smsDataView.getTotalPlan() > 0) {
                smsTotalUsage.setText(String.valueOf(smsDataView.getUsedData()));
                ((TextView) findViewById(R.id.prefix_holder_sms)).
                        setText(getResources().getString(R.string.specialSlash) + String.valueOf(smsDataView.getTotalPlan()));
                smsUndefinedView.setVisibility(View.INVISIBLE);
            } else {
                smsTotalUsage.setText(String.valueOf(smsDataView.getUsedData()));
                TextView prefixSmsView = (TextView) findViewById(R.id.prefix_holder_sms);
                if (!isRoaming()) {
                    if (SettingsStore.getStringPref(this, "smsTotal")
                            .equals(getResources().getString(R.string.unlimited))) {
                        smsUndefinedView.setVisibility(View.INVISIBLE);
                        prefixSmsView.setText(
                                getResources().getString(R.string.specialSlash)
                                        + getResources().getString(R.string.unlimited));
                    } else {
                        smsUndefinedView.setVisibility(View.VISIBLE);
                        smsUndefinedView.setText(getResources().getString(R.string.undefined_plan));
                        prefixSmsView.setText("");
                    }
                } else if (SettingsStore.getStringPref(this, "smsRoamTotal")
                        .equals(getResources().getString(R.string.unlimited))) {
                    smsUndefinedView.setVisibility(View.INVISIBLE);
                    prefixSmsView.setText(
                            getResources().getString(R.string.specialSlash)
                                    + getResources().getString(R.string.unlimited));
                } else {
                    smsUndefinedView.setVisibility(View.VISIBLE);
                    smsUndefinedView.setText(getResources().getString(R.string.undefined_plan));
                    prefixSmsView.setText("");
                }
            }

            // When the network store returns null, the bars keep their earlier used values. Wi-Fi
            // is set only when its bar exists.
            if (netUsage != null) {
                mobileDataView.setUsedData(netUsage[0]);
                if (!isRoaming()) {
                    wifiDataView.setUsedData(netUsage[1]);
                }
            }
        } catch (Exception e) {
            // Specific devices might have SQLiteDB locked leading to SQLiteDatabaseLockedException.
            // Ignore this exception as part of the specific device constraint
            Log.d("HouseKeeper", "Specific devices might have " +
                    "SQLiteDB Locked leading to SQLiteDatabaseLockedException. Ignoring it", e);
        }

        // Runs after the try block, so the data text refreshes even when a store read failed.
        updateMobileUsage();

        if (!isRoaming()) {
            updateWifiUsage();
        }
    }

    protected boolean isCustomPlan() {
        return false;
    }

    /**
     * Hooks that choose whether only outgoing calls or messages count toward the plan; both return
     * false here.
     */
    protected boolean isPhoneOutgoingOnly(Context context) {
        return false;
    }

    protected boolean isSmsOutgoingOnly(Context context) {
        return false;
    }

    // seconds to whole minutes, rounded up
    private static long roundUpMinutes(long seconds) {
        return (59L + seconds) / 60L;
    }

    /**
     * Loads the period before storing its index, so onSaveInstanceState and onResume then use the
     * same period.
     */
    void selectPeriod(int pos) {
        loadPeriodUsage(pos);
        lastPos = pos;
    }

    /**
     * Fills dates and dateLabels for cycles 0 to 2, where dates[i] is the start of cycle i. Label
     * 0 reads "start – today". Labels 1 and 2 end on the day before the next newer cycle starts.
     * For example, if cycle 0 starts on the 15th, label 1 ends on the 14th.
     */
    private void refreshDateLabels() {
        final long cycStart = BillingCycle.getCycleStartMillis(this, 0);

        Date date;
        Calendar calendar = Calendar.getInstance(java.util.Locale.getDefault());
        calendar.setTimeInMillis(cycStart);
        String latestDays = formatDate(calendar);
        String latestText = getString(R.string.today);

        dateLabels[0] = latestDays + " " + getResources().getString(R.string.specialLink) + " " + latestText;
        date = calendar.getTime();
        dates[0] = date;

        // Moving back one day from a cycle start gives the last day of the previous cycle, which
        // is used as the end of that cycle's label.
        calendar.add(Calendar.DATE, -1);
        String preDays = formatDate(calendar);

        calendar.setTimeInMillis(BillingCycle.getCycleStartMillis(this, 1));
        String monthDays = formatDate(calendar);

        dateLabels[1] = monthDays + getResources().getString(R.string.specialLink) + " " + preDays;
        date = calendar.getTime();
        dates[1] = date;

        calendar.add(Calendar.DATE, -1);
        latestDays = formatDate(calendar);

        calendar.setTimeInMillis(BillingCycle.getCycleStartMillis(this, 2));
        monthDays = formatDate(calendar);

        dateLabels[2] = monthDays + getResources().getString(R.string.specialLink) + " " + latestDays;
        date = calendar.getTime();
        dates[2] = date;

        // Keeps todayStartMillis equal to the current cycle start, including when a new cycle has
        // begun since onCreate.
        if (cycStart != todayStartMillis) {
            todayStartMillis = cycStart;
        }
    }

    /**
     * Formats the date with the system date-format setting when it is set and not empty. Otherwise
     * it uses the locale's medium date style. A new formatter is built on each call, so a change
     * to the setting takes effect on the next refresh.
     */
    private String formatDate(Calendar aDate) {
        Locale l = Locale.getDefault();

        String datePattern = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
        DateFormat format;
        if (datePattern != null && !datePattern.equals("")) {
            format = new SimpleDateFormat(datePattern, l);
        } else {
            format = DateFormat.getDateInstance(DateFormat.MEDIUM, l);
        }

        return format.format(aDate.getTime());
    }
}
