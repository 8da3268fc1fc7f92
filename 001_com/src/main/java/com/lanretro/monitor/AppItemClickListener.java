/*
 * Runs a menu action when a row of a menu dialog is tapped, then dismisses that dialog.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class AppItemClickListener implements AdapterView.OnItemClickListener {

    final AppListView appListView;
    final List items;
    final int position;

    AppItemClickListener(final AppListView appListView, final List items,
            final int position) {
        this.appListView = appListView;
        this.items = items;
        this.position = position;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int p, final long id) {
        // The tapped row p selects the item text, which is the key into menuCodes. The action
        // receives the position stored at construction, not p. An item missing from the map makes
        // intValue throw NullPointerException.
        int menuCode = appListView.menuCodes.get(items.get(p)).intValue();
        appListView.performMenuAction(menuCode, position);
        appListView.menuDialog.dismiss();
    }
}
