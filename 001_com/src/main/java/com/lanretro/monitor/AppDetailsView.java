/*
 * Displays the details of one installed app, reached from the app list, and lets the user swipe
 * through the same list one app at a time. onCreate reads the package name and list position from
 * the Intent extras, then queries the installed-apps provider into a cursor that later page turns
 * use. Static data comes from PackageManager and package sizes from a reflective call. Running
 * processes are read by a background DetailsLoadTask into the shared runtimeInfo holder and shown
 * when it finishes. A ViewFlipper alternates between two inflated layouts, and the view fields are
 * rebound to whichever layout is about to be shown before anything is written to them.
 */
package com.lanretro.monitor;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lanretro.memory.BatteryReport;
import com.lanretro.memory.BatteryReporter;
import com.lanretro.memory.ProcessStatEntry;
import com.lanretro.memory.ProcessStats;
import com.lanretro.memory.ProcessStatsReader;
import com.lanretro.batterystats.proxy.BatteryStatsProxy;
import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.graphic.PageIndicator;
import com.lanretro.monitor.utils.AppSortOrder;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.RateLimiter;
import com.lanretro.monitor.utils.RunningProcessList;
import com.lanretro.monitor.utils.TimeFormatUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides a view of details of an installed Application.
 * 
 */
public class AppDetailsView extends BaseView implements
        GestureDetector.OnGestureListener, View.OnClickListener {

    private final int invalidValue = -2;
    
    private final int unsetValue = -1;

    /**
     * Container for the generated permission group headers and permission rows; it is emptied and
     * refilled on every load, and rebound when the page turns.
     */
    private LinearLayout permissionLayout;

    private TextView copyProtectedStatusView = null;

    private TextView versionView = null;

    /**
     * Like the other view fields, it points into the page currently bound by bindViews or
     * showPage, and clearViews sets it to null before each rebind.
     */
    TextView sizeView = null;

    private TextView locationView = null;

    private TextView packageNameView = null;

    private TextView appTypeView = null;

    TextView codeSizeView = null;

    TextView cacheSizeView = null;

    TextView dataSizeView = null;

    private ImageView iconView = null;

    private TextView nameView = null;

    TextView processNameView = null;

    TextView pidView = null;

    private TextView uidView = null;

    TextView statusView = null;

    TextView startedView = null;

    TextView totalCpuTimeView = null;

    TextView systemTimeView = null;

    TextView userTimeView = null;

    TextView residentView = null;

    TextView sharedView = null;

    TextView effectiveView = null;

    private TextView excludeStatusView = null;

    TextView batteryUsageView = null;
    
    /**
     * Permission summary icons; setPermissionIcons swaps each between an on and an off drawable
     * rather than hiding it.
     */
    ImageView locationImageView = null;
    ImageView smsImageView = null;
    ImageView contactsImageView = null;
    ImageView phoneImageView = null;
    ImageView costMoneyImageView = null;

    private Button endButton = null;

    private Button openButton = null;

    private Button uninstallButton = null;

    /**
     * Package shown on the current page; it comes from the Intent extras at first and from the
     * cursor's pkg_name column after each swipe.
     */
    String packageName = null;

    /**
     * Process entries for the current package, taken from AppListView.processInfoMap; null when
     * the package has no entry there, in which case loadRuntimeInfo leaves the holder untouched.
     */
    RunningProcessList runningProcesses;

    private ApplicationInfo appInfo = null;

    private PackageInfo packageInfo = null;

    /**
     * Shared between the background load, which fills it, and showRuntimeInfo, which reads it on
     * the UI thread; it is reused for every page rather than recreated.
     */
    RuntimeInfoHolder runtimeInfo = new RuntimeInfoHolder(AppDetailsView.this);

    /**
     * Whether the current app is excluded; it decides if the end button marks the item or only
     * shows a toast.
     */
    private boolean excluded;

    private GestureDetector gestureDetector;

    private ViewFlipper flipper;

    /**
     * Net number of forward minus backward flips; its parity tells which of the two flipper
     * layouts is about to be shown.
     */
    private int flipCount = 0;

    /**
     * Column indexes looked up once in onCreate and reused for every cursor row read in showPage.
     */
    private int pkgNameColumn = 0, isRunningColumn = 0, isExcludedColumn = 0;

    /**
     * Provider rows that the swipe gestures walk through; its row order matches the sort order
     * passed in, so position lines up with the list's position.
     */
    private Cursor cursor;

    /**
     * Zero-based index of the current app within the cursor; it wraps around at both ends when
     * swiping.
     */
    private int position;

    /**
     * First flipper page, inflated and bound in onCreate; it is used whenever flipCount is even.
     */
    private LinearLayout detailsLayout;

    /**
     * Second flipper page; it is inflated and added to the flipper lazily on the first fling, and
     * used whenever flipCount is odd.
     */
    private LinearLayout extraDetailsLayout;

    private ScrollView scrollView;

    private LinearLayout runtimeInfoLayout;

    PageIndicator pageIndicator = null;

    TextView pageIndicatorLeft = null;

    TextView pageIndicatorRight = null;
    
    ImageView spareImageViewA = null;
    
    ImageView spareImageViewB = null;
    
    /**
     * Gates the toasts shown by onClick so that repeated taps do not queue a toast each time.
     */
    private RateLimiter clickThrottle = new RateLimiter();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The content view must be set before initializeUI and any findViewById on this activity,
        // since both look up views in it.
        this.setContentView(R.layout.app_detail_flipper_view);

        super.initializeUI(this.getString(R.string.app_detail_title), false);

        CrashHandler.install(this);
        
        // The extras are assumed to be present; getExtras is dereferenced without a null check.
        final Bundle extras = this.getIntent().getExtras();
        this.packageName = extras.getString("app_packagename");
        this.position = extras.getInt("app_list_position");

        // Inflated with no parent so its views can be bound and filled before the layout is added
        // to the flipper below.
        this.detailsLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.app_details, null);

        this.bindViews(this.detailsLayout);

        boolean isRunning = extras.getBoolean("app_is_running");
        this.excluded = extras.getBoolean("app_is_exclude");
        // Looked up by package name in the list screen's shared map, so the list must have filled
        // processInfoMap before this activity starts.
        this.runningProcesses = AppListView.processInfoMap.get(packageName);
        int filter = extras.getInt("filter_type");
        int sort = extras.getInt("sort_type");

        // Register a receiver to receive the PackageRemoved Intent.
        // Unregister in onDestroy().
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data, so the filter must declare this
        // scheme or it would match no removal broadcast.
        intentFilter.addDataScheme("package");
        this.registerReceiver(this.packageRemovedReceiver, intentFilter);

        // The views are bound by now, so both the info path and the empty-state path can write to
        // them; runtime details are loaded only for a running app, since they come from its
        // process entries.
        if (loadPackageInfo()) {
            this.showAppInfo();
            this.setEndButtonState(isRunning);
            this.setRuntimeInfoVisible(isRunning);

            if (isRunning) {
                new DetailsLoadTask().execute();
            }
        } else {
            this.showEmptyState();
        }

        String order = AppSortOrder.getSortOrder(sort);

        // Releases any earlier cursor before a new query replaces the field.
        if (this.cursor != null) {

            this.stopManagingCursor(this.cursor);
            this.cursor.close();
        }
        
        // The filter extra picks the install_type rows; filter 0 keeps only type 0, filter 1 adds
        // type 1, and any other value leaves the cursor unchanged.
        if (filter == 0) {
            this.cursor = this.getContentResolver().query(
                            InstalledAppsUtils.INSTALLED_APPS_URI, 
                            null, "install_type= 0",
                            null, order);
        } else if (filter == 1) {
            this.cursor = this.getContentResolver().query(
                            InstalledAppsUtils.INSTALLED_APPS_URI, 
                            null, "install_type= 0 OR install_type= 1", 
                            null, order);
        }

        // Managed cursors are handled by the activity across its lifecycle; onDestroy closes the
        // cursor as well.
        if (this.cursor != null) {
            this.startManagingCursor(this.cursor);
        }

        // Set our "starting" point
        this.cursor.moveToFirst();

        // getColumnIndex returns -1 for a missing column, so these names must match the provider's
        // columns for showPage to read rows.
        this.pkgNameColumn = this.cursor.getColumnIndex("pkg_name");
        this.isRunningColumn = this.cursor.getColumnIndex("is_running");
        this.isExcludedColumn = this.cursor.getColumnIndex("is_excluded");

        this.openButton = (Button) this.findViewById(R.id.btn_open);
        this.uninstallButton = (Button) this.findViewById(R.id.btn_uninstall);

        final LinearLayout backButton = (LinearLayout) this.findViewById(R.id.btn_back);

        openButton.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The activity itself is the gesture listener, so onFling below receives the flings
        // detected from dispatchTouchEvent.
        this.gestureDetector = new GestureDetector(this);
        this.flipper = (ViewFlipper) this.findViewById(R.id.app_detail_flipper);
        // The first page becomes child 0 of the flipper; the second page is added in onFling as
        // child 1, so showNext and showPrevious alternate between them.
        this.flipper.addView(this.detailsLayout);
        this.flipper.setFocusable(true);
        this.flipper.computeScroll();

        this.pageIndicator = (PageIndicator) this.findViewById(R.id.scroll_bar_view);
        // The indicator is given the same cursor and starting position so its advance and retreat
        // calls in showPage stay in step with this activity.
        this.pageIndicator.setCursor(this.cursor);
        this.pageIndicator.setPosition(this.position);
        this.pageIndicator.setImageViewsVisible();

        this.pageIndicatorLeft = (TextView) this.findViewById(R.id.page_indicator_view_left);
        this.pageIndicatorRight = (TextView) this.findViewById(R.id.page_indicator_view_right);

        // The left label is one-based and the right one is the row count, so position 0 in 12 rows
        // reads "1" and "12".
        this.pageIndicatorLeft.setText(String.valueOf(position + 1));
        this.pageIndicatorRight.setText(String.valueOf(this.cursor.getCount()));
    }
    
    /* (non-Javadoc)
     * @see com.lanretro.monitor.BaseView#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Clears views, receiver, data, cursor and flipper references so the activity's objects
        // can be released after it is destroyed.
        super.onDestroy();
        clearViews();
        // unregisterReceiver throws if the receiver is not registered, so any failure here only
        // drops the reference.
        try {
            if (packageRemovedReceiver != null) {
                this.unregisterReceiver(packageRemovedReceiver);
                packageRemovedReceiver = null;
            }
        } catch (Exception e) {
            packageRemovedReceiver = null;
        }
        this.appInfo = null;
        this.packageInfo = null;
        this.runtimeInfo = null;
        this.runningProcesses = null;
        // The cursor is closed only if it is still open, then the reference is dropped whatever
        // its state.
        if ((this.cursor != null) && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = null;
        this.clickThrottle = null;
        
        if (this.flipper != null) {
            this.flipper.removeAllViews();
            this.flipper = null;
        }
        this.gestureDetector = null;
        this.detailsLayout = null;

        this.extraDetailsLayout = null;
        // Requests a collection and the running of pending finalizers after the references above
        // have been cleared.
        System.gc();
        System.runFinalization();        
    }


    /**
     * Set the references to the views in the specified view.
     *
     * @param view view in which to find the views
     */
    private void bindViews(View view) {
        // Binds every view field to the first page layout; showPage does the same for the second
        // page with the _1 ids, so the two must cover the same set of fields.
        this.scrollView = (ScrollView) view.findViewById(
                R.id.app_detail_scroll_view);

        this.runtimeInfoLayout = (LinearLayout) view.findViewById(
                R.id.runtime_info_view);
        this.permissionLayout = (LinearLayout) view.findViewById(
                R.id.app_permission_layout);
        this.copyProtectedStatusView = (TextView) view.findViewById(
                R.id.app_copy_protected_status);
        this.versionView = (TextView) view.findViewById(R.id.app_version);
        this.uidView = (TextView) view.findViewById(R.id.uid);
        this.batteryUsageView = (TextView) view.findViewById(
                R.id.app_battery_usage);
        
        this.locationView = (TextView) view.findViewById(R.id.app_location);
        this.packageNameView = (TextView) view.findViewById(
                R.id.app_package_name);
        this.appTypeView = (TextView) view.findViewById(R.id.app_app_type);
        this.sizeView = (TextView) view.findViewById(R.id.app_size);
        this.codeSizeView = (TextView) view.findViewById(R.id.app_code_size);
        this.cacheSizeView = (TextView) view.findViewById(R.id.app_cache_size);
        this.dataSizeView = (TextView) view.findViewById(R.id.app_data_size);
        this.excludeStatusView = (TextView) view.findViewById(
                R.id.app_exclude_status);

        this.iconView = (ImageView) view.findViewById(R.id.app_icon);
        this.nameView = (TextView) view.findViewById(R.id.app_name);

        // The runtime fields are looked up inside runtimeInfoLayout, so that layout must be bound
        // first.
        this.processNameView = (TextView) this.runtimeInfoLayout
                .findViewById(R.id.process_name);
        this.pidView = (TextView) this.runtimeInfoLayout.findViewById(R.id.pid);
        this.statusView = (TextView) this.runtimeInfoLayout
                .findViewById(R.id.status);
        this.startedView = (TextView) this.runtimeInfoLayout
                .findViewById(R.id.started);

        this.totalCpuTimeView = (TextView) this.runtimeInfoLayout
                .findViewById(R.id.total_cpu_time);
        this.systemTimeView = (TextView) this.runtimeInfoLayout
                .findViewById(R.id.system_time);
        this.userTimeView = (TextView) this.runtimeInfoLayout
                .findViewById(R.id.user_time);

        this.residentView = (TextView) this.runtimeInfoLayout
                .findViewById(R.id.resident);
        this.sharedView = (TextView) this.runtimeInfoLayout
                .findViewById(R.id.shared);
        this.effectiveView = (TextView) this.runtimeInfoLayout
                .findViewById(R.id.effective);
        
        this.locationImageView = (ImageView) view.findViewById(
                R.id.permission_location_image_view);
        this.smsImageView = (ImageView) view.findViewById(
                R.id.permission_sms_image_view);
        this.contactsImageView = (ImageView) view.findViewById(
                R.id.permission_contacts_image_view);
        this.phoneImageView = (ImageView) view.findViewById(
                R.id.permission_phone_image_view);
        this.costMoneyImageView = (ImageView) view.findViewById(
                R.id.permission_cost_money_image_view);

        this.endButton = (Button) view.findViewById(R.id.btn_end);

        // Listener is set on each bind because each page has its own end button; onClick handles
        // both ids.
        this.endButton.setOnClickListener(this);
    }

    /**
     * Set all the views to null, to free the memory.
     */
    private void clearViews() {
        // Drops the references to the bound page before showPage rebinds to the other page, so no
        // field keeps pointing at the page being left; iconView and scroll-related layouts other
        // than scrollView are rebound, not cleared, here.
        this.scrollView = null;
        this.runtimeInfoLayout = null;
        this.copyProtectedStatusView = null;
        this.uidView = null;
        this.batteryUsageView = null;
        this.versionView = null;
        this.locationView = null;
        this.packageNameView = null;
        this.appTypeView = null;
        this.sizeView = null;
        this.codeSizeView = null;
        this.cacheSizeView = null;
        this.dataSizeView = null;
        this.excludeStatusView = null;
        this.nameView = null;
        this.permissionLayout = null;
        this.processNameView = null;
        this.pidView = null;
        this.statusView = null;
        this.startedView = null;
        this.totalCpuTimeView = null;
        this.systemTimeView = null;
        this.userTimeView = null;
        this.residentView = null;
        this.sharedView = null;
        this.effectiveView = null;
        
        this.locationImageView = null;
        this.smsImageView = null;
        this.contactsImageView = null;
        this.phoneImageView = null;
        this.costMoneyImageView = null;
        this.endButton = null;        
    }
    
    /**
     * Sets the new background resources for permission icons.
     * 
     * @param hasLocation should the "location" permission icon be shown
     * @param hasSms should the "sms" permission icon be shown
     * @param hasContacts should the "contacts" permission icon be shown
     * @param hasPhone should the "phone" permission icon be shown
     * @param hasCostMoney should the "cost money" permission icon be shown
     */
    private void setPermissionIcons(
            final boolean hasLocation,
            final boolean hasSms, 
            final boolean hasContacts, 
            final boolean hasPhone,
            final boolean hasCostMoney) {
        // These layout parameters are built but not applied to any of the icons in this method.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 5;
        if (hasLocation) {
            this.locationImageView.setBackgroundResource(R.drawable.location);
        } else {
            this.locationImageView.setBackgroundResource(R.drawable.location_off);
        }
        if (hasSms) {
            this.smsImageView.setBackgroundResource(R.drawable.messages);
        } else {
            this.smsImageView.setBackgroundResource(R.drawable.messages_off);
        }
        if (hasContacts) {
            this.contactsImageView.setBackgroundResource(R.drawable.personal_info);
        } else {
            this.contactsImageView.setBackgroundResource(R.drawable.personal_info_off);
        }
        if (hasPhone) {
            this.phoneImageView.setBackgroundResource(R.drawable.phone_calls);
        } else {
            this.phoneImageView.setBackgroundResource(R.drawable.phone_calls_off);
        }
        if (hasCostMoney) {
            this.costMoneyImageView.setBackgroundResource(R.drawable.cost_money);
        } else {
            this.costMoneyImageView.setBackgroundResource(R.drawable.cost_money_off);
        }
    }
    
    /**
     * Set whether the RuntimeInfoView is visible. When invisible, its
     * height & width are set to 0.
     * 
     * @param visible whether the RuntimeInfoView is visible
     */
    private void setRuntimeInfoVisible(final boolean visible) {
        // Zero-size layout parameters hide the runtime block without removing it, so the same view
        // can be restored by the else branch on the next page.
        if (!visible) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            this.runtimeInfoLayout.setLayoutParams(params);
        } else {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            this.runtimeInfoLayout.setLayoutParams(params);
        }
    }

    /**
     * Empties the runtime fields so a new page does not show the previous app's values while
     * DetailsLoadTask is still running.
     */
    private void clearRuntimeInfo() {
        this.processNameView.setText("");
        this.pidView.setText("");
        this.statusView.setText("");
        this.startedView.setText("");
        this.totalCpuTimeView.setText("");
        this.systemTimeView.setText("");
        this.userTimeView.setText("");
        this.residentView.setText("");
        this.sharedView.setText("");
        this.effectiveView.setText("");
        this.batteryUsageView.setText("");
    }

    /**
     * Get a String representation of the battery usage % for the App.
     * 
     * @return String representation of battery usage %
     */
    final String getBatteryUsagePercent() {
        // Builds a battery report, finds the entry whose uid matches this app, and formats its
        // share of the total power; every failure path returns "0.0%".
        String ret = "0.0%";
        try {
            // The level stored by AppStorageAdapter is passed to the stats proxy that the report
            // is generated from.
            final int level = AppStorageAdapter
                    .getInstance(this)
                    .getLevel();

            final BatteryStatsProxy statsProxy = new BatteryStatsProxy(level);
            final BatteryReporter reporter = new BatteryReporter();
            final BatteryReport report = reporter.generate(
                    this.getApplicationContext(), statsProxy);
            // When several entries carry the app's uid, the loop keeps the share from the last
            // one; an entry of power 3 in a total of 60 gives 3 * 100 / 60 = 5.0.
            if ((report != null) && (report.entries != null)) {
                double value = 0d;
                for (int i = 0; i < report.entries.size(); i++) {
                    if ((report.entries.get(i) != null)
                            && (report.entries.get(i).stats != null)
                            && (report.entries.get(i).stats.getUid() == appInfo.uid)) {
                        value = report.entries.get(i).power * 100.0
                                / report.totalPower;
                    }
                }
                ret = "0.0%";
                // Negative shares are shown as 0, and values that MonitorUtils treats as invalid
                // keep the default string.
                if (!MonitorUtils.isInvalidValue(value)) {
                    ret = NumberFormatUtils.formatPercentWithPattern(
                            value < 0 ? 0 : value, "0.0");
                }
                
                // check for shared userid apps
                final String name = this.getSharedUserLabel(this.appInfo.uid);
                if (name != null) {
                    ret = this.getResources().getString(
                            R.string.battery_partly, name, ret);
                }
            }
        } catch (RemoteException e) {
            Log.e("AppDetailsView", "Error in remote method call" 
                    + e.getMessage());
            ret = "0.0%";
        } catch (IndexOutOfBoundsException e) {
            Log.e("AppDetailsView", "Index Out Of Bounds: "
                    + e.getMessage());
            ret = "0.0%";
        }
        return ret;
    }

    /**
     * Returns a label for the apps that share the given UID, or null if the
     * UID belongs to a single package.
     * 
     * @param uid the uid of the app
     * @return the shared user label, the UID label if none is set, or null
     */
    private String getSharedUserLabel(final int uid) {
        // Returns null only when the uid maps to exactly one package; with none or several, it
        // returns the first resolvable shared-user label, falling back to the formatted uid.
        final String ret = null;
        final PackageManager pm = this.getPackageManager();
        final String[] packages = pm.getPackagesForUid(uid);
        if ((packages != null) && (packages.length != 1)) {
            final String uidLabel =
                this.getString(R.string.battery_history_uid, uid);
            // Packages with no shared-user label, or that vanish between the two calls, are
            // skipped; for a uid 1000 shared by three unlabelled packages the result is the
            // battery_history_uid text formatted with 1000.
            for (final String name : packages) {
                try {
                    final PackageInfo pi = pm.getPackageInfo(name, 0);
                    if (pi.sharedUserLabel != 0) {
                        final CharSequence nm = pm.getText(
                                name, pi.sharedUserLabel, pi.applicationInfo);
                        if (nm != null) {
                            return nm.toString();
                        }
                    }
                } catch (NameNotFoundException e) {
                    // do nothing
                }
            }
            return uidLabel;
        }
        return ret;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the page does not
     * shift between running and stopped apps.
     */
    private void setEndButtonState(boolean isRunning) {
        this.endButton.setEnabled(isRunning);

        if (isRunning) {
            this.endButton.setVisibility(Button.VISIBLE);

            // Keeps the enabled button from taking focus.
            this.endButton.setFocusable(false);
        } else {
            this.endButton.setVisibility(Button.INVISIBLE);
        }
    }

    /*
     * populate the class level field packageInfo and appInfo. Return false if either one is not populated
     */
    boolean loadPackageInfo() {
        // Both fields are replaced on every call, so after a failed lookup they keep whatever the
        // previous page had loaded until overwritten.
        try {
            final PackageManager packageManager = this.getPackageManager();
            // GET_PERMISSIONS fills requestedPermissions for the permission list; GET_META_DATA
            // adds the application's meta-data.
            this.packageInfo = packageManager.getPackageInfo(this.packageName,
                    PackageManager.GET_PERMISSIONS
                            | PackageManager.GET_META_DATA);

            this.appInfo = this.packageInfo.applicationInfo;

            if ((this.packageInfo != null) && (this.appInfo != null)) {
                return true;
            }
        } catch (NameNotFoundException e) {
            // A package that is no longer installed ends here, and the caller then shows the empty
            // state.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Fills the static details of the loaded package and then starts the asynchronous size query
     * and the permission list; it expects loadPackageInfo to have succeeded first.
     */
    void showAppInfo() {
        final PackageManager packageManager = this.getPackageManager();

        if (this.appInfo != null) {
            Drawable icon = this.appInfo.loadIcon(packageManager);
            CharSequence name = this.appInfo.loadLabel(packageManager);

            this.iconView.setImageDrawable(icon);
            this.nameView.setText(name);

            // The app counts as not copy-protected only when publicSourceDir is non-empty and
            // equal to sourceDir; any difference or a missing public path shows "yes".
            boolean notCopyProtected = !MonitorUtils.isEmpty(this.appInfo.publicSourceDir)
                    && this.appInfo.publicSourceDir.equals(this.appInfo.sourceDir);

            this.copyProtectedStatusView.setText((!notCopyProtected) ?
                    R.string.app_status_yes : R.string.app_status_no);

            // Packages without a versionName show their numeric versionCode instead.
            if (this.packageInfo.versionName == null) {
                this.versionView.setText(String.valueOf(this.packageInfo.versionCode));
            } else {
                this.versionView.setText(this.packageInfo.versionName);
            }
            
            this.appTypeView.setText(AppActions.isSystemApp(this.appInfo) ?
                            this.getString(R.string.system_app_type) : 
                                this.getString(R.string.downloaded_app_type));
            
            // getPackageSizeInfo is looked up by reflection, as it is not part of the public SDK;
            // the observer receives the sizes later, and this method does not wait for them.
            try {
                Method getPackageSizeInfo = packageManager.getClass()
                    .getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

                getPackageSizeInfo.invoke(packageManager, this.packageName,
                        new StatsObserver(this));
                
            } catch (InvocationTargetException e) {
                Log.e("AppDetailsView", "Unable to Invoke Method: "
                        + e.getMessage());
            } catch (NoSuchMethodException e) {
                Log.e("AppDetailsView", "Unable to Locate Method: "
                        + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e("AppDetailsView", "Illegal Argument: " 
                        + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e("AppDetailsView", "Method not accessible: " 
                        + e.getMessage());
            }

            // sourceDir is the path of the installed package file, shown as the app's location.
            this.locationView.setText(this.appInfo.sourceDir);
            this.uidView.setText(String.valueOf(this.appInfo.uid));
            this.excludeStatusView.setText(this.excluded ? R.string.text_yes
                    : R.string.text_no);
            this.packageNameView.setText(packageName);

            // Permissions are gathered per uid, so packages sharing this uid contribute to the
            // same list.
            loadPermissions(packageManager, this.appInfo.uid);
        }
    }

    /**
     * Resets every static field to blank, shows the default icon, turns all permission icons off
     * and disables the end button, so no values from a previous page remain.
     */
    private void showEmptyState() {
        // show the default icon
        this.iconView.setImageDrawable(getResources().getDrawable(
                R.drawable.default_app_icon));
        
        this.nameView.setText("");
        this.copyProtectedStatusView.setText("");
        this.versionView.setText("");
        this.appTypeView.setText("");
        this.codeSizeView.setText("");
        this.dataSizeView.setText("");
        this.cacheSizeView.setText("");
        this.sizeView.setText("");
        this.batteryUsageView.setText("");
        this.locationView.setText("");
        this.uidView.setText("");
        this.excludeStatusView.setText("");
        this.packageNameView.setText("");
        this.permissionLayout.removeAllViews();
        this.setPermissionIcons(false, false, false, false, false);
        this.setEndButtonState(false);
    }

    /**
     * Collects the requested permissions of every package that shares the uid, groups their labels
     * by permission group label, then rebuilds the list and the icon row.
     */
    private void loadPermissions(PackageManager packageManager, 
            final int appUid) {
        try {
            String[] pkgNames = packageManager.getPackagesForUid(appUid);

            // No packages for the uid means nothing is shown; the permission layout keeps its
            // previous contents in that case.
            if ((pkgNames == null) || (pkgNames.length == 0)) {
                return;
            }

            // Keys are group labels and values are permission labels; using sets means a
            // permission requested by several packages of the uid is listed once.
            Map<String, Set<String>> permissionGroupMap = 
                new HashMap<String, Set<String>>();

            PackageInfo packageInfo;
            Set<String> permissions;
            PermissionInfo permissionInfo = null;
            PermissionGroupInfo permissionGroupInfo = null;

            // Raw group names, not labels, are kept separately because updatePermissionIcons
            // compares against the platform group constants.
            Set<String> groupNames = new HashSet<String>();
            String groupName, permissionName;

            for (final String pkgName : pkgNames) {

                packageInfo = packageManager.getPackageInfo(
                        pkgName, PackageManager.GET_PERMISSIONS);
                
                // Packages without requested permissions add nothing.
                if ((packageInfo == null)
                        || (packageInfo.requestedPermissions == null)) {
                    continue;
                }

                permissionInfo = null;
                permissionGroupInfo = null;
                groupName = null;
                permissionName = null;

                // Each lookup result is reset per permission so a failure cannot leave the
                // previous permission's info in place.
                for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                    permissionInfo = null;
                    permissionGroupInfo = null;
                    groupName = null;
                    permissionName = null;

                    // A failed lookup leaves permissionInfo or permissionGroupInfo null, which the
                    // fallbacks below handle instead of dropping the permission.
                    try {
                        permissionInfo = packageManager.getPermissionInfo(
                                packageInfo.requestedPermissions[i], 0);

                        if(permissionInfo != null) {
                            permissionGroupInfo =
                                packageManager.getPermissionGroupInfo(
                                permissionInfo.group, 0);
                        }
                        
                    } catch (NameNotFoundException e) {
                        Log.e("AppDetailsView", "Name not found"
                                + e.getMessage());
                    } catch (NullPointerException e) {
                        Log.e("AppDetailsView", "object is null"
                                + e.getMessage());
                    }

                    // Permissions without a resolvable group are filed under the "others" label.
                    if (permissionGroupInfo == null) {
                        groupName = this.getResources().getString(
                                R.string.app_perm_group_others);

                    } else {
                        groupName = permissionGroupInfo.loadLabel(
                                packageManager).toString();

                    }

                    // Unknown permissions are listed by their raw requested name instead of a
                    // label.
                    if (permissionInfo == null) {
                        permissionName = packageInfo
                                    .requestedPermissions[i];

                    } else {
                        permissionName = permissionInfo.loadLabel(
                                packageManager)
                                .toString();

                    }

                    // The first permission of a group creates its set; later ones are added to the
                    // existing set.
                    permissions = permissionGroupMap.get(groupName);

                    if (permissions == null) {
                        permissions = new HashSet<String>();
                        permissions.add(permissionName);
                        permissionGroupMap.put(groupName, permissions);

                    } else {
                        if (!permissions.contains(permissionName)) {
                            permissions.add(permissionName);
                        }

                    }

                    // Only permissions whose info has a group name feed the icon row; the "others"
                    // fallback never lights an icon.
                    if ((permissionInfo != null) 
                            && (permissionInfo.group != null)
                                && !groupNames.contains(permissionInfo.group)) {
                        groupNames.add(permissionInfo.group);
                    }
                }
            }

            // The layout is cleared only after the whole gather succeeds, so a
            // NameNotFoundException above leaves the previous list on screen.
            this.permissionLayout.removeAllViews();

            this.showPermissionGroups(permissionGroupMap);
            this.updatePermissionIcons(groupNames.toArray(
                    new String[groupNames.size()]));

        } catch (NameNotFoundException e) {
            Log.e("AppDetailsView", "Name not found"
                    + e.getMessage());
        }
    }
    
    /**
     * Turns the collected raw group names into the five icon flags; null entries are ignored and
     * unmatched names set no flag.
     */
    private void updatePermissionIcons(
            final String[] groups) {
        boolean hasMessages = false;
        boolean hasPersonalInfo = false;
        boolean hasLocation = false;
        boolean hasPhoneCalls = false;
        boolean hasCostMoney = false;
        
        for (final String group : groups) {
            if (group != null) {
                if (group.equals("android.permission-group.MESSAGES")) {
                    // Messages group holds permissions that allow to read, edit, 
                    // send SMS,MMS and email messages.
                    hasMessages = true;

                }

                if (group.equals("android.permission-group.PERSONAL_INFO")) {
                    // Personal info group holds permissions that allow to read, to write 
                    // calendar, browser bookmarks/history and contacts. 
                    hasPersonalInfo = true;
                }

                if (group.equals("android.permission-group.LOCATION")) {
                    // Location group include permissions that provide access to user's location.
                    hasLocation = true;
                }

                if (group.equals("android.permission-group.PHONE_CALLS")) {
                    // Phone_calls group holds permissions that call phone numbers,
                    // process incoming calls and more.
                    hasPhoneCalls = true;
                }

                if (group.equals("android.permission-group.COST_MONEY")) {
                    // Cost_money permissions can be used to make the users spend money
                    // without loosing their attention. 
                    hasCostMoney = true;
                }
            }
        }
        
        // Argument order follows setPermissionIcons: the MESSAGES group drives the sms icon and
        // PERSONAL_INFO drives the contacts icon.
        this.setPermissionIcons(
                hasLocation, hasMessages, hasPersonalInfo,
                hasPhoneCalls, hasCostMoney);
    }

    /**
     * Adds one header per group followed by one indented row per permission; with an empty map it
     * adds a single "none" header.
     */
    private void showPermissionGroups(
            final Map<String, Set<String>> permissionGroupMap) {
        String permissionName;
        if (permissionGroupMap.isEmpty()) {
            this.addPermissionHeader(this.getResources().getString(
                    R.string.app_perm_none));
        } else {
            // HashMap iteration order is unspecified, so groups and the permissions within them
            // are not shown in any sorted order.
            for (final String groupName : permissionGroupMap.keySet()) {
                this.addPermissionHeader(groupName + ":");
                
                Set<String> permissions = permissionGroupMap.get(groupName);
                
                final Iterator<String> iterator = permissions.iterator();
                while (iterator.hasNext()) {
                    permissionName = "*" + iterator.next();
                    
                    // Converts 60 dp to pixels with rounding; at density 1.5 this gives (int) (90
                    // + 0.5) = 90 px, indenting rows deeper than the 50 dp headers.
                    final int padding_in_dp = 60;
                    final float scale = this.getResources().getDisplayMetrics().density;
                    final int padding_in_px = (int) (padding_in_dp * scale + 0.5f);

                    final TextView textView = new TextView(this);
                    textView.setText(permissionName);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(14f);
                    textView.setPadding(padding_in_px, 0, 0, 0);
                    this.permissionLayout.addView(textView);
                }
            }
        }
    }
    
    /**
     * Headers use the same dp-to-pixel conversion with 50 dp; at density 2.0 that is (int) (100 +
     * 0.5) = 100 px.
     */
    private void addPermissionHeader(final String name) {
        final int padding_in_dp = 50;
        final float scale = this.getResources().getDisplayMetrics().density;
        final int padding_in_px = (int) (padding_in_dp * scale + 0.5f);

        final TextView textView = new TextView(this);
        textView.setText(name);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16f);
        textView.setPadding(padding_in_px, 0, 0, 0);
        this.permissionLayout.addView(textView);
    }
    
    public boolean onDown(MotionEvent e) {
        return false;
    }
    
    /**
     * Touch events that reach the activity are also handed to the gesture detector; its result
     * becomes the return value.
     */
    public boolean onTouchEvent(MotionEvent e) {
        return this.gestureDetector.onTouchEvent(e);
    }

    /**
     * A fling turns the page only when it is mostly horizontal and longer than 100 px; other
     * flings are not consumed.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        int pos;

        // The second page is created on the first fling so the flipper has two children to
        // alternate between.
        if (this.extraDetailsLayout == null) {

            this.extraDetailsLayout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.app_details_1, null);

            this.flipper.addView(extraDetailsLayout);
        }

        // Leftward fling: x must fall by more than 100 and the vertical change must be under half
        // of that; for instance x 400 to 250 with y drift 60 passes, because 60 < 150 / 2.
        if ((e1.getX() - e2.getX() > 100) && (Math.abs(e1.getY() - e2.getY()) < ((e1
                        .getX() - e2.getX()) / 2))) {

            // Moving forward wraps past the last row; with 5 rows, position 4 goes to (4 + 1) % 5
            // = 0.
            pos = (this.position + 1) % this.cursor.getCount();

            this.showPage(pos, true);            
            return true;
        }

        // Rightward fling, mirroring the check above with the x difference reversed.
        if ((e1.getX() - e2.getX() < -100) && (Math.abs(e1.getY() - e2.getY()) < ((e2
                        .getX() - e1.getX()) / 2))) {
            // Adding the count before subtracting keeps the result non-negative; with 5 rows,
            // position 0 goes to (5 + 0 - 1) % 5 = 4.
            pos = (this.cursor.getCount() + this.position - 1)
                    % this.cursor.getCount();

            this.showPage(pos, false);            
            return true;
        }

        return false;
    }

    /**
     * Scrolls are reported as handled.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return true;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Every event goes to the gesture detector before normal dispatch, so flings are seen even
     * when a child such as the scroll view consumes the touch; the method always reports the event
     * as handled.
     */
    public boolean dispatchTouchEvent(MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
        super.dispatchTouchEvent(e);
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * Moves to cursor row pos: rebinds the view fields to the page about to be shown, fills it for
     * the new app, then animates the flipper and moves the indicator.
     */
    private void showPage(int pos, boolean isForward) {

        this.position = pos;        

        if (isForward) {

            // flipCount tracks the page that showNext or showPrevious will reveal, so it must
            // change before the rebind below picks a layout by its parity.
            this.flipCount++;

        } else {

            this.flipCount--;
        }

        // Clearing first guarantees no field still points at the page being left when the new
        // page's views are bound.
        this.clearViews();

        // Java's remainder keeps the sign, so flipCount -1 gives -1, not 0, and still selects the
        // second page, just as 1 does; this matches the flipper showing its other child after one
        // step either way.
        if ((this.flipCount % 2) == 0) {

            this.bindViews(this.detailsLayout);

        } else {

            // Same binding as bindViews, using the _1 ids of the second layout.
            final View view = this.extraDetailsLayout;

            this.scrollView = (ScrollView)view
                    .findViewById(R.id.app_detail_scroll_view_1);
            this.runtimeInfoLayout = (LinearLayout)view.findViewById(
                    R.id.runtime_info_view_1);

            this.copyProtectedStatusView = (TextView)view.findViewById(
                    R.id.app_copy_protected_status_1);

            this.uidView = (TextView)view.findViewById(R.id.uid_1);

            this.batteryUsageView = (TextView)view.findViewById(
                    R.id.app_battery_usage_1);

            this.versionView = (TextView)view.findViewById(R.id.app_version_1);

            this.locationView = (TextView)view.findViewById(R.id.app_location_1);

            this.packageNameView = (TextView)view.findViewById(
                    R.id.app_package_name_1);

            this.appTypeView = (TextView)view.findViewById(R.id.app_app_type_1);
            this.sizeView = (TextView)view.findViewById(R.id.app_size_1);
            this.codeSizeView = (TextView)view.findViewById(R.id.app_code_size_1); 
            this.cacheSizeView = (TextView)view.findViewById(R.id.app_cache_size_1);            
            this.dataSizeView = (TextView)view.findViewById(R.id.app_data_size_1);
            this.excludeStatusView = (TextView)view.findViewById(
                    R.id.app_exclude_status_1);

            this.iconView = (ImageView)view.findViewById(R.id.app_icon_1);
            this.nameView = (TextView)view.findViewById(R.id.app_name_1);

            this.permissionLayout = (LinearLayout)view.findViewById(
                    R.id.app_permission_layout_1);

            this.processNameView = (TextView)this.runtimeInfoLayout.findViewById(
                    R.id.process_name_1);
            this.pidView = (TextView)this.runtimeInfoLayout.findViewById(R.id.pid_1);
            this.statusView = (TextView)this.runtimeInfoLayout.findViewById(
                    R.id.status_1);

            this.startedView = (TextView)this.runtimeInfoLayout.findViewById(
                    R.id.started_1);
            this.totalCpuTimeView = (TextView)this.runtimeInfoLayout
                    .findViewById(R.id.total_cpu_time_1);
            this.systemTimeView = (TextView)this.runtimeInfoLayout.findViewById(
                    R.id.system_time_1);
            this.userTimeView = (TextView)this.runtimeInfoLayout.findViewById(
                    R.id.user_time_1);
            this.residentView = (TextView)this.runtimeInfoLayout.findViewById(
                    R.id.resident_1);
            this.sharedView = (TextView)this.runtimeInfoLayout.findViewById(
                    R.id.shared_1);
            this.effectiveView = (TextView)this.runtimeInfoLayout.findViewById(
                    R.id.effective_1);

            this.locationImageView = (ImageView)view.findViewById(
                    R.id.permission_location_image_view_1);
            this.smsImageView = (ImageView)view.findViewById(
                    R.id.permission_sms_image_view_1);
            this.contactsImageView = (ImageView)view.findViewById(
                    R.id.permission_contacts_image_view_1);
            this.phoneImageView = (ImageView)view.findViewById(
                    R.id.permission_phone_image_view_1);
            this.costMoneyImageView = (ImageView)view.findViewById(
                    R.id.permission_cost_money_image_view_1);

            this.endButton = (Button)view.findViewById(R.id.btn_end_1);
            this.endButton.setOnClickListener(this);
        }

        // The row's columns replace packageName, the running flag and the exclusion flag that
        // onCreate took from the extras.
        this.cursor.moveToPosition(pos);
        this.packageName = this.cursor.getString(this.pkgNameColumn);
        boolean isRunning = (this.cursor.getInt(this.isRunningColumn) == 1);

        int isExcluded = this.cursor.getInt(this.isExcludedColumn);
        // An is_excluded value of 1 or 2 counts as excluded; any other value does not.
        this.excluded = (isExcluded == 1) || (isExcluded == 2);

        this.runningProcesses = AppListView.processInfoMap.get(this.packageName);
        this.setEndButtonState(isRunning);

        // Runtime fields are cleared in both branches so a previous app's runtime values never
        // appear on the new page.
        if (this.loadPackageInfo()) {

            this.showAppInfo();
            this.clearRuntimeInfo();
            this.setRuntimeInfoVisible(isRunning);
            this.setEndButtonState(isRunning);

            if (isRunning) {

                new DetailsLoadTask().execute();
            }

        } else {

            this.showEmptyState();
            this.clearRuntimeInfo();
        }

        // Each page starts at the top whichever scroll position it was left at.
        this.scrollView.scrollTo(0, 0);

        // Slide animations must be set before showNext or showPrevious, since the flipper applies
        // them when it changes children.
        if (isForward) {

            this.flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            this.flipper.showNext();
            this.pageIndicator.advance();

        } else {

            this.flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            this.flipper.showPrevious();
            this.pageIndicator.retreat();
        }

        // Only the one-based current position changes; the total on the right stays the cursor
        // count from onCreate.
        this.pageIndicatorLeft.setText(String.valueOf(this.position + 1));
    }

    
    /**
     * {@inheritDoc}
     */
    public void onClick(View view) {
        // The switch on resource ids relies on these ids being compile-time constants.
        switch (view.getId()) {
        case R.id.btn_open:
        // A toast is shown only when launching fails and the throttle grants it.
        if(!AppActions.launchApp(this.packageName, this)) {
            if(this.clickThrottle.tryAcquire()) {
                Toast.makeText(this, R.string.process_can_not_open,
                        Toast.LENGTH_SHORT).show();
            }
        }
        break;
    case R.id.btn_uninstall:
        AppActions.uninstallApp(this.packageName, this);
        break;
    case R.id.btn_back:
        this.finish();
        break;
    // Both pages' end buttons share this branch.
    case R.id.btn_end:
    case R.id.btn_end_1:
        // For an app that is not excluded, the package is marked as selected in storage and result
        // code 1 is returned to the caller before the activity finishes.
        if(!this.excluded) {
            // Mark item as selected and set the result to this activity.
            AppStorageAdapter.getInstance(this).selectItem(this.packageName);
            this.setResult(1, new Intent());
        } else {
            if(this.clickThrottle.tryAcquire()) {
                Toast.makeText(this, R.string.app_list_exclude_alert, 
                        Toast.LENGTH_SHORT).show();
            }
            // Excluded apps only get the alert; breaking here skips finish(), so the detail screen
            // stays open.
            break;
        }
        this.finish();
        
        break;
        }
    }

    /**
     * Collects process, CPU time and memory details of the running app
     * into the runtime info holder.
     */
    private void loadRuntimeInfo() {
        // Runs on the DetailsLoadTask background thread and writes only into the holder, leaving
        // view updates to showRuntimeInfo.
        try {
            final RunningProcessList processes = this.runningProcesses;
            final RuntimeInfoHolder holder = this.runtimeInfo;
            if ((processes != null) && (holder != null)) {
                // Name, pid and status come from the first process entry; an empty list ends here
                // through the IndexOutOfBoundsException handler.
                final ActivityManager.RunningAppProcessInfo info = processes.get(0);
                holder.processName = info.processName;
                holder.pid = String.valueOf(info.pid);
                // Importance codes outside the five handled here show the "unknown" status.
                switch (info.importance) {
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                        holder.status = this.getResources()
                                .getString(R.string.app_list_runtime_status_foreground);
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                        holder.status = this.getResources()
                                .getString(R.string.app_list_runtime_status_visible);
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
                        holder.status = this.getResources()
                                .getString(R.string.app_list_runtime_status_service);
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
                        holder.status = this.getResources()
                                .getString(R.string.app_list_runtime_status_background);
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
                        holder.status = this.getResources()
                                .getString(R.string.app_list_runtime_status_inactive);
                        break;
                    default:
                        holder.status = this.getResources()
                                .getString(R.string.app_list_runtime_status_unknown);
                        break;
                }

                // Totals are summed over every process of the package, so an app with two
                // processes shows their combined CPU time and memory.
                long systemTime = 0L;
                long userTime = 0L;
                long residentSize = 0L;
                long sharedSize = 0L;
                // Applied to whole-second totals, so 12 seconds is shown as "12.0".
                final DecimalFormat format = new DecimalFormat("##0.0");

                // Processes whose stats cannot be read are skipped and add nothing to the totals.
                for (int i = 0; i < processes.size(); i++) {
                    final ProcessStats stats =
                            ProcessStatsReader.read(processes.get(i).pid);
                    if (stats != null && stats.entries != null) {
                        for (final ProcessStatEntry entry : stats.entries) {
                            // The start time is overwritten by each entry, so the last entry read
                            // across all processes wins.
                            holder.started = String.valueOf(
                                    TimeFormatUtils.formatStartTime(this, entry.startTime));
                            // Centiseconds are turned into whole seconds by adding 0.5 and
                            // truncating; 1234 cs gives (long) (12.34 + 0.5) = 12 s, and 1260 cs
                            // gives 13 s.
                            systemTime += (long) (NumberFormatUtils.ticksToCentiseconds(
                                    entry.systemTime) / 100.0F + 0.5);
                            userTime += (long) (NumberFormatUtils.ticksToCentiseconds(
                                    entry.userTime) / 100.0F + 0.5);
                            // kilobytes to megabytes
                            residentSize += (long) (entry.residentSize / 1024.0F + 0.5F);
                            // Same rounding for memory, per entry, before summing; 1536 KB gives
                            // (long) (1.5 + 0.5) = 2 MB, and 1000 KB gives 1 MB.
                            sharedSize += (long) (entry.sharedSize / 1024.0F + 0.5F);
                        }
                    }
                }

                // Total CPU time is the sum of the already-rounded system and user seconds, not a
                // separately rounded figure.
                holder.totalCpuTime = format.format((float) (systemTime + userTime))
                        + this.getResources().getString(R.string.unit_second);
                holder.systemTime = format.format((float) systemTime)
                        + this.getResources().getString(R.string.unit_second);
                holder.userTime = format.format((float) userTime)
                        + this.getResources().getString(R.string.unit_second);
                holder.resident = String.valueOf(residentSize)
                        + this.getResources().getString(R.string.unit_m_byte);
                holder.shared = String.valueOf(sharedSize)
                        + this.getResources().getString(R.string.unit_m_byte);
                // Effective memory is resident minus shared, both in rounded MB; 40 MB resident
                // with 12 MB shared gives 28 MB.
                holder.effective = String.valueOf(residentSize - sharedSize)
                        + this.getResources().getString(R.string.unit_m_byte);
            }
        } catch (RemoteException e) {
            Log.e("AppDetailsView", "Error in remote method call: " + e.getMessage());
        } catch (Resources.NotFoundException e) {
            Log.e("AppDetailsView", "String not found: " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            Log.e("AppDetailsView", "Unable to locate index: " + e.getMessage());
        }
    }

    /**
     * Shows the collected runtime info in the runtime info views.
     */
    private void showRuntimeInfo() {
        // Writes the holder's strings into whichever runtime views are bound when the task
        // finishes, which after a swipe are those of the current page.
        try {
            this.processNameView.setText(this.runtimeInfo.processName);
            this.pidView.setText(this.runtimeInfo.pid);
            this.statusView.setText(this.runtimeInfo.status);
            this.startedView.setText(this.runtimeInfo.started);
            this.totalCpuTimeView.setText(this.runtimeInfo.totalCpuTime);
            this.systemTimeView.setText(this.runtimeInfo.systemTime);
            this.userTimeView.setText(this.runtimeInfo.userTime);
            this.residentView.setText(this.runtimeInfo.resident);
            this.sharedView.setText(this.runtimeInfo.shared);
            this.effectiveView.setText(this.runtimeInfo.effective);
        } catch (NullPointerException e) {
            // onDestroy sets the holder and views to null, so a task that finishes after
            // destruction ends here.
            Log.e("AppDetailsView", "Object is NULL : " + e.getMessage());
        }
    }

    /**
     * Created with the activity and registered in onCreate; onDestroy unregisters it and sets it
     * to null.
     */
    private BroadcastReceiver packageRemovedReceiver = new PackageRemovedReceiver(this);

    /**
     * Asynchronous task handling loading the details of an app.
     *
     */
    private class DetailsLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * {@inheritDoc}
         */
        @Override
        protected Void doInBackground(final Void... params) {
            // Reading the process stats happens off the UI thread; the holder it fills is shared
            // with onPostExecute.
            AppDetailsView.this.loadRuntimeInfo();
            return null;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(final Void param) {
            // onPostExecute runs on the UI thread, which is where the text views may be updated.
            AppDetailsView.this.showRuntimeInfo();
        }
        
    }
}
