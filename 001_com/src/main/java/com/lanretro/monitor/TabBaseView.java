package com.lanretro.monitor;

import android.app.TabActivity;

/**
 * The tab screens' common frame: the title header with the popup menu button.
 */
public class TabBaseView extends TabActivity {

    public void initializeUI(String title, boolean isHome) {
        BaseView.addHeader(this, title, isHome);
    }
}
