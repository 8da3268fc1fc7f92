package com.lanretro.smrs.collector.handler.cmd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.starmobile.apksubmit.ApkIntentHandle;

public class ApkUploaderCommand extends CollectorCommand {

    @Override
    protected void execute(Context ctx, CommandArgument arg) {
        boolean enableApkUploading = CollectorSettings.getApksubEnable(ctx);
        if (enableApkUploading) {
            boolean wifiAvailable = ctx.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED;
            if (wifiAvailable)
                processApkUploadingCmd(ctx);
        }
    }

    private void processApkUploadingCmd(Context ctx) {
        try {
            ApkIntentHandle.getInstance().doCheckSubmitThread(ctx, true);
        } catch (Exception ex) {
            Log.w("Smrs", "Uploading cmd error: " + ex);
        }
    }

    public static synchronized void setEnableApkUploading(Context ctx, boolean enable) {
        CollectorSettings.setApksubEnable(ctx, enable);
        if (!enable) {
            ApkIntentHandle handle = ApkIntentHandle.getInstance();
            handle.stopThread();
        }
    }
}
