package com.lanretro.licensemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The app's EULA and licence state. The licence itself is decided by the checker of the store
 * the build is sold through (raw/config), reached by name like the stores' billing classes;
 * AM_INAPP is the one store whose checker is in this tree. Without a checker nothing is licensed.
 */
public final class LicenseManager {
    private static final String PREFS_NAME = "license";
    private static final String KEY_EULA_ACCEPTED = "eula_accepted";
    private static final String TAG = "LicenseManager";
    private static final String AM_INAPP_CHECKER = "com.lanretro.licensemanager.aminappbilling.AMInAppBillingLicenseChecker";

    private static BaseLicenseChecker sChecker = null;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEulaAccepted(Context context) {
        return getPrefs(context).getBoolean(KEY_EULA_ACCEPTED, false);
    }

    public static void setEulaAccepted(Context context, boolean accepted) {
        getPrefs(context).edit().putBoolean(KEY_EULA_ACCEPTED, accepted).commit();
    }

    public static synchronized BaseLicenseChecker getChecker(Context context) {
        if (sChecker != null) {
            return sChecker;
        }
        Class checkerClass = null;
        if (new LicenseConfigLoader(context).getLicenseType().equalsIgnoreCase(LicenseConfigLoader.LicenseType.AM_INAPP.toString())) {
            checkerClass = ReflectionManager.getIABClassInstance(AM_INAPP_CHECKER);
        }
        if (checkerClass != null) {
            try {
                sChecker = (BaseLicenseChecker) checkerClass.getConstructor(Context.class).newInstance(context);
                return sChecker;
            } catch (Exception e) {
                Log.e(TAG, "can not create the license checker", e);
            }
        }
        return new BaseLicenseChecker(context) {
            @Override
            public String getLicenseStatus() {
                return LICENSE_STATUS_UNKNOWN;
            }

            @Override
            public boolean isLicenseValid() {
                return false;
            }
        };
    }

    public static boolean isLicenseValid(Context context) {
        return getChecker(context).isLicenseValid();
    }

    /** "free", "purchased" or "refunded"; "" when not set yet. */
    public static String getLicenseType(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void setLicenseType(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }
}
