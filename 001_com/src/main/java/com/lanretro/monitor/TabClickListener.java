package com.lanretro.monitor;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final TabBaseView view;
    
    TabClickListener(TabBaseView view) {
        this.view = view;
    }
    
    @Override
    public final void onClick(View v) {
        view.showPopupMenu();
    }
}
