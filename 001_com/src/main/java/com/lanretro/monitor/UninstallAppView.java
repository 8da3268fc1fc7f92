package com.lanretro.monitor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.model.RadioButtonAdapter;
import com.lanretro.monitor.utils.AppIconCache;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Batch uninstall: the third-party apps with their sizes; the chosen ones are handed to the
 * system's uninstaller.
 */
public class UninstallAppView extends StorageOptimizationView implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    List<AppItem> appItems = new ArrayList<AppItem>();
    Set<String> loadedPackages = new HashSet<String>();
    int loadedCount = 0;
    int totalCount = 0;
    int sortOrder = 0;
    AppLoadHandler sizeHandler = new AppLoadHandler(this);
    AppUsage appUsage = new AppUsage();
    Cursor cursor;

    private GridView appGridView;
    private Button doneButton;
    private Button disabledDoneButton;
    private HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
    private BroadcastReceiver appChangeReceiver = new AppChangeReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_cache_view);
        initializeUI(getString(R.string.btn_batch_uninstall), false);
        CrashHandler.install(this);

        usedSizeView = (TextView) findViewById(R.id.total_free_storage);
        freeSizeView = (TextView) findViewById(R.id.total_storage);
        appGridView = (GridView) findViewById(R.id.app_grid_view);
        appGridView.setAdapter(new UninstallGridAdapter(this));
        appGridView.setOnItemClickListener(this);
        doneButton = (Button) findViewById(R.id.done_btn);
        doneButton.setText(R.string.uninstall_btn_text);
        doneButton.setOnClickListener(this);
        disabledDoneButton = (Button) findViewById(R.id.disabled_done_btn);
        disabledDoneButton.setText(R.string.uninstall_btn_text);
        findViewById(R.id.sort_btn).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        IntentFilter filter = new IntentFilter("com.lanretro.monitor.app.removed");
        filter.addAction("com.lanretro.monitor.app.installed");
        registerReceiver(appChangeReceiver, filter);

        cursor = getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI,
                new String[] { "pkg_name", "app_label" }, "install_type=0", null, null);
        totalCount = cursor.getCount();
        while (cursor.moveToNext()) {
            addApp(cursor.getString(0), cursor.getString(1));
        }
        updateStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(appChangeReceiver);
        cursor.close();
        appItems = null;
        loadedPackages = null;
    }

    /** Asks the package manager for the app's size; the size handler lists it. */
    final void addApp(String packageName, String label) {
        ApplicationInfo info = MonitorUtils.getApplicationInfo(this, packageName);
        if (info == null) {
            return;
        }
        appUsage.add(info);
        PackageManager pm = getPackageManager();
        try {
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, packageName, new AppSizeObserver(this, packageName, label));
        } catch (Exception e) {
            throw new RuntimeException("Exception in getPackageSizeInfo", e);
        }
    }

    final void removeApp(String packageName) {
        for (int i = 0; i < appItems.size(); i++) {
            AppItem item = appItems.get(i);
            if (item.packageName.equals(packageName)) {
                if (item.selected) {
                    pendingItems--;
                    selectedSize -= item.size;
                }
                appItems.remove(i);
                break;
            }
        }
        loadedPackages.remove(packageName);
    }

    final void sortApps(int order) {
        sortOrder = order;
        if (order == 0) {
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            Collections.sort(appItems, new UninstallNameComparator(this, collator));
        } else if (order == 1) {
            Collections.sort(appItems, new SizeComparator(this));
        } else {
            Collections.sort(appItems, new TimestampComparator(this));
        }
    }

    final void refreshList() {
        ((UninstallGridAdapter) appGridView.getAdapter()).notifyDataSetChanged();
    }

    /** Shows the storage figures and the uninstall button for the chosen apps. */
    final void updateStatus() {
        updateSizeViews();
        if (pendingItems > 0) {
            disabledDoneButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            disabledDoneButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        }
    }

    final void refreshCursorView() {
        totalCount = cursor.getCount();
    }

    final Drawable getAppIcon(String packageName) {
        if (!iconCache.containsKey(packageName)) {
            iconCache.put(packageName, AppIconCache.getAppIcon(this, packageName));
        }
        return iconCache.get(packageName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem item = appItems.get(position);
        item.selected = !item.selected;
        pendingItems = item.selected ? pendingItems + 1 : pendingItems - 1;
        selectedSize = item.selected ? selectedSize + item.size : selectedSize - item.size;
        refreshList();
        updateStatus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_btn:
                for (AppItem item : appItems) {
                    if (item.selected) {
                        AppActions.uninstallApp(item.packageName, this);
                    }
                }
                break;
            case R.id.sort_btn: {
                RadioButtonAdapter sortAdapter = new RadioButtonAdapter(this);
                sortAdapter.setItems(getResources().getStringArray(R.array.sort_type_items));
                sortAdapter.setSelectedIndex(sortOrder);
                Dialog dialog = new Dialog(this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView((LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.popup_dialog_radio_button_layout, null));
                dialog.show();
                dialog.findViewById(R.id.popUpDialogTitle).setVisibility(View.GONE);
                dialog.findViewById(R.id.popUpDialogBoundary).setVisibility(View.GONE);
                dialog.findViewById(R.id.data_list).setVisibility(View.GONE);
                ListView list = (ListView) dialog.findViewById(R.id.data_list_gone);
                list.setVisibility(View.VISIBLE);
                list.setAdapter(sortAdapter);
                list.setOnItemClickListener(new SortDialogClickListener(this, dialog));
                break;
            }
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
