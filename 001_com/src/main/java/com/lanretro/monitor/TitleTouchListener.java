package com.lanretro.monitor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class TitleTouchListener implements View.OnTouchListener {
    final StartActivity activity;
    private int viewId = -1;
    
    public TitleTouchListener(StartActivity activity, int viewId) {
        this.activity = activity;
        this.viewId = viewId;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ImageView listView = (ImageView) activity.findViewById(viewId);
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            listView.setFocusable(true);
            listView.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent();
            switch(v.getId()) {
                case R.id.pm_battery_profile_title:
                    intent.setClass(activity, BatteryProfileSettingsTabview.class);
                    break;
                case R.id.pm_device_info_title:
                    intent.setClass(activity, PerformanceView.class);
                    break;
                case R.id.pm_phone_title:
                    intent.setClass(activity, OverageProtectionView.class);
                    break;
                case R.id.pm_apps_title:
                    intent.setClass(activity, AppManagerView.class);
                    break;
            }
            
            activity.startActivity(intent);
        } else {
            listView.setFocusable(false);
            listView.setPressed(false);
            listView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.battery_up));
        }
        
        return true;
    }
}
