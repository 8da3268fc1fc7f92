package com.lanretro.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.monitor.apps.PackageData;
import com.lanretro.monitor.apps.PackageDataCache;
import com.lanretro.monitor.model.RadioButtonAdapter;
import com.lanretro.monitor.service.FileScanBinder;
import com.lanretro.monitor.service.FileScanService;
import com.lanretro.monitor.surfaceview.graphic.SimpleStorageUsageView;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.MountPoints;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The APK installer tab: finds the .apk files on the mounted storage, groups the
 * versions of one package and lists them with their installed state.
 */
public class ApkInstaller extends Activity implements ServiceConnection, View.OnClickListener {

    ListView listView;
    final ArrayList<AppGroup> visibleGroups = new ArrayList<AppGroup>();
    final HashMap<String, AppGroup> appGroups = new HashMap<String, AppGroup>();
    final ArrayList<String> pendingPaths = new ArrayList<String>();
    final Object monitor = new Object();
    View progress;
    TextView statusText;
    EditText searchBox;
    FileScanService scanner;
    PackageDataCache cacheManager;
    int sortMode = 0;
    final Collator collator = Collator.getInstance();
    ApkComparator apkComparator = new ApkComparator(this);
    String filterText = "";
    volatile boolean stopped;
    volatile boolean listReady;
    volatile boolean hasSdCardApks;
    volatile boolean scanning;
    long lastUpdateTime;

    private Thread houseKeeper;
    private BroadcastReceiver scanReceiver = new ScanReceiver(this);
    private BroadcastReceiver packageReceiver = new DelayedRefreshReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apk_installer);
        CrashHandler.install(this);

        cacheManager = PackageDataCache.getInstance(this);

        listView = (ListView) findViewById(R.id.apk_list_view);
        listView.setAdapter(new ApkListAdapter(this, 0));
        listView.setOnItemClickListener(new ApkInstallerItemClickListener(this));
        progress = findViewById(R.id.scan_progress);
        statusText = (TextView) findViewById(R.id.scanning_text);
        searchBox = (EditText) findViewById(R.id.search_txt);
        searchBox.setEnabled(false);
        searchBox.addTextChangedListener(new SearchTextWatcher(this));
        findViewById(R.id.sort_layout).setOnClickListener(this);
        findViewById(R.id.apk_installer_btn_home).setOnClickListener(new HomeClickListener(this));

        ((SimpleStorageUsageView) findViewById(R.id.simple_sdcard_usage_view)).start();
        long[] sdSize = MonitorUtils.getStorageSize(Environment.getExternalStorageDirectory().getPath());
        ((TextView) findViewById(R.id.sdcard_free_size_view)).setText(
                MonitorUtils.formatSizeThousands(this, sdSize[1], true));
        ((TextView) findViewById(R.id.total_sdcard_size_view)).setText(
                MonitorUtils.formatSizeThousands(this, sdSize[0], true));

        IntentFilter scanFilter = new IntentFilter("com.lanretro.monitor.FILE_FOUND");
        scanFilter.addAction("com.lanretro.monitor.SCAN_COMPLETE");
        registerReceiver(scanReceiver, scanFilter);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        houseKeeper = new Thread(new HouseKeeperTask(this), "HouseKeeper");
        houseKeeper.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopped = true;
        synchronized (monitor) {
            monitor.notifyAll();
        }
        unregisterReceiver(scanReceiver);
        unregisterReceiver(packageReceiver);
        if (scanner != null) {
            scanner.cancel();
            getApplicationContext().unbindService(this);
            scanner = null;
        }
        ((SimpleStorageUsageView) findViewById(R.id.simple_sdcard_usage_view)).recycleBitmaps();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || data == null || data.getBundleExtra("data") == null) {
            return;
        }
        // files of the package may have been deleted in the details
        String pkg = data.getBundleExtra("data").getString("package");
        synchronized (appGroups) {
            AppGroup group = appGroups.get(pkg);
            if (group != null) {
                group.removeMissingPackages();
                if (!group.hasPackages()) {
                    appGroups.remove(pkg);
                    visibleGroups.remove(group);
                }
            }
        }
        writeCache();
        refresh();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        scanner = ((FileScanBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        scanner = null;
    }

    @Override
    public void onClick(View v) {
        if (!listReady) {
            return;
        }
        RadioButtonAdapter sortAdapter = new RadioButtonAdapter(this);
        sortAdapter.setItems(getResources().getStringArray(R.array.sort_apk_type_items));
        sortAdapter.setSelectedIndex(sortMode);
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.popup_dialog_radio_button_layout, null);
        dialog.setContentView(layout);
        dialog.show();
        dialog.findViewById(R.id.popUpDialogTitle).setVisibility(View.GONE);
        dialog.findViewById(R.id.popUpDialogBoundary).setVisibility(View.GONE);
        dialog.findViewById(R.id.data_list).setVisibility(View.GONE);
        ListView sortList = (ListView) dialog.findViewById(R.id.data_list_gone);
        sortList.setVisibility(View.VISIBLE);
        sortList.setAdapter(sortAdapter);
        sortList.setOnItemClickListener(new SortItemClickListener(this, dialog));
    }

    /** Reads the package of an .apk file; null if it is no package. */
    final AppGroup parseFile(File file, ApkInstaller installer) {
        PackageInfo info = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = file.getPath();
        info.applicationInfo.publicSourceDir = file.getPath();
        PackageData data = new PackageData();
        data.file = file.getPath();
        data.size = file.length();
        data.versionCode = info.versionCode;
        data.versionName = info.versionName == null ? "" + info.versionCode : info.versionName;
        data.label = info.applicationInfo.loadLabel(getPackageManager()).toString();
        AppGroup group = new AppGroup(installer, (byte) 0);
        group.packageName = info.packageName;
        group.addPackage(data);
        return group;
    }

    /** Adds the group, or its packages to the listed group of the same package. */
    static void insertGroup(ApkInstaller installer, AppGroup group) {
        synchronized (installer.appGroups) {
            AppGroup listed = installer.appGroups.get(group.packageName);
            if (listed == null) {
                installer.appGroups.put(group.packageName, group);
            } else {
                for (PackageData data : group.getPackages()) {
                    if (!listed.getPackages().contains(data)) {
                        listed.addPackage(data);
                    }
                }
            }
        }
    }

    /**
     * Restores the cached packages, then looks for the .apk files the cache
     * doesn't know on every mount point.
     */
    static void scanSdCard(ApkInstaller installer, Context context) {
        if (installer.hasSdCardApks) {
            for (File file : installer.cacheManager.loadFiles()) {
                PackageData data = installer.cacheManager.getData(file.getPath());
                AppGroup group = new AppGroup(installer, (byte) 0);
                group.packageName = data.packageName;
                group.addPackage(data);
                insertGroup(installer, group);
            }
        }
        ArrayList<String> mountPoints = MountPoints.getAllMountPoints();
        ApkFileFilter filter = new ApkFileFilter(installer, mountPoints);
        for (String mountPoint : mountPoints) {
            scanDirectory(installer, new File(mountPoint), filter);
        }
    }

    private static void scanDirectory(ApkInstaller installer, File dir, ApkFileFilter filter) {
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (installer.stopped) {
                return;
            }
            if (file.isDirectory()) {
                scanDirectory(installer, file, filter);
            } else {
                AppGroup group = installer.parseFile(file, installer);
                if (group != null) {
                    installer.cacheManager.putData(group.getRepresentative());
                    insertGroup(installer, group);
                }
            }
        }
    }

    /** Lists the groups whose label holds the search text. */
    static void applyFilter(ApkInstaller installer) {
        String text = installer.searchBox.getText().toString().trim().toLowerCase();
        installer.filterText = text;
        installer.visibleGroups.clear();
        synchronized (installer.appGroups) {
            for (AppGroup group : installer.appGroups.values()) {
                if (group.getLabel() != null && group.getLabel().toLowerCase().contains(text)) {
                    installer.visibleGroups.add(group);
                }
            }
        }
        Collections.sort(installer.visibleGroups, installer.apkComparator);
    }

    final void filterList() {
        applyFilter(this);
        ((ApkListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /** Saves every listed package to the cache file. */
    final void writeCache() {
        ArrayList<PackageData> all = new ArrayList<PackageData>();
        synchronized (appGroups) {
            for (AppGroup group : appGroups.values()) {
                all.addAll(group.getPackages());
            }
        }
        cacheManager.saveData(all);
    }

    /** Shows the icons loaded meanwhile, at most once a second. */
    final void updateView() {
        if (System.currentTimeMillis() - lastUpdateTime > 1000) {
            runOnUiThread(new AdapterRefresher(this));
        }
    }

    /** Shows the installed state again after a package was added or removed. */
    final void refresh() {
        runOnUiThread(new AdapterRefresher(this));
    }
}
