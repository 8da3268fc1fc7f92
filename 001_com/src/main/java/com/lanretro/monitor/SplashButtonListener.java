package com.lanretro.monitor;

import android.content.Intent;
import android.view.View;

final class SplashButtonListener implements View.OnClickListener {
    final SplashActivity activity;
    
    SplashButtonListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        
        if (activity.launchSource == 0) {
            Intent intent2 = new Intent(activity, StartActivity.class);
            activity.startActivity(intent2);
            activity.setResult(1, intent);
        } else {
            activity.setResult(2, intent);
        }
        
        activity.finish();
    }
}
