package com.lanretro.monitor;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.HashMap;

/** When the apps were last used, by uid: the last change of each app's data folder. */
final class AppUsage {
    final HashMap<Integer, UsageRecord> usageByUid = new HashMap<Integer, UsageRecord>();

    final void add(ApplicationInfo info) {
        UsageRecord record = new UsageRecord();
        record.lastUsed = new File(info.dataDir).lastModified();
        usageByUid.put(info.uid, record);
    }
}
