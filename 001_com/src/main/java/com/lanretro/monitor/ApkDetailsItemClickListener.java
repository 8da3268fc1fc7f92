/*
 * Reacts to a tap in the APK details list. It records the tapped row as the selection on the
 * shared ApkDetails and shows that entry's file in the choice text. It then redraws the whole list
 * so every row reflects the new selection.
 */
package com.lanretro.monitor;

import android.view.View;
import android.widget.AdapterView;

import com.lanretro.monitor.apps.PackageData;

final class ApkDetailsItemClickListener implements
        AdapterView.OnItemClickListener
{
    private final ApkDetails details;

    ApkDetailsItemClickListener(final ApkDetails details)
    {
        this.details = details;
    }

    @Override
    public final void onItemClick(final AdapterView<?> listView,
            final View itemView,
            final int selectIndex, final long id)
    {
        // Tapping the row that is already selected does nothing, so no redraw happens.
        if (selectIndex != details.dataIndex)
        {
            details.dataIndex = selectIndex;
            // Show the file of the new selection
            PackageData packageData = 
                details.data.get(details.dataIndex);
            ApkDetailsAdapter adapter =
                (ApkDetailsAdapter) listView.getAdapter();
            details.choiceText.setText(packageData.file);
            // Changing the selected index should update entire list
            adapter.notifyDataSetChanged();
        }
    }
}
