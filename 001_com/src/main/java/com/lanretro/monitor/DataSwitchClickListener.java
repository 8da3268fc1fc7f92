package com.lanretro.monitor;

import android.view.View;
import android.widget.Button;

import com.lanretro.monitor.utils.NetworkControl;

final class DataSwitchClickListener implements View.OnClickListener {
    final StartActivity activity;
    final CheckBoxDialog dialog;
    
    DataSwitchClickListener(StartActivity activity, CheckBoxDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        NetworkControl.setMobileData(activity, !activity.dataEnabled);
        Button btn = (Button) activity.findViewById(R.id.data_switch_btn);
        
        btn.setText(!activity.dataEnabled 
                ? R.string.turn_off_data : R.string.turn_on_data);
        
        dialog.dismiss();
    }
}
