/*
 * Shows the about screen: the app version, a date line built from DateConstants.RELEASE_DATE, and
 * an opt-in checkbox for data collection. The checkbox state is stored under "allow_collector" in
 * the default SharedPreferences. Turning it on enables Collector, starts CollectorService and
 * enables CollectorComponent; turning it off disables Collector and CollectorComponent. The date
 * line is rebuilt in each onResume so it follows the device's current date format setting.
 */
package com.lanretro.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretro.liveupdate.CollectorComponent;
import com.lanretro.monitor.service.CollectorService;
import com.lanretro.monitor.utils.DateConstants;
import com.lanretro.ncwproxy.smrs.collector.Collector;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProductAboutView extends BaseView implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    protected static Method cachedMethod = null;
    protected static Object cachedTarget = null;
    private TextView versionView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_about_view);
        super.initializeUI(getString(R.string.product_about), false);

        final CheckBox allowCollectorCheckBox = (CheckBox) findViewById(R.id.allow_collector_check_box);
        // The listener is attached before setChecked, so if the box starts unchecked and the
        // stored value is true, onCheckedChanged runs and repeats the enabling steps, including
        // starting CollectorService.
        allowCollectorCheckBox.setOnCheckedChangeListener(this);

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        final boolean isAllowed = sp.getBoolean("allow_collector", false);
        allowCollectorCheckBox.setChecked(isAllowed);

        versionView = (TextView) findViewById(R.id.product_about_version);
        versionView.setText(getResources().getString(
                R.string.product_about_version, getVersionName(this)));

        final TextView openSourceLicenseView = (TextView) findViewById(R.id.open_source_licenses);
        openSourceLicenseView
                .setOnClickListener(new ProductAboutClickListener(this));

        final LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.btn_back);
        backButtonLayout.setOnClickListener(this);

        final Button licenseTestButton = (Button) findViewById(R.id.license_test_button);
        // INVISIBLE hides the test button but keeps its space in the layout.
        licenseTestButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Locale locale = Locale.getDefault();
        Calendar cal = Calendar.getInstance(locale);
        // Reads RELEASE_DATE as year, month and day for Calendar.set, where the month is
        // zero-based; the time of day stays at the current time.
        cal.set(DateConstants.RELEASE_DATE[0], DateConstants.RELEASE_DATE[1],
                DateConstants.RELEASE_DATE[2]);

        String dateStr = "";
        try {
            String df = android.provider.Settings.System.getString(getContentResolver(),
                    android.provider.Settings.System.DATE_FORMAT);
            DateFormat sdf;
            // An absent or empty system date format falls back to the locale's medium date style.
            if (df == null || df.equals("")) {
                sdf = SimpleDateFormat.getDateInstance(
                        DateFormat.MEDIUM, locale);
            } else {
                sdf = new SimpleDateFormat(df, locale);
            }
            dateStr = sdf.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            DateFormat sdf = SimpleDateFormat
                    .getDateInstance(DateFormat.MEDIUM, locale);
            dateStr = sdf.format(cal.getTime());
        }

        // The versionView field is reused for the expiry date view; the version text set in
        // onCreate is not touched.
        versionView = (TextView) findViewById(R.id.product_about_expired_date);
        versionView.setText(getResources().getString(
                R.string.product_about_expired)
                + dateStr);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int buttonId = buttonView.getId();
        switch (buttonId) {
        case R.id.allow_collector_check_box:
            final SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // Enabling writes the Collector flag and the preference, then starts the service.
            // CollectorComponent is enabled only if Collector.isEnable confirms the flag took
            // effect.
            if (isChecked) {
                Collector.setEnable(this, true);
                sp.edit().putBoolean("allow_collector", true).commit();
                Intent intent = new Intent(this, CollectorService.class);
                startService(intent);
                if (Collector.isEnable(getApplicationContext())) {
                    new CollectorComponent(this).setEnabled(true);
                }
            } else {
                Collector.setEnable(this, false);
                sp.edit().putBoolean("allow_collector", false).commit();
                Collector.setEnable(getApplicationContext(), false);
                new CollectorComponent(this).setEnabled(false);
            }
            break;
        default:
            break;
        }

    }

    /**
     * Returns "" if the package lookup fails or versionName is null or empty, so the version
     * string is then formatted with an empty value.
     */
    private static String getVersionName(Context context) {
        String appName = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appName = pinfo.versionName;
            if (appName == null || appName.length() <= 0) {
                appName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        final int buttonId = v.getId();
        switch (buttonId) {
        case R.id.btn_back:
            finish();
            break;

        default:
            break;
        }
    }

};
