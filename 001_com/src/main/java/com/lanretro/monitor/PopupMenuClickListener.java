/*
 * Shows the owning view's popup menu when the attached view is clicked.
 */
package com.lanretro.monitor;

import android.view.View;

final class PopupMenuClickListener implements View.OnClickListener 
{
    private final BaseView view;

    PopupMenuClickListener(final BaseView view)
    {
        this.view = view;
    }

    @Override
    public final void onClick(final View v) 
    {
        view.showPopupMenu();
    }
}
