package com.lanretro.monitor;

import android.os.AsyncTask;

final class ClearCacheTask extends AsyncTask<Void, Void, Integer> {
    final StartActivity activity;
    
    ClearCacheTask(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected final Integer doInBackground(Void... params) {
        activity.scanAppCaches();
        return 1;
    }
    
    @Override
    protected final void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }
}
