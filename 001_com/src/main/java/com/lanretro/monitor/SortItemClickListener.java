/*
 * Applies a sort mode chosen in the installer's sort dialog. It re-sorts visibleGroups and
 * notifies the adapter only when the chosen position differs from the current mode. The dialog
 * closes either way.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.Collections;

final class SortItemClickListener implements AdapterView.OnItemClickListener {
    final ApkInstaller installer;
    final Dialog dialog;

    SortItemClickListener(ApkInstaller apkInstaller, Dialog dlg) {
        installer = apkInstaller;
        dialog = dlg;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != installer.sortMode) {
            installer.sortMode = position;
            // Mode 0 uses the groups' natural ordering. Other modes use apkComparator, which reads
            // the sortMode set just above.
            if (installer.sortMode == 0) {
                Collections.sort(installer.visibleGroups);
            } else {
                Collections.sort(installer.visibleGroups, installer.apkComparator);
            }
            ((ApkListAdapter) installer.listView.getAdapter()).notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
