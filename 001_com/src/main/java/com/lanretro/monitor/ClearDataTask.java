/*
 * Wipes stored usage data in the background while a progress dialog that cannot be cancelled
 * covers the settings screen. onPreExecute shows the dialog. doInBackground clears the SMS,
 * network and call records and restarts the update service. onPostExecute drops the stores, hides
 * the dialog and shows a success toast when the result is 1. The stores are set to null after
 * completion, so each task object serves one run.
 */
package com.lanretro.monitor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lanretro.monitor.model.CallDataTable;
import com.lanretro.monitor.model.NetDataStore;
import com.lanretro.monitor.model.SmsDataStore;
import com.lanretro.monitor.service.UpdateService;
import com.lanretro.monitor.utils.UsageTracker;

final class ClearDataTask extends AsyncTask {
    final UsageStatsSettings settings;
    SmsDataStore smsStore;
    NetDataStore netStore;
    CallDataTable callTable;
    ProgressDialog progressDialog;

    /**
     * All three stores are built here on the calling thread, not in the background.
     */
    private ClearDataTask(UsageStatsSettings settingsView) {
        settings = settingsView;
        smsStore = new SmsDataStore(settings);
        netStore = new NetDataStore(settings);
        callTable = new CallDataTable(settings);
    }

    ClearDataTask(UsageStatsSettings settingsView, byte unused) {
        this(settingsView);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return clearData();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer iResult = (Integer) result;
        smsStore = null;
        netStore = null;
        callTable = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
            // The success toast shows only when the dialog was shown. A result of 0 closes the
            // dialog with no message.
            if (iResult == 1) {
                Toast
                        .makeText(settings, R.string.clear_data_success,
                                Toast.LENGTH_SHORT).show();
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(settings, R.style.NortonDialogTheme);
        progressDialog.setMessage(settings.getText(R.string.clearing_usage_data));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Returns 1 on success and 0 if any step throws. The steps run in order, so a failure partway
     * leaves the earlier stores cleared and the later ones untouched.
     */
    private Integer clearData() {
        try {
            smsStore.openWritable();
            smsStore.bumpTypes();
            smsStore.close();

            netStore.openWritable();
            netStore.clearAll();
            netStore.close();

            callTable.openWritable();
            callTable.bumpAllTypes();
            callTable.closeDb();

            UsageTracker.recordLastTotals(settings);

            // Restart the update service
            Intent i = new Intent(settings, UpdateService.class);
            settings.startService(i);

        } catch (Exception e) {
            Log.e("HouseKeeper", "Database error: " + e.getMessage());
            return Integer.valueOf(0);
        }
        return Integer.valueOf(1);
    }
}
