/*
 * Handles a one-entry tab menu whose only item, at position 0, calls MonitorUtils.rateApp; every
 * tap then closes the menu.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

import com.lanretro.monitor.utils.MonitorUtils;

final class TabMenuSingleItemListener implements AdapterView.OnItemClickListener
{
    private final BaseView view;

    TabMenuSingleItemListener(final BaseView view) 
    {
        this.view = view;
    }

    @Override
    public final void onItemClick(final AdapterView<?> arg0, final View arg1,
            final int arg2, final long arg3) 
    {
        switch (arg2) 
        {
            case 0:

                MonitorUtils.rateApp(view);
                break;

            default:
                break;
        }
        view.mTabMenu.dismiss();
    }
}
