/*
 * Shared constants for the collector: intent action strings, preference file and key names,
 * message codes, alarm modes, size limits and a data version, added to those inherited from
 * CollectorCommonConst. Nothing here holds state; other classes read these values to address
 * broadcasts and messages and to name stored settings.
 */
package com.lanretro.smrs.collector;

import com.lanretro.starmobile.ncw_if.CollectorCommonConst;

public class CollectorConstants implements CollectorCommonConst {
	public final static String SETTING_COLLECTOR = "com.symnatec.smrs.collector.Setting";

	public final static String COLLECTOR_PREFERENCE_NAME = "ncw_collector";

	public static final String ACTION_DO_COLLECT = "com.lanretro.smrs.collector.COLLECT_DATA";

	public static final String ACTION_DO_UPLOAD = "com.lanretro.smrs.collector.UPLOAD_DATA";

	/**
	 * The two message codes, 1001 and 1002, are distinct, so code that switches on them can tell a
	 * file-change message from an intent message.
	 */
	public static final int WHAT_PROC_FILE_CHANGE = 1001;

	public static final int WHAT_COLLECTOR_INTENT = 1002;

	public static final String ACTION_START = "com.lanretro.smrs.collector.START";

	public static final String ACTION_STOP = "com.lanretro.smrs.collector.STOP";

	public static final String ACTION_LOG_CMP = "android.intent.action.SMRS_LOGMONITOR";

	public static final String RUNTIME_PREFERENCES = "Smrs_Runtime_PREFERENCES";

	public final static String ACTION_APK_SUBMIT = "com.lanretro.smrs.collector.intent.action.SUBMIT_DATA";

	public static final String NUMBER_OF_PACKAGE_INFO = "pkg_info_cnt";

	public static final String NUMBER_OF_RUNTIME_INFO = "runtime_info_cnt";

	public static final String BATTERY_TIME = "battery_time";

	public static final String BATTERY_PROCS = "battery_PROCS";

	public static final String ALARM_ACTION = "alarmAction";

	public static final String ALARM_CALL = "alarmcall";

	/**
	 * Alarm modes take the values 0, 1 and 2, which overlap with COLLECT and UPLOAD below, so a
	 * value means something only when compared against the matching set of constants.
	 */
	public static final int DEFAULT_ALARM = 0;

	public static final int START_ALARM = 1;

	public static final int CANCEL_ALARM = 2;

	// Flag to indicate we start collecting data or uploading data to server.
	public static final int COLLECT = 2;

	/**
	 * UPLOAD is 1 and COLLECT is 2, so the two flags never share a value.
	 */
	public static final int UPLOAD = 1;

	public static final String MONITOR_PACKAGE_NAME = "com.lanretro.monitor";

	// Max upload size for one time.
	public static final long MAX_UPLOAD_SIZE = 10 * 1024 * 1024;

	// collector action for alarm not working issue sent.
	public static final String ACTION_ALARM_ISSUE = "com.lanretro.smrs.collector.intent.action.ALARM_NOT_WORKING";
	// Caution upload size.
	public static final long CAUTION_UPLOAD_SIZE = 5 * 1024 * 1024;

	/**
	 * The limit is 4 * 1024 * 1024 = 4,194,304 bytes, which is below the 5 MiB caution size and
	 * the 10 MiB maximum upload size.
	 */
	public static final long VACUUM_LIMIT = 4 * 1024 * 1024;

	public static final String DATABASE_SIZE = "ncw_db_size";
	
	public static final String OP_LAST_UPLOAD_TIME = "op_last_uploadtime";
	
	public static final int DATA_VERSION = 30320013;
	
	public static final int MAX_INVENTORY_COUNT = 1200;
	
	public static final String SYSTEM_BATTERY_USE = "system_battery";

	public static final String HOST_BATTERY_USE = "host_battery";
	
	public static final String EXTRA_HEALTH_LEVEL = "extra.data.health.level";

	public static final String PREF_KEY_RUNTIME_INFO_INDEX = "RuntimeInfoIndex";
	public static final String PREF_KEY_RUNTIME_INFO_PREFIX = "RuntimeInfo_";
	
	public static final String ACTION_HEALTH_LEVEL_CHANGE = "com.lanretro.smrs.collector.intent.action.HEALTH_LEVEL_CHANGE";
	
	public static final String ACTION_SMS_CHANGED = "com.lanretro.smrs.collector.intent.action.SMS_CHANGED";
	
	public static final String ACTION_CALL_CHANGED = "com.lanretro.smrs.collector.intent.action.CALL_CHANGED";

	public static final String ACTION_DO_KILL_SMRSD = "com.lanretro.smrs.collector.KILL_SMRSD";

}
