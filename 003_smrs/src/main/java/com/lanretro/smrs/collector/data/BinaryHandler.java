package com.lanretro.smrs.collector.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanretro.smrs.collector.provider.CollectorDataProvider;
import com.lanretro.smrs.collector.provider.LocalContentProvider;

/**
 * Keeps byte arrays in the provider's binary table, keyed by the "option" column, with the bytes
 * in the "data" column.
 */
public class BinaryHandler {
    

    /**
     * Option keys for use with the methods below.
     */
    public static final String LAST_SAVED_DEVICE="lastDevice";
    public static final String LAST_SAVED_RUNTIME="lastRuntime";

    
    /**
     * True when at least one row matches the option; a null cursor counts as absent.
     */
    public static boolean hasBinary( Context context, String option){
        ContentProvider provider = LocalContentProvider.getContentProvider( context );
        
        Cursor c = provider.query(
                CollectorDataProvider.MISC_BINARY_URI,   // The content URI of the binary table
                null,                       // The columns to return for each row
                "option=?",                   // Selection criteria
                new String[]{option},                       // Selection arguments
                null);                      // The sort order for the returned rows
        
        boolean ret = false;
        if( c != null )
        {
            if( c.moveToNext()){
                ret = true;
            }
            c.close();
        }
        
        return ret;
    }
    
    /**
     * Deletes every row with this option; nothing happens when none exist.
     */
    public static void removeBinary( Context context, String option ){
        
        ContentProvider provider = LocalContentProvider.getContentProvider( context );
        
        provider.delete(
                CollectorDataProvider.MISC_BINARY_URI,   // The content URI of the binary table
                "option=?",                   // Selection criteria
                new String[]{option});
        
    }
    
    public static byte[] readBinary( Context context, String option ){
        ContentProvider provider = LocalContentProvider.getContentProvider( context );
        
        Cursor c = provider.query(
                CollectorDataProvider.MISC_BINARY_URI,   // The content URI of the binary table
                new String[]{"data"},                       // The columns to return for each row
                "option=?",                   // Selection criteria
                new String[]{option},                       // Selection arguments
                null);                      // The sort order for the returned rows
        
        byte[] ret = null;
        if( c != null)
        {
            // Only the first matching row is read; the result is null when no row or no cursor
            // comes back.
            if( c.moveToNext()){
                ret =  c.getBlob(0);
            }
            c.close();
        }
        return ret;
    }
    
    public static void writeBinary( Context context, String option, byte[] data ){
        
        // Null or empty data is ignored, so an existing entry is kept rather than cleared.
        if( data == null || data.length == 0 ){
            return;
        }
        
        ContentValues newValues=new ContentValues();
        newValues.put( "option", option);
        newValues.put( "data", data);

        // Insert only for a new option; otherwise every row with that option gets the new data.
        if( ! hasBinary(context, option ) ){
            ContentProvider provider = LocalContentProvider.getContentProvider( context );
            provider.insert(
                        CollectorDataProvider.MISC_BINARY_URI,   // The content URI of the binary table
                        newValues);
        }else{
            ContentProvider provider = LocalContentProvider.getContentProvider( context );
            provider.update(
                        CollectorDataProvider.MISC_BINARY_URI,   // The content URI of the binary table
                        newValues, 
                        "option=?",       
                        new String[]{option});
        }
    }
}
