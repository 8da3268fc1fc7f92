/*
 * Produces a per-device identifier that persists in system settings. A stored value is reused;
 * otherwise one is built from a SHA of the telephony device id plus a random UUID (or a UUID alone
 * when no telephony id is available), stripped of delimiters and written back. getDeviceId strips
 * delimiters from whatever it returns.
 */
package com.lanretro.smrs.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanretro.util.CommonUtil;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceUtils {
	public static final String SETTINGS_SYSTEM_DEVICE_ID_NAME = "com.lanretro.smrs.device.id";

	private static final String TAG = "Smrs";

	public static String getDeviceId(Context context){

		String deviceId  = Settings.System.getString(context.getContentResolver(), SETTINGS_SYSTEM_DEVICE_ID_NAME);
		// This if governs the whole try block, so a new id is generated and stored only when the
		// setting is empty or absent.
		if (TextUtils.isEmpty(deviceId))
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			if(tm != null && tm.getDeviceId() != null){
				String telephonyId = tm.getDeviceId();
				// The random UUID makes every generation different even on the same device, so the
				// stored copy is what keeps the id stable across calls.
				deviceId = CommonUtil.getSHA(telephonyId) + "-" + UUID.randomUUID();
			}else{
				deviceId = UUID.randomUUID().toString();
			}

			deviceId = stripDelims(deviceId);
			Settings.System.putString(context.getContentResolver(), SETTINGS_SYSTEM_DEVICE_ID_NAME, deviceId);

		} catch (NoSuchAlgorithmException e) {
			CommonUtil.logi("Unable to get deviceId", e);
		}

		// A previously stored id may still contain delimiters
		if (deviceId.indexOf(":")>=0 || deviceId.indexOf("-")>=0)
			deviceId = stripDelims(deviceId);

		return deviceId;
	}

	/**
	 * Drops every '-', ':', ';' and space and keeps the rest in order; for example "ab-c:d e"
	 * becomes "abcde".
	 */
	private static String  stripDelims(String id)
	{
		StringBuilder sb = new StringBuilder();
    	for (int i = 0; i < id.length(); ++i)
    	{
    		char c = id.charAt(i);
    		if (c != '-' && c != ':' && c != ';' && c != ' ')
    			sb.append(c);
    	}

    	return sb.toString();
	}

}
