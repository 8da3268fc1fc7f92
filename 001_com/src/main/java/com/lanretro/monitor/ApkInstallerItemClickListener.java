/*
 * Opens the ApkDetails screen for the tapped package group in the ApkInstaller list. It passes the
 * package name and group size in a bundle and starts the screen for a result with request code 1.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class ApkInstallerItemClickListener implements AdapterView.OnItemClickListener
{
    final ApkInstaller installer;

    ApkInstallerItemClickListener(ApkInstaller installer)
    {
        super();
        this.installer = installer;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps are ignored while installer.scanning is set or before listReady is set.
        if (installer.scanning || !installer.listReady)
        {
            return;
        }

        // Without mounted external storage only a toast is shown and nothing opens.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            Toast.makeText(installer, installer.getString(R.string.sd_card_need_mounted), Toast.LENGTH_SHORT).show();
        }
        else
        {
            AppGroup group = (AppGroup) installer.visibleGroups.get(position);
            // The details screen opens only for a non-null group whose package has at least one
            // entry in the cache manager's data list, and only when the cache manager exists.
            if (group != null && installer.cacheManager != null && installer.cacheManager.getPackageDataList(group.packageName).size() != 0)
            {
                Intent intent = new Intent(installer, ApkDetails.class);
                Bundle bundle = new Bundle();
                bundle.putString("package", group.packageName);
                bundle.putLong("size", group.getSize());
                // The bundle is nested under the "data" extra rather than put directly on the
                // intent, so the receiving screen must read it from there.
                intent.putExtra("data", bundle);
                installer.startActivityForResult(intent, 1);
            }
        }
    }
}
