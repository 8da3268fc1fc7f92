package com.lanretro.monitor.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public final class MountPoints 
{
    private static ArrayList<String> cachedMountPoints;
    
    public MountPoints(){}

    private static void initMountPoints()
    {
        if( cachedMountPoints == null )
        {
            if( Build.VERSION.SDK_INT > 7 )  
                cachedMountPoints = readVoldFstab();
            else
                cachedMountPoints = readVoldConf();
        }
    }
        
    private static String extractVoldPath(String mountLine)
    {
        String[] splitLines = mountLine.split(" ");
        if( splitLines != null && splitLines.length >= 2 && splitLines[0].contains("/vold") )
        {
            if( cachedMountPoints.contains( splitLines[1] ) )
                return splitLines[1];
        }
        return null;
    }

    private static ArrayList<String> readVoldFstab()
    {
        BufferedReader bufferReader = null;
        FileReader fileReader = null;
        String singleLine = null;
        ArrayList<String> mountPoints = new ArrayList<String>();
        
        try
        {
            File file = new File("/etc/vold.fstab");
            fileReader = new FileReader(file);
            bufferReader = new BufferedReader(fileReader);

            singleLine = bufferReader.readLine();                        
            while( singleLine != null )
            {
                singleLine = singleLine.trim();
                if( singleLine.startsWith("dev_mount") )
                {
                    String[] strLineSplit = singleLine.split("\\s+");
                    String[] mountPoint = strLineSplit[2].split(":");
                    mountPoints.add(mountPoint[0]);
                }
                singleLine = bufferReader.readLine();
            }
        }
        catch(Exception e)
        {
            Log.e("HouseKeeper", "Can't read file /proc/mounts");
        }
        finally
        {
            try
            {
                if( bufferReader != null )
                {
                    bufferReader.close();
                    if( fileReader != null )
                        fileReader.close();
                }
            }
            catch(java.io.IOException e)
            {
            }
        }
        return mountPoints;
    }
    
    private static ArrayList<String> readVoldConf()
    {
        BufferedReader bufferReader = null;
        FileReader fileReader = null;
        String singleLine = null;
        ArrayList<String> mountPoints = new ArrayList<String>();
        
        try
        {
            File file = new File("/etc/vold.conf");
            fileReader = new FileReader(file);
            bufferReader = new BufferedReader(fileReader);

            singleLine = bufferReader.readLine();                        
            while( singleLine != null )
            {
                singleLine = singleLine.trim();
                if( singleLine.startsWith("mount_point") )
                {
                    String strMountPath = singleLine.substring(singleLine.indexOf('/'));
                    String[] splits = strMountPath.split(":");
                    mountPoints.add(splits[0]);
                }
                singleLine = bufferReader.readLine();
            }
        }
        catch(Exception e)
        {
            Log.e("HouseKeeper", "Can't read file /proc/mounts");
        }
        finally
        {
            try
            {
                if( bufferReader != null )
                {
                    bufferReader.close();
                    if( fileReader != null )
                        fileReader.close();
                }
            }
            catch(java.io.IOException e)
            {
            }
        }
        return mountPoints;
    }
    
    /*
     * Returns the vold-managed mount points listed in /proc/mounts,
     * excluding the primary external storage path.
     */
    public static ArrayList<String> getMountPoints()
    {
        BufferedReader bufferReader = null;
        FileReader fileReader = null;
        
        String singleLine = null;
        initMountPoints();
        
        ArrayList<String> mountPoints = new ArrayList<String>();
        try
        {
            File file = new File("/proc/mounts");
            fileReader = new FileReader(file);
            bufferReader = new BufferedReader(fileReader);
            singleLine = bufferReader.readLine();
            while( singleLine != null )
            {  
                String mountPoint = extractVoldPath(singleLine);
                if( mountPoint != null )
                {
                    mountPoints.add(mountPoint);
                }
                singleLine = bufferReader.readLine();
            }
        }
        catch(Exception e)
        {
            Log.e("HouseKeeper", "Can't read file /proc/mounts");
        }
        finally
        {
            try
            {
                if( bufferReader != null )
                {
                    bufferReader.close();
                    if( fileReader != null )
                        fileReader.close();
                }
            }
            catch(java.io.IOException e)
            {
            }
        }
        
        // Remove the primary external storage path if it is mounted and listed.
        if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            if( mountPoints.contains( Environment.getExternalStorageDirectory().getPath() ) )
                mountPoints.remove( Environment.getExternalStorageDirectory().getPath() );
        }    
        return mountPoints;
    }

    /*
     * Returns the vold-managed mount points listed in /proc/mounts,
     * plus the primary external storage path if it is mounted.
     */
    public static ArrayList<String> getAllMountPoints()
    {
        BufferedReader bufferReader = null;
        FileReader fileReader = null;
        
        String singleLine = null;
        initMountPoints();
        
        ArrayList<String> mountPoints = new ArrayList<String>();
        try
        {
            File file = new File("/proc/mounts");
            fileReader = new FileReader(file);
            bufferReader = new BufferedReader(fileReader);
            singleLine = bufferReader.readLine();
            while( singleLine != null )
            {  
                String mountPoint = extractVoldPath(singleLine);
                if( mountPoint != null )
                {
                    mountPoints.add(mountPoint);
                }
                singleLine = bufferReader.readLine();
            }
        }
        catch(FileNotFoundException e)
        {
            Log.e("HouseKeeper", "File not found /proc/mounts");
        }
        catch(IOException e)
        {
            Log.e("HouseKeeper", "Can't read file /proc/mounts");
        }
        finally
        {
            try
            {
                if( bufferReader != null )
                {
                    bufferReader.close();
                    if( fileReader != null )
                        fileReader.close();
                }
            }
            catch(java.io.IOException e)
            {
            }
        }
        
        // Add the primary external storage path if it is mounted and not already listed.
        if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            if( !mountPoints.contains( Environment.getExternalStorageDirectory().getPath() ) )
                mountPoints.add( Environment.getExternalStorageDirectory().getPath() );
        }    
        return mountPoints;
    }
}
