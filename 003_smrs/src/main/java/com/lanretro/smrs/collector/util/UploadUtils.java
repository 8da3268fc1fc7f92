/*
 * Helpers that decide whether collected runtime and package inventory rows are waiting to be
 * uploaded, delete them afterwards, and track the SIM through a stored hash of the subscriber ID.
 * Every check and delete goes through the provider returned by LocalContentProvider.
 * hasInventoryData also reports data when isIMSIChanged finds a hash different from the one
 * saveImsi last stored, and it keeps doing so until saveImsi stores the current hash.
 * doesAlreadyUploadedInTimeslot reads the last upload time setting to hold back uploads within the
 * configured interval.
 */
package com.lanretro.smrs.collector.util;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanretro.smrs.collector.data.inventory.SmrsAndroidPackageData;
import com.lanretro.smrs.collector.data.runtime.SmrsAndroidRuntimeInfo;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.provider.CollectorDataProvider;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.util.SmrsUtils;
import com.lanretro.util.CommonUtil;

import java.security.NoSuchAlgorithmException;

public class UploadUtils {
	public static void clearSavedRuntimeData(Context ctx, boolean isWifi) {
		CollectorDataProvider provider = LocalContentProvider.getContentProvider(ctx);
		// A null selection removes every runtime row, whatever its age.
		provider.delete(SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, null, null);
	}
	
	public static boolean hasRuntimeInfoData(Context ctx) {
		CollectorDataProvider provider = LocalContentProvider.getContentProvider(ctx);
		// Counts only rows whose time is at or after the expiry cutoff from CollectorUtils, so
		// older rows alone never make this return true.
		Cursor cursor = provider.query(SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, null, "time>=?",
				new String[] { String.valueOf(CollectorUtils.getTimeCollectorDataExpiredBefore(ctx)) }, null);
		try {
			// The count is read before the finally block closes the cursor, and a null cursor
			// counts as no data.
			return cursor != null && cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static void clearSavedInventoryData(Context ctx, boolean isWifi) {
		CollectorDataProvider provider = LocalContentProvider.getContentProvider(ctx);
		provider.delete(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, null, null);
	}
	
	public static boolean hasInventoryData(Context ctx) {
		CollectorDataProvider provider = LocalContentProvider.getContentProvider(ctx);
		Cursor cursor = provider.query(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, null, null, null, null);
		try {
			// Pending rows or a changed SIM both count as data to send; because of the
			// short-circuit, the IMSI check runs only when the table is empty.
			return (cursor != null && cursor.getCount() > 0) || isIMSIChanged(ctx);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static void saveImsi(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);		
		String imsi = tm.getSubscriberId();
		// With no subscriber ID available, the previously stored hash is left as it was.
		if (imsi != null) {
			try {
				// Only the hash is kept, under the setting key "imsi", which is the value
				// isIMSIChanged compares against.
				String imsiHash = CommonUtil.getSHA(imsi);
				CollectorUtils.writeSettingString(ctx, "imsi", imsiHash);
			} catch (NoSuchAlgorithmException e) {
				SmrsUtils.log(null, Log.INFO, "Smrs",
						"NoSuchAlgorithmException: "+e);
			}
		}
	}
	
	public static boolean isIMSIChanged(Context ctx) {
		boolean isIMSIChanged = false;
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service the result stays false.
		if (tm != null) {
			String imsi = tm.getSubscriberId();
			// The empty default means no hash has been saved yet.
			String oldImsiHash = CollectorUtils.readSettingString(ctx, "imsi", "");
			if (imsi == null) {
				// SIM ID now unavailable: this counts as a change only if a hash was stored
				// earlier, so never stored and still absent is no change.
				if (!TextUtils.isEmpty(oldImsiHash)) {
					isIMSIChanged = true;
				}
			} else {
				String current;
				try {
					// Unlike saveImsi, a missing hash algorithm here is not logged and swallowed
					// but propagates as a RuntimeException.
					current = CommonUtil.getSHA(imsi);
				} catch (NoSuchAlgorithmException e) {
					throw new RuntimeException("Oops, your system does not support SHA-1??????");
				}

				// Hashes are compared rather than raw IDs, since only the hash is ever stored.
				if (!current.equals(oldImsiHash)) {
					isIMSIChanged = true;
				}
			}
		}
		return isIMSIChanged;
	}

	public static boolean doesAlreadyUploadedInTimeslot(final Context ctx, CommandArgument args) {
		// The default of -1 means no upload has been recorded, and then this never reports the
		// slot as used.
		long lastTime = CollectorUtils.readSettingLong(ctx, "op_last_uploadtime", -1L);
		if (lastTime >= 0) {
			// uploadDuration is in minutes, so 30 adds 30*60*1000 = 1,800,000 ms and lastTime
			// becomes the end of the current timeslot.
			lastTime += args.mCollectorArgs.uploadDuration * 60 * 1000;
			long current = System.currentTimeMillis();
			// Reports the slot as used only if its end is at least 10 s away; with a 30-minute
			// duration and now 29 min 55 s after the last upload, 5 s remain, so this returns
			// false.
			if (lastTime > current && (lastTime - current) >= 10 * 1000) {
				SmrsUtils.log(null, Log.INFO, "Smrs", "interval:" + ((lastTime - current) / 1000), null);
				return true;
			}
		}
		return false;
	}
}
