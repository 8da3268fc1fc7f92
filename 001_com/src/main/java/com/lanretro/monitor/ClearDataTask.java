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
    SmsDataStore usageModel;
    NetDataStore historyModel;
    CallDataTable alarmModel;
    ProgressDialog progressDialog;

    private ClearDataTask(UsageStatsSettings settingsView) {
        settings = settingsView;
        usageModel = new SmsDataStore(settings);
        historyModel = new NetDataStore(settings);
        alarmModel = new CallDataTable(settings);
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
        usageModel = null;
        historyModel = null;
        alarmModel = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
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

    private Integer clearData() {
        try {
            usageModel.openWritable();
            usageModel.bumpTypes();
            usageModel.close();

            historyModel.openWritable();
            historyModel.clearAll();
            historyModel.close();

            alarmModel.openWritable();
            alarmModel.bumpAllTypes();
            alarmModel.closeDb();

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
