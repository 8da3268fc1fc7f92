package com.lanretro.licensemanager.aminappbilling;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The stored licence: written only after a verified purchase, bound to the device it was
 * bought on, removed on a refund.
 */
public class AMLicenseHolder {
    private static final String TAG = "AMLicenseHolder";
    private static final String LICENSE_FILE = "am_license";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_PURCHASE_TIME = "purchase_time";

    private static AMLicenseHolder mInstance = null;
    private final Context mCtx;

    private AMLicenseHolder(Context context) {
        mCtx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized void generateLicenseHolder(Context context) {
        mInstance = new AMLicenseHolder(context);
    }

    public static AMLicenseHolder getInstance() {
        return mInstance;
    }

    private File getLicenseFile() {
        return new File(mCtx.getFilesDir(), LICENSE_FILE);
    }

    private String getDeviceId() {
        return Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private Properties readLicense() {
        File file = getLicenseFile();
        if (!file.exists()) {
            return null;
        }
        Properties license = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            license.load(in);
            return license;
        } catch (IOException e) {
            Log.e(TAG, "can not read the license", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public synchronized boolean isLicenseValid() {
        Properties license = readLicense();
        return license != null && license.getProperty(KEY_PURCHASE_TIME) != null && isValidDeviceId();
    }

    public synchronized boolean isValidDeviceId() {
        Properties license = readLicense();
        String deviceId = getDeviceId();
        return license != null && deviceId != null && deviceId.equals(license.getProperty(KEY_DEVICE_ID));
    }

    public synchronized void setLicenseData(Date purchaseDate) {
        String deviceId = getDeviceId();
        if (deviceId == null) {
            Log.e(TAG, "no device id, the license can not be stored");
            return;
        }
        Properties license = new Properties();
        license.setProperty(KEY_DEVICE_ID, deviceId);
        license.setProperty(KEY_PURCHASE_TIME, Long.toString(purchaseDate.getTime()));
        FileOutputStream out = null;
        try {
            out = mCtx.openFileOutput(LICENSE_FILE, Context.MODE_PRIVATE);
            license.store(out, null);
        } catch (IOException e) {
            Log.e(TAG, "can not store the license", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public synchronized void invalidLicenseFile() {
        getLicenseFile().delete();
    }

    /** The purchase date, "" without a license. */
    public synchronized String getSubscriptionDate() {
        Properties license = readLicense();
        if (license == null || license.getProperty(KEY_PURCHASE_TIME) == null) {
            return "";
        }
        try {
            long time = Long.parseLong(license.getProperty(KEY_PURCHASE_TIME));
            return DateFormat.getDateInstance().format(new Date(time));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The stored order, null without a license. */
    public synchronized String readOrder() {
        Properties license = readLicense();
        if (license == null) {
            return null;
        }
        return license.getProperty(KEY_PURCHASE_TIME);
    }
}
