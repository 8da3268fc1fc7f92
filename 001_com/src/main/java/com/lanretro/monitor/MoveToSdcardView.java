package com.lanretro.monitor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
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
import android.widget.Toast;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.model.RadioButtonAdapter;
import com.lanretro.monitor.utils.AppIconCache;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.MountPoints;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Batch move: the apps that can move to the SD card (or back to the phone); the chosen
 * ones are opened in the system's app details, where they are moved.
 */
public class MoveToSdcardView extends StorageOptimizationView implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    List<ClearCacheItem> appList = new ArrayList<ClearCacheItem>();
    List<ClearCacheItem> displayedApps = new ArrayList<ClearCacheItem>();
    boolean taskRunning = false;

    private int storage = 0; // 0: phone to SD card, 1: SD card to phone
    private GridView appGridView;
    private Button doneButton;
    private Button disabledDoneButton;
    private HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
    private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);

    static void handlePackageRemoved(MoveToSdcardView view, String packageName) {
        for (int i = 0; i < view.appList.size(); i++) {
            ClearCacheItem item = view.appList.get(i);
            if (item.packageName.equals(packageName)) {
                if (item.selected) {
                    view.pendingItems--;
                    view.selectedSize -= item.totalBytes;
                }
                view.appList.remove(i);
                return;
            }
        }
    }

    static void handlePackageInstalled(MoveToSdcardView view, String packageName) {
        ClearCacheItem item = view.createItem(MonitorUtils.getApplicationInfo(view, packageName));
        if (item != null) {
            view.appList.add(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_cache_view);
        initializeUI(getString(R.string.btn_batch_move_app_to_sdcard), false);
        CrashHandler.install(this);

        usedSizeView = (TextView) findViewById(R.id.total_free_storage);
        freeSizeView = (TextView) findViewById(R.id.total_storage);
        appGridView = (GridView) findViewById(R.id.app_grid_view);
        appGridView.setAdapter(new ClearCacheGridAdapter(this));
        appGridView.setOnItemClickListener(this);
        doneButton = (Button) findViewById(R.id.done_btn);
        doneButton.setText(R.string.move_to_sdcard_btn_text);
        doneButton.setOnClickListener(this);
        disabledDoneButton = (Button) findViewById(R.id.disabled_done_btn);
        disabledDoneButton.setText(R.string.move_to_sdcard_btn_text);
        findViewById(R.id.sort_btn).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        IntentFilter filter = new IntentFilter("com.lanretro.monitor.app.removed");
        filter.addAction("com.lanretro.monitor.app.installed");
        registerReceiver(packageReceiver, filter);

        new MoveToSdcardTask(this, (byte) 0).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packageReceiver);
    }

    /** Lists the third-party apps that can move to the chosen storage. */
    final void loadApps() {
        List<ClearCacheItem> apps = new ArrayList<ClearCacheItem>();
        Cursor cursor = getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI,
                new String[] { "pkg_name" }, "install_type=0", null, null);
        while (cursor.moveToNext()) {
            ClearCacheItem item = createItem(MonitorUtils.getApplicationInfo(this, cursor.getString(0)));
            if (item != null) {
                apps.add(item);
            }
        }
        cursor.close();
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(apps, new NameComparator(this, collator));
        displayedApps = apps;
    }

    private ClearCacheItem createItem(ApplicationInfo info) {
        if (info == null) {
            return null;
        }
        boolean onSdCard = (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        if (storage == 0 ? onSdCard || !AppActions.canMoveToSdCard(info.packageName, this)
                || MountPoints.getAllMountPoints().size() == 0 : !onSdCard) {
            return null;
        }
        ClearCacheItem item = new ClearCacheItem(this);
        item.packageName = info.packageName;
        item.appName = info.loadLabel(getPackageManager()).toString();
        item.totalBytes = new File(info.sourceDir).length();
        item.sizeText = MonitorUtils.formatSizeZeroDecimals(this, item.totalBytes);
        return item;
    }

    final void showApps(List<ClearCacheItem> apps) {
        appList = apps;
        pendingItems = 0;
        selectedSize = 0;
        refreshList();
    }

    final void updateStorageSummary() {
        updateSizeViews();
    }

    final void updateButtons() {
        if (pendingItems > 0) {
            disabledDoneButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            disabledDoneButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        }
    }

    final void updateEmptyView() {
        if (appList.isEmpty()) {
            Toast.makeText(this, storage == 0 ? R.string.move_to_sdcard : R.string.move_to_phone,
                    Toast.LENGTH_SHORT).show();
        }
    }

    final void refreshList() {
        ((ClearCacheGridAdapter) appGridView.getAdapter()).notifyDataSetChanged();
        updateButtons();
    }

    /** 0 lists the apps to move to the SD card, 1 those to move back to the phone. */
    final void chooseStorage(int index) {
        if (index != storage && !taskRunning) {
            storage = index;
            new MoveToSdcardTask(this, (byte) 0).execute();
        }
    }

    final Drawable loadIcon(String packageName) {
        if (!iconCache.containsKey(packageName)) {
            iconCache.put(packageName, AppIconCache.getAppIcon(this, packageName));
        }
        return iconCache.get(packageName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClearCacheItem item = appList.get(position);
        item.selected = !item.selected;
        pendingItems = item.selected ? pendingItems + 1 : pendingItems - 1;
        selectedSize = item.selected ? selectedSize + item.totalBytes : selectedSize - item.totalBytes;
        updateStorageSummary();
        refreshList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done_btn:
                for (ClearCacheItem item : appList) {
                    if (item.selected) {
                        AppActions.openAppDetails(item.packageName, this);
                    }
                }
                break;
            case R.id.sort_btn: {
                RadioButtonAdapter choiceAdapter = new RadioButtonAdapter(this);
                choiceAdapter.setItems(new String[] { getString(R.string.move_to_sdcard),
                        getString(R.string.move_to_phone) });
                choiceAdapter.setSelectedIndex(storage);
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
                list.setAdapter(choiceAdapter);
                list.setOnItemClickListener(new SdcardChoiceClickListener(this, dialog));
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
