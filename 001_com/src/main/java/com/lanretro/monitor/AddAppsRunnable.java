package com.lanretro.monitor;

import java.util.LinkedList;

final class AddAppsRunnable implements Runnable {
    final ApkInstaller installer;
    final LinkedList apps;
    
    AddAppsRunnable(ApkInstaller installer, LinkedList appList) {
        this.installer = installer;
        this.apps = appList;
    }

    @Override
    public final void run() {
        installer.visibleGroups.addAll(apps);
        ((ApkListAdapter) installer.listView.getAdapter()).notifyDataSetChanged();
    }
}
