package com.lanretro.smrs.collector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;
import android.os.SystemClock;

import com.lanretro.smrs.collector.data.inventory.SmrsAndroidPackageData;
import com.lanretro.smrs.collector.data.runtime.SmrsAndroidRuntimeInfo;
import com.lanretro.smrs.collector.handler.CollectorCommand;
import com.lanretro.smrs.collector.handler.CommandArgument;
import com.lanretro.smrs.collector.handler.cmd.CallLogChangeCommand;
import com.lanretro.smrs.collector.handler.cmd.CollectDataCommand;
import com.lanretro.smrs.collector.handler.cmd.InventoryChangeCommand;
import com.lanretro.smrs.collector.handler.cmd.LogMonitorItemCommand;
import com.lanretro.smrs.collector.handler.cmd.SmsChangeCommand;
import com.lanretro.smrs.collector.handler.cmd.TimeChangedCommand;
import com.lanretro.smrs.collector.handler.cmd.UploadDataCommand;
import com.lanretro.smrs.collector.provider.CollectorDataProvider;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.collector.util.SettingsUpdate;
import com.lanretro.smrs.collector.util.Updater;
import com.lanretro.smrs.util.SmrsUtils;
import com.lanretro.starmobile.apksubmit.ApkIntentHandle;
import com.lanretro.starmobile.ncw_if.CollectorArgument;
import com.lanretro.util.CommonUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public final class CollectorProxy {

	private static CollectorProxy s_inst = null; // singleton
	private CollectorArgument mCollectorArgs = new CollectorArgument();
	private static final long NATIVE_START_INTERVAL = 15 * 60 * 1000; // 15 min
	private HashMap<String, CollectorCommand> mCommandsExecWhenEnable = new HashMap<String, CollectorCommand>();
	private HashMap<String, CollectorCommand> mCommandsExecAlways = new HashMap<String, CollectorCommand>();
	private PowerManager.WakeLock lock = null;
	private String tracename = null;

	public static CollectorProxy GetInstance() {
		if (s_inst == null) {
			s_inst = new CollectorProxy();
		}
		return s_inst;
	}

	public void collectData(Context context) {
		Intent intent = new Intent("com.lanretro.smrs.collector.COLLECT_DATA");
		handleIntent(context, intent);
	}

	public void uploadData(Context context) {
		Intent intent = new Intent("com.lanretro.smrs.collector.UPLOAD_DATA");
		handleIntent(context, intent);

	}

	public void optimizeStorage(Context context) {
		LocalContentProvider
				.getContentProvider(context).delete(SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI,
													null,
													null);

		LocalContentProvider
				.getContentProvider(context).delete(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI,
													null,
													null);

		LocalContentProvider
				.getContentProvider(context).vacuum();
	}

	public long getNCWDBSize(Context context) {
		return CollectorDataProvider.getDatabaseSize(context);
	}

	private void checkIfAcquireLock(Context context, String action) {
		if (action != null
			&& (action.equals("com.lanretro.smrs.collector.COLLECT_DATA")
				|| action.equals("com.lanretro.smrs.collector.UPLOAD_DATA") || action
						.equals("android.net.conn.CONNECTIVITY_CHANGE"))) {
			lock =
					((PowerManager) context.getSystemService(Context.POWER_SERVICE))
							.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Smrs");
			lock.setReferenceCounted(true);
			lock.acquire();
		}
	}

	private void tryReleaseLock() {
		if (lock != null) {
			lock.release();
			lock = null;
		}
	}

	public void handleIntent(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= 7 && intent != null
			&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			CommonUtil.setAppContext(context);
			ApplicationInfo ainfo = context.getApplicationInfo();
			if (ainfo != null
				&& (ainfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				CommonUtil.logi("Smrs", "NCW is not working when installed to SD card!");
			} else {

				loadDebugConfig(context);
				String action = intent.getAction();
				if (mCollectorArgs.debug && mCollectorArgs.traceview) {
					if (action != null) {
						if (action.equals("com.lanretro.smrs.collector.COLLECT_DATA")) {
							tracename = "C" + System.currentTimeMillis() / 1000;
						} else if (action.equals("com.lanretro.smrs.collector.UPLOAD_DATA")) {
							tracename = "U" + System.currentTimeMillis() / 1000;
						}
						if (tracename != null) {
							Debug.startMethodTracing(tracename);
						}
					}

				}

				boolean enable = (isEnableAll(context) && CollectorSettings.checkRunningCondition(context, true));

				enable = (enable && !CollectorSettings.isThrottled(context));

				try {
					
					init(context);
					CommandArgument cmdArg = new CommandArgument();
					cmdArg.mCollectorArgs = mCollectorArgs;
					cmdArg.mIntent = intent;

					if (action != null) {
						if (mCommandsExecAlways.containsKey(action)) {
							CollectorCommand cmd = mCommandsExecAlways.get(action);
							cmd.executeCmd(context, cmdArg);
						}
					}
					checkIfAcquireLock(context, intent.getAction());

					if (enable) {
						if (action != null) {
							if (mCommandsExecWhenEnable.containsKey(action)) {
								CollectorCommand cmd =
										mCommandsExecWhenEnable.get(action);
								cmd.executeCmd(context, cmdArg);
							} else {
								if (action != null
									&& action
											.equals(context.getPackageName()
													+ ".PACKAGE_RESTART")) {
									CommonUtil.logi("smrs", "get package restart");
									SmrsUtils.killAppProc(context);
								}
								CommonUtil.logi("Noop! Collector receive action:"
												+ action);
							}
						}
					}
				} catch (Throwable e1) {
					CommonUtil.logi("Get warning:", e1);
				} finally {
					try {
						tryReleaseLock();
						stop();
						if (tracename != null) {
							Debug.stopMethodTracing();
						}
						if (enable) {
							checkCollectorAlarmOK(context);
						}
					} catch (Throwable e2) {
					}
				}
			}
		}
	}

	/**
	 * Notifies the client to reset its alarm when the last collect is more than 6 hours old.
	 * @param c
	 */
	private void checkCollectorAlarmOK(Context c) {

		long lastCollect = CollectorSettings.getLastCollect(c);
		if (lastCollect > 0 && SystemClock.elapsedRealtime() >= (6 * 3600000)
			&& (System.currentTimeMillis() - lastCollect >= (6 * 3600000))) {
			CommonUtil
					.logi("Last collect is more than 6 hrs ago, notify client to reset alarm manager");
			CollectorUtils
					.broadcast(c, "com.lanretro.smrs.collector.intent.action.ALARM_NOT_WORKING");
		}
	}

	private void check_max_id_existing(Context context, String op) {
		long max_id = -1;
		max_id =
				CollectorUtils
						.readSettingLong(context, op, max_id);
		if (max_id == -1) {
			long new_max_id =
					(Long) CollectorUtils.getCountAndMaxId(context, op, max_id)
							.get("maxId");
			if (new_max_id != 0) {
				CollectorUtils.writeSettingLong(context, op, new_max_id);
			}
		}
	}

	private void init_max_ids(Context context) {
		check_max_id_existing(context, "call_incoming_max_id");
		check_max_id_existing(context, "call_outgoing_max_id");
		check_max_id_existing(context, "sms_incoming_max_id");
		check_max_id_existing(context, "sms_out_going_max_id");
	}

	private void loadDebugConfig(Context context) {
		CollectorDebug.loadDebugConfig(context, mCollectorArgs);
	}

	private void init(Context context) {
		initCommands(context);
		init_max_ids(context);
	}

	private void stop() {
		clearCommands();
	}

	private void log(int priority, String message) {
		this.log(priority, message, null);
	}

	private void log(int priority, String message, Throwable tr) {
		SmrsUtils.log(null, priority, "Smrs", message, tr);
	}

	private void clearCommands() {
		mCommandsExecWhenEnable.clear();
		mCommandsExecAlways.clear();
	}

	private void initCommands(Context context) {
		mCommandsExecWhenEnable.put("com.lanretro.smrs.collector.UPLOAD_DATA",
									new UploadDataCommand(false));

		mCommandsExecWhenEnable.put("android.net.conn.CONNECTIVITY_CHANGE",
									new UploadDataCommand(true));

		mCommandsExecWhenEnable.put(Intent.ACTION_PACKAGE_ADDED,
									new InventoryChangeCommand());

		mCommandsExecWhenEnable.put("android.intent.action.SMRS_LOGMONITOR",
									new LogMonitorItemCommand());

		/**
		 * The following commands should be executed regardless whether Collector is
		 * enabled
		 */
		mCommandsExecAlways.put(Intent.ACTION_PACKAGE_REMOVED,
								new InventoryChangeCommand());

		mCommandsExecAlways.put("com.lanretro.smrs.collector.intent.action.SMS_CHANGED",
								new SmsChangeCommand());

		mCommandsExecAlways.put("com.lanretro.smrs.collector.intent.action.CALL_CHANGED",
								new CallLogChangeCommand());
		mCommandsExecAlways.put(Intent.ACTION_PACKAGE_REPLACED,
								new InventoryChangeCommand());

		mCommandsExecAlways.put(Intent.ACTION_TIME_CHANGED,
								new TimeChangedCommand());
		mCommandsExecAlways.put("com.lanretro.smrs.collector.COLLECT_DATA",
								new CollectDataCommand());
	}

	public static CollectorArgument getCollectorArgument(Context context) {
		CollectorProxy c = GetInstance();
		c.loadDebugConfig(context);
		return c.mCollectorArgs;
	}

	public static boolean isEnable(Context context) {
		return CollectorSettings.isCollectorEnabled(context);
	}

	public static void setEnable(Context context, boolean enable) {
		CollectorSettings.setCollectorEnabled(context, enable);
		if (enable) {
			/**
			 * Force to update collector runningPackage, run Condition etc.
			 */
			CollectorSettings.checkRunningCondition(context, true);
		} else {
			if (CollectorSettings
					.isCollectorRunningOnPackage(context.getPackageName(), context)) {
				CollectorSettings.removeRunningCollector(context);
				CollectorSettings.removeRunningSmrsd(context);
			}

			ApkIntentHandle handle = ApkIntentHandle.getInstance();
			handle.stopThread();
		}

		CollectorDataProvider.TableInfo ti =
				LocalContentProvider
						.getContentProvider(context).GetTableInfo(context,
																	SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI);
		if (ti != null && ti.count > 0) {
			CommonUtil.logi("Smrs", "Runtime info size:" + ti.size + " count:"
									+ ti.count);
		}

		ti =
				LocalContentProvider
						.getContentProvider(context).GetTableInfo(context,
																	SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI);
		if (ti != null && ti.count > 0) {
			CommonUtil.logi("Smrs", "Package info size:" + ti.size + " count:"
									+ ti.count);
		}
	}

	public static boolean isEnableAll(Context context) {
		return isEnable(context) && isEnableSCD(context);
	}

	public static boolean isEnableSCD(Context context) {
		SharedPreferences pref = CollectorSettings.getNCWPreference(context);
		return pref.getBoolean("collector_enable_scd", Boolean.TRUE);
	}

	public static void setEnableSCD(Context context, boolean enable) {
		CollectorSettings.putSetting(context, "collector_enable_scd", enable);
		if (!enable) {
			CommonUtil.logi("Smrs", "Collecter has been disabled in SCD way!");
			ApkIntentHandle handle = ApkIntentHandle.getInstance();
			handle.stopThread();
			if (CollectorDataProvider.getDatabaseSize(context) >= 3 * 1024 * 1024) {
				CommonUtil.logi("Smrs", "Delete collector database file(greater than 3.0 M)");
				CollectorDataProvider.deleteDatabaseFile(context);
			} else {
				try {
					CommonUtil.logi("Smrs", "Delete all runtime and static records...");
					LocalContentProvider
							.getContentProvider(context).delete(SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI,
																null,
																null);

					LocalContentProvider
							.getContentProvider(context).delete(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI,
																null,
																null);
				} catch (Exception e) {
					CommonUtil.logi("Smrs", "get warning:", e);
				}
			}
		}

	}

	public static boolean isStopAfterDisabled(Context context) {
		return CollectorSettings.isStopAfterDisabled(context);
	}

	public static void setStopAfterDisabled(Context context, boolean enable) {
		CollectorSettings.setStopAfterDisabled(context, enable);
	}

	public static boolean isUploadOnlyOnWifi(Context context) {
		return CollectorSettings.isUploadOnlyOnWifi(context);
	}

	public static void setUploadOnlyOnWifi(Context context, boolean onlyWifi) {
		CollectorSettings.setUploadOnlyOnWifi(context, onlyWifi);
	}

	public static long getMaxCollectRecordsCount(Context context) {
		return CollectorSettings.getMaxCollectRecordsCount(context);
	}

	public static void setMaxCollectRecordsCount(Context context, long recordsCount) {
		CollectorSettings.setMaxCollectRecordsCount(context, recordsCount);
	}

	public static long getFullInventoryUploadInterval(Context context) {
		return CollectorSettings.getInventoryUploadIntervalDays(context);
	}

	public static void setFullInventoryUploadInterval(Context context, long days) {
		CollectorSettings.setInventoryUploadIntervalDays(context, days);
	}

	public static boolean isRecoverFromForceStop(Context context) {
		return CollectorSettings.getForceStopSetting(context);
	}

	public static void setRecoverFromForceStop(Context context, boolean val) {
		CollectorSettings.setForceStopSetting(context, val);
	}

	public static boolean onSettingsUpdate(Context c, InputStream ins) {
		Properties p = SettingsUpdate.loadFromCCSettings(ins);
		Updater updater = new Updater();
		return updater.update(c, p);
	}

	public static boolean getRealState(Context context) {
		boolean enable = (isEnableAll(context) && CollectorSettings.checkRunningCondition(context, true));

		enable = (enable && !CollectorSettings.isThrottled(context));
		return enable;
	}

	public static boolean canDoUpdate(Context context) {
		return (isEnableAll(context) && CollectorSettings.checkRunningCondition(context,
																				true));
	}

}
