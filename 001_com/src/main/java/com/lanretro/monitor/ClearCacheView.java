/*
 * Shows installed apps, taken from the InstalledAppsUtils content provider rows whose install_type
 * is 0 or 1, in a grid with their cache sizes, and lets the user select apps and sort the list.
 * onStart calls loadAppCaches, which clears the shared list and counters and then asks
 * PackageManager for each package's size through a ClearCacheSizeObserver tagged with the current
 * request id. Selection state lives in appInfos, checkedStates and the inherited pendingItems and
 * selectedSize counters, and updateSizeViews, updateButtons and notifyAdapterChanged redraw from
 * them. The done button either asks to clear every app's cache, when all listed apps are selected,
 * or opens the details screen of each selected app.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ClearCacheView extends StorageOptimizationView implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * sortType values for name and size order; onReport uses 2 for the third order.
     */
    private final int sortByNameMode = 0;
    private final int sortBySizeMode = 1;

    protected GridView appGridView;
    /**
     * Backing list of the grid adapter; selection toggles and sorts act on it in place, so
     * positions from onItemClick index straight into it.
     */
    protected List<CacheItem> appInfos = new ArrayList<CacheItem>();
    protected Set<String> pendingPackages = new HashSet<String>();
    /**
     * Per-package icon memo filled lazily by loadIcon.
     */
    protected Map<String, Drawable> iconCache = new HashMap<String, Drawable>();

    private Button doneButton = null;
    private Button disabledDoneButton = null;

    boolean scanFinished;
    int appCount = 0;
    int totalAppCount = 0;
    /**
     * Request ids from recent loadAppCaches calls; loadAppCaches trims it so at most ten ids stay
     * in it.
     */
    Map<Integer, Integer> pendingRequests = new HashMap<Integer, Integer>(10);
    int requestId = 0;
    /**
     * Last selection state per package name, written on each grid tap.
     */
    Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    /**
     * Guard flag: 0 lets the done button open the clear-all dialog, 1 blocks another dialog until
     * resetAlertShown sets it back to 0.
     */
    int alertShown = 0;

    private RadioButtonAdapter sortAdapter = null;
    private int screenMinSize = 0;
    private int gridItemWidth = 0;
    private int dialogMargin = 0;
    private String[] sortItems = null;

    Handler handler = new CacheSizeHandler(this);
    private BroadcastReceiver appRemovedReceiver = new AppRemovedReceiver(this);

    // Drops a removed package; if it was listed, its entry and cache size are taken out too.
    static void removePackage(ClearCacheView view, String packageName) {
        // Only packages in pendingPackages are searched for, and only the first matching entry is
        // removed; appCount is then resynced to the list size.
        if (view.pendingPackages.contains(packageName)) {
            for (int i = 0; i < view.appInfos.size(); i++) {
                CacheItem app = view.appInfos.get(i);
                if (app.packageName.equals(packageName)) {
                    view.selectedSize -= app.cacheSize;
                    view.appInfos.remove(i);
                    break;
                }
            }
            view.appCount = view.appInfos.size();
        }
        // Runs whether or not the package was listed, so a repeat call for the same name changes
        // nothing.
        view.pendingPackages.remove(packageName);
    }

    static boolean setScanFinished(ClearCacheView view, boolean finished) {
        view.scanFinished = true;
        return true;
    }

    static int resetAlertShown(ClearCacheView view, int value) {
        view.alertShown = 0;
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clear_cache_view);
        initializeUI(getString(R.string.clear_cache), false);
        
        int screenWidth = MonitorUtils.getScreenWidth(this);
        int screenHeight = MonitorUtils.getScreenHeight(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = metrics.density;

        // The shorter screen side sizes the sort dialog, so it fits in either orientation.
        screenMinSize = (screenWidth > screenHeight) ? screenHeight : screenWidth;
        // Density-scaled sizes: at density 1.5, gridItemWidth is 270 px and dialogMargin is
        // (int)(60 + 0.5) = 60 px; at density 1.33 the margin is (int)(53.2 + 0.5) = 53, so adding
        // 0.5 rounds to the nearest pixel.
        gridItemWidth = (int) (180 * scale);
        dialogMargin = (int) (40 * scale + 0.5f);
        
        CrashHandler.install(this);

        usedSizeView = (TextView) findViewById(R.id.total_free_storage);
        freeSizeView = (TextView) findViewById(R.id.total_storage);

        appGridView = (GridView) findViewById(R.id.app_grid_view);
        appGridView.setAdapter(new AppGridAdapter(this));
        appGridView.setOnItemClickListener(this);
        
        doneButton = (Button) findViewById(R.id.done_btn);
        doneButton.setOnClickListener(this);
        disabledDoneButton = (Button) findViewById(R.id.disabled_done_btn);
        // Called before any selection exists, so pendingItems is expected to be 0 and the disabled
        // button shows.
        updateButtons();

        LinearLayout sortButton = (LinearLayout) findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(this);
        LinearLayout backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        // Removal broadcasts go to AppRemovedReceiver, which is built with this view and is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.lanretro.monitor.app.removed");
        registerReceiver(appRemovedReceiver, filter);

        initScanner(this);

        sortItems = getResources().getStringArray(R.array.sort_type_items);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // refresh cache info
        loadAppCaches();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        // The collections are nulled here, so loadAppCaches, loadIcon and the click handlers must
        // not run after this point or they would fail on a null field.
        if (appInfos != null) {
            appInfos.clear();
            appInfos = null;
        }
        if (iconCache != null) {
            iconCache.clear();
            iconCache = null;
        }
        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }
        if (pendingPackages != null) {
            pendingPackages.clear();
            pendingPackages = null;
        }
        if (checkedStates != null) {
            checkedStates.clear();
            checkedStates = null;
        }
        // unregisterReceiver throws if the receiver is no longer registered; the catch still drops
        // the reference so it is never unregistered twice.
        try {
            if (appRemovedReceiver != null) {
                unregisterReceiver(appRemovedReceiver);
                appRemovedReceiver = null;
            }
        } catch (Exception ex) {
            appRemovedReceiver = null;
        }
    }

    final void loadAppCaches() {
        // All counters and lists are reset and the grid redrawn first, so entries from an earlier
        // load vanish before new size results arrive.
        appCount = 0;
        selectedSize = 0;
        pendingItems = 0;

        scanFinished = false;

        pendingPackages.clear();
        appInfos.clear();

        notifyAdapterChanged();
        updateSizeViews();

        // Each load gets a new id. After the 11th load the map holds ids 1 to 11, so id 1 is
        // removed and ids 2 to 11 remain.
        requestId++;
        pendingRequests.put(requestId, 0);
        if (pendingRequests.size() > 10) {
            pendingRequests.remove(Integer.valueOf(requestId - 10));
        }

        Cursor cursor = getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI,
                new String[] { "app_label", "pkg_name" },
                "install_type=0 OR install_type=1", null, null);
        if (cursor != null) {
            // The row count is stored as totalAppCount before any size request is made.
            totalAppCount = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String packageName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                String appName = cursor.getString(cursor.getColumnIndex("app_label"));
                // The id of this load is captured per observer so its size result can be tied to
                // the load that asked for it.
                int thisId = requestId;

                PackageManager pm = getPackageManager();
                try {
                    Method getPackageSizeInfo;
                    // getPackageSizeInfo is looked up by reflection on the runtime class of the
                    // PackageManager, since it is not part of the public API. Any lookup or invoke
                    // failure ends the loop with a RuntimeException.
                    getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                            String.class, IPackageStatsObserver.class);
                    getPackageSizeInfo.invoke(pm, packageName,
                            new ClearCacheSizeObserver(this, thisId, packageName, appName));
                } catch (Exception e) {
                    throw new RuntimeException("Exception in getAppCache", e);
                }
                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    final void notifyAdapterChanged() {
        if (appGridView != null) {
            // The grid's adapter is always the AppGridAdapter set in onCreate, so this cast holds.
            AppGridAdapter adapter = (AppGridAdapter) appGridView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    protected final Drawable loadIcon(String packageName) {
        // containsKey rather than a null check, so a null icon is cached too and not fetched
        // again.
        if (!iconCache.containsKey(packageName)) {
            iconCache.put(packageName, AppIconCache.getAppIcon(this, packageName));
        }
        return iconCache.get(packageName);
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.sort_btn: {
            if (sortAdapter == null) {
                sortAdapter = new RadioButtonAdapter(ClearCacheView.this);
            }
            sortAdapter.setSelectedIndex(sortType);
            sortAdapter.setItems(sortItems);

            final Dialog optionsDialog = new Dialog(ClearCacheView.this);
            LinearLayout layout = null;
            // Amazon devices below SDK 11 get a separate dialog layout; every other device gets
            // the standard one.
            if (MonitorUtils.isAmazonDevice() && AppStorageAdapter.getSdkVersion() < 11) {
                layout = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.popup_dialog_radio_button_layout_kindle, null);
            } else {
                layout = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.popup_dialog_radio_button_layout, null);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    screenMinSize - dialogMargin, LinearLayout.LayoutParams.WRAP_CONTENT);
            // requestFeature must come before setContentView, since Android rejects window
            // features once content has been added.
            optionsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if (layout != null) {
                optionsDialog.setContentView(layout, params);
            }
            optionsDialog.show();
            // The layout carries two lists: the titled data_list variant is hidden and the
            // data_list_gone list shows the sort choices, with taps handled by
            // CacheItemClickListener.
            TextView oldDialogTitle = (TextView) optionsDialog.findViewById(R.id.popUpDialogTitle);
            oldDialogTitle.setVisibility(View.GONE);
            TextView oldDialoBoundary = (TextView) optionsDialog
                    .findViewById(R.id.popUpDialogBoundary);
            oldDialoBoundary.setVisibility(View.GONE);
            ListView oldDataList = (ListView) optionsDialog.findViewById(R.id.data_list);
            oldDataList.setVisibility(View.GONE);
            ListView listView = (ListView) optionsDialog.findViewById(R.id.data_list_gone);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(sortAdapter);
            listView.setOnItemClickListener(new CacheItemClickListener(ClearCacheView.this,
                    optionsDialog));
        }
            break;

        case R.id.done_btn: {
            // pendingItems counts selected items, so this branch means every listed app is
            // selected. The button is hidden while pendingItems is 0, so an empty list does not
            // reach here.
            if (pendingItems == appInfos.size()) {
                // alertShown stops repeated taps from stacking dialogs while one is open.
                if (alertShown == 0) {
                    alertShown = 1;
                    final CheckBoxDialog alertDialog = new CheckBoxDialog(ClearCacheView.this);
                    alertDialog.show();
                    alertDialog.setTitleText(getResources().getString(
                            R.string.alert_clear_all_app_cache));
                    alertDialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.hideContent();
                    alertDialog.hideCheckBox();
                    alertDialog.setOkButton(R.string.btn_ok, new ClearConfirmClickListener(
                            ClearCacheView.this, alertDialog));
                    alertDialog.setCancelButton(R.string.btn_cancel, new ClearCancelClickListener(
                            ClearCacheView.this, alertDialog));
                    alertDialog.setOnKeyListener(new ClearKeyListener(ClearCacheView.this));
                }
            } else {
                // With only some apps selected, one details screen is opened per selected app. A
                // failure on one app is logged and the loop goes on with the rest.
                for (int i = 0; i < appInfos.size(); i++) {
                    CacheItem app = appInfos.get(i);
                    if (app.selected) {
                        try {
                            AppActions.openAppDetails(app.packageName, ClearCacheView.this);
                        } catch (RuntimeException ex) {
                            Log.e("ClearCacheView", "RunTime Exception : " + ex.getMessage());
                        }
                    }
                }
            }
        }
            break;
        case R.id.btn_back:
            finish();
            break;
        default:
            break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes appInfos directly, which matches the adapter as long as the
        // adapter shows the list in this order.
        CacheItem app = appInfos.get(position);
        app.selected = !app.selected;
        checkedStates.put(app.packageName, app.selected);
        // Counters move with the toggle. With selectedSize 1000, selecting an app whose cacheSize
        // is 2048 gives 3048, and tapping it again gives 1000 back.
        pendingItems = (app.selected) ? pendingItems + 1 : pendingItems - 1;
        selectedSize = (app.selected) ? selectedSize + app.cacheSize : selectedSize - app.cacheSize;
        MonitorUtils.formatBytes(this, selectedSize);
        // Sizes, buttons and grid are all refreshed, since the selection changes all three.
        updateSizeViews();
        updateButtons();
        notifyAdapterChanged();
    }

    final void updateButtons() {
        if (doneButton != null) {
            // The enabled and disabled done buttons swap visibility, so only one is shown at a
            // time. The null check skips this if onCreate has not yet found them.
            if (pendingItems > 0) {
                disabledDoneButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
            } else {
                disabledDoneButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final void onScan() {
        if (appInfos != null) {
            // At PRIMARY strength the collator compares base letters only, so case and accent
            // differences do not change the name order.
            Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(Collator.PRIMARY);
            Collections.sort(appInfos, new CacheNameComparator(collator));
            sortType = sortByNameMode;
        }
    }

    @Override
    protected final void onClean() {
        if (appInfos != null) {
            // Sorts by cache size with CacheSizeComparator and records the size mode.
            Collections.sort(appInfos, new CacheSizeComparator());
            sortType = sortBySizeMode;
        }
    }

    @Override
    protected final void onReport() {
        if (appInfos != null) {
            // The usage order needs this view, passed to UsageComparator. It is recorded as
            // sortType 2, which has no named constant.
            Collections.sort(appInfos, new UsageComparator(this));
            sortType = 2;
        }
    }

}
