package com.lanretro.ncwproxy.smrs.collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.lanretro.ncwproxy.util.DeviceUtils;
import com.lanretro.ncwproxy.util.LoaderUtil;

public class CollectorSettings {

    private static final String OPTION_COLLECTOR_DEBUG    = "collector_debug";
    public static final String OPTION_COLLECTOR_URL      = "collector_url";
    public static final String OPTION_SMRS_VERSION       = "smrs_version";
    public static final String OPTION_RECOVER_FROM_FORCE_STOP = "if_recover_from_forcestop";
    public static final String OPTION_SHUT_DOWN_AFTER_DISABLE = "collector_autoshutdown";
    public static final String OPTION_COLLECTOR_LAST_NATIVE_START = "native_start";
    public static final String OPTION_BATTERY_DOWN_UNIT = "battery_down_units";
    private static final String OPTION_RECV_BRDCAST_INTENT = "OPTION_RECV_BRDCAST_INTENT";
    public static final String OPTION_SHRINK_UPLOAD_SIZE = "shrink_upload_size";
    public static final long DAFAULT_MOBILE_UPLOAD_WAIT_DAYS = 10l;

    public static final long DEFAULT_FULL_INVENTORY_UPLOAD_INTERVAL = 28l;

    public static String DEFAULT_COLLECTOR_URL =
            "https://collector.example/incident-mbl/1";

    public static int DEFAULT_COL_DUR = 60;
    public static int DEFAULT_UPD_DUR = 1440;

    private static final String OPTION_DEVICE_HASH = "device_hash";
    private static final String RUNNING_COLLECTOR_KEY = "com.lanretro.smrs.ncw.running";
    private static final String RUNNING_SMRSD_KEY = "com.lanretro.ncw.smrsd.running";

    private static final int MAX_DEVICE_HASH = 10000;

    public static boolean isCollectorRunningOnPackage(String packageName, Context context) {
        String running = CollectorSettings.getRunningCollector(context);
        if (running == null) {
            return false;
        }
        return running.startsWith(packageName + ":");
    }

    public static void removeRunningCollector(Context context) {
        Settings.System.putString(context.getContentResolver(), RUNNING_COLLECTOR_KEY, "");
    }

    public static String getRunningCollector(Context context) {
        String ret = Settings.System.getString(context.getContentResolver(), RUNNING_COLLECTOR_KEY);
        // still has to handle null string and empty string
        if ("".equals(ret)) {
            ret = null;
        }
        return ret;
    }

    public static long getSmrsVersion(Context context) {
        return LoaderUtil.getUpdateSeqLong(context);
    }

    public static boolean isStopAfterDisabled(Context c) {
        boolean defVal = true;
        if (c.getPackageName().equals("com.lanretro.monitor")) {
            defVal = false;
        }

        return getSettingBool(c, OPTION_SHUT_DOWN_AFTER_DISABLE, defVal);
    }

    public static void setStopAfterDisabled(Context c, boolean value) {
        CollectorSettings.putSetting(c, OPTION_SHUT_DOWN_AFTER_DISABLE, value);
    }

    public static void removeRunningSmrsd(Context context) {
        Settings.System.putString(context.getContentResolver(), RUNNING_SMRSD_KEY, "");
    }

    public static String getRunningSmrsd(Context context) {
        String ret = Settings.System.getString(context.getContentResolver(), RUNNING_SMRSD_KEY);
        // still has to handle null string and empty string
        if ("".equals(ret)) {
            ret = null;
        }
        return ret;
    }

    public static boolean setRunningSmrsd(Context context, String apkVersion) {
        Settings.System.putString(context.getContentResolver(), RUNNING_SMRSD_KEY, context.getPackageName() + ":" + apkVersion);
        return true;
    }

    public static boolean canSmrsdRun(Context context) {
        String smrsdSetInfo = getRunningSmrsd(context);

        if (isDebug(context)) {
            Log.d("Smrs", "running smrsd setting:" + smrsdSetInfo);
        }
        if (smrsdSetInfo == null || smrsdSetInfo.equals("")) {
            smrsdSetInfo = "0:0";
        }
        String[] tmp = smrsdSetInfo.split(":");
        if (tmp.length < 2) {
            return true;
        }
        String packageName = tmp[0];
        int runSmrsVersion = Integer.valueOf(tmp[1]);
        boolean isOwned = packageName.equals(context.getPackageName());

        boolean allowRun = false;

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (pi == null) {
            //package is already uninstalled
            allowRun = true;
        } else {
            if (isOwned) {
                //if smrsd of the same APK, then unconditionally allow run
                allowRun = true;
            } else {
                //if smrs in APK is older, then unconditionally not allow run
                if (CollectorSettings.getSmrsVersion(context) < runSmrsVersion)
                {
                    allowRun = false;
                } else {
                    //the same version running from another APK is not replaced
                    allowRun = CollectorSettings.getSmrsVersion(context) != runSmrsVersion;
                }
            }
        }
        return allowRun;
    }

    // Hash code for the device, cached in the preferences
    public static int getDeviceHashCode(Context context) {
        long uuid = getDeviceHash(context);
        if (uuid < 0) {
            int ret = 0;
            String dev_id = DeviceUtils.getDeviceId(context);
            //without a device id, fall back to the current time
            if (dev_id == null) {
                ret = (int) (System.currentTimeMillis() / 1000 % MAX_DEVICE_HASH);
                setDeviceHash(context, ret);
                return ret;
            }
            int len = dev_id.length();
            if (len > 32)
                dev_id = dev_id.substring(len - 32).toLowerCase();
            int multiple = 1;
            for (int i = 0; i < dev_id.length(); i++) {

                int ch = dev_id.charAt(i);
                if (ch == '-')
                    continue;
                if (ch >= '0' && ch <= '9') {
                    ch = ch - '0';
                } else {
                    ch = ch - 'a' + 10;
                }

                ret = (ret + multiple * ch) % MAX_DEVICE_HASH;
                multiple = multiple * 16 % MAX_DEVICE_HASH;
            }
            uuid = ret;
            setDeviceHash(context, uuid);
        }
        return (int) uuid;
    }

    private static long getDeviceHash(Context c) {
        return CollectorSettings.getSettingLong(c, OPTION_DEVICE_HASH, -1);
    }

    private static void setDeviceHash(Context c, long hash) {
        CollectorSettings.putSetting(c, OPTION_DEVICE_HASH, hash);
    }

    public static boolean isDebug(Context c) {
        return CollectorSettings.getSettingBool(c, OPTION_COLLECTOR_DEBUG, false);
    }

    public static void setDebug(Context c, boolean value) {
        CollectorSettings.putSetting(c, OPTION_COLLECTOR_DEBUG, value);
    }

    // NCW Preference
    public static SharedPreferences getNCWPreference(Context context) {
        return context.getSharedPreferences(CollectorConstants.COLLECTOR_PREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
    }

    public static long getSettingLong(Context c, String key, long defValue) {
        return getNCWPreference(c).getLong(key, defValue);
    }

    public static String getSettingString(Context c, String key, String defValue) {
        return getNCWPreference(c).getString(key, defValue);
    }

    public static boolean getSettingBool(Context c, String key, boolean defValue) {
        return getNCWPreference(c).getBoolean(key, defValue);
    }

    public static void putSetting(Context c, String key, Object value) {
        SharedPreferences.Editor editor = getNCWPreference(c).edit();

        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putLong(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("Unsupported argument type:" + value);
        }
        editor.commit();
    }

    public static void checkSettingsCleared(Context context) {
        if (Collector.getInterface() == null) {
            return;
        }

        if (!Collector.getInterface().isEnable(context)) {
            String settingPkgName = CollectorSettings.getRunningCollector(context);
            if (settingPkgName == null || CollectorSettings.isCollectorRunningOnPackage(context.getPackageName(), context)) {
                CollectorSettings.removeRunningSmrsd(context);
                CollectorSettings.removeRunningCollector(context);
            }
        }
    }

    public static boolean getBroadCastIntentEnable(Context context) {
        return CollectorSettings.getSettingBool(context, OPTION_RECV_BRDCAST_INTENT, true);
    }

    public static void setBroadCastIntentEnable(Context context, boolean val) {
        CollectorSettings.putSetting(context, OPTION_RECV_BRDCAST_INTENT, val);
    }

    public static boolean isShrinkUploadSize(Context context){
        return CollectorSettings.getSettingBool(context, OPTION_SHRINK_UPLOAD_SIZE, false);
    }

    public static void setShrinkUploadSize(Context context, boolean shrinkUploadSize){
        CollectorSettings.putSetting(context, OPTION_SHRINK_UPLOAD_SIZE, shrinkUploadSize);
    }

    public static long getBatteryDownUnits(Context c) {
        return CollectorSettings.getSettingLong(c, OPTION_BATTERY_DOWN_UNIT, 10);
    }
}
