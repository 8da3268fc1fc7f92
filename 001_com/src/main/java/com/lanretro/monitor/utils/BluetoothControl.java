package com.lanretro.monitor.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public final class BluetoothControl 
{
    public static boolean isBluetoothOn(Context context)
    {
        boolean isTrue = false;
        
        ContentResolver res = context.getContentResolver();
        try
        {
            if( !AirplaneMode.isAirplaneModeOn(context) )
            {
                isTrue =
                (Settings.System.getInt(res, 
                        Settings.System.BLUETOOTH_ON) == 1) ? true : false;
            }
            else
            {
                if( BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_TURNING_ON )
                {
                    isTrue = true;
                }
                else if( BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON )
                {
                    isTrue = true;
                }
                else if( BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_TURNING_OFF )
                {
                }
                else if( BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF )
                {
                }
            }
        }
        catch(Exception e)
        { 
            e.printStackTrace();
        }
        return isTrue;
    }
    
    public static void enableBluetooth()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if( bluetoothAdapter != null )
        {
            if( !bluetoothAdapter.isEnabled() )
            {
                bluetoothAdapter.enable();
            }
        }
    }

    public static void disableBluetooth()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if( bluetoothAdapter != null )
        {
            if( bluetoothAdapter.isEnabled() )
            {
                bluetoothAdapter.disable();
            }
        }
    }
}
