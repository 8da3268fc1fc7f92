/*
 * Holds process-wide upload quotas for apk files: a per-file size cap, a daily file count and a
 * daily byte total. Each quota starts at a default until loadSettings replaces it from
 * CollectorSettings. Callers test a file with the check methods before sending it and report each
 * success through onUploadedFile. onClearUploadedCount resets both running totals.
 */
package com.lanretro.starmobile.apksubmit;

import android.content.Context;

import com.lanretro.smrs.collector.CollectorSettings;

import java.io.File;

public class ApkSubmitChecker {
    public static final int DAY = 24 * 60 * 60 * 1000; // msec
    public static final int HOUR = 60 * 60 * 1000; // msec
    public static final int MINUTE = 60 * 1000; // msec
    
    /**
     * 50 MiB, i.e. 52,428,800 bytes.
     */
    public static final int DEFAULT_SIZE_LIMIT_PERDAY = 50 * 1024 * 1024; //bytes
    public static final int DEFAULT_FILE_COUNT_LIMIT_PERDAY = 20;
    /**
     * Works out to 25,690,112 bytes (24.5 MiB); checkFileSize passes only files strictly smaller
     * than this.
     */
    public static final int DEFAULT_FILE_SIZE_LIMIT_Bytes = 49 * 512 * 1024;//bytes
    
    private static int file_size_limit_bytes = DEFAULT_FILE_SIZE_LIMIT_Bytes;
    private static int file_count_per_day = DEFAULT_FILE_COUNT_LIMIT_PERDAY;
    private static int cur_uploaded_count = 0;
    
    private static int size_limit_per_day = DEFAULT_SIZE_LIMIT_PERDAY;
    private static int cur_uploaded_size = 0;
    public static void loadSettings(Context c){
        file_count_per_day = (int)CollectorSettings.getApksubCountLimitDay(c);
        size_limit_per_day = (int)CollectorSettings.getApksubSizeLimitDay(c);
        file_size_limit_bytes = (int)CollectorSettings.getApksubSizeLimitFile(c);
    }
    
    public static boolean checkFileSize(File file){
        return file.length() < file_size_limit_bytes;
    }
    
    public static boolean checkUploadedCount(){
        if(cur_uploaded_count < file_count_per_day)
            return true;
        return false;
    }
    
    /**
     * Strict comparison on the total after adding this file. With 40 MiB already sent and a 50 MiB
     * limit, a 12 MiB file gives 52 MiB and fails, while a 9 MiB file passes.
     */
    public static boolean checkUploadAccuSize(File file){
        if(cur_uploaded_size + file.length() < size_limit_per_day)
            return true;
        return false;
    }
    
    /**
     * Grows both totals that the check methods compare against; nothing else in this class
     * increases them.
     */
    public static void onUploadedFile(File file){
        cur_uploaded_size += file.length();
        cur_uploaded_count += 1;
    }
    
    public static void onClearUploadedCount(){
        cur_uploaded_count = 0;
        cur_uploaded_size = 0;
    }
}
