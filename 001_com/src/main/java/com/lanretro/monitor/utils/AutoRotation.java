package com.lanretro.monitor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public final class AutoRotation {

    public static boolean isAutoRotationOn(Context context)
    {
        boolean enabled = true;
        try 
        {
            ContentResolver res = context.getContentResolver();
            int autoRotationMode =
                    Settings.System.getInt(res, 
                                           Settings.System.ACCELEROMETER_ROTATION);
            enabled = (autoRotationMode == 1) ? true : false;
        } 
        catch (Settings.SettingNotFoundException ex) 
        {
            Log.e("SettingsUtils", "Setting not Found: " + ex.getMessage());
            enabled = false;
        }
        return enabled;
    }

    public static void setAutoRotation(Context context, boolean enable)
    {
        Settings.System.putInt(context.getContentResolver(), 
                               Settings.System.ACCELEROMETER_ROTATION, 
                               enable ? 1 : 0);
    }
}
