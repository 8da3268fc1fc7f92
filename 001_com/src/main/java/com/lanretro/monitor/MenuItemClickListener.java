/*
 * Routes popup menu choices from a BaseView: About, Help and Settings open their screens, Share
 * calls MonitorUtils.shareApp, and More apps calls MonitorUtils.rateApp.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.lanretro.monitor.utils.MonitorUtils;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener
{
    private final BaseView view;

    MenuItemClickListener(BaseView view2) 
    {
        this.view = view2;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem item) 
    {
        switch (item.getItemId())
        {
            case R.id.About_menu:
                view.startActivity(new 
                        Intent(view, ProductAboutView.class));
                break;
            case R.id.Help_menu:
                view.startActivity(new
                        Intent(view, ProductHelpView.class));
                break;
            case R.id.Settings_menu:
                Intent intent = new Intent();
                intent.setClass(view, SettingsTabView.class);
                // Tab index 0 opens the settings screen on its first tab; the usage screens pass 1
                // instead.
                intent.putExtra("tab_view_index", 0);
                view.startActivity(intent);
                break;
            case R.id.Share_menu:
                MonitorUtils.shareApp(view);
                break;
            case R.id.More_apps:
                MonitorUtils.rateApp(view);
                break;
        }
        // Returns true for every item, so the menu treats any click as handled, including ids not
        // listed above.
        return true;
    }
}
