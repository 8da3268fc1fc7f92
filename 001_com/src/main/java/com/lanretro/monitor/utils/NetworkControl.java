package com.lanretro.monitor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class NetworkControl 
{
    public static boolean isWifiOn(Context context)
    {
        boolean isTrue = false;
        
        ContentResolver res = context.getContentResolver();
        try
        {
        	if( !AirplaneMode.isAirplaneModeOn(context) )
        	{
	            int wifiValue = Settings.System.getInt(res, 
	                    Settings.System.WIFI_ON);
	            isTrue = (wifiValue == 1) ? true : false;
        	}
        	else
        	{
        		WifiManager wifiManager =
        			(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        		if( wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING )
        		{
        			isTrue = true;
        		}
        		else if( wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED )
        		{
        			isTrue = true;
        		}
        		else if( wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING )
        		{
        			isTrue = false;
        		}
        		else if( wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED )
        		{
        			isTrue = false;
        		}
        	}
        }
        catch(Exception e)
        { 
        	e.printStackTrace();
        }
        return isTrue;
    }
	
    // Toggles the radio through the hidden ConnectivityManager.setRadio method.
    public static void setRadioEnabled(Context context, boolean enabled)
    {
        ConnectivityManager connectivityManager = 
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if( connectivityManager == null )
            return;

        try 
        {
            Method connectivityIntMethod =  
                connectivityManager.getClass().getDeclaredMethod("setRadio", 
                                                                  int.class,
                                                                  boolean.class);
            if( connectivityIntMethod != null )
            {
                connectivityIntMethod.invoke(connectivityManager, 1, 
                                             enabled);
            }
        } 
        catch (Exception e) 
        { 
            e.printStackTrace();
        }
    }

    public static void setMobileData(Context context, boolean enabled)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if( connectivityManager == null )
            return;
                
        try 
        {
            Method connectivityIntMethod =  
                connectivityManager.getClass().getDeclaredMethod("setMobileDataEnabled", 
                                                                  boolean.class);
            if( connectivityIntMethod != null )
            {                            
                connectivityIntMethod.invoke(connectivityManager, enabled);
            }
        } 
        catch (Exception e) 
        { 
            e.printStackTrace();
        }
    }
    
    public static boolean hasNetworkOperator(Context context, boolean isTrue)
    {
        TelephonyManager telephonyManager = 
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        
        if( (telephonyManager.getNetworkOperator() == null || 
                !telephonyManager.getNetworkOperator().equals("")) || !isTrue )
        	return true;
        return false;
    }
}
