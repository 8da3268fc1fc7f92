package com.lanretro.ncwproxy.smrs.collector;

import com.lanretro.starmobile.ncw_if.CollectorCommonConst;

public interface CollectorConstants extends CollectorCommonConst {

    public static final String COLLECTOR_PREFERENCE_NAME = "ncw_collector";

    public final static int PROXY_VERSION = 30330018;

    // broadcast intents
    public static final String ACTION_START             = "com.lanretro.smrs.collector.START";
    public static final String ACTION_STOP              = "com.lanretro.smrs.collector.STOP";
    public static final String ACTION_CALL_CHANGED      = "com.lanretro.smrs.collector.intent.action.CALL_CHANGED";
    public static final String ACTION_SMS_CHANGED       = "com.lanretro.smrs.collector.intent.action.SMS_CHANGED";
    public static final String ACTION_ALARM_ISSUE       = "com.lanretro.smrs.collector.intent.action.ALARM_NOT_WORKING";
    public static final String ACTION_DO_COLLECT        = "com.lanretro.smrs.collector.COLLECT_DATA";
    public static final String ACTION_DO_UPLOAD         = "com.lanretro.smrs.collector.UPLOAD_DATA";
    public static final String ACTION_DO_KILL_SMRSD     = "com.lanretro.smrs.collector.KILL_SMRSD";
    public static final String ACTION_APK_SUBMIT        = "com.lanretro.smrs.collector.intent.action.SUBMIT_DATA";
    public static final String ACTION_LOG_CMP           = "android.intent.action.SMRS_LOGMONITOR";

}
