/*
 * Maps positions in the tab menu to actions: 0 opens About, 1 opens Help, 2 opens settings on tab
 * 0, and 3 shares the app.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanretro.monitor.utils.MonitorUtils;

final class TabMenuItemClickListener implements AdapterView.OnItemClickListener 
{
    private final BaseView view;

    TabMenuItemClickListener(BaseView view) 
    {
        this.view = view;
    }

    
    @Override
    public final void onItemClick(final AdapterView<?> arg0, final View arg1,
            final int arg2, final long arg3) 
    {
        // Positions are fixed, so the order of the menu's items must match these cases; any other
        // position only closes the menu.
        switch (arg2) 
        {
            case 0:
                view.startActivity(new Intent(view, ProductAboutView.class));
                break;

            case 1:
                view.startActivity(new Intent(view, ProductHelpView.class));
                break;

            case 2:
                Intent intent = new Intent();
                intent.setClass(view, SettingsTabView.class);
                intent.putExtra("tab_view_index", 0);
                view.startActivity(intent);
                break;

            case 3:
                MonitorUtils.shareApp(view);
                break;

            default:
                break;
        }
        // The menu is dismissed after every tap, whether or not an action ran.
        view.mTabMenu.dismiss();

    }
}
