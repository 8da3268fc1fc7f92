package com.lanretro.licensemanager;

import android.content.Context;
import android.util.Log;

import com.lanretro.monitor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the build's licence configuration from res/raw/config: the store the build is sold
 * through, its SKU and the store's public key that purchases are signed against.
 */
public class LicenseConfigLoader {
    private static final String TAG = "LicenseConfigLoader";

    public enum LicenseType {
        AM_INAPP,
        SAMSUNG_IAB,
        AMAZON_IAB
    }

    private final Properties mConfig = new Properties();

    public LicenseConfigLoader(Context context) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.config);
            mConfig.load(in);
        } catch (Exception e) {
            Log.e(TAG, "can not read the licence config", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String getLicenseType() {
        return mConfig.getProperty("license_type", "").trim();
    }

    public String getSku() {
        return mConfig.getProperty("sku", "").trim();
    }

    public String getPublicKey() {
        return mConfig.getProperty("public_key", "").trim();
    }
}
