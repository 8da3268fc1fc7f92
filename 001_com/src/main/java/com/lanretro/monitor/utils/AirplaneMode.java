package com.lanretro.monitor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public final class AirplaneMode 
{
    public static boolean isAirplaneModeOn(Context context)
    {
        boolean isTrue = true;
        
        ContentResolver res = context.getContentResolver();
        try
        {
            isTrue = Settings.System.getInt(res, 
                                            Settings.System.AIRPLANE_MODE_ON) == 1;
        }
        catch (Settings.SettingNotFoundException e) 
        {
            e.printStackTrace();
            isTrue = false;
        }
        return isTrue;
    }
}
