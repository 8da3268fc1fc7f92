package com.lanretro.monitor;

import android.app.ActivityManager;
import android.content.Context;

/**
 * From Froyo on, the settings app takes the package as "pkg" and background processes are killed by package.
 */
public class FroyoStorageAdapter extends LegacyStorageAdapter {
    public FroyoStorageAdapter(Context cxt) {
        super(cxt);
    }

    @Override
    public CharSequence getExtraKey() {
        return "pkg";
    }

    @Override
    public void selectItem(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }
}
