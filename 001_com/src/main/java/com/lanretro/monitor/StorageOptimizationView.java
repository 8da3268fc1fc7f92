/*
 * Base activity for storage screens that keeps a sort type across recreation, builds a
 * StorageScanner from a battery-stats proxy, routes action codes to overridable hooks and
 * refreshes two size text views. The hooks are empty here and the size views start null, so
 * subclasses supply both before using dispatchAction or updateSizeViews.
 */
package com.lanretro.monitor;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TextView;

import com.lanretro.memory.BatteryReporter;
import com.lanretro.memory.StorageScanner;
import com.lanretro.batterystats.proxy.BatteryStatsProxy;
import com.lanretro.monitor.utils.MonitorUtils;

public class StorageOptimizationView extends  BaseView {

    /**
     * 1 on first launch, restored from the "sort_type" key on recreation, and saved back in
     * onSaveInstanceState.
     */
    protected int sortType  = 0;
    protected StorageScanner storageScanner = null;
    protected int pendingItems = 0;
    protected TextView usedSizeView = null;
    protected TextView freeSizeView = null;
    /**
     * Added to the free figure in updateSizeViews; any value above 0 switches the used view to the
     * highlight colour.
     */
    protected long selectedSize = 0;

    /**
     * Override from Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null){
            // first launch, default sort type
            sortType = 1;
        } else {
            sortType = savedInstanceState.getInt("sort_type");
        }
    }

    /**
     * Override from Activity
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initializeUI(String title, boolean showMemoryButton){
        super.initializeUI(title, showMemoryButton);
    }
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both null checks are needed because initScanner may never have run, or the items list
        // may already be gone.
        if (storageScanner != null){
            if (storageScanner.items != null){
                storageScanner.items.clear();
                storageScanner.items = null;
            }
            storageScanner = null;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("sort_type", sortType);
    }

    protected final void initScanner(Context context) {
        final BatteryReporter reporter;
        // The RemoteException from the stats proxy is rethrown unchecked, so callers do not need
        // to catch it.
        try {
            final BatteryStatsProxy batInfo =
                    new BatteryStatsProxy(BatteryStatsProxy.statsTotal);
            reporter = new BatteryReporter();
            storageScanner = reporter.createScanner(batInfo);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 0 runs onScan, 1 onClean, 2 onReport; any other code does nothing.
     */
    protected final void dispatchAction(final int action){
        switch (action){
            case 0:
                this.onScan();
                return;
            case 1:
                this.onClean();
                return;
            case 2:
                this.onReport();
                return;
        }
    }
    protected void onScan() {
        // empty implementation
    }

    protected void onClean() {
        // empty implementation
    }

    protected void onReport() {
        // empty implementation
    }

    /**
     *  Used to refresh used/free size view
     */
    protected final void updateSizeViews(){
        // usedSizeView and freeSizeView must be assigned before this is called, since the fields
        // start null.
        long free = (long)MonitorUtils.getDataPartitionFree();
        long total = (long)MonitorUtils.getDataPartitionSize();

        if (selectedSize > 0){
            usedSizeView.setTextColor(getResources().getColor(R.color.nortoncolor));
        } else {
            usedSizeView.setTextColor(getResources().getColor(R.color.lightgray));
        }

        // The used view shows free plus selected and the free view shows the partition size: free
        // 500 with selected 200 shows 700 beside the total.
        long used = free + selectedSize;
        usedSizeView.setText(MonitorUtils.formatSizeTwoDecimals(this, used));
        freeSizeView.setText(MonitorUtils.formatSizeTwoDecimals(this, total));
    }

}
