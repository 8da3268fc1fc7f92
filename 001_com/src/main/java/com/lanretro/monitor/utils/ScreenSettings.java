package com.lanretro.monitor.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.lanretro.monitor.R;

public final class ScreenSettings 
{
    public static int[] screenTimeouts = {15 * 1000, 30 * 1000, 60 * 1000, 120 * 1000, 600 * 1000};

    public static int getScreenBrightness(Context context)
    {
        int level = 0;
        ContentResolver res = context.getContentResolver();
        try
        {
            level = Settings.System.getInt(res, 
                    Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Settings.SettingNotFoundException e) 
        {
            Log.e("SettingsUtils", "Settings Not found" + e.getMessage());
        }
        catch (ClassCastException e) 
        {
            Log.e("SettingsUtils", 
                    "Exception while accessing system Settings: " + 
                    e.getMessage());
        }
        return level;
    }

    public static int getMaxBrightness()
    {
        int maxBrightness = 255;
        try 
        {
            Class<?> theClass = Class.forName("android.os.Power");
            String[] fieldNames = {"BRIGHTNESS_ON"};
            maxBrightness = (Integer)StaticFieldReader.getStaticFieldValue(theClass, null, fieldNames, null);
        }
        catch (ClassNotFoundException e) 
        {
            Log.e("SettingsUtils", "Class Not found" + e.getMessage());
        }
        return maxBrightness;
    }

    public static int getMinBrightness()
    {
        int minBrightness = 30;

        // Read the minimum from the internal android.os.Power class when present.
        try 
        {
            Class<?> theClass = Class.forName("android.os.Power");
            String[] fieldNames = {"BRIGHTNESS_DIM"};
            minBrightness = (Integer)StaticFieldReader.getStaticFieldValue(theClass, null, fieldNames, null);
        }
        catch (ClassNotFoundException e) 
        {
            Log.e("SettingsUtils", "Class Not found" + e.getMessage());
        }
        
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
            minBrightness += 10;

        return minBrightness;
    }

    public static boolean isAutoBrightnessOn(Context context)
    {
        boolean isTrue = false;
        ContentResolver res = context.getContentResolver();
        try
        {
            isTrue = (Settings.System.getInt(res, 
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == 
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ? 
                                true : false;
        }
        catch (Settings.SettingNotFoundException e) 
        {
            Log.e("SettingsUtils", "Settings Not found" + e.getMessage());
        }
        catch (ClassCastException e) 
        {
            Log.e("SettingsUtils", 
                    "Exception while accessing system Settings: " + 
                    e.getMessage());
        }
        return isTrue;
    }

    public static void setWindowBrightness(Activity activity, int level)
    {
        WindowManager.LayoutParams params = 
                    activity.getWindow().getAttributes();
        Context context = activity.getApplicationContext();
        int maxBrightness = ScreenSettings.getMaxBrightness();
        int minBrightness = ScreenSettings.getMinBrightness();
        if( level > maxBrightness )
            level = maxBrightness;
        else if( level < minBrightness )
            level = minBrightness;
        
        params.screenBrightness = ((float)level)/maxBrightness; 
        activity.getWindow().setAttributes(params);
    }
    
    public static void setAutoBrightness(Context context, boolean enable)
    {
        Uri oldUri = 
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
        Settings.System.putInt(context.getContentResolver(), 
        					   Settings.System.SCREEN_BRIGHTNESS_MODE, 
        					   (enable ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : 
        					   	    	 Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) );
        context.getContentResolver().notifyChange(oldUri, null);
    }

    public static void setScreenBrightness(Context context, int level)
    {
        int maxBrightness = ScreenSettings.getMaxBrightness();
        int minBrightness = ScreenSettings.getMinBrightness();
        if( level > maxBrightness )
            level = maxBrightness;
        else if( level < minBrightness )
            level = minBrightness;
        
        Uri oldUri = 
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        ContentResolver res = context.getContentResolver();
        Settings.System.putInt(res, Settings.System.SCREEN_BRIGHTNESS, level);
        res.notifyChange(oldUri, null);
    }

    public static int getScreenTimeout(Context context)
    {
        int screenTimeout = 0;
        ContentResolver res = context.getContentResolver();
        try
        {
            screenTimeout = Settings.System.getInt(res, 
                    Settings.System.SCREEN_OFF_TIMEOUT);
        }
        catch (Settings.SettingNotFoundException e) 
        {
            Log.e("SettingsUtils", "Settings Not found" + e.getMessage());
        }
        return screenTimeout;
    }
    
    public static String getScreenTimeoutLabel(Context context, 
                                               int screenTimeout)
    {
    	String label = null;
        if( screenTimeout <= 0 )
        	label = context.getResources().getString(R.string.battery_profile_never_turn_off);
        else
        {
	        String[] timeoutArray = 
	            context.getResources().getStringArray(R.array.screen_timeouts);
	        switch(screenTimeout)
	        {
	            case 15 * 1000: 
	                label = timeoutArray[0];
	                break;
	            case 30 * 1000: 
	                label = timeoutArray[1];
	                break;
	            case 60 * 1000: 
	                label = timeoutArray[2];
	                break;
	            case 120 * 1000: 
	                label = timeoutArray[3];
	                break;
	            case 600 * 1000: 
	                label = timeoutArray[4];
	                break;
	            default: 
	                label = MonitorUtils.formatDuration(context, 
	                                                    screenTimeout/1000);
	                break;
	        }
    	}
        return label;
    }
    
    public static void setScreenTimeout(Context context, int screenTimeout)
    {
        Settings.System.putInt(context.getContentResolver(), 
                               Settings.System.SCREEN_OFF_TIMEOUT, 
                               screenTimeout);
        Uri oldUri =
                Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT);
        context.getContentResolver().notifyChange(oldUri, null);
    }
}
