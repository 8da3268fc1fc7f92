package com.lanretro.ncwproxy.smrs;

public interface SmrsConstants {
    public static final String TAG = "Smrs";

    public static final String ACTION_MESSAGE_LOG = "com.lanretro.smrs.intent.action.MESSAGELOG";

    public static final String LOG_DATA_LEVEL = "com.lanretro.smrs.log.level";
    public static final String LOG_DATA_TAG = "com.lanretro.smrs.log.tag";
    public static final String LOG_DATA_MSG = "com.lanretro.smrs.log.msg";
    public static final String LOG_DATA_EXCEPTION = "com.lanretro.smrs.log.exception";

}
