/*
 * Turns the collector's debug mode on or off and, when a matching config file is in the app's
 * external files directory, overrides the collect and upload intervals, the server URL and the
 * record limit. loadDebugConfig fills the given CollectorArgument and also saves the values
 * through CollectorSettings. The first matching file that parses fully is applied. If no .cltcfg
 * file exists, debug is switched off.
 */
package com.lanretro.smrs.collector;

import android.content.Context;
import android.os.Environment;

import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.starmobile.ncw_if.CollectorArgument;
import com.lanretro.util.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.security.NoSuchAlgorithmException;

public final class CollectorDebug {
	private final static String TAG = "Smrs";
	// SHA digest of the expected debug config file name
	private static final String DIGEST = "D1:08:90:7D:42:37:DC:E8:28:14:26:89:31:D2:B9:1B:B0:6E:DF:84";

	public static void loadDebugConfig(final Context ctx,
			final CollectorArgument collectorArgs) {
		final boolean dbDebug = CollectorSettings.isDebug(ctx);

		// without external storage keep the stored debug setting
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			collectorArgs.debug = dbDebug;
			return;
		}

		final FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String filename) {
				// The pattern accepts names such as abc.cltcfg; because \S+ forbids whitespace and
				// needs at least one character, the part before the dot is never empty.
				return filename.matches("\\S+\\.cltcfg");
			}
		};
		try {

			final File dir = ctx.getExternalFilesDir(null);
			final File[] files = dir == null ? null : dir.listFiles(filter);
			if (files != null && files.length > 0) {
				for (File file : files) {
					try {
						String name = file.getName();
						// Only the text before the first dot is hashed, e.g. "abc" for abc.cltcfg,
						// and compared with DIGEST; files that do not match are skipped silently.
						if (DIGEST.equals(CommonUtil.getSHA(name.substring(0,
								name.indexOf("."))))) {
							final BufferedReader br = new BufferedReader(
									new FileReader(file), 256);
							int collectDuration = Integer.valueOf(br
									.readLine());
							int uploadDuration = Integer
									.valueOf(br.readLine());
							String url = br.readLine();
							int max_rec = Integer.valueOf(br.readLine());

							// the fifth line is read and ignored
							br.readLine(); 
							collectorArgs.debug = true;
							CollectorSettings.setDebug(ctx, true);

							// When alarm duration is changed restart alarm
							// service
							Boolean modifiedTimer = false;
							// A zero or negative duration leaves the current value unchanged. Any
							// change to a positive value flags the alarms for a restart broadcast.
							if (collectDuration > 0) {
								if (collectorArgs.collectDuration != collectDuration) {
									modifiedTimer = true;
								}
								collectorArgs.collectDuration = collectDuration;
							}

							if (uploadDuration > 0) {
								if (collectorArgs.uploadDuration != uploadDuration) {
									modifiedTimer = true;
								}
								collectorArgs.uploadDuration = uploadDuration;
							}

							if (modifiedTimer) {
								CommonUtil.logi(TAG, "Modified duration alarm:"
										+ "c:" + collectDuration + "u:"
										+ uploadDuration);
								CollectorUtils.broadcast(ctx,
										CollectorConstants.ACTION_ALARM_ISSUE);
							}

							if (collectDuration > 0) {
								collectorArgs.collectDuration = collectDuration;
							}

							if (uploadDuration > 0) {
								collectorArgs.uploadDuration = uploadDuration;
							}

							collectorArgs.url = url;
							
							if (collectDuration>0) {
								
								// Example: collectDuration 1 gives 60,000 ms. If the stored
								// minimum is larger, it is lowered to 30,000 ms.
								if (collectDuration*60*1000 < CollectorSettings.getMinCollectInterval(ctx)) {
									CollectorSettings.setMinCollectInterval(ctx, collectDuration*30*1000);
								}
							}

							// A URL of five characters or fewer is kept in collectorArgs but is
							// not saved.
							if (url != null && url.length() > 5) {
								CollectorSettings.setCollectorUrl(ctx, url);
							}

							collectorArgs.max_rec = max_rec;
							if (max_rec > 0) {
								CollectorSettings
										.setMaxCollectRecordsCount(ctx,
												max_rec);
							}
							// The log line appears only if debug was off in settings before this
							// call.
							if (!dbDebug) {
								CommonUtil
										.logi(TAG,
												"Debug file loaded! Collect Duration:"
														+ collectDuration
														+ " mins, "
														+ "upload interval:"
														+ uploadDuration
														+ " mins, "
														+ "maxium records:"
														+ max_rec
														+ " traceview="
														+ collectorArgs.traceview);
							}
							return;
						}
					} catch (NoSuchAlgorithmException nse) {
						CommonUtil.logi(TAG,
								"Fail to get SHA-1 algorithm", nse);
					} catch (Throwable io) {
						CommonUtil.logi(TAG, "Load config fail", io);
					}
				}
			} else {
				CommonUtil.logi(TAG, "No debug file found! Set debug to false");
				collectorArgs.debug = false;
				CollectorSettings.setDebug(ctx, false);
			}
		} catch (Throwable e) {
			CommonUtil
					.logi(TAG, "Debug file load exception:" + e.getMessage(), e);
		}
	}

}
