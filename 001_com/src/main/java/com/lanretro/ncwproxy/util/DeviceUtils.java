package com.lanretro.ncwproxy.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceUtils {

    private static final String SETTINGS_SYSTEM_DEVICE_ID_NAME = "com.lanretro.smrs.device.id";

    private static final String TAG = "Smrs";

    public static String getDeviceId(Context context) {
        String deviceId = Settings.System.getString(context
                .getContentResolver(), SETTINGS_SYSTEM_DEVICE_ID_NAME);
        if (TextUtils.isEmpty(deviceId)) {
            String imeiHash;
            try {
                TelephonyManager telephonyMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyMgr == null || telephonyMgr.getDeviceId() == null) {
                    imeiHash = UUID.randomUUID().toString();
                } else {
                    imeiHash = CommonUtil.getSHA(telephonyMgr.getDeviceId())
                            + "-" + UUID.randomUUID();
                }
                deviceId = stripDelims(imeiHash);
                Settings.System.putString(context.getContentResolver(),
                        SETTINGS_SYSTEM_DEVICE_ID_NAME, deviceId);
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "Unable to get deviceId", e);
            }
        }
        if (deviceId.indexOf(":") >= 0 || deviceId.indexOf("-") >= 0) {
            deviceId = stripDelims(deviceId);
        }
        return deviceId;
    }

    private static String stripDelims(String str) {
        StringBuilder newString = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch != '-' && ch != ':' && ch != ';' && ch != ' ') {
                newString.append(ch);
            }
        }
        return newString.toString();
    }
}
