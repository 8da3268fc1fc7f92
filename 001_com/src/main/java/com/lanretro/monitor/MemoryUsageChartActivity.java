/*
 * Shows the running processes grouped by package with their memory use, a memory chart view, and a
 * bar that counts excluded and running apps, and lets the user end an app or toggle its exclusion.
 * onResume reloads, groups and sorts the process list and starts a fresh MemoryRefreshTask.
 * onPause and onDestroy clear that task's running flag, and onDestroy also wakes it through
 * samplerLock and unregisters the running-app receiver. readProcessMemory fills appMemory, which
 * sortGroups and sumGroupMemory read by pid. A list item click opens a dialog with an exclude or
 * include action that ends in applyExcludeAction, which updates the installed-apps provider and
 * reloads the excluded-package cache.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretro.monitor.apps.AppInfoCache;
import com.lanretro.monitor.model.RadioButtonAdapter;
import com.lanretro.monitor.surfaceview.graphic.MemoryUsageView;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.RateLimiter;
import com.lanretro.monitor.utils.RunningProcessList;
import com.lanretro.procmem.MemoryRange;
import com.lanretro.procmem.ProcessMemory;
import com.lanretro.procmem.ProcessMemoryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryUsageChartActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected ActivityManager activityManager;
    /**
     * Set from ActivityManager in refreshRunningProcesses and emptied and nulled by clearState.
     */
    protected List<ActivityManager.RunningAppProcessInfo> runningProcesses;

    /**
     * Keys are pids as strings, which sumGroupMemory rebuilds with String.valueOf(pid).
     */
    Map<String, Long> appMemory;
    /**
     * Set by sortGroups from the total of the first group after sorting, divided by 1048576.
     */
    long maxAppMemoryMb = 0;

    /**
     * Replaced by a new task on every onResume, while onPause and onDestroy only clear the current
     * task's running flag.
     */
    protected MemoryRefreshTask memorySampler = null;

    // Lock used to wake up the sampler.
    protected Object samplerLock = new Object();
    protected ListView listView = null;
    /**
     * Throttles the toast shown when the user tries to end an excluded app.
     */
    protected RateLimiter rateLimiter = new RateLimiter();

    protected boolean loaded = false;

    /**
     * One RunningProcessList per group, rebuilt by groupProcesses and in list order, so list
     * positions index into it.
     */
    protected List<RunningProcessList> processGroups = null;

    protected boolean destroyed = false;

    /**
     * onClick opens the kill dialog only while this is 0, and sets it to 1 when it does.
     */
    int killDialogState = 0;

    // declare two kinds of actions for the memory chart page.
    Map<String, Integer> actionIds = new HashMap<String, Integer>();

    /**
     * Created on the first item click and reused for later dialogs.
     */
    private RadioButtonAdapter radioAdapter = null;
    Dialog itemDialog = null;

    // Used for laying out
    private int dialogWidth = 0;
    private int chartHeightPx = 0;
    /**
     * Its value is subtracted from dialogWidth to size the item dialog.
     */
    private int rowHeightPx = 0;

    // Notified when the list of current running processes changed.
    protected BroadcastReceiver runningAppReceiver = new RunningAppChangeReceiver(this);

    // Applies the chosen exclude (3) or include (4) action to all packages of the group's uid.
    static void applyExcludeAction(MemoryUsageChartActivity activity, int action, RunningProcessList processList,
            int excludeState) {
        // The uid of the group's first process selects the packages; when getPackagesForUid gives
        // null, no rows change but the cache is still reloaded and the views refreshed.
        RunningAppProcessInfo processInfo = processList.get(0);
        String[] packages = activity.getPackageManager().getPackagesForUid(processInfo.uid);
        switch (action) {
        case 3:
            // Exclusion is refused with a toast, and nothing is written, when the second value
            // from getInternalStorageSize is at or below 1048576.
            if (MonitorUtils.getInternalStorageSize()[1] <= 1048576L) {
                Toast.makeText(activity,
                        activity.getString(R.string.exclude_failed,
                                activity.getString(R.string.no_enough_internal_storage)), Toast.LENGTH_SHORT).show();
                break;
            }
            ContentValues excludeValues = new ContentValues();
            excludeValues.put("is_excluded", Integer.valueOf(1));
            if (packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    activity.getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, excludeValues,
                            "pkg_name=?", new String[] { packages[i] });
                }
            }
            // The cached set is emptied and nulled and then rebuilt, so that isExcluded,
            // updateCountBar and refreshAdapter all see the new provider state.
            AppInfoCache.getInstance(activity).excludedPackages.clear();
            AppInfoCache.getInstance(activity).excludedPackages = null;
            AppInfoCache.getInstance(activity).loadExcludedPackages(activity);
            activity.updateCountBar();
            activity.refreshAdapter();
            break;
        case 4:
            // A state of 2 from queryExcludedFlag cannot be included, while a state of 1 can.
            if (excludeState == 2) {
                Toast.makeText(activity, R.string.can_not_include, Toast.LENGTH_SHORT).show();
                break;
            }
            ContentValues includeValues = new ContentValues();
            includeValues.put("is_excluded", Integer.valueOf(0));
            if (packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    activity.getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, includeValues,
                            "pkg_name=?", new String[] { packages[i] });
                }
            }
            AppInfoCache.getInstance(activity).excludedPackages.clear();
            AppInfoCache.getInstance(activity).excludedPackages = null;
            AppInfoCache.getInstance(activity).loadExcludedPackages(activity);
            activity.updateCountBar();
            activity.refreshAdapter();
            break;
        default:
            break;
        }
    }

    // Reads the memory of every running process into appMemory, keyed by pid.
    static void readProcessMemory(MemoryUsageChartActivity activity) {
        // Each pid is read on its own, and an exception is caught per pid, so one failed read does
        // not stop the loop; pids that fail keep any earlier entry.
        if (activity.runningProcesses != null) {
            for (int i = 0; i < activity.runningProcesses.size(); i++) {
                int pid = activity.runningProcesses.get(i).pid;
                try {
                    ProcessMemoryInfo memoryInfo = ProcessMemory.read(pid);
                    if (memoryInfo != null) {
                        String text = memoryInfo.toString();
                        // Results whose string form is empty are skipped and leave appMemory
                        // unchanged for that pid.
                        if (text != null && text.length() != 0) {
                            Iterator<MemoryRange> iterator = memoryInfo.ranges.iterator();
                            // Only the first range is used; for example, start 1000 and end 1500
                            // give (1500 - 1000) * 1024 = 512000.
                            if (iterator.hasNext()) {
                                MemoryRange range = iterator.next();
                                long memory = (range.end - range.start) * 1024;
                                activity.appMemory.put(String.valueOf(pid), memory);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_usage_chart_view_layout);

        CrashHandler.install(this);

        activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        // Memory per process id.
        appMemory = new HashMap<String, Long>();

        CrashHandler.install(this);

        // store action add, delete ids
        actionIds.put(getString(R.string.app_exclude), 3);
        // These labels map to the action codes 3 and 4 that applyExcludeAction switches on.
        actionIds.put(getString(R.string.app_include), 4);

        // Show a waiting text until the running apps are counted.
        final TextView countText = (TextView) findViewById(R.id.running_and_exclude_number_bar);
        countText.setText(R.string.progress_dialog_msg_waiting);

        // Set up the memory breakdown list
        listView = (ListView) findViewById(R.id.memory_breakdown_list);
        AppUsageAdapter adapter = new AppUsageAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Set up the popup size
        int deviceWidth = MonitorUtils.getScreenWidth(this);
        int deviceHeight = MonitorUtils.getScreenHeight(this);

        float scale = getResources().getDisplayMetrics().density;
        // Use the smaller screen dimension
        dialogWidth = (deviceWidth > deviceHeight) ? deviceHeight : deviceWidth;

        // 90 dp in pixels, truncated, so a density of 2.0 gives 180.
        chartHeightPx = (int) (90.0F * scale);

        // 40 dp rounded to the nearest pixel, so a density of 1.5 gives 60.5, which truncates to
        // 60.
        rowHeightPx = (int) (40.0F * scale + 0.5f);

        // Listen for changes of the running apps.
        IntentFilter filter = new IntentFilter("com.lanretro.monitor.RUNNING_APP_CHANGE");

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity, across pauses.
        this.registerReceiver(this.runningAppReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is nulled after unregistering, so a second pass cannot unregister it again.
        if (runningAppReceiver != null) {
            this.unregisterReceiver(this.runningAppReceiver);
            runningAppReceiver = null;
        }

        ((MemoryUsageView) findViewById(R.id.memory_usage_view)).stop();

        destroyed = true;

        if (memorySampler != null) {
            // Only the task started by the latest onResume is flagged here.
            memorySampler.running = false;
        }

        // notify wakes one thread waiting on samplerLock, so a sampler blocked there can see the
        // cleared running flag.
        synchronized (samplerLock) {
            samplerLock.notify();
        }

        System.gc();
        System.runFinalization();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The process list is rebuilt before sampling restarts, so the list reflects the current
        // processes.
        refreshRunningProcesses();
        ((MemoryUsageView) findViewById(R.id.memory_usage_view)).start();

        // now have a new sampler whenever come to this context
        this.memorySampler = new MemoryRefreshTask(this);
        memorySampler.running = true;
        // On API 11 and above the task runs on the thread pool executor, so it is not queued
        // behind other AsyncTasks; older versions use execute.
        if (Build.VERSION.SDK_INT >= 11) {
            memorySampler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            memorySampler.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // only stop the sampling worker, still holding the broadcast receiver.
        memorySampler.running = false;
        ((MemoryUsageView) findViewById(R.id.memory_usage_view)).stop();
    }

    // Groups the running processes by their first package.
    protected final void groupProcesses() {
        // Single-package processes with the same first package share one group, while each
        // multi-package process is keyed as package:pid and stands alone; for example, com.a pids
        // 10 and 11 form one group, and a pid 12 listing com.b and com.c gets key com.b:12.
        Map<String, RunningProcessList> groupMap = new HashMap<String, RunningProcessList>(runningProcesses.size());
        String packageName;

        RunningProcessList processList;

        RunningAppProcessInfo processInfo;
        for (int i = 0; i < runningProcesses.size(); ++i) {
            processInfo = runningProcesses.get(i);

            packageName = processInfo.pkgList[0];

            // Processes sharing several packages are not merged.
            if (processInfo.pkgList.length > 1 || !groupMap.containsKey(packageName)) {
                processList = new RunningProcessList();

                processList.add(processInfo);

                groupMap.put(processInfo.pkgList.length > 1 ? packageName + ":" + processInfo.pid
                        : packageName, processList);
            } else {
                processList = groupMap.get(packageName);

                processList.add(processInfo);
            }
        }

        // clear the list
        if (this.processGroups != null) {
            this.processGroups.clear();
        }

        // HashMap values come in no fixed order, so sortGroups has to run after this.
        this.processGroups = new ArrayList<RunningProcessList>(groupMap.values());

        // Only the map is cleared; the group lists live on in processGroups.
        groupMap.clear();
    }

    protected final void sortGroups() {
        if (this.processGroups == null) {
            return;
        }

        // sort the list
        Collections.sort(this.processGroups, new MemoryUsageComparator(this));

        if (this.processGroups != null && this.appMemory != null) {
            // For example, a first group totalling 52428800 gives 50.
            this.maxAppMemoryMb = this.sumGroupMemory(this.processGroups.get(0)) / 1048576L;
        }
    }

    /**
     * Pids with no appMemory entry add nothing; pids 10 with 2097152 and 11 with no entry give
     * 2097152.
     */
    protected final long sumGroupMemory(RunningProcessList processList) {
        long memoryTotal = 0;
        String pidString;
        for (int i = 0; i < processList.size(); ++i) {
            pidString = String.valueOf(processList.get(i).pid);

            if (this.appMemory.containsKey(pidString)) {
                memoryTotal += this.appMemory.get(pidString);
            }
        }

        return memoryTotal;
    }

    protected final void refreshAdapter() {
        // Skipped until the list and its adapter exist.
        if (this.listView != null && this.listView.getAdapter() != null) {
            ((AppUsageAdapter) this.listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The event goes with the list item. Note: this is the button onClick event instead of the item click event in the list.
     * 
     */
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
        case R.id.end_running_btn:
            // The clicked button's tag must hold the RunningAppProcessInfo of its row.
            final RunningAppProcessInfo processInfo = (RunningAppProcessInfo) clickedView.getTag();

            boolean excluded = isExcluded(processInfo.pkgList[0]);

            String processName = new String();

            // get process name
            if (processInfo.pkgList.length > 1) {
                processName = processInfo.processName;
            } else {
                PackageInfo packageInfo = null;

                try {
                    packageInfo = getPackageManager().getPackageInfo(processInfo.pkgList[0], PackageManager.GET_META_DATA);
                    processName = AppInfoCache.getInstance(this).getLabel(this, packageInfo.applicationInfo.packageName);
                } catch (Exception e) {
                    processName = processInfo.processName;
                }
            }

            // Excluded apps cannot be ended; a rate-limited toast says so instead.
            if (excluded) {
                if (this.rateLimiter.tryAcquire()) {
                    Toast.makeText(this, R.string.app_list_exclude_alert, Toast.LENGTH_SHORT).show();
                }
            } else if (this.killDialogState == 0) {
                this.killDialogState = 1;

                final CheckBoxDialog dialog = new CheckBoxDialog(this);
                dialog.show();

                dialog.setTitleText(getResources().getString(R.string.app_list_kill_alert, processName));
                dialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
                // hide the content part first.
                dialog.hideContent();

                // hide check box to avoid being disturbed
                dialog.hideCheckBox();

                // need to implement confirm ok listener
                dialog.setOkButton(R.string.btn_ok, new KillAppClickListener(this, processInfo, dialog));
                dialog.setCancelButton(R.string.btn_cancel, new CloseDialogClickListener(this, dialog));

                // set the dialog to be dismissed by hot key
                dialog.setOnKeyListener(new MemoryKillKeyListener(this));
            }

            break;
        case R.id.btn_back:
            finish();

            break;
        default:
            break;
        }
    }

    /**
     * Gives false whenever the cache's excluded set is null, for example while applyExcludeAction
     * is reloading it.
     */
    protected final boolean isExcluded(String packageName) {
        return AppInfoCache.getInstance(this).excludedPackages != null ? ((AppInfoCache.getInstance(this).excludedPackages
                .contains(packageName)) ? true : false) : false;
    }

    /*
     * Clears the state information, e.g. when reloading with a new configuration state.
     */
    protected final void clearState() {
        if (this.runningProcesses != null) {
            this.runningProcesses.clear();
            this.runningProcesses = null;
        }

        if (this.processGroups != null) {
            // Each group list is emptied before the outer list is cleared and nulled.
            for (int i = 0; i < processGroups.size(); ++i) {
                this.processGroups.get(i).clear();
            }

            this.processGroups.clear();
            this.processGroups = null;
        }

        // Since we need to be loaded.
        this.loaded = false;

        System.gc();
        System.runFinalization();
    }

    protected final void updateCountBar() {
        int groupSize = (this.processGroups != null) ? this.processGroups.size() : 0;
        int excluded = 0;
        final TextView countText = (TextView) findViewById(R.id.running_and_exclude_number_bar);

        Resources res = getResources();

        // Excluded apps are counted once per distinct first package; processes of com.a, com.a and
        // com.b with only com.a excluded count as 1.
        Set<String> excludeSet = new HashSet<String>();
        if (this.runningProcesses != null) {
            RunningAppProcessInfo runningProcess = null;
            for (int i = 0; i < runningProcesses.size(); ++i) {
                runningProcess = runningProcesses.get(i);

                if (!excludeSet.contains(runningProcess.pkgList[0])) {
                    if (isExcluded(runningProcess.pkgList[0])) {
                        ++excluded;
                        excludeSet.add(runningProcess.pkgList[0]);
                    }
                }
            }
        }

        excludeSet.clear();

        // The excluded count and the number of groups fill the string's two placeholders, in that
        // order.
        countText.setText(res.getString(R.string.app_list_running_and_exclude_apps, excluded, groupSize));
    }

    protected final void refreshRunningProcesses() {
        // Order matters: fetch, then group, then sort, then redraw, since each step reads the
        // previous one's result.
        this.runningProcesses = activityManager.getRunningAppProcesses();
        this.groupProcesses();
        sortGroups();

        refreshAdapter();
    }

    /*
     * Items in the list clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        List<String> actionList = new ArrayList<String>(8);

        Drawable icon = null;
        String label = "";

        // The row position indexes processGroups, so the adapter's rows must follow that list's
        // order.
        RunningProcessList processInfoList = processGroups.get(pos);
        RunningAppProcessInfo processInfo = processInfoList.get(0);

        try {
            // When the package is not found, label stays empty and icon stays null.
            if (processInfo.pkgList.length > 1) {
                label = processInfo.processName;
                icon = getResources().getDrawable(R.drawable.default_app_icon);
            } else {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(processInfo.pkgList[0], PackageManager.GET_META_DATA);
                label = AppInfoCache.getInstance(this).getLabel(this, packageInfo.applicationInfo.packageName);
                icon = AppInfoCache.getInstance(this).getIcon(this, packageInfo.applicationInfo.packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Add proper action string to list.
        int currentExcludeState = this.queryExcludedFlag(processInfo.pkgList[0]);
        // app is not excluded, add first item to exclude list
        if (currentExcludeState == 0) {
            actionList.add(getString(R.string.app_exclude));
        }
        // app is excluded, add first item to include list
        else if (currentExcludeState == 2 || currentExcludeState == 1) {
            actionList.add(getString(R.string.app_include));
        }

        String[] actionItems = new String[actionList.size()];

        if (radioAdapter == null) {
            radioAdapter = new RadioButtonAdapter(this);
        }

        radioAdapter.setItems(actionList.toArray(actionItems));

        radioAdapter.disableRadio(false);

        itemDialog = new Dialog(this);
        LinearLayout dialogLayout = null;

        // Kindle Fire specific layout.
        if (MonitorUtils.isAmazonDevice() && SdkVersion.getSdkVersion() < 11) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            dialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_dialog_radio_button_layout_kindle, null);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            dialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_dialog_radio_button_layout, null);
        }

        // For example, a dialogWidth of 800 and a rowHeightPx of 60 give a width of 740.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth - rowHeightPx, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Window features must be requested before content is set, so this comes before
        // setContentView.
        itemDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (dialogLayout != null) {
            itemDialog.setContentView(dialogLayout, layoutParams);
        }

        // The dialog is shown before its views are looked up and filled.
        itemDialog.show();

        ((ImageView) itemDialog.findViewById(R.id.icon)).setVisibility(ImageView.VISIBLE);
        ((ImageView) itemDialog.findViewById(R.id.icon)).setImageDrawable(icon);

        ((TextView) itemDialog.findViewById(R.id.popUpDialogTitle)).setText(label);

        // The data_list view is hidden, and data_list_gone is made visible and fed the radio
        // adapter.
        ListView dataList = (ListView) itemDialog.findViewById(R.id.data_list);
        dataList.setVisibility(ListView.GONE);
        dataList = (ListView) itemDialog.findViewById(R.id.data_list_gone);
        dataList.setVisibility(ListView.VISIBLE);
        dataList.setAdapter(radioAdapter);

        // simulate radio button option.
        dataList.setOnItemClickListener(new ProcessOptionClickListener(this, actionList, processInfoList, currentExcludeState));
    }

    /**
     * Returns the is_excluded value of the package's row, or 0 when the cursor is null or empty;
     * the finally block closes the cursor on every path, including the early return.
     */
    private int queryExcludedFlag(String packageName) {
        Cursor cursor = null;
        int excludeStatus = 0;

        try {
            cursor = getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI,
                    new String[] { "pkg_name", "is_excluded" },
                    "pkg_name=?", new String[] { packageName }, null);

            // if no such app, should not excluded
            if (cursor == null || cursor.getCount() == 0) {
                return 0;
            }

            cursor.moveToFirst();

            excludeStatus = cursor.getInt(cursor.getColumnIndex("is_excluded"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return excludeStatus;
    }
}
