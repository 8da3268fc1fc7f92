package com.lanretro.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.RunningProcessList;

import java.util.HashMap;

/**
 * An abstract class representing the installed SDK's version.
 */
public abstract class SdkVersion {
    private static AppStorageAdapter instance = null;
    protected Context context = null;
 
    protected SdkVersion(Context cxt) {
        this.context = cxt;
    }
 
    public static AppStorageAdapter getInstance(Context cxt) {
        int sdkVersion = Build.VERSION.SDK_INT;
        CrashHandler.install(cxt);
 
        if (instance != null) {
            return instance;
        } else {
            if (sdkVersion == 3) {
                instance = new CupcakeStorageAdapter(cxt);
            } else if (sdkVersion == 4) {
                instance = new DonutStorageAdapter(cxt);
            } else if (sdkVersion == 8) {
                instance = new FroyoStorageAdapter(cxt);
            } else if (sdkVersion >= 9) {
                instance = new GingerbreadStorageAdapter(cxt);
            } else {
                instance = new LegacyStorageAdapter(cxt);
            }
 
            return instance;
        }
    }
 
    /**
     * Returns the SDK level of the running device.
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isFroyoOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public abstract int getLevel();

    public abstract void loadItems(Context cxt, 
            HashMap<String, RunningProcessList> runningProcesses);

    public abstract CharSequence getExtraKey();
    public abstract void refresh(Context cxt);
    public abstract void selectItem(String packageName);

    public void openAppDetails(Context cxt, String appPackage) {
        boolean mounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (mounted) {
            Intent intent = new Intent("android.intent.action.VIEW").setClassName(
                            "com.android.settings", "com.android.settings.InstalledAppDetails");

            intent.putExtra(getExtraKey().toString(), appPackage);
 
            cxt.startActivity(intent);
        } else {
            Toast toast = Toast.makeText(cxt, cxt.getString(R.string.sd_card_not_mounted), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }
}
