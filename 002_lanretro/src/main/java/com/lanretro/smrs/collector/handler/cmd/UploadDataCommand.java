/*
 * Decides whether collected device data is due for upload, checks network conditions, writes the
 * data into a binary file, zips it and posts the zip to a collector URL. execute optionally stops
 * the APK submission thread, then hands off to uploadData, which runs a series of gates and
 * returns early at the first one that fails. uploadData calls isDesperateWithUploading,
 * getCollectorUrl and buildSmrsAndroidData along the way. CollectorSettings holds the shared state
 * read and written here: last successful upload time, the max collect record count and per-network
 * uploaded byte totals. Once the try block in uploadData is entered, its finally block deletes the
 * raw and zipped files and clears the StringIndexHelper cache.
 */
package com.lanretro.smrs.collector.handler.cmd;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanretro.smrs.cloud.SmrsCloudSettings;
import com.lanretro.smrs.cloud.SmrsDataUploader;
import com.lanretro.smrs.collector.CollectorProxy;
import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.data.BinaryHandler;
import com.lanretro.smrs.collector.data.DataWriter;
import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.collector.util.UploadUtils;
import com.lanretro.smrs.model.extra.StringIndexHelper;
import com.lanretro.starmobile.apksubmit.ApkIntentHandle;
import com.lanretro.starmobile.apksubmit.ApkUploader;
import com.lanretro.starmobile.ncw_if.CollectorArgument;
import com.lanretro.util.CommonUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Class to upload data command.
 */
public class UploadDataCommand extends CollectorCommand {

	/**
	 * Set only by the constructor; true when this command was triggered by a wifi state change,
	 * and passed on to the file builder and to the saved-data clearing calls.
	 */
	private boolean mWifiStateChange;

	public UploadDataCommand(boolean wifiStateChange) {
		mWifiStateChange = wifiStateChange;
	}

	/**
	 * The APK submission thread is stopped only when the trigger was a wifi change and wifi is now
	 * down; the upload attempt follows in either case.
	 */
	@Override
	protected void execute(Context context, CommandArgument cmdArg) {
		// Wifi state changed and wifi is no longer connected: stop the APK submission thread.
		if (mWifiStateChange && !ApkUploader.isWifiConnected(context)) {
			ApkIntentHandle handle = ApkIntentHandle.getInstance();
			handle.stopThread();
		}
		uploadData(context, mWifiStateChange, cmdArg);

	}

	/**
	 * Returns the stored collector url while it is still valid, otherwise the url from the
	 * command argument (replaced by the default url if it does not look like an http url).
	 */
	private String getCollectorUrl(Context context, CommandArgument cmdArg) {
		String collUrl = CollectorSettings.getCollectorUrl(context);
		long collUrlValidTime = CollectorSettings.getCollectorUrlValidTime(context);
		// The stored URL is kept only when it is non-null and its valid time lies strictly in the
		// future; a valid time of 0, or one already passed, falls back to the command argument.
		if (collUrl == null || collUrlValidTime <= 0 || collUrlValidTime <= System.currentTimeMillis()) {
			if (!cmdArg.mCollectorArgs.url.toLowerCase().contains("http")) {
				cmdArg.mCollectorArgs.url = CollectorSettings.DEFAULT_COLLECTOR_URL;
			}
			collUrl = cmdArg.mCollectorArgs.url;
		}
		return collUrl;
	}

	private void uploadData(Context context, boolean wifiStateChange, CommandArgument cmdArg) {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		boolean wifiAvail = CommonUtil.isWifiAvailable(context);
		boolean uploadWifiFirst = CollectorSettings.isUploadOnlyOnWifi(context);
		boolean isFirstUpload = false;
		// A last success time of zero or below means no upload has ever succeeded.
		if (CollectorSettings.getLastSuccessUploadTime(context) <= 0) {
			isFirstUpload = true;
			log(context, Log.INFO, "Is first upload.");
		}
		// Besides answering, this call resets a missing or future last success time to now, so the
		// value read just below can differ from the one tested above.
		boolean isDesperateUpload = isDesperateWithUploading(context);
		if (isDebug())
			log(context, Log.INFO, "WifiAvail: " + wifiAvail + " UploadWifiFirst: " + uploadWifiFirst + " Desperate: " + isDesperateUpload);

		boolean shouldUpload = false;
		long lastUpload = CollectorSettings.getLastSuccessUploadTime(context);
		long now = System.currentTimeMillis();
		CollectorArgument cArg = CollectorProxy.getCollectorArgument(context);
		// uploadDuration is taken in minutes, less one as slack: with 60, an upload is due once
		// more than 59 minutes (3,540,000 ms) have passed.
		if (now - lastUpload > (cArg.uploadDuration - 1) * 60 * 1000) {
			shouldUpload = true;
		}
		// A first upload is forced even though the reset above can make the elapsed time zero.
		if (isFirstUpload || shouldUpload) {
			shouldUpload = true;
		} else {
			shouldUpload = false;
		}

		if (shouldUpload) {
			// Under a wifi-only policy, a missing wifi link is tolerated only when uploading is
			// desperate, some network exists and the phone is not roaming; without that policy any
			// network suffices.
			if (uploadWifiFirst) {
				if (!wifiAvail) {
					// No wifi available, abort it.
					if (!isDesperateUpload) {
						log(context, Log.DEBUG, "SMRS upload aborted: no WIFI available.");
						return;
					}
					if (!CommonUtil.isNetworkAvailable(context)) {
						// No network available, abort it.
						if (isDebug())
							log(context, Log.INFO, "SMRS upload aborted: no network available(already desperate!)");
						return;
					}
					if (isDebug())
						log(context, Log.INFO, "Last successful upload is too long ago:" + getLastUploadDays(context) + " days.Try all network...");
					TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (mTelephonyManager.isNetworkRoaming()) {
						// it is roaming, abort.
						log(context, Log.INFO, "it is roaming.");
						return;
					}
				}
			} else {
				if (!CommonUtil.isNetworkAvailable(context)) {
					// No network available, abort it.
					log(context, Log.WARN, "SMRS Upload aborted: no network available.");
					return;
				}
			}
			String dataFileName;
			File dataFile = null;
			File zipDataFile = null;
			boolean remote = false;
			try {

				// Desperate uploads skip the per-timeslot limit.
				if (!isDesperateUpload && UploadUtils.doesAlreadyUploadedInTimeslot(context, cmdArg)) {
					log(context, Log.DEBUG, "Already uploaded in this time slot! Return!");
					return;
				}

				long lastCollect = CollectorSettings.getLastCollect(context);
				if (lastCollect <= 0) {
					log(context, Log.DEBUG, "Collecting has not been performed yet! Return!");
					return;
				}
				// At least one of the two kinds of saved data must exist, or there is nothing to
				// send.
				if (!UploadUtils.hasInventoryData(context) && !UploadUtils.hasRuntimeInfoData(context)) {
					log(context, Log.DEBUG, "There is no runtime or inventory data! Return!");
					return;
				}

				if (isDebug())
					log(context, Log.INFO, "Building SMRS upload data ...");

				// Null means writing the raw file failed.
				dataFile = buildSmrsAndroidData(context, wifiStateChange);
				if (dataFile == null) {
					log(context, Log.INFO, "SMRS data building failed...");
					return;
				}
				dataFileName = dataFile.getPath();
				// The zip sits beside the raw file with ".zip" appended, so the finally block can
				// delete both.
				zipDataFile = new File(dataFileName + ".zip");
				DataWriter.zip(dataFile, zipDataFile);
				long zipSize = zipDataFile.length();

				// adjust the max collect data size according to the zip file size.
				if (zipSize >= 1024 * 1024 * 5) {
					log(context, Log.INFO, "Upload zip file size is too large:" + zipSize / 1024 + " K reduce maxCollect by 7");
					long value = CollectorSettings.getMaxCollectRecordsCount(context) - 7;
					if (value < 12L) {
						value = 12L;
					}
					CollectorSettings.setMaxCollectRecordsCount(context, value);

					// No allow to the data zip file size over 10M
					if (zipSize >= 1024 * 1024 * 10) {
						log(context, Log.INFO, "Upload file size is too large(>=10M).Optimize storage and abort!");
						CollectorProxy.GetInstance().optimizeStorage(context);
						return;
					}
				}
				if (isDebug())
					log(context, Log.INFO, "Upload data built!Begin uploading... Raw:" + dataFile.length() + " bytes, Zipped:" + zipDataFile.length() + " bytes");

				// In debug builds a copy of the zip is kept under a "collector" folder on mounted
				// external storage.
				if (isDebug()) {
					String externalStorageState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
						File sdcard = Environment.getExternalStorageDirectory();
						File collectorDir = new File(sdcard, "collector");
						if (!collectorDir.exists()) {
							collectorDir.mkdir();
						}
						CollectorUtils.transferFile(zipDataFile, new File(collectorDir, zipDataFile.getName()));
					}
				}

				// Set before the network call, so the finally block sends the uploaded
				// notification whether the upload succeeds, fails or throws.
				remote = true;

				SmrsCloudSettings settings = new SmrsCloudSettings();
				settings.setCompress(true);
				settings.setUrl(getCollectorUrl(context, cmdArg));

				SmrsDataUploader uploader = new SmrsDataUploader(settings);
				if (isDebug())
					log(context, Log.INFO, "Uploading using url:" + settings.getUrl());
				// Byte totals are booked to wifi or mobile according to wifi availability sampled
				// at the start, not at upload time.
				if (uploader.upload(zipDataFile, context)) {
					log(context, Log.INFO, "SMRS data sucessfully uploaded!");
					if (wifiAvail) {
						CollectorSettings.addDataUploadedWifi(context, zipSize);
					} else {
						CollectorSettings.addDataUploadedMobile(context, zipSize);
					}
					// Success restores the record limit to at least 12 after any earlier
					// reductions.
					if (CollectorSettings.getMaxCollectRecordsCount(context) < 12L) {
						CollectorSettings.setMaxCollectRecordsCount(context, 12L);
					}

					CollectorSettings.setLastSuccessUploadTime(context, System.currentTimeMillis());

					// Remember the last upload IMSI.
					UploadUtils.saveImsi(context);

					// The SMRS data is successfully uploaded now.
					UploadUtils.clearSavedRuntimeData(context, wifiStateChange);
					// Saved runtime and inventory data are cleared only after a successful upload,
					// so a failure leaves them to be sent next time.
					UploadUtils.clearSavedInventoryData(context, wifiStateChange);

					// remove the last device binary after the successful upload.
					BinaryHandler.removeBinary(context, "lastDevice");
				} else {
					log(context, Log.ERROR, "Failed to upload to url:" + cmdArg.mCollectorArgs.url);
				}

				if (isDebug()) {
					// Days since the first collect, as a fraction, used for the debug daily
					// average.
					double runningDays = ((double) (System.currentTimeMillis() - CollectorSettings.getFirstCollect(context))) / (24 * 3600 * 1000);
					long wifiUploadedKb = CollectorSettings.getDataUploadedWifi(context) / 1024;
					long mobileUploadedKb = CollectorSettings.getDataUploadedMobile(context) / 1024;
					double kbPerDay = ((double) ((wifiUploadedKb + mobileUploadedKb) / 1024)) / runningDays;
					String daysFormat = String.format("Upload Stats:running days %1$.2f,WIFI:%2$d KB,Mobile:%3$d KB,Daily average:%4$.2f KB", runningDays, wifiUploadedKb, mobileUploadedKb,
							kbPerDay);
					log(context, Log.INFO, daysFormat);
				}
			} catch (IOException e) {
				// Errors are logged and swallowed; the command itself never fails outward.
				log(context, Log.ERROR, "Upload IOException: " + e.getMessage(), e);
			} catch (Throwable e) {
				log(context, Log.ERROR, "Upload error: " + e.getMessage(), e);
			} finally {
				if (remote)
					CollectorUtils.notifyCollectorDataUploaded(context);

				// Delete intermediate bin and SMRS data files
				if (dataFile != null && dataFile.exists())
					dataFile.delete();
				if (zipDataFile != null && zipDataFile.exists()) {
					zipDataFile.delete();
				}
				StringIndexHelper.clearCache();
			}
		}

	}

	private String getDateStr() {
		// Second resolution with Locale.US, so names use ASCII digits whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		return sdf.format(new Date());
	}

	private boolean isDesperateWithUploading(Context context) {
		// If the device uptime is less than 10 mins, can not do the desperate uploading.
		if (SystemClock.elapsedRealtime() <= 10 * 60 * 1000)
			return false;

		long lastUpload = CollectorSettings.getLastSuccessUploadTime(context);
		long now = System.currentTimeMillis();
		// lastUpload > now happens when time of the device has been changed.
		if (lastUpload <= 0 || lastUpload > now) {
			CollectorSettings.setLastSuccessUploadTime(context, now);
			return false;
		}
		// Whole days, rounded down: with a wait of 3 days, 3.2 days since the last success gives
		// 3, and 3 >= 3 makes the upload desperate.
		long diff = (now - lastUpload) / (1000 * 3600 * 24);
		long desperateDays = CollectorSettings.getMobileUploadWaitDays(context);
		return diff >= desperateDays;
	}

	/**
	 * Used only for logging; returns 0 when the last success time is unset or in the future.
	 */
	private int getLastUploadDays(Context context) {
		int diff = 0;
		long lastUpload = CollectorSettings.getLastSuccessUploadTime(context);
		long now = System.currentTimeMillis();
		// lastUpload > now happens when time of the device has been changed.
		if (lastUpload > 0 && lastUpload <= now) {
			diff = (int) ((now - lastUpload) / (1000 * 3600 * 24));
		}
		return diff;
	}

	// SMRS data includes required binary data as well as other additional data.
	private File buildSmrsAndroidData(Context context, boolean wifiConnected) {
		// Two builds in the same second share a name, so any existing file is deleted first.
		String smrsDataFileName = "smrs-" + getDateStr() + ".bin";
		File file = context.getFileStreamPath(smrsDataFileName);
		if (file.exists())
			file.delete();

		FileOutputStream out = null;
		try {
			// openFileOutput writes into the same app-private directory that getFileStreamPath
			// points to, so the returned File names the file just written.
			out = context.openFileOutput(smrsDataFileName, Context.MODE_PRIVATE);
			DataOutputStream dataOut = new DataOutputStream(out);
			// Whether the IMSI changed since the last successful upload is passed into the data
			// writer.
			DataWriter.writeAllData(dataOut, UploadUtils.isIMSIChanged(context), context);
			dataOut.flush();
			dataOut.close();
		} catch (FileNotFoundException e) {
			log(context, Log.INFO, "get FileNotFoundException .");
			// A null return makes uploadData log and stop before zipping.
			return null;
		} catch (IOException e) {
			log(context, Log.INFO, "get IOException .");
			return null;
		} finally {
			if (out != null) {
				try {
					// Closing again after dataOut.close() covers the case where writing threw
					// before that close ran.
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return file;
	}

}
