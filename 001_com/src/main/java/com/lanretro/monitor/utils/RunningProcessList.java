/*
 * Wraps a mutable list of ActivityManager.RunningAppProcessInfo so callers can clear it, append
 * entries and read them back by position; get throws IndexOutOfBoundsException for an index
 * outside 0 to size()-1.
 */
package com.lanretro.monitor.utils;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

public final class RunningProcessList {
    private List<ActivityManager.RunningAppProcessInfo> processes =
        new ArrayList<ActivityManager.RunningAppProcessInfo>();

    public final void clear() {
        if (processes != null) {
            processes.clear();
        }
    }

    public final void add(ActivityManager.RunningAppProcessInfo info) {
        processes.add(info);
    }

    public final ActivityManager.RunningAppProcessInfo get(int index) {
        return processes.get(index);
    }

    public final int size() {
        return processes.size();
    }
}
