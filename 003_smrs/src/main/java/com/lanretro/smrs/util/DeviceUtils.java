/*
 * Returns a device identifier kept in system settings, creating and storing one on first use. The
 * new value is a hash of the telephony device ID plus a random UUID, or a UUID alone when no
 * telephony ID is available. Dashes, colons, semicolons and spaces are removed before it is
 * stored.
 */
package com.lanretro.smrs.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.util.CommonUtil;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceUtils {
	private static final String TAG = "Smrs";
	public static final String SETTINGS_SYSTEM_DEVICE_ID_NAME = "com.lanretro.smrs.device.id";

	public static String getDeviceId(Context ctx) {
		String deviceId = Settings.System.getString(ctx.getContentResolver(), SETTINGS_SYSTEM_DEVICE_ID_NAME);

		if (TextUtils.isEmpty(deviceId)) {
			try {
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				String id;
				if (tm == null || tm.getDeviceId() == null) {
					id = UUID.randomUUID().toString();
				} else {
					String androidId = tm.getDeviceId();
					// The random UUID suffix keeps two devices that report the same telephony ID
					// apart.
					id = CommonUtil.getSHA(androidId) + '-' + UUID.randomUUID();
				}
				// Removes separators, e.g. a UUID such as 123e4567-e89b-... becomes
				// 123e4567e89b....
				deviceId = stripDelims(id);
				Settings.System.putString(ctx.getContentResolver(), SETTINGS_SYSTEM_DEVICE_ID_NAME, deviceId);
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, "Unable to get deviceId", e);
			}
		}

		// A stored value that still holds ':' or '-' is stripped on every read, without rewriting
		// the setting.
		if (deviceId.indexOf(':') >= 0 || deviceId.indexOf('-') >= 0) {
			deviceId = stripDelims(deviceId);
		}
		return deviceId;
	}

	private static String stripDelims(String id) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < id.length(); i++) {
			char ch = id.charAt(i);
			if (ch != '-' && ch != ':' && ch != ';' && ch != ' ') {
				builder.append(ch);
			}
		}
		return builder.toString();
	}
}
