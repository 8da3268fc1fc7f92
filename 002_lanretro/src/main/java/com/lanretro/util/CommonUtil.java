/*
 * Static helpers for an Android app that read the carrier and SDK level, find an APK's package
 * name and installer, check connectivity, turn strings into hex SHA-1 digests, measure free space
 * on the data partition and write log lines. getInstaller relies on getPkgName, and getSHA reports
 * encoding failures through logd. Every log method reads the static context stored by
 * setAppContext. Until that call is made, or while CollectorSettings.isDebugRaw returns false for
 * that context, logging does nothing.
 */
package com.lanretro.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorSettings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;

public class CommonUtil {
    
    /**
     * Shared context used only by the log methods; while it is null every log call is skipped.
     */
    private static Context mContext = null;
    
    public static String getCarrier(Context c) {

        // Built as operator code, a colon, then operator name, for example "31026:Name"; a missing
        // code gives ":Name".
        String strCarrier= "";
              
        TelephonyManager tm = null;
        tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getNetworkOperator() != null) {
                strCarrier += tm.getNetworkOperator();
            }
            if (tm.getNetworkOperatorName() != null) {
                strCarrier += ":" + tm.getNetworkOperatorName();
            }
        }
        
        // Only the case where both parts exist but are empty yields ":" and becomes null; if no
        // TelephonyManager is returned, the empty string comes back instead.
        if (strCarrier.equals(":")) {
            strCarrier = null;
        }
        
        return strCarrier;
    }

    public static String getSystemVer(Context c) {
        return android.os.Build.VERSION.SDK;
    }

    /**
     * Parses the archive to get its package name, then asks the package manager who installed that
     * package; returns null when the archive cannot be parsed or the package is not installed,
     * which raises IllegalArgumentException.
     */
    public static String getInstaller(Context c, File fapk) {

        PackageManager pm = c.getPackageManager();
        
        String pkgname = getPkgName(c, fapk.getPath());
        
        String installpkgName;
        
        if (pkgname != null) {
            try {
                installpkgName = pm.getInstallerPackageName(pkgname);
            } catch (IllegalArgumentException e) {
                installpkgName = null;
            }
        }
        else {
            installpkgName = null;
        }
                
        return installpkgName;
    }

    public static String getPkgName(Context context, String archiveFilePath) {
        
        String packageName;
        
        PackageManager pm = context.getPackageManager();
        // Only the package name is read from the result, so a null info just means the file is not
        // a readable APK.
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES);
        
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;
        }
        else {
            packageName = null;
        }
        return packageName;
    }

    public static String formatDate( Date date, Context context ) {
        DateFormat formatter;
        
        // The pattern follows the device's locale and date settings and prints the date without
        // the time.
        formatter = android.text.format.DateFormat.getDateFormat(context);

        return formatter.format(date);
    }

    public static boolean isNetworkAvailable(Context myContext) {
        
        boolean isAvaliable = false;
        
        ConnectivityManager connectivity = (ConnectivityManager) myContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Returns true as soon as any network reports CONNECTED, whether or not it is the
                // active one.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isAvaliable = true;
                        break;
                    }
                }
            }
        }

        return isAvaliable;
    }

    public static boolean isWifiAvailable(Context myContext) {
        
        boolean isAvaliable = false;
        
        ConnectivityManager connectivity = (ConnectivityManager) myContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (connectivity != null) {
            
            // Only the active network is checked, so a connected Wi-Fi that is not active still
            // gives false.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        isAvaliable = true;
                    }
                }
            }
        }

        return isAvaliable;        
    }

    
    public static String getSHA(String str) throws NoSuchAlgorithmException {
        // Defaults to colon-separated output, so a digest reads like "AB:0F:..." with 40 hex
        // digits and 19 colons.
        return getSHA(str, true);
    }
    
    public static String getSHA(String str, boolean split)
            throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        try {
            sha1.update(str.getBytes("UTF-8"));
        } catch (Exception e) {
            // An encoding failure returns null instead of throwing, and the warning shows only
            // when debug logging is on.
            logd("get warning:", e);
            return null;
        }
        byte[] digest = sha1.digest();
        return byte2hex(digest, split);
    }

    public static String byte2hex(byte[] b, boolean split) {
        if (b == null)
            return null;
        String hs = "";
        String hexByte = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 gives "ff" and 10 gives
            // "a", which is padded to "0a".
            hexByte = (java.lang.Integer.toHexString(b[n] & 0xFF));
            if (hexByte.length() == 1) {
                hs = hs + "0" + hexByte;
            } else {
                hs = hs + hexByte;
            }
            // The colon goes only between bytes, never after the last one.
            if (split && (n < b.length - 1)) {
                hs = hs + ":";
            }
        }
        // Upper-casing happens once at the end, so "0a:ff" comes out as "0A:FF".
        return hs.toUpperCase();
    }
    
    /*
     * This get the available size of disk storage 
     */
    public static long getAvailableStorageSize() {
        File pathFile = Environment.getDataDirectory();
        StatFs statfs = new StatFs(pathFile.getPath());
        long nBlocSize = statfs.getBlockSize();
        long nAvailaBlock = statfs.getAvailableBlocks();
        // Both factors are long, so the product does not overflow int. For example, 4096-byte
        // blocks times 1000 available blocks gives 4,096,000 bytes.
        long nSDFreeSize = nBlocSize * nAvailaBlock;
        return nSDFreeSize;
    }

    /**
     * Whatever is stored here decides whether the log methods can query the debug setting.
     */
    public static void setAppContext(Context c){
        mContext = c;
    }
    
    public static Context getAppContext(){
        return mContext;
    }
    
    /**
     * The log methods without a tag argument use the fixed tag "Smrs".
     */
    public static void loge( String msg ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.e("Smrs", msg);
    }
    public static void loge( String msg, Throwable t ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.e("Smrs", msg, t);
    }
    
    public static void logw( String msg ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.w("Smrs",msg);
    }
    public static void logw( String msg, Throwable t ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.w("Smrs", msg, t);
    }
    

    public static void logi( String msg ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.i("Smrs", msg);
    }
    public static void logi( String msg, Throwable t ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.i("Smrs", msg, t);
    }
    /**
     * Same gating as the other log methods, but the caller chooses the tag.
     */
    public static void logi( String tag, String msg ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.i(tag, msg);
    }
    
    public static void logi( String tag, String msg, Throwable t ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.i(tag, msg, t);
    }


    public static void logd( String msg ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.d("Smrs", msg);
    }
    public static void logd( String msg, Throwable t ) {
        Context c = getAppContext();
        if ( c != null && CollectorSettings.isDebugRaw(c))
            Log.d("Smrs", msg, t);
    }
}
