/*
 * Sends popup menu choices from a tab screen to the settings, rating, sharing, help or about
 * screens, and reports every click as handled.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.lanretro.monitor.utils.MonitorUtils;

/**
 * Handles the tab views' popup menu item clicks
 */
final class TabMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final TabBaseView tabView;

    TabMenuClickListener(TabBaseView activity) {
        tabView = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.Settings_menu:
                Intent intent = new Intent();
                intent.setClass(tabView, SettingsTabView.class);
                // Passes 0 under "tab_view_index" for the settings screen to read.
                intent.putExtra("tab_view_index", 0);
                tabView.startActivity(intent);
                break;

            case R.id.More_apps:
                MonitorUtils.rateApp(tabView);
                break;

            case R.id.Share_menu:
                MonitorUtils.shareApp(tabView);
                break;

            case R.id.Help_menu:
                tabView.startActivity(new Intent(tabView, ProductHelpView.class));
                break;

            case R.id.About_menu:
                tabView.startActivity(new Intent(tabView, ProductAboutView.class));
                break;
        }
        // Returning true consumes the click even for ids outside the switch, which do nothing.
        return true;
    }
}
