package com.lanretro.ncwproxy.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.ncwproxy.smrs.collector.Collector;
import com.lanretro.ncwproxy.smrs.collector.CollectorSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmrsUtils {

	private static final String DAEMON_NAME = "smrsd";

	private static final Pattern PS_LINE_PATTERN = Pattern.compile("\\S+\\s+([0-9]+)\\s+([0-9]+)\\s+(?:\\S+\\s+)*(\\S+)$");

	public static long MAX_VERSION_NUMBER = 99999999;

	public static String DEFAULT_RES_PATH = "/com/lanretro/ncwproxy/smrs/";

	public static void notifyCloseSmrsd(Context context) {
		notifyNewVersion(context, MAX_VERSION_NUMBER);
	}

	public static void notifyNewVersion(Context context, long version) {
		Intent intent = new Intent("com.lanretro.ncw.smrsd.control");
		intent.putExtra("package", EncodePackage(context.getPackageName()));
		intent.putExtra("version", version);
		context.sendBroadcast(intent, "com.lanretro.starmoblie.permission.receive_ctrl");
	}

	public static void checkSmrsdState(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (action != null && !action.equals("android.intent.action.SMRS_LOGMONITOR")) {
			boolean ignoreDisabled = Collector.isStopAfterDisabled(context);
			boolean needCollector = Collector.getRealState(context);

			if (needCollector
					|| (!needCollector && !ignoreDisabled)) {
				if (CollectorSettings.canSmrsdRun(context)) {
					String updateSeq = LoaderUtil.getUpdateSeq(context);

					long updateSeqNumber = 0L;
					try {
						updateSeqNumber = Long.parseLong(updateSeq);
					} catch (NumberFormatException e) {
						Log.w("Smrs", "Get parselong exception when getUpdateSeq " + e);
					}
					if (needCollector) {
						notifyNewVersion(context, updateSeqNumber);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					// the collector state may have changed while waiting
					if (!Collector.getRealState(context) && (needCollector || ignoreDisabled)) {
						return;
					}
					if (!isSmrsdRunning(context)) {
						checkCacheDefaultSmrsd(context);
						runSmrsd(context);

					} else {
						CollectorSettings.setRunningSmrsd(context, Long.toString(CollectorSettings.getSmrsVersion(context)));
					}

				}
			} else {

				if (CollectorSettings.isCollectorRunningOnPackage(context.getPackageName(), context)) {
					notifyCloseSmrsd(context);
				}
			}
		}
	}

	public static void checkCacheDefaultSmrsd(Context context) {
		String defaultSmrsd = LoaderUtil.formCachePath(context, DAEMON_NAME);

		File file = new File(defaultSmrsd);
		if (!file.exists()) {
			String defaultSmrsdRes = DEFAULT_RES_PATH + DAEMON_NAME;
			InputStream is = LoaderUtil.class.getResourceAsStream(defaultSmrsdRes);
			LoaderUtil.moveFileStream(context, is, defaultSmrsd);
		}
	}

	public static void runSmrsd(Context context) {
		long lVersion = CollectorSettings.getSmrsVersion(context);

		Process process = null;
		try {
			String smrsPath = getSmrsdPath(context);
			String rulesPath = getRulefilePath(context);

			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			InputStream is;
			String defaultSmrsd = LoaderUtil.formCachePath(context, DAEMON_NAME);
			File file = new File(defaultSmrsd);
			if (file.exists()) {
				is = new FileInputStream(defaultSmrsd);
			} else {
				String defaultSmrsdRes = "/com/lanretro/ncwproxy/smrs/" + DAEMON_NAME;
				is = LoaderUtil.class.getResourceAsStream(defaultSmrsdRes);
			}

			LoaderUtil.moveFileStream(context, is, smrsPath);
			process = Runtime.getRuntime().exec("chmod 777 " + smrsPath);
			process.waitFor();

			LoaderUtil.formCachePath(context, "smrs_rules.dat");

			file = new File(rulesPath);
			if (!file.exists()) {
				String defulatRules = "/com/lanretro/ncwproxy/smrs/" + "smrs_rules.dat";
				is = LoaderUtil.class.getResourceAsStream(defulatRules);
				LoaderUtil.moveFileStream(context, is, rulesPath);
			}

			String lockPath = getLockfilePath(context);
			File logDir = getLogItemDir(context);

			String isReStartMonitorFlag = "0";
			if (Collector.isRecoverFromForceStop(context)) {
				isReStartMonitorFlag = "1";
			}

			String reportIntentFlag = "0";
			if (CollectorSettings.getBroadCastIntentEnable(context)) {
				reportIntentFlag = "1";
			}

			// release the chmod process before starting the daemon
			if (process != null) {
				try {
					Destroy(process);
				} catch (Exception e) {
				}
			}

			String[] cmd = new String[]{"./smrsd",
					lockPath,
					rulesPath,
					isReStartMonitorFlag,
					logDir.getPath(),
					context.getPackageName(),
					Long.toString(lVersion),
					reportIntentFlag,
					Long.toString(CollectorSettings.getBatteryDownUnits(context))};
			File dir = getSmrsBinPath(context);
			process = Runtime.getRuntime().exec(cmd, null, dir);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							process.getInputStream()),
					8192);

			String line = reader.readLine();
			if (line != null) {
				Log.w("Smrs", "run Smrsd:" + line);
			}
		} catch (Throwable e) {
			Log.w("Smrs", "run Smrsd fail", e);
			return;
		} finally {
			if (process != null) {
				try {
					Destroy(process);
				} catch (Exception e) {
				}
			}
		}

		CollectorSettings.setRunningSmrsd(context, Long.toString(lVersion));
	}

	public static void killSmrsd(Context context) {
		Process process = null;

		Log.d("Smrs", "try to kill smrsd ");
		try {
			String lockFilePath = getLockfilePath(context);
			File lockFile = new File(lockFilePath);

			process = Runtime.getRuntime().exec("ps");
			process.waitFor();

			if (process.exitValue() == 0) {

				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();

					Matcher ma = PS_LINE_PATTERN.matcher(line);
					if (ma.matches()) {
						int pid = Integer.parseInt(ma.group(1));
						String cmdLine = ma.group(3);
						if (cmdLine.contains(DAEMON_NAME) || (cmdLine.contains("/system/bin/logcat"))) {
							android.os.Process.killProcess(pid);
						}
					}
				}
				reader.close();
			}
			lockFile.delete();
		} catch (java.io.IOException e) {
			CommonUtil.logw("get exception:" + e);

		} catch (InterruptedException e) {
			CommonUtil.logw("get exception:" + e);

		} finally {
			if (process != null) {
				try {
					Destroy(process);
				} catch (Exception e) {
				}
			}

		}
	}

	public static String getAppID(Context context) {

		String firstString = "";

		Process process = null;
		try {
			String lockFilePath = getLockfilePath(context);
			File lockFile = new File(lockFilePath);

			process = Runtime.getRuntime().exec("ps");
			process.waitFor();

			if (process.exitValue() == 0) {

				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();

					String[] split = line.split("\\s+");
					for (int i = 0; i < split.length; ++i) {
						if (i == 0) {
							firstString = split[i];
						}
						if (split[i].equals(context.getPackageName())) {
							return firstString;
						}

					}

				}
				reader.close();
			}

			lockFile.delete();

		} catch (java.io.IOException e) {
			CommonUtil.logw("get IOException:" + e);
			return null;

		} catch (InterruptedException e) {
			CommonUtil.logw("get InterruptedException:" + e);
			return null;

		} finally {
			if (process != null) {
				try {
					Destroy(process);
				} catch (Exception e) {
				}
			}
		}
		return null;

	}

	public static boolean isSmrsdRunning(Context context) {

		Process process = null;

		String appID = getAppID(context);

		try {

			process = Runtime.getRuntime().exec("ps " + DAEMON_NAME);
			process.waitFor();

			if (process.exitValue() == 0) {

				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.contains(DAEMON_NAME)) {
						if (appID == null) {
							return true;
						}
						if (line.contains(appID)) {
							return true;
						}

					}
				}
				reader.close();
			}

		} catch (java.io.IOException e) {
			CommonUtil.logw("get IOException:" + e);
			return false;

		} catch (InterruptedException e) {
			CommonUtil.logw("get InterruptedException:" + e);
			return false;

		} finally {
			if (process != null) {
				try {
					Destroy(process);
				} catch (Exception e) {
				}
			}

		}
		return false;
	}

	public static String getRulefilePath(Context context) {
		File dir = getSmrsBinPath(context);
		File file = new File(dir, "smrs_rules.dat");
		return file.getPath();
	}

	public static String getLockfilePath(Context context) {
		File dir = getSmrsBinPath(context);
		File file = new File(dir, DAEMON_NAME + ".lock");
		return file.getPath();
	}

	public static String getSmrsdPath(Context context) {
		File dir = getSmrsBinPath(context);
		File file = new File(dir, DAEMON_NAME);
		return file.getPath();
	}

	private static File getSmrsBinPath(Context context) {
		return context.getDir("smrs_bin", Context.MODE_PRIVATE);
	}

	public static void removeSmrsd(Context context) {
		try {
			File dir = getSmrsBinPath(context);
			File[] files = dir.listFiles();
			for (File f : files) {
				f.delete();
			}

		} catch (Throwable t) {

		}
	}

	public static File getLogItemDir(Context context) {
		File dir = context.getDir("log_item", Context.MODE_PRIVATE);
		return dir;
	}

	// Maps every character except '.' to (219 - c)
	public static String EncodePackage(String pkgName) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < pkgName.length(); ++i) {
			char c = pkgName.charAt(i);
			if (c == '.') {
				sb.append('.');
			} else {
				sb.append((char) (219 - c));
			}
		}
		return sb.toString();
	}

	private static void Destroy(Process process) {
		InputStream inputStream = process.getInputStream();
		OutputStream outputStream = process.getOutputStream();
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}
	}

}
